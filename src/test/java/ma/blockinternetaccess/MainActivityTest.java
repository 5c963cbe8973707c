/*
 * Drives MainActivity in Robolectric, starting from Host.reset each time. The tests walk the start
 * flow through VPN consent, the notice dialogs and the service start, and check which apps the
 * builder leaves out, its route and the screen texts. They also cover stopping with cancel and
 * with confirm, two failures that end back at START with a toast, and the ad views. Saving
 * "notice" as "1" beforehand lets a test skip the first notice dialog.
 */
package ma.blockinternetaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Utils.prefloader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() {
        Host.reset();
    }

    MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    String startText(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.start)).getText().toString();
    }

    /**
     * Acts on the dialog shown last, so it must run right after the step that opens it.
     */
    void clickInLatestDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void startBlocksOnlyThePickedApps() {
        Host.install("com.picked", "Picked");
        Host.install("com.free", "Free");
        prefloader.SavePref("com.picked", "1", RuntimeEnvironment.getApplication());
        // A non-null prepare result means consent is not yet given, so the start click first asks
        // for it for a result.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        MainActivity activity = open();

        activity.findViewById(R.id.start).performClick();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
        // Cleared once consent is given, so the builder's establish, which checks prepare, hands
        // back a tunnel.
        ShadowVpnService.setPrepareResult(null);
        clickInLatestDialog(R.id.stop);
        assertEquals(1, prefloader.LoadPref("notice", activity));
        Host.startService(activity);

        // Only the unpicked com.free and the app's own package are left out; com.picked goes
        // through the tunnel.
        assertEquals(new HashSet<>(Arrays.asList(activity.getPackageName(), "com.free")),
                new HashSet<>(Host.vpn().disallowedApps));
        assertEquals(Arrays.asList("0.0.0.0/0"), Host.vpn().routes);
        assertEquals("STOP", startText(activity));
        assertEquals("1 apps blocked", ((TextView) activity.findViewById(R.id.appsCount)).getText().toString());
        // A battery notice follows the start; confirming it saves batteryNotice as 1.
        clickInLatestDialog(R.id.stop);
        assertEquals(1, prefloader.LoadPref("batteryNotice", activity));
    }

    @Test
    public void stopClosesTheTunnelOnlyWhenConfirmed() throws Exception {
        prefloader.SavePref("notice", "1", RuntimeEnvironment.getApplication());
        MainActivity activity = open();
        activity.findViewById(R.id.stop2).performClick();
        // Picks up the service that the click on stop2 asked for.
        myVpnService service = Host.startService(activity);
        ParcelFileDescriptor tunnel = Host.vpn().tunnel;

        activity.findViewById(R.id.start).performClick();
        // Cancel in the confirm dialog leaves the VPN up, so the tunnel descriptor stays valid.
        clickInLatestDialog(R.id.cancel);
        assertEquals("STOP", startText(activity));
        assertTrue(tunnel.getFileDescriptor().valid());

        activity.findViewById(R.id.start).performClick();
        clickInLatestDialog(R.id.stop);
        // Idling lets the stop finish: the pipe end is closed and the service has stopped itself.
        Host.idle();
        assertFalse(tunnel.getFileDescriptor().valid());
        assertEquals("START", startText(activity));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void vpnThatCantBeSetUpEndsInStart() {
        Host.install("com.gone", "Gone");
        prefloader.SavePref("notice", "1", RuntimeEnvironment.getApplication());
        MainActivity activity = open();
        // The package is removed after the activity has loaded, so it is still in the list but
        // addDisallowedApplication throws for it, and no tunnel is made.
        shadowOf(activity.getPackageManager()).removePackage("com.gone");

        activity.findViewById(R.id.start).performClick();
        Host.startService(activity);

        assertNull(Host.vpn().tunnel);
        assertEquals("START", startText(activity));
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vpnWithoutPermissionOnRestartEndsInStart() {
        prefloader.SavePref("notice", "1", RuntimeEnvironment.getApplication());
        MainActivity activity = open();
        activity.findViewById(R.id.start).performClick();
        // Set after the click but before the service starts, so establish returns null, as on a
        // restart without permission.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        myVpnService service = Host.startService(activity);

        assertEquals("START", startText(activity));
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void bannerIsShownAndInterstitialLoadsAgainOnComingBack() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        // Kept to check that coming back from AppsActivity creates a new interstitial object.
        Object inter = ReflectionHelpers.getField(activity, "mInterstitialAd");

        activity.findViewById(R.id.allApps).performClick();
        assertEquals(AppsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Pausing and resuming acts as the return: the field must then hold a different object,
        // and showInterOnBack must be false.
        controller.pause().resume();

        assertNotSame(inter, ReflectionHelpers.getField(activity, "mInterstitialAd"));
        assertFalse(MainActivity.showInterOnBack);
    }
}
