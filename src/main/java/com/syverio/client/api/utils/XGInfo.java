/*
 * Process-wide static settings, filled by init and read everywhere else. init keeps the
 * application context and the channel id and loads the properties file. The device and package
 * getters use that context, so they throw a NullPointerException if called before init. The config
 * getters return null before init or for a missing key, because config starts empty. The auth
 * token is stored separately by AuthService.authInfo.
 */
package com.syverio.client.api.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings, read from xgsdk_config.properties on the classpath, and facts of the device and the game.
 */
public class XGInfo {

    private static final String CONFIG_FILE = "xgsdk_config.properties";

    private static Context context;

    private static String channelId;

    private static Properties config = new Properties();

    private static String authToken;

    public static void init(Context ctx, String channel) {
        // Stores the application context, not the activity, so the static field does not keep a
        // destroyed activity alive.
        context = ctx.getApplicationContext();
        channelId = channel;
        // Loaded into a fresh object and swapped in only at the end, so a failed read leaves the
        // previous config in place.
        Properties properties = new Properties();
        InputStream in = XGInfo.class.getClassLoader().getResourceAsStream(CONFIG_FILE);
        if (in == null) {
            // A missing file fails init outright instead of leaving every setting null.
            throw new IllegalStateException(CONFIG_FILE + " is not on the classpath");
        }
        try {
            properties.load(in);
            in.close();
        } catch (IOException e) {
            throw new IllegalStateException("failed to read " + CONFIG_FILE, e);
        }
        config = properties;
    }

    /**
     * Returns null when the key is absent; no default value is applied.
     */
    public static String getValue(String key) {
        return config.getProperty(key);
    }

    public static String getXGAppId() {
        return getValue("xgAppId");
    }

    public static String getXGAppKey() {
        return getValue("xgAppKey");
    }

    public static String getXGPlanId() {
        return getValue("planId");
    }

    public static String getXGBuildNumber() {
        return getValue("buildNumber");
    }

    public static String getXGVersion() {
        return getValue("xgVersion");
    }

    public static String getXGRechargeUrl() {
        return getValue("xgRechargeUrl");
    }

    public static String getXGDataUrl() {
        return getValue("xgDataUrl");
    }

    public static String getChannelId() {
        return channelId;
    }

    /**
     * True only for landscape; portrait and undefined orientations both give false.
     */
    public static boolean isLandspcape() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static String getXGDeviceId() {
        // Reads the ANDROID_ID secure setting on every call; nothing is cached.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getPackageName() {
        return context.getPackageName();
    }

    public static String getAppVersion() {
        PackageInfo info = getPackageInfo();
        // Null when the package info cannot be found; the version code below gives 0 in that case.
        return info == null ? null : info.versionName;
    }

    public static int getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo() {
        try {
            // Flags 0 is enough, because only the version fields are read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            XGLog.e("package info not found", e);
            return null;
        }
    }

    public static String getScreenSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Formats the current display size in pixels as width x height, for example 1080x1920.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getAuthToken() {
        return authToken;
    }

    /**
     * Overwritten on every call; AuthService.authInfo stores each new login's auth info here.
     */
    public static void setAuthToken(String token) {
        authToken = token;
    }
}
