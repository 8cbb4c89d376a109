/*
 * Shows a user's profile: the signed-in user's own, another user's, or one the user follows,
 * chosen by the intent action. Each resume reads the intent into uid and mLayoutType, and initView
 * then binds the views for that layout and starts a GETUSERINFO task on a new thread behind a
 * progress dialog. GetInfo fills the views on the UI thread and starts a portrait download, whose
 * Handler message sets the image, clears mInfoTask and hides the dialog. The follow button flips
 * its label at once and runs a DEALATT task, and a refused result puts the label back. State such
 * as uid, nick, gsid and mainUser is used here but not declared in this class.
 */
package com.ixtato.cntvweibo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtato.cntvweibo.models.AppService;
import com.ixtato.cntvweibo.web.DataTypes;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class MyInfoActivity extends BaseActivity {

	private TextView mTitleName;
	private TextView mAccountOrIntro;
	private TextView mUserNickName;
	private TextView mAddressContent;
	private TextView mAccountInfoOrIntroInfo;
	private ProgressDialog pd;
	private Button mNewButton;
	private Button mReLoadButton;
	/**
	 * 0 for the signed-in user's own info, 1 for another user (also when opened from a nickname),
	 * 2 for a user reached through action_myattinfo; it picks the title, the buttons, the bottom
	 * bar and how the loaded info is shown.
	 */
	private byte mLayoutType;
	private Button mEditBtn;
 
	private RelativeLayout mBottomBar;
	private Button mSendPrivaceMsg;
	private Button mAtOther;
	private TextView mBottomRefreshButton;
	private TextView mAtButton;
	private TextView mMessBtn;
	
	private TextView mtvAttention_count;
	private TextView mtvWeibo_count;
	private TextView mtvFans_count;
		
	private RelativeLayout mllAttention;
	private RelativeLayout mrlWeibo;
	private RelativeLayout mllFans;
	private LinearLayout mllToolBar;

	
	private AsyncTask<Void, Void, Integer>	mDealAtt;
	/**
	 * The current profile load; the Handler sets it to null after the portrait message, and
	 * onPause cancels and clears it.
	 */
	private AsyncTask<Void, Void, Integer>	mInfoTask;
	private ImageView mGender;
	private ImageView mFace;
	private Button mRefresh;
	/**
	 * Set by the reload taps; processThread then calls show() on the dialog an earlier call
	 * already created instead of making a new one.
	 */
	boolean isRefresh;
	
   
	String mAction;
	/**
	 * Parsed from the loaded relation; 0 or 2 show the follow label, any other value shows
	 * unfollow, and only 3 makes the private-message button clickable.
	 */
	int relationID;
	int userid;

	int myGuanzhu;
	int myFensi;
	int myWeibo;
	String contentAt;
	
	/**
	 * Receives both the portrait from loadImage (view id in arg1, drawable in obj) and the empty
	 * message from a failed load. In both cases the task is dropped and the dialog hidden. The
	 * image is only set while the loaded city is non-null, so a failed load's message, with arg1
	 * 0, never looks up a view.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(mGetUserInfo.city != null){
				ImageView iv = (ImageView) findViewById(msg.arg1);
				iv.setImageDrawable((Drawable) msg.obj);
			}
			mInfoTask = null;
			pd.hide();
		}
	};
	/**
	 * True only when opened through action_detailinfo; a failed load then finishes the activity
	 * once and resets the flag.
	 */
	boolean hasNick;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		
		// Only the callback and the intent are read here; binding the views and starting the load
		// happen in onResume through initView.
		mCallback = new GetInfo();
		getIntentData();
		
	}

	/**
	 * Every resume takes this page's user from its intent again (uid is shared with the other
	 * screens), then initView re-binds the views and starts a fresh load.
	 */
	protected void onResume() {
		getIntentData();
		 initView();
		super.onResume();
	}

	/**
	 * Cancels a load that is still running so its callback does not fill views while the page is
	 * in the background.
	 */
	protected void onPause() {
		if(mInfoTask != null) {
			mInfoTask.cancel(true);
			mInfoTask = null;
		}
		super.onPause();
	}

	/**
	 * initView in onResume has usually just set mInfoTask already, so a load only starts here when
	 * mInfoTask is null or was cancelled.
	 */
	protected void onPostResume() {
		Log.v(TAG,"ENTER???? MyInfoActivity postResume");
		System.out.println("My info uid"+uid);
		System.out.println("My info uid"+mainUser);
		if(mCallback == null){
			mCallback = new GetInfo();
		}
		if(mInfoTask == null){
			mInfoTask = new BaseAsync(GETUSERINFO);
			processThread();
		}else if(mInfoTask.isCancelled()){
			processThread();
		}
		super.onPostResume();
	}
	
	/**
	 * The action must be non-null. For the other-user actions searchuserid must be a numeric
	 * string: "1234" gives uid 1234 and layout 1 (or 2 for action_myattinfo), while a non-number
	 * makes parseInt throw. For own info, uid comes from the "account" preferences key
	 * "uid"+mainUser, defaulting to 0. An unknown action leaves mLayoutType as it was.
	 */
	protected void getIntentData() {
		super.getIntentData();
		Intent i = getIntent();
		Bundle b = i.getExtras();
		mAction =  i.getAction();
		if(mAction.equals("action_myinfo")) {
			SharedPreferences prefs = getSharedPreferences("account",
					MODE_PRIVATE);
			uid = prefs.getInt("uid"+mainUser, 0);
			mLayoutType = 0;
			if (AppService.getService()!=null){
				AppService.getService().cancelNotification();
			}
		}else if(mAction.equals("action_otherinfo")) {
			uid = Integer.parseInt(b.getString("searchuserid"));
			System.out.println("otherinfo userid"+uid);
			mLayoutType = 1;
		}else if(mAction.equals("action_myattinfo")) {
			uid = Integer.parseInt(b.getString("searchuserid"));
			System.out.println("otherinfo userid"+uid);
			mLayoutType = 2;
		}else if(mAction.equals("action_detailinfo")) {//用户详情页面昵称跳到用户详情
			searchNick = getIntent().getExtras().getString("fromdetail");
			uid = 0;
			hasNick = true;
			mLayoutType = 1;
		}
		Log.v(TAG,"mLayoutType = " + mLayoutType);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		System.out.println("" + resultCode + "rrrrrrr" + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	 /**
	  * Runs on every resume, so it rebinds all views and listeners and ends by starting a new load
	  * with a fresh callback.
	  */
	 protected void initView() {
			super.initView();

		mTitleName = (TextView) findViewById(R.id.titleCenterText);
		mTitleName.setTextColor(Color.BLACK);
		if(mLayoutType == 0) {
			mTitleName.setText(R.string.menu_contact);
		} else  {
			mTitleName.setText(R.string.title_other_user_info);
		}
		
		 mGender = (ImageView) findViewById(R.id.ivGental);
		 mFace = (ImageView) findViewById(R.id.ivPortrait);
		 mUserNickName = (TextView) findViewById(R.id.tvNick);		
		 mAccountOrIntro = (TextView) findViewById(R.id.tvAccount_introduce);
		 mAddressContent = (TextView) findViewById(R.id.tvAddress1_content);
		 mAccountInfoOrIntroInfo = (TextView) findViewById(R.id.tvAccount_introduce_content);
		
		if(mLayoutType == 2 || mLayoutType == 1) {
			mNewButton = (Button) findViewById(R.id.titleLeftBtn);
			mNewButton.setText(R.string.imageviewer_back);
			mNewButton.setOnClickListener(this);

			mReLoadButton = (Button) findViewById(R.id.titleRightBtn);
			mReLoadButton.setBackgroundResource(R.drawable.title_home);
			mReLoadButton.setOnClickListener(this);
		}else {
			mNewButton = (Button) findViewById(R.id.titleLeftBtn);
			mNewButton.setBackgroundResource(R.drawable.title_new);
			mNewButton.setOnClickListener(this);

			mReLoadButton = (Button) findViewById(R.id.titleRightBtn);
			mReLoadButton.setBackgroundResource(R.drawable.title_reload);
			mReLoadButton.setOnClickListener(this);
		}
		
		
		mllAttention = (RelativeLayout) findViewById(R.id.llAttention);
		mrlWeibo = (RelativeLayout) findViewById(R.id.rlWeibo);
		mllFans = (RelativeLayout) findViewById(R.id.llFans);
		mtvWeibo_count = (TextView) findViewById(R.id.tvWeibo_count);
		mtvFans_count = (TextView) findViewById(R.id.tvFans_count);
		mtvAttention_count = (TextView) findViewById(R.id.tvAttention_count);
		mllAttention.setOnClickListener(this);
		mrlWeibo.setOnClickListener(this);
		mllFans.setOnClickListener(this);	
		

		mBottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
		Log.v(TAG,"mLayoutType = " + mLayoutType);
		switch(mLayoutType) {
		case 0:
			mBottomBar.setVisibility(View.GONE);
			mEditBtn = (Button) findViewById(R.id.bnEdit);
			mAccountOrIntro.setText(R.string.account_info);	
			mEditBtn.setVisibility(View.VISIBLE);
			// Long nicks are shortened by byte length. A 7-character Chinese nick (21 bytes in
			// UTF-8) shows its first 6 characters plus "...", while a 10-letter ASCII nick (10
			// bytes) is shown whole.
			if(nick.getBytes().length > 17){
				mUserNickName.setText(nick.substring(0,6)+"...");
			}else{
				mUserNickName.setText(nick);
			}
			mEditBtn.setOnClickListener(this);
			break;
		case 1:
			mEditBtn = (Button) findViewById(R.id.bnGuanzhuta);
			System.out.println(getSharedPreferences("account",MODE_PRIVATE).getInt("uid"+mainUser, 0)+"UUU");
			// The follow button is hidden when the viewed uid equals the signed-in uid; a
			// nickname-opened page still has uid 0 at this point, so the button stays visible.
			if(getSharedPreferences("account",MODE_PRIVATE).getInt("uid"+mainUser, 0) == uid){
				mEditBtn.setVisibility(View.GONE);
			}else{
				mEditBtn.setVisibility(View.VISIBLE);
			}
			mAccountOrIntro.setText(R.string.intro);		
			mBottomBar.setVisibility(View.VISIBLE);
			mEditBtn.setOnClickListener(this);
			
			mBottomRefreshButton = (TextView) findViewById(R.id.tvReload);
			mBottomRefreshButton.setOnClickListener(this);
			
			mAtButton = (TextView) findViewById(R.id.tvComment);
			mAtButton.setOnClickListener(this);
			
			mMessBtn = (TextView) findViewById(R.id.tvForward);
			mMessBtn.setOnClickListener(this);
			
			break;
		case 2:
			mEditBtn = (Button) findViewById(R.id.bnGuanzhuta);
			if(getSharedPreferences("account",MODE_PRIVATE).getInt("uid"+mainUser, 0) == uid){
				mEditBtn.setVisibility(View.GONE);
			}else{
				mEditBtn.setVisibility(View.VISIBLE);
			}

			mAccountOrIntro.setText(R.string.intro);
			// This layout starts with the unfollow label; onGetuserinfo later sets it from
			// relationID.
			mEditBtn.setText(R.string.user_delattention);
			mEditBtn.setBackgroundResource(R.drawable.userinfo_cancel_attention);
			mEditBtn.setOnClickListener(this);
			
			mAtButton = (TextView) findViewById(R.id.tvComment);
			mAtButton.setOnClickListener(this);
			
			mMessBtn = (TextView) findViewById(R.id.tvForward);
			mMessBtn.setOnClickListener(this);
			
			mBottomRefreshButton = (TextView) findViewById(R.id.tvReload);
			mBottomRefreshButton.setOnClickListener(this);
			System.out.println("come in");
			mBottomBar.setVisibility(View.VISIBLE);
			break;
		}
		mCallback = new GetInfo();
		
			// Any earlier task is not cancelled here; mInfoTask just points at the new one.
			mInfoTask = new BaseAsync(GETUSERINFO);
			processThread();
	}


	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Reloading skips creating a dialog, because isRefresh makes processThread reuse the
		// existing one.
		case R.id.tvReload:
			System.out.println("reload");
			isRefresh = true;
			mInfoTask = new BaseAsync(GETUSERINFO);
			processThread();
			break;
		case R.id.tvComment:
			Bundle b = new Bundle();
			Intent i = new Intent(MyInfoActivity.this, SendNewMsgActivity.class);
			b.putString("title_name", getResources().getString(R.string.title_new_mblog));
			if(contentAt != null){
				b.putString("action_contentat","@"+ contentAt);
			}else{
				b.putString("action_contentat","@myself");
			}
			i.setAction("action_new_blog");
			i.putExtras(b);
			startActivity(i);
			break;
		case R.id.tvForward:
			Bundle b2 = new Bundle();
			Intent i2 = new Intent(MyInfoActivity.this, SendNewMsgActivity.class);
			// Passes the viewed uid to the private-message screen; the load leaves this button
			// clickable only when relationID is 3.
			b2.putInt("uid",uid);
			i2.setAction("action_privatemsg");
			i2.putExtras(b2);
			startActivity(i2);
			break;
		case R.id.bnEdit:
			// Until a load has brought the user info (the loading dialog can be cancelled), there
			// is nothing to edit.
			if (mGetUserInfo == null || mGetUserInfo.city == null)
				break;
			Bundle b3 = new Bundle();
			Intent i3 = new Intent(this,EditUserinfo.class);
			b3.putString("MYINTRO",mGetUserInfo.intro);
			b3.putString("MYPROVINCE",mGetUserInfo.province);
			b3.putString("MYCITY", mGetUserInfo.city);
			b3.putInt("MYGENDER", mGetUserInfo.gender);
			i3.putExtras(b3);
			// Request code 0; onActivityResult only logs, and the page is refreshed by the load
			// that onResume starts.
			startActivityForResult(i3, 0);
			break;
		case R.id.llAttention:
			Bundle b4 = new Bundle();
			Intent i4 = new Intent(this, DetailListActivity.class);
			i4.setAction("action_attention");
			b4.putString("title_name", getResources().getString(R.string.attention));
			b4.putInt("user_id", uid);
			i4.putExtras(b4);
			// The attention, weibo and fans lists get the same request code 100 and differ only by
			// action and title.
			startActivityForResult(i4, 100);
			break;
		case R.id.rlWeibo:
			Bundle b5 = new Bundle();
			Intent i5 = new Intent(this, DetailListActivity.class);
			i5.setAction("action_weibo");
			b5.putString("title_name", getResources().getString(R.string.weibo));
			b5.putInt("user_id", uid);
			i5.putExtras(b5);
			startActivityForResult(i5,100);
			break;
		case R.id.llFans:
			Bundle b6 = new Bundle();
			Intent i6 = new Intent(this, DetailListActivity.class);
			i6.setAction("action_fans");
			b6.putString("title_name", getResources().getString(R.string.fans));
			b6.putInt("user_id", uid);
			i6.putExtras(b6);
			startActivityForResult(i6,100);
			break;
		case R.id.btnAt:
			Bundle b7 = new Bundle();
			Intent i7 = new Intent(MyInfoActivity.this, SendNewMsgActivity.class);
			b7.putString("title_name", getResources().getString(R.string.title_new_mblog));
			i7.setAction("action_other_blog");
			i7.putExtras(b7);
			startActivity(i7);
			break;
		case R.id.bnGuanzhuta:
			// The current label decides the request. Example: the label shows unfollow, so attohim
			// becomes 2 and the label switches to follow before the server answers; if onDealatt
			// gets an error, attohim 2 puts the unfollow label back.
			Log.v(TAG,"click relationID = " + relationID);
			//dealatt
			if(mEditBtn.getText().toString().equals(getResources().getString(R.string.user_delattention))){
				attohim = 2;
				mEditBtn.setText(R.string.attend_to_him);
				mEditBtn.setBackgroundResource(R.drawable.userinfo_add_attention);
			}else{
				attohim = 1;
				mEditBtn.setText(R.string.user_delattention);
				mEditBtn.setBackgroundResource(R.drawable.userinfo_cancel_attention);
			}
			mDealAtt=null;
			mDealAtt = new BaseAsync(DEALATT);
			// Unlike the profile load, this task is executed directly from the click handler.
			mDealAtt.execute();
			break;
		case R.id.titleLeftBtn:
			if(mLayoutType == 2 || mLayoutType == 1) {
				finish();
			}else {
				Bundle b10 = new Bundle();
				Intent i10 = new Intent(MyInfoActivity.this, SendNewMsgActivity.class);
				b10.putString("title_name", getResources().getString(R.string.title_new_mblog));
				i10.setAction("action_new_blog");
				i10.putExtras(b10);
				startActivity(i10);
				}
			break;
		case R.id.titleRightBtn:
			// On another user's page the right button goes to the home tabs with action_myinfo and
			// closes this page; on one's own page it reloads.
			if(mLayoutType == 2 || mLayoutType == 1) {
				Intent i11 = new Intent(this, MainTabActivity.class);
				i11.setAction("action_myinfo");
				startActivity(i11);
				finish();
			}else {
				Log.v(TAG,"mUserNickName.getText().toString() = " + mUserNickName.getText().toString());
				Log.v(TAG,"nick = " + nick);
				// showing own info: reload own uid and gsid before refreshing
				if(mUserNickName.getText().toString().equals(nick)){
					Log.v(TAG,"it's my info!!!");
					SharedPreferences prefs = getSharedPreferences("account",
							MODE_PRIVATE);
					uid = prefs.getInt("uid"+mainUser, 0);
					gsid = prefs.getString("gsid"+mainUser, "");
				}
				isRefresh = true;
				mInfoTask = new BaseAsync(GETUSERINFO);
				processThread();
					}
			break;
		}
	}
	
	/**
	 * Fetches the portrait on a new thread. On an IOException the drawable stays null but the
	 * message is still sent, so the dialog is hidden and mInfoTask cleared either way.
	 */
	private void loadImage(final String url, final int id) {
		new Thread() {
			public void run() {
				Drawable drawable = null;
				try {
					InputStream in = new URL(url).openStream();
					drawable = Drawable.createFromStream(in, "image.png");
					in.close();
				} catch (IOException e) {
					
				}

				Message message = handler.obtainMessage();
				message.arg1 = id;
				message.obj = drawable;

				handler.sendMessage(message);
			}
		}.start();
	}
	
	private void processThread(){
		
		if(isRefresh==false){
			if(pd == null){
				// The first dialog is made indeterminate and cancelable, so the user can dismiss
				// it before the load finishes.
				pd = ProgressDialog.show(this, getResources().getText(
						R.string.loading_userinfo), getResources().getText(
						R.string.loading_userinfo), true, true);
			}else{
				pd.show();
			}
		}else{
			pd.show();
		}
		
		// The thread runs the task of this call: a second tap may replace mInfoTask, and onPause
		// may cancel and clear it, before the thread starts.
		final AsyncTask<Void, Void, Integer> task = mInfoTask;
		new Thread() {
			public void run() {
				if (!task.isCancelled()) {
					task.execute();
				}
			}
		}.start();
	}
	/**
	 * Gets the task results and posts all view work through runOnUiThread. Inside the runnables,
	 * mGetUserInfo is the parameter, not the field of the same name.
	 */
	public class GetInfo extends com.ixtato.cntvweibo.web.Callback {
		@Override
		public void onGetuserinfo(final DataTypes.GetUserInfo mGetUserInfo) {
			super.onGetuserinfo(mGetUserInfo);
			runOnUiThread(new Runnable() {
				public void run() {
					// A null city counts as a failed load; the empty message to the Handler hides
					// the dialog, and a nickname-opened page closes.
					if(mGetUserInfo.city == null){
						mAddressContent.setText("");
						mEditBtn.setClickable(false);
						Toast.makeText(MyInfoActivity.this, R.string.load_userinfo_failed, 1500).show();
						handler.sendEmptyMessage(0);
						if(hasNick){
							hasNick = false;
							finish();
						}
					}else if(mGetUserInfo != null ){
						// A server error message is shown as a toast and the follow/edit button is
						// disabled.
						if(mGetUserInfo.ErrorMessage != null){
							Toast.makeText(MyInfoActivity.this, mGetUserInfo.ErrorMessage, 1500).show();
							mEditBtn.setClickable(false);
							if(hasNick){
								hasNick = false;
								finish();
							}
						}else{
						mEditBtn.setClickable(true);
						// Gender 2 shows the female icon, 1 the male icon, and any other value
						// hides the icon.
						if (mGetUserInfo.gender == 2) {
							mGender.setVisibility(View.VISIBLE);
							mGender.setImageDrawable(getResources().getDrawable(
									R.drawable.icon_female));
						} else if (mGetUserInfo.gender == 1) {
							mGender.setVisibility(View.VISIBLE);
							mGender.setImageDrawable(getResources().getDrawable(
									R.drawable.icon_male));
						} else {
							mGender.setVisibility(View.GONE);
		
						}
						// uid is replaced with the loaded user's uid; for a page opened by
						// nickname this turns uid 0 into the real id that the list and
						// private-message taps send on.
						uid = mGetUserInfo.uid;
						myCity = mGetUserInfo.city;
						myProvince = mGetUserInfo.province;
						// relation must be a numeric string, or parseInt throws.
						relationID = Integer.parseInt(mGetUserInfo.relation);
						Log.v(TAG,"get relationID = " + relationID);
						Log.v(TAG,"gsid present = " + (gsid != null && !gsid.equals("")));
						Log.v(TAG,"get uid = " + uid);
						System.out.println(myProvince+" "+myCity);
						mAddressContent.setText(myProvince+" "+myCity);
						contentAt = mGetUserInfo.nick;
						switch(mLayoutType) {
						case 0: 
							// The own-info layout shows the account name here rather than an
							// intro.
							mAccountInfoOrIntroInfo.setText(username);
							break;
						case 1: 
							if(mGetUserInfo.nick.getBytes().length > 17){
								mUserNickName.setText(mGetUserInfo.nick.substring(0,6)+"...");
							}else{
								mUserNickName.setText(mGetUserInfo.nick);
							}
							// An empty intro shows the no-self-introduction text instead of a
							// blank line.
							if(mGetUserInfo.intro.equals("")){
								mAccountInfoOrIntroInfo.setText(R.string.userinfo_no_self_intro);
							}else{
								mAccountInfoOrIntroInfo.setText(mGetUserInfo.intro);
							}
							if(relationID == 2 || relationID == 0){
								mEditBtn.setBackgroundResource(R.drawable.userinfo_add_attention);
								mEditBtn.setText(R.string.attend_to_him);
							}else{
								mEditBtn.setBackgroundResource(R.drawable.userinfo_cancel_attention);
								mEditBtn.setText(R.string.user_delattention);
							}
							if(relationID == 3){
								mMessBtn.setClickable(true);
							}else{
								mMessBtn.setClickable(false);
							}
							break;
						case 2: 
							if(mGetUserInfo.nick.getBytes().length > 17){
								mUserNickName.setText(mGetUserInfo.nick.substring(0,6)+"...");
							}else{
								mUserNickName.setText(mGetUserInfo.nick);
							}
							if(mGetUserInfo.intro.equals("")){
								mAccountInfoOrIntroInfo.setText(R.string.userinfo_no_self_intro);
							}else{
								mAccountInfoOrIntroInfo.setText(mGetUserInfo.intro);
							}
							if(relationID == 2|| relationID == 0){
								mEditBtn.setBackgroundResource(R.drawable.userinfo_add_attention);
								mEditBtn.setText(R.string.attend_to_him);
							}else{
								mEditBtn.setBackgroundResource(R.drawable.userinfo_cancel_attention);
								mEditBtn.setText(R.string.user_delattention);
							}
							if(relationID == 3){
								mMessBtn.setClickable(true);
							}else{
								mMessBtn.setClickable(false);
							}
							// In this layout the follow button is also hidden when the loaded nick
							// equals the signed-in user's nick.
							if(mGetUserInfo.nick.equals(nick)){
								mEditBtn.setVisibility(View.GONE);
							}else{
								mEditBtn.setVisibility(View.VISIBLE);
							}
							break;
						}

						// Counts are wrapped in parentheses, e.g. 12 followed users shows "(12)";
						// meattnum feeds the attention count and attmenum the fans count.
						mtvAttention_count.setText("(" + mGetUserInfo.meattnum + ")");
						mtvWeibo_count.setText("(" + mGetUserInfo.mblognum+ ")");
						mtvFans_count.setText("(" + mGetUserInfo.attmenum + ")");
						// The portrait is loaded last; its Handler message is what hides the
						// dialog after a successful load.
						loadImage(mGetUserInfo.portrait, R.id.ivPortrait);
				    }
					}else{
						mAddressContent.setText("");
						mEditBtn.setClickable(false);
						Toast.makeText(MyInfoActivity.this, R.string.load_userinfo_failed, 1500).show();
						handler.sendEmptyMessage(0);
					}
				}
			});
		}
		
		@Override
		public void onDealatt(final DataTypes.Dealatt mDealatt) {
			super.onDealatt(mDealatt);
			// Only ErrorMessage is checked below; on success the label already flipped in onClick
			// stays as it is.
			Log.v(TAG,"result = " + mDealatt.result);
				runOnUiThread(new Runnable() {
					public void run() {
						String msg = mDealatt.ErrorMessage;
						// A refused follow or unfollow is told, and the button shows the old state again.
						if (msg != null) {
							Toast.makeText(MyInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
							mEditBtn.setText(attohim == 1 ? R.string.attend_to_him : R.string.user_delattention);
							mEditBtn.setBackgroundResource(attohim == 1 ? R.drawable.userinfo_add_attention
									: R.drawable.userinfo_cancel_attention);
						}
					}
				});
		}
	}
	
	@Override    
    public boolean onKeyDown(int keyCode, KeyEvent event)    {
        // Back sets result code 99 with an empty intent; the default key handling then closes the
        // activity.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
        	Intent data = new Intent();
        	setResult(99, data);
         }
        return super.onKeyDown(keyCode, event);
       }
}
