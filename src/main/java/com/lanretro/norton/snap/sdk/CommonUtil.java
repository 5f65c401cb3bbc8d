/*
 * Static helpers for the ping code. They check whether a ping can go out on the current network,
 * trigger a ping, and build a device key. To build the key, a SHA-1 hash of the telephony device
 * id and a SHA-1 hash of the Wi-Fi MAC are cached in the NortonPing preferences file. If neither
 * hash can be had, a random install GUID is used instead. Every lookup that fails gives an empty
 * string rather than throwing.
 */
package com.lanretro.norton.snap.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.lanretro.log.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class CommonUtil {
    /**
     * Returns the digest in toHex form, so the result is always 20 colon-separated uppercase byte
     * pairs.
     */
    private static String sha1(String input) throws NoSuchAlgorithmException {
        MessageDigest mDigest = MessageDigest.getInstance("SHA1");
        mDigest.update(input.getBytes());
        return toHex(mDigest.digest());
    }

    /**
     * Masking with 0xFF stops negative bytes from sign-extending, and one-digit values are
     * zero-padded. For example, bytes {10, -1} give "a" padded to "0a", then "ff", joined as
     * "0A:FF". An empty array gives "".
     */
    private static String toHex(byte[] bytes) {
        String result = "";
        for (int i = 0; i < bytes.length; i++) {
            String tmp = Integer.toHexString(bytes[i] & 0xFF);
            if (tmp.length() == 1) {
                result += "0" + tmp;
            } else {
                result += tmp;
            }
            if (i < bytes.length - 1) {
                result += ":";
            }
        }
        return result.toUpperCase();
    }

    /**
     * Only runs on HONEYCOMB or later. A RuntimeException from triggerPing is logged and
     * swallowed, so callers never see it.
     */
    public static void sendPing(final Context context, boolean isStatusBar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                PingHelper.triggerPing(context, false, false);
            } catch (RuntimeException e) {
                Logger.error("CommonUtil", e.getMessage());
            }
        }
    }

    /**
     * With no active network this returns false. A Wi-Fi link counts whenever it is connected. Any
     * other link counts only when connected and not roaming.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return networkInfo.isConnected();
        } else {
            if (isRoaming(context)) {
                return false;
            } else {
                return networkInfo.isConnected();
            }
        }
    }

    /**
     * Each hash is "" on failure. If only the device hash exists, the result is "IMEI+MAC-" plus
     * that hash. If both are empty, the bare install GUID is returned with no prefix.
     */
    public static String getDeviceKey(Context context) {
        String id = getDeviceIdHash(context) + getMacHash(context);
        return TextUtils.isEmpty(id) ? getInstallGuid(context) : "IMEI+MAC-" + id;
    }

    /**
     * Any exception, such as a missing telephony service, is treated as not roaming.
     */
    private static boolean isRoaming(Context context) {
        try {
            TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            return tm.isNetworkRoaming();
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Makes a random UUID on first use and commits it synchronously, so later calls return the
     * same value until the preferences are cleared.
     */
    @SuppressLint("CommitPrefEdits")
    private static String getInstallGuid(Context context) {
        SharedPreferences pref = context.getSharedPreferences(NortonPing.NORTON_PING, Context.MODE_PRIVATE);
        String id = pref.getString(NortonPing.INSTALL_GUID_KEY, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            pref.edit().putString(NortonPing.INSTALL_GUID_KEY, id).commit();
        }
        return id;
    }

    /**
     * A cached hash is returned without touching telephony. A raw id that starts with eleven
     * zeros, or is empty or null, is not cached, so the next call tries again. Any Throwable gives
     * "".
     */
    @SuppressLint("CommitPrefEdits")
    private static String getDeviceIdHash(Context context) {
        String deviceId = "";
        try {
            SharedPreferences pref = context.getSharedPreferences(NortonPing.NORTON_PING, Context.MODE_PRIVATE);
            deviceId = pref.getString(NortonPing.DEVICE_ID, "");
            if (TextUtils.isEmpty(deviceId)) {
                final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    deviceId = tm.getDeviceId();
                }
                if (!TextUtils.isEmpty(deviceId)) {
                    if (deviceId.startsWith("00000000000")) {
                        Log.i("CommonUtil", "Device id is zeroes!");
                        deviceId = "";
                    } else {
                        deviceId = sha1(deviceId);
                        pref.edit().putString(NortonPing.DEVICE_ID, deviceId).commit();
                    }
                } else {
                    Log.i("CommonUtil", "Cannot get device id!");
                }
            }
        } catch (Throwable tr) {
            deviceId = "";
            if (Log.isLoggable("CommonUtil", Log.ERROR)) {
                Log.e("CommonUtil", "Unable to get telephony device id", tr);
            }
        }

        return TextUtils.isEmpty(deviceId) ? "" : deviceId;
    }

    /**
     * Works like the device id hash. The hidden or empty address is not cached, so every call
     * queries WifiManager again until a real address is hashed and stored.
     */
    private static String getMacHash(Context context) {
        String macAddr = "";
        try {
            SharedPreferences pref = context.getSharedPreferences(NortonPing.NORTON_PING, Context.MODE_PRIVATE);
            macAddr = pref.getString(NortonPing.WIFI_MAC_ADDRESS, "");
            if (TextUtils.isEmpty(macAddr)) {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                macAddr = wifi.getConnectionInfo().getMacAddress();
                if ("02:00:00:00:00:00".equals(macAddr)) {
                    // Android 6 and later give every app this same address instead of the real one
                    Log.i("CommonUtil", "MAC address is hidden!");
                    macAddr = "";
                } else if (!TextUtils.isEmpty(macAddr)) {
                    macAddr = sha1(macAddr);
                    pref.edit().putString(NortonPing.WIFI_MAC_ADDRESS, macAddr).commit();
                } else {
                    Log.i("CommonUtil", "Cannot get MAC Address!");
                }
            }
        } catch (Throwable tr) {
            macAddr = "";
            if (Log.isLoggable("CommonUtil", Log.ERROR)) {
                Log.e("CommonUtil", "Unable to get MAC address ", tr);
            }
        }
        return TextUtils.isEmpty(macAddr) ? "" : macAddr;

    }
}
