/*
 * Builds an Android intent that shares text, an image or a video with the Line app, and starts it
 * on request. A caller fills the nested Builder, whose create() checks the context and content
 * type, copies any media file first, and returns a ready instance or null. Text shares (3000,
 * 3005) and image shares (3002) open a line.me share URL with ACTION_VIEW. Video shares (3004)
 * send a content or file Uri through ACTION_SEND to an explicit Line activity. shareToLine() then
 * starts the stored intent with the stored context.
 */
package com.fennolor.sharesdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ZLThirdSDKLineShareInfo extends ZLThirdSDKShareInfo {

    /**
     * Set by Builder.create before the instance is returned and read by shareToLine together with
     * the intent.
     */
    private Context context;
    private Intent intent;

    private void setContext(Context context) {
        this.context = context;
    }

    private void setIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * Starts the intent that create built. create gives no info for other content types.
     */
    public void shareToLine() {
        // Only the video intent sets FLAG_ACTIVITY_NEW_TASK, so text and image intents start in
        // the task of the context given to the builder.
        this.context.startActivity(this.intent);
    }

    public static class Builder {

        private Context context;
        private String text;
        private String imagePath;
        private String videoPath;


        /**
         * Defaults to 3000, so a builder given only a context and text produces a text share.
         */
        private int contentType = 3000;

        /**
         * Holds the share URL last built, and reusing the builder overwrites it; the video branch
         * does not touch it.
         */
        private String uri;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setImagePath(String imagepath) {
            this.imagePath = imagepath;
            return this;
        }

        public Builder setVideoPath(String videopath) {
            this.videoPath = videopath;
            return this;
        }

        public Builder setContentType(int contentType) {
            this.contentType = contentType;
            return this;
        }

        /**
         * Logs and returns null when context is missing, when the content type is not handled, when
         * the required text or path is empty, when a copy fails, or, for 3004, when the Line
         * activity does not resolve.
         */
        public ZLThirdSDKLineShareInfo create() {
            // The context is checked first because every branch needs it: the intent is started
            // with it, and the video branch also reads its files directory and package manager.
            if (context == null) {
                ZLThirdLogUtil.logE(ZLThirdSDKLineShareInfo.class.getSimpleName() + " — There is no transfer context, please check the parameters and transfer again");
                return null;
            }
            ZLThirdSDKLineShareInfo info = new ZLThirdSDKLineShareInfo();
            info.setContext(context);

            // Both types take the same path and produce the same text URL.
            if (this.contentType == 3000 ||
                    this.contentType == 3005) {
                if (TextUtils.isEmpty(this.text)) {
                    ZLThirdLogUtil.logE(ZLThirdSDKLineShareInfo.class.getSimpleName() + " — contentType = " + this.contentType + " text is empty");
                    return null;
                }

                try {
                    uri = "https://line.me/R/share?text=" + URLEncoder.encode(this.text, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java runtime must support, so this branch is not
                    // normally reached.
                    Log.e("","",e);
                    return null;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                info.setIntent(intent);
            } else if (this.contentType == 3002) {
                if (TextUtils.isEmpty(this.imagePath)) {
                    ZLThirdLogUtil.logE(ZLThirdSDKLineShareInfo.class.getSimpleName() + " — contentType = " + this.contentType + " imagePath is empty");
                    return null;
                }

                // The image is first copied to a fixed name in the public DCIM directory, and the
                // URL carries the path of that copy rather than the original.
                String shareFilePath = getShareFilePath(this.imagePath);
                if (TextUtils.isEmpty(shareFilePath)) {
                    ZLThirdLogUtil.logE(ZLThirdSDKLineShareInfo.class.getSimpleName() + " — contentType = " + this.contentType + " shareFilePath is empty");
                    return null;
                }

                try {
                    // The whole path is encoded, slashes included, so a copy at
                    // /sdcard/DCIM/Share_line_image.png becomes
                    // image=%2Fsdcard%2FDCIM%2FShare_line_image.png.
                    uri = "https://line.me/R/share?image=" + URLEncoder.encode(shareFilePath,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.e("","",e);
                    return null;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                info.setIntent(intent);
            } else if (this.contentType == 3004) {
                if (TextUtils.isEmpty(this.videoPath)) {
                    ZLThirdLogUtil.logE(ZLThirdSDKLineShareInfo.class.getSimpleName() + " — contentType = " + this.contentType + " videoPath is empty");
                    return null;
                }

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("video/*");

                //需用Uri路径
                Uri videoUri = getShareFileUri(this.videoPath);
                // getShareFileUri returns null when the source file is missing, when the copy
                // fails, or when FileProvider rejects the file.
                if (videoUri == null) {
                    ZLThirdLogUtil.logE(ZLThirdSDKLineShareInfo.class.getSimpleName() + " — contentType = " + this.contentType + " videoUri is empty");
                    return null;
                }

                intent.putExtra(Intent.EXTRA_STREAM, videoUri);
                // setFlags replaces any flags already on the intent rather than adding to them.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The explicit component ties the intent to one activity in the Line package, so
                // no app chooser is shown.
                intent.setComponent(new ComponentName("jp.naver.line.android", "com.linecorp.line.share.common.view.FullPickerLaunchActivity"));

                // 判斷Line App is exist
                if (null == intent.resolveActivity(context.getPackageManager())) {
                    ZLThirdLogUtil.logE(ZLThirdSDKLineShareInfo.class.getSimpleName() + " — contentType = " + this.contentType + " Line App is not exist");
                    return null;
                }

                // The video intent is stored only after resolveActivity has confirmed the target
                // exists on the device.
                info.setIntent(intent);
            } else {
                // Any other value, including types handled by other platforms, yields null.
                ZLThirdLogUtil.logE(ZLThirdSDKLineShareInfo.class.getSimpleName() + " — contentType = " + this.contentType + " is not supported");
                return null;
            }


            return info;
        }

        /**
         * Copies the file under its own name into a medias folder in the app's private files
         * directory, replacing any earlier copy, and returns a Uri for that copy. From API 24 this
         * is a FileProvider content Uri whose authority is the package name plus ".fileprovider".
         * The provider must be declared with a path that covers files/medias, or getUriForFile
         * throws; that is logged and null is returned. Below API 24 a plain file Uri is returned.
         */
        private Uri getShareFileUri(String mediaFilePath) {
            File mediaFile = new File(mediaFilePath);
            if (!mediaFile.exists()) {
                ZLThirdLogUtil.logE(ZLThirdSDKLineShareInfo.class.getSimpleName() + " — " + "file not exist");
                return null;
            }

            String fileName = mediaFile.getName();
            ZLThirdLogUtil.logE(ZLThirdSDKLineShareInfo.class.getSimpleName() + " — " + "fileName is " + fileName);

            String shareMediaDirPath = context.getFilesDir().getPath() + "/medias";
            File shareMediaDir = new File(shareMediaDirPath);
            if (!shareMediaDir.exists()) {
                // The result of mkdirs is not checked; a folder that cannot be made shows up as
                // the FileNotFoundException handled below.
                shareMediaDir.mkdirs();
            }

            String targetMediaFilePath = shareMediaDirPath + "/" + fileName;
            File targetMediaFileFile = new File(targetMediaFilePath);
            if (targetMediaFileFile.exists()) {
                // Two sources with the same file name share one copy path, so the later share
                // replaces the earlier copy.
                targetMediaFileFile.delete();
            }

            try (FileInputStream is = new FileInputStream(mediaFile);
                 FileOutputStream fos = new FileOutputStream(targetMediaFilePath)) {
                //copy file
                int len = 0;
                // Only len bytes are written on each pass, so the last chunk is not padded: a
                // 2500-byte file is written as 1024, 1024 and 452 bytes, and then read returns -1.
                byte[] buffer = new byte[1024];
                while (-1 != (len = is.read(buffer))) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
            } catch (FileNotFoundException e) {
                ZLThirdLogUtil.logE(ZLThirdSDKLineShareInfo.class.getSimpleName() + " — " + "file not found");
                Log.e("","",e);
                return null;
            } catch (IOException e) {
                ZLThirdLogUtil.logE(ZLThirdSDKLineShareInfo.class.getSimpleName() + " — " + "file io exception");
                Log.e("","",e);
                return null;
            }

            Uri uri = null;
            try {
                // Android rejects file Uris passed to other apps from API 24 on, so a content Uri
                // is built there instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(context,
                            context.getApplicationContext().getPackageName() + ".fileprovider",
                            new File(targetMediaFilePath));
                } else {
                    uri = Uri.fromFile(new File(targetMediaFilePath));
                }
            } catch (Exception e) {
                ZLThirdLogUtil.logE(ZLThirdSDKLineShareInfo.class.getSimpleName() + " — " + "The file is not shared");
                Log.e("","",e);
            }

            return uri;
        }

        /**
         * Copies the image into the public DCIM directory as Share_line_image with the source's
         * extension and returns the copy's absolute path, or null when the source is missing or
         * the copy fails. Every image share reuses that one name, so each call replaces the
         * previous copy.
         */
        private String getShareFilePath(String mediaFilePath) {
            File mediaFile = new File(mediaFilePath);
            if (!mediaFile.exists()) {
                ZLThirdLogUtil.logE(ZLThirdSDKLineShareInfo.class.getSimpleName() + " — getShareFilePath " + "file not exist");
                return null;
            }

            String fileName = mediaFile.getName();
            ZLThirdLogUtil.logE(ZLThirdSDKLineShareInfo.class.getSimpleName() + " — getShareFilePath " + "fileName is " + fileName);

            String shareMediaDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
            // The extension is taken after the last dot, so "photo.jpg" gives "jpg". A name with
            // no dot gives an index of -1 + 1 = 0, so the whole name is used and "photo" gives
            // Share_line_image.photo.
            String fileType = fileName.substring(fileName.lastIndexOf(".") + 1);
            File shareMediaDir = new File(shareMediaDirPath);
            if (!shareMediaDir.exists()) {
                shareMediaDir.mkdirs();
            }

            String targetMediaFilePath = shareMediaDirPath + "/" + "Share_line_image" + "." + fileType;
            ZLThirdLogUtil.logE(ZLThirdSDKLineShareInfo.class.getSimpleName() + " — getShareFilePath " + "targetMediaFilePath is " + targetMediaFilePath);
            File targetMediaFileFile = new File(targetMediaFilePath);
            if (targetMediaFileFile.exists()) {
                targetMediaFileFile.delete();
            }

            try (FileInputStream is = new FileInputStream(mediaFile);
                 FileOutputStream fos = new FileOutputStream(targetMediaFilePath)) {
                //copy file
                int len = 0;
                byte[] buffer = new byte[1024];
                while (-1 != (len = is.read(buffer))) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
            } catch (FileNotFoundException e) {
                ZLThirdLogUtil.logE(ZLThirdSDKLineShareInfo.class.getSimpleName() + " — getShareFilePath " + "file not found");
                Log.e("","",e);
                return null;
            } catch (IOException e) {
                ZLThirdLogUtil.logE(ZLThirdSDKLineShareInfo.class.getSimpleName() + " — getShareFilePath " + "file io exception");
                Log.e("","",e);
                return null;
            }

            return targetMediaFilePath;
        }
    }

    /**
     * Fixed codes reported through the ZLThirdSDKShareInfo overrides; they do not change with the
     * content type.
     */
    @Override
    public int getPlatform() {
        return 1012;
    }

    @Override
    public int getType() {
        return 2008;
    }

}
