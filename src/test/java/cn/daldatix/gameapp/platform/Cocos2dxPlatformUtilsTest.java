/*
 * Tests Cocos2dxPlatformUtils against the Robolectric device: its fixed getters, the UDID built
 * from model, serial and IMEI, and text measuring through the numbered parameter and result slots
 * of JniUtils. It also tests calling functions by name, with a log warning for unknown ones, and
 * the view intents that open the market and a browser. DeviceInfo.init is called again after a
 * device value is changed, because the UDID is read from the static field it fills.
 */
package cn.daldatix.gameapp.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.daldatix.abysshuntercn.AppTestBase;
import cn.daldatix.gameapp.DeviceInfo;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

public class Cocos2dxPlatformUtilsTest extends AppTestBase {

    private static String udidOf(String text) throws Exception {
        // The UDID is a name-based UUID over the 16-byte MD5 digest, not over the text itself;
        // nameUUIDFromBytes hashes those bytes again and sets the version bits.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return UUID.nameUUIDFromBytes(md5).toString().toUpperCase();
    }

    @Test
    public void gettersAnswerTheDeviceAndAppFacts() throws Exception {
        assertEquals("android", Cocos2dxPlatformUtils.getPlatformName());
        assertEquals("", Cocos2dxPlatformUtils.getPlatformCategoryName());
        assertEquals("1.0", Cocos2dxPlatformUtils.getVersionName());
        assertEquals(1, Cocos2dxPlatformUtils.getVersionCode());
        assertEquals(Locale.getDefault().getLanguage(), Cocos2dxPlatformUtils.getLanguageName());
        assertEquals(Locale.getDefault().getCountry(), Cocos2dxPlatformUtils.getLocationName());
        assertEquals("021A11F05C3E", Cocos2dxPlatformUtils.getMacAddress());
        String ip = Cocos2dxPlatformUtils.getIpAddress();
        // Null is allowed when there is no network; otherwise the address must be a dotted IPv4
        // that is not loopback.
        assertTrue(ip, ip == null || ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+") && !ip.startsWith("127."));
        // the serial wins the model prefix, the IMEI follows it bare
        assertEquals(udidOf(Build.MODEL + ".R58M40ABCDE356938035643809"), Cocos2dxPlatformUtils.getUDID());
        // Parsing the UUID and printing it again in upper case must give the same string, so
        // getUUID returns canonical upper-case form.
        assertEquals(Cocos2dxPlatformUtils.getUUID(), UUID.fromString(Cocos2dxPlatformUtils.getUUID()).toString().toUpperCase());
        assertEquals(Build.DEVICE, Cocos2dxPlatformUtils.getDeviceName());
        assertEquals(Build.VERSION.RELEASE, Cocos2dxPlatformUtils.getOsVersion());
        assertEquals(Build.CPU_ABI, Cocos2dxPlatformUtils.getCpuAbi());
        assertFalse(Cocos2dxPlatformUtils.isJailbreak());
        assertEquals(TelephonyManager.NETWORK_TYPE_LTE, Cocos2dxPlatformUtils.getSimNetworkType());
        assertEquals(TelephonyManager.PHONE_TYPE_GSM, Cocos2dxPlatformUtils.getSimPhoneType());
        assertEquals("googleplay", Cocos2dxPlatformUtils.getChannelName());
    }

    @Test
    public void udidFallsBackToTheImeiThenToZeros() throws Exception {
        // A serial of "unknown" counts as none, so after init only the IMEI follows the model and
        // the dot.
        ShadowSystemProperties.override("ro.serialno", "unknown");
        DeviceInfo.init(activity);
        assertEquals(udidOf(Build.MODEL + ".356938035643809"), DeviceInfo.udid);

        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        // An all-zero IMEI counts as none too, which leaves the all-zero UUID instead of a hash.
        shadowOf(telephony).setDeviceId("000000000000000");
        DeviceInfo.init(activity);
        assertEquals("00000000-0000-0000-0000-000000000000", DeviceInfo.udid);
    }

    @Test
    public void measuresWrappedTextThroughJniUtils() {
        // Slots 1 to 4 hold the text, font, size and a wrap width of 8 units.
        JniUtils.setParamOfString(1, "hello world\nab");
        JniUtils.setParamOfString(2, "Arial");
        JniUtils.setParamOfInt(3, 20);
        JniUtils.setParamOfFloat(4, 8f);
        Cocos2dxPlatformUtils.calculateStringSize();
        int lineHeight = lineHeight();
        // "hello" / "world" / "ab": wrapped at the space, one unit a character
        assertEquals(5, JniUtils.getRetOfInt(1));
        assertEquals(3 * lineHeight, JniUtils.getRetOfInt(2));

        // Uses the parameters still held in the slots; width is now that of the last line "ab",
        // while the height still spans all three lines.
        Cocos2dxPlatformUtils.calculateStringLastLineSize();
        assertEquals(2, JniUtils.getRetOfInt(1));
        assertEquals(3 * lineHeight, JniUtils.getRetOfInt(2));
    }

    @Test
    public void negativeWidthMeansNoWrapping() {
        // A width of -5 disables wrapping, so all 11 characters stay on one line of one line
        // height.
        Cocos2dxPlatformUtils.ImageSize size = Cocos2dxPlatformUtils.calculateStringSize("hello world", "Arial", 20, -5);
        assertEquals(11, size.width);
        assertEquals(lineHeight(), size.height);
    }

    private static int lineHeight() {
        android.graphics.Paint.FontMetricsInt fm = org.cocos2dx.lib.Cocos2dxBitmap.newPaint("Arial", 20, 1).getFontMetricsInt();
        // The height of a line is bottom minus top of the font metrics of the Paint that
        // Cocos2dxBitmap builds.
        return fm.bottom - fm.top;
    }

    @Test
    public void dispatchPrefersTheExtendedClass() {
        // PlatformUtils answers showLeaderBoards itself, although the player is signed in
        callWithListener("showLeaderBoards", "", 5);
        // The listener receives the text "false", not a boolean.
        assertEquals("lua listener 5 <- false", lua().get(0));
    }

    @Test
    public void unknownFunctionAnswersEmptyAndLogs() {
        // A direct call returns "" and a call with a listener calls none; each logs the same
        // warning, hence two below.
        assertEquals("", call("noSuchFunction", "{}"));
        callWithListener("noSuchFunction", "{}", 9);
        assertTrue(lua().isEmpty());
        int warnings = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LogUtils")) {
            if (item.type == Log.WARN && item.msg.equals("reflect can't find (noSuchFunction)({})")) {
                warnings++;
            }
        }
        assertEquals(2, warnings);
    }

    @Test
    public void openMarketAndBrowserStartViewIntents() {
        // openMarket returns "" and starts an ACTION_VIEW for the market details page of this
        // app's package.
        assertEquals("", call("openMarket", ""));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=cn.daldatix.abysshuntercn", market.getDataString());

        call("openBrowser", "https://example.com/news");
        assertEquals("https://example.com/news", shadowOf(activity).getNextStartedActivity().getDataString());
        // No third activity was started, so each call started exactly one.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
