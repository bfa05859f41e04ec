package com.fennolor.sdk.plugin.floatView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A plain dialog with a title, a content text and one confirm button. The button closes the
 * dialog, then calls the yes listener.
 */
public class ZLTipDialog extends Dialog {

    public interface OnYesClickListener {
        void onYesClick();
    }

    protected final LinearLayout mButtonBar;
    private final TextView mTitleView;
    private final TextView mContentView;
    private final Button mConfirmButton;
    private OnYesClickListener mOnYesClickListener;

    public ZLTipDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(48, 32, 48, 24);
        root.setBackgroundColor(Color.WHITE);

        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.BLACK);
        mTitleView.setTextSize(18);
        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        mTitleView.setVisibility(View.GONE);
        root.addView(mTitleView);

        mContentView = new TextView(context);
        mContentView.setTextColor(Color.DKGRAY);
        mContentView.setPadding(0, 24, 0, 24);
        root.addView(mContentView);

        mButtonBar = new LinearLayout(context);
        mButtonBar.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(mButtonBar);

        mConfirmButton = new Button(context);
        mConfirmButton.setText(android.R.string.ok);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnYesClickListener != null) {
                    mOnYesClickListener.onYesClick();
                }
            }
        });
        mButtonBar.addView(mConfirmButton);
        setContentView(root);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
        mTitleView.setVisibility(View.VISIBLE);
    }

    public void setContent(String content) {
        mContentView.setText(content);
    }

    public void setConfirmBtnText(String text) {
        mConfirmButton.setText(text);
    }

    public void setOnYesClickListener(OnYesClickListener listener) {
        mOnYesClickListener = listener;
    }
}
