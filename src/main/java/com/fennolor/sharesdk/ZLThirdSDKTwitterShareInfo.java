/*
 * Builds an ACTION_SEND intent aimed at the Twitter app from a context, a text and a media path,
 * and keeps both for a later shareToTwitter. create maps the content type to one of three intents
 * and stores the type so that getType returns it. It returns null instead of an info when the
 * context is missing or the media path can't become a content Uri.
 */
package com.fennolor.sharesdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * A share to the Twitter app: 3002 an image, 3004 a video, 3008 a text with a video, any other
 * type a text.
 */
public class ZLThirdSDKTwitterShareInfo extends ZLThirdSDKShareInfo {
    static final String TWITTER_PACKAGE = "com.twitter.android";

    private Context context;
    private Intent intent;
    private int contentType;

    /**
     * The intent is bound to the app's package, so a missing app raises ActivityNotFoundException
     * here.
     */
    public void shareToTwitter() {
        context.startActivity(intent);
    }

    public static class Builder {
        private Context context;
        private String text;
        private String imagePath;
        private String videoPath;
        /**
         * 3005 matches none of create's first branches, so a builder left as is makes a text-only
         * share.
         */
        private int contentType = 3005;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setImagePath(String imagePath) {
            this.imagePath = imagePath;
            return this;
        }

        public Builder setVideoPath(String videoPath) {
            this.videoPath = videoPath;
            return this;
        }

        public Builder setContentType(int contentType) {
            this.contentType = contentType;
            return this;
        }

        /**
         * Null when there is no context or the media can't be shared.
         */
        public ZLThirdSDKTwitterShareInfo create() {
            if (context == null) {
                ZLThirdLogUtil.logE(ZLThirdSDKTwitterShareInfo.class.getSimpleName() + " — no context");
                return null;
            }
            ZLThirdSDKTwitterShareInfo info = new ZLThirdSDKTwitterShareInfo();
            info.context = context;
            info.contentType = contentType;
            try {
                // Image shares drop the text. 3004 and 3008 build the same video intent, and each
                // carries the text when it is non-empty.
                if (contentType == 3002) {
                    info.intent = appShareIntent(context, TWITTER_PACKAGE, null, imagePath, "image/*");
                } else if (contentType == 3004 || contentType == 3008) {
                    info.intent = appShareIntent(context, TWITTER_PACKAGE, text, videoPath, "video/*");
                } else {
                    info.intent = appShareIntent(context, TWITTER_PACKAGE, text, null, "text/plain");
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
        return 1014;
    }

    @Override
    public int getType() {
        return contentType;
    }
}
