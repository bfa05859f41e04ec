/*
 * Builds an ACTION_SEND intent aimed at the Facebook app once, and keeps it with the activity that
 * will launch it. The Builder collects the activity, the content type and the fields that type
 * uses. create then picks the intent's MIME type and payload from the content type, and copies the
 * activity and type into the new info, so getType later reports the type it was built with.
 * shareToFacebook only fires the stored intent, so it can be called only on an info that create
 * returned.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * A share to the Facebook app: 3000 a link with its title and description, 3002 an image, 3004 a
 * local video.
 */
public class ZLThirdSDKFacebookShareInfo extends ZLThirdSDKShareInfo {
    /**
     * The intent is bound to this package, so only activities of that app can receive it.
     */
    static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    private Activity activity;
    private Intent intent;
    private int contentType;

    /**
     * Because the intent is bound to one package, startActivity throws ActivityNotFoundException
     * when that app isn't installed, and the exception reaches the caller.
     */
    public void shareToFacebook() {
        activity.startActivity(intent);
    }

    public static class Builder {
        private Activity activity;
        private String title;
        private String description;
        private String imageUri;
        private String videoLocalUri;
        private String targetUrl;
        /**
         * Left at 3000, create takes its last branch and shares the target URL as text.
         */
        private int contentType = 3000;

        public Builder setActivityContent(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setContentType(int contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setImageuri(String imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Builder setVideoLocalUri(String videoLocalUri) {
            this.videoLocalUri = videoLocalUri;
            return this;
        }

        public Builder setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
            return this;
        }

        /**
         * Null when there is no activity or the media can't be shared.
         */
        public ZLThirdSDKFacebookShareInfo create() {
            if (activity == null) {
                ZLThirdLogUtil.logE(ZLThirdSDKFacebookShareInfo.class.getSimpleName() + " — no activity");
                return null;
            }
            ZLThirdSDKFacebookShareInfo info = new ZLThirdSDKFacebookShareInfo();
            info.activity = activity;
            info.contentType = contentType;
            try {
                // Image and video shares pass no text, so the title, description and target URL
                // are dropped for them.
                if (contentType == 3002) {
                    info.intent = appShareIntent(activity, FACEBOOK_PACKAGE, null, imageUri, "image/*");
                } else if (contentType == 3004) {
                    info.intent = appShareIntent(activity, FACEBOOK_PACKAGE, null, videoLocalUri, "video/*");
                } else {
                    info.intent = appShareIntent(activity, FACEBOOK_PACKAGE, targetUrl, null, "text/plain");
                    info.intent.putExtra(Intent.EXTRA_SUBJECT, title);
                    info.intent.putExtra(Intent.EXTRA_TITLE, description);
                }
            } catch (IllegalArgumentException e) {
                Log.e("", "", e);
                return null;
            }
            return info;
        }
    }

    @Override
    public int getPlatform() {
        return 1004;
    }

    @Override
    public int getType() {
        return contentType;
    }
}
