/*
 * Routes third-party login, logout, sharing and custom actions to the ZLThirdParty singleton,
 * turning platform name strings into numeric type ids through getPlatformType, where 0 means
 * unknown and stops the request. The login, logout and share entries first check isInitted for the
 * resolved id; when it is false they call init and continue only from the init success callback,
 * so a failed init ends the request there. Login results go either to
 * FennoLorSDK.mZLThirdLoginCallBack when the SDK runs standalone, or to FennoLorSDK.checkSignature
 * for a server login. Every share outcome is reported through FennoLorSDK.mShareListener, and
 * handleFailedMsg turns "not installed" failures into a short on-screen notice with code -2.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Window;
import android.widget.TextView;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.http.ZLTimeCallbackListener;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.TimerUtil;
import com.fennolor.sharesdk.ZLThirdParty;
import com.fennolor.sharesdk.ZLThirdSDKCustomActionCallback;
import com.fennolor.sharesdk.ZLThirdSDKFacebookShareInfo;
import com.fennolor.sharesdk.ZLThirdSDKInitCallBack;
import com.fennolor.sharesdk.ZLThirdSDKLineShareInfo;
import com.fennolor.sharesdk.ZLThirdSDKLoginCallback;
import com.fennolor.sharesdk.ZLThirdSDKLogoutCallback;
import com.fennolor.sharesdk.ZLThirdSDKShareCallback;
import com.fennolor.sharesdk.ZLThirdSDKTwitterShareInfo;
import com.fennolor.sharesdk.ZLThirdSDKVKShareInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 第三方平台工具类
 */
public class ThirdSDKUtils {
    /**
     * Prefix with a trailing space, used for the init and login failure messages; TAG, which has
     * no space, prefixes the other log lines.
     */
    private static final String TAG_HEAD = "ThirdSDKUtils ";
    /**
     * Platform keys matched by getPlatformType with a case-sensitive equals. They are public and
     * non-final, so reassigning one changes which name resolves to its id. PLATFORM_ZL has no
     * branch in getPlatformType, so it resolves to 0.
     */
    public static String PLATFORM_QQ = "qq";
    public static String PLATFORM_WX = "wechat";
    public static String PLATFORM_ZL = "zalmemex";
    public static String PLATFORM_WB = "weibo";
    public static String PLATFORM_FB = "facebook";
    public static String PLATFORM_GP = "googleplay";
    public static String PLATFORM_VK = "vk";
    public static String PLATFORM_LINE = "line";
    public static String PLATFORM_INSTAGRAM = "instagram";
    public static String PLATFORM_TWITTER = "twitter";
    public static String PLATFORM_KAKAO = "kakao";

    public static String BUNDLE_APPID = "bundle_appid";
    public static String BUNDLE_APPKEY = "bundle_appkey";
    private static final String TAG = "ThirdSDKUtils";

    /**
     * Resolves the name, then logs out through doLogOutImpl, running init first if the platform is
     * not yet initialised. For example, "facebook" resolves to 1004, while an unknown name
     * resolves to 0 and the method returns after logging. An init failure is only logged, and the
     * caller gets no signal.
     */
    public static void thirdLogOutWithPlatformName(final Activity activity, final String platformName) {

        final int platformtype = getPlatformType(platformName);
        LogUtil.LogE(TAG + "third LogOut platform id:" + platformtype);
        if (platformtype == 0) {
            LogUtil.LogE("type name error");
            return;
        }

        // The already-initialised path logs out at once on the caller's thread; the other path
        // logs out from inside the init success callback.
        if (ZLThirdParty.getInstance().isInitted(platformtype)) {
            LogUtil.LogE(TAG + platformtype + " has initted");
            doLogOutImpl(activity, platformtype);
        } else {
            ZLThirdParty.getInstance().init(activity, platformtype, new ZLThirdSDKInitCallBack() {

                @Override
                public void onSuccess(String msg) {
                    LogUtil.LogE(TAG + "init success " + msg);
                    doLogOutImpl(activity, platformtype);
                }

                @Override
                public void onFailed(String msg) {
                    LogUtil.LogE(TAG + "init fail " + msg);
                    LogUtil.LogI(TAG_HEAD + msg);
                }
            });
        }
    }

