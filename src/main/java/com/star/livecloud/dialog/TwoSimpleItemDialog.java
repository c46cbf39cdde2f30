/*
 * Confirm dialog that handles only the cancel path itself. In init, the confirm view is given the
 * caller's listener directly, so the caller decides what confirm does and when the dialog closes.
 * The message works as in SimpleItemDialog: it is held in mContent until onCreate builds the views
 * on the first show, then written directly on later calls.
 */
package com.star.livecloud.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.star.livecloud.R;

/**
 * 双按钮确认框：显示一条消息，"取消"关闭对话框，"确定"交给调用者的监听器（由它自己关闭对话框）。
 * 同一个对话框可以多次 show(String)，每次显示新的消息。
 */
public class TwoSimpleItemDialog extends Dialog implements View.OnClickListener {

    private TextView mTvCancle, mTvConfirm, mTvContent;
    private String mContent = "";
    private View.OnClickListener mListener;

    public TwoSimpleItemDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.MyDialog);
        // The listener is stored now but attached only when onCreate runs on the first show.
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_two_simple_item);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        init();
    }

    private void init() {
        mTvContent = (TextView) findViewById(R.id.tv_content_twosimple_dialog);
        mTvContent.setText(mContent);

        mTvCancle = (TextView) findViewById(R.id.tv_cancle_twosimple_dialog);
        mTvCancle.setOnClickListener(this);

        mTvConfirm = (TextView) findViewById(R.id.tv_confirm_twosimple_dialog);
        // Confirm clicks go only to the caller's listener, which dismisses the dialog itself.
        mTvConfirm.setOnClickListener(mListener);
    }

    public void show(String content) {
        mContent = content;
        show();
        // On the first call, init has already set the text; later shows do not rerun onCreate, so
        // the new message is set here.
        if (mTvContent != null) {
            mTvContent.setText(mContent);
        }
    }

    @Override
    public void onClick(View v) {
        // The confirm view never reaches this method, because its listener is the caller's.
        switch (v.getId()) {
            case R.id.tv_cancle_twosimple_dialog:
                dismiss();
                break;
        }
    }
}
