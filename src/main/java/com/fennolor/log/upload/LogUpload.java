/*
 * Filters entries by level, holds them in a bounded in-memory queue and sends them through DaiZong
 * once the app parameters have been registered natively. Non-empty parameters are stored even
 * while upload is disabled, and each upload call retries registration with them until the native
 * call returns true. Until then entries accumulate; afterwards every upload drains the whole
 * backlog. upload and setDaizongParameter are synchronized and uploadNext runs only from upload,
 * so the queue is touched under the instance lock.
 */
package com.fennolor.log.upload;

import android.text.TextUtils;
import android.util.Log;

import com.fennolor.daizong.DaiZong;
import com.fennolor.log.constants.LogLevel;

import java.util.LinkedList;
import java.util.List;

public class LogUpload {

    /**
     * Entries waiting for the parameters beyond this many drop the oldest.
     */
    private static final int MAX_QUEUED_LOG_COUNT = 1000;

    private LogLevel mLogLevel = LogLevel.DEBUG;
    /**
     * Set only by a true native result; after that setDaizongParameter ignores every call, so the
     * parameters can no longer change.
     */
    private boolean isDaizongParameterSet = false;
    private boolean mUpLoadEnabled = false;
    private boolean uploading = false;
    private String mAppId = "";
    private String mAppPackageName = "";
    private String mAppVersion = "";
    private String mSvnVersion = "";
    private List<UploadLogBean> mLogList;

    public LogUpload() {
        mLogList = new LinkedList<>();
    }

    public void setLogLevel(LogLevel logLevel) {
        mLogLevel = logLevel;
    }

    public void setUploadEnabled(boolean uploadable) {
        mUpLoadEnabled = uploadable;
    }

    public synchronized void setDaizongParameter(String appId, String appPackageName, String appVersion, String svnVersion) {
        if (isDaizongParameterSet) {
            return;
        }
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appPackageName) || TextUtils.isEmpty(appVersion) || TextUtils.isEmpty(svnVersion)) {
            return;
        }
        mAppId = appId;
        mAppPackageName = appPackageName;
        mAppVersion = appVersion;
        mSvnVersion = svnVersion;

        // The values stay stored while upload is off, so a later upload call can register with
        // them.
        if (!mUpLoadEnabled) {
            return;
        }
        try {
            // A false result leaves the flag unset, so the next upload call tries again.
            isDaizongParameterSet = DaiZong.dzZLSetSdkParams(appId, appPackageName, appVersion, svnVersion);
        } catch (NoSuchMethodError | NoClassDefFoundError | Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传日志 dzLogZLSDKStepLogReport
     */
    public synchronized void upload(String stepCode, String roleId, String userId, String log, LogLevel level) {
        if (!mUpLoadEnabled) {
            return;
        }
        // Retries registration with the stored values; after the first success this returns
        // immediately.
        setDaizongParameter(mAppId, mAppPackageName, mAppVersion, mSvnVersion);
        // 当前log等级小于设置的统一流入代充的等级则不流入代充
        if (level.ordinal() < mLogLevel.ordinal()) {
            return;
        }
        UploadLogBean uploadLogBean = new UploadLogBean(stepCode, roleId, userId, log);
        // With 1000 entries already queued, the head is removed before adding, so the size stays
        // at 1000.
        if (mLogList.size() >= MAX_QUEUED_LOG_COUNT) {
            mLogList.remove(0);
        }
        mLogList.add(uploadLogBean);

        // Entries stay queued until the parameters are accepted, then the backlog is sent.
        if (!isDaizongParameterSet) {
            return;
        }
        uploadNext();
    }

    /**
     * 从日志列表的头部取出日志并上传
     */
    private void uploadNext() {
        if (uploading) {
            return;
        }
        // The loop drains the whole queue.
        while (mLogList != null && mLogList.size() > 0) {
            uploading = true;
            try {
                // The entry is removed before the native call, so one that fails is dropped rather
                // than retried.
                UploadLogBean logBean = mLogList.remove(0);
                DaiZong.dzLogZLSDKStepLogReport(logBean.getStepCode(), logBean.getExtra1(), logBean.getExtra2(), logBean.getLog());
            } catch (UnsatisfiedLinkError | NoSuchMethodError | NoClassDefFoundError | Exception e) {
                Log.e("", "", e);
            }
            uploading = false;
        }
    }

}
