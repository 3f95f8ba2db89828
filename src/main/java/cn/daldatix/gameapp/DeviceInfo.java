/*
 * Gathers device and app facts into static fields in one init call with a Context: package and
 * version, Wi-Fi MAC, locale, root status, OS build values, the first non-loopback IPv4 address, a
 * derived device id, a random UUID, and the SIM network and phone types. Order inside init matters: deviceModel
 * is set before getUDID, which puts it in front of the serial or IMEI. Most steps catch failures
 * or fall back to placeholder values.
 */
package cn.daldatix.gameapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.conn.util.InetAddressUtils;

@SuppressLint("DefaultLocale")
public class DeviceInfo {
	public static String packageName;		// 包名
    public static String apkVersionName;	// 版本名称
    public static int apkVersionCode; 		// 版本号
    public static String macAddress;		// 大写、不带':'

    public static boolean jailbreak = false;

	/**
	 * These defaults hold only until init overwrites them from Locale.getDefault().
	 */
	public static String language = "zh";

	public static String country = "CN";

    public static String osVersion;
    public static String deviceName;
    public static String deviceModel;

    public static String ipAddress;

	public static String udid;
	public static String cpuAbi;

	public static String uuid;

	public static int simNetworkType;
	public static int simPhoneType;

    public static void init(Context context) {
    	DeviceInfo.packageName = context.getPackageName();
    	
    	try {

		    PackageManager packageManager = context.getPackageManager();
		    PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		    DeviceInfo.apkVersionName = packInfo.versionName;
		    DeviceInfo.apkVersionCode = packInfo.versionCode;
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		DeviceInfo.apkVersionName = "0";
    		DeviceInfo.apkVersionCode = 0;
    	}

		// unique device identifier
        WifiManager wifiMan = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	    WifiInfo wifiInfo = wifiMan.getConnectionInfo();
	    if (wifiInfo != null && wifiInfo.getMacAddress() != null) {
		    String wifiMac = wifiInfo.getMacAddress();
		    // For example, "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF"; the twelve-zero fallback
		    // below keeps the same length.
		    DeviceInfo.macAddress = wifiMac.replaceAll(":", "").toUpperCase();
	    } else {
		    DeviceInfo.macAddress = "000000000000";
	    }

		DeviceInfo.language = Locale.getDefault().getLanguage();
		DeviceInfo.country = Locale.getDefault().getCountry();

	    DeviceInfo.jailbreak = DeviceInfo.isRoot();

        DeviceInfo.osVersion = Build.VERSION.RELEASE;
        DeviceInfo.deviceName = Build.DEVICE;
        DeviceInfo.deviceModel = Build.MODEL;

        // Is null when no non-loopback IPv4 address is found.
        DeviceInfo.ipAddress = getLocalIpAddress();

		DeviceInfo.cpuAbi = Build.CPU_ABI;

		// Must come after the deviceModel assignment above, because getUDID reads it.
		DeviceInfo.udid = DeviceInfo.getUDID(context);
		DeviceInfo.uuid = UUID.randomUUID().toString().toUpperCase();

		DeviceInfo.simNetworkType = DeviceInfo.getSimNetworkType(context);
		DeviceInfo.simPhoneType = DeviceInfo.getSimPhoneType(context);
    }
    
