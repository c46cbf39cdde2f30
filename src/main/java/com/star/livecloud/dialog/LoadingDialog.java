/*
 * A loading dialog that shows an image loaded through Glide with an optional caption; the views
 * exist only once onCreate has run on the first show, so setText before that does nothing.
 */
package com.star.livecloud.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.star.livecloud.R;

public class LoadingDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private ImageView loadingImageView;
	private TextView loadingTextView;

	public LoadingDialog(Context context) {
		super(context, R.style.LoadingDialog);
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题
		super.onCreate(savedInstanceState);
		// Color 0 is fully transparent, so only the layout's own content is visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.dlg_loading);
		setCancelable(true);
		initViews();
	}

	private void initViews() {
		loadingImageView = (ImageView) findViewById(R.id.iv_loading_dialog);
		Glide.with(context).load(R.drawable.process_baijuhua).into(loadingImageView);
		loadingTextView = (TextView) findViewById(R.id.iv_loading_text_dialog);
	}

	/**
	 * Ignored until onCreate has found the text view.
	 */
	public void setText(String text){
		if (loadingTextView!=null){
			loadingTextView.setText(text);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}
