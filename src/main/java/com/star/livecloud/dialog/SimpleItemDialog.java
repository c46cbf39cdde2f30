/*
 * Message dialog that keeps its text in mContent until the views exist. onCreate runs on the first
 * show, and init copies mContent into the view; later calls to show(String) write to the view
 * directly. Dismissing keeps the object, so the same dialog can be shown again with a new message.
 */
package com.star.livecloud.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.star.livecloud.R;

/**
 * 单按钮提示框：显示一条消息和一个"我知道了"按钮，点击后关闭。
 */
public class SimpleItemDialog extends Dialog implements View.OnClickListener {

    private TextView mTvContent, mTvConfirm;
    /**
     * Default text when show() is called without a message.
     */
    private String mContent = "";

    public SimpleItemDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_simple_item);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        init();
    }

    private void init() {
        mTvContent = (TextView) findViewById(R.id.tv_content_simple_dialog);
        mTvContent.setText(mContent);

        mTvConfirm = (TextView) findViewById(R.id.tv_confirm_simple_dialog);
        mTvConfirm.setOnClickListener(this);
    }

    /**
     * Shows the dialog with this message; the first show creates the views, which then take it.
     */
    public void show(String content) {
        mContent = content;
        show();
        // On the first call, init has already shown mContent; later shows do not rerun onCreate,
        // so the new text is set here.
        if (mTvContent != null) {
            mTvContent.setText(mContent);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the confirm view is registered with this listener.
        switch (v.getId()) {
            case R.id.tv_confirm_simple_dialog:
                dismiss();
                break;
        }
    }
}