    /**
     * Checks three fixed directories for an su binary, and the first match wins. It then runs ls
     * -l on that file and reports root when a line's first four characters contain 's', as in a
     * setuid mode such as "-rwsr-xr-x". It returns false when no su file exists or the command
     * fails.
     */
    protected static boolean isRoot() {

        boolean rootFlag = false;
        String binpath = "ls -l /%s/su";
        boolean exist = false;

        if (! exist) {
            File file = new File("/system/bin/su");
            if (file.exists()) {
                exist = true;
                // Fills the %s slot, giving "ls -l /system/bin/su" for this location.
                binpath = String.format(binpath, "system/bin");
            }
        }
        if (! exist) {
            File file = new File("/system/xbin/su");
            if (file.exists()) {
                exist = true;
                binpath = String.format(binpath, "system/xbin");
            }
        }
        if (! exist) {
            File file = new File("/data/bin/su");
            if (file.exists()) {
                exist = true;
                binpath = String.format(binpath, "data/bin");
            }
        }
        if (exist) {
            Runtime runtime = Runtime.getRuntime();
            InputStream ins = null;
            BufferedReader reader = null;
            try {
                Process exec = runtime.exec(binpath);
                ins =exec.getInputStream();
                reader = new BufferedReader(new InputStreamReader(ins));
                String result = null;
                while ( (result = reader.readLine()) != null) {
                    // The length check keeps substring(0,4) from throwing on short output lines.
                    if (result.length() > 4 && result.substring(0,4).contains("s")) {
                        rootFlag = true;
                    }
                }
            } catch (Exception e) {

            } finally {
                try {
                    if (ins != null) {
                        ins.close();
                    }
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception ex) {
                }
            }
        }

        return rootFlag;
    }

    /**
     * Walks all network interfaces and returns the first non-loopback address whose text form is
     * IPv4; IPv6 addresses are skipped. It returns null when nothing matches or an IOException
     * occurs.
     */
    protected static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()&&InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {                      
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (IOException ex) {
        	
        }
        return null;
    }
    
    /**
     * Builds a stable id from two sources: the serial number, read by reflection through
     * android.os.SystemProperties, and the telephony device id when READ_PHONE_STATE is granted.
     * Placeholder values count as absent. The joined text is MD5-hashed and turned into an
     * uppercase name-based UUID. If both sources are absent, the fixed default string below is
     * returned.
     */
    protected static String getUDID(Context context) {	
        String serial = "";

        Class<?> c;
        try {
            c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String)get.invoke(c, "ro.serialno");
        } catch (Exception ex) {
        }

        // Null, empty, "0" or "unknown" in any letter case means there is no serial. Otherwise the
        // model is put in front, so model "X1" and serial "abc" give "X1.abc".
        if (serial == null || "".equals(serial) || "0".equals(serial) || "unknown".equals(serial.toLowerCase())) {
            serial = "";
        } else {
            if (DeviceInfo.deviceModel != null) {
                serial = DeviceInfo.deviceModel + "." + serial;
            }
        }

		String imei = "";
		// Without the permission, imei stays empty.
		if (context.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		}
		if (imei == null || "".equals(imei) || "0".equals(imei) || "000000000000000".equals(imei) || "unknown".equals(imei.toLowerCase())) {
			imei = "";
		} else {
			// The model goes in front of the IMEI only when there is no serial, so it appears once
			// in tmp. For example, "X1.abc" plus "1234" gives "X1.abc1234", while no serial gives
			// "X1.1234".
			if ("".equals(serial)) {
				if (DeviceInfo.deviceModel != null) {
					imei = DeviceInfo.deviceModel + "." + imei;
				}
			}
		}

		String tmp = serial + imei;
        String ret = "00000000-0000-0000-0000-000000000000";

        if ("".equals(tmp)) {

        } else {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(tmp.getBytes("UTF-8"));

                byte [] result = md.digest();

                // nameUUIDFromBytes hashes the digest again and sets the version-3 bits, so the
                // same inputs always give the same id.
                UUID uuid = UUID.nameUUIDFromBytes(result);
                ret = uuid.toString().toUpperCase();
            } catch (Exception ex) {

            }
        }

		return ret;
	}

	/**
	 * Returns 0 when READ_PHONE_STATE is not granted; otherwise returns the TelephonyManager
	 * network type code. getSimPhoneType below works the same way for the phone type.
	 */
	public static int getSimNetworkType(Context context) {
		int networkType = 0;
		if (context.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			networkType = tm.getNetworkType();
		}
		return networkType;
	}

	public static int getSimPhoneType(Context context) {
		int phoneType = 0;
		if (context.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			phoneType = tm.getPhoneType();
		}
		return phoneType;
	}
}
