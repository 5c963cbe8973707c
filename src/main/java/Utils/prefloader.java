/*
 * Static wrapper over one private SharedPreferences file that stores every value as a string and
 * keeps the SharedPreferences object in Tpdata.
 */
package Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class prefloader {
    public static String DataFileName = "magic_wallpaper";
    public static String StoredVarName = "sendedtrue";
    public static boolean alreadyUsed = false;

    public static SharedPreferences Tpdata;

    public static boolean InfoSended = false;

    /**
     * Reads a key as an int, e.g. "1" gives 1. A missing key falls back to the string "0", and any
     * value that fails to parse, such as "yes", gives 0.
     */
    public static int LoadPref(String index, Context context) {

        Tpdata = context.getSharedPreferences(DataFileName,Context.MODE_PRIVATE);
        try{
            return Integer.parseInt(Tpdata.getString(index, "0"));
        }catch(Exception e){
            return 0;
        }
    }
    public static String LoadPrefString(String index, Context context) {

        Tpdata = context.getSharedPreferences(DataFileName,Context.MODE_PRIVATE);
        try{
            return Tpdata.getString(index, "");
        }catch(Exception e){
            return "";
        }
    }

    /**
     * Reuses Tpdata when it is set and fetches it otherwise. commit writes synchronously, so a
     * LoadPref that follows sees the new value.
     */
    public static void SavePref(String index, String data, Context context) {
        if(Tpdata == null)
            Tpdata = context.getSharedPreferences(DataFileName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = Tpdata.edit();
        editor.putString(index, data);
        editor.commit();
    }


    public static  void init(Context context){
        Tpdata = context.getSharedPreferences(DataFileName,Context.MODE_PRIVATE);
    }
    /**
     * After destroy, SavePref fetches the preferences again, while the Load methods always fetch
     * them anew.
     */
    public static void destroy(){
        if(Tpdata != null)
            Tpdata=null;
    }

}
