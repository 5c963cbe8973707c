package ma.blockinternetaccess;

import Interfaces.onResult;

import Utils.AppsLoader;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.util.List;

public class myVpnService extends VpnService {
    private ParcelFileDescriptor mInterface;
    VpnService.Builder builder;
    public static  myVpnService vpnService;
    int blockedAppsCount;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        vpnService =this;

        sendBroadcast(MainActivity.ACTION_STARTING);
        boolean forceReload =false;

       if( AppsLoader.installedApps ==null  || AppsLoader.installedApps.size()<=0)
            startLoadingApps(forceReload);
       else
       {
           new Handler().postDelayed(new Runnable() {
               @Override
               public void run() {
                   startLoadingApps(forceReload);
               }
           }, 500);
       }

        return START_STICKY;
    }

    void startLoadingApps(boolean forceReload )
    {
        AppsLoader.loadApps(new onResult() {
            @Override
            public void onSeccuss(Object result) {
                setupVPN((List<myAppInfo>)result);
            }
            @Override
            public void onFail(Object result) {}
        },this,false,forceReload);
    }

    private void setupVPN(List<myAppInfo> apps) 
    {
        if (mInterface != null) {
            Log.e("tag1", "error , mInterface is not null man");
        }
        try {
            Log.e("tag1", "setup vpn");
            builder = new Builder();
            builder.setSession("MyVPNService")
                    .addAddress("192.168.1.1", 24)
                    .addDnsServer("8.8.8.8")
                    .addRoute("0.0.0.0", 0);
            blockedAppsCount=0;
            for (int i = 0; i < apps.size(); i++) {
                if (!apps.get(i).isSelected) { 
                    builder.addDisallowedApplication(apps.get(i).PackageName);
                } else {
                  blockedAppsCount++;
                }
            }
            mInterface = builder.establish();
            if (mInterface == null) {
                sendBroadcast(MainActivity.ACTION_FAILD);
                stop(true);
                return;
            }
            sendBroadcast(MainActivity.ACTION_STARTED);
            Log.e("tag1", "vpn started seccussfully");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("tag1", "exception "+e.getMessage());
            sendBroadcast(MainActivity.ACTION_FAILD);
            stop(true);
        }
    }
    void sendBroadcast( String action)
    {
        Intent intent =new Intent();
        intent.setAction(action);
        sendBroadcast(intent);
    }
    public void stop( boolean stopService)
    {
        try{
            if (mInterface != null) {
                mInterface.close();
                mInterface = null;
                sendBroadcast(MainActivity.ACTION_STOPED);
            }

            }catch (Exception e){e.fillInStackTrace();}
        if(stopService)
            stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mInterface != null) {
            stop(true);
        }
        vpnService=null;
    }

    public void appUpdated(List<myAppInfo> apps) {
        if (mInterface != null) {
             stop(false);
        }
       setupVPN(apps);
    }

    public void appListChanged() {  
        startLoadingApps(true);
    }
}
