/*
 * Runs a bound Android service that downloads a batch of files one at a time and reports each step
 * to native code. Callers use DownloadBinder: AddDownloadTask starts a file at once when no
 * DownloadTask exists and otherwise queues it, and each success in MyDownloadListener starts the
 * next queued entry until the queue is empty. The binder, the listener and the failure path share
 * the fields downloadTask, downloadUrl and downloadDirectory, which describe the current file. A
 * connectivity receiver pauses the task off Wi-Fi unless mobile downloads are allowed. It resumes
 * the task by starting a new one that continues from the bytes on disk.
 */
package com.fennolor.offline.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.epicgames.ue4.GameActivity;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

public class DownloadService extends Service {

    public static final String WIFI = "Wi-Fi";
    public static final String ANY = "Any";

    private static final String NOTIFICATION_CHANNEL_ID = "fennolor-offlinedownload-notification-channel-id";
    private static final CharSequence NOTICATION_CHANNEL_NAME = "fennolor-offlinedownload-notification-channel";
    private static final String NOTIFICATION_GROUP_ID = "fennolor-offlinedownload-notification-group-id";
    /**
     * Static, so the notification channel is created once per process on Android O and later, not
     * once per service instance.
     */
    private static boolean bChannelExists = false;

    /**
     * The one task that may run; null means none, and startDownload creates a task only while it
     * is null. The success, failure and cancel callbacks reset it, while a paused task stays here
     * until resumeDownload replaces it.
     */
    private DownloadTask downloadTask;

    /**
     * The file most recently passed to startDownload, set even when its space check fails;
     * onTaskFailed and resumeDownload read these two fields.
     */
    private String downloadUrl;

    private String downloadDirectory;

    private DownloadListener listener;

    /**
     * Entries wait here while a task exists; AddDownloadTask offers them and onSuccess polls them
     * one at a time, always under the binder's lock.
     */
    private Queue<DownloadInfo> donwnload_queue = new LinkedList<>();

    class DownloadInfo {
        public DownloadInfo(String downloadUrl, String downloadDirectory, long expectDownloadSize)
        {
            this.downloadUrl = downloadUrl;
            this.downloadDirectory = downloadDirectory;
            this.expectDownloadSize = expectDownloadSize;
        }

        private String downloadUrl;
        private String downloadDirectory;
        private long expectDownloadSize;
    }

    private DownloadBinder mBinder = new DownloadBinder();

    /**
     * Batch totals: AddDownloadTask sums the expected sizes and the bytes already on disk,
     * onProgress adds estimated increments, and cancelDownload resets both.
     */
    public long expectDownloadTotalLength = 0;
    public long alreadyDownloadTotalLength = 0;

    /**
     * 1 << 22 is 4,194,304 bytes; each new DownloadTask copies it as both its read buffer size and
     * the bytes it lets through per second.
     */
    public long downloadLimitSpeed = 1 << 22;

    private String sPref = WIFI;

    private boolean shouldDownloadWhenNoWifi = false;

    private NetworkReceiver receiver = new NetworkReceiver();

    /**
     * Per-file result codes sent here: 0 success, -1 failure, -2 paused, -3 resumed, -4 canceled.
     */
    public native void nativeOnDownloadCallBack(String url, String directory, int result);

    /**
     * Batch result codes: 0 when the queue is finished, -1 on cancel, -2 on failure.
     */
    public native void nativeOnAllDownloadCallBack(int result);

    /**
     * Receives the task's fraction of the current file, from 0 to 1, not the batch percentage.
     */
    public native void nativeOnDownloadProgressBack(String url, String directory, float progress);

    /**
     * Captures one file's url and directory, so its callbacks name that file even after the
     * service fields move on to the next one.
     */
    class MyDownloadListener implements DownloadListener {

        private String downloadUrl;
        private String downloadDirectory;

        public MyDownloadListener(String download_url, String download_directory) {
            this.downloadUrl = download_url;
            this.downloadDirectory = download_directory;
        }

