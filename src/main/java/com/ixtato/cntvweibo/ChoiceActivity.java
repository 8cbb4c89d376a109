/*
 * Full-screen, untitled choice popup that returns its pick to the caller as a result code: 1000
 * for delete, 100 for cancel. The delete option shows only when the launch mode extra is 3. A
 * touch that reaches the activity closes it.
 */
package com.ixtato.cntvweibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class ChoiceActivity extends Activity  implements View.OnClickListener{
	
	public static final String EXTRA_LAUCH_MODE = "com.android.yang.ChoiceActivity.EXTRA_LAUCH_MODE";
	
	public static final int MODE_NONE = 255;
	public static final int MODE_DETAIL_POPUP_WINDOW = 1;

	private int lauchMode;

	private boolean loaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.choice_layout);
		Intent intent = getIntent();
		// An absent extra gives -1, which hides the delete option.
		lauchMode = intent.getIntExtra(EXTRA_LAUCH_MODE, -1);
		prepareDetailWindow(intent);
	}

	TextView mDelete, mCancel;
	private void prepareDetailWindow(Intent intent) {
		mDelete = (TextView) findViewById(R.id.tvDelete);
        mCancel = (TextView) findViewById(R.id.tvDestroy);
        mDelete.setOnClickListener(this);
        mCancel.setOnClickListener(this);
		// 只有启动模式为3时才显示删除选项
		if(lauchMode != 3){
			mDelete.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvDelete:
			setResult(1000);
			finish();
			break;
		case R.id.tvDestroy:
			setResult(100);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Finishes without setResult, so the caller gets the default canceled result, not 100.
		finish();
		return super.onTouchEvent(event);
	}
}
