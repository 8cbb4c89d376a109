/*
 * Shows a favourites list that is hidden on each resume and then either reloaded, when mList is
 * null, or made visible and focusable again. onResume first syncs mReadMode from the readmode
 * preferences. reloadList calls reloadBegine and then marks a reload starting at page 1.
 */
package com.ixtato.cntvweibo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import java.util.List;

public class MyFavorActivity extends Activity {

	private String blogId;
	String mCacheDir = "";

	private ListView mLvFav;

	boolean mBeReload;
	int mPage;
	List mList;
	private int mReadMode;
	private boolean mPrefShowPicture;
	private int mReloadCount;

	Handler handler;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.favorite);
		mLvFav = (ListView) findViewById(R.id.myfavor);
	}

	public void reloadList() {
		boolean flag = true;
		reloadBegine(flag);
		mBeReload = flag;
		// Because flag is fixed at true, every reload leaves mBeReload true and mPage at 1.
		mPage = flag ? 1 : 0;
	}

	public void reloadBegine(boolean flag) {
	}

	@Override
	public void onResume() {
		boolean flag = true;
		SharedPreferences pf = getSharedPreferences("readmode", Activity.MODE_PRIVATE);
		int readMode = pf.getInt("readmode", 0);
		// A missing key reads as read mode 0.
		if (mReadMode != readMode)
			mReadMode = readMode;

		super.onResume();

		mLvFav.setVisibility(View.INVISIBLE);

		mCacheDir = mCacheDir;

		if (mList == null) {
			reloadList();
		} else {
			mLvFav.setFocusable(flag);
			mLvFav.setFocusableInTouchMode(flag);
			mLvFav.setVisibility(View.VISIBLE);
		}
	}
}
