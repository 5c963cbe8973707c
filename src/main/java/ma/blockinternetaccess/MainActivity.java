/*
 * Main screen that starts and stops the VPN service and mirrors its state. Tapping start or stop2
 * requests VPN permission through VpnService.prepare; once it is granted, myVpnService starts,
 * with a notice dialog first on first use. If the service is already running, the tap opens a stop
 * confirmation instead. A receiver registered for the activity's lifetime maps the service's
 * broadcast actions to setState 0, 1 or 2. It also starts AppsFlyer tracking, loads banner and
 * interstitial ads, fills AppsLoader's cache early, and shows the interstitial on return from
 * AppsActivity.
 */
package ma.blockinternetaccess;

import Utils.AppsLoader;
import Utils.Uscreen;
import Utils.prefloader;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends AppCompatActivity{
    MyBroadCastReceiver myBroadCastReceiver;
    /**
     * Filtered in registerReceiver and matched in MyBroadCastReceiver: STARTED gives state 2,
     * STARTING gives 1, and STOPED and FAILD give 0.
     */
    public static final String ACTION_STARTED = "com.vpnStarted";
    public static final String ACTION_STOPED = "com.vpnStoped";
    public static final String ACTION_STARTING = "com.vpnStarting";
    public static final String ACTION_FAILD = "com.vpnFailed";
    Button start;
    View loading,started, statHolder;
    TextView appsCount;
    /**
     * Set when AppsActivity opens and cleared in onResume, so one interstitial attempt follows
     * each return. Being static, it outlives this instance.
     */
    public static boolean showInterOnBack = false;
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    void loadBanner(){

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }
    /**
     * Each call builds a new InterstitialAd that replaces the previous one; the listener overrides
     * only run the defaults.
     */
    void loadInter(){
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_inter));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        AppsFlyerLib.getInstance().setCollectAndroidID(false);
        AppsFlyerLib.getInstance().startTracking(this.getApplication(), getString(R.string.appsflyerId));
        loadBanner();
        loadInter();
        // Loading starts early with no callback, so AppsActivity later finds a filled cache or
        // joins the running load.
        AppsLoader.loadApps(null, MainActivity.this, true);
        getSupportActionBar().setElevation(0);
        start = (Button) findViewById(R.id.start);
        Uscreen.Init(MainActivity.this);
        loading = findViewById(R.id.loading);
        started = findViewById(R.id.started);
        statHolder = findViewById(R.id.statHolder);
        appsCount = (TextView) findViewById(R.id.appsCount);
        registerReceiver();
        // Reset so that a value left by an earlier instance does not show an ad on the first
        // onResume.
        showInterOnBack = false;
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null vpnService counts as not running. prepare returns null when permission
                // was already granted. In that case onActivityResult is called directly with
                // RESULT_OK, so both routes share one start path.
                if (myVpnService.vpnService == null) {
                    Intent vpnPrepareIntent = VpnService.prepare(getApplicationContext());
                    if (vpnPrepareIntent != null)
                        startActivityForResult(vpnPrepareIntent, 0);
                    else
                        onActivityResult(0, RESULT_OK, null);
                } else {
                    disconect(false);
                }
            }
        });
        // stop2 repeats the start button's toggle exactly.
        findViewById(R.id.stop2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myVpnService.vpnService == null) {
                    Intent vpnPrepareIntent = VpnService.prepare(getApplicationContext());
                    if (vpnPrepareIntent != null)
                        startActivityForResult(vpnPrepareIntent, 0);
                    else
                        onActivityResult(0, RESULT_OK, null);
                } else {
                    disconect(false);
                }
            }
        });
        findViewById(R.id.allApps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterOnBack = true;
                startActivity(new Intent(MainActivity.this, AppsActivity.class));
            }
        });
        // The initial label comes from whether a service instance exists, so a running VPN shows
        // STOP straight away.
        if (myVpnService.vpnService == null) {
            setState(0);
        } else {
            setState(2);
        }
    }
    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        // Any result other than RESULT_OK, such as denied permission, starts nothing.
        if (result == RESULT_OK) {
            // On first use (notice reads 0) the service starts only from the notice's stop button,
            // which also stores notice=1. Cancelling the notice starts nothing, and it appears
            // again next time.
            if(prefloader.LoadPref("notice", MainActivity.this) == 0){
                AppsLoader.showNotice(MainActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(MainActivity.this, myVpnService.class);
                        MainActivity.this.startService(intent);
                        prefloader.SavePref("notice","1",MainActivity.this);
                    }
                });
            }else
                startService(new Intent(this, myVpnService.class));
        }
    }
    /**
     * Shows a loaded ad. Otherwise it requests a new one unless a request is already in flight, so
     * an ad may be ready next time.
     */
    void showInter(){
        if(mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }else{
            if(mInterstitialAd != null && !mInterstitialAd.isLoading()) {
                loadInter();
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared either way, so at most one attempt happens per return.
        if(showInterOnBack){
            showInter();
        }
        showInterOnBack = false;
    }



    class MyBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("MyBroadCastReceiver ", "onReceive() called");
            // The receiver gets only the four filtered actions, so each broadcast re-enables start
            // before the state switch.
            start.setEnabled(true);
            if (intent.getAction().equals(ACTION_STARTED)) {
                setState(2);
            } else if (intent.getAction().equals(ACTION_STOPED)) {

                setState(0);
            } else if (intent.getAction().equals(ACTION_FAILD)) {
                setState(0);
                Toast.makeText(MainActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
            } else if (intent.getAction().equals(ACTION_STARTING)) {
                setState(1);
            }
        }
    }

    void registerReceiver() {
        myBroadCastReceiver = new MyBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_STARTED);
        intentFilter.addAction(ACTION_STARTING);
        intentFilter.addAction(ACTION_STOPED);
        intentFilter.addAction(ACTION_FAILD);
        registerReceiver(myBroadCastReceiver, intentFilter);
        Log.e("MainActivity ", "Receiver Registred");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myBroadCastReceiver);
    }

    /**
     * State 0 hides statHolder and shows START; loading and started keep their last visibility.
     * State 1 shows loading and WAIT. State 2 shows started, STOP and the count, e.g. "5 apps
     * blocked" when blockedAppsCount is 5. Other values change nothing.
     */
    void setState(int state) {
        if (state == 0) {
            start.setText("START");
            statHolder.setVisibility(View.GONE);
        } else if (state == 1) {
            loading.setVisibility(View.VISIBLE);
            started.setVisibility(View.GONE);
            statHolder.setVisibility(View.VISIBLE);
            start.setText("WAIT");
        } else if (state == 2) {
            started.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
            statHolder.setVisibility(View.VISIBLE);
            start.setText("STOP");
            if (myVpnService.vpnService != null)
                appsCount.setText(myVpnService.vpnService.blockedAppsCount + " " + "apps blocked");
            else
                appsCount.setText("Selected apps are blocked");
            // Each entry into state 2 offers the battery dialog until its stop button stores
            // batteryNotice=1. Cancelling leaves the dialog to show again on the next state 2.
            if(prefloader.LoadPref("batteryNotice", MainActivity.this) == 0){
                AppsLoader.showBatteryDialog(MainActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        prefloader.SavePref("batteryNotice","1",MainActivity.this);
                    }
                });
            }
        }
    }

    /**
     * With direct true the running service is stopped at once. With false the user is asked first,
     * and the dialog's stop button calls back here with true.
     */
    void disconect(boolean direct) {
        if (direct) {
            myVpnService.vpnService.stop(true);
        } else
            showDisconectDialog();
    }

    public void showDisconectDialog() {
        final Dialog d = new Dialog(MainActivity.this);
        d.setContentView(R.layout.stop_vpn_dialog);
        // Not cancellable, so only the cancel or stop buttons close it.
        d.setCancelable(false);
        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        d.show();
        ViewGroup.LayoutParams recparams = d.findViewById(R.id.bg).getLayoutParams();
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
                disconect(true);
            }
        });
    }
}