        @Override
        public void onProgress(float progress, long downloadlenth) {

            // downloadlenth is an estimate derived from the fraction and the task's expected size,
            // so the batch total is approximate.
            alreadyDownloadTotalLength = alreadyDownloadTotalLength + downloadlenth;

            float progress_per;

            // Integer percent of the batch: 157,286,400 of 629,145,600 bytes gives 25. With no
            // expected total the bar shows 100.
            if (expectDownloadTotalLength != 0) {
                progress_per = alreadyDownloadTotalLength * 100 / expectDownloadTotalLength;
            } else {
                progress_per = 100;
            }

            // The title shows the batch size in whole MiB, for example 629,145,600 bytes as 600; a
            // string resource with a %s placeholder replaces the English default.
            String title = String.format(getResourceStringOrDefault(getPackageName(), "downloading_progress", "Downloading %s mb"), Long.toString(expectDownloadTotalLength / 1024 / 1024));

            // Every notification of the service uses id 1, so each one replaces the last.
            getNotificationManager().notify(1, getNotification(title, (int) progress_per));
            nativeOnDownloadProgressBack(downloadUrl, downloadDirectory, progress);
        }

        @Override
        public void onSuccess() {

            // Cleared first because startDownload below only creates a task while downloadTask is
            // null.
            downloadTask = null;
            nativeOnDownloadCallBack(downloadUrl, downloadDirectory, 0);
            // Queued files chain from here, one started per success, until poll returns null.
            DownloadInfo info = mBinder.tryGetNextDownloadInfo();
            if (info != null) {
                mBinder.startDownload(info.downloadUrl, info.downloadDirectory, info.expectDownloadSize);
            } else {
                // Leaving the foreground removes its notification, so a plain one at 100 percent
                // is posted afterwards.
                stopForeground(true);
                String title = getResourceStringOrDefault(getPackageName(), "download_success", "Download Finish");
                getNotificationManager().notify(1, getNotification(title, 100));
                Log.i("ZLOfflineDownload", "下载成功");
                nativeOnAllDownloadCallBack(0);

            }

        }

        @Override
        public void onFailed() {
            onTaskFailed();
        }

        @Override
        public void onCanceled() {
            downloadTask = null;
            stopForeground(true);
            Log.i("ZLOfflineDownload", "下载取消");
            nativeOnDownloadCallBack(downloadUrl, downloadDirectory, -4);
            nativeOnAllDownloadCallBack(-1);
        }

        @Override
        public void onPaused() {
            // downloadTask is kept, so hasDownloadTask stays true, AddDownloadTask keeps queueing,
            // and the receiver can find the paused task to resume.
            Log.i("ZLOfflineDownload", "下载暂停");
            nativeOnDownloadCallBack(downloadUrl, downloadDirectory, -2);
        }

        @Override
        public void onResume() {
            Log.i("ZLOfflineDownload", "下载唤醒");
            nativeOnDownloadCallBack(downloadUrl, downloadDirectory, -3);
        }
    }


    public class DownloadBinder extends Binder {

        public long downloadedTotalLength = 0;

        /**
         * Checks free space, then starts a task and enters the foreground; off Wi-Fi with mobile
         * downloads disallowed, the task is started and flagged paused at once.
         */
        public void startDownload(String url, String directory, long expectDownloadTotalLength) {

            // Every caller gets here with no task running, so the fields name this file, which a
            // failed space check then reports.
            downloadUrl = url;
            downloadDirectory = directory;
            long freeSpace = getAvailableSpaceInBytes();
            // Expecting 500 MB requires 1,000 MB free. A zero or negative expected size always
            // passes.
            long needSpace = expectDownloadTotalLength * 2;
            Log.i("ZLOfflineDownload", String.format("free space is %d, need space %d", freeSpace, needSpace));

            // 剩余空间必须至少是需要空间的2倍
            if(freeSpace < needSpace){
                Log.i("ZLOfflineDownload", String.format("No enough space, free space is %d, need space %d", freeSpace, needSpace));
                onTaskFailed();
                return;
            }

            if (downloadTask == null) {
                listener = new MyDownloadListener(downloadUrl, downloadDirectory);
                downloadTask = new DownloadTask(listener, expectDownloadTotalLength, downloadLimitSpeed, this);
                // execute hands url and path to doInBackground on a background thread; results
                // come back through listener.
                downloadTask.execute(downloadUrl, downloadDirectory);
                String title = getResourceStringOrDefault(getPackageName(), "downloading", "Downloading");
                startForeground(1, getNotification(title, 0));
                Log.i("ZLOfflineDownload", "下载中...");
                // The new task stops at its first read, reports -2, and waits for the network
                // receiver to resume it.
                if (!isWifiConn() && !shouldDownloadWhenNoWifi) {
                    Log.i("ZLOfflineDownload", "start download, not wifi, pause");
                    title = getResourceStringOrDefault(getPackageName(), "download_pause_when_no_wifi", "Download Pause Because No WIFI");
                    startForeground(1, getNotification(title, 0));
                    pauseDownload();
                }
            }
        }

