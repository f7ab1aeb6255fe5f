/*
 * Checks whether the active network is WiFi. It can also bind the whole process to a cellular
 * network or release that binding. While the binding holds, every socket in the process uses the
 * chosen network, not only SDK requests, so b and c are meant to be used as a pair.
 */
package com.geetest.onelogin.u;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

/**
 * 取号需走蜂窝网络：当前为WiFi时切换进程路由
 */
public class c0 {
    private static final c0 INSTANCE = new c0();

    public static c0 a() {
        return INSTANCE;
    }

    private static ConnectivityManager d(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * @return 当前网络为WiFi，需要切换
     */
    public boolean a(Context context) {
        NetworkInfo info = d(context).getActiveNetworkInfo();
        // With no active network the result is false, so nothing is switched.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 进程路由切到蜂窝网络
     */
    public void b(Context context) {
        ConnectivityManager manager = d(context);
        // Binds the first network that has cellular transport. If there is none, routing is left
        // unchanged and no error is raised.
        for (Network network : manager.getAllNetworks()) {
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                manager.bindProcessToNetwork(network);
                return;
            }
        }
    }

    /**
     * 恢复默认路由
     */
    public void c(Context context) {
        // null clears the binding, returning the process to the default network.
        d(context).bindProcessToNetwork(null);
    }
}
