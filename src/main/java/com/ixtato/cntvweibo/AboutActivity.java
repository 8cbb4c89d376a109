/*
 * Shows an about screen whose title comes from the "title_name" extra of the launching intent.
 * onCreate sets the layout, reads the extra, then builds the title bar, so the extra is in place
 * before initView copies it into the title view. The left title button closes the screen and the
 * right one is hidden.
 */
package com.ixtato.cntvweibo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AboutActivity extends BaseActivity  {
	private String mTitleNameStr;
	private TextView mTitleName;
	private Button myTitleLeftButton;

	/**********************************************************************/
	/***************************** life ***********************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		getIntentData();
		initView();		
	
	}

	@Override
	protected void getIntentData() {
		super.getIntentData();
		Intent i = getIntent();
		Bundle b = i.getExtras();
		// Without extras the title string stays null, and the title view shows no text.
		if (b != null)
			
			mTitleNameStr = b.getString("title_name");
		
	}
	
	@Override
	protected void initView() {
		super.initView();
		mTitleName = (TextView) findViewById(R.id.titleCenterText);
		mTitleName.setText(mTitleNameStr);
		mTitleName.setTextColor(Color.BLACK);
		myTitleLeftButton = (Button) findViewById(R.id.titleLeftBtn);
		myTitleLeftButton.setText(R.string.imageviewer_back);
		myTitleLeftButton.setOnClickListener(this);
		findViewById(R.id.titleRightBtn).setVisibility(View.GONE);

	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Other view ids get only the base class handling.
		case R.id.titleLeftBtn:
			finish();
			break;
		}

	}


}
