/*
 * Robolectric tests of JSBridge as the page calls it. Each test calls bridge methods and compares
 * the ordered entries collected in JyslSDK's journal, the DcSDK log lines, started intents, toasts
 * or saved files. setUp builds a live Activity, initialises JyslSDK with it and empties the
 * journal, so each test sees only its own calls.
 */
package com.prilelor.plugin.web;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import com.dcproxy.framework.PrileLorConfig;
import com.dcproxy.openapi.JyslSDK;
import com.prilelor.plugin.web.impl.SystemWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Calls the bridge as the page does, on the object that the web view registered as "akopenapi".
 */
@RunWith(RobolectricTestRunner.class)
public class JSBridgeTest {
    /**
     * These are the values a role report takes for any field its JSON lacks: roleId and roleLevel
     * become 1, rolePower becomes 0, and text fields become empty.
     */
    private static final String ROLE_DEFAULTS = "roleId=1, roleName=, roleLevel=1, serverId=, serverName=, roleCreateTime=, rolePower=0";
    private Activity activity;
    private JSBridge bridge;
    private List<String> journal;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        JyslSDK.getInstance().init(activity);
        journal = JyslSDK.getInstance().journal;
        journal.clear();
        // The web view is made with a null callback, and only the interface it registers is used.
        bridge = (JSBridge) shadowOf(new SystemWebView(activity, null)).getJavascriptInterface("akopenapi");
    }

    private void assertLogged(String message) {
        // Passes when any DcSDK log line equals message exactly.
        assertTrue(ShadowLog.getLogsForTag("DcSDK").stream().anyMatch(log -> log.msg.equals(message)));
    }

    @Test
    public void accountCalls() {
        bridge.login();
        bridge.lgoin();
        bridge.logout();
        bridge.beQuit();
        // Set before the last lgoin. Five calls here leave four journal entries.
        PrileLorConfig.JYSL_GAMEID = "256";
        bridge.lgoin();
        // lgoin is recorded as login, the same as login.
        assertEquals(asList("login", "login", "logout", "logout"), journal);
    }

    @Test
    public void roleReportsTakeTheJsonOrTheDefaults() {
        // Lower-case JSON keys map onto the report fields, for example serverid to serverId and
        // fightvalue to rolePower. Levels and power may be JSON numbers.
        bridge.createrole("{\"serverid\":\"s1\",\"servername\":\"One\",\"roleid\":\"r9\",\"rolename\":\"hero\","
                + "\"rolecreatetime\":\"1700000000\",\"rolelevel\":7,\"fightvalue\":1200}");
        bridge.entergame("{}");
        bridge.roleuplevel("{\"rolelevel\":8}");
        // Unparseable input (a lone brace, plain text, an empty string) records nothing. Each
        // report kind logs its own error instead.
        bridge.createrole("{");
        bridge.entergame("not json");
        bridge.roleuplevel("");
        // roleuplevel with only rolelevel 8 keeps every other default, so its expected text is
        // ROLE_DEFAULTS with roleLevel=1 replaced by roleLevel=8.
        assertEquals(asList(
                "createRole roleId=r9, roleName=hero, roleLevel=7, serverId=s1, serverName=One, roleCreateTime=1700000000, rolePower=1200",
                "enterGame " + ROLE_DEFAULTS,
                "roleUpLevel " + ROLE_DEFAULTS.replace("roleLevel=1", "roleLevel=8")), journal);
        assertLogged("createRole出错!");
        assertLogged("enterGame出错!");
        assertLogged("roleUpLevel出错!");
    }

    @Test
    public void payIsAnsweredUnpaid() {
        // Every pay entry ends in -> unpaid, whatever the order holds.
        bridge.pay("{\"cpbill\":\"c1\",\"productid\":\"p1\",\"ApplePrdId\":\"a1\",\"productname\":\"Gems\",\"productdesc\":\"60 gems\","
                + "\"serverid\":\"s1\",\"servername\":\"One\",\"roleid\":\"r9\",\"rolename\":\"hero\",\"rolelevel\":7,\"price\":6.5,\"extension\":\"x\"}");
        bridge.pay("{}");
        // A price that is not a number makes the whole order fail: it adds no journal entry and
        // logs the order error.
        bridge.pay("{\"price\":\"six\"}");
        // The empty order takes the same role defaults, plus price 1.0 and empty text fields.
        assertEquals(asList(
                "pay cpBill=c1, productId=p1, applePrdId=a1, productName=Gems, productDesc=60 gems, serverId=s1, serverName=One, "
                        + "roleId=r9, roleName=hero, roleLevel=7, price=6.5, extension=x -> unpaid",
                "pay cpBill=, productId=, applePrdId=, productName=, productDesc=, serverId=, serverName=, "
                        + "roleId=1, roleName=, roleLevel=1, price=1.0, extension= -> unpaid"), journal);
        assertLogged("支付订单出错!");
    }

    @Test
    public void gameInfoComesFromTheConfiguration() {
        // Only the package name comes from the Activity; the other values come from the loaded
        // configuration.
        assertEquals(asList(activity.getPackageName(), "100", "demo-game-key", "10", "20"),
                asList(bridge.getpkg(), bridge.getgameid(), bridge.getgamekey(), bridge.getsdkpartnerid(), bridge.getchannelid()));
    }

    @Test
    public void reportsAndSdkPages() {
        // loadingFinish is recorded as arriveRole. Guestionnaire, given no argument, is recorded
        // as Guestionnaire {}.
        bridge.loadingFinish();
        bridge.callMessage();
        bridge.logAction("level_5");
        bridge.openIdCheck();
        bridge.getCertificationInfo();
        bridge.showHealthTip();
        bridge.closeHealthTip();
        bridge.openPrivacyPolicy();
        bridge.openUserAgreement();
        bridge.Guestionnaire();
        bridge.getPhoneDeviceInfo();
        assertEquals(asList("arriveRole", "callMessage", "logAction level_5", "openIdCheck", "getCertificationInfo",
                "showHealthTip", "closeHealthTip", "openPrivacyPolicy", "openUserAgreement", "Guestionnaire {}",
                "getPhoneDeviceInfo"), journal);
    }

    @Test
    public void thirdChannel() {
        // params is a JSON string nested inside the JSON and is passed on unparsed as {"to":"qq"}.
        // A bare method name is not JSON, so it only logs an error.
        bridge.openThirdChannel("{\"method\":\"share\",\"params\":\"{\\\"to\\\":\\\"qq\\\"}\"}");
        bridge.openThirdChannel("share");
        assertEquals(asList("operatChannelPluginMethod share {\"to\":\"qq\"}"), journal);
        assertLogged("调起第三方出错!");
    }

    @Test
    public void callHttpWebOpensTheBrowserInANewTask() {
        bridge.callHttpWeb("https://www.example.com/help");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://www.example.com/help"), intent.getData());
        // Masking checks that NEW_TASK is set without requiring that no other flag is.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void saveImgStoresTheImageInTheAlbum() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The data URL carries a 4 by 3 PNG, and the part after the comma is Base64 with no line
        // breaks.
        bridge.saveImg("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        // Exactly one file appears in the public Pictures folder, and it decodes as an image.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertNotNull(BitmapFactory.decodeFile(saved[0].getPath()));
        assertEquals("图片已存储到系统相册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveImgIgnoresUndefinedAndLogsBrokenData() {
        // Neither the literal undefined nor a data URL with no comma part shows a toast, and the
        // broken one leads to the storage-failure log.
        bridge.saveImg("undefined");
        bridge.saveImg("data:image/png;base64");
        assertNull(ShadowToast.getLatestToast());
        assertLogged("图片存储失败");
    }
}
