/*
 * Gives every test the same base: static state reset to a known start, fake packages installed in
 * Robolectric's package manager, the main looper drained, and the VPN service started from the
 * intent the activity sent. vpn reads the shadow of the running service's builder, so it needs
 * myVpnService.vpnService to be set first.
 */
package ma.blockinternetaccess;

import static org.robolectric.Shadows.shadowOf;

import Utils.AppsLoader;
import Utils.prefloader;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import host.ShadowVpnBuilder;

import java.time.Duration;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVpnService;

// What the host does for the tests: a fresh start, installed apps, the service that the app starts.
class Host {
    static void reset() {
        // Running AsyncTasks on the calling thread makes app loading finish inside the test's own
        // calls.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppsLoader.installedApps = new ArrayList<>();
        // Static fields outlive a single test in the same JVM. Installed apps, preferences, the
        // service reference and the prepare result are all cleared here so that no test sees
        // another's state.
        prefloader.destroy();
        myVpnService.vpnService = null;
        ShadowVpnService.setPrepareResult(null);
    }

    static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static void idle() {
        // Runs the tasks posted to the main looper, including delayed ones that fall due within
        // one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static myVpnService startService(Activity activity) {
        // Builds the service from the intent the activity started last, so the activity must
        // already have asked for the service.
        myVpnService service = Robolectric.buildService(myVpnService.class, shadowOf(activity).getNextStartedService())
                .create().startCommand(0, 1).get();
        idle();
        return service;
    }

    static ShadowVpnBuilder vpn() {
        return Shadow.extract(myVpnService.vpnService.builder);
    }
}
