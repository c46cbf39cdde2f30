/*
 * Dialog styled with MyDialog whose window background is made transparent, so only the layout's
 * own drawing shows. Its single button is looked up in onCreate and dismisses the dialog; there is
 * no other state.
 */
package com.star.livecloud.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.star.livecloud.R;

/**
 * "没有邮箱？"的帮助说明：告诉用户怎样取得一个邮箱地址，点击"我知道了"关闭。
 */
public class NoEmailDialog extends Dialog implements View.OnClickListener {

    private TextView mTvConfirm;

    public NoEmailDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_no_email);
        // Clearing the window background after setContentView leaves only the layout visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mTvConfirm = (TextView) findViewById(R.id.tv_confirm_noemail_dialog);
        mTvConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm id is handled, since it is the only view given this listener.
        switch (v.getId()) {
            case R.id.tv_confirm_noemail_dialog:
                dismiss();
                break;
        }
    }
}
