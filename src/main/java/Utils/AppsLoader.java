/*
 * Loads the installed package list off the main thread, caches it in a static list and delivers it
 * to every queued onResult callback; it also builds two notice dialogs. loadApps queues the
 * caller's callback first. It then returns early if a load is running, replays the cached list, or
 * starts a Utask. That task's run builds myAppInfo entries, and its finished stores them and
 * empties the queue. The loading flag and both lists are static and shared by all callers, so a
 * callback queued mid-load is served when that load ends.
 */
package Utils;

import Interfaces.URunnable;
import Interfaces.onResult;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ma.blockinternetaccess.R;
import ma.blockinternetaccess.myAppInfo;

public class AppsLoader {

    /**
     * Last loaded list; empty until the first load finishes, then replaced as a whole on each
     * reload.
     */
    public static List<myAppInfo> installedApps = new ArrayList<>();
    /**
     * Callbacks waiting for the next delivery; returnToCallbacks calls each once and then empties
     * the list.
     */
    public static List<onResult> appsLoadedResCallBack = new ArrayList<>();
    /**
     * Set when a background load starts and cleared only after its results have been delivered, so
     * a second load cannot start meanwhile.
     */
    static boolean loading = false;


    /**
     * Uses the cached list when one exists, because forceReload is false.
     */
    public static void loadApps(onResult res, Context ctx, boolean silent){
        loadApps( res,  ctx,  silent, false);
    }
    public static void loadApps(onResult res, Context ctx, boolean silent, boolean forceReload){
        Log.e("loadApps","loadAppsCalled");
        // The callback is queued before the loading check, so a caller that arrives mid-load still
        // receives the result of the running load.
        if(res != null)
            appsLoadedResCallBack.add(res);
        if(loading){
            Log.e("loadApps","canceled cause loading");
            return;
        }
        // With a non-empty cache, the queued callbacks are served at once on the calling thread.
        // An empty cache always triggers a load, even without forceReload.
        if(installedApps.size() >0 && !forceReload){
            Log.e("loadApps","return old appsList");
            returnToCallbacks(installedApps);
            return;
        }
        Log.e("loadApps","loading appsList");
        loading = true;
        // The context is captured for package lookups and also passed as the Utask argument, which
        // run receives as obj for the preference reads.
        new Utask(new URunnable() {
            @Override
            public Object run(Object obj) {

                List<PackageInfo> packages = ctx.getPackageManager().getInstalledPackages(0);
                List<myAppInfo> appInfos = new ArrayList<>();
                for (int i = 0; i < packages.size(); i++) {
                    PackageInfo p = packages.get(i);

                    String appName = p.applicationInfo.loadLabel(ctx.getPackageManager()).toString();
                    String packageN = p.applicationInfo.packageName;
                    Drawable dr = p.applicationInfo.loadIcon(ctx.getPackageManager());

                    boolean selected = false;
                    // An app counts as selected only when its package name is stored as 1; a
                    // missing or unparsable entry reads as 0.
                    if(prefloader.LoadPref(packageN,(Context) obj) == 1)
                        selected = true;

                    appInfos.add(
                            new myAppInfo(packageN,appName, dr, selected)
                    );
                }
                return appInfos;
            }

            @Override
            public void finished(Object obj) {
                Log.e("loadApps","loading finished");
                // finished runs from Utask.onPostExecute, so the cache and callbacks are updated
                // on the main thread.
                installedApps = (List<myAppInfo>) obj;
                returnToCallbacks(installedApps);
                loading = false;
            }
        },ctx);
    }

    /**
     * Each callback gets the same list in insertion order. The loop re-reads size, so callbacks
     * added during delivery are also called before the clear.
     */
    public static void returnToCallbacks(List<myAppInfo> apps){
        for(int i = 0; i<appsLoadedResCallBack.size(); i++){
            appsLoadedResCallBack.get(i).onSeccuss(apps);
        }
        appsLoadedResCallBack.clear();
        Log.e("loadApps","loading returned");
    }
    /**
     * cancel only dismisses. stop dismisses, runs onOk and then, on Android M or later, opens the
     * system request to exempt this package from battery optimization unless it is already exempt.
     */
    public static void showBatteryDialog(final Context context, View.OnClickListener onOk){
        final Dialog d = new Dialog(context);
        d.setContentView(R.layout.battery_notice_dialog);
        d.setCancelable(true);
        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        d.show();
        ViewGroup.LayoutParams recparams = d.findViewById(R.id.bg).getLayoutParams();
        // The dialog background takes 80% of the screen width, e.g. 864 px when Uscreen.width is
        // 1080.
        recparams.width = (int) (0.8 *Uscreen.width);
        d.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });
        d.findViewById(R.id.stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
                if(onOk != null)
                    onOk.onClick(view);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent intent = new Intent();
                    String packageName = context.getPackageName();
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:" + packageName));
                        context.startActivity(intent);
                    }
                }
            }
        });
    }
    /**
     * The single stop button dismisses and then runs onOkl if given. Cancelling the dialog skips
     * onOkl entirely, which matters to callers that do their work in it.
     */
    public static void showNotice(Context context, View.OnClickListener onOkl){
        final Dialog d = new Dialog(context);
        d.setContentView(R.layout.notice_dialog);
        d.setCancelable(true);
        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        d.show();
        ViewGroup.LayoutParams recparams = d.findViewById(R.id.bg).getLayoutParams();
        recparams.width = (int) (0.8 *Uscreen.width);
        d.findViewById(R.id.stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
                if(onOkl != null)
                    onOkl.onClick(view);
            }
        });
    }
}
