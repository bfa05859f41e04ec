/*
 * Runs the SDK's runtime-permission flow through a singleton whose state sits in static fields, so
 * only one request is tracked at a time. requestPermissions drops permissions already held, shows
 * an explanation dialog and, once the user confirms, asks the system under request code 500021.
 * The host must pass the results to onRequestPermissionsResult and the settings return to
 * onActivityResult. A denial leads either to a retry dialog or to the app settings screen (code
 * 500020). The callback ends with onSuccess once the pending list is empty, or with onFail and the
 * names still missing, while requestingFlag keeps a second request from starting during an open
 * one.
 */
package com.fennolor.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.fennolor.sdk.http.ZLTimeCallbackListener;
import com.fennolor.sdk.plugin.floatView.ZLDialog;
import com.fennolor.sdk.plugin.floatView.ZLTipDialog;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the permission result callback type, but ActivityCompat delivers results to the
 * activity, so they reach this object only through a forwarded call.
 */
public class ZLPermissionUtils implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = ZLPermissionUtils.class.getSimpleName();

    public interface ZLGetPermissionCallBack {
        void onSuccess();
        void onFail(String msg);
    }

    /**
     * Set when a request starts and cleared on the paths that end it. While it is set,
     * requestPermissions fails new callers at once.
     */
    private boolean requestingFlag = false;//防止重复请求权限开关

    private static volatile ZLPermissionUtils instance;

    /**
     * This is the caller's own list, not a copy. Granted permissions are removed from it in place,
     * so it holds only those still missing, and it must be a mutable list.
     */
    private static List<String> curRequestPermissions;
    /**
     * The activity that runs the dialogs, the system requests and the resource lookups. It is set
     * by requestPermissions or by the first checkSelfPermission call, and cleared when it is found
     * destroyed.
     */
    private static Activity mActivity;
    /**
     * Set by getPermissions when the system request is made, and cleared after a success.
     */
    private static ZLGetPermissionCallBack curGetPermissionCallBack;

    /**
     * Lazy creation with a double check; the volatile field makes the published instance visible
     * to other threads.
     */
    public static ZLPermissionUtils getInstance() {
        if (instance == null) {
            synchronized (ZLPermissionUtils.class) {
                if (instance == null) {
                    instance = new ZLPermissionUtils();
                }
            }
        }
        return instance;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, int[] grantResults) {
        try {
            LogUtil.LogE(TAG + " onRequestPermissionsResult requestCode " + requestCode + " permissions "
                    + Arrays.toString(permissions) + " grantResults " + Arrays.toString(grantResults));
            if (mActivity == null) {
                LogUtil.LogE(TAG + " onRequestPermissionsResult mActivity is null!");
                return;
            }
            if (curRequestPermissions == null) {
                LogUtil.LogE(TAG + " onPermissionResult curRequestPermissions is null");
                return;
            }
            // Only results for the code used by getPermissions are handled; any other request made
            // by the host is ignored.
            if (requestCode != 500021) {
                LogUtil.LogE(TAG + " onRequestPermissionsResult curRequestCode not match this permission!");
                return;
            }
            // Removes each granted permission from the pending list by name. For example, asking
            // for [A, B] with results [GRANTED, DENIED] leaves [B], and the flow goes on to a
            // follow-up dialog.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    curRequestPermissions.remove(permissions[i]);
                }
            }

            if (curRequestPermissions.size() == 0) {
                requestingFlag = false;
                curGetPermissionCallBack.onSuccess();
                curGetPermissionCallBack = null;
            } else if (mActivity.isDestroyed()) {
                // The asking activity is gone, so no dialog can follow: the request fails and the
                // activity is let go.
                requestingFlag = false;
                mActivity = null;
                curGetPermissionCallBack.onFail(curRequestPermissions.toString());
            } else {
                // Only the first permission still missing decides which dialog appears. If the
                // system would show a rationale, the user can retry the request; otherwise the
                // dialog sends the user to the app settings screen.
                if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, curRequestPermissions.get(0))) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final ZLDialog dialog = new ZLDialog(mActivity);
                            dialog.setCancelable(false);
                            dialog.setContent(getResourceString("permission_request_popup_tips_content"));
                            dialog.setTitle(getResourceString("permission_title_action"));
                            dialog.setConfirmBtnText(getResourceString("permission_btn_sure"));
                            dialog.setCancelBtnText(getResourceString("permission_btn_refuse"));
                            dialog.setOnYesClickListener(new ZLDialog.OnYesClickListener() {
                                @Override
                                public void onYesClick() {
                                    // Asks again for what is still missing under the same code, so
                                    // this method runs again. requestingFlag stays set because the
                                    // request is still open.
                                    getPermission(requestCode, curRequestPermissions.toArray(new String[0]));
                                }
                            });

                            dialog.setOnNoClickListener(new ZLDialog.OnNoClickListener() {
                                @Override
                                public void onNoClick() {
                                    // Refusing ends the request: the flag is cleared and onFail
                                    // receives the remaining names.
                                    requestingFlag = false;
                                    curGetPermissionCallBack.onFail(curRequestPermissions.toString());
                                }
                            });

                            dialog.show();
                        }
                    });
                } else {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final ZLDialog dialog = new ZLDialog(mActivity);
                            dialog.setCancelable(false);
                            dialog.setContent(getResourceString("permission_setting_popup_tips_content"));
                            dialog.setTitle(getResourceString("permission_title_action"));
                            dialog.setConfirmBtnText(getResourceString("permission_btn_setting"));
                            dialog.setCancelBtnText(getResourceString("permission_btn_refuse"));
                            dialog.setOnYesClickListener(new ZLDialog.OnYesClickListener() {
                                @Override
                                public void onYesClick() {
                                    // Leaves the request open; the outcome comes back through
                                    // onActivityResult with code 500020.
                                    showPermissionSettings();
                                }
                            });

                            dialog.setOnNoClickListener(new ZLDialog.OnNoClickListener() {
                                @Override
                                public void onNoClick() {
                                    requestingFlag = false;
                                    curGetPermissionCallBack.onFail(curRequestPermissions.toString());
                                }
                            });
                            dialog.show();
                        }
                    });
                }
            }
        } catch (Exception e) {
            Log.e("", "", e);
            LogUtil.LogE(TAG + " onRequestPermissionsResult error! msg = " + e.getMessage());
        }
    }

    /**
     * Returns true when the permission is granted. If no mActivity is set, it also records
     * checkActivity as mActivity, so later dialogs and string lookups have an activity. A null
     * activity gives false, while an exception from the check itself counts as granted.
     */
    public boolean checkSelfPermission(Activity checkActivity, String permission) {
        LogUtil.LogI(TAG + " checkSelfPermission");
        if (checkActivity == null) {
            LogUtil.LogE(TAG + " checkSelfPermission checkActivity is null!");
            return false;
        }

        if (mActivity == null) {
            mActivity = checkActivity;
        }

        try {
            return ActivityCompat.checkSelfPermission(checkActivity, permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            Log.e("", "", e);
        }
        return true;
    }

    /**
     * Synchronized, so two threads cannot both see requestingFlag as false and start together. It
     * needs a non-empty mutable list, a callback and an activity; otherwise onFail is called if a
     * callback exists. Below API 23 there are no runtime permissions, so onSuccess comes at once.
     */
    public synchronized void requestPermissions(Activity activity, List<String> requestPermissionList, final ZLGetPermissionCallBack callback) {
        LogUtil.LogE(TAG + " requestPermissions start!");
        if (requestingFlag) {
            LogUtil.LogE(TAG + " ZLPermissionUtils requestPermissions requesting!");
            if (callback != null) {
                callback.onFail(requestPermissionList == null ? "null" : requestPermissionList.toString());
            }
            // A rejected caller also starts a timer, which can clear a flag left set by a request
            // whose activity is gone.
            TimerUtil.startTimer(1, 5, new ZLTimeCallbackListener() {

                @Override
                public void onStopTimer() {
                    // Only a request whose activity is gone, and so can never end, stops guarding.
                    if (mActivity == null || mActivity.isDestroyed()) {
                        requestingFlag = false;
                    }
                }

                @Override
                public void onPerTimeChange() {

                }

                @Override
                public void onStartTimer() {

                }
            });
            return;
        }
        requestingFlag = true;

        if (requestPermissionList == null || requestPermissionList.size() == 0 || callback == null || activity == null) {
            LogUtil.LogE(TAG + " requestPermissions params error!");
            if (callback != null) {
                requestingFlag = false;
                callback.onFail(requestPermissionList == null ? "null" : requestPermissionList.toString());
            } else {
                LogUtil.LogE(TAG + " requestPermissions params error zlGetPermissionCallBack null!");
            }
            return;
        }

        mActivity = activity;
        // The list is taken as it is, so the filtering below also changes the caller's list.
        curRequestPermissions = requestPermissionList;
        if (Build.VERSION.SDK_INT < 23) {
            requestingFlag = false;
            callback.onSuccess();
            return;
        }

        // Removes permissions already held. The empty check sits inside the loop, so once the last
        // one is removed onSuccess is called and no dialog is shown.
        Iterator<String> iterator = curRequestPermissions.iterator();
        while (iterator.hasNext()) {
            String permission = iterator.next();
            if (checkSelfPermission(mActivity, permission)) {
                LogUtil.LogI(TAG + " 已获取相关权限:" + permission);
                iterator.remove();
            }

            if (curRequestPermissions.size() == 0) {
                requestingFlag = false;
                callback.onSuccess();
                return;
            }
        }

        // Shows the explanation first, and makes the system request only after the user confirms.
        // The dialog is set as not cancelable.
        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final ZLTipDialog dialog = new ZLTipDialog(mActivity);
                    dialog.setCancelable(false);
                    StringBuffer tips = new StringBuffer();
                    tips.append(getResourceString("permission_external_storage_request"))
                            .append("\n\n")
                            .append(getResourceString("permission_external_storage"));
                    dialog.setContent(tips.toString());
                    dialog.setTitle(getResourceString("permission_title_request"));
                    dialog.setOnYesClickListener(new ZLTipDialog.OnYesClickListener() {
                        @Override
                        public void onYesClick() {
                            // Turns the pending list into an array at the moment of confirmation,
                            // so the array holds only what was still missing then.
                            getPermissions(curRequestPermissions.toArray(new String[0]), callback);
                        }
                    });
                    dialog.show();
                }
            });
        } catch (Exception e) {
            Log.e("", "", e);
            LogUtil.LogE(TAG + " 开始权限请求时，出现异常");
        }
    }


    /**
     * Stores the callback where the result handlers can reach it, then makes the request under
     * 500021, the only code onRequestPermissionsResult accepts.
     */
    private void getPermissions(String[] permissions, ZLGetPermissionCallBack callback) {
        LogUtil.LogE(TAG + " 获取了如下权限：" + Arrays.toString(permissions));
        curGetPermissionCallBack = callback;

        getPermission(500021, permissions);
    }

    /**
     * Posts the system request to mActivity's UI thread, so it can be called from dialog listeners
     * or from other threads.
     */
    private void getPermission(final Integer getPermissionCode, final String[] permissions) {
        LogUtil.LogE(TAG + " getPermission start!");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(mActivity, permissions, getPermissionCode);
            }
        });
    }

    /**
     * Opens this app's detail page in system settings for result code 500020, which
     * onActivityResult uses to resume the flow. The flag is cleared as the page opens.
     */
    private void showPermissionSettings() {
        LogUtil.LogE(TAG + " showPermissionSettings start!");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestingFlag = false;
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", mActivity.getApplicationContext().getPackageName(), null);
                intent.setData(uri);
                mActivity.startActivityForResult(intent, 500020);
            }
        });
    }

    /**
     * Looks up a string resource by name in mActivity's package. When there is no activity, or the
     * name is not found and getString throws, it returns the key itself, so dialogs show the key
     * text instead of failing.
     */
    public static String getResourceString(String key) {
        if (mActivity == null) {
            LogUtil.LogE(TAG + "getResourceString mActivity is null!");
            return key;
        }

        try {
            int zlKey = mActivity.getResources().getIdentifier(key, "string", mActivity.getPackageName());
            return mActivity.getResources().getString(zlKey);
        } catch (Exception e) {
            Log.e("", "", e);
            LogUtil.LogE(TAG + "getResourceString get string error!");
        }
        return key;
    }

    /**
     * Must be forwarded by the host activity, and handles only code 500020. It re-checks each
     * pending permission after the settings screen, then calls onSuccess if none remain, or shows
     * a dialog whose confirmation ends the request with onFail. After an earlier success the
     * callback is null, so this returns early.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.LogE(TAG + " onActivityResult requestCode " + requestCode + " resultCode " + resultCode + " data " + (data == null ? "null" : data.toString()));
        if (requestCode != 500020) {
            LogUtil.LogI(TAG + "onActivityResult not getPermission setting back!");
            return;
        }
        if (mActivity == null || curGetPermissionCallBack == null) {
            LogUtil.LogE(TAG + " onActivityResult data info error!");
            return;
        }

        if (curRequestPermissions == null) {
            LogUtil.LogE(TAG + " onActivityResult curRequestPermissions is null");
            return;
        }

        Iterator<String> iterator = curRequestPermissions.iterator();
        while (iterator.hasNext()) {
            String permission = iterator.next();
            if (checkSelfPermission(mActivity, permission)) {
                iterator.remove();
            }
        }

        if (curRequestPermissions.size() == 0) {
            curGetPermissionCallBack.onSuccess();
        } else {

            // Built on the thread that delivered the activity result, without being posted to the
            // UI thread.
            final ZLTipDialog tipDialog = new ZLTipDialog(mActivity);
            tipDialog.setCancelable(false);
            tipDialog.setContent(getResourceString("permission_deny_close_game"));
            tipDialog.setTitle(getResourceString("permission_title_request"));
            tipDialog.setOnYesClickListener(new ZLTipDialog.OnYesClickListener() {
                @Override
                public void onYesClick() {
                    requestingFlag = false;
                    curGetPermissionCallBack.onFail(curRequestPermissions.toString());
                }
            });
            tipDialog.show();
        }
    }

}
