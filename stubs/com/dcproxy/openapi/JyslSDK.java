/*
 * One lazily created shared instance keeps the Activity from init, which must run before
 * getGamePkg because that method reads the package name from it. Every config getter reads
 * PlatformConfig again on each call. A failed config load is only logged, and init still goes on
 * to set JYSL_GAMEID.
 */
package com.dcproxy.openapi;

import android.app.Activity;

import com.dcproxy.framework.PrileLorConfig;
import com.dcproxy.framework.bean.DcPayParam;
import com.dcproxy.framework.bean.DcRoleParam;
import com.dcproxy.framework.util.DcLogUtil;
import com.dcproxy.framework.util.PlatformConfig;

import java.io.IOException;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the SDK core. The real core ships inside the plug-in APK and talks to the
 * account, payment and report servers, which are sign-in and billing services that can't be
 * had here. This stand-in records each service call with its values in {@link #journal};
 * pay always answers unpaid.
 */
public class JyslSDK {
    private static JyslSDK sInstance;
    private Activity mActivity;
    /**
     * 每次服务调用一行：方法名与收到的参数
     */
    public final List<String> journal = new CopyOnWriteArrayList<String>();

    public static synchronized JyslSDK getInstance() {
        if (sInstance == null) {
            sInstance = new JyslSDK();
        }
        return sInstance;
    }

    /**
     * 游戏启动SDK：保存Activity，读取游戏配置
     */
    public void init(Activity activity) {
        mActivity = activity;
        try {
            PlatformConfig.getInstance().load(activity.getAssets().open(PlatformConfig.CONFIG_FILE));
        } catch (IOException e) {
            DcLogUtil.e("读取游戏配置出错: " + e);
        }
        PrileLorConfig.JYSL_GAMEID = PlatformConfig.getInstance().getData("JYSL_GAMEID", "");
    }

    public Activity getActivity() {
        return mActivity;
    }

    private void record(String line) {
        DcLogUtil.d("JyslSDK " + line);
        journal.add(line);
    }

    public String getGamePkg() {
        return mActivity.getPackageName();
    }

    public String getGameId() {
        return PlatformConfig.getInstance().getData("JYSL_GAMEID", "");
    }

    public String getGameKey() {
        return PlatformConfig.getInstance().getData("JYSL_GAMEKEY", "");
    }

    public String getSdkPartnerid() {
        return PlatformConfig.getInstance().getData("JYSL_PARTNERID", "");
    }

    public String getChannelId() {
        return PlatformConfig.getInstance().getData("JYSL_CHANNELID", "");
    }

    public void login() {
        record("login");
    }

    public void logout() {
        record("logout");
    }

    public void createRole(DcRoleParam param) {
        record("createRole " + param);
    }

    public void enterGame(DcRoleParam param) {
        record("enterGame " + param);
    }

    public void roleUpLevel(DcRoleParam param) {
        record("roleUpLevel " + param);
    }

    public void pay(DcPayParam param) {
        record("pay " + param + " -> unpaid");
    }

    public void arriveRole() {
        record("arriveRole");
    }

    public void callMessage() {
        record("callMessage");
    }

    public void logAction(String name) {
        record("logAction " + name);
    }

    public void openIdCheck() {
        record("openIdCheck");
    }

    public void getCertificationInfo() {
        record("getCertificationInfo");
    }

    public void operatChannelPluginMethod(String method, String params) {
        record("operatChannelPluginMethod " + method + " " + params);
    }

    public void showHealthTip() {
        record("showHealthTip");
    }

    public void closeHealthTip() {
        record("closeHealthTip");
    }

    public void openPrivacyPolicy() {
        record("openPrivacyPolicy");
    }

    public void openUserAgreement() {
        record("openUserAgreement");
    }

    public void Guestionnaire(TreeMap<String, String> params) {
        record("Guestionnaire " + params);
    }

    public void getPhoneDeviceInfo() {
        record("getPhoneDeviceInfo");
    }
}
