/*
 * Reads screen facts from a context's resources: tablet means a smallest width of at least 600dp,
 * and the width is in pixels.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import android.content.Context;

public class DisplayUtils {

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
