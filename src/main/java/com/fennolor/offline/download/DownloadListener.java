package com.fennolor.offline.download;

/**
 * What a DownloadTask reports to DownloadService.
 */
public interface DownloadListener {
    /**
     * @param progress       the file's fraction, 0 to 1
     * @param downloadLength the bytes since the previous report
     */
    void onProgress(float progress, long downloadLength);

    void onSuccess();

    void onFailed();

    void onPaused();

    void onCanceled();

    void onResume();
}
