/*
 * Provides UI helpers for SDK screens, both reading their strings and the device id from
 * FennoLorSDK. One fills a TextView with a two-part agreement line in which each part has its own
 * tap target and color. The other is a hidden gesture that copies the device id and shows it once
 * a tap count kept by the caller is high enough.
 */
package com.fennolor.sdk.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.plugin.floatView.ZLTipDialog;

public class ViewUtil {
    /**
     * The tap count at which showAndCopyDeviceId acts; lower counts do nothing.
     */
    private static final int CLICK_MAX_COUNT = 10;

    /**
     * The text is the head followed by the body, and each span covers exactly one part by offset.
     * With a 5-character head and an 8-character body, the user link and head color cover 0–5, and
     * the policy link and body color cover 5–13. The body string changes when isSznFlag is true,
     * and the offsets follow whichever body was chosen.
     */
    public static void setProtocolText(TextView textView, ClickableSpan userProtocolLink, ClickableSpan policyLink) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        String protocolHead = FennoLorSDK.getResourceString("plugin_new_agreement_head");
        String protocolBody = FennoLorSDK.getResourceString("plugin_new_agreement_body");
        if (FennoLorSDK.isSznFlag()) {
            protocolBody = FennoLorSDK.getResourceString("plugin_new_agreement_body_szn");
        }

        ssb.append(protocolHead + protocolBody);
        ForegroundColorSpan headColor = new ForegroundColorSpan(Color.parseColor("#B1B1B1"));

        ForegroundColorSpan bodyColor = new ForegroundColorSpan(Color.parseColor("#363636"));
        ssb.setSpan(userProtocolLink, 0, protocolHead.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(policyLink, protocolHead.length(), protocolHead.length() + protocolBody.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        ssb.setSpan(headColor, 0, protocolHead.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(bodyColor, protocolHead.length(), protocolHead.length() + protocolBody.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        textView.setText(ssb);
        // Without LinkMovementMethod the ClickableSpans get no taps. The transparent highlight
        // hides the tint a pressed link would otherwise show.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(textView.getContext().getResources().getColor(android.R.color.transparent));
    }

    /**
     * The caller keeps the tap count, and this returns false until the count reaches
     * CLICK_MAX_COUNT. A count of 9 gives false, while 10 or more copies the id and shows it. The
     * clipboard is written on the calling thread, and only the dialog is posted to the UI thread.
     */
    public static boolean showAndCopyDeviceId(Activity activity, int clickCount) {
        if (activity == null) {
            return false;
        }

        if (clickCount < CLICK_MAX_COUNT) {
            return false;
        }

        String deviceId = FennoLorSDK.getDeviceId();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", deviceId);
        clipboard.setPrimaryClip(clip);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZLTipDialog tipDialog = new ZLTipDialog(activity);
                tipDialog.setContent(deviceId + "\n(" + FennoLorSDK.getResourceString("info_text_copied") + ")");
                tipDialog.show();
            }
        });
        return true;
    }
}
