package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.fennolor.sdk.plugin.floatView.ZLTipDialog;
import com.fennolor.unisdk.FennolorConfigReader;

import java.security.MessageDigest;
import java.util.HashMap;

/**
 * The SDK members that its helpers share. The game hands over its activity once at start-up
 * through init; the calls without a Context use that activity. The SDK's settings are the app's
 * meta-data ZL_SZN_FLAG, ZL_SDK_STAND_ALONE and ZL_SDK_SVN_VERSION.
 */
public class FennoLorSDK {
    private static final String TAG = "FennoLorSDK";

    public interface ZLShareListener {
        /**
         * @param code 0 success, 1 cancel, -1 failure, -2 platform not installed
         */
        void onResponse(int code, String platform, String msg);
    }

    public interface ZLThirdLoginCallBack {
        void onSuccess(HashMap<String, String> result);

        void onFail(String platform, String msg);
    }

    /**
     * Set by the game before it shares or logs in.
     */
    public static ZLShareListener mShareListener;
    public static ZLThirdLoginCallBack mZLThirdLoginCallBack;

    private static Activity sActivity;
    private static Dialog sLoadingDialog;

    public static void init(Activity activity) {
        sActivity = activity;
        FennolorConfigReader.init(activity);
    }

    /**
     * The app's string of that name, or the key itself when there is none.
     */
    public static String getResourceString(String key) {
        if (sActivity == null) {
            Log.e(TAG, "getResourceString before init: " + key);
            return key;
        }
        int id = sActivity.getResources().getIdentifier(key, "string", sActivity.getPackageName());
        return id == 0 ? key : sActivity.getString(id);
    }

    public static String getResourceMsg(String key) {
        return getResourceString(key);
    }

    public static String getDeviceId() {
        String id = Settings.Secure.getString(sActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static boolean isSznFlag() {
        return getSettings(sActivity).getBoolean("ZL_SZN_FLAG");
    }

    public static boolean isSdkStandAlone() {
        return getSettings(sActivity).getBoolean("ZL_SDK_STAND_ALONE");
    }

    public static String getSdkSvnVersion(Context context) {
        return getSettings(context).getString("ZL_SDK_SVN_VERSION", "");
    }

    private static Bundle getSettings(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getSettings", e);
        }
        return Bundle.EMPTY;
    }

    public static void showDailogLoading(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeLoading();
                Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                TextView text = new TextView(activity);
                text.setPadding(48, 32, 48, 32);
                text.setText(msg);
                dialog.setContentView(text);
                dialog.setCancelable(false);
                dialog.show();
                sLoadingDialog = dialog;
            }
        });
    }

    /**
     * Closes the loading dialog; it may be called from any thread.
     */
    public static void closeDailog() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                closeLoading();
            }
        });
    }

    private static void closeLoading() {
        if (sLoadingDialog != null) {
            sLoadingDialog.dismiss();
            sLoadingDialog = null;
        }
    }

    public static void showDailogError(final Activity activity, final String title, final String msg,
                                       final ZLTipDialog.OnYesClickListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZLTipDialog dialog = new ZLTipDialog(activity);
                dialog.setTitle(title);
                dialog.setContent(msg);
                dialog.setOnYesClickListener(listener);
                dialog.show();
            }
        });
    }

    /**
     * Hands the listener the SHA-1 digest of the app's signing certificate, in hex; an app with no
     * signature answers failure.
     */
    public static void checkSignature(ThirdSDKGetSignCallbackListener listener) {
        try {
            PackageInfo info = sActivity.getPackageManager().getPackageInfo(sActivity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                listener.onFailed("app signature not found");
                return;
            }
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(info.signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            listener.onSuccess(hex.toString());
        } catch (Exception e) {
            Log.e(TAG, "checkSignature", e);
            listener.onFailed(String.valueOf(e.getMessage()));
        }
    }
}
