/*
 * Reports whether the device has a connected active network; the static context must be set before
 * isNetworkAvailable is first called.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class ConnectivityHelper
{
    static Context context;

    static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
