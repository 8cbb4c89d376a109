/*
 * Edits the user's gender, location and introduction and saves them through one BaseAsync
 * EDITUSERINFO request. Location and introduction are changed in child screens started for a
 * result, and onActivityResult updates the labels from their result codes. Save URL-encodes the
 * shown intro into content, maps the radio choice to myGender, shows a progress dialog and starts
 * the task. EditInfoCallback toasts the outcome and messages handler, which dismisses the dialog,
 * returns result 0 and finishes.
 */
package com.ixtato.cntvweibo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtato.cntvweibo.web.DataTypes;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EditUserinfo extends BaseActivity {
	RadioButton mRadioButtonMale,mRadioButtonFaMale,mRadioButtonWeizhi;
	Button mLeftButton,mRightButton;
	RelativeLayout mDizhi,mJieshao;
	TextView mTitleName;
	TextView mLocationInfo;
	TextView mIntro;
	TextView mLocationInfoContent;
	TextView mIntroContent;
	int tempProvince,tempCity;
	private AsyncTask<Void, Void, Integer> mEditTask;
	private ProgressDialog pd;
	String intro;
	/**
	 * Intro received at start, kept so that a cancelled EditIntro (result 2) can put it back on
	 * the label.
	 */
	String simpleIntro;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_userinfo_view);
		mTitleName=(TextView)findViewById(R.id.titleCenterText);
		mTitleName.setTextColor(Color.BLACK);
		mTitleName.setText(R.string.edit_userinfo);
		
		// Gender codes are 1 male and 2 female; anything else checks the unknown button, and save
		// writes unknown back as 3, so a missing extra read as 0 is saved as 3.
		myGender=getIntent().getIntExtra("MYGENDER",0);
		mCallback=new EditInfoCallback();
		// Created once here; processThread executes it when save is pressed.
		mEditTask = new BaseAsync(EDITUSERINFO);
		myCityCode=0;
		myProvinceCode=0;
		mRadioButtonMale=(RadioButton)findViewById(R.id.rbrgMale);
		mRadioButtonFaMale=(RadioButton)findViewById(R.id.rbrgFemale);
		mRadioButtonWeizhi=(RadioButton)findViewById(R.id.rbrgWeizhi);
		
		mDizhi=(RelativeLayout)findViewById(R.id.location);
		mDizhi.setOnClickListener(this);
		

		mJieshao=(RelativeLayout)findViewById(R.id.rlIntro);
		mJieshao.setOnClickListener(this);
		
		if(myGender==1){
			mRadioButtonMale.setChecked(true);
		}else if(myGender==2){
			mRadioButtonFaMale.setChecked(true);
		}else{
			mRadioButtonWeizhi.setChecked(true);
		}
		
		mRightButton=(Button)findViewById(R.id.titleRightBtn);
		mRightButton.setText(R.string.save);
		mRightButton.setOnClickListener(this);
		mLeftButton=(Button)findViewById(R.id.titleLeftBtn);
		mLeftButton.setText(R.string.imageviewer_back);
		mLeftButton.setOnClickListener(this);
		
		mLocationInfoContent=(TextView)findViewById(R.id.loc_info);
		mIntroContent=(TextView)findViewById(R.id.tvAccount_introduce);
		mLocationInfo=(TextView)findViewById(R.id.loc_info_content);
		mIntro=(TextView)findViewById(R.id.tvAccount_introduce_content);
	    // The starting intent must carry a MYINTRO string; the literal "null" and the empty string
	    // both show the placeholder, and simpleIntro then stays null.
	    if(getIntent().getExtras().getString("MYINTRO").equals("null") || getIntent().getExtras().getString("MYINTRO").equals("")){
	    	mIntro.setText(R.string.userinfo_no_self_intro);
	    }else{
	    	simpleIntro=getIntent().getExtras().getString("MYINTRO");
	    	mIntro.setText(getIntent().getExtras().getString("MYINTRO"));
	    }
		mLocationInfo.setText(myProvince+"  "+myCity);
		mLocationInfo.setOnClickListener(this);
		
		mIntro.setOnClickListener(this); 
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.location:
				Intent i=new Intent(this,UserCityChoicActivity.class);
				startActivityForResult(i,0);
				break;
			case R.id.rlIntro:
			case R.id.tvAccount_introduce_content://点击跳转到编辑简介页面
				Intent j=new Intent(EditUserinfo.this,EditIntro.class);
				startActivityForResult(j,1);
				break;
			case R.id.titleLeftBtn:
				// Back copies the static choice held by UserCityChoicActivity into this activity's
				// location fields before finishing, the same steps the back key runs in onKeyDown.
				myCityCode=UserCityChoicActivity.citynum;
				myProvinceCode=UserCityChoicActivity.provincenum;
				myCity=UserCityChoicActivity.city;
				myProvince=UserCityChoicActivity.province;
				EditUserinfo.this.finish();
				break;
			case R.id.titleRightBtn:
				try {
					// The intro is URL-encoded as UTF-8 into content before the request. UTF-8 is
					// always supported, so the catch does not run. The no-intro placeholder is sent as
					// an empty intro.
					String shown = mIntro.getText().toString();
					content = URLEncoder.encode(shown.equals(getString(R.string.userinfo_no_self_intro)) ? "" : shown, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				if(mRadioButtonMale.isChecked()){
					myGender=1;
					}else if(mRadioButtonFaMale.isChecked()){
							myGender=2;
					}else{
							myGender=3;
					}
				processThread();
			default:
				break;
		}
	}
	//按下返回键时执行的操作
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			myCityCode=UserCityChoicActivity.citynum;
			myProvinceCode=UserCityChoicActivity.provincenum;
			myCity=UserCityChoicActivity.city;
			myProvince=UserCityChoicActivity.province;
			EditUserinfo.this.finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void processThread(){
		// The dialog is shown before the task starts, so pd is already set when handler dismisses
		// it.
		pd=ProgressDialog.show(this,getResources().getText(R.string.loading_userinfo),getResources().getText(R.string.loading_userinfo));
		Thread thread=new Thread(){
				public void run(){
					EditUserinfo.this.mEditTask.execute();
				}
		      };
		  thread.start();
		}
	/**
	 * Built during construction on the main thread, so handleMessage runs there; it is the one
	 * place that closes the dialog and this screen after a save.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			pd.dismiss();
			setResult(0);
			EditUserinfo.this.finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatch is on resultCode, not requestCode: 0 refreshes the location label from
		// myProvince and myCity, while 1 and 2 come from the EditIntro save and back buttons.
		switch(resultCode){
			case 0:
				mLocationInfo.setText(myProvince+"  "+myCity);
				break;
			case 1:
				// An empty new intro shows the placeholder, which save later sends as an empty
				// string.
				if(data==null || data.getExtras().getString("MYNEWINTRO").equals("")) mIntro.setText(R.string.userinfo_no_self_intro);
				else mIntro.setText(data.getExtras().getString("MYNEWINTRO"));
				break;
			case 2:
				if(simpleIntro!=null && !simpleIntro.equals(""))
				mIntro.setText(simpleIntro);
				break;
			default:
				break;
		}
	
	}
class EditInfoCallback extends com.ixtato.cntvweibo.web.Callback{
		@Override
		public void onEditUserInfo(final DataTypes.EditUserInfo mEditUserInfo) {			
			super.onEditUserInfo(mEditUserInfo);
			runOnUiThread(new Runnable() {	
    			public void run() {
    				// A save counts as successful only with no error message and an ErrorCode
    				// other than 92001; either way handler is messaged, so the screen closes after
    				// the toast.
    				if(mEditUserInfo.ErrorMessage == null && mEditUserInfo.ErrorCode != 92001){
    					Toast.makeText(EditUserinfo.this, R.string.modify_userinfo_success, Toast.LENGTH_SHORT).show();//修改资料成功	
    				}else{
    					Toast.makeText(EditUserinfo.this, mEditUserInfo.ErrorMessage, Toast.LENGTH_SHORT).show();//修改失败
    				}				
    				handler.sendEmptyMessage(0);
    			}
			});
		}
	}	
}
