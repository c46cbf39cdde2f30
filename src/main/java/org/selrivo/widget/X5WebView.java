/*
 * Web view created from layouts; its only addition is enabling JavaScript in its settings at
 * construction. Only the two-argument constructor exists, so layout inflation is the one supported
 * way to create it.
 */
package org.selrivo.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * 布局里使用的网页控件。页面都要靠 JavaScript（门户页、分享信息的 javascript: 调用），
 * 所以创建时就打开 JavaScript。
 */
public class X5WebView extends WebView {

	public X5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
	}
}
