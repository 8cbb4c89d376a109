/*
 * Searches for users by keyword and lists the results page by page, 25 to a page, with a footer
 * row that loads the next page. The keyword, taken from the intent or typed into the box, is
 * URL-encoded and passed with the page and page size to setPageAndPageSize and setKeyWore. A fresh
 * BaseAsync(SEARCHUSER) task then runs behind a progress dialog. Results reach
 * GetSearchContentList.onSearchuser, which on the UI thread either replaces mInfoList for a new
 * search or appends a further page, refreshes the adapter and dismisses the dialog. Tapping a
 * result opens MyInfoActivity, and result code 520 finishes each screen in turn back along the
 * chain.
 */
package com.ixtato.cntvweibo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtato.cntvweibo.web.DataTypes;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Vector;

public class SearchContentActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	String TAG = "SearchContentActivity";
	private TextView mTitleName;
	private Button mBackButton;
	private Button mSearchButton;
	private AutoCompleteTextView mAutoCompleteTextView;
	private ListView mListView;
	private ListAdapter mListAdapter;
	LinearLayout mSearchtop;
	// 列表底部视图
	private LinearLayout mFooterView;
	// 列表头部视图
	private LinearLayout mHeaderView;
	private ProgressDialog pd = null;
	private String keyWords = null;
	/**
	 * Set to true only when a portrait load finishes, so the footer fetches nothing until at least
	 * one image task has completed.
	 */
	private boolean canGetMore = false;
	Vector<DataTypes.Info> mInfoList = new Vector<DataTypes.Info>();
	private int mListPage = 1;
	private int mListPageSize = 25;
	/**
	 * True for a search started from the button, where results replace the list; false when a page
	 * is appended. It is false on the first search from onCreate, so those results take the append
	 * path into the empty list.
	 */
	private boolean isRefresh;// 判断是刷新还是获取更多
	/**
	 * Row count that the pages up to the current one can hold, set on a button search;
	 * BitmapAsyncTask checks a row index against it before writing back.
	 */
	int pageCount;
	AsyncTask<Void, Void, Integer> mSearchListTask;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.search_layout_2);
		getIntentData();
		initView();

		// The search task delivers its result through mCallback, so this callback has to be in
		// place before the task is created and run.
		mCallback = new GetSearchContentList();
		this.setPageAndPageSize(mListPage, mListPageSize);
		this.setKeyWore(keyWords);

		mSearchListTask = new BaseAsync(SEARCHUSER);
		mInputMethodManager = (InputMethodManager)mAutoCompleteTextView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		mInputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		mAutoCompleteTextView.clearFocus();
		processThread();

	}
	InputMethodManager mInputMethodManager;
	protected void getIntentData() {
		super.getIntentData();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			try {
				// The keyword is kept URL-encoded; onSearchuser decodes it again to show in the
				// search box.
				keyWords = URLEncoder.encode(bundle.getString("SEARCH_KEY_WORD"),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mInputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	}

	protected void initView() {
		super.initView();
		mTitleName = (TextView) findViewById(R.id.titleCenterText);
		mTitleName.setText(R.string.menu_search);
		mTitleName.setTextColor(Color.BLACK);
		mBackButton = (Button) findViewById(R.id.titleLeftBtn);
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setText(R.string.imageviewer_back);
		mBackButton.setOnClickListener(this);
		Button TitleRightButton = (Button)findViewById(R.id.titleRightBtn);
		TitleRightButton.setVisibility(View.INVISIBLE);


		mSearchButton = (Button)findViewById(R.id.btSearch);
		mSearchButton.setOnClickListener(this);
		mAutoCompleteTextView = (AutoCompleteTextView)findViewById(R.id.AutoCompleteTextView01);
		mListView = (ListView) findViewById(R.id.home_list);
		mListAdapter = new ListAdapter(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		mSearchtop = (LinearLayout)findViewById(R.id.searchTop);
		mSearchtop.setVisibility(View.VISIBLE);
		mFooterView = (LinearLayout) inflater.inflate(R.layout.list_footer_view, null);
		mListView.addFooterView(mFooterView);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);
	}

	private void initFanAttentionView(ViewHolder holder, View convertView) {
		holder.mUserNickName = (TextView)convertView.findViewById(R.id.tvItemName);
		holder.mFanNum = (TextView)convertView.findViewById(R.id.tvItemNum);
		holder.mImgIconView = (ImageView)convertView.findViewById(R.id.ivItemPortrait);
		holder.mMsgInfo = (TextView)convertView.findViewById(R.id.tvItemContent);
		holder.mDelete_Button = (Button)convertView.findViewById(R.id.ivAttendBtn);
		convertView.setTag(holder);
	}

	private void setFanAttentionView(ViewHolder holder, int position) {
		DataTypes.Info info = mInfoList.get(position);
		holder.mUserNickName.setText(info.nick);
		// An uncached portrait starts a new download each time the row is drawn, until a load
		// stores the bitmap on the Info.
		if (info.portraitBitmap == null) {
			loadImage(holder.mImgIconView, position, "portrait");
		} else {
			holder.mImgIconView.setImageBitmap(info.portraitBitmap);
		}

		if(info != null){
			holder.mFanNum.setText("粉丝 "+info.num+" 人");
		}
		holder.mFanNum.setVisibility(View.VISIBLE);
		holder.mDelete_Button.setVisibility(View.GONE);
	}

	class BitmapAsyncTask extends AsyncTask<Object, Integer, Bitmap> {
		ImageView imageView;
		Integer mInfoIndex;
		String imgType;
		DataTypes.Info mInfo;

		@Override
		protected Bitmap doInBackground(Object... params) {
			// Params must come in this order: ImageView, Integer row index, String image type and
			// the row's Info when the load was asked for, as passed by loadImage.
			imageView = (ImageView)params[0];
			mInfoIndex = (Integer)params[1];
			imgType = (String)params[2];
			mInfo = (DataTypes.Info)params[3];
			System.out.println(mInfo.portrait);
			Bitmap image = null;
			try {
				image = Utils.getBitmapFromUrl(mInfo.portrait);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return image;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			if (result != null) {
				imageView.setImageBitmap(result);
				mInfo.portraitBitmap = result;
			}
			// A new search may have replaced the list: the Info goes back only where it still is.
			if(pageCount>=mInfoIndex && mInfoIndex < mInfoList.size() && mInfoList.get(mInfoIndex) == mInfo){
				mInfoList.setElementAt(mInfo, mInfoIndex);
			}
			// Any finished portrait load, even one that got no bitmap, turns on loading more
			// pages.
			canGetMore = true;

		}
	}

	private void loadImage(ImageView imgView, Integer mblogIndex, String imType) {
		BitmapAsyncTask bitmapAsyncTask = new BitmapAsyncTask();
		// The Info is passed along with its index so the task can check later whether that row
		// still holds the same object.
		bitmapAsyncTask.execute(imgView, mblogIndex, imType, mInfoList.get(mblogIndex));
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			mAutoCompleteTextView.setText("");
			keyWords = "";
			// Result code 520 tells the screen that opened this one to close as well; see
			// onActivityResult.
			setResult(520);
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.btSearch:
			if(!mAutoCompleteTextView.getText().toString().equals("")){

				keyWords = mAutoCompleteTextView.getText().toString();
				try {
					keyWords = URLEncoder.encode(keyWords,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// A new search restarts at page 1, and isRefresh makes its results replace the
				// current list instead of being added to it.
				mListPage = 1;
				setPageAndPageSize(mListPage, mListPageSize);
				setKeyWore(keyWords);
				isRefresh = true;
				pageCount = mListPage * mListPageSize;
				// An AsyncTask can be executed only once, so every search, and every further page,
				// needs a new BaseAsync before processThread runs it.
				mSearchListTask = new BaseAsync(SEARCHUSER);
				processThread();
				mInputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			}else{
				Toast.makeText(this, R.string.search_hint, 2500).show();
			}
			break;
		case R.id.titleLeftBtn:
			mAutoCompleteTextView.setText("");
			keyWords = "";
			setResult(520);
			finish();
			break;
		}
	} 

	private void processThread(){

		// One dialog is created on first use and shown again for later searches; handler dismisses
		// it when a result, an error or an empty result arrives.
		if (pd == null) {
			pd = ProgressDialog.show(this, "获取信息", "获取信息…", true, true);
		} else {
			pd.show();
		}
		new Thread() {
			@Override
			public void run() {
				mSearchListTask.execute();
			}
		}.start();
	}

	/**
	 * Any message dismisses the progress dialog; the callbacks send one from the UI thread once a
	 * search has ended.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer view counts as the list's last item: with 25 results getCount is 26, so
		// position 25 is the footer and asks for the next page.
		if (position == mListView.getCount() - 1) { 
			if (mSearchListTask != null) {
				if (mSearchListTask.isCancelled()) {// 是否取消了任务
					Log.v(TAG, "true????");
				} else {// 未取消
					Log.v(TAG, "false????");
					if (canGetMore) {
						mListPage++;
						setPageAndPageSize(mListPage, mListPageSize);
						setKeyWore(keyWords);
						mSearchListTask = null;
						mSearchListTask = new BaseAsync(SEARCHUSER);
						processThread();
					}
				}
			}
		} else { 
			Bundle bundle = new Bundle();
			Intent intent = new Intent(SearchContentActivity.this, MyInfoActivity.class);
			// The chosen user's uid goes to MyInfoActivity as a string, and request code 111 lets
			// a 520 result come back to onActivityResult.
			bundle.putString("searchuserid", ""+mInfoList.get(position).uid);
			System.out.println(mInfoList.get(position).uid);
			intent.putExtras(bundle);
			intent.setAction("action_otherinfo");
			startActivityForResult(intent, 111);
		}
	}

	class GetSearchContentList extends com.ixtato.cntvweibo.web.Callback {
		public void onSearchuser(final DataTypes.Searchuser searchUser){
			super.onSearchuser(searchUser);
			if(searchUser != null){
				if(searchUser.ErrorMessage != null){
					runOnUiThread(new Runnable() {
						public void run() {
							handler.sendEmptyMessage(0);
							mInputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_IMPLICIT_ONLY);
							Toast.makeText(SearchContentActivity.this,searchUser.ErrorMessage, 1500).show();
						}
					});				
				}else{
					int totalCount = searchUser.count;
                  
					// A count of zero shows a notice and returns before the list is touched, so
					// the previous results stay on screen.
					if(searchUser.count ==0){
						runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(SearchContentActivity.this, "未搜索到用户", 5000).show();
							handler.sendEmptyMessage(0);
						}
						});
					  return ;
					}
					Log.v(TAG, "_totalCount = " + totalCount);
					// List, adapter and view changes must run on the UI thread. The callback may
					// arrive on another thread.
					runOnUiThread(new Runnable() {
						public void run() {
							final int listCount ;
							if (isRefresh) {// 刷新列表
								// A new Vector replaces the list; the old one is emptied first, so
								// a pending portrait task finds its Info missing and skips its
								// write-back. Null entries in the result array are dropped.
								Vector<DataTypes.Info> tempInfo = new Vector<DataTypes.Info>(totalCount);
								for (int i = 0; i < totalCount; i++) {
									DataTypes.Info info = searchUser.mInfo[i];
									if (info != null) {
										tempInfo.add(info);
									}
								}
								mInfoList.removeAllElements();
								mInfoList = tempInfo;
								isRefresh = false;
							} else {
								if(searchUser.mInfo!=null){
								listCount = searchUser.mInfo.length;
								Log.v(TAG, "listCount = " + listCount);
								for (int i = 0; i < listCount; i++) {
									DataTypes.Info info = searchUser.mInfo[i];
									if (info != null) {
										mInfoList.add(info);
									}
								}

								// A page shorter than the page size means the last page has been
								// reached: with 25 per page, 10 results hide the footer, while a
								// full 25 keep it visible.
								if (listCount < pageSize) {
									mFooterView.setVisibility(View.INVISIBLE);// 隐藏
								}else{
									mFooterView.setVisibility(View.VISIBLE);
								}
								}
							}
							mListAdapter.notifyDataSetChanged();
							// Shows the decoded keyword again, since keyWords holds the
							// URL-encoded form.
							mAutoCompleteTextView.setText(URLDecoder.decode(keyWords));
							mAutoCompleteTextView.clearFocus();
							handler.sendEmptyMessage(0);
							mInputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_IMPLICIT_ONLY);
						}
					});
					
				}
			}else{
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(SearchContentActivity.this,"weizhicuowu", 1500).show();
						handler.sendEmptyMessage(0);
						mInputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_IMPLICIT_ONLY);
					}
				});
			}
		}
		} 
	private class ListAdapter extends BaseAdapter {
		private Context mContext = null;
		private LayoutInflater mLayoutInflater = null;

		public ListAdapter(Context context){
			mContext = context;
			mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return mInfoList.size();
		}

		public Object getItem(int position) {
			return mInfoList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each call inflates a new row and ignores convertView, so every row gets its own holder
		 * and views.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			View view = mLayoutInflater.inflate(R.layout.fan_and_attention_itemview, null);
			initFanAttentionView(holder, view);
			view.setTag(holder);
			setFanAttentionView(holder, position);
			return view;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(resultCode){
		// A child screen that returned 520 makes this screen return 520 and close too, so the
		// whole search chain closes.
		case 520: 
			System.out.println("back searchcontent");
			setResult(520);
			finish();
			break;
		}
	}
}
