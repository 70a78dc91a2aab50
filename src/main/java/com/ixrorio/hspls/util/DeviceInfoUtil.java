package com.ixrorio.hspls.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixrorio.hsp.util.Log;

import java.util.UUID;

/**
 * What the login server is told about this device. A value the device does not give (missing
 * permission, no radio) is sent as an empty string.
 */
public class DeviceInfoUtil {
    private static final String TAG = "DeviceInfoUtil";
    private static final String PREFERENCE = "hspls_device";
    private static final String KEY_UDID = "udid";

    private static String sMacAddress = null;

    /**
     * The device's ANDROID_ID; without one, an id made once and kept in the preferences.
     */
    public static synchronized String getUdid(Context context) {
        String udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (udid == null || udid.length() == 0) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
            udid = preferences.getString(KEY_UDID, null);
            if (udid == null) {
                udid = UUID.randomUUID().toString().replace("-", "");
                preferences.edit().putString(KEY_UDID, udid).commit();
            }
        }
        return udid;
    }

    /** The Wi-Fi MAC address read last (see loadMacAddressFromDevice). */
    public static synchronized String getMacAddress(Context context) {
        if (sMacAddress == null) {
            loadMacAddressFromDevice(context);
        }
        return sMacAddress;
    }

    public static synchronized void loadMacAddressFromDevice(Context context) {
        String mac = null;
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            mac = info == null ? null : info.getMacAddress();
        } catch (Exception e) {
            Log.w(TAG, "no MAC address: " + e);
        }
        sMacAddress = mac == null ? "" : mac;
    }

    /** The telephony device id; the udid where the device gives none. */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            deviceId = getTelephony(context).getDeviceId();
        } catch (Exception e) {
            Log.w(TAG, "no device id: " + e);
        }
        return (deviceId == null || deviceId.length() == 0) ? getUdid(context) : deviceId;
    }

    public static String getOperatorName(Context context) {
        try {
            String name = getTelephony(context).getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            Log.w(TAG, "no operator: " + e);
            return "";
        }
    }

    /** "WIFI", "MOBILE"... or "" without a connection. */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return (info == null || !info.isConnected()) ? "" : info.getTypeName();
    }

    private static TelephonyManager getTelephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
