/*
 * Reads device facts for ad requests straight from Android system services on each call, with no
 * caching. The battery getters read the sticky battery broadcast, the network getters the active
 * connection, and the storage getters a StatFs of the data directory or of mounted external
 * storage. The storage getters come in two sets computing the same figures: the 18 ones use the
 * long byte getters, the others multiply int block counts into a long.
 */
package com.belroto.core.adlib.task;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import java.io.File;

/**
 * Device facts sent with each ad request: carrier, battery, charging, storage in bytes, network
 * class and model. Every call is quick and local, so it may run on the main thread; an unknown
 * value is "" for texts, -1 for the battery and 0 for storage.
 */
public class AdvertisementInfo {

    private final Context context;

    public AdvertisementInfo(Context context) {
        // The application context is kept so an Activity passed in is not held by this object.
        this.context = context.getApplicationContext();
    }

    private Intent battery() {
        // With a null receiver nothing is registered; the call just returns the last sticky
        // battery broadcast, or null if there is none.
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public boolean isPluggedIn() {
        Intent battery = battery();
        // EXTRA_PLUGGED is 0 on battery and a nonzero source code for AC, USB or wireless, so any
        // source counts as charging.
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    /** Percent charged. */
    public float getBatteryLevel() {
        Intent battery = battery();
        int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Level 45 of scale 50 gives 90.0; a missing extra or a scale of 0 gives -1 instead of
        // dividing by zero.
        return level < 0 || scale <= 0 ? -1 : level * 100f / scale;
    }

    public String getCarrierName() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Name of the registered network operator; no telephony service gives "".
        String name = telephony == null ? null : telephony.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /** "WIFI", "2G", "3G", "4G", "5G", "" when offline or unknown. */
    public String getNetworkClass() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return "";
        // Wi-Fi is checked first since its subtype carries no mobile generation; every other type
        // falls to the subtype switch.
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
            return "WIFI";
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            // Unlisted subtypes, unknown included, give "".
            default:
                return "";
        }
    }

    public String getFullDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    private static StatFs stat(File dir) {
        try {
            // StatFs throws IllegalArgumentException for a path it cannot read; that and a null
            // dir both become null, which the getters report as 0.
            return dir == null ? null : new StatFs(dir.getPath());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static File external() {
        // Only a read-write mount counts; a read-only or absent volume yields null and so 0 bytes.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : null;
    }

    // API 18 and later.

    public long getTotalInternalStorage18() {
        StatFs stat = stat(Environment.getDataDirectory());
        return stat == null ? 0 : stat.getTotalBytes();
    }

    public long getAvailableInternalStorage18() {
        StatFs stat = stat(Environment.getDataDirectory());
        return stat == null ? 0 : stat.getAvailableBytes();
    }

    public long getTotalExternalStorage18() {
        StatFs stat = stat(external());
        return stat == null ? 0 : stat.getTotalBytes();
    }

    public long getAvailableExternalStorage18() {
        StatFs stat = stat(external());
        return stat == null ? 0 : stat.getAvailableBytes();
    }

    // Before API 18, with the int block getters.

    @SuppressWarnings("deprecation")
    private static long total(StatFs stat) {
        // Cast before multiplying so int times int cannot overflow: 2,000,000 blocks of 4096 bytes
        // is 8,192,000,000, past int's limit.
        return stat == null ? 0 : (long) stat.getBlockCount() * stat.getBlockSize();
    }

    @SuppressWarnings("deprecation")
    private static long available(StatFs stat) {
        return stat == null ? 0 : (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    public long getTotalInternalStorage() {
        return total(stat(Environment.getDataDirectory()));
    }

    public long getAvailableInternalStorage() {
        return available(stat(Environment.getDataDirectory()));
    }

    public long getTotalExternalStorage() {
        return total(stat(external()));
    }

    public long getAvailableExternalStorage() {
        return available(stat(external()));
    }
}
