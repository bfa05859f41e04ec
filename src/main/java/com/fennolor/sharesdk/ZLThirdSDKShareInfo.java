/*
 * Base of the per-app share infos: each subclass reports its platform and type, and builds its
 * intent through the shared appShareIntent helper.
 */
package com.fennolor.sharesdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * What ZLThirdParty.share needs of a share: the platform id it goes to and the share's type.
 */
public abstract class ZLThirdSDKShareInfo {

    public abstract int getPlatform();

    public abstract int getType();

    /**
     * An ACTION_SEND intent for one app: the text and, when a media path is given, the media as a
     * stream the app may read. A file path becomes a content Uri of the app's FileProvider.
     */
    static Intent appShareIntent(Context context, String appPackage, String text, String mediaPath, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(appPackage);
        intent.setType(mimeType);
        // Null or empty text adds no EXTRA_TEXT, and a null or empty media path adds no stream.
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (!TextUtils.isEmpty(mediaPath)) {
            Uri uri = Uri.parse(mediaPath);
            if (uri.getScheme() == null) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(mediaPath));
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Without this grant the receiving app could not open a content Uri that belongs to
            // this app.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }
}
