package com.fennolor.sharesdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;

import com.fennolor.sharesdk.signin.PlatformSignIn;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.dialogs.VKShareDialogBuilder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The third-party platforms, by id. Sharing starts the platform's app, or VK's share dialog;
 * login, logout and custom actions go to the platform's sign-in service.
 */
public class ZLThirdParty {
    private static final ZLThirdParty sInstance = new ZLThirdParty();

    /**
     * The ids ThirdSDKUtils.getPlatformType gives.
     */
    private static final Set<Integer> KNOWN_PLATFORMS = new HashSet<>(Arrays.asList(
            1001, 1002, 1003, 1004, 1005, 1006, 1012, 1013, 1014, 1017));

    private final Set<Integer> mInitted = new HashSet<>();

    public static ZLThirdParty getInstance() {
        return sInstance;
    }

    public synchronized boolean isInitted(int platformId) {
        return mInitted.contains(platformId);
    }

    public void init(Activity activity, int platformId, ZLThirdSDKInitCallBack callBack) {
        if (!KNOWN_PLATFORMS.contains(platformId)) {
            callBack.onFailed("platform " + platformId + " is unsupported");
            return;
        }
        if (platformId == 1006 && !isInitted(platformId)) {
            // VKSdk.initialize(Context) takes only a call from Application#onCreate, and this one
            // comes from the game's activity: the same app id resource goes to customInitialize.
            Context app = activity.getApplicationContext();
            VKSdk.customInitialize(app, app.getResources().getInteger(app.getResources()
                    .getIdentifier("com_vk_sdk_AppId", "integer", app.getPackageName())), null);
        }
        synchronized (this) {
            mInitted.add(platformId);
        }
        callBack.onSuccess("platform " + platformId + " init success");
    }

    public void login(Activity activity, int platformId, ZLThirdSDKLoginCallback callback) {
        PlatformSignIn.login(activity, platformId, callback);
    }

    public void logout(Activity activity, int platformId, ZLThirdSDKLogoutCallback callback) {
        PlatformSignIn.logout(activity, platformId, callback);
    }

    public void customAction(Activity activity, int platformId, String functionName, Map<String, String> params,
                             ZLThirdSDKCustomActionCallback callback) {
        PlatformSignIn.customAction(activity, platformId, functionName, params, callback);
    }

    public void share(final Activity activity, ZLThirdSDKShareInfo shareInfo, final ZLThirdSDKShareCallback callback) {
        if (shareInfo == null) {
            callback.onFailed("share info is null");
            return;
        }
        String platform = "platform " + shareInfo.getPlatform();
        try {
            switch (shareInfo.getPlatform()) {
                case 1012:
                    platform = "line";
                    ((ZLThirdSDKLineShareInfo) shareInfo).shareToLine();
                    break;
                case 1014:
                    platform = "twitter";
                    ((ZLThirdSDKTwitterShareInfo) shareInfo).shareToTwitter();
                    break;
                case 1004:
                    platform = "facebook";
                    ((ZLThirdSDKFacebookShareInfo) shareInfo).shareToFacebook();
                    break;
                case 1006:
                    showVkShareDialog(activity, (ZLThirdSDKVKShareInfo) shareInfo, callback);
                    return;
                default:
                    callback.onFailed(platform + " can't share");
                    return;
            }
        } catch (ActivityNotFoundException e) {
            callback.onFailed(platform + " not installed");
            return;
        }
        callback.onSuccess(platform + " share started");
    }

    private void showVkShareDialog(final Activity activity, ZLThirdSDKVKShareInfo shareInfo, final ZLThirdSDKShareCallback callback) {
        final VKShareDialogBuilder builder = shareInfo.getVkShareBuilder();
        builder.setShareDialogListener(new VKShareDialogBuilder.VKShareDialogListener() {
            @Override
            public void onVkShareComplete(int postId) {
                callback.onSuccess("vk post " + postId);
            }

            @Override
            public void onVkShareCancel() {
                callback.onCancel();
            }

            @Override
            public void onVkShareError(VKError error) {
                callback.onFailed(String.valueOf(error.errorMessage));
            }
        });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.show(activity.getFragmentManager(), "VK_SHARE_DIALOG");
            }
        });
    }
}