        // 核取可用的外部儲存空間的大小(單位是bytes)
        public long getAvailableSpaceInBytes()
        {
            // 取得外部儲存空間狀態
            String root = Environment.getExternalStorageDirectory().getPath();

            // Available blocks times block size; for example 1,000,000 blocks of 4,096 bytes give
            // 4,096,000,000.
            StatFs stat = new StatFs(root);
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        }

        public DownloadInfo tryGetNextDownloadInfo() {
            DownloadInfo info = null;
            synchronized (this)
            {
                info = donwnload_queue.poll();
            }

            return info;
        }

        public boolean hasDownloadTask() {
            return downloadTask != null;
        }

        /**
         * True as soon as the pause flag is set, even while the task is still waiting for its next
         * read.
         */
        public boolean isDownloadTaskPaused() {
            if (!hasDownloadTask()) {
                return false;
            }

            return downloadTask.isDownloadPaused();
        }

        /**
         * A paused task cannot continue, so it is replaced, and the new task's request starts at
         * the file's length on disk. The old task's expected size is passed on, which repeats the
         * space check; a task that fell back to 1 GiB now needs 2 GiB free.
         */
        public void resumeDownload() {
            if (downloadTask != null) {
                if (!downloadTask.isDownloadPaused()) {
                    return;
                }

                long downloadLength = downloadTask.getDownloadTotalLength();
                listener.onResume();
                downloadTask = null;
                this.startDownload(downloadUrl, downloadDirectory, downloadLength);
            }
        }

        /**
         * Only sets the flag; the task stops after its next read and the listener then reports -2.
         */
        public void pauseDownload() {
            if (downloadTask != null) {
                downloadTask.pauseDownload();
            }
        }

        /**
         * The queue is cleared first so no queued entry starts after this. With a running task,
         * the -4 and -1 callbacks arrive when the task next checks its flag; for a paused task that
         * has stopped, they are sent here. Without a task, they are sent here with empty url and directory.
         */
        public void cancelDownload() {
            downloadedTotalLength = 0;
            alreadyDownloadTotalLength = 0;
            expectDownloadTotalLength = 0;

            ClearDownloadTask();

            if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.FINISHED) {
                // A paused task has already stopped and would never read the cancel flag.
                listener.onCanceled();
            } else if (downloadTask != null) {
                downloadTask.cancelDownload();
            } else {
                nativeOnDownloadCallBack("", "", -4);
                nativeOnAllDownloadCallBack(-1);

                // downloadUrl stays null until startDownload first runs, so the notification and
                // foreground state are cleared only after a download was ever started.
                if (downloadUrl != null) {
                    getNotificationManager().cancel(1);
                    stopForeground(true);
                    Log.i("ZLOfflineDownload", "下载手动取消...");
                }
            }
        }

        /**
         * Example: a 300 MiB file with 100 MiB already on disk adds 300 MiB to the expected total
         * and 100 MiB to the already-downloaded total. File.length is 0 for a path that does not
         * exist. Always returns true, also when the file is queued or its space check fails.
         */
        public boolean AddDownloadTask(String url, String directory, long expectDownloadTotalLength) {

            synchronized (this) {
                DownloadService.this.expectDownloadTotalLength += expectDownloadTotalLength;
                long downloadLength = new File(directory).length();
                alreadyDownloadTotalLength += downloadLength;

                if (!hasDownloadTask()) {
                    startDownload(url, directory, expectDownloadTotalLength);
                } else {
                    donwnload_queue.offer(new DownloadInfo(url, directory, expectDownloadTotalLength));
                }
            }

            return true;
        }

