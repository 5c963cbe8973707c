/*
 * Holds one installed app's package name, label, icon and selected flag, as AppsLoader builds it
 * from stored preferences.
 */
package ma.blockinternetaccess;

import android.graphics.drawable.Drawable;

public class myAppInfo {
    public String PackageName;
    public String name;
    public Drawable image;
    public boolean isSelected = false;

    public myAppInfo(String packageName, String appName, Drawable dr, boolean selected){
        PackageName = packageName;
        name = appName;
        image = dr;
        isSelected = selected;
    }
}
