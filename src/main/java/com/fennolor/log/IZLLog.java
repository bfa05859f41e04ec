/*
 * Contract for a logger whose setters choose logcat printing, dated file saving and upload, and
 * whose d, i, w and e methods emit entries at the matching level.
 */
package com.fennolor.log;

import com.fennolor.log.constants.LogLevel;

public interface IZLLog {
    void setPath(String path);

    void setClearDay(int clearDay);

    void setPrintEnabled(boolean printable);

    void setSaveEnabled(boolean saveable);

    void setLogLevel(LogLevel logLevel);

    void setUploadEnabled(boolean uploadable);

    void setDaizongParameter(String appId, String appPackageName, String appVersion, String svnVersion);


    void d(String message);

    void d(String tag, String message);

    void i(String tag, String message);

    void w(String tag, String message);

    void e(String tag, String message);

    void e(String tag, Exception e);
}
