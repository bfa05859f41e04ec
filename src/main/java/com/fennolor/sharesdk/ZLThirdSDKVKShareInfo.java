/*
 * Prepares a VK SDK share dialog builder that carries text, a titled link and an optional PNG
 * image. The nested Builder needs an activity, description, image path, URL and title, and returns
 * null if any is missing. It then makes a VKShareDialogBuilder and passes it to one of the
 * setShareBuilder overloads. One overload attaches a supplied Bitmap; the other attaches an image
 * read from the path through MediaStore. Callers get the result back through getVkShareBuilder.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialogBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ZLThirdSDKVKShareInfo extends ZLThirdSDKShareInfo {

    /**
     * Stays null until a setShareBuilder overload runs; create always calls one, so an instance
     * from create holds a builder.
     */
    private VKShareDialogBuilder mVkShareBuilder;

    private final static String TAG_HEAD = "ZLThirdSDKVKShareInfo ";//vk分享tag前缀

    /**
     * Set only by the path-based overload, and released by recycleBitmap.
     */
    private Bitmap mAttachImage;


    public VKShareDialogBuilder getVkShareBuilder() {
        return mVkShareBuilder;
    }

    /**
     * Returns null when the path is not an existing regular file or when the file cannot be
     * opened; decodeStream also returns null for data it cannot decode.
     */
    private Bitmap getPhoto(String path) {
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            try {
                return BitmapFactory.decodeStream(new FileInputStream(file));
            } catch (IOException e) {
                Log.e("","",e);
                return null;
            }
        }

        return null;
    }

    private void recycleBitmap() {
        if (mAttachImage != null) {
            // After recycle the bitmap's pixels can no longer be drawn, and the field is cleared
            // so a second call does nothing.
            mAttachImage.recycle();
            mAttachImage = null;
        }
    }

    public void setShareBuilder(VKShareDialogBuilder builder, Activity mActivity, String imagePath) {
        // The builder is stored before the null checks, so getVkShareBuilder still returns it,
        // without an image, when the activity or path is missing.
        mVkShareBuilder = builder;
        if (mVkShareBuilder == null || imagePath == null || mActivity == null)
            return;

        mAttachImage = null;
        try {
            // The path is parsed as a Uri and read through the content resolver; on failure the
            // error is logged and no image is attached.
            mAttachImage = MediaStore.Images.Media.getBitmap(mActivity.getContentResolver(), Uri.parse(imagePath));
        } catch (IOException e) {
            Log.e("","",e);
        }
        if (mAttachImage != null) {
            mVkShareBuilder.setAttachmentImages(new VKUploadImage[]{
                    new VKUploadImage(mAttachImage, VKImageParameters.pngImage())
            });
        }
    }

    /**
     * This overload does not keep the Bitmap in mAttachImage, so recycleBitmap never touches it
     * and the caller keeps ownership.
     */
    public void setShareBuilder(VKShareDialogBuilder builder, Bitmap imgbitmap) {
        mVkShareBuilder = builder;
        if (mVkShareBuilder == null || imgbitmap == null)
            return;

        mVkShareBuilder.setAttachmentImages(new VKUploadImage[]{
                new VKUploadImage(imgbitmap, VKImageParameters.pngImage())
        });
    }

    public static class Builder {
        private Activity mActivity = null;
        private String decription;
        private String imagepath;
        private String url;
        private String title;
        private int contentType = 3000;

        private Bitmap urlBitmap = null;

        public ZLThirdSDKVKShareInfo.Builder setBitmap(Bitmap bitmap) {
            urlBitmap = bitmap;
            return this;
        }

        public ZLThirdSDKVKShareInfo.Builder setActivityContent(Activity activity) {
            mActivity = activity;
            return this;
        }
        public ZLThirdSDKVKShareInfo.Builder setContentType(int contentType) {
            this.contentType = contentType;
            return this;
        }

        public ZLThirdSDKVKShareInfo.Builder setDecription(String decription) {
            this.decription = decription;
            return this;
        }
        public ZLThirdSDKVKShareInfo.Builder setImagepath(String imagepath) {
            this.imagepath = imagepath;
            return this;
        }

        public ZLThirdSDKVKShareInfo.Builder setTitle(String title) {
            this.title = title;
            return this;
        }
        public ZLThirdSDKVKShareInfo.Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public ZLThirdSDKVKShareInfo create() {
            // Only null is checked, so empty strings pass. The image path is required even when a
            // Bitmap was set, though it is then never read.
            if (mActivity == null || decription == null || imagepath == null || url == null || title == null) {
                ZLThirdLogUtil.logE(TAG_HEAD);
                return null;
            }

            // An empty photo array is passed, so the dialog starts with no photos already
            // uploaded.
            VKPhotoArray photos = new VKPhotoArray();
            ZLThirdSDKVKShareInfo info = new ZLThirdSDKVKShareInfo();

            VKShareDialogBuilder builder = new VKShareDialogBuilder()
                    .setText(decription)
                    .setUploadedPhotos(photos)
                    .setAttachmentLink(title, url);

            //设置分享图片
            if (urlBitmap == null){
                // A Bitmap set with setBitmap takes priority over the image path.
                info.setShareBuilder(builder, mActivity, imagepath);
            } else {
                info.setShareBuilder(builder, urlBitmap);
            }
            return info;
        }
    }

    /**
     * Fixed codes reported through the base-class overrides.
     */
    @Override
    public int getPlatform() {
        return 1006;
    }

    @Override
    public int getType() {
        return 2006;
    }
}
