/*
 * Wraps the Adjust attribution SDK behind a lazily created singleton that reads its app token,
 * environment and optional app secret from the application's manifest meta-data. getInstance must
 * be called first. It checks that the Adjust classes load, sets the shared isSupportAdjust flag,
 * and runs the constructor that configures the SDK, attaches logging callbacks and registers
 * activity lifecycle forwarding. Every instance method returns early, doing nothing or returning
 * an empty string, when that flag is false; otherwise it logs the call and forwards it to the
 * static Adjust API. sendAdjustEvent turns a flat string map into an AdjustEvent carrying revenue,
 * callback or partner data.
 */
package com.zalmemex.adjustplugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnDeviceIdsRead;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.zalmemex.adjustplugin.listeners.AdjustListener;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.log.ZLLog;

import java.util.HashMap;

/**
 * 对adjust 接口包装
 */
public class AdjustManager {

  private static final String TAG = "AdjustManager";
  /**
   * The single shared instance, volatile so that the double-checked locking in getInstance
   * publishes a fully built object to other threads.
   */
  private static volatile AdjustManager single = null;
  /**
   * Gates every instance method. It is written only inside getInstance and becomes true once the
   * Adjust class could be loaded.
   */
  private static volatile boolean isSupportAdjust = false;

  /**
   * Used when the Adjust classes cannot be loaded. It configures nothing, so this instance only
   * serves the early returns of its methods.
   */
  private AdjustManager() {
  }

