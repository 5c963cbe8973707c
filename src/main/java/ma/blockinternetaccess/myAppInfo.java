package ma.blockinternetaccess;

import android.graphics.drawable.Drawable;

public class myAppInfo {
    public String PackageName;
    public String name;
    public Drawable image;
    public boolean isSelected = false;

    public myAppInfo(String PPname, String ppName, Drawable dr, boolean selected){
        PackageName = PPname;
        name = ppName;
        image = dr;
        isSelected = selected;
    }
}
