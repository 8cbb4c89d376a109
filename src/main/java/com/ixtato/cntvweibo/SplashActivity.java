/*
 * Restores saved accounts from the private "account" SharedPreferences into static BaseActivity
 * fields, creates the shared CNTVStorage, then opens SwitchUserYangshi after two seconds and
 * closes itself. Per-account values use keys with an index suffix, such as username0 and gsid0,
 * and "mainUser" holds the index of the active one. A ServiceConnection can bind AppService and
 * ask it to check unread items, and flag records that link so that onDestroy unbinds only when it
 * exists.
 */
package com.ixtato.cntvweibo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.ixtato.cntvweibo.db.CNTVStorage;
import com.ixtato.cntvweibo.models.AppService;
import com.ixtato.cntvweibo.web.DataTypes;

public class SplashActivity extends BaseActivity {
	/**
	 * Set only in onServiceConnected and cleared in unBind, so unbindService runs only while a
	 * connection exists.
	 */
	private boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		SharedPreferences prefs = getSharedPreferences("account",
				Activity.MODE_PRIVATE);
		isLogin = prefs.getBoolean("isLogin", false);
		if(isLogin) {// restore the saved main user
			// mainUser picks the suffix, so a value of 1 reads username1, password1, gsid1, nick1
			// and uid1.
			mainUser = prefs.getInt("mainUser", 0);
			username = prefs.getString("username" + mainUser, "");
			password = prefs.getString("password" + mainUser, "");
			gsid = prefs.getString("gsid" + mainUser, "");
			nick = prefs.getString("nick" + mainUser, "");
			uid = prefs.getInt("uid" + mainUser, 0);
			// uid and mainUid come from the same key, so both start as the active account's uid.
			mainUid = prefs.getInt("uid" + mainUser, 0);
			userNum = prefs.getInt("userNum", 0);
		}
		System.out.println(userNum+"userNum--------------"+mainUser+"mainUser");
		userAccount.clear();// 进程仍在时再次启动，不重复加入已保存的账户
		// userNum is read only in the logged-in branch; when not logged in the loop uses the value
		// the static field already holds.
		for (int i = 0; i < userNum; i++) {
			DataTypes.Account a = new DataTypes.Account();
			a.gsid = prefs.getString("gsid" + i, "");
			a.nick = prefs.getString("nick" + i, "");
			a.username = prefs.getString("username" + i, "");
			a.password = prefs.getString("password" + i, "");
			a.uid = prefs.getInt("uid" + i, 0);
			userAccount.add(a);
			System.out.println(userAccount.size()+"---userAccount.size()");
		}
		Log.i("SplashActivity", "isLogin = " + isLogin);
		Handler mTimer = new Handler();
		Runnable mSplashActivityThread = new SplashActivityThread();
		// The runnable goes onto this thread's queue, so the storage created below already exists
		// when it runs 2000 ms later.
		mTimer.postDelayed(mSplashActivityThread, 2000);

		/*
		 * application startup ,create cntvstorage object
		 */
		mCntvStorage = new CNTVStorage(SplashActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unBind();
	}

	private class SplashActivityThread implements Runnable {
		public void run() {

			Context context = getApplicationContext();
			Intent intent = new Intent(context, SwitchUserYangshi.class);
			startActivity(intent);
			// Finishing removes the splash from the back stack, so Back from the next screen does
			// not return here.
			finish();
		}
	}

	/**
	 * 连接服务
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			AppService.MyBinder myBinder = (AppService.MyBinder) service;
			AppService mapServer = myBinder.getService();
			mapServer.checkUnread();
			flag = true;
		}
	};

	private void bindService() {
		Intent intent = new Intent(SplashActivity.this, AppService.class);
		// BIND_AUTO_CREATE starts AppService if it is not already running.
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	private void unBind() {
		if (flag) {
			unbindService(conn);
			flag = false;
		}
	}
}
