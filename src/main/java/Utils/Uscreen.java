/*
 * Keeps the screen width in pixels; width reads 0 until Init runs.
 */
package Utils;

import android.content.Context;

public class Uscreen {
    public static int width;

    public static void Init(Context context){
        width = context.getResources().getDisplayMetrics().widthPixels;
    }
}
