/*
 * Stores the given Context and creates a Handler bound to the Looper of the thread that constructs
 * it.
 */
package com.ixtato.cntvweibo.web;

import android.content.Context;
import android.os.Handler;

public class LoadAysncImage {
	Context mContext;
	Handler mHandler = new Handler() {

	};

	public LoadAysncImage(Context c) {
		this.mContext = c;
	}

}
