/*
 * Downloads one URL to a file on a background thread, resuming from the file's current length with
 * an HTTP Range request and throttling the write rate. doInBackground runs doDownloadWorkOnce and
 * retries it after failures, and onPostExecute turns the final status into a DownloadListener call
 * on the main thread. Progress goes out as a fraction of the server's content length in steps of
 * more than half a percent, with an estimated byte delta. Pause and cancel only set flags that the
 * read loop checks after each read.
 */
package com.fennolor.offline.download;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask extends AsyncTask<String, Float, Integer> {

    public static final int TYPE_SUCCESS = 0;
    public static final int TYPE_FAILED = 1;
    public static final int TYPE_PAUSED = 2;
    public static final int TYPE_CANCELED = 3;

    private DownloadListener listener;

    /**
     * Set by cancelDownload and pauseDownload from the binder and read in the read loop of
     * doDownloadWorkOnce.
     */
    private boolean isCanceled = false;

    private boolean isPaused = false;

    /**
     * Fraction of the file last passed to the listener; doDownloadWorkOnce starts it at the resume
     * point so bytes already on disk are not counted again.
     */
    private float lastProgress;

    private long downloadTotalLength = 1024 * 1024 * 100;

    private long downloadLimitSpeed = 1 << 22;

    private final int MAX_RETRY_COUNT = 3;

    private final int[] RETRY_TIMES = {1000, 2000, 4000};

    private int retryCount = 0;

    /**
     * Its downloadedTotalLength gains the file's content length on each success.
     */
    private DownloadService.DownloadBinder mDownloadBinder;

    public DownloadTask(DownloadListener listener, long downloadTotalLength, long downloadLimitSpeed, DownloadService.DownloadBinder downloadBinder) {

        this.listener = listener;
        // An expected size of zero or less falls back to 1 GiB; this value scales the byte
        // estimates in onProgressUpdate and is what getDownloadTotalLength returns.
        if (downloadTotalLength > 0) {
            this.downloadTotalLength = downloadTotalLength;
        } else {
            this.downloadTotalLength = 1024 * 1024 * 1024L;
        }

        this.downloadLimitSpeed = downloadLimitSpeed;

        mDownloadBinder = downloadBinder;
    }

    @Override
    protected Integer doInBackground(String... params) {

        String downloadUrl = params[0];
        String downloadDirectory = params[1];

        Integer errorCode = doDownloadWorkOnce(downloadUrl, downloadDirectory);

        // 需要重试机制
        while (errorCode == TYPE_FAILED) {
            // Retry trace: retryCount 1, 2 and 3 sleep 1000, 2000 and 4000 ms before another
            // attempt; at 4 the loop breaks, so at most four attempts run. Pause and cancel end
            // the loop at once.
            retryCount = retryCount + 1;
            if (retryCount > MAX_RETRY_COUNT) {
                break;
            }

            long retryTime = RETRY_TIMES[retryCount - 1];

            try {
                Thread.sleep(retryTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Log.i("ZLOfflineDownload", "ready to begin new download after fail " + Integer.toString(retryCount));

            errorCode = doDownloadWorkOnce(downloadUrl, downloadDirectory);
        }

        return errorCode;
    }

    private Integer doDownloadWorkOnce(String downloadUrl, String downloadDirectory)
    {
        InputStream is = null;
        RandomAccessFile savedFile = null;
        File file = null;

        try
        {

            long downloadedLength = 0;
            // The name keeps its leading slash, e.g. a URL ending in /files/data.pak gives
            // /data.pak.
            String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/"));
            String directory = downloadDirectory;
            if (downloadDirectory.isEmpty()) {
                directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
            }

            // The test uses the passed path, not the fallback: /sdcard/game becomes
            // /sdcard/game/data.pak, /sdcard/game/data.pak stays as it is, and an empty path
            // becomes the public Downloads folder plus /data.pak.
            int lastPathDot = downloadDirectory.lastIndexOf('.');
            int lastPathSlash = downloadDirectory.lastIndexOf('/');
            if (lastPathDot == -1 || lastPathDot < lastPathSlash) {
//没有后缀, 或者后缀在/前面说明是个目录
                downloadDirectory = directory + fileName;
            }
            file = new File(downloadDirectory);

            if (file.exists())
            {
                downloadedLength = file.length();
            }

            // A full GET is made just to read the length; 0 means an unsuccessful status.
            long contentLength = getContentLength(downloadUrl);
            if (contentLength == 0)
            {
                return TYPE_FAILED;
            } else if (contentLength == downloadedLength)
            {
                mDownloadBinder.downloadedTotalLength += contentLength;
                return TYPE_SUCCESS;
            }

            lastProgress = downloadedLength * 1f / contentLength;

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .addHeader("RANGE", "bytes=" + downloadedLength + "-")
                    .addHeader("Accept-Encoding", "identity")//避免出现zip被进行二次压缩导致文件大小与实际大小不符
                    .url(downloadUrl)
                    .build();
            Response response = client.newCall(request).execute();
            if (response != null && response.isSuccessful())
            {
                // Any answer but 206 ignored the range and holds the whole file, so it is written
                // from the start.
                if (response.code() != 206)
                {
                    downloadedLength = 0;
                }
                is = response.body().byteStream();
                // rw creates the file if missing; the seek puts writes after the kept bytes, or at
                // 0 when the server sent the whole file.
                savedFile = new RandomAccessFile(file, "rw");
                savedFile.seek(downloadedLength); // 跳过已下载的字节
                // With the default 1 << 22 this is a 4 MiB array, so one read can deliver a whole
                // throttle quantum.
                byte[] b = new byte[(int)downloadLimitSpeed];
                long downloadLength = 0; //记录已下载的文件长度
                long totalRead = 0;
                long totalReadStart = System.currentTimeMillis();
                int len;
                while ((len = is.read(b)) != -1)
                {
                    // The flags are seen only after a read returns data; the partial file stays on
                    // disk for a later resume.
                    if (isCanceled)
                    {
                        return TYPE_CANCELED;
                    } else if (isPaused) {
                        return TYPE_PAUSED;
                    } else
                    {

                        downloadLength += len;
                        savedFile.write(b, 0, len);

                        // 限速: 每下载downloadLimitSpeed字节至少耗时1秒
                        if ((downloadLength - totalRead) >= downloadLimitSpeed) {
                            // Example with the default 4 MiB: if 4 MiB took 300 ms, the thread
                            // sleeps 700 ms, capping the rate near 4 MiB per second.
                            long cost = System.currentTimeMillis() - totalReadStart;
                            if (cost < 1000) {
                                try {
                                    Thread.sleep(1000 - cost);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            totalRead = downloadLength;
                            totalReadStart = System.currentTimeMillis();
                        }

                        float now_progress = (downloadLength + downloadedLength) * 1f / contentLength;

                        publishProgress(now_progress);
                    }
                }
                response.body().close();
                // The full content length is added even when part of it came from an earlier run.
                mDownloadBinder.downloadedTotalLength = mDownloadBinder.downloadedTotalLength + contentLength;
                return TYPE_SUCCESS;
            } else if (response != null)
            {
                response.close();
            }
        } catch (Exception e)
        {
            // Any exception, including one from getContentLength, falls through to TYPE_FAILED so
            // the retry loop runs.
            e.printStackTrace();
        }
        finally
        {
            // Runs on every return, including pause and cancel, so the stream and file are closed.
            try
            {
                if (is != null)
                {
                    is.close();
                }
                if (savedFile != null)
                {
                    savedFile.close();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return TYPE_FAILED;
    }

    /**
     * Returns the body length of a plain GET, or 0 on any unsuccessful status; an IOException
     * propagates to the caller's catch.
     */
    private long getContentLength(String downloadUrl) throws IOException
    {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(downloadUrl)
                .build();
        Response response = client.newCall(request).execute();
        if (response != null && response.isSuccessful())
        {
            long contentLength = response.body().contentLength();
            response.body().close();
            return contentLength;
        }
        if (response != null)
        {
            response.close();
        }
        return 0;
    }

    /**
     * The expected size from the constructor, not the bytes written;
     * DownloadService.resumeDownload hands it to the replacement task.
     */
    public long getDownloadTotalLength() { return downloadTotalLength; }

    public void cancelDownload()
    {
        isCanceled = true;
    }

    public void pauseDownload() { isPaused = true;}

    public boolean isDownloadPaused() { return isPaused; }

    public void resumeDownload() {
        listener.onResume();
        isPaused = false;

    }

    @Override
    protected void onPostExecute(Integer status) {

        switch (status) {
            case TYPE_SUCCESS:
                listener.onSuccess();
                break;
            case TYPE_FAILED:
                listener.onFailed();
                break;
            case TYPE_PAUSED:
                listener.onPaused();
                break;
            case TYPE_CANCELED:
                listener.onCanceled();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        Float progress = values[0];
        // Only increases of more than half a percent are reported. Example: lastProgress 0.100,
        // progress 0.106 and an expected 209,715,200 bytes give about 0.006 × 209,715,200 ≈
        // 1,258,291 bytes.
        if (progress > lastProgress + 0.005) {
            long downloadDifLength = (long)((progress - lastProgress) * downloadTotalLength);
            listener.onProgress(progress, downloadDifLength);
            lastProgress = progress;
        }
    }
}
