package cn.daldatix.abysshuntercn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.android.vending.billing.PlayStoreBillingService;

import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The Android host's part under Robolectric: a device as a phone would be, and the Play Store's
 * billing service bound to its action. Call prepare before the activity is created.
 */
public final class Host {
    public static final String BILLING_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String BILLING_PACKAGE = "com.android.vending";

    private Host() {
    }

    public static void prepare(Application app) {
        ShadowSystemProperties.override("ro.serialno", "R58M40ABCDE");
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("356938035643809");
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setMacAddress("02:1a:11:f0:5c:3e");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        // a phone decodes no image from a path with no file
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        registerBillingService(app, new PlayStoreBillingService());
    }

    /** Makes service the one that answers the billing action, as the Play Store's would. */
    public static void registerBillingService(Application app, IBinder service) {
        Intent intent = new Intent(BILLING_ACTION).setPackage(BILLING_PACKAGE);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = BILLING_PACKAGE;
        info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(BILLING_PACKAGE, info.serviceInfo.name), service);
    }
}
