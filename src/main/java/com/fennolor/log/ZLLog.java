/*
 * Process-wide logger singleton that sends each entry to logcat when printing is on, to a per-day
 * file under mPath when saving is on, and to LogUpload for level filtering and native upload. The
 * two-argument d, i, w and e format a pipe-separated line for the file and pass the raw tag and
 * message to LogUpload, while the one-argument d only prints and saves. Setting the path or the
 * retention days sweeps that directory and deletes files whose names are not a recent date, so
 * entries logged before setPath are never saved.
 */
package com.fennolor.log;

import android.util.Log;

import com.fennolor.log.constants.LogLevel;
import com.fennolor.log.upload.LogUpload;
import com.fennolor.log.utils.FileUtil;
import com.fennolor.log.utils.TimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ZLLog implements IZLLog {
    private static final String TAG = "zulongsdklog";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile ZLLog instance = null;

    private String mPath;
    /**
     * Retention window used by isValidFile: a file whose date is this many whole days old, or
     * older, is deleted at the next sweep.
     */
    private int mClearDay = 7;
    private boolean mPrintEnabled = false;
    private boolean mSaveEnabled = false;
    private String mPackageName = "";
    private LogUpload logUpload;

    private ZLLog() {
        logUpload = new LogUpload();
        // mPath is still null here, so this sweep returns at once; files are only swept after
        // setPath or setClearDay.
        clearExpiredLogFile();
    }

    public static ZLLog getInstance() {
        if (instance == null) {
            synchronized (ZLLog.class) {
                if (instance == null) {
                    instance = new ZLLog();
                }
            }
        }
        return instance;
    }


    /************** IZLLog ************/

    public void setPath(String path) {
        mPath = path;
        clearExpiredLogFile();
    }

    public void setClearDay(int clearDay) {
        mClearDay = clearDay;
        clearExpiredLogFile();
    }

    public void setPrintEnabled(boolean printable) {
        mPrintEnabled = printable;
        if (!printable) {
            // 禁止打印时，校验上级目录是否存在开启打印文件
            if (mPath == null || !mPath.contains("/")) {
                return;
            }
            // Strips the last segment: for mPath "/sdcard/game/logs" the name is "logs" and
            // newPath is "/sdcard/game".
            String[] split = mPath.split("/");
            int length = split.length;
            String name = split[length - 1];
            String newPath = mPath.substring(0, mPath.length() - name.length() - 1);
            if (FileUtil.isFileExist(newPath, "sdklogprint.txt")) {
                mPrintEnabled = true;
            }
        }
    }

    public void setSaveEnabled(boolean saveable) {
        mSaveEnabled = saveable;
    }

    public void setLogLevel(LogLevel logLevel) {
        // The level filters uploads only; logcat and file output still receive every level.
        logUpload.setLogLevel(logLevel);
    }

    public void setUploadEnabled(boolean uploadable) {
        logUpload.setUploadEnabled(uploadable);
    }

    public void setDaizongParameter(String appId, String appPackageName, String appVersion, String svnVersion) {
        mPackageName = appPackageName;
        logUpload.setDaizongParameter(appId, appPackageName, appVersion, svnVersion);
    }

    /************** d.i.e.w.e... ************/


    public void d(String message) {
        if (mPrintEnabled) {
            Log.d(TAG, message);
        }

        // Unlike the two-argument overload, this never reaches LogUpload.
        saveLog(formatLog("", message, LogLevel.DEBUG));
    }

    public void d(String tag, String message) {
        if (mPrintEnabled) {
            Log.d(TAG, tag + "|" + message);
        }
        saveAndUploadLog(tag, message, LogLevel.DEBUG);
    }


    public void i(String tag, String message) {
        if (mPrintEnabled) {
            Log.i(TAG, tag + "|" + message);
        }
        saveAndUploadLog(tag, message, LogLevel.INFO);
    }

    public void w(String tag, String message) {
        if (mPrintEnabled) {
            Log.w(TAG, tag + "|" + message);
        }

        saveAndUploadLog(tag, message, LogLevel.WARN);
    }

    public void e(String tag, String message) {
        if (mPrintEnabled) {
            Log.e(TAG, tag + "|" + message);
        }

        saveAndUploadLog(tag, message, LogLevel.ERROR);
    }

    public void e(String tag, Exception e) {
        // getMessage can be null; formatLog then leaves the message column empty.
        String message = e.getMessage();
        if (mPrintEnabled) {
            Log.e(TAG, tag);
            Log.e(TAG, "", e);
        }

        saveAndUploadLog(tag, message, LogLevel.ERROR);
    }

    private void saveAndUploadLog(String tag, String message, LogLevel level) {
        saveLog(formatLog(tag, message, level));
        // The tag doubles as the step code, and the role and user fields are sent as empty
        // strings.
        logUpload.upload(tag, "", "", message, level);
    }

    /***************** private method ***************/

    /**
     * 将传入的消息写入日志文件
     *
     * @param logMessage 将消息格式化后的日志内容
     */
    private void saveLog(String logMessage) {
        if (mPath == null) {
            return;
        }
        if (!mSaveEnabled) {
            return;
        }
        // isValidFile later parses the name before the dot as yyyy-MM-dd; a file whose name does
        // not parse is deleted at the next sweep.
        String date = TimeUtil.getDate() + ".log";
        /* 将消息写入文件 */
        FileUtil.appendMessage(mPath, date, logMessage + "\n");
    }


    /**
     * 截取文件夹下创建的文件，如果创建时间超出范围，则删除
     */
    private void clearExpiredLogFile() {
        if (mPath == null) {
            return;
        }
        String[] fileList = FileUtil.getFiles(mPath);
        if (fileList == null || fileList.length == 0) {
            return;
        }
        for (String fileName : fileList) {
            // Any file that fails the check is deleted, including unrelated files placed in this
            // directory.
            if (!isValidFile(fileName)) {
                FileUtil.deleteFile(mPath, fileName);
            }
        }
    }

    /**
     * 文件是否创建在合理时间内
     *
     * @param fileName 要校验的文件
     */
    private boolean isValidFile(String fileName) {
        if (fileName == null) {
            return false;
        }

        if (fileName.contains(".")) {
            fileName = fileName.split("\\.")[0];
        }
        if (!TimeUtil.isDate(fileName)) {
            return false;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        try {
            date = sdf.parse(fileName);
        } catch (ParseException e) {
            Log.e("", "", e);
            return false;
        }
        Date now = new Date();
        // Whole days elapsed, truncated toward zero: a name dated three days ago parses to that
        // day's midnight and gives 3, kept while mClearDay is 7. A name dated tomorrow also
        // truncates to 0 and is kept, while two or more days ahead gives a negative count and is
        // deleted.
        int days = (int) ((now.getTime() - date.getTime()) / (1000 * 3600 * 24));

        return days < mClearDay && days >= 0;
    }

    /**
     * 格式化日志
     *
     * @param stepCode  标签内容 需要传入时才拼接 空字符串和null不拼接
     * @param Log       主要内容
     */
    private String formatLog(String stepCode, String Log, LogLevel level) {
        // Always yields four pipe-separated columns, e.g. tag "login" with a null message at INFO
        // gives "<time>|INFO|login|".
        String msg = TimeUtil.getDateTime() + "|";
        if (level != null) {
            msg += level.toString();
        }
        msg += "|";
        if (stepCode != null && !"".equals(stepCode)) {
            msg += stepCode;
        }
        msg += "|";
        if (Log != null && !"".equals(Log)) {
            msg += Log;
        }

        return msg;
    }
}
