/*
 * Gathers build-time configuration into one nested JSON object. It holds the SDK version, the
 * version each bundled third-party library reports, values from the app's manifest meta-data and
 * resources, a decoded asset, and channel settings read from static fields of
 * FennolorConfigReader. getConfigData is the public entry and calls the private helpers. Each
 * helper logs a failure and returns an empty or default value instead of throwing. The asset goes
 * through loadConfig, then decodeConfig, then parseConfig, so decoded text that does not parse
 * ends up as an empty object under "data".
 */
package com.fennolor.unisdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.zalmemex.adjustplugin.AdjustManager;
import com.zalmemex.ads.ZLIronSourceAdsManager;
import com.zalmemex.appsflyerplugin.AppsFlyerManager;
import com.zalmemex.firebaseplugin.FirebaseInfo;
import com.zalmemex.googlepay.GooglePayManager;
import com.fennolor.fileEncode.Decoder;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sharesdk.ZLThirdSDKFacebook;
import com.fennolor.sharesdk.ZLThirdSDKGoogle;
import com.fennolor.sharesdk.ZLThirdSDKLine;
import com.fennolor.sharesdk.ZLThirdSDKTwitter;
import com.fennolor.sharesdk.ZLThirdSDKVK;
import com.fennolor.unisdk.FennolorConfigReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZLAbroadUtils {
    private final static String TAG = "ZLAbroadUtils";
    private static final String DATA_BIN_PATH = "fennolor/sharesdk/data.bin";

    /**
     * Builds six sections (global, thirdVersion, manifest, resource, data, uniSdk) as locals and
     * attaches them only at the end. A JSONException thrown while building therefore returns an
     * empty object, not a half-filled one.
     */
    public static JSONObject getConfigData(Context pContext) {
        JSONObject pReturnObj = new JSONObject();
        try {
            JSONObject pGlobal = new JSONObject();
            pGlobal.put("platform", "Android");
            pGlobal.put("sdkVersion", FennoLorSDK.getSdkSvnVersion(pContext));

            JSONObject pThirdVersion = new JSONObject();
            // Each version comes from a static getter on a library wrapper class, so every wrapper
            // listed here must be present in the build for this method to run.
            pThirdVersion.put("adjust", AdjustManager.getVersion());
            pThirdVersion.put("appsFlyer", AppsFlyerManager.getVersion());
            pThirdVersion.put("firebaseAnalytics", FirebaseInfo.getAnalyticsVersion());
            pThirdVersion.put("firebaseCrashlytics", FirebaseInfo.getCrashlyticsVersion());
            pThirdVersion.put("firebaseMessage", FirebaseInfo.getMessagingVersion());
            pThirdVersion.put("facebook", ZLThirdSDKFacebook.getVersion());
            pThirdVersion.put("vk", ZLThirdSDKVK.getVersion());
            pThirdVersion.put("google", ZLThirdSDKGoogle.getVersion());
            pThirdVersion.put("line", ZLThirdSDKLine.getVersion());
            pThirdVersion.put("twitter", ZLThirdSDKTwitter.getVersion());
            pThirdVersion.put("ironSource", ZLIronSourceAdsManager.getVersion());
            pThirdVersion.put("googlePay", GooglePayManager.getVersion());

            // Manifest values go through getManifestMetaData, so a key absent from the manifest
            // shows up in this section as "0", not as a missing field.
            JSONObject pManifest = new JSONObject();
            {
                JSONObject pAdjust = new JSONObject();
                pAdjust.put("token", getManifestMetaData(pContext, "adjustToken"));
                pAdjust.put("model", getManifestMetaData(pContext, "adjustModel"));
                pAdjust.put("secret", getManifestMetaData(pContext, "adjustSecretInfo"));
                pManifest.put("adjust", pAdjust);
            }
            {
                JSONObject pLine = new JSONObject();
                pLine.put("appId", getManifestMetaData(pContext, "LINE_ChannelID"));
                pManifest.put("line", pLine);
            }
            {
                JSONObject pTwitter = new JSONObject();
                pTwitter.put("consumerKey", getManifestMetaData(pContext, "com.twitter.sdk.android.CONSUMER_KEY"));
                pTwitter.put("consumerSecret", getManifestMetaData(pContext, "com.twitter.sdk.android.CONSUMER_SECRET"));
                pManifest.put("twitter", pTwitter);
            }
            {
                JSONObject pInstagram = new JSONObject();
                pInstagram.put("authorizeUrl", getManifestMetaData(pContext, "instagram_authorize_url"));
                pInstagram.put("redirectUri", getManifestMetaData(pContext, "instagram_redirect_uri"));
                pInstagram.put("clientId", getManifestMetaData(pContext, "instagram_client_id"));
                pManifest.put("instagram", pInstagram);
            }
            {
                JSONObject pAppsFlyer = new JSONObject();
                pAppsFlyer.put("appsFlyerKey", getManifestMetaData(pContext, "appsFlyerKey"));
                pManifest.put("appsFlyer", pAppsFlyer);
            }

            // Resource names are resolved in the app's own package. A name with no matching
            // resource gives "". The "vk" appId is read as an integer resource and stored as its
            // decimal string.
            JSONObject pResource = new JSONObject();
            {
                JSONObject pVk = new JSONObject();
                pVk.put("appId", getResourceValues(pContext, "com_vk_sdk_AppId", "integer"));
                pResource.put("vk", pVk);
            }
            {
                JSONObject pFacebook = new JSONObject();
                pFacebook.put("appId", getResourceValues(pContext, "facebook_app_id", "string"));
                pFacebook.put("protocolScheme", getResourceValues(pContext, "fb_login_protocol_scheme", "string"));
                pFacebook.put("clientToken", getResourceValues(pContext, "facebook_client_token", "string"));
                pResource.put("facebook", pFacebook);
            }
            {
                JSONObject pIronSource = new JSONObject();
                pIronSource.put("appKey", getResourceValues(pContext, "iron_source_app_key", "string"));
                pIronSource.put("debugMode", getResourceValues(pContext, "iron_source_debug_mode", "string"));
                pIronSource.put("adMobAppId", getResourceValues(pContext, "adMob_app_id", "string"));
                pResource.put("ironSource", pIronSource);
            }
            {
                JSONObject pFirebase = new JSONObject();
                pFirebase.put("appId", getResourceValues(pContext, "google_app_id", "string"));
                pFirebase.put("apiKey", getResourceValues(pContext, "google_api_key", "string"));
                pResource.put("firebase", pFirebase);
            }

            // The raw asset text is decoded first and only then parsed. parseConfig receives the
            // decoder's output, not the file contents.
            String pDataEncode = getAssetsData(pContext);
            JSONObject pData = parseConfig(pDataEncode);

            JSONObject pUniSDK = new JSONObject();
            pUniSDK.put("packageName", pContext.getPackageName());
            // Null or empty channel values become "", so these keys are always written, since
            // org.json drops a key whose value is null.
            pUniSDK.put("zlAppID", TextUtils.isEmpty(FennolorConfigReader.CHANNEL_APP_ID) ? "": FennolorConfigReader.CHANNEL_APP_ID);
            pUniSDK.put("zlAppKey", TextUtils.isEmpty(FennolorConfigReader.CHANNEL_APP_KEY) ? "": FennolorConfigReader. CHANNEL_APP_KEY);
            {
                // Positions are fixed: index 0 is the OAuth entry and index 1 the back entry. An
                // empty value still takes its slot, so index 1 never shifts down.
                JSONArray pUrlSet = new JSONArray();
                pUrlSet.put(TextUtils.isEmpty(FennolorConfigReader.CHANNEL_OAUTH_URL) ? "": FennolorConfigReader.CHANNEL_OAUTH_URL);
                pUrlSet.put(TextUtils.isEmpty(FennolorConfigReader.CHANNEL_BACK_URL) ? "": FennolorConfigReader.CHANNEL_BACK_URL);
                pUniSDK.put("zlUrlSet", pUrlSet);
            }
            {
                // Same two-slot layout as the URL array: OAuth host at index 0, back host at index
                // 1.
                JSONArray pHostSet = new JSONArray();
                pHostSet.put(TextUtils.isEmpty(FennolorConfigReader.CHANNEL_OAUTH_HOST) ? "": FennolorConfigReader.CHANNEL_OAUTH_HOST);
                pHostSet.put(TextUtils.isEmpty(FennolorConfigReader.CHANNEL_BACK_HOST) ? "": FennolorConfigReader.CHANNEL_BACK_HOST);
                pUniSDK.put("zlHostSet", pHostSet);
            }
            // Unlike the channel fields above, this value is put as it is, without the
            // null-or-empty to "" substitution.
            pUniSDK.put("zlUserAgreementUrl", FennolorConfigReader.CHANNEL_AGREEMENT_URL);

            pReturnObj.put("global", pGlobal);
            pReturnObj.put("thirdVersion", pThirdVersion);
            pReturnObj.put("manifest", pManifest);
            pReturnObj.put("resource", pResource);
            pReturnObj.put("data", pData);
            pReturnObj.put("uniSdk", pUniSDK);
        } catch (JSONException pException) {
            Log.e(TAG, "getConfigData exists JSONException", pException);
        }
        return pReturnObj;
    }

    /**
     * Decoding is left to Decoder.decode; this method only chains the raw read to it.
     */
    private static String getAssetsData(Context pContext) {
        String pConfigData = loadConfig(pContext);
        return decodeConfig(pConfigData);
    }

    /**
     * Tries string first: Bundle returns null for a non-string entry, which falls through to
     * getInt, or to getFloat for a decimal entry. getInt defaults to 0, so a missing key yields
     * "0", not an empty string.
     */
    private static String getManifestMetaData(Context pContext, String pKey) {
        String pValues = "";
        try {
            // Without GET_META_DATA the returned ApplicationInfo carries no meta-data bundle.
            ApplicationInfo appInfo = pContext.getPackageManager().getApplicationInfo(pContext.getPackageName(), PackageManager.GET_META_DATA);
            pValues = appInfo.metaData.getString(pKey);
            // Example: a meta-data value of 1.5 is stored as a Float, so getString returns null,
            // this check skips getInt, and the next check yields "1.5".
            if (TextUtils.isEmpty(pValues) && !(appInfo.metaData.get(pKey) instanceof Float)) {
                pValues = String.valueOf(appInfo.metaData.getInt(pKey));
            }
            // Only the Float case can still be empty here, because String.valueOf of an int never
            // returns an empty string.
            if (TextUtils.isEmpty(pValues)) {
                pValues = String.valueOf(appInfo.metaData.getFloat(pKey));
            }
        } catch (PackageManager.NameNotFoundException pException) {
            Log.e(TAG, "getManifestMetaData NameNotFoundException", pException);
        }
        return pValues;
    }

    /**
     * pType chooses both the resource type used for the name lookup and how the value is read. Any
     * type other than "string" or "integer" returns "".
     */
    private static String getResourceValues(Context pContext, String pKey, String pType) {
        String pValues = "";
        try {
            // getIdentifier returns 0 when no resource matches. Reading id 0 throws
            // Resources.NotFoundException, which the catch turns into "".
            int pResId = pContext.getResources().getIdentifier(pKey, pType, pContext.getPackageName());
            if (pType.equals("string")) {
                pValues = pContext.getResources().getString(pResId);
            } else if (pType.equals("integer")) {
                pValues = String.valueOf(pContext.getResources().getInteger(pResId));
            }
        } catch (Exception pException) {
            Log.e(TAG, "getResourceValues Exception", pException);
        }
        return pValues;
    }

    private static String loadConfig(Context pContext) {
        InputStream pInputStream = null;
        InputStreamReader pInputStreamReader = null;
        BufferedReader pBufferedReader = null;
        StringBuilder pStringBuilder = new StringBuilder();
        try {
            AssetManager pAssetManager = pContext.getResources().getAssets();
            pInputStream = pAssetManager.open(DATA_BIN_PATH);
            pInputStreamReader = new InputStreamReader(pInputStream);
            pBufferedReader = new BufferedReader(pInputStreamReader);
            String pReadString = "";
            // readLine drops line terminators, so a multi-line asset reaches the decoder as one
            // string with no newlines.
            while ((pReadString = pBufferedReader.readLine()) != null) {
                pStringBuilder.append(pReadString);
            }
        } catch (IOException pException) {
            // Any text read before the failure is kept and returned. The platform-switch loader
            // instead discards partial text.
            Log.e(TAG, "loadConfig IOException", pException);
        } finally {
            // Readers are closed outermost first. Each close has its own try, so a failure on one
            // still lets the others run.
            try {
                if (pBufferedReader != null) {
                    pBufferedReader.close();
                }
            } catch (IOException pException) {
                Log.e(TAG, "bufferedReader IOException", pException);
            }
            try {
                if (pInputStreamReader != null) {
                    pInputStreamReader.close();
                }
            } catch (IOException pException) {
                Log.e(TAG, "inputStreamReader IOException", pException);
            }
            try {
                if (pInputStream != null) {
                    pInputStream.close();
                }
            } catch (IOException pException) {
                Log.e(TAG, "inputStream IOException", pException);
            }
        }
        return pStringBuilder.toString();
    }

    private static String decodeConfig(String pData) {
        return Decoder.decode(pData);
    }

    private static JSONObject parseConfig(String pData) {
        // Starting from an empty object means decoded text that does not parse still gives a
        // non-null "data" section.
        JSONObject pObject = new JSONObject();
        try {
            pObject = new JSONObject(pData);
        } catch (JSONException pException) {
            Log.e(TAG, "parseConfig JSONException", pException);
        }
        return pObject;
    }

}