        public void ClearDownloadTask() {

            synchronized (this) {
                donwnload_queue.clear();
                downloadedTotalLength = 0;
            }
        }

        public void SetDownloadTotalLength(long total_length) {
            expectDownloadTotalLength = total_length;
        }

        /**
         * Only tasks created afterwards use it, since DownloadTask copies the value in its
         * constructor.
         */
        public void SetDownloadLimitSpeed(long limitSpeed) {
            downloadLimitSpeed = limitSpeed;
        }

        public void SetDownloadWhenNoWifi(boolean download) {
            shouldDownloadWhenNoWifi = download;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The field's first receiver is replaced here before registering; onDestroy unregisters
        // this one.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new DownloadService.NetworkReceiver();
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private Notification getNotification(String title, int progress) {
        Intent intent = new Intent(this, GameActivity.class);
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

        notification.setSmallIcon(android.R.drawable.stat_sys_download);
        notification.setLargeIcon(BitmapFactory.decodeResource(getResources(), android.R.drawable.stat_sys_download));

        notification.setContentIntent(pi);
        notification.setContentTitle(title);

        // Channels exist from Android O; this one is low importance, hidden on the lock screen,
        // silent and without vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            if (bChannelExists == false) {

                NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTICATION_CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_LOW);

                mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                mChannel.setSound(null, null);
                mChannel.enableVibration(false);

                getNotificationManager().createNotificationChannel(mChannel);
                bChannelExists = true;
            }
        }

        // Callers pass 0 at start and -1 for failure and pauses, which show a title without a bar.
        if (progress > 0) {
            notification.setContentText(progress + "%");
            notification.setProgress(100, progress, false);
        }

        return notification.build();
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    private int getResourceId(String pVariableName, String pResourcename, String pPackageName) {
        try {
            return getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    private String getResourceStringOrDefault(String packageName, String name, String defaultName) {
        int resourceId = getResourceId(name, "string", packageName);
        // getIdentifier gives 0 for an unknown name and getResourceId gives -1 if it throws; both
        // select the default text.
        if (resourceId < 1) {
            return defaultName;
        }
        return getString(resourceId);
    }

    private boolean isWifiConn() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = conMgr.getActiveNetworkInfo();

        return ( netinfo != null && netinfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (!isWifiConn() && !shouldDownloadWhenNoWifi) {
                Log.i("ZLOfflineDownload", "not wifi, pause");

                if (mBinder != null && mBinder.hasDownloadTask()) {
                    String title = getResourceStringOrDefault(getPackageName(), "download_pause_when_no_wifi", "Download Pause Because No WIFI");
                    getNotificationManager().notify(1, getNotification(title, -1));

                    mBinder.pauseDownload();
                }
            } else if (mBinder != null && mBinder.isDownloadTaskPaused()) {
                Log.i("ZLOfflineDownload", "resume download");
                mBinder.resumeDownload();
            } else {
                Log.i("ZLOfflineDownload",
                        String.format("NetworkReceiver other condition, isWifiConn: %s, shouldDownloadWhenNoWifi: %s, mBinder: %s, mBinder.isDownloadTaskPaused: %s",
                                isWifiConn() ? "true" : "false",
                                shouldDownloadWhenNoWifi ? "true" : "false",
                                mBinder != null ? "non-null" : "null",
                                (mBinder != null && mBinder.isDownloadTaskPaused()) ? "true" : "false"));
            }
        }
    }

    /**
     * Reports the file startDownload last set as failed and clears downloadTask so a later
     * startDownload can run; queued entries stay queued.
     */
    private void onTaskFailed() {
        downloadTask = null;

        stopForeground(true);
        String title = getResourceStringOrDefault(getPackageName(), "download_fail", "Download Fail");
        getNotificationManager().notify(1, getNotification(title, -1));
        Log.i("ZLOfflineDownload", "下载失败");
        // The file gets -1 and the batch -2.
        nativeOnDownloadCallBack(downloadUrl, downloadDirectory, -1);
        nativeOnAllDownloadCallBack(-2);
    }
}