    /**
     * Same flow as thirdLogOutWithPlatformName but takes the numeric id directly. Only 0 is
     * rejected, so any other id, even one getPlatformType never returns, is handed to
     * ZLThirdParty.
     */
    public static void thirdLogOut(final Activity activity, final int platformid) {
        LogUtil.LogE(TAG + "third LogOut platform id:" + platformid);
        if (platformid == 0) {
            LogUtil.LogE("type name error");
            return;
        }

        if (ZLThirdParty.getInstance().isInitted(platformid)) {
            LogUtil.LogE(TAG + platformid + " has initted");
            doLogOutImpl(activity, platformid);
        } else {

            ZLThirdParty.getInstance().init(activity, platformid, new ZLThirdSDKInitCallBack() {
                @Override
                public void onSuccess(String msg) {
                    LogUtil.LogE(TAG + "init success " + msg);
                    doLogOutImpl(activity, platformid);
                }

                @Override
                public void onFailed(String msg) {
                    LogUtil.LogE(TAG + "init fail " + msg);
                    LogUtil.LogI(TAG_HEAD + msg);
                }
            });
        }
    }

    /**
     * Performs the logout itself. Success and failure are only logged with the platform id;
     * nothing is reported back to the caller.
     */
    private static void doLogOutImpl(Activity activity, final int platformid) {
        ZLThirdParty.getInstance().logout(activity, platformid, new ZLThirdSDKLogoutCallback() {
            @Override
            public void onSuccess(String msg) {
                LogUtil.LogE(TAG + "logout onSuccess platformtype:" + platformid + " msg:" + msg);
            }

            @Override
            public void onFailed(String msg) {
                LogUtil.LogE(TAG + "logout failed platformtype:" + platformid);
            }
        });
    }

    /**
     * Entry for third-party login by platform name. An unknown name (id 0) returns after logging.
     * Otherwise login runs at once if the platform is initialised, or after a successful init. An
     * init failure is only logged and produces no callback or dialog.
     */
    public static void thirdLogin(final Activity activity, final String platformname) {
        LogUtil.LogE("third Login " + platformname);
        final int platformtype = getPlatformType(platformname);
        LogUtil.LogE("third Login " + platformname + ", platform id:" + platformtype);
        if (platformtype == 0) {
            LogUtil.LogE("type name error");
            return;
        }

        // Computed before the init branch so that both paths capture the same final value; only
        // "wechat" gives true.
        final boolean isUseCode = isLoginWithCode(platformname);

        if (ZLThirdParty.getInstance().isInitted(platformtype)) {
            LogUtil.LogE(platformname + " has initted");
            doLoginImpl(activity, platformtype, platformname, isUseCode);
        } else {
            ZLThirdParty.getInstance().init(activity, platformtype, new ZLThirdSDKInitCallBack() {
                @Override
                public void onSuccess(String msg) {
                    LogUtil.LogI(TAG_HEAD + msg);
                    // The init success callback posts doLoginImpl through runOnUiThread, so the
                    // login starts on the main thread. The already-initialised path above instead
                    // calls doLoginImpl directly on the caller's thread.
                    activity.runOnUiThread(new Runnable() {

                        public void run() {
                            doLoginImpl(activity, platformtype, platformname, isUseCode);
                        }
                    });
                }

                @Override
                public void onFailed(String msg) {
                    LogUtil.LogI(TAG_HEAD + msg);
                }
            });
        }

    }

