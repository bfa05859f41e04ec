/*
 * Holds one queued upload entry, set once in the constructor and read in LogUpload.uploadNext,
 * where extra1 and extra2 become the step_table and step_number arguments of the native report.
 */
package com.fennolor.log.upload;

public class UploadLogBean {
    private String mStepCode;
    private String mExtra1;
    private String mExtra2;
    private String mLog;

    public UploadLogBean(String stepCode, String extra1, String extra2, String log) {
        this.mStepCode = stepCode;
        this.mExtra1 = extra1;
        this.mExtra2 = extra2;
        this.mLog = log;
    }

    public String getStepCode() {
        return mStepCode;
    }

    public String getExtra1() {
        return mExtra1;
    }

    public String getExtra2() {
        return mExtra2;
    }

    public String getLog() {
        return mLog;
    }
}
