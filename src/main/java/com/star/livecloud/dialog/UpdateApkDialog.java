/*
 * A dialog with a title, a message and two buttons, built from values given to the constructor.
 * Those values are applied in init, which runs from onCreate on the first show. Cancel dismisses
 * the dialog, while the confirm click goes straight to the caller's listener, which must dismiss
 * the dialog itself if it wants it closed.
 */
package com.star.livecloud.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.star.livecloud.R;

public class UpdateApkDialog extends Dialog implements View.OnClickListener {

    private TextView mTvCancle, mTvConfirm, mTvTitle, mTvContent;
    private Context mContext;
    /**
     * Kept only until init copies them into the views.
     */
    private String mContent, mTitle;
    private View.OnClickListener mListener;

    public UpdateApkDialog(@NonNull Context context, String title, String content, View.OnClickListener listener) {
        super(context);
        this.mContext = context;
        this.mContent = content;
        this.mTitle = title;
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_updateapk);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        init();
    }


    private void init() {

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText(mTitle);

        mTvContent = (TextView) findViewById(R.id.tv_content);
        mTvContent.setText(mContent);

        mTvCancle = (TextView) findViewById(R.id.tv_cancle_twosimple_dialog);
        mTvCancle.setOnClickListener(this);

        mTvConfirm = (TextView) findViewById(R.id.tv_confirm_twosimple_dialog);
        // The caller's listener replaces this class's handler for confirm, so onClick never sees
        // that view.
        mTvConfirm.setOnClickListener(mListener);
    }

    /**
     * show comes first so onCreate has created mTvContent; the new text then replaces the content
     * from the constructor, and a plain show later keeps it.
     */
    public void show(String content) {
        show();
        mTvContent.setText(content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancle_twosimple_dialog:
                dismiss();
                break;
        }
    }
}
