/*
 * Wraps the IronSource mediation SDK in one process-wide object. Callers use it to start the SDK,
 * register callbacks, show four kinds of ads, and query or change SDK settings by string name.
 * Each SDK callback registered in setAdsListener turns its event into a string map with a small
 * "state" code. That map goes, with one of the four type constants, to the single listener stored
 * in mListener. setAdsListener must run before showAds or any SDK event, because both read
 * mListener and the banner case reads mBanner. init starts the SDK on a background thread and
 * preloads an interstitial; two fields then carry a show request made before an ad is ready over
 * to the ready event.
 */
package com.zalmemex.ads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ironsource.mediationsdk.sdk.SegmentListener;
import com.zalmemex.ads.listeners.ZLIronSourceAdsListener;
import com.zalmemex.ads.listeners.ZLIronSourceAdvanceSettingsListener;
import com.zalmemex.ads.listeners.ZLIronSourceImpressionDataListener;
import com.fennolor.log.ZLLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZLIronSourceAdsManager {

    private static final String TAG = ZLIronSourceAdsManager.class.getSimpleName();

    /**
     * 广告类型：
     * 激励视频广告
     */
    public static final String REWARDED_VIDEO = "RewardedVideo";

    /**
     * 插屏广告
     */
    public static final String INTERSTITIAL = "Interstitial";

    /**
     * 广告墙广告
     */
    public static final String OFFER_WALL = "OfferWall";

    /**
     * 横幅广告
     */
    public static final String BANNER = "Banner";

    /**
     * Double-checked locking singleton. volatile makes other threads see a fully constructed
     * instance once they see a non-null reference, so the unsynchronized first check is sound.
     */
    private volatile static ZLIronSourceAdsManager single = null;
    /**
     * Receives every ads event map. It is set only by setAdsListener and read by every SDK
     * callback, and by showAds when an ad is unavailable. A later setAdsListener call replaces it,
     * and the callbacks already registered then report to the new listener.
     */
    private ZLIronSourceAdsListener mListener;
    /**
     * Banner view created by the UI-thread runnable in setAdsListener. It stays null until that
     * runnable has run, and is reused by showAds(BANNER) and destroyAndDetachBanner.
     */
    private IronSourceBannerLayout mBanner;

    /**
     * True from a showAds(INTERSTITIAL) call until the next loadInterstitial resets it.
     * onInterstitialAdReady checks it to show the placement that was asked for.
     */
    private boolean mNeedShowInterstitial = false;
    /**
     * Placement from the latest interstitial show request. It is only overwritten by the next
     * request, never cleared.
     */
    private String mInterstitialPlacementName = null;

    /**
     * The activity is used only on the first call, where the constructor reads manifest meta-data
     * from it. Later calls ignore the argument and return the existing instance.
     */
    public static ZLIronSourceAdsManager getInstance(Activity activity) {
        if (single == null) {
            synchronized (ZLIronSourceAdsManager.class) {
                if (single == null) {
                    single = new ZLIronSourceAdsManager(activity);
                }
            }
        }
        return single;
    }

    private ZLIronSourceAdsManager(Activity activity) {
        // IronSource SDK  在 AndroidManifest 中 meta-data 中配置 ZL_IRON_SOURCE_DEBUG_MODE 的值为 true 时，SDK Integration Tool(SIT) 开启调试模式
        String devMode = getMetaDataStringApplication(activity,"ZL_IRON_SOURCE_DEBUG_MODE",null);
        // Only a string value exactly equal to "true" runs the integration check. An absent key,
        // or a value stored as another type, reaches here as null and skips it.
        if(devMode!=null && devMode.equals("true")) {
            IntegrationHelper.validateIntegration(activity);
        }
    }

    /**
     * 初始化 IronSource 广告 SDK
     * @param activity Activity
     */
    public void init(Activity activity) {
        // Reads the app key from manifest meta-data and, when found, starts the SDK without
        // waiting for it. Callers get no success or failure callback, only log output.
        ZLLog.getInstance().d("50000001","");

        // null means the key is missing or its value is not a string. The method then returns
        // after logging, and neither the SDK nor the interstitial preload is started.
        String appKey = getMetaDataStringApplication(activity,"ZL_IRON_SOURCE_APP_KEY",null);

        if(appKey == null) {
            ZLLog.getInstance().e("50000002","");
            Log.e(TAG, "IronSource 广告 SDK 初始化失败，无法获取到在 manifest 中设置的 appKey 值");
        } else {
            ZLLog.getInstance().d("50000003","");
            Log.i(TAG, "IronSource 广告 SDK 初始化成功，appKey 值是：" + appKey);

            // IronSource.init and the first interstitial load run one after the other on a new
            // thread, so the load is always issued after init returns. init itself returns to the
            // caller before either has finished.
            new Thread() {
                public void run() {
                    IronSource.init(activity, appKey);
                    loadInterstitial();
                }
            }.start();

            // Runs on the calling thread right after the thread starts, so it can execute before
            // IronSource.init has completed.
            IronSource.shouldTrackNetworkState(activity, true);
        }
    }

    /**
     * Returns the named value from the application's manifest meta-data. defaultValue comes back
     * when the meta-data bundle is null, the key is absent, or the package lookup throws
     * NameNotFoundException. A present key whose value is not a string returns null, because
     * Bundle.getString returns null on a type mismatch.
     */
    private String getMetaDataStringApplication(Context context,String name,String defaultValue) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            if(null!=bundle && bundle.containsKey(name)){
                return bundle.getString(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", "", e);
        }
        return defaultValue;
    }

    /**
     * 高级设置
     * @param functionName 函数名
     * @param args 函数参数
     * @param listener 设置回调
     */
    public void advancedSettings(String functionName,Map<String,String> args,ZLIronSourceAdvanceSettingsListener listener) {
        // args must be non-null, since its toString runs before the switch. functionName must be
        // non-null too, since a switch on a null String throws NullPointerException. Names that
        // match no case fall through and change nothing.
        ZLLog.getInstance().d("50000042",functionName+","+args.toString());
        Log.i(TAG,"advancedSettings functionName: " + functionName);

        switch (functionName) {
            case "setRewardedVideoServerParameters" : {
                // The map is passed to the SDK as given; clearRewardedVideoServerParameters below
                // removes what was set here.
                IronSource.setRewardedVideoServerParameters(args);
                break;
            }
            case "clearRewardedVideoServerParameters" : {
                IronSource.clearRewardedVideoServerParameters();
                break;
            }
            case "setOfferWallCustomParams" : {
                // Offerwall custom parameters go into the shared SupersonicConfig object, not
                // through the IronSource facade.
                SupersonicConfig.getConfigObj().setOfferwallCustomParams(args);
                break;
            }
            case "setConsent" : {
                String consent = args.get("consent");
                // Only the exact value "false" withdraws consent. An absent, empty or any other
                // value grants it: "FALSE" or "no" both yield true.
                IronSource.setConsent(Boolean.parseBoolean(TextUtils.isEmpty(consent) ? "true" : (consent.equals("false") ? "false" : "true")));
                break;
            }
            case "setUserId" : {
                IronSource.setUserId(args.get("userId"));
                break;
            }
            case "setSegment" : {
                String segmentName = args.get("segmentName");
                String ageStr = args.get("age");
                // Each numeric field starts at 1 and keeps that value when its key is absent or
                // unparsable, because the parse exception is swallowed. For example, age "abc" or
                // null leaves age at 1, while "30" gives 30.
                int age = 1;
                try {
                    age = Integer.parseInt(ageStr);
                } catch (Exception ignored) {
                }

                String gender = args.get("gender");
                // Only the exact text "female" is kept. Null, empty or any other value, such as
                // "Female", becomes "male".
                gender = TextUtils.isEmpty(gender) ? "male" : (gender.equals("female") ? "female" : "male");

                String paying = args.get("paying");
                // Same rule as consent: only "false" marks the user as non-paying, and everything
                // else becomes "true".
                paying = TextUtils.isEmpty(paying) ? "true" : (paying.equals("false") ? "false" : "true");

                String iapTotalStr = args.get("iapTotal");
                double iapTotal = 1;
                try {
                    // Double.parseDouble throws NullPointerException for a null string; the
                    // catch-all keeps the default of 1 for that case as well.
                    iapTotal = Double.parseDouble(iapTotalStr);
                } catch (Exception ignored) {
                }

                String userCreationDateStr = args.get("userCreationDate");
                long userCreationDate = 1;
                try {
                    // Parsed as a plain long; a value such as "2020-01-01" fails to parse and
                    // leaves 1.
                    userCreationDate = Long.parseLong(userCreationDateStr);
                } catch (Exception ignored) {
                }

                String levelStr = args.get("level");
                int level = 1;
                try {
                    level = Integer.parseInt(levelStr);
                } catch (Exception ignored) {
                }

                // customKey and customValue are passed to the segment as found, so either may be
                // null when absent from args.
                String customKey = args.get("customKey");
                String customValue = args.get("customValue");

                IronSourceSegment segment = new IronSourceSegment();
                segment.setSegmentName(segmentName);
                segment.setAge(age);
                segment.setGender(gender);
                segment.setLevel(level);
                segment.setUserCreationDate(userCreationDate);
                segment.setIAPTotal(iapTotal);
                segment.setIsPaying(Boolean.parseBoolean(paying));
                segment.setCustom(customKey,customValue);

                // The segment listener is replaced on every setSegment request, so the reply goes
                // to the listener given with the latest request. It is registered before
                // setSegment is called, and the received segment name is forwarded with code 1001.
                IronSource.setSegmentListener(new SegmentListener() {
                    @Override
                    public void onSegmentReceived(String segmentName) {
                        if(listener != null) {
                            Map<String,String> maps = new HashMap<>();
                            maps.put("segmentName",segmentName);
                            listener.onAdvanceSettingsListener(1001,maps);
                        } else {
                            Log.e(TAG,"onSegmentReceived 没有回调接口");
                        }
                    }
                });
                IronSource.setSegment(segment);
                break;
            }
            case "setMetaData" : {
                String metaKey = args.get("metaKey");
                String metaValue = args.get("metaValue");
                // Both key and value go straight to the SDK and are null when absent from args.
                IronSource.setMetaData(metaKey,metaValue);
                break;
            }
        }
    }

    /**
     * 设置各类广告回调监听
     * @param activity Activity
     * @param listener 各类广告回调
     */
    public void setAdsListener(final Activity activity, ZLIronSourceAdsListener listener) {
        // Registers one SDK listener per ad type, and each one forwards to mListener. Calling this
        // again replaces mListener, registers new SDK listeners, and adds another banner view to
        // the activity's content.
        mListener = listener;

        // 激励视频广告监听器
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdOpened() {
                ZLLog.getInstance().d("50000006","");
                Log.i(TAG, "IronSource 激励视频广告即将被展现");

                // Rewarded video states: 0 opened, 1 closed, 2 availability changed (with
                // "available"), 3 started, 4 ended, 5 rewarded, 6 clicked, -1 show failed. showAds
                // also sends state 2 with "available" set to "false" when no video is ready.
                Map<String,String> maps = new HashMap<>();
                maps.put("state","0");
                mListener.onAdsListener(REWARDED_VIDEO,maps);
            }

            @Override
            public void onRewardedVideoAdClosed() {
                ZLLog.getInstance().d("50000007","");
                Log.i(TAG, "用户点击了关闭或返回按钮，关闭了 IronSource 激励视频广告");

                HashMap<String, String> maps = new HashMap<>();
                maps.put("state","1");
                mListener.onAdsListener(REWARDED_VIDEO,maps);
            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                ZLLog.getInstance().d("50000008","{available="+available+"}");
                Log.i(TAG, "IronSource 激励视频广告可用性发生改变 " + available);

                Map<String,String> maps = new HashMap<>();
                maps.put("state","2");
                maps.put("available",String.valueOf(available));
                mListener.onAdsListener(REWARDED_VIDEO,maps);
            }

            @Override
            public void onRewardedVideoAdStarted() {
                ZLLog.getInstance().d("50000009","");
                Log.i(TAG, "IronSource 激励视频广告开始播放");

                Map<String,String> maps = new HashMap<>();
                maps.put("state","3");
                mListener.onAdsListener(REWARDED_VIDEO,maps);
            }

            @Override
            public void onRewardedVideoAdEnded() {
                ZLLog.getInstance().d("50000010","");
                Log.i(TAG, "IronSource 激励视频广告结束播放");

                Map<String,String> maps = new HashMap<>();
                maps.put("state","4");
                mListener.onAdsListener(REWARDED_VIDEO,maps);
            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                ZLLog.getInstance().d("50000011","{placement="+placement.toString()+"}");
                Log.i(TAG, "完成 IronSource 激励视频广告任务，激励视频广告为：" + placement.toString());

                Map<String,String> maps = new HashMap<>();
                maps.put("state","5");
                // Rewarded and clicked events copy the placement's id, name, reward name and
                // reward amount. The numbers are converted with String.valueOf so the map holds
                // only strings.
                maps.put("placementId",String.valueOf(placement.getPlacementId()));
                maps.put("placementName",placement.getPlacementName());
                maps.put("rewardName",placement.getRewardName());
                maps.put("rewardAmount",String.valueOf(placement.getRewardAmount()));
                mListener.onAdsListener(REWARDED_VIDEO,maps);
            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
                ZLLog.getInstance().d("50000012","{msg="+ironSourceError.getErrorMessage()+"}");
                Log.e(TAG, "IronSource 激励视频广告展示出错 errorCode: " + ironSourceError.getErrorCode() + " errorMessage: " + ironSourceError.getErrorMessage());

                Map<String,String> maps = new HashMap<>();
                maps.put("state","-1");
                maps.put("errorCode",String.valueOf(ironSourceError.getErrorCode()));
                maps.put("errorMessage",ironSourceError.getErrorMessage());
                mListener.onAdsListener(REWARDED_VIDEO,maps);
            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                ZLLog.getInstance().d("50000013","{placement="+placement.toString()+"}");
                Log.i(TAG, "IronSource 激励视频广告被点击了，激励视频广告为：" + placement.toString());

                Map<String,String> maps = new HashMap<>();
                maps.put("state","6");
                maps.put("placementId",String.valueOf(placement.getPlacementId()));
                maps.put("placementName",placement.getPlacementName());
                maps.put("rewardName",placement.getRewardName());
                maps.put("rewardAmount",String.valueOf(placement.getRewardAmount()));
                mListener.onAdsListener(REWARDED_VIDEO,maps);
            }
        });

        // 开启客户端回调
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);

        // 插屏广告回调
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {
                ZLLog.getInstance().d("50000015","");
                Log.i(TAG, "IronSource 插页广告加载完成");

                // Interstitial states: 0 ready, -1 load failed, 1 opened, 2 closed, 3 show
                // succeeded, -2 show failed, 4 clicked. The listener hears the ready state before
                // any pending show is started.
                Map<String,String> maps = new HashMap<>();
                maps.put("state","0");
                mListener.onAdsListener(INTERSTITIAL,maps);
                // This path runs only when a show was requested while no ad was ready. It shows the
                // placement that was asked for.
                if(mNeedShowInterstitial) {
                    IronSource.showInterstitial(mInterstitialPlacementName);
                }
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                ZLLog.getInstance().d("50000016","{msg="+ironSourceError.getErrorMessage()+"}");
                Log.e(TAG, "IronSource 插页广告加载失败 errorCode: " + ironSourceError.getErrorCode() + " errorMessage: " + ironSourceError.getErrorMessage());

                Map<String,String> maps = new HashMap<>();
                maps.put("state","-1");
                maps.put("errorCode",String.valueOf(ironSourceError.getErrorCode()));
                maps.put("errorMessage",ironSourceError.getErrorMessage());
                mListener.onAdsListener(INTERSTITIAL,maps);
            }

            @Override
            public void onInterstitialAdOpened() {
                ZLLog.getInstance().d("50000017","");
                Log.i(TAG, "IronSource 插页广告即将展现");

                Map<String,String> maps = new HashMap<>();
                maps.put("state","1");
                mListener.onAdsListener(INTERSTITIAL,maps);
            }

            @Override
            public void onInterstitialAdClosed() {
                ZLLog.getInstance().d("50000018","");
                Log.i(TAG, "IronSource 插页广告被关闭");
                // Closing requests the next preload and clears the pending-show flag before
                // reporting state 2. The next show request can then find an ad ready, and that
                // preload alone does not pop up another ad.
                loadInterstitial();

                Map<String,String> maps = new HashMap<>();
                maps.put("state","2");
                mListener.onAdsListener(INTERSTITIAL,maps);
            }

            @Override
            public void onInterstitialAdShowSucceeded() {
                ZLLog.getInstance().d("50000020","");
                Log.i(TAG, "IronSource 插页广告成功展示");

                Map<String,String> maps = new HashMap<>();
                maps.put("state","3");
                mListener.onAdsListener(INTERSTITIAL,maps);
            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                ZLLog.getInstance().d("50000019","{msg="+ironSourceError.getErrorMessage()+"}");
                Log.e(TAG, "IronSource 插页广告展示失败 errorCode: " + ironSourceError.getErrorCode() + " errorMessage: " + ironSourceError.getErrorMessage());

                Map<String,String> maps = new HashMap<>();
                maps.put("state","-2");
                maps.put("errorCode",String.valueOf(ironSourceError.getErrorCode()));
                maps.put("errorMessage",ironSourceError.getErrorMessage());
                mListener.onAdsListener(INTERSTITIAL,maps);
            }

            @Override
            public void onInterstitialAdClicked() {
                ZLLog.getInstance().d("50000021","");
                Log.i(TAG, "IronSource 插页广告被点击了");

                Map<String,String> maps = new HashMap<>();
                maps.put("state","4");
                mListener.onAdsListener(INTERSTITIAL,maps);
            }
        });

        // 横幅广告
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Creating and attaching a view must happen on the UI thread, hence the runnable.
                // mBanner is assigned only when it runs, so code on other threads can still see
                // null right after setAdsListener returns.
                mBanner = IronSource.createBanner(activity, ISBannerSize.SMART);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The banner is added over the activity content at full width and content height;
                // no position or gravity is set here.
                activity.addContentView(mBanner, layoutParams);
                if (mBanner != null) {
                    mBanner.setBannerListener(new BannerListener() {
                        @Override
                        public void onBannerAdLoaded() {
                            ZLLog.getInstance().d("50000023","");
                            Log.i(TAG, "IronSource 横幅广告加载成功");

                            // Banner states: 0 loaded, -1 load failed, 1 clicked, 2 screen
                            // presented, 3 screen dismissed, 4 left application.
                            Map<String,String> maps = new HashMap<>();
                            maps.put("state","0");
                            mListener.onAdsListener(BANNER,maps);
                        }

                        @Override
                        public void onBannerAdLoadFailed(IronSourceError ironSourceError){
                            ZLLog.getInstance().d("50000024",ironSourceError.getErrorMessage());
                            Log.e(TAG, "IronSource 横幅广告加载失败 errorCode: " + ironSourceError.getErrorCode() + " errorMessage: " + ironSourceError.getErrorMessage());

                            Map<String,String> maps = new HashMap<>();
                            maps.put("state","-1");
                            maps.put("errorCode",String.valueOf(ironSourceError.getErrorCode()));
                            maps.put("errorMessage",ironSourceError.getErrorMessage());
                            mListener.onAdsListener(BANNER,maps);
                        }

                        @Override
                        public void onBannerAdClicked() {
                            ZLLog.getInstance().d("50000025","");
                            Log.i(TAG, "IronSource 横幅广告被点击了");

                            Map<String,String> maps = new HashMap<>();
                            maps.put("state","1");
                            mListener.onAdsListener(BANNER,maps);
                        }

                        @Override
                        public void onBannerAdScreenPresented() {
                            ZLLog.getInstance().d("50000026","");
                            Log.i(TAG, "IronSource 横幅广告屏幕上显示");

                            Map<String,String> maps = new HashMap<>();
                            maps.put("state","2");
                            mListener.onAdsListener(BANNER,maps);
                        }

                        @Override
                        public void onBannerAdScreenDismissed() {
                            ZLLog.getInstance().d("50000027","");
                            Log.i(TAG, "IronSource 横幅广告被关闭");

                            Map<String,String> maps = new HashMap<>();
                            maps.put("state","3");
                            mListener.onAdsListener(BANNER,maps);
                        }

                        @Override
                        public void onBannerAdLeftApplication() {
                            ZLLog.getInstance().d("50000028","");
                            Log.e(TAG, "IronSource 横幅广告离开当前显示屏幕");

                            Map<String,String> maps = new HashMap<>();
                            maps.put("state","4");
                            mListener.onAdsListener(BANNER,maps);
                        }
                    });
                }
            }
        });

        // 广告墙监听器
        IronSource.setOfferwallListener(new OfferwallListener() {
            @Override
            public void onOfferwallAvailable(boolean available) {
                Log.i(TAG, "IronSource 广告墙是否可用 " + available);

                // Offerwall states: 0 availability (with "available"), 1 opened, -1 show failed, 2
                // credited, -2 credit request failed, 3 closed. showAds also sends state 0 with
                // "available" set to "false" when the offerwall is not available.
                Map<String,String> maps = new HashMap<>();
                maps.put("state","0");
                maps.put("available",String.valueOf(available));
                mListener.onAdsListener(OFFER_WALL,maps);
            }

            @Override
            public void onOfferwallOpened() {
                ZLLog.getInstance().d("50000030","");
                Log.i(TAG, "IronSource 广告墙即将展现");

                // Opening the offerwall also asks the SDK for the credit balance. The answer comes
                // back through onOfferwallAdCredited or onGetOfferwallCreditsFailed below.
                IronSource.getOfferwallCredits();

                Map<String,String> maps = new HashMap<>();
                maps.put("state","1");
                mListener.onAdsListener(OFFER_WALL,maps);
            }

            @Override
            public void onOfferwallShowFailed(IronSourceError ironSourceError) {
                ZLLog.getInstance().d("50000031",ironSourceError.getErrorMessage());
                Log.e(TAG, "IronSource 广告墙展现失败 errorCode: " + ironSourceError.getErrorCode() + " errorMessage: " + ironSourceError.getErrorMessage());

                Map<String,String> maps = new HashMap<>();
                maps.put("state","-1");
                maps.put("errorCode",String.valueOf(ironSourceError.getErrorCode()));
                maps.put("errorMessage",ironSourceError.getErrorMessage());
                mListener.onAdsListener(OFFER_WALL,maps);
            }

            @Override
            public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
                ZLLog.getInstance().d("50000032",credits+" totalCredits: "+totalCredits+" totalCreditsFlag: "+totalCreditsFlag);
                Log.e(TAG, "IronSource 广告墙学分相关数据 credits: " + credits + " totalCredits: " + totalCredits + " totalCreditsFlag: " + totalCreditsFlag);

                Map<String,String> maps = new HashMap<>();
                maps.put("state","2");
                // credits is the amount from this event and totalCredits the running total; both
                // are sent as strings with the flag.
                maps.put("credits",String.valueOf(credits));
                maps.put("totalCredits",String.valueOf(totalCredits));
                maps.put("totalCreditsFlag",String.valueOf(totalCreditsFlag));
                mListener.onAdsListener(OFFER_WALL,maps);

                // The return value tells the SDK whether the credit was accepted; here it simply
                // echoes the totalCreditsFlag the SDK passed in.
                return totalCreditsFlag;
            }

            @Override
            public void onGetOfferwallCreditsFailed(IronSourceError ironSourceError) {
                ZLLog.getInstance().d("50000033",ironSourceError.getErrorMessage());
                Log.e(TAG, "IronSource 广告墙学分相关数据获取失败 errorCode: " + ironSourceError.getErrorCode() + " errorMessage: " + ironSourceError.getErrorMessage());

                Map<String,String> maps = new HashMap<>();
                maps.put("state","-2");
                maps.put("errorCode",String.valueOf(ironSourceError.getErrorCode()));
                maps.put("errorMessage",ironSourceError.getErrorMessage());
                mListener.onAdsListener(OFFER_WALL,maps);
            }

            @Override
            public void onOfferwallClosed() {
                ZLLog.getInstance().d("50000034","");
                Log.e(TAG, "IronSource 广告墙被关闭");

                Map<String,String> maps = new HashMap<>();
                maps.put("state","3");
                mListener.onAdsListener(OFFER_WALL,maps);
            }
        });
    }

    public void addImpressionDataListener(ZLIronSourceImpressionDataListener listener) {
        // Each call registers a new wrapper with the SDK. The full impression data is sent as one
        // string under "adsData". When listener is null the data is still logged but nothing is
        // forwarded.
        IronSource.addImpressionDataListener(new ImpressionDataListener() {
            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {
                ZLLog.getInstance().d("50000041",impressionData.getAllData().toString());
                if(listener != null) {
                    String adsData = impressionData.getAllData().toString();
                    HashMap<String,String> maps = new HashMap<>();
                    maps.put("adsData",adsData);
                    listener.onImpressionDataListener(maps);
                }
            }
        });
    }

    /**
     * 预加载插页式广告
     */
    private void loadInterstitial() {
        ZLLog.getInstance().d("50000014","");
        // Clears any pending show request before asking for a new ad. A ready event from a plain
        // preload therefore does not display anything.
        mNeedShowInterstitial = false;
        IronSource.loadInterstitial();
    }

    /**
     * 显示广告
     * @param adsType 广告类型，目前有：REWARDED_VIDEO(激励视频广告)、INTERSTITIAL(插页式广告)、OFFER_WALL(广告墙广告)、BANNER(横幅广告)
     * @param placementName placement 名称。
     */
    public void showAds(String adsType, String placementName) {
        // adsType must be non-null, as this is a String switch, and unknown types do nothing. Only
        // interstitial requests wait for an ad. Rewarded video and offerwall report unavailability
        // through mListener instead.
        ZLLog.getInstance().d("50000004","{type="+adsType+",id="+placementName+"}");

        switch (adsType) {
            case REWARDED_VIDEO : {
                if(IronSource.isRewardedVideoAvailable()) {
                    IronSource.showRewardedVideo(placementName);
                } else {
                    ZLLog.getInstance().d("50000005","{id="+placementName+"}");
                    Log.e(TAG,"IronSource 激励视频广告目前不可用，可能还在加载中……");

                    Map<String,String> maps = new HashMap<>();
                    maps.put("state","2");
                    maps.put("available","false");
                    mListener.onAdsListener(REWARDED_VIDEO,maps);
                }
                break;
            }
            case BANNER : {
                // Banner has no readiness check: the load request itself fills the banner view
                // that setAdsListener added to the activity.
                IronSource.loadBanner(mBanner, placementName);
                break;
            }
            case INTERSTITIAL : {
                // The flag and placement are stored before the readiness check, so when no ad is
                // ready the load below leads to onInterstitialAdReady showing this placement.
                // Example: showAds("Interstitial", "Home") with nothing loaded sets the flag,
                // issues a load, and the ready callback later calls showInterstitial("Home"). When
                // an ad is ready it is shown at once, and the flag stays true until the close
                // handler reloads.
                mNeedShowInterstitial = true;
                mInterstitialPlacementName = placementName;
                if(IronSource.isInterstitialReady()) {
                    IronSource.showInterstitial(placementName);
                } else {
                    ZLLog.getInstance().d("50000014","");
                    Log.e(TAG,"IronSource 插屏广告目前不可用，可能还在加载中……");
                    // Unlike loadInterstitial, this direct load leaves mNeedShowInterstitial true,
                    // which is what makes the ready callback show the ad.
                    IronSource.loadInterstitial();
                }
                break;
            }
            case OFFER_WALL : {
                if(IronSource.isOfferwallAvailable()) {
                    IronSource.showOfferwall(placementName);
                } else {
                    ZLLog.getInstance().d("50000022",placementName);
                    Log.e(TAG,"IronSource 广告墙广告目前不可用，可能还在加载中……");

                    Map<String,String> maps = new HashMap<>();
                    maps.put("state","0");
                    maps.put("available","false");
                    mListener.onAdsListener(OFFER_WALL,maps);
                }
                break;
            }
        }
    }

    /**
     * Returns a JSON string for known actions, and null for an unknown action or a JSONException.
     * A required argument that is null or empty yields an object with only "errorMsg". args must
     * be non-null because of the toString call below.
     */
    public String customAction(String action, Map<String,String> args) {
        ZLLog.getInstance().d("50000035",action+","+args.toString());
        JSONObject jsonObject = new JSONObject();
        try {
            switch (action) {
                // 检查激励视频广告 placementName 位置是否受限
                case "isRewardedVideoPlacementCapped" : {
                    String placementName = args.get("placementName");
                    if(TextUtils.isEmpty(placementName)) {
                        Log.e(TAG, "isRewardedVideoPlacementCapped: placementName 为空或空字符串");
                        jsonObject.put("errorMsg","placementName is empty");
                    } else {
                        // The value stored under "isAvailable" is the SDK's capped flag exactly as
                        // returned, as a JSON boolean.
                        boolean result = IronSource.isRewardedVideoPlacementCapped(placementName);
                        jsonObject.put("isAvailable",result);
                    }
                    break;
                }
                // 检查横幅广告 placementName 位置是否受限
                case "isBannerPlacementCapped" : {
                    String placementName = args.get("placementName");
                    if(TextUtils.isEmpty(placementName)) {
                        Log.e(TAG, "isBannerPlacementCapped: placementName 为空或空字符串");
                        jsonObject.put("errorMsg","placementName is empty");
                    } else {
                        boolean result = IronSource.isBannerPlacementCapped(placementName);
                        if (!result) {
                            // The capped result only chooses which log code is written; both
                            // branches store the same result.
                            ZLLog.getInstance().d("50000038", "");
                        } else {
                            ZLLog.getInstance().d("50000039", "");
                        }
                        jsonObject.put("isAvailable", result);
                    }
                    break;
                }
                case "getRewardedVideoPlacementInfo" : {
                    String placementName = args.get("placementName");
                    if(TextUtils.isEmpty(placementName)) {
                        Log.e(TAG, "getRewardedVideoPlacementInfo: placementName 为空或空字符串");
                        jsonObject.put("errorMsg","placementName is empty");
                    } else {
                        Placement placement = IronSource.getRewardedVideoPlacementInfo(placementName);
                        if(placement != null) {
                            // placementId and rewardAmount go in as JSON numbers here, unlike the
                            // event maps, which hold strings. A null placement means the SDK
                            // returned no info for that name.
                            jsonObject.put("placementId", placement.getPlacementId());
                            jsonObject.put("placementName", placement.getPlacementName());
                            jsonObject.put("rewardName", placement.getRewardName());
                            jsonObject.put("rewardAmount", placement.getRewardAmount());
                        } else {
                            Log.e(TAG, "getRewardedVideoPlacementInfo: IronSource 平台不存在 placementName 广告");
                            jsonObject.put("errorMsg","The placementName advertisement does not exist on the IronSource platform");
                        }
                    }
                    break;
                }
                case "isAdsAvailable" : {
                    String adsType = args.get("adsType");
                    // adsType must be present, because a null value makes this switch throw
                    // NullPointerException, which the JSONException handler does not catch. Values
                    // are the strings "true"/"false", not JSON booleans, and banner is always
                    // "true". An unknown type leaves the object empty, so "{}" is returned.
                    switch (adsType) {
                        case REWARDED_VIDEO : {
                            boolean result = IronSource.isRewardedVideoAvailable();
                            jsonObject.put("isAvailable",String.valueOf(result));
                            break;
                        }
                        case BANNER : {
                            jsonObject.put("isAvailable","true");
                            break;
                        }
                        case INTERSTITIAL : {
                            boolean result = IronSource.isInterstitialReady();
                            jsonObject.put("isAvailable",String.valueOf(result));
                            break;
                        }
                        case OFFER_WALL : {
                            boolean result = IronSource.isOfferwallAvailable();
                            jsonObject.put("isAvailable",String.valueOf(result));
                            break;
                        }
                    }
                    break;
                }
                // 设置动态用户 ID
                case "setDynamicUserId" : {
                    String userId = args.get("userId");
                    if(TextUtils.isEmpty(userId)) {
                        Log.e(TAG, "setDynamicUserId: userId 为空或空字符串");
                        jsonObject.put("errorMsg","userId is empty");
                    } else {
                        // isSuccess holds the boolean returned by setDynamicUserId, and the branch
                        // above only picks the log code.
                        boolean result = IronSource.setDynamicUserId(userId);
                        if(!result) {
                            ZLLog.getInstance().d("50000036","");
                        } else {
                            ZLLog.getInstance().d("50000037","");
                        }
                        jsonObject.put("isSuccess",result);
                    }
                    break;
                }
                default : {
                    return null;
                }
            }
            // Reached by every known action, including argument errors, so a non-null result does
            // not by itself mean success.
            return jsonObject.toString();
        } catch (JSONException e) {
            // A JSONException from any put discards the partial object, and the caller gets null,
            // the same as for an unknown action.
            ZLLog.getInstance().e("50000040",e);
            Log.e("", "", e);
            Log.e(TAG, "customAction 的 " + action + " 函数中存在 JSON 异常");
            return null;
        }
    }

    /**
     * 恢复
     * @param activity Activity
     */
    public void onResume(Activity activity) {
        // Forwards the host activity's resume to the SDK, and onPause below does the same for
        // pause. Both are meant to be called from the matching Activity lifecycle callbacks.
        IronSource.onResume(activity);
    }

    /**
     * 暂停
     * @param activity Activity
     */
    public void onPause(Activity activity) {
        IronSource.onPause(activity);
    }

    public void destroyAndDetachBanner() {
        // Destroys the banner created in setAdsListener. mBanner keeps its reference after this
        // call.
        IronSource.destroyBanner(mBanner);
    }

    public static String getVersion() {
        // Returns a fixed string; nothing is read from the SDK.
        return "7.1.12.1";
    }
}
