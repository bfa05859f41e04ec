/*
 * Reads a JSON asset of per-platform on/off switches once into a process-wide singleton and
 * answers whether a named third-party platform is enabled. getInstance creates the instance on its
 * first call. The constructor loads the whole asset as one string, and getSupportThirdPlatform
 * parses that string again on every query. If the asset cannot be read, every platform counts as
 * supported. If it is read and parses, a platform counts as supported only when its key is set to
 * true.
 */
package com.fennolor.unisdk.configs;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 海外第三方SDK 支持配置
 * 从 assets 中的 fennolor/third_platform_support.json 读取各第三方平台的开关
 * json实例
 *  {
 *      "CafePlugin": true,
 *      "IronSource": false,
 *      "Firebase": true
 *  }
 */
public class FennolorAbroadThirdPlatformConfig {

    /**
     * These tags are the keys looked up in the asset by getSupportThirdPlatform; a tag the asset
     * does not list reads as unsupported.
     */
    public static final String CAFE_PLUGIN_TAG = "CafePlugin";
    public static final String IRONSOURCE_TAG = "IronSource";
    public static final String FIREBASE_TAG = "Firebase";
    public static final String ADJUST_TAG = "Adjust";
    public static final String APPS_FLYER_TAG = "AppsFlyer";

    private static final String configPath = "fennolor/third_platform_support.json";
    private static volatile FennolorAbroadThirdPlatformConfig single;

    /**
     * Raw asset text joined without line breaks, because readLine strips them; empty when the
     * asset could not be read.
     */
    private final String mConfigData;

    private FennolorAbroadThirdPlatformConfig(Context context) {
        StringBuilder jsonBuilder = new StringBuilder();
        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;
        String line;
        try {
            inputStreamReader = new InputStreamReader(context.getAssets().open(configPath));
            bufferedReader = new BufferedReader(inputStreamReader);
            while ((line = bufferedReader.readLine()) != null) {
                jsonBuilder.append(line);
            }
        } catch (IOException e) {
            Log.e("FennolorThirdConfig", "", e);
            // Discards any partly read text, so a failed read leaves mConfigData empty, which
            // means support for everything, rather than truncated JSON that would fail to parse
            // and mean support for nothing.
            jsonBuilder = new StringBuilder();
        } finally {
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    Log.e("FennolorThirdConfig", "", e);
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Log.e("FennolorThirdConfig", "", e);
                }
            }
        }
        mConfigData = jsonBuilder.toString();
    }

    /**
     * Double-checked locking on the volatile field creates the instance once. Only the context
     * from the first call is used, and later callers get the config already loaded.
     */
    public static FennolorAbroadThirdPlatformConfig getInstance(Context context) {
        if (single == null) {
            synchronized (FennolorAbroadThirdPlatformConfig.class) {
                if (single == null) {
                    single = new FennolorAbroadThirdPlatformConfig(context);
                }
            }
        }
        return single;
    }


    /**
     * 判断是否支持指定的第三方平台，配置为空时默认支持
     */
    public boolean getSupportThirdPlatform(String plantform) {
        // Example: asset missing, so mConfigData is "" and the result is true for any name, even
        // one no config mentions.
        if (TextUtils.isEmpty(mConfigData)) {
            return true;
        }
        try {
            JSONObject jsonObject = new JSONObject(mConfigData);
            // A key missing from a config that parses gives false. Example: {"IronSource": false}
            // gives false for both IronSource and Adjust.
            return jsonObject.optBoolean(plantform, false);
        } catch (JSONException e) {
            Log.e("FennolorThirdConfig", "", e);
            // Malformed JSON turns every platform off, the opposite of the empty-config case
            // above.
            return false;
        }
    }

}
