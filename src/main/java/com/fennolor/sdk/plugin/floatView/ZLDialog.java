package com.fennolor.sdk.plugin.floatView;

import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * A ZLTipDialog with a cancel button beside the confirm one. The cancel button closes the dialog,
 * then calls the no listener.
 */
public class ZLDialog extends ZLTipDialog {

    public interface OnNoClickListener {
        void onNoClick();
    }

    private final Button mCancelButton;
    private OnNoClickListener mOnNoClickListener;

    public ZLDialog(Context context) {
        super(context);
        mCancelButton = new Button(context);
        mCancelButton.setText(android.R.string.cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnNoClickListener != null) {
                    mOnNoClickListener.onNoClick();
                }
            }
        });
        mButtonBar.addView(mCancelButton, 0);
    }

    public void setCancelBtnText(String text) {
        mCancelButton.setText(text);
    }

    public void setOnNoClickListener(OnNoClickListener listener) {
        mOnNoClickListener = listener;
    }
}