    /**
     * 执行第三方登录
     */
    private static void doLoginImpl(final Activity activity, final int platformtype, final String platfrom_name,
                                    final boolean usecode) {
        isNotShowLoading(platfrom_name);
        LogUtil.LogD("third login start, platfrom_name = " + platfrom_name);

        // Analytics events share one pattern: a start event here, then a success or failure event
        // in the callbacks, each carrying the platform id or the message in a brace-wrapped
        // string.
        ZLLog.getInstance().d("20000004", "{platform=" + platformtype + "}");
        // The three callbacks branch on FennoLorSDK.isSdkStandAlone(). In standalone mode, results
        // go to mZLThirdLoginCallBack. Otherwise, success continues to the server signature check,
        // while failure and cancel close the loading dialog and show an error dialog.
        ZLThirdParty.getInstance().login(activity, platformtype, new ZLThirdSDKLoginCallback() {
            @Override
            public void onSuccess(String userid, String token, String extra, String msg) {
                ZLLog.getInstance().d("20000006", "{platform=" + platformtype + "}");
                LogUtil.LogD("third login onSuccess, platfrom_name = " + platfrom_name);

                // Standalone success hands the raw third-party credentials to the game in a map
                // with the keys thirdUserId, thirdToken, extra and msg. When mZLThirdLoginCallBack
                // is null, the result is dropped without any log.
                if (FennoLorSDK.isSdkStandAlone()) {
                    LogUtil.LogD("third login sa onSuccess, platfrom_name = " + platfrom_name);
                    if (null != FennoLorSDK.mZLThirdLoginCallBack) {
                        HashMap<String, String> result = new HashMap<>();
                        result.put("thirdUserId", userid);
                        result.put("thirdToken", token);
                        result.put("extra", extra);
                        result.put("msg", msg);
                        FennoLorSDK.mZLThirdLoginCallBack.onSuccess(result);
                        LogUtil.LogI(TAG + "Login success platform = " + platfrom_name + " "
                                + "thirdUserId" + " = " + userid + " "
                                + "extra = " + extra + " msg = " + msg);
                    }
                } else {
                    LogUtil.LogE("third login success, userId=" + userid);

                    // 延迟一点登录主服务器
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // In code mode the third-party token becomes the first argument and
                            // the second is empty. For "wechat", a token T gives (activity, T, "",
                            // "wechat"). Other platforms pass userid and token in that order.
                            if (usecode) {
                                // 执行主服务器登录
                                FennoLorSDK.checkSignature(
                                        new ThirdSDKGetSignCallbackListener(activity, token, "", platfrom_name));
                            } else {
                                FennoLorSDK.checkSignature(new ThirdSDKGetSignCallbackListener(activity, userid, token,
                                        platfrom_name));

                            }

                        }
                    }, 100);

                }

            }

            @Override
            public void onFailed(String msg) {
                ZLLog.getInstance().d("20000005", "{msg=" + msg + "}");
                LogUtil.LogD("third login onFailed, platfrom_name = " + platfrom_name);
                // Standalone failures forward the SDK message as-is. Otherwise the loading dialog
                // is closed before the error dialog opens, which shows the resource text plus the
                // raw message.
                if (FennoLorSDK.isSdkStandAlone()) {
                    LogUtil.LogD("third login sa onFailed, platfrom_name = " + platfrom_name);
                    if (null != FennoLorSDK.mZLThirdLoginCallBack) {
                        FennoLorSDK.mZLThirdLoginCallBack.onFail(platfrom_name, msg);
                        LogUtil.LogI(TAG + "Login failed platform = " + platfrom_name + " msg = " + msg);
                    }
                } else {
                    FennoLorSDK.closeDailog();
                    FennoLorSDK.showDailogError(activity, FennoLorSDK.getResourceString("error_msg_login_error"),
                            " errorMsg: " + msg, null);
                    LogUtil.LogI(TAG_HEAD + msg);
                }
            }

