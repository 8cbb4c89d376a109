package com.ixtato.cntvweibo.view;

import android.content.Context;

/**
 * 对话框的公共上下文，BaseActivity每次创建时更新
 */
public class DialogHelper {

	private static Context mContext;

	public static void setContext(Context context) {
		mContext = context;
	}
}
