package com.ixtato.cntvweibo.models;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ixtato.cntvweibo.BaseActivity;
import com.ixtato.cntvweibo.MainTabActivity;
import com.ixtato.cntvweibo.R;
import com.ixtato.cntvweibo.web.DataTypes;
import com.ixtato.cntvweibo.web.WebServices;

/**
 * 未读消息提醒服务：查询当前用户的未读数，有新评论、@我、私信或粉丝时在状态栏通知
 */
public class AppService extends Service {

	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "unread";

	/** 正在运行的服务，未运行时为null */
	private static AppService mService;

	private final MyBinder mBinder = new MyBinder();

	public class MyBinder extends Binder {
		public AppService getService() {
			return AppService.this;
		}
	}

	public static AppService getService() {
		return mService;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mService = this;
	}

	@Override
	public void onDestroy() {
		mService = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/** 在后台线程查询未读数，有新消息时发出通知 */
	public void checkUnread() {
		new Thread() {
			public void run() {
				DataTypes.GetUnReadNum unread = WebServices.getInstance().getUnreadNum(BaseActivity.gsid);
				if (unread.comment + unread.atmsg + unread.message + unread.newfans > 0) {
					notifyUnread(unread);
				}
			}
		}.start();
	}

	private void notifyUnread(DataTypes.GetUnReadNum unread) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
				getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		PendingIntent open = PendingIntent.getActivity(this, 0,
				new Intent(this, MainTabActivity.class), PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.main_msg_new, unread.comment,
						unread.atmsg, unread.message, unread.newfans))
				.setContentIntent(open).setAutoCancel(true).build();
		manager.notify(NOTIFICATION_ID, notification);
	}

	/** 取消未读消息通知 */
	public void cancelNotification() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}
}
