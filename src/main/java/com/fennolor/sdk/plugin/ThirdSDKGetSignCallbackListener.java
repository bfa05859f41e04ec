package com.fennolor.sdk.plugin;

import android.app.Activity;

import java.util.HashMap;

/**
 * Completes a third-party login for the game once FennoLorSDK.checkSignature has the app's
 * signature: the game's account server takes it from mZLThirdLoginCallBack.
 */
public class ThirdSDKGetSignCallbackListener {
    private final Activity mActivity;
    private final String mThirdUserId;
    private final String mThirdToken;
    private final String mPlatform;

    public ThirdSDKGetSignCallbackListener(Activity activity, String thirdUserId, String thirdToken, String platform) {
        mActivity = activity;
        mThirdUserId = thirdUserId;
        mThirdToken = thirdToken;
        mPlatform = platform;
    }

    public void onSuccess(String sign) {
        FennoLorSDK.closeDailog();
        if (FennoLorSDK.mZLThirdLoginCallBack != null) {
            HashMap<String, String> result = new HashMap<>();
            result.put("thirdUserId", mThirdUserId);
            result.put("thirdToken", mThirdToken);
            result.put("platform", mPlatform);
            result.put("sign", sign);
            FennoLorSDK.mZLThirdLoginCallBack.onSuccess(result);
        }
    }

    public void onFailed(String msg) {
        FennoLorSDK.closeDailog();
        FennoLorSDK.showDailogError(mActivity, FennoLorSDK.getResourceString("error_msg_login_error"),
                " errorMsg: " + msg, null);
    }
}
