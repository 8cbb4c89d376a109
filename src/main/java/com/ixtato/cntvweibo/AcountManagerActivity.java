/*
 * Lists the saved accounts held in the inherited userAccount collection and lets the user switch
 * to one, add one, or delete one in edit mode. Accounts are stored in the "account" preferences
 * under index-suffixed keys (gsidN, usernameN, passwordN, nickN, uidN), plus mainUser and userNum.
 * onCreate opens the preferences before getIntentData, initData and initView, because initData
 * reads them. Tapping another account saves it as the main account and starts a login task behind
 * a progress dialog. GetLogin, stored in mCallback, handles the result: with a session id it
 * updates the session fields and opens MainTabActivity.
 */
package com.ixtato.cntvweibo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtato.cntvweibo.web.DataTypes;

public class AcountManagerActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView mListView;
	private Button mNewButton;
	private Button mEditButton;
	private TextView mTitleName;
	private String mTitleNameStr;
	/**
	 * Filled by initData with one "nickN" value per index below userNum; a missing key yields "".
	 */
	private String[] mUserInfoInList;
	private LinearLayout mFooterView;
	private ListAdapter mListAdapter;
	/**
	 * Created anew for every switch, because an AsyncTask instance can be executed only once.
	 */
	private AsyncTask<Void, Void, Integer> mLoginTask;
	/**
	 * Shared across getView calls and reassigned on each call before any use.
	 */
	ViewHolder holder = null;
	/**
	 * Shown by processThread; dismissed by handler message 0 or by the failed-login runnable.
	 */
	private ProgressDialog pd;
	SharedPreferences prefs;
	/**
	 * One editor reused for all writes; commit stores them synchronously.
	 */
	SharedPreferences.Editor mEditor;

	/**********************************************************************/
	/***************************** life ********************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountmanager);
		// Must be opened before initData, which reads the nick keys from it.
		prefs = getSharedPreferences("account", Context.MODE_PRIVATE);
		mEditor = prefs.edit();
		getIntentData();
		initData();
		initView();
		mCallback = new GetLogin();
	}

	@Override
	protected void getIntentData() {
		super.getIntentData();
		Intent i = getIntent();
		Bundle b = i.getExtras();
		if (b != null)
			mTitleNameStr = b.getString("title_name");
	}

	private void initData() {
		// The size comes from the inherited userNum; when it is 0 the array is empty.
		mUserInfoInList = new String[userNum];

		for (int i = 0; i < mUserInfoInList.length; i++) {
			mUserInfoInList[i] = prefs.getString("nick" + i, "");
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();

			break;
		}

		// Back is consumed here; other keys, such as volume, go on to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Adds nothing to the base behaviour.
	 */
	protected void onResume() {
		super.onResume();

	};

	@Override
	protected void initView() {
		super.initView();
		mTitleName = (TextView) findViewById(R.id.titleCenterText);
		mTitleName.setText(mTitleNameStr);
		mTitleName.setTextColor(Color.BLACK);
		mNewButton = (Button) findViewById(R.id.titleLeftBtn);
		mNewButton.setVisibility(Button.VISIBLE);
		mNewButton.setText(R.string.imageviewer_back);
		mNewButton.setOnClickListener(this);
		// The text of this button doubles as the edit-mode flag, which onClick toggles and getView
		// reads.
		mEditButton = (Button) findViewById(R.id.titleRightBtn);
		mEditButton.setBackgroundResource(R.drawable.userinfo_cancel_attention);
        mEditButton.setText(R.string.btn_accountmanager_edit);
        mEditButton.setTextColor(Color.WHITE);
		mEditButton.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.lvAccountManager);
		mListAdapter = new ListAdapter(this);
		
		// The footer is the last row, so ListView.getCount() includes it. With 3 accounts the
		// footer sits at position 3, and onItemClick treats getCount()-1 = 3 as "add account".
		mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_account_footer_view,
				null);
		mListView.addFooterView(mFooterView);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code. Result 10 from a child is passed up
		// with setResult(10) and this screen closes; other codes are ignored.
		switch (resultCode) {
		case 10:
			setResult(10);
			finish();
			break;
		}

	}


	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.titleLeftBtn:
			this.finish();

			break;
		case R.id.titleRightBtn:

			// Flips between edit and done by comparing the button text with the done string.
			// notifyDataSetChanged then rebinds the rows, so getView shows or hides the delete
			// buttons.
			if (mEditButton.getText().toString().equals(getResources().getString(R.string.account_add_done))) {
				mEditButton.setText(R.string.btn_accountmanager_edit);
			} else {
				mEditButton.setText( R.string.account_add_done);

			}
			mListAdapter.notifyDataSetChanged();

			break;


		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position == mListView.getCount() - 1) {
			Bundle b = new Bundle();
			Intent i = new Intent(this, SwitchUserYangshi.class);
			// Static flags are set before the add screen starts: addUser true and isLogin false.
			ReadModeActivity.modeChanged = true;
			isLogin = false;
			SwitchUserYangshi.addUser = true;
			i.putExtras(b);
			startActivity(i);
		} else {
			// Tapping the account already in use only prints its username.
			if (userAccount.get(position).username.equals(username)) {
				System.out.println(username);
			} else {
				ReadModeActivity.modeChanged = true;
				System.out.println(position);

				// The new main index is saved before the credentials are loaded. Tapping position
				// 2 stores mainUser 2 and the username and password of userAccount[2].
				mainUser = position;
				mEditor.putInt("mainUser", position);
				mEditor.commit();
				username = userAccount.get(position).username;
				password = userAccount.get(position).password;

				mListAdapter.notifyDataSetChanged();
				mLoginTask = new BaseAsync(LOGIN);
				processThread();
			}
		}

	}


	private void processThread() {

		// Indeterminate and cancelable.
		pd = ProgressDialog.show(AcountManagerActivity.this, "登录", "登录中…", true,
				true);
		new Thread() {
			public void run() {
				mLoginTask.execute();
			}
		}.start();

	}

	// 登录结果回调
	class GetLogin extends com.ixtato.cntvweibo.web.Callback {
		@Override
		public void onLogin(DataTypes.Login mLogin) {
			super.onLogin(mLogin);
			if (mLogin.gsid != null) {
				// On success the session fields are replaced and message 0 dismisses the progress
				// dialog. MainTabActivity then opens. A failed login (no session) closes the dialog
				// and shows a toast.
				gsid = mLogin.gsid;
				nick = mLogin.nick;
				uid = mLogin.uid;
				mainUid = mLogin.uid;
				handler.sendEmptyMessage(0);
				Intent i = new Intent(AcountManagerActivity.this,
						MainTabActivity.class);
				startActivity(i);

				AcountManagerActivity.this.finish();

			} else {
				// The dialog and toast are posted with runOnUiThread so they run on the main
				// thread.
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						Toast.makeText(AcountManagerActivity.this, "网络异常", 1500).show();
					}
				});
			}

		}

	}

	/**
	 * Binds one row per userAccount entry and reads the list directly by position.
	 */
	private class ListAdapter extends BaseAdapter {
		private Context mContext = null;
		private LayoutInflater mLayoutInflater = null;

		public ListAdapter(Context context) {

			mContext = context;
			mLayoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}


		@Override
		public int getCount() {
			return userAccount.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new row inflates its views once and keeps them in a ViewHolder tag; a recycled row
			// reuses them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.accountlistitemview, null);
				holder.mImgIconView = (ImageView) convertView.findViewById(R.id.ivPoint);
				holder.more_listName = (TextView) convertView.findViewById(R.id.tvAccountName);
				holder.more_Arrow = (ImageView) convertView.findViewById(R.id.ivTrianle);
				holder.mDelete_Button = (Button)convertView.findViewById(R.id.ivDelete);
				holder.mDelete_Button.setTag(position);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.more_listName.setText(userAccount.get(position).nick);
			// A green dot marks the account whose username matches the current username; all
			// others get a gray dot.
			if (userAccount.get(position).username.equals(username)) {
				holder.mImgIconView.setBackgroundResource(R.drawable.green_point);

			} else {
				holder.mImgIconView.setBackgroundResource(R.drawable.gray_point);
			}

			if (mEditButton.getText().toString().equals(getResources().getString(R.string.account_add_done))) {
				holder.mDelete_Button.setVisibility(View.VISIBLE);
				holder.more_Arrow.setVisibility(View.GONE);
			} else {
				holder.mDelete_Button.setVisibility(View.GONE);
				holder.more_Arrow.setVisibility(View.VISIBLE);
			}

			// Set on every bind, because a recycled row would otherwise keep the position it was
			// first inflated for. The delete handler reads this tag.
			holder.mDelete_Button.setTag(position);

			System.out.println("userSize ---- " + userAccount.size());
			holder.mDelete_Button
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							int removeIndex = (Integer) v.getTag();
							System.out.println(removeIndex);
							// removeIndex is an int, so the index-based remove is chosen rather
							// than remove(Object).
							userAccount.remove(removeIndex);
							
							
							// Wipes every key in the file, including mainUser and isLogin, then
							// rewrites the remaining accounts with contiguous indices. Deleting
							// index 1 of 3 moves old entry 2 to the "...1" keys and sets userNum
							// to 2.
							mEditor.clear();
							for (int i = 0; i < userAccount.size(); i++) {
								mEditor.putString("gsid" + i,
										userAccount.get(i).gsid);
								mEditor.putString("username" + i,
										userAccount.get(i).username);
								mEditor.putString("password" + i,
										userAccount.get(i).password);
								mEditor.putString("nick" + i,
										userAccount.get(i).nick);
								mEditor.putInt("uid" + i,
										userAccount.get(i).uid);
							}
							
							// After any delete the first remaining account becomes the main one.
							mEditor.putInt("mainUser", 0);
							mEditor.putInt("userNum", userAccount.size());
							mEditor.commit();

							// With no accounts left, isLogin is stored as false and the user
							// screen opens for a result with addUser false.
							if (userAccount.size() == 0) {
								userAccount.removeAllElements();
								Intent i = new Intent(AcountManagerActivity.this,
										SwitchUserYangshi.class);
								SwitchUserYangshi.isLogin = false;
								mEditor.putBoolean("isLogin", false);
								mEditor.commit();
								SwitchUserYangshi.addUser = false;
								System.out.println("No users");
								AcountManagerActivity.this.startActivityForResult(i, 0);
								
								ReadModeActivity.modeChanged=true;

							} else {
								// Reloads the session fields from the just-committed preferences,
								// so the current account becomes entry 0 and userNum matches the
								// list.
								mainUser = prefs.getInt("mainUser", 0);
								username = prefs.getString("username"
										+ mainUser, "");
								password = prefs.getString("password"
										+ mainUser, "");
								gsid = prefs.getString("gsid" + mainUser, "");
								nick = prefs.getString("nick" + mainUser, "");
								uid = prefs.getInt("uid" + mainUser, 0);
								userNum = prefs.getInt("userNum", 0);
								
								mEditor.putBoolean("isLogin", true);
								mEditor.commit();
							}
							
					
							// Redraws the rows so the dots and positions reflect the shortened
							// list.
							mListAdapter.notifyDataSetChanged();
						}
					});

			return convertView;
		}

	}

	/**
	 * Any message dismisses the dialog and closes the screen; only message 0 is sent, from
	 * GetLogin on success.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			AcountManagerActivity.this.finish();
		}
	};

}
