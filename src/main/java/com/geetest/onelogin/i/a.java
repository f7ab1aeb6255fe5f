/*
 * Logs the SIM operator code to the SDK debug log, which prints only when d's level is above 0.
 */
package com.geetest.onelogin.i;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.geetest.onelogin.u.d;

/**
 * 启动时记录SIM卡运营商
 */
public class a {
    public static void a(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        d.a("SIM operator: " + manager.getSimOperator());
    }
}
