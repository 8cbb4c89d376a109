package com.ixtato.cntvweibo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 页面的根布局
 */
public class BaseLayout extends LinearLayout {

	public BaseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
