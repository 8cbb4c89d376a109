/*
 * A login screen: an already logged-in user goes straight on to MainTabActivity, while everyone
 * else fills in email and password. A valid entry starts a BaseAsync LOGIN task and disables the
 * login button until GetLogin.onLogin re-enables it. On success the account is merged into the
 * static userAccount list by nickname, the whole list is written back to the "account" prefs with
 * the same indexed keys SplashActivity reads, and MainTabActivity opens. Failures show the
 * server's ErrorMessage or a generic toast.
 */
package com.ixtato.cntvweibo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixtato.cntvweibo.web.Callback;
import com.ixtato.cntvweibo.web.DataTypes;

import java.util.Vector;

public class SwitchUserYangshi extends BaseActivity implements View.OnClickListener {

	Button mLoginButton, mReigsterButton;
	EditText mUsername, mPassword;
	SharedPreferences prefs;
	private AsyncTask<Void, Void, Integer> mLoginTask;
	private AsyncTask<Void, Void, Integer> mTask;
	public static final String TAG = "SwitchUser";

	/**
	 * Set to true when the activity starts with action "action_adduser"; this class never sets it
	 * back to false, so it stays true for the life of the process.
	 */
	static boolean addUser = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("account", Activity.MODE_PRIVATE);
		if ((getIntent().getAction() != null)
				&& getIntent().getAction().equals("action_adduser")) {
			addUser = true;
		}
		// isLogin is the static value SplashActivity restored, so a saved login skips this screen
		// entirely.
		if (isLogin) {
			Intent intent = new Intent(SwitchUserYangshi.this,
					MainTabActivity.class);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.switchuser);
			mUsername = (EditText) findViewById(R.id.etLoginUsername);
			mPassword = (EditText) findViewById(R.id.etPwd);
			mLoginButton = (Button) findViewById(R.id.bnLogin);
			mReigsterButton = (Button) findViewById(R.id.titlebutton);
			mReigsterButton.setVisibility(View.VISIBLE);
			mReigsterButton.setOnClickListener(this);
			mLoginButton.setOnClickListener(this);
			// GetLogin, defined below, handles the login reply through onLogin.
			mCallback = new GetLogin();
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Both fields are copied into the static username and password before the switch, so any
		// button, including register, overwrites them.
		username = mUsername.getText().toString();
		password = mPassword.getText().toString();
		switch (v.getId()) {
		case R.id.bnLogin:
			if (validateInput(username, password)) {
				mLoginTask = new BaseAsync(LOGIN);
				mLoginTask.execute();
				// Blocks a second login task while one runs; onLogin always makes the button
				// clickable again first.
				mLoginButton.setClickable(false);
			}
			break;
		case R.id.titlebutton:
			Toast.makeText(SwitchUserYangshi.this, R.string.nosupportregister,
					5000).show();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Result code 10 tells the caller that Back was pressed; the super call still handles
			// the key as usual.
			setResult(10);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean validateInput(String username, String password) {
		Vector<Integer> err = new Vector<Integer>(2);
		if (username.equals("")) {
			if (err.isEmpty()) {
				mUsername.requestFocus();
			}
			err.add(R.string.err_empty_username);
		} else if ((username.length() < 6)
				|| (username.length() > 100)
				|| (!username
						.matches("[a-zA-Z0-9]+([-._]+\\w+)*@\\w+([-._]+\\w+)*\\.\\w+([-._]+\\w+)*"))) {
			if (err.isEmpty()) {
				mUsername.selectAll();
				mUsername.requestFocus();
			}
			err.add(R.string.err_invalid_username);
		}

		if ((password == null) || password.equals("")) {
			// Focus moves to the password only if the username passed, so the first bad field
			// keeps focus.
			if (err.isEmpty()) {
				mPassword.requestFocus();
			}
			err.add(R.string.err_empty_password);
		} else if ((password.length() < 6) || (password.length() > 100)) {
			if (err.isEmpty()) {
				mPassword.selectAll();
				mPassword.requestFocus();
			}
			err.add(R.string.err_invalid_password);
		}

		if (err.isEmpty()) {
			return true;
		} else {
			showToastMsg(err);
			return false;
		}
	}

	class GetLogin extends Callback {

		@Override
		public void onLogin(final DataTypes.Login mLogin) {
			// UI changes go through runOnUiThread so they run on the main thread whichever thread
			// delivers the callback.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLoginButton.setClickable(true);
				}
			});
			// A null sid counts as failure: the server message is shown if present, otherwise
			// main_fetch_fail.
			if (mLogin.sid == null) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (mLogin.ErrorMessage != null) {
							Toast.makeText(
									SwitchUserYangshi.this,
									mLogin.ErrorMessage,
									1500)
									.show();
						} else {
							Toast.makeText(
									SwitchUserYangshi.this,
									R.string.main_fetch_fail,
									1500)
									.show();
						}
					}
				});
			} else {


				// A non-null sid with an ErrorMessage still counts as failure and goes to the else
				// branch.
				if (mLogin.ErrorMessage == null) {
					boolean hasAccount = false;

					SharedPreferences.Editor mEditor = prefs.edit();
					gsid = mLogin.gsid;
					BaseActivity.nick = mLogin.nick;
					uid = mLogin.uid;
					mainUid = uid;
					System.out.println(uid+" zhu yong hu");
					DataTypes.Account a = new DataTypes.Account();
					a.password = password;
					a.username = username;
					a.gsid = mLogin.gsid;
					a.nick = mLogin.nick;
					a.uid = mLogin.uid;
					for (DataTypes.Account tmpa : userAccount) {
						System.out.println(tmpa.gsid+"userAccount geshu "+userAccount.size());
						// Accounts are matched by nickname and replaced in place; set does not
						// change the list's size, so the for-each loop goes on without a
						// ConcurrentModificationException.
						if (tmpa.nick.equals(mLogin.nick)) {
							hasAccount = true;
							userAccount.set(userAccount.indexOf(tmpa), a);// 已有的账户换成本次登录的信息
							System.out.println(hasAccount+"has");
						}
					}
					if (!hasAccount) {
						userAccount.add(a);
					}
					// Rewrites every index from 0 to size-1; with two saved accounts and a new
					// one, keys 0 to 2 are written and userNum becomes 3.
					for (int i = 0; i < userAccount.size(); i++) {
						mEditor.putString("username" + i, userAccount.get(i).username);
						mEditor.putString("password" + i, userAccount.get(i).password);
						mEditor.putString("nick" + i, userAccount.get(i).nick);
						mEditor.putString("gsid" + i, userAccount.get(i).gsid);
						mEditor.putInt("uid" + i, userAccount.get(i).uid);
					}

					mEditor.putInt("userNum", userAccount.size());

					// Saves the index of the entry just stored so SplashActivity restores it as
					// the main user on the next start.
					mEditor.putInt("mainUser", userAccount.indexOf(a));
					mainUser = userAccount.indexOf(a);

					mEditor.putBoolean("isLogin", true);
					mEditor.putBoolean("keyishengji", true);
					// commit writes to disk before MainTabActivity is started.
					mEditor.commit();

					Intent intent = new Intent(SwitchUserYangshi.this,
							MainTabActivity.class);
					intent.setAction("action_home");
					startActivity(intent);
					finish();
				} else{
					System.out.println(mLogin.ErrorCode);
					System.out.println(mLogin.ErrorMessage);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(
									SwitchUserYangshi.this,
									mLogin.ErrorMessage,
									1500)
									.show();
						}
					});
				}
			}
		}
	} 
}
