/*
 * Bridges page JavaScript to the JyslSDK singleton. Every @JavascriptInterface method can be
 * called by the WebView's script, and each one either forwards straight to JyslSDK or first
 * unpacks a JSON string into a DcRoleParam or DcPayParam. Missing JSON keys fall back to fixed
 * defaults. Malformed JSON is only logged, so the script never receives an error. Getter methods
 * return SDK values to the script as strings. The WebView calls these methods on its own
 * background thread, not on the UI thread.
 */
package com.prilelor.plugin.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.dcproxy.framework.PrileLorConfig;
import com.dcproxy.framework.bean.DcPayParam;
import com.dcproxy.framework.bean.DcRoleParam;
import com.dcproxy.framework.util.DcLogUtil;
import com.dcproxy.framework.util.DcToast;
import com.dcproxy.framework.util.SaveImgUtils;
import com.dcproxy.openapi.JyslSDK;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JSBridge {
    public JSBridge() {
    }
    /**
     * Differs from login only in returning early when PrileLorConfig.JYSL_GAMEID equals the value
     * tested here. For any other game id it behaves the same as login.
     */
    @JavascriptInterface
    public void lgoin(){
        if (PrileLorConfig.JYSL_GAMEID.equals("256")) {
            return;
        }
        JyslSDK.getInstance().login();
    }

    @JavascriptInterface
    public void login(){
        JyslSDK.getInstance().login();
    }
    @JavascriptInterface
    public void logout(){
        JyslSDK.getInstance().logout();
    }
    /**
     * Expects a JSON object string. Each key is read only when it is present, and absent keys keep
     * their defaults: empty strings for server id, server name, role name and creation time, "1"
     * for roleid, 1 for rolelevel and 0 for fightvalue. optInt gives 0 for a value that is not a
     * number, so {"rolelevel":"abc"} yields level 0, not the default 1.
     */
    @JavascriptInterface
    public void createrole(String value){
        try {
            // Text that is not a JSON object throws JSONException, which is caught below, and then
            // no role is reported.
            JSONObject json = new JSONObject(value);
            String serverID = "";
            if (json.has("serverid")) {
                serverID = json.optString("serverid");
            }
            String serverName = "";
            if (json.has("servername")) {
                serverName = json.optString("servername");
            }
            String roleID = "1";
            if (json.has("roleid")) {
                roleID = json.optString("roleid");
            }
            String roleName = "";
            if (json.has("rolename")) {
                roleName = json.optString("rolename");
            }
            String roleTime = "";
            if (json.has("rolecreatetime")) {
                roleTime = json.optString("rolecreatetime");
            }
            int roleLevel = 1;
            if (json.has("rolelevel")) {
                roleLevel = json.optInt("rolelevel");
            }
            int fightvalue = 0;
            if (json.has("fightvalue")) {
                fightvalue = json.optInt("fightvalue");
            }

            DcRoleParam param = new DcRoleParam();
            param.setRoleId(roleID);
            param.setRoleName(roleName);
            param.setRoleLevel(roleLevel);
            param.setServerId(serverID);
            param.setRoleCreateTime(roleTime);
            param.setServerName(serverName);
            // Power is sent as text, so a fightvalue of 1500 becomes "1500".
            param.setRolePower("" + fightvalue);

            JyslSDK.getInstance().createRole(param);
        }catch (JSONException e){
            DcLogUtil.d("createRole出错!");
        }
    }
    /**
     * Reads the same keys with the same defaults as createrole and reports the role through
     * enterGame. The three role methods each repeat this mapping, so a new key has to be added to
     * every one of them.
     */
    @JavascriptInterface
    public void entergame(String value){
        try {
            JSONObject json = new JSONObject(value);
            String serverID = "";
            if (json.has("serverid")) {
                serverID = json.optString("serverid");
            }
            String serverName = "";
            if (json.has("servername")) {
                serverName = json.optString("servername");
            }
            String roleID = "1";
            if (json.has("roleid")) {
                roleID = json.optString("roleid");
            }
            String roleName = "";
            if (json.has("rolename")) {
                roleName = json.optString("rolename");
            }
            String roleTime = "";
            if (json.has("rolecreatetime")) {
                roleTime = json.optString("rolecreatetime");
            }
            int roleLevel = 1;
            if (json.has("rolelevel")) {
                roleLevel = json.optInt("rolelevel");
            }
            int fightvalue = 0;
            if (json.has("fightvalue")) {
                fightvalue = json.optInt("fightvalue");
            }

            DcRoleParam param = new DcRoleParam();
            param.setRoleId(roleID);
            param.setRoleName(roleName);
            param.setRoleLevel(roleLevel);
            param.setServerId(serverID);
            param.setRoleCreateTime(roleTime);
            param.setServerName(serverName);
            param.setRolePower("" + fightvalue);

            JyslSDK.getInstance().enterGame(param);
        }catch (JSONException e){
            DcLogUtil.d("enterGame出错!");
        }
    }
    /**
     * Same parsing as createrole, forwarded to roleUpLevel. The level reported is whatever the
     * script sends, and it is never compared with an earlier level.
     */
    @JavascriptInterface
    public void roleuplevel(String value){
        try {
            JSONObject json = new JSONObject(value);
            String serverID = "";
            if (json.has("serverid")) {
                serverID = json.optString("serverid");
            }
            String serverName = "";
            if (json.has("servername")) {
                serverName = json.optString("servername");
            }
            String roleID = "1";
            if (json.has("roleid")) {
                roleID = json.optString("roleid");
            }
            String roleName = "";
            if (json.has("rolename")) {
                roleName = json.optString("rolename");
            }
            String roleTime = "";
            if (json.has("rolecreatetime")) {
                roleTime = json.optString("rolecreatetime");
            }
            int roleLevel = 1;
            if (json.has("rolelevel")) {
                roleLevel = json.optInt("rolelevel");
            }
            int fightvalue = 0;
            if (json.has("fightvalue")) {
                fightvalue = json.optInt("fightvalue");
            }

            DcRoleParam param = new DcRoleParam();
            param.setRoleId(roleID);
            param.setRoleName(roleName);
            param.setRoleLevel(roleLevel);
            param.setServerId(serverID);
            param.setRoleCreateTime(roleTime);
            param.setServerName(serverName);
            param.setRolePower("" + fightvalue);

            JyslSDK.getInstance().roleUpLevel(param);
        }catch (JSONException e){
            DcLogUtil.d("roleUpLevel出错!");
        }
    }
    /**
     * Builds a DcPayParam from a JSON order. Defaults follow the role methods, with an added price
     * default of 1. Price is read with getDouble rather than an opt method, so a price that is
     * present but not numeric throws JSONException. The whole order is then dropped after logging.
     */
    @JavascriptInterface
    public void pay(String value){
        try {
            JSONObject json = new JSONObject(value);
            String cpbill = "";
            if (json.has("cpbill")) {
                cpbill = json.optString("cpbill");
            }
            String productid = "";
            if (json.has("productid")) {
                productid = json.optString("productid");
            }

            String ApplePrdId = "";
            if (json.has("ApplePrdId")) {
                ApplePrdId = json.optString("ApplePrdId");
            }
            String productname = "";
            if (json.has("productname")) {
                productname = json.optString("productname");
            }
            String productdesc = "";
            if (json.has("productdesc")) {
                productdesc = json.optString("productdesc");
            }
            String serverid = "";
            if (json.has("serverid")) {
                serverid = json.optString("serverid");
            }
            String servername = "";
            if (json.has("servername")) {
                servername = json.optString("servername");
            }
            String roleid = "1";
            if (json.has("roleid")) {
                roleid = json.optString("roleid");
            }
            String rolename = "";
            if (json.has("rolename")) {
                rolename = json.optString("rolename");
            }
            int rolelevel = 1;
            if (json.has("rolelevel")) {
                rolelevel = json.optInt("rolelevel");
            }
            double price = 1;
            if (json.has("price")) {
                // getDouble accepts numbers and numeric strings, so "6" gives 6.0.
                price = json.getDouble("price");
            }
            String extension = "";
            if (json.has("extension")) {
                extension = json.optString("extension");
            }

            DcPayParam param = new DcPayParam();
            param.setCpBill(cpbill);
            param.setApplePrdId(ApplePrdId);
            param.setProductId(productid);
            param.setProductName(productname);
            param.setProductDesc(productdesc);
            param.setServerId(serverid);
            param.setServerName(servername);
            param.setRoleId(roleid);
            param.setRoleName(rolename);
            param.setRoleLevel(rolelevel);
            // Narrowed to float for DcPayParam, so a value with many significant digits can lose
            // precision. For example, 0.1 becomes the nearest float to 0.1.
            param.setPrice((float) price);
            param.setExtension(extension);

            JyslSDK.getInstance().pay(param);
        }catch (JSONException e){
            DcLogUtil.d("支付订单出错!");
        }
    }
    /**
     * Handles the account being signed in elsewhere by logging out through the same SDK call as
     * logout.
     */
    @JavascriptInterface
    public void beQuit(){
        DcLogUtil.d("账号被顶!");
        JyslSDK.getInstance().logout();
    }
    @JavascriptInterface
    public void loadingFinish(){
        DcLogUtil.d("上报到达创角页面!");
        JyslSDK.getInstance().arriveRole();
    }
    @JavascriptInterface
    public void callMessage(){
        DcLogUtil.d("system  callMessage");
        JyslSDK.getInstance().callMessage();
    }
    /**
     * The event name is logged and then passed on unchanged.
     */
    @JavascriptInterface
    public void logAction(String name){
        DcLogUtil.d(": "+name);
        JyslSDK.getInstance().logAction(name);
    }
    @JavascriptInterface
    public void showlogo(String qr){
    }
    /**
     * Returns the SDK value straight to the calling script. The same pattern holds for the getters
     * below.
     */
    @JavascriptInterface
    public String getpkg(){
        return JyslSDK.getInstance().getGamePkg();
    }

    @JavascriptInterface
    public String getgameid(){
        return JyslSDK.getInstance().getGameId();
    }

    @JavascriptInterface
    public String getgamekey(){
        return JyslSDK.getInstance().getGameKey();
    }
    @JavascriptInterface
    public String getsdkpartnerid(){
        return JyslSDK.getInstance().getSdkPartnerid();
    }
    @JavascriptInterface
    public String getchannelid(){
        return JyslSDK.getInstance().getChannelId();
    }
    @JavascriptInterface
    public void checkupdatestart(){
    }

    @JavascriptInterface
    public void checkupdatefinish(){
    }
    @JavascriptInterface
    public void openIdCheck() {
        DcLogUtil.d("system  openIdCheck");
        JyslSDK.getInstance().openIdCheck();
    }

    @JavascriptInterface
    public void getCertificationInfo() {
        JyslSDK.getInstance().getCertificationInfo();
    }

    @JavascriptInterface
    public void clickentergamebutton() {
    }
    /**
     * Expects {"method":...,"params":...}. params is read with optString, so a nested object or
     * array is passed on as its JSON text. Missing keys become empty strings and are still
     * forwarded.
     */
    @JavascriptInterface
    public void openThirdChannel(String value) {
        DcLogUtil.d("system openThirdChannel="+value);
        try {
            JSONObject json = new JSONObject(value);
            String method = "";
            if (json.has("method")) {
                method = json.optString("method");
            }
            String params = "";
            if (json.has("params")) {
                params = json.optString("params");
            }
            JyslSDK.getInstance().operatChannelPluginMethod(method,params);
        }catch (JSONException e){
            DcLogUtil.d("调起第三方出错!");
        }
    }
    @JavascriptInterface
    public void opencustomerservicecenter() {
    }
    /**
     * Opens the URL in whichever app handles ACTION_VIEW for it. FLAG_ACTIVITY_NEW_TASK starts
     * that viewer in its own task, apart from the game activity taken from JyslSDK.
     */
    @JavascriptInterface
    public void callHttpWeb(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        JyslSDK.getInstance().getActivity().startActivity(intent);
    }
    @JavascriptInterface
    public void shareImg(String name){
        DcLogUtil.d(": "+name);
        if(name.equals("undefined")){

        }

    }
    /**
     * Expects a data URL of the form data:<type>;base64,<data>. The part after the comma is
     * Base64-decoded, turned into a Bitmap and saved to the album through the SDK activity, with a
     * toast reporting the outcome.
     */
    @JavascriptInterface
    public void saveImg(String dataUrl){
        DcLogUtil.d(": "+dataUrl);
        // The literal string "undefined" is treated as having no image and is ignored.
        if(dataUrl.equals("undefined")){
            return;
        }
        try {
            // data URL：逗号后为Base64图片数据
            byte[] bytes = Base64.decode(dataUrl.split(",")[1], Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (SaveImgUtils.saveBitmapToAlbum(JyslSDK.getInstance().getActivity(), bitmap)) {
                DcToast.showMessage(JyslSDK.getInstance().getActivity(), "图片已存储到系统相册");
            } else {
                DcToast.showMessage(JyslSDK.getInstance().getActivity(), "图片存储失败");
            }
        }catch (Exception e){
            DcLogUtil.d("图片存储失败");
        }
    }
    @JavascriptInterface
    public void showHealthTip() {
        JyslSDK.getInstance().showHealthTip();
    }
    @JavascriptInterface
    public void closeHealthTip() {
        JyslSDK.getInstance().closeHealthTip();
    }
    @JavascriptInterface
    public void openPrivacyPolicy() {
        JyslSDK.getInstance().openPrivacyPolicy();
    }
    @JavascriptInterface
    public void openUserAgreement() {
        JyslSDK.getInstance().openUserAgreement();
    }
    /**
     * Always passes an empty map, so no data from the page reaches the SDK through this call.
     */
    @JavascriptInterface
    public void Guestionnaire() {
        TreeMap<String,String> treeMap = new TreeMap<String,String>();
        JyslSDK.getInstance().Guestionnaire(treeMap);
    }
    @JavascriptInterface
    public void getPhoneDeviceInfo() {
        JyslSDK.getInstance().getPhoneDeviceInfo();
    }

    public void onJsFunctionCalled(final String json)
    {
    }
}
