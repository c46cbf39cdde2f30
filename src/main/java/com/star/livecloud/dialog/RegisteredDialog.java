/*
 * A dialog that says an account is already registered, wording the message by the type passed in.
 * The constructor shows and at once dismisses the dialog, so onCreate runs and finds the views
 * before any caller shows it. Each later show then refills the message text, and the cancel view
 * closes the dialog.
 */
package com.star.livecloud.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.star.livecloud.R;

/**
 * 已经注册的提示框
 */
public class RegisteredDialog extends Dialog implements View.OnClickListener {


    private TextView loginNowTextView;
    private TextView cancleTextView;
    private TextView typeTextView;

    /**
     * 1 picks the phone message; any other value picks the email message.
     */
    private int type;
    private Context context;

    public RegisteredDialog(Context context, int type) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.type = type;
        // Showing here forces onCreate to build the views, so typeTextView is set before the
        // overridden show uses it.
        show();
        dismiss();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_registered);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        init();
    }


    private void init() {
        typeTextView = (TextView) findViewById(R.id.dialog_registered_typetext_tv);
        cancleTextView = (TextView) findViewById(R.id.dialog_registered_cancle_tv);
        cancleTextView.setOnClickListener(this);
    }

    @Override
    public void show() {
        // super.show runs first because it is what triggers onCreate on a first show; setting the
        // text before it could hit a null view.
        super.show();
        if (type == 1) {
            typeTextView.setText(context.getResources().getString(R.string.dialog_registered_phone_registed));
        } else {
            typeTextView.setText(context.getResources().getString(R.string.dialog_registered_email_registed));
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_registered_cancle_tv:
                // Only dismisses, so the dialog can be shown again with its views kept.
                dismiss();
                break;
            default:
                break;
        }
    }


}