            @Override
            public void onCancel() {
                LogUtil.LogD("third login onCancel, platfrom_name = " + platfrom_name);
                if (FennoLorSDK.isSdkStandAlone()) {
                    LogUtil.LogD("third login sa onCancel, platfrom_name = " + platfrom_name);
                    if (null != FennoLorSDK.mZLThirdLoginCallBack) {
                        // Cancellation reaches standalone callers as onFail with a fixed message,
                        // so only the message text tells a cancel apart from a failure.
                        FennoLorSDK.mZLThirdLoginCallBack.onFail(platfrom_name, "user cancel login!");
                        LogUtil.LogI(TAG + "Login failed platform = " + platfrom_name + " msg = user cancel login!");
                    }
                } else {
                    // In non-standalone mode, cancel mirrors the failure path: it closes the
                    // loading dialog, then shows an error dialog with the login-cancel resource
                    // string and an empty detail line.
                    FennoLorSDK.closeDailog();
                    FennoLorSDK.showDailogError(activity, FennoLorSDK.getResourceString("error_msg_login_cancel"), "",
                            null);
                    LogUtil.LogI(TAG_HEAD + "user cancel");
                }

            }
        });

    }

    /**
     * Every outcome goes through FennoLorSDK.mShareListener, so it must be set before sharing. Codes
     * used: 0 success, 1 cancel, -1 failure, -2 platform not installed. The platform argument is
     * "none" when no platform was resolved.
     */
    public static void shareGameWithType(final Activity activity, final Map<String, String> map, String name,
                                         final int shareType) {

        // Name resolution happens before any init, so an unknown name costs no SDK call. It is
        // reported as -1 with platform "none".
        final int platformtype = getPlatformType(name);
        if (platformtype == 0) {
            ZLLog.getInstance().w("11000002", "{platform=" + name + "}");
            LogUtil.LogE("type name error");
            FennoLorSDK.mShareListener.onResponse(-1, "none", "share platform type is error");
            return;
        }
        // An initialised platform shares immediately. Otherwise sharing waits for the init success
        // callback, and an init failure is reported as -1 with "none" even though the platform was
        // recognised.
        if (ZLThirdParty.getInstance().isInitted(platformtype)) {

            doShareWithType(activity, map, platformtype, shareType);

        } else {
            ZLLog.getInstance().i("11000003", "");
            ZLThirdParty.getInstance().init(activity, platformtype, new ZLThirdSDKInitCallBack() {

                @Override
                public void onSuccess(String msg) {
                    ZLLog.getInstance().i("11000005", "");
                    LogUtil.LogI(TAG_HEAD + msg);
                    doShareWithType(activity, map, platformtype, shareType);
                }

                @Override
                public void onFailed(String msg) {
                    ZLLog.getInstance().w("11000004", "{msg=" + msg + "}");
                    LogUtil.LogI(TAG_HEAD + msg);
                    FennoLorSDK.mShareListener
                            .onResponse(-1, "none", "share platform init error");
                }
            });
        }

    }

    /**
     * Forwards a named function call with its parameters to ZLThirdParty for the resolved
     * platform, without the isInitted check or init that the other entries make. Both branches
     * return null, so any result reaches the caller only through the callback; an unknown name
     * returns null without invoking the callback.
     */
    public static String customAction(final Activity activity, String platformName, String functionName,
                                      Map<String, String> paramsMap, ZLThirdSDKCustomActionCallback callback) {
        LogUtil.LogE(TAG + "customAction platformName: " + platformName + " functionName: " + functionName);
        int platformType = getPlatformType(platformName);
        if (platformType == 0) {
            LogUtil.LogE("type name error");
            return null;
        } else {
            ZLThirdParty.getInstance().customAction(activity, platformType, functionName, paramsMap, callback);
        }
        return null;
    }

    /**
     * Dispatch accepts only the ids 1004, 1006, 1014 and 1012, which getPlatformType returns for
     * "facebook", "vk", "twitter" and "line". A name that resolves but has no branch here, such as
     * "qq" (1001), ends with -1 "unsupported".
     */
    private static void doShareWithType(final Activity activity, final Map<String, String> map, final int platformtype,
                                        final int shareType) {
        if (platformtype == 1004) {
            doShareAppToFacebook(activity, map, shareType);
        } else if (platformtype == 1006) {
            doShareAppToVK(activity, map, shareType);
        } else if (platformtype == 1014) {
            doShareAppToTwitter(activity, map, shareType);
        } else if (platformtype == 1012) {
            doShareAppToLine(activity, map, shareType);
        } else {
            ZLLog.getInstance().w("11000002", "{platform=" + platformtype + "}");
            LogUtil.LogE("platform error!");
            FennoLorSDK.mShareListener.onResponse(-1, "none", "share platform is unsupported share");
        }
    }

    /**
     * Reads the keys imagePath, videoPath and description, with no null checks. shareType 3002
     * builds from the image path and 3004 from the video path. Every other value, including
     * unknown ones, falls through to a text share with content type 3005, so a shareType of 3000
     * still sends the description.
     */
    private static void doShareAppToLine(final Activity activity, Map<String, String> map, int shareType) {
        String imgurl = map.get("imagePath");
        String videoPath = map.get("videoPath");
        String description = map.get("description");
        ZLThirdSDKLineShareInfo lineShareInfo = null;
        ZLThirdSDKLineShareInfo.Builder builder = new ZLThirdSDKLineShareInfo.Builder();
        if (shareType == 3002) {
            lineShareInfo = builder.setContext(activity).setImagePath(imgurl)
                    .setContentType(3002).create();
        } else if (shareType == 3004) {
            lineShareInfo = builder.setContext(activity).setVideoPath(videoPath)
                    .setContentType(3004).create();
        } else {
            lineShareInfo = builder.setContext(activity).setText(description)
                    .setContentType(3005).create();

        }

        // Success and cancel report 0 and 1 directly, while failures go through handleFailedMsg so
        // a missing app can be reported as -2.
        ZLThirdParty.getInstance().share(activity, lineShareInfo, new ZLThirdSDKShareCallback() {

            @Override
            public void onSuccess(String msg) {
                ZLLog.getInstance().i("11000007", "");
                LogUtil.LogI("line share success:" + msg);
                FennoLorSDK.mShareListener.onResponse(0, "line", "line share success");
            }

            @Override
            public void onFailed(String msg) {
                ZLLog.getInstance().w("11000006", "{msg=" + msg + "}");
                LogUtil.LogE("line share failed:" + msg);
                handleFailedMsg(activity, msg, "line");
            }

            @Override
            public void onCancel() {
                LogUtil.LogI("line share canceled");
                FennoLorSDK.mShareListener.onResponse(1, "line", "line share cancel");

            }
        });
    }

    /**
     * Reads the same keys as the Line share. Branches 3002, 3004 and 3008 set their own content
     * types, and any other value becomes a description-only share with content type 3005. Missing
     * keys pass into the builder as null.
     */
    private static void doShareAppToTwitter(final Activity activity, Map<String, String> map, int shareType) {
        String imgurl = map.get("imagePath");
        String videoPath = map.get("videoPath");
        String description = map.get("description");
        ZLThirdSDKTwitterShareInfo twitterShareInfo = null;
        if (shareType == 3002) {
            twitterShareInfo = new ZLThirdSDKTwitterShareInfo.Builder().setContext(activity).setImagePath(imgurl)
                    .setContentType(3002).create();

        } else if (shareType == 3004) {
            twitterShareInfo = new ZLThirdSDKTwitterShareInfo.Builder().setContext(activity).setVideoPath(videoPath)
                    .setContentType(3004).create();

        } else if (shareType == 3008) {
            twitterShareInfo = new ZLThirdSDKTwitterShareInfo.Builder().setContext(activity).setText(description)
                    .setVideoPath(imgurl).setContentType(3008).create();

        } else {
            twitterShareInfo = new ZLThirdSDKTwitterShareInfo.Builder().setContext(activity).setText(description)
                    .setContentType(3005).create();
        }

        ZLThirdParty.getInstance().share(activity, twitterShareInfo, new ZLThirdSDKShareCallback() {

            @Override
            public void onSuccess(String msg) {
                ZLLog.getInstance().i("11000009", "");
                LogUtil.LogI("twitter share success:" + msg);
                FennoLorSDK.mShareListener.onResponse(0, "twitter", "twitter share success");

            }

            @Override
            public void onFailed(String msg) {
                ZLLog.getInstance().w("11000008", "{msg=" + msg + "}");
                LogUtil.LogE("twitter share failed:" + msg);
                handleFailedMsg(activity, msg, "twitter");

            }

            @Override
            public void onCancel() {
                LogUtil.LogI("twitter share canceled");
                FennoLorSDK.mShareListener.onResponse(1, "twitter", "twitter share cancel");

            }
        });
    }

    /**
     * Uses different map keys from the Line and Twitter shares: imageUrl rather than imagePath,
     * plus title and targetUrl. Checks the field each content type needs before building anything.
     */
    private static void doShareAppToFacebook(final Activity activity, Map<String, String> map, int shareType) {
        String imgurl = map.get("imageUrl");
        String title = map.get("title");
        String description = map.get("description");
        String targeturl = map.get("targetUrl");
        String videoPath = map.get("videoPath");
        ZLThirdSDKFacebookShareInfo.Builder builder = new ZLThirdSDKFacebookShareInfo.Builder();
        // Image shares need imageUrl and video shares need videoPath; a missing one is reported as
        // -1 and returns before the SDK is touched. Other types are not checked, so missing title,
        // description or targetUrl values go to the builder as null.
        if (shareType == 3002 && imgurl == null) {
            ZLLog.getInstance().w("11000010", "");
            LogUtil.LogE("image url null");
            FennoLorSDK.mShareListener.onResponse(-1, "facebook",
                    "facebook image share image url is null");
            return;
        } else if (shareType == 3004 && (videoPath == null)) {
            ZLLog.getInstance().w("11000011", "");
            LogUtil.LogE("video path null");
            FennoLorSDK.mShareListener.onResponse(-1, "facebook",
                    "facebook video share video path is null");
            return;
        }
        // Normalises the type. For example, 3005, or any value other than 3002 and 3004, becomes
        // 3000.
        int fbShareType = 0;
        if (shareType == 3002) {
            fbShareType = 3002;
        } else if (shareType == 3004) {
            fbShareType = 3004;
        } else {
            fbShareType = 3000;

        }

        // All fields are set whatever the content type, so an image share also carries videoPath
        // when the map has one. The content type decides which of them the share uses.
        ZLThirdSDKFacebookShareInfo fbShareInfo = builder.setActivityContent(activity).setTitle(title)
                .setContentType(fbShareType).setDescription(description).setImageuri(imgurl).setVideoLocalUri(videoPath)
                .setTargetUrl(targeturl).create();

        ZLThirdParty.getInstance().share(activity, fbShareInfo, new ZLThirdSDKShareCallback() {

            @Override
            public void onSuccess(String msg) {
                ZLLog.getInstance().i("11000014", "");
                LogUtil.LogI("fb share img success:" + msg);
                // Unlike the other platforms, success forwards the SDK's own message rather than a
                // fixed text.
                FennoLorSDK.mShareListener.onResponse(0, "facebook", msg);

            }

            @Override
            public void onFailed(String msg) {
                ZLLog.getInstance().w("11000013", "{msg=" + msg + "}");
                LogUtil.LogE("fb share img failed:" + msg);
                handleFailedMsg(activity, msg, "facebook");
            }

            @Override
            public void onCancel() {
                LogUtil.LogI("fb share img canceled");
                FennoLorSDK.mShareListener.onResponse(1, "facebook", "facebook share cancel");

            }
        });

    }

    /**
     * Requires all four keys, imageUrl, title, description and targetUrl, for every shareType; if
     * any one is missing the result is -1 before the type is even examined.
     */
    private static void doShareAppToVK(final Activity activity, Map<String, String> map, int shareType) {
        final String imgurl = map.get("imageUrl");
        final String title = map.get("title");
        final String description = map.get("description");
        final String targeturl = map.get("targetUrl");
        if (imgurl == null || title == null || description == null || targeturl == null) {
            FennoLorSDK.mShareListener.onResponse(-1, "vk", "vk share params is error");
            return;
        }
        // Type 3000 downloads the image first, so it shows a loading dialog and does the network
        // work on a new thread. The finally block closes the dialog on every path, including
        // exceptions.
        if (shareType == 3000) {
            FennoLorSDK.showDailogLoading(activity, FennoLorSDK.getResourceMsg("info_msg_loading"));
            Thread thread = new Thread() {
                public void run() {
                    try {
                        // Uses a 10-second connect timeout. Only HTTP 200 is decoded; any other
                        // status leaves bitmap null and ends in -1 "bitmap is null". The stream is
                        // closed before disconnect.
                        URL url = new URL(imgurl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setConnectTimeout(10 * 1000);
                        conn.setRequestMethod("GET");
                        Bitmap bitmap = null;
                        if (conn.getResponseCode() == 200) {
                            InputStream inputStream = conn.getInputStream();
                            bitmap = BitmapFactory.decodeStream(inputStream);
                            inputStream.close();
                        }
                        conn.disconnect();

                        // A null bitmap can also come from a 200 response whose body BitmapFactory
                        // cannot decode.
                        if (bitmap != null) {
                            ZLThirdSDKVKShareInfo vkShareInfo = new ZLThirdSDKVKShareInfo.Builder().setTitle(title)
                                    .setActivityContent(activity).setDecription(description).setImagepath(imgurl)
                                    .setUrl(targeturl).setBitmap(bitmap).create();

                            // The share call and its callbacks are started from this background
                            // thread, not from the UI thread.
                            ZLThirdParty.getInstance().share(activity, vkShareInfo, new ZLThirdSDKShareCallback() {

                                @Override
                                public void onSuccess(String msg) {
                                    ZLLog.getInstance().i("11000019", "");
                                    LogUtil.LogI("vk share img success:" + msg);
                                    FennoLorSDK.mShareListener.onResponse(0, "vk",
                                            "vk share success");

                                }

                                @Override
                                public void onFailed(String msg) {
                                    ZLLog.getInstance().w("11000016", "{msg=" + msg + "}");
                                    LogUtil.LogE("vk share img failed:" + msg);
                                    handleFailedMsg(activity, msg, "vk");
                                }

                                @Override
                                public void onCancel() {
                                    LogUtil.LogI("vk share img canceled");
                                    FennoLorSDK.mShareListener.onResponse(1, "vk",
                                            "vk share cancel");

                                }
                            });

                        } else {
                            ZLLog.getInstance().w("11000017", "");
                            LogUtil.LogE("vk share type error");
                            FennoLorSDK.mShareListener.onResponse(-1, "vk",
                                    "vk share bitmap is null");

                        }

                    } catch (Exception e) {
                        // Any exception in the download or share setup, such as a malformed URL or
                        // an I/O error, is reported as -1. e.getMessage() can be null and is
                        // passed to the log as-is.
                        ZLLog.getInstance().w("11000018", e.getMessage());
                        Log.e("", "", e);
                        FennoLorSDK.mShareListener.onResponse(-1, "vk", "vk share exists exception");

                    } finally {
                        // Runs as soon as share() returns, which can be before the share outcome
                        // callback arrives.
                        FennoLorSDK.closeDailog();
                    }

                }
            };
            thread.start();

        } else if (shareType == 3002) {
            // Type 3002 skips the download and gives the builder only the image URL, with no
            // bitmap and no loading dialog.
            ZLThirdSDKVKShareInfo vkShareInfo = new ZLThirdSDKVKShareInfo.Builder().setTitle(title)
                    .setActivityContent(activity).setDecription(description).setImagepath(imgurl).setUrl(targeturl)
                    .create();
            ZLThirdParty.getInstance().share(activity, vkShareInfo, new ZLThirdSDKShareCallback() {

                @Override
                public void onSuccess(String msg) {
                    ZLLog.getInstance().i("11000021", "");
                    LogUtil.LogI("vk share img success:" + msg);
                    FennoLorSDK.mShareListener.onResponse(0, "vk", "vk share success");

                }

                @Override
                public void onFailed(String msg) {
                    ZLLog.getInstance().w("11000020", "{msg=" + msg + "}");
                    LogUtil.LogE("vk share img failed:" + msg);
                    handleFailedMsg(activity, msg, "vk");

                }

                @Override
                public void onCancel() {
                    LogUtil.LogI("vk share img canceled");
                    FennoLorSDK.mShareListener.onResponse(1, "vk", "vk share cancel");

                }
            });

        } else {
            // Any shareType other than 3000 and 3002 is rejected with -1, after the four-key check
            // has already passed.
            ZLLog.getInstance().w("11000015", "{sharetype=" + shareType + "}");
            LogUtil.LogE("vk share type error");
            FennoLorSDK.mShareListener.onResponse(-1, "vk", "vk share share type is unsupported");
        }

    }

    /**
     * 处理分享失败的错误消息
     */
    private static void handleFailedMsg(final Activity activity, String msg, String platFormName) {
        // A case-sensitive substring test on the SDK's failure message decides between -2, with a
        // visible notice, and a plain -1 pass-through of the message.
        if (msg.contains("not installed")) {
            // The dialog background colour and its text are looked up by resource name at runtime
            // against the host app's package, so those resources must exist in that package.
            final Dialog dialog = new Dialog(activity);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    activity.getResources().getColor(activity.getResources().getIdentifier("zl_sdk_transparent",
                            "color", activity.getPackageName()))));
            TextView tv = new TextView(activity);
            tv.setPadding(50, 20, 50, 20);
            tv.setBackgroundColor(Color.TRANSPARENT);
            // setText(int) treats the identifier as a string resource id.
            tv.setText(activity.getResources().getIdentifier("error_share_third_platform_not_installed", "string",
                    activity.getPackageName()));
            tv.setGravity(android.view.Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setTextColor(Color.WHITE);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(tv);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            // TimerUtil is static and shared. It is stopped before this notice's timer starts,
            // whose callbacks show the dialog on start and dismiss it on stop.
            TimerUtil.stopTimer();
            TimerUtil.startTimer(1.0f, 1.0f, new ZLTimeCallbackListener() {

                @Override
                public void onStartTimer() {
                    dialog.show();

                }

                @Override
                public void onStopTimer() {
                    dialog.dismiss();

                }

                @Override
                public void onPerTimeChange() {
                }
            });
            // The -2 result is sent right away and does not wait for the notice to be dismissed;
            // the platform name and raw message go with it.
            FennoLorSDK.mShareListener.onResponse(-2, platFormName, msg);
        } else {
            FennoLorSDK.mShareListener.onResponse(-1, platFormName, msg);
        }
    }

    /**
     * 将平台名字转换为对应平台类型id
     */
    public static int getPlatformType(String name) {
        // The names are distinct, so the order of checks never changes the result. Calling equals
        // on the constant means a null name safely falls through to 0. For example, "twitter"
        // gives 1014, while "Twitter" gives 0 because the match is case-sensitive.
        if (PLATFORM_QQ.equals(name)) {
            return 1001;
        }
        if (PLATFORM_WB.equals(name)) {
            return 1003;
        }
        if (PLATFORM_WX.equals(name)) {
            return 1002;
        }
        if (PLATFORM_FB.equals(name)) {
            return 1004;
        }
        if (PLATFORM_GP.equals(name)) {
            return 1005;
        }
        if (PLATFORM_VK.equals(name)) {
            return 1006;
        }
        if (PLATFORM_LINE.equals(name)) {
            return 1012;
        }
        if (PLATFORM_INSTAGRAM.equals(name)) {
            return 1013;
        }
        if (PLATFORM_TWITTER.equals(name)) {
            return 1014;
        }

        if (PLATFORM_KAKAO.equals(name)) {
            return 1017;
        }
        return 0;
    }

    /**
     * Maps user types 6, 7 and 8 to 1004, 1005 and 1006, the same ids getPlatformType returns for
     * "facebook", "googleplay" and "vk". Every other user type gives 0.
     */
    public static int getPlatformTypeWithUserType(int userType) {
        if (6 == userType) {
            return 1004;
        } else if (7 == userType) {
            return 1005;
        } else if (8 == userType) {
            return 1006;
        }
        return 0;

    }

    /**
     * 是否通过code方式登录游戏服务器
     */
    private static boolean isLoginWithCode(String name) {
        // Only "wechat" logs in to the server by code; every other name, including null, gives
        // false.
        if (PLATFORM_WX.equals(name)) {
            return true;
        }
        return false;
    }

    /**
     * True for "vk" and "facebook", false for all other names.
     */
    private static boolean isNotShowLoading(String name) {
        if (PLATFORM_VK.equals(name)) {
            return true;
        }
        if (PLATFORM_FB.equals(name)) {
            return true;
        }
        return false;
    }

    /**
     * Initialises a platform ahead of use. Unlike the other entries, it skips both the isInitted
     * check and the 0 check, so init is called on every invocation and an unknown name passes id 0
     * to it. The outcome is only logged and recorded as analytics events.
     */
    public static void initThirdSDK(final Activity activity, final String platformname) {
        ZLLog.getInstance().i("10000010", "{platformname=" + platformname + "}");
        int platformtype = ThirdSDKUtils.getPlatformType(platformname);
        ZLThirdParty.getInstance().init(activity, platformtype, new ZLThirdSDKInitCallBack() {

            @Override
            public void onSuccess(String msg) {
                ZLLog.getInstance().i("10000012", "{platformname=" + platformname + "}");
                LogUtil.LogI(TAG_HEAD + msg);
            }

            @Override
            public void onFailed(String msg) {
                ZLLog.getInstance().w("10000011", "{platformname=" + platformname + ",msg" + msg + "}");
                LogUtil.LogI(TAG_HEAD + msg);
            }
        });
    }

}
