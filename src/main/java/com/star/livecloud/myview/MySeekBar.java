/*
 * Adds no behaviour of its own: the three constructors forward to SeekBar's, so the bar can be
 * created from code or inflated from XML, with or without a default style attribute.
 */
package com.star.livecloud.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 滑动验证条（注册、登录、找回密码页面），行为就是 SeekBar。
 */
public class MySeekBar extends SeekBar {

    public MySeekBar(Context context) {
        super(context);
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
