/*
 * Drives AppsActivity in Robolectric against the packages com.alpha and com.beta, which Host
 * installs before each test. Helpers open the activity and drain the main looper, lay out the list
 * so that rows exist as child views, find a row by its shown name and look an app up in
 * AppsLoader.installedApps. The tests cover saving a pick and reading it back, the
 * case-insensitive search and its close button, a changed pick reaching a running VPN service, and
 * the info and battery menu dialogs.
 */
package ma.blockinternetaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Utils.AppsLoader;
import Utils.prefloader;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppsActivityTest {
    @Before
    public void setUp() {
        Host.reset();
        Host.install("com.alpha", "Alpha");
        Host.install("com.beta", "Beta");
    }

    AppsActivity open() {
        AppsActivity activity = Robolectric.buildActivity(AppsActivity.class).setup().get();
        // Loading finishes through the main looper. Idling it first lets the loading dialog go and
        // the list fill before the test looks.
        Host.idle();
        return activity;
    }

    RecyclerView list(AppsActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Without a measure and layout pass the RecyclerView has no child views, so row would find
        // nothing. A height of 5000 pixels leaves room for every row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    View row(AppsActivity activity, String name) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matches the exact visible text, so row returns null when the app is filtered out or
            // the name differs in case.
            if (((TextView) row.findViewById(R.id.name)).getText().toString().equals(name))
                return row;
        }
        return null;
    }

    myAppInfo loaded(String packageName) {
        for (myAppInfo app : AppsLoader.installedApps)
            if (app.PackageName.equals(packageName))
                return app;
        return null;
    }

    @Test
    public void aTappedPickIsSavedAndReadBack() {
        AppsActivity activity = open();
        assertNull(activity.loadingDialog);
        // Compared with the package manager's count, not a fixed number, because the list holds
        // every installed package and not only the two from setUp.
        assertEquals(activity.getPackageManager().getInstalledPackages(0).size(), list(activity).getAdapter().getItemCount());
        View alpha = row(activity, "Alpha");
        assertNotNull(((ImageView) alpha.findViewById(R.id.icon)).getDrawable());

        alpha.performClick();
        assertTrue(((CheckBox) alpha.findViewById(R.id.picked)).isChecked());
        // The saved "1" reads back as the int 1.
        assertEquals(1, prefloader.LoadPref("com.alpha", activity));
        // Reloading the app list shows that the pick is read back from preferences, not only kept
        // on the row's model.
        AppsLoader.loadApps(null, activity, true, true);
        Host.idle();
        assertTrue(loaded("com.alpha").isSelected);
        assertFalse(loaded("com.beta").isSelected);

        // A second tap on the same app clears the pick, which is saved as 0.
        row(activity, "Alpha").performClick();
        assertEquals(0, prefloader.LoadPref("com.alpha", activity));
    }

    @Test
    public void searchFiltersByNameIgnoringCase() {
        AppsActivity activity = open();
        int all = list(activity).getAdapter().getItemCount();
        ((EditText) activity.findViewById(R.id.searchView)).setText("ALP");
        // "ALP" matches only Alpha, through the lower-case comparison in search.
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertNotNull(row(activity, "Alpha"));

        // The close button brings the count back to the one taken before filtering.
        activity.findViewById(R.id.close).performClick();
        assertEquals(all, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void aChangedPickReachesTheRunningVpn() {
        // With nothing picked, the service leaves every app out of the tunnel through
        // addDisallowedApplication.
        Robolectric.buildService(myVpnService.class).create().startCommand(0, 1);
        Host.idle();
        assertTrue(Host.vpn().disallowedApps.contains("com.alpha"));

        AppsActivity activity = open();
        ((EditText) activity.findViewById(R.id.searchView)).setText("alpha");
        row(activity, "Alpha").performClick();
        Host.idle();
        assertFalse(Host.vpn().disallowedApps.contains("com.alpha"));
        assertTrue(Host.vpn().disallowedApps.contains("com.beta"));

        // Saving straight to preferences skips the adapter, so appListChanged is called directly
        // to make the service rebuild from what is saved.
        prefloader.SavePref("com.alpha", "0", activity);
        myVpnService.vpnService.appListChanged();
        Host.idle();
        assertTrue(Host.vpn().disallowedApps.contains("com.alpha"));
    }

    @Test
    public void menuShowsTheNoticeAndAsksToIgnoreBatteryOptimisation() {
        AppsActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.action_info);
        // The info notice has no cancel button, only the one with id stop.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
        ShadowDialog.getLatestDialog().findViewById(R.id.stop).performClick();

        shadowOf(activity).clickMenuItem(R.id.action_battery);
        ShadowDialog.getLatestDialog().findViewById(R.id.stop).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivity();
        // While the app is not exempt, confirming asks the system to ignore battery optimisation,
        // with a package: URI for this app.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, asked.getAction());
        assertEquals("package:" + activity.getPackageName(), asked.getDataString());

        PowerManager power = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
        // Once the shadow PowerManager reports the app as exempt, the same menu and confirm start
        // no activity.
        shadowOf(power).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        shadowOf(activity).clickMenuItem(R.id.action_battery);
        ShadowDialog.getLatestDialog().findViewById(R.id.stop).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
