package com.ixtato.cntvweibo.models;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * 多选列表设置项
 */
public class MutiSelectListPreference extends ListPreference {

	public MutiSelectListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
