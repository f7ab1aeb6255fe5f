/*
 * Computes the MD5 hex of the app's first signing certificate. It returns an empty string when
 * there is no signature or the package is not found.
 */
package com.geetest.onelogin.f;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.geetest.onelogin.u.s;

/**
 * 应用签名
 */
public class f {
    /**
     * @return 应用签名的MD5，取不到时为空串
     */
    public static String b(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed, and a null or empty array yields an empty
            // string.
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            // s.b returns 32 lowercase hex digits.
            return s.b(info.signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