  /**
   * Reads manifest meta-data and starts the Adjust SDK once. Any exception lands in the catch
   * below, which logs it and shows a toast, and then the SDK is never started. Examples are a
   * missing meta-data bundle or a non-numeric secret part.
   */
  private AdjustManager(Application application) {
    try {
      ApplicationInfo appInfo = application.getPackageManager()
          .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
      String adjustToken = appInfo.metaData.getString("adjustToken");
      String adjustModel = appInfo.metaData.getString("adjustModel");
      // A missing or empty token skips the whole SDK setup and is only logged.
      if (adjustToken != null && !TextUtils.isEmpty(adjustToken)) {
        LogUtil.LogI(TAG + " ------ init adjust start!");
        // Production is the default. Only an adjustModel of exactly "sandbox" switches to the
        // sandbox environment, so a missing value or "Sandbox" stays in production.
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        if (adjustModel != null && adjustModel.matches("sandbox")) {
          environment = AdjustConfig.ENVIRONMENT_SANDBOX;
        }
        AdjustConfig config = new AdjustConfig(application, adjustToken, environment);
        // Each listener below only logs the SDK result, under its own log code and as debug text;
        // none of them passes data back to callers.
        config.setLogLevel(LogLevel.VERBOSE);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
          @Override
          public void onAttributionChanged(AdjustAttribution adjustAttribution) {
            ZLLog.getInstance().d("80000013", adjustAttribution.toString());
            LogUtil.LogD(TAG + " ------ adjust Attribution callback called!");
            LogUtil.LogD(TAG + " ------ adjust Attribution: " + adjustAttribution.toString());
          }
        });
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
          @Override
          public void onFinishedEventTrackingSucceeded(AdjustEventSuccess adjustEventSuccess) {
            ZLLog.getInstance().d("80000014", adjustEventSuccess.toString());
            LogUtil.LogD(TAG + " ------ adjust Event success callback called!");
            LogUtil.LogD(TAG + " ------ adjust Event success data: " + adjustEventSuccess.toString());
          }
        });
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
          @Override
          public void onFinishedEventTrackingFailed(AdjustEventFailure adjustEventFailure) {
            ZLLog.getInstance().d("80000015", adjustEventFailure.toString());
            LogUtil.LogD(TAG + " ------ adjust Event failure callback called!");
            LogUtil.LogD(TAG + " ------ adjust Event failure data: " + adjustEventFailure.toString());
          }
        });
        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
          @Override
          public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess adjustSessionSuccess) {
            ZLLog.getInstance().d("80000016", adjustSessionSuccess.toString());
            LogUtil.LogD(TAG + " ------ adjust Session success callback called!");
            LogUtil.LogD(TAG + " ------ adjust Session success data: " + adjustSessionSuccess.toString());
          }
        });
        config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
          @Override
          public void onFinishedSessionTrackingFailed(AdjustSessionFailure adjustSessionFailure) {
            ZLLog.getInstance().d("80000017", adjustSessionFailure.toString());
            LogUtil.LogD(TAG + " ------ adjust Session failure callback called!");
            LogUtil.LogD(TAG + " ------ adjust Session failure data: " + adjustSessionFailure.toString());
          }
        });
        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
          @Override
          public boolean launchReceivedDeeplink(Uri uri) {
            ZLLog.getInstance().d("80000018", uri.toString());
            LogUtil.LogD(TAG + " ------ adjust Deferred deep link callback called!");
            LogUtil.LogD(TAG + " ------ adjust Deep link URL: " + uri);
            return true;
          }
        });
        // The secret is used only when the value splits on commas into exactly five parts, each
        // parsed as a long. Any other part count is silently ignored.
        String appSecret = appInfo.metaData.getString("adjustSecretInfo");
        //adjustSecretInfo 为空，不开启setAppSecret
        if (appSecret != null && !appSecret.equals("")) {
          String[] appSecretInfo = appSecret.split(",");
          if (appSecretInfo.length == 5) {
            config.setAppSecret(Long.parseLong(appSecretInfo[0]), Long.parseLong(appSecretInfo[1]), Long.parseLong(appSecretInfo[2]), Long.parseLong(appSecretInfo[3]), Long.parseLong(appSecretInfo[4]));
          }
        }
        config.setSendInBackground(true);//允许后台发送数据
        // Every setting must be made on config before this call, since config is not used again
        // afterwards.
        Adjust.onCreate(config);
        // Lifecycle callbacks need API 14. Below that, pause and resume reach Adjust only through
        // this class's onPause and onResume methods.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
          application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        }
        ZLLog.getInstance().d("80000004", "");
      } else {
        ZLLog.getInstance().d("80000002", "");
        LogUtil.LogE(TAG + " ------ 读取adjustToken错误！不 使用adjust数据上报功能！");
      }

    } catch (Exception e) {
      ZLLog.getInstance().e("80000003", e);
      LogUtil.LogE(TAG + " ------ sdk 初始化失败，读取 adjustToken 错误！", e);
      Toast.makeText(application.getApplicationContext(), "sdk 初始化失败，读取 adjustToken 错误！", Toast.LENGTH_SHORT).show();
    }

  }

  /**
   * Creates the instance on the first call only; later calls return it and ignore their
   * application argument. Double-checked locking keeps concurrent first calls from building two
   * instances.
   */
  public static AdjustManager getInstance(Application application) {
    if (single == null) {
      synchronized (AdjustManager.class) {
        if (single == null) {
          try {
            ZLLog.getInstance().d("80000001", "");
            // Probes for the Adjust SDK. If it is absent, the ClassNotFoundException leads to the
            // empty instance with the flag left false.
            Class.forName("com.adjust.sdk.Adjust");
            // Set whenever the Adjust class loads, even if the constructor finds no token or
            // catches an error, because the constructor handles its own exceptions. It is set
            // first, so a caller that sees the instance also sees the flag.
            isSupportAdjust = true;
            single = new AdjustManager(application);
          } catch (Exception e) {
            Log.e("", "", e);
            single = new AdjustManager();
            isSupportAdjust = false;
            ZLLog.getInstance().e("80000003", e);
          }
        }
      }
    }
    return single;
  }

  /**
   * Does not check isSupportAdjust, so it can be called before getInstance. Without the Adjust
   * library, the NoClassDefFoundError is caught and an empty string is returned.
   */
  public static String getVersion() {
    try {
      return Adjust.getSdkVersion();
    } catch (NoClassDefFoundError e) {
      Log.e("", "", e);
      return "";
    }
  }

  /**
   * Static, so logging can be switched on or off before the singleton exists.
   */
  public static void setDebug(boolean toggle) {
    LogUtil.setDebug(toggle);
  }

  /**
   * adjust事件数据上报接口
   *
   * @param params params 包含：
   *               1）自定义事件名：eventName 必须
   *               2)预定义事件名（付费）
   *               eventType=pay,必须
   *               price=0,必须
   *               currency=CHY,
   *               orderId=xxxxxx,
   *               3)自定义事件参数
   *               eventType=callback
   *               extKey=key,
   *               extValue=value,
   *               4)预定义事件自定义参数
   *               eventType=partner
   *               extKey=key,
   *               extValue=value
   */
  public void sendAdjustEvent(HashMap<String, String> params) {
    if (!isSupportAdjust) {
      return;
    }
    ZLLog.getInstance().d("80000008", "{params=" + params.toString() + "}");
    LogUtil.LogD(TAG + " ------ sendAdjustEvent is called");
    // Without a non-empty eventName, nothing is tracked. With one, the event is always tracked,
    // even if eventType is missing or unknown or its extra data fails validation; only the invalid
    // extra data is left off.
    String eventName = params.get("eventName");
    if (eventName != null && !TextUtils.isEmpty(eventName)) {
      AdjustEvent event = new AdjustEvent(eventName);
      if (params.containsKey("eventType")) {
        String eventType = params.get("eventType");
        if (eventType != null && !TextUtils.isEmpty(eventType)) {
          if (eventType.equals("pay")) {
            // If the "price" key is absent, this stays "". A present but empty price becomes "0".
            // An absent or non-numeric price is logged and tracked as 0.
            String priceStr = "";
            // Example: {eventName=buy, eventType=pay, price=4.99} has no currency key, so
            // currencyStr stays empty and setRevenue gets (4.99, ""). A present but empty currency
            // value would instead become "USD".
            String currencyStr = "";
            if (params.containsKey("price")) {
              priceStr = params.get("price");
              if (priceStr == null || TextUtils.isEmpty(priceStr)) {
                LogUtil.LogE(TAG + " ------ sendAdjustEvent error! price error!");
                priceStr = "0";
              }
            }
            if (params.containsKey("currency")) {
              currencyStr = params.get("currency");
              if (currencyStr == null || TextUtils.isEmpty(currencyStr)) {
                LogUtil.LogE(TAG + " ------ sendAdjustEvent error! currency error!");
                currencyStr = "USD";
              }
            }
            // An absent orderId is skipped quietly. A present but empty one is logged, and in both
            // cases the event gets no order id.
            if (params.containsKey("orderId")) {
              String orderIdStr = params.get("orderId");
              if (orderIdStr == null || TextUtils.isEmpty(orderIdStr)) {
                LogUtil.LogE(TAG + " ------ sendAdjustEvent error! orderId error!");
              } else {
                event.setOrderId(orderIdStr);
              }
            }
            double price = 0;
            try {
              price = Double.parseDouble(priceStr);
            } catch (NumberFormatException e) {
              LogUtil.LogE(TAG + " ------ sendAdjustEvent error! price error!");
            }
            event.setRevenue(price, currencyStr);
          } else if (eventType.equals("callback")) {
            // Only one key/value pair fits per call. If either part is missing or empty, the pair
            // is dropped and the event is still tracked without it.
            String key = params.get("extKey");
            String value = params.get("extValue");
            if (key == null || TextUtils.isEmpty(key) || value == null || TextUtils.isEmpty(value)) {
              LogUtil.LogE(TAG + " ------ sendAdjustEvent callback! params error!");
            } else {
              event.addCallbackParameter(key, value);
            }
          } else if (eventType.equals("partner")) {
            // Same rule as the callback branch, but the pair goes to the partner parameters.
            String key = params.get("extKey");
            String value = params.get("extValue");
            if (key == null || TextUtils.isEmpty(key) || value == null || TextUtils.isEmpty(value)) {
              LogUtil.LogE(TAG + " ------ sendAdjustEvent partner! params error!");
            } else {
              event.addPartnerParameter(key, value);
            }
          }
        }
      }
      Adjust.trackEvent(event);
    } else {
      ZLLog.getInstance().d("80000009", "");
      LogUtil.LogE(TAG + " ------ sendAdjustEvent error! params error!");
    }
  }

  /**
   * adjust设置离线或者在线
   *
   * @param offLine : true:设置离线模式,false:设置在线模式
   */
  public void setAdjustOffLine(String offLine) {
    if (!isSupportAdjust) {
      return;
    }
    ZLLog.getInstance().d("80000010", offLine);
    LogUtil.LogD(TAG + " ------ setAdjustOffLine is called");
    // Only the exact, case-sensitive string "true" turns offline mode on; any other value turns it
    // off.
    if (offLine.equals("true")) {
      Adjust.setOfflineMode(true);
    } else {
      Adjust.setOfflineMode(false);
    }
  }

  /**
   * adjust设置开启或者关闭
   *
   * @param enabled "true"/"false"
   */
  public void setAdjustEnable(String enabled) {
    if (!isSupportAdjust) {
      return;
    }
    ZLLog.getInstance().d("80000011", enabled);
    LogUtil.LogD(TAG + " ------ setAdjustEnable is called");

    // Parsed the same way as in setAdjustOffLine: anything other than "true" disables the SDK.
    if (enabled.equals("true")) {
      Adjust.setEnabled(true);
    } else {
      Adjust.setEnabled(false);
    }
  }

  /**
   * adjust设置忘记类接口
   */
  public void setAdjustGdprForgetMe(Context context) {
    if (!isSupportAdjust) {
      return;
    }
    ZLLog.getInstance().d("80000012", "");
    LogUtil.LogD(TAG + " ------ setAdjustGdprForgetMe is called");
    Adjust.gdprForgetMe(context);
  }

  /**
   * 获取adjustid
   *
   * @return adjustid
   */
  public String getAdjustId() {
    // Returns an empty string, not null, when Adjust is unsupported.
    if (!isSupportAdjust) {
      return "";
    }
    LogUtil.LogD(TAG + " ------ getAdjustId is called");
    ZLLog.getInstance().d("80000005", "{adjustid=" + Adjust.getAdid() + "}");
    return Adjust.getAdid();
  }

  /**
   * 获取googleAdId 接口
   *
   * @param listener 回调参数: googleAdId
   */
  public void getGoogleAdId(Context context, final AdjustListener listener) {
    // When Adjust is unsupported, the listener is never called, so callers must not wait on it.
    if (!isSupportAdjust) {
      return;
    }
    ZLLog.getInstance().d("80000006", "");
    LogUtil.LogD(TAG + " ------ getGoogleAdId is called");
    // The id arrives later through this callback and is wrapped in a one-entry map under the key
    // "googleAdId". With a null listener, the id is only logged.
    Adjust.getGoogleAdId(context, new OnDeviceIdsRead() {
      @Override
      public void onGoogleAdIdRead(String googleAdId) {
        ZLLog.getInstance().d("80000007", "{googleadid=" + googleAdId + "}");
        LogUtil.LogD(TAG + " ------ googleAdId is " + googleAdId);
        if (listener != null) {
          HashMap<String, String> resultMap = new HashMap<>();
          resultMap.put("googleAdId", googleAdId);
          listener.onListener(resultMap);
        }
      }
    });
  }

  /**
   * adjust 周期函数
   */
  public void onPause() {
    if (!isSupportAdjust) {
      return;
    }
    // Unlike AdjustLifecycleCallbacks, this path checks isSupportAdjust before touching the SDK.
    Adjust.onPause();
  }

  public void onResume() {
    if (!isSupportAdjust) {
      return;
    }
    Adjust.onResume();
  }


  /**
   * Registered once by the constructor so that each activity's resume and pause reach Adjust. The
   * other five callbacks do nothing.
   */
  private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityResumed(Activity activity) {
      // No isSupportAdjust check is needed here, because these callbacks are registered only after
      // Adjust.onCreate has run.
      Adjust.onResume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
      Adjust.onPause();
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
  }

}
