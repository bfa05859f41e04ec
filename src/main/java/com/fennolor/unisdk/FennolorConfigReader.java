/*
 * Copies seven meta-data entries from the app's manifest into public static fields. init must run
 * before any field is read, because each field stays null until then. A missing meta-data block
 * leaves every field null, and a missing entry leaves only its own field null.
 */
package com.fennolor.unisdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * The channel settings, read once at start-up from the app's meta-data of the same names.
 */
public class FennolorConfigReader {
    public static String CHANNEL_APP_ID;
    public static String CHANNEL_APP_KEY;
    public static String CHANNEL_OAUTH_URL;
    public static String CHANNEL_BACK_URL;
    public static String CHANNEL_OAUTH_HOST;
    public static String CHANNEL_BACK_HOST;
    public static String CHANNEL_AGREEMENT_URL;

    public static void init(Context context) {
        try {
            // If the package can't be found, the exception is only logged and the fields keep
            // their earlier values.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle settings = info.metaData == null ? Bundle.EMPTY : info.metaData;
            CHANNEL_APP_ID = read(settings, "CHANNEL_APP_ID");
            CHANNEL_APP_KEY = read(settings, "CHANNEL_APP_KEY");
            CHANNEL_OAUTH_URL = read(settings, "CHANNEL_OAUTH_URL");
            CHANNEL_BACK_URL = read(settings, "CHANNEL_BACK_URL");
            CHANNEL_OAUTH_HOST = read(settings, "CHANNEL_OAUTH_HOST");
            CHANNEL_BACK_HOST = read(settings, "CHANNEL_BACK_HOST");
            CHANNEL_AGREEMENT_URL = read(settings, "CHANNEL_AGREEMENT_URL");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("FennolorConfigReader", "init", e);
        }
    }

    /**
     * A number in the manifest (an app id such as 1001) is read as its text.
     */
    private static String read(Bundle settings, String key) {
        Object value = settings.get(key);
        // Booleans and floats come back as text too, so true gives "true". An absent key gives
        // null, not the text "null".
        return value == null ? null : String.valueOf(value);
    }
}
