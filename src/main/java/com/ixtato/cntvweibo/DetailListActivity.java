/*
 * Shows a paged list for one user, chosen by the intent action: that user's posts, their fans, or
 * the users they follow. setListData picks the request code, row layout and page, and
 * processThread shows a progress dialog and runs the inherited request task. GetDetailList, set as
 * mCallback, handles the results: it fills or replaces the shared Vector on the UI thread,
 * notifies ListAdapter, and messages handler to hide the dialog and clear mDetailListTask. Tapping
 * the header row reloads page one. Tapping the footer, or scrolling to the end when auto-load is
 * on, asks for the next page once canGetMore is set. Row images load in BitmapAsyncTask and are
 * cached on the items themselves.
 */
package com.ixtato.cntvweibo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtato.cntvweibo.web.DataTypes;

import java.util.Calendar;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Serves as the click listener for the two title buttons and the item-click listener for the list.
 * Fields not declared here, such as uid, cat, attohim, readMode, gsid and the Calendar c, are
 * inherited from BaseActivity.
 */
public class DetailListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	String TAG = "DetailListActivity";
	private Button mLeftBtn;
	private Button mHomebtn;
	private TextView mTitleName;
	private String mTitleNameStr;
	private ListView mListView;
	private ListAdapter mListAdapter;
	private Vector<Object> mInfoList = new Vector<Object>(); // 关注和粉丝列表
	/**
	 * Posts for action_weibo. On refresh this Vector is replaced, not cleared, and the adapter's
	 * mList must then point at the same instance, because getCount reads mList while setItemView
	 * reads this field.
	 */
	private Vector<Object> mMblogList = new Vector<Object>();
	/**
	 * Row layout chosen in setListData; it stays zero if the action matches none of the three.
	 */
	private int mListLayoutResID;
	/**
	 * 0 for posts, 1 for fans, 2 for attention; onItemClick uses it to pick the screen a row
	 * opens.
	 */
	private int layoutType;
	/**
	 * Read by the footer tap and by the auto-load scroll listener before a next page is requested.
	 */
	private boolean canGetMore = false;
	/**
	 * Set when a short page removes the footer; it stops onItemClick from treating the last real
	 * row as the footer.
	 */
	private boolean noMoreitems = false;
	/**
	 * 1-based page number, reset to 1 on refresh and incremented before each next-page request.
	 */
	private int mListPage = 1;
	/** 每页的数据数目 */
	private int mListPageSize = 10;
	/**
	 * The id passed in, returned to the caller as the user_id extra when back is pressed.
	 */
	private int mSelfUserID;
	/**
	 * Raw length of the last page's array, nulls included, compared against mListPageSize.
	 */
	int ListCount = 0;
	/**
	 * The list owner's id, kept separately because follow and unfollow clicks overwrite the
	 * inherited uid.
	 */
	private int uidInlist;
	String action = "";
	/**
	 * Taps on the header row refresh the list; taps on the footer row request the next page.
	 */
	private LinearLayout mHeaderView;
	private LinearLayout mFooterView;
	private int selectedId;
	/**
	 * Created by the first load, which is never a refresh, and reused afterwards; handler hides
	 * it.
	 */
	private ProgressDialog pd;
	/**
	 * The request in flight. While non-null, a header refresh is ignored; handler or onDealatt
	 * clears it.
	 */
	AsyncTask<Void, Void, Integer> mDetailListTask;
	/**
	 * True while a reload of page one is pending; the callbacks then replace the list instead of
	 * appending, and clear the flag.
	 */
	boolean isRefresh;
	int lastItem;
	/**
	 * Set by onScroll when the last adapter row, footer included, is on screen.
	 */
	boolean mIsLoading;
	/**
	 * Overlay added to the window when fast scroll is enabled; it starts hidden.
	 */
	View mFastView;
	WindowManager windowManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout_2);
		// mCallback must be set before getIntentData, because that call already starts the first
		// request through setListData. initView runs afterwards because it reads action and
		// mListLayoutResID, which are set there.
		mCallback = new GetDetailList();
		getIntentData();
		initView();
	}

	@Override
	protected void getIntentData() {
		super.getIntentData();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		mTitleNameStr = bundle.getString("title_name");
		// user_id seeds mSelfUserID, the inherited uid and uidInlist alike.
		mSelfUserID = bundle.getInt("user_id");
		uid = bundle.getInt("user_id");
		uidInlist = uid;
		// The action, not an extra, chooses which list is shown.
		action = intent.getAction();
		setListData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setListData() {
		// Restores the owner's id, so a page request made after a follow click asks for this
		// user's list and not for the tapped user.
		uid = uidInlist;
		Log.v(TAG, "action = " + action);
		Log.v(TAG, "uid = " + uid);
		// Stays null if the action matches none of the three, and then no request starts.
		mDetailListTask = null;
		// Each action selects a request code, a row layout and which Vector backs the list. cat
		// picks fans (1) or attention (0) for request ATTENTION. Page and size are set before the task
		// is created.
		if (action.equals("action_weibo")) {
			layoutType = 0;
			mListLayoutResID = R.layout.itemview;
			setPageAndPageSize(mListPage, mListPageSize);
			mDetailListTask = new BaseAsync(GETUSERMBLOGLIST);
			processThread();
		} else if (action.equals("action_fans")) {
			layoutType = 1;
			mListLayoutResID = R.layout.fan_and_attention_itemview;
			cat = 1;
			setPageAndPageSize(mListPage, mListPageSize);
			mDetailListTask = new BaseAsync(ATTENTION);
			processThread();
		} else if (action.equals("action_attention")) {
			layoutType = 2;
			mListLayoutResID = R.layout.fan_and_attention_itemview;
			setPageAndPageSize(mListPage, mListPageSize);
			cat = 0;
			mDetailListTask = new BaseAsync(ATTENTION);
			processThread();
		}

	}

	@Override
	protected void initView() {
		super.initView();
		mTitleName = (TextView) findViewById(R.id.titleCenterText);
		mTitleName.setText(mTitleNameStr);
		mTitleName.setTextColor(Color.BLACK);
		mLeftBtn = (Button) findViewById(R.id.titleLeftBtn);
		mLeftBtn.setText(R.string.imageviewer_back);
		mLeftBtn.setOnClickListener(this);
		mHomebtn = (Button) findViewById(R.id.titleRightBtn);
		mHomebtn.setBackgroundResource(R.drawable.title_home);
		mHomebtn.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.home_list);
		// The adapter wraps the same Vector instance that the callbacks fill, so
		// notifyDataSetChanged picks up new rows without them being passed in.
		if (action.equals("action_weibo")) {
			mListAdapter = new ListAdapter(this, mListLayoutResID, mMblogList);
		} else {
			mListAdapter = new ListAdapter(this, mListLayoutResID, mInfoList);
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.list_header_view,
				null);
		mFooterView = (LinearLayout) inflater.inflate(R.layout.list_footer_view,
				null);
		// Header and footer are added before setAdapter. The header takes position 0 and the
		// footer the last position, so every data row sits one position past its Vector index.
		mListView.addHeaderView(mHeaderView);
		mListView.addFooterView(mFooterView);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);

		// Fast scroll and its overlay are set up only when the settings screen enables the fast
		// scroll bar.
		switch (mListLayoutResID) {
		case R.layout.fan_and_attention_itemview:
			if (SettingActivity.getFastScrollBar(this)) {
				mListView.setFastScrollEnabled(true);
				mFastView = View
						.inflate(this, R.layout.fan_and_attention_itemview, null);
				windowManager = getWindowManager();
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
						PixelFormat.TRANSPARENT);
				lp.gravity = Gravity.TOP;
				lp.verticalMargin = 0.1f;
				lp.horizontalMargin = 0.1f;
				// Overlay added to the window and set invisible. It is not
				// focusable or touchable, so touches pass through to the list. The margins place
				// it a tenth of the screen from the top.
				windowManager.addView(mFastView, lp);
				mFastView.setVisibility(View.INVISIBLE);
			} else {
				mListView.setFastScrollEnabled(false);
			}
			break;
		case R.layout.itemview:
			if (SettingActivity.getFastScrollBar(this)) {
				mListView.setFastScrollEnabled(true);
				mFastView = View.inflate(this, R.layout.itemview, null);
				windowManager = getWindowManager();
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
						PixelFormat.TRANSPARENT);
				lp.gravity = Gravity.TOP;
				lp.verticalMargin = 0.1f;
				lp.horizontalMargin = 0.1f;
				windowManager.addView(mFastView, lp);
				mFastView.setVisibility(View.INVISIBLE);
			} else {
				mListView.setFastScrollEnabled(false);
			}
			break;
		}

		// With auto-load off, the list pages only through footer taps.
		if (SettingActivity.getAutoLoadMore(this)) {
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// Paging runs on a scroll state change only if onScroll last saw the final row
					// and canGetMore is true. canGetMore is cleared when a page is asked for and set
					// only after an image load finishes or a text-mode row is bound, so a page that
					// shows nothing keeps paging off.
					if (mIsLoading) {
						if (canGetMore == true) {
							canGetMore = false;
							mListPage++;
							Log.v(TAG, "mListPage = " + mListPage);
							setListData();
							// mIsLoading is cleared so further state changes before the next
							// onScroll do not request another page.
							mIsLoading = false;
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// With firstVisibleItem 5 and 8 rows visible, lastItem is 12; if
					// totalItemCount, header and footer included, is 13, the end has been reached.
					// The lastItem != 0 test keeps a list that shows only its first row from
					// counting as being at the end.
					lastItem = firstVisibleItem + visibleItemCount - 1;
					if (lastItem + 1 == totalItemCount && lastItem != 0) {
						mIsLoading = true;
					} else {
						mIsLoading = false;
					}
				}

			});
		} else {
			mListView.setOnScrollListener(null);
		}
	}

	/**
	 * Handles the results of the requests started in setListData and by the follow buttons. Each
	 * branch of the two list handlers ends by messaging handler, whether the load succeeded or
	 * failed.
	 */
	class GetDetailList extends com.ixtato.cntvweibo.web.Callback {

		@Override
		public void onDealatt(DataTypes.Dealatt mDealatt) {
			super.onDealatt(mDealatt);
			// The follow/unfollow click overwrote uid with the tapped user's id and kept its task in
			// mDetailListTask, so uid is reset to the list owner's id and the task cleared here.
			uid = uidInlist;
			mDetailListTask = null;
		}

		/**
		 * 我的关注/粉丝内容
		 */
		@Override
		public void onAttention(DataTypes.Attention mAttention) {
			super.onAttention(mAttention);
			if (mAttention != null) {
				// totalCount is only logged; paging decisions use the page length instead.
				int totalCount = mAttention.count;
				Log.v(TAG, "_totalCount = " + totalCount);
				Log.v(TAG, "mListPage = " + mListPage);
				DataTypes.Info[] infos = mAttention.mInfo;
				/** 本次加载的用户数目 */
				ListCount = 0;
				// A null array leaves ListCount at 0 and goes to the toast branch.
				if (infos != null) {
					ListCount = infos.length;
					// The lists change on the UI thread, with their notifyDataSetChanged.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Refresh builds a new Vector holding only the non-null rows, then
							// points both mInfoList and the adapter's mList at it. They must stay
							// one instance, because getCount reads mList while setFanAttentionView
							// reads mInfoList.
							if (isRefresh) {
								Vector<Object> tempInfo = new Vector<Object>(ListCount);
								for (int i = 0; i < ListCount; i++) {
									DataTypes.Info item = infos[i];
									if (null != item) {
										tempInfo.add(item);
									}
								}
								// The old Vector is the one the adapter still holds, so both
								// clears empty the same object before the references move.
								mInfoList.removeAllElements();
								mInfoList = tempInfo;
								mListAdapter.mList.removeAllElements();
								mListAdapter.mList = mInfoList;
							} else {
								// Append mode drops null rows and rows without a nick.
								for (int i = 0; i < ListCount; i++) {
									DataTypes.Info item = infos[i];
									if (null != item) {
										if (null != item.nick) {
											// 防止出现重复元素
											if (i == 0) {
												// Only the page's first row is checked, against the
												// list's last row by nick. If page two starts with
												// the nick that ended page one, that row is skipped.
												if (mInfoList.size() > 0) {
													DataTypes.Info elem = (DataTypes.Info) mInfoList
															.lastElement();
													if (item.nick.equals(elem.nick)) {
														continue;
													}
												}
											}
											mInfoList.add(item);
										}
									}
								}
							}
							// Cleared here so that the next load appends.
							isRefresh = false;
							System.out.println(ListCount + "eee" + mListPage
									+ "EEE" + mListPageSize);
							// A short page means there is no more data: 7 rows against a size of
							// 10 removes the footer and sets noMoreitems. A full page of 10 keeps
							// the footer, and if the next request returns an empty array,
							// ListCount 0 removes it then.
							if (ListCount < mListPageSize) {
								mListView.removeFooterView(mFooterView);
								noMoreitems = true;
							}
							mListAdapter.notifyDataSetChanged();
							// Message 0 tells handler to hide the dialog and clear
							// mDetailListTask.
							handler.sendEmptyMessage(0);
						}
					});
				} else {
					// A null info array shows a no-content toast and leaves the footer and
					// noMoreitems as they were.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									DetailListActivity.this,
									R.string.main_no_mblog,
									1500)
									.show();
							handler.sendEmptyMessage(0);
						}
					});
				}
			} else {
				// A null response is treated as a failed load.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								DetailListActivity.this,
								R.string.load_userinfo_failed,
								1500).show();
						handler.sendEmptyMessage(0);
					}
				});
			}
		}

		@Override
		public void onGetUserMblogList(DataTypes.GetUserMblogList mGetUserMblogList) {
			super.onGetUserMblogList(mGetUserMblogList);
			if (mGetUserMblogList != null) {
				int totalCount = mGetUserMblogList.count;
				Log.v(TAG, "_totalCount = " + totalCount);
				Log.v(TAG, "mListPage = " + mListPage);
				// Unlike onAttention, an empty array is handled like a null one: a toast is shown
				// and the footer stays.
				if (mGetUserMblogList.mBlog != null
						&& mGetUserMblogList.mBlog.length != 0) {
					int length = mGetUserMblogList.mBlog.length;
					ListCount = mGetUserMblogList.mBlog.length;
					// The lists change on the UI thread, with their notifyDataSetChanged.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Uses the same replace-or-append scheme as onAttention, but append
							// mode has no duplicate check and keeps rows whose nick is null.
							if (isRefresh) {
								Vector<Object> tempMBlog = new Vector<Object>(length);
								for (int i = 0; i < length; i++) {
									DataTypes.MBlog item = mGetUserMblogList.mBlog[i];
									if (null != item) {
										Log.v(TAG, "=====================================");
										Log.v(TAG, "mGetUserMblogList.mBlog[" + i
												+ "] nick = " + item.nick);
										Log.v(TAG, "mGetUserMblogList.mBlog[" + i
												+ "] portrait = " + item.portrait);
										Log.v(TAG, "mGetUserMblogList.mBlog[" + i
												+ "] pic = " + item.pic);
										Log.v(TAG, "mGetUserMblogList.mBlog[" + i
												+ "] content = " + item.content);
										Log.v(TAG, "mGetUserMblogList.mBlog[" + i
												+ "] time = " + item.time);
										Log.v(TAG, "mGetUserMblogList.mBlog[" + i
												+ "] vip = " + item.vip);
										Log.v(TAG, "mGetUserMblogList.mBlog[" + i
												+ "] favid = " + item.favid);
										Log.v(TAG, "mGetUserMblogList.mBlog[" + i
												+ "] mblogid = " + item.mblogid);
										Log.v(TAG, "mGetUserMblogList.mBlog[" + i
												+ "] rtnum = " + item.rtnum);
										Log.v(TAG, "mGetUserMblogList.mBlog[" + i
												+ "] commentnum = " + item.commentnum);
										Log.v(TAG, "mGetUserMblogList.mBlog[" + i
												+ "] rtreason = " + item.rtreason);
										Log.v(TAG, "mGetUserMblogList.mBlog[" + i
												+ "] rtrootid = " + item.rtrootid);
										Log.v(TAG, "mGetUserMblogList.mBlog[" + i
												+ "] rtrootnick = " + item.rtrootnick);
										Log.v(TAG, "mGetUserMblogList.mBlog[" + i
												+ "] rtrootuid = " + item.rtrootuid);
										Log.v(TAG, "mGetUserMblogList.mBlog[" + i
												+ "] source = " + item.source);
										Log.v(TAG, "mGetUserMblogList.mBlog[" + i
												+ "] uid = " + item.uid);
										// The source gets its fixed label prefix here, once per
										// received item, so setItemView can display it as is.
										item.source = "来自：" + item.source;
										if (item.isnews == 1) {
											int size = mGetUserMblogList.mBlog[i].mLinkTitle.length;
											for (int j = 0; j < size; j++) {
												Log.v(TAG, "mGetUserMblogList.mBlog["
														+ i + "] link." + j + "title = "
														+ item.mLinkTitle[j].title);
												Log.v(TAG, "mGetUserMblogList.mBlog["
														+ i + "] link." + j + "link = "
														+ item.mLinkTitle[j].link);
											}
										}
										// For news posts, each link title is appended on its own
										// line: content "x" with titles "a" and "b" becomes
										// "x\na\nb\n". setItemView later passes the titles
										// together with this text to
										// Utils.getNewsStartAndEndIndex.
										if (item.isnews == 1) {
											item.content = item.content + "\n";
											for (int j = 0; j < item.mLinkTitle.length; j++) {
												item.content = item.content
														+ item.mLinkTitle[j].title
														+ "\n";
											}
										}
										tempMBlog.add(item);
									}
								}
								mMblogList.removeAllElements();
								mMblogList = tempMBlog;
								mListAdapter.mList.removeAllElements();
								mListAdapter.mList = mMblogList;
							} else {
								for (int i = 0; i < length; i++) {
									DataTypes.MBlog item = mGetUserMblogList.mBlog[i];
									if (null != item) {
										Log.v(TAG, "=====================================");
										Log.v(TAG, "mGetUserMblogList.mBlog[" + i
												+ "] nick = " + item.nick);
										Log.v(TAG, "mGetUserMblogList.mBlog[" + i
												+ "] portrait = " + item.portrait);
										Log.v(TAG, "mGetUserMblogList.mBlog[" + i
												+ "] pic = " + item.pic); // 大图片地址
										Log.v(TAG, "mGetUserMblogList.mBlog[" + i
												+ "] content = " + item.content);
										Log.v(TAG, "mGetUserMblogList.mBlog[" + i
												+ "] time = " + item.time);
										Log.v(TAG, "mGetUserMblogList.mBlog[" + i
												+ "] vip = " + item.vip);
										Log.v(TAG, "mGetUserMblogList.mBlog[" + i
												+ "] favid = " + item.favid);
										Log.v(TAG, "mGetUserMblogList.mBlog[" + i
												+ "] mblogid = " + item.mblogid);
										Log.v(TAG, "mGetUserMblogList.mBlog[" + i
												+ "] rtnum = " + item.rtnum);
										Log.v(TAG, "mGetUserMblogList.mBlog[" + i
												+ "] commentnum = " + item.commentnum);
										Log.v(TAG, "mGetUserMblogList.mBlog[" + i
												+ "] rtreason = " + item.rtreason);
										Log.v(TAG, "mGetUserMblogList.mBlog[" + i
												+ "] rtrootid = " + item.rtrootid);
										Log.v(TAG, "mGetUserMblogList.mBlog[" + i
												+ "] rtrootnick = " + item.rtrootnick);
										Log.v(TAG, "mGetUserMblogList.mBlog[" + i
												+ "] rtrootuid = " + item.rtrootuid);
										Log.v(TAG, "mGetUserMblogList.mBlog[" + i
												+ "] source = " + item.source);
										Log.v(TAG, "mGetUserMblogList.mBlog[" + i
												+ "] uid = " + item.uid);
										if (item.isnews == 1) {
											int size = mGetUserMblogList.mBlog[i].mLinkTitle.length;
											for (int j = 0; j < size; j++) {
												Log.v(TAG, "mGetUserMblogList.mBlog["
														+ i + "] link." + j + "title = "
														+ item.mLinkTitle[j].title);
												Log.v(TAG, "mGetUserMblogList.mBlog["
														+ i + "] link." + j + "link = "
														+ item.mLinkTitle[j].link);
											}
										}
										item.source = "来自：" + item.source;
										if (item.isnews == 1) {
											item.content = item.content + "\n";
											for (int j = 0; j < item.mLinkTitle.length; j++) {
												item.content = item.content
														+ item.mLinkTitle[j].title
														+ "\n";
											}
										}
										mMblogList.add(item);
									}
								}
							}
							isRefresh = false;
							// length counts the raw array, so a page of exactly 10 keeps the
							// footer.
							if (ListCount < mListPageSize) {
								mListView.removeFooterView(mFooterView);
								noMoreitems = true;
							}
							mListAdapter.notifyDataSetChanged();
							handler.sendEmptyMessage(0);
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									DetailListActivity.this,
									R.string.main_no_mblog,
									1500)
									.show();
							handler.sendEmptyMessage(0);
						}
					});
				}
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								DetailListActivity.this,
								R.string.load_userinfo_failed,
								1500).show();
						handler.sendEmptyMessage(0);
					}
				});
			}
		}
	}

	/**
	 * Created while the activity is constructed on the UI thread, so handleMessage runs there and
	 * can touch pd. hide keeps the dialog so processThread can show it again.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mDetailListTask = null;
			pd.hide();
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.titleLeftBtn:
			finish();
			break;

		case R.id.titleRightBtn:
			Intent intent = new Intent(DetailListActivity.this,
					MainTabActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Positions include the header at 0 and, while it is present, the footer at the end, so a data
	 * row's index is its position minus one.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position == 0) {
			Log.v(TAG, "canGetMore = " + canGetMore);
			// A pending request makes the header tap do nothing.
			if (mDetailListTask != null) {
				if (!mDetailListTask.isCancelled() && !canGetMore) {
				}
			} else {
				// Page one is reloaded in refresh mode, so the callback replaces the list instead
				// of appending to it.
				isRefresh = true;
				noMoreitems = false;
				mListPage = 1;
				mListPageSize = 10;
				setListData();
				// The footer may have been removed after a short page, so it is added back for the
				// reloaded list if so.
				if (mListView.getFooterViewsCount() == 0)
					mListView.addFooterView(mFooterView);
				mListAdapter.notifyDataSetChanged();
			}
		} else if (!noMoreitems && position == (mListView.getCount() - 1)) {
			Log.v(TAG, "canGetMore = " + canGetMore);
			Log.v(TAG, "canGetMore = " + canGetMore);
			// In both branches the next page needs canGetMore; a cancelled task blocks it.
			if (mDetailListTask != null) {
				Log.v(TAG, "1 " + canGetMore);
				if (mDetailListTask.isCancelled()) {// 如果已经取消
					Log.v(TAG, "2 " + canGetMore);
				} else {
					Log.v(TAG, "3 " + canGetMore);
					if (canGetMore == true) {
						mListPage++;
						setListData();
					}
				}
			} else {
				Log.v(TAG, "4 " + canGetMore);
				if (canGetMore == true) {
					mListPage++;
					Log.v(TAG, "mListPage = " + mListPage);
					setListData();
				}
			}
		} else {
			// Any other row opens its detail screen.
			Bundle bundle = new Bundle();
			switch (layoutType) {
			case 0:
				Intent dIntent = new Intent(DetailListActivity.this,
						DetailWeiboActivity.class);
				// Posts open DetailWeiboActivity for a result; result code 101 from it makes
				// onActivityResult reload page one.
				if (mMblogList.get(position - 1) instanceof DataTypes.MBlog) {
					bundle.putSerializable("detail_weibo_content",
							(DataTypes.MBlog) mMblogList.get(position - 1));
				}
				dIntent.setAction("action_homeblog");
				dIntent.putExtras(bundle);
				startActivityForResult(dIntent, 0);
				break;
			case 1:
			case 2:
				// Fan and attention rows open the user's info screen, passing the uid as a string.
				DataTypes.Info itemInfo = (DataTypes.Info) mInfoList.get(position - 1);
				Intent intent = new Intent(DetailListActivity.this,
						MyInfoActivity.class);
				bundle.putString("searchuserid", String.valueOf(itemInfo.uid));
				intent.putExtras(bundle);
				intent.setAction("action_myattinfo");
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Binds rows from the activity's Vectors. mList drives only getCount and getItem; the bind
	 * methods read mMblogList or mInfoList directly.
	 */
	private class ListAdapter extends BaseAdapter {
		private Context mContext = null;
		private LayoutInflater mLayoutInflater = null;
		private int mLayoutID;
		public Vector<Object> mList;

		public ListAdapter(Context context, int layoutID,
				Vector<Object> list) {
			mContext = context;
			mLayoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mLayoutID = layoutID;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder = new ViewHolder();
			// convertView is not reused: each call inflates a new row with a new holder, so a bind
			// never sees state left over from another row.
			convertView = mLayoutInflater.inflate(mLayoutID, null);
			switch (mLayoutID) {
			case R.layout.fan_and_attention_itemview:
				initFanAttentionView(holder, convertView);
				break;
			case R.layout.itemview:// 微博列表
				initItemView(holder, convertView);
				break;
			}
			convertView.setTag(holder);
			switch (mLayoutID) {
			case R.layout.fan_and_attention_itemview:
				setFanAttentionView(holder, position);
				break;
			case R.layout.itemview:
				setItemView(holder, position);
				break;
			}
			return convertView;
		}

		private void initItemView(final ViewHolder holder, View convertView) {
			holder.mUserNickName = (TextView) convertView
					.findViewById(R.id.tvItemName);
			holder.mImgIconView = (ImageView) convertView
					.findViewById(R.id.ivItemPortrait);
			holder.mImgPicTime = (ImageView) convertView
					.findViewById(R.id.ivItemPic);
			holder.mSendTime = (TextView) convertView
					.findViewById(R.id.tvItemDate);
			holder.mMsgInfo = (TextView) convertView
					.findViewById(R.id.tvItemContent);
			holder.mMsgImg = (ImageView) convertView
					.findViewById(R.id.tweet_upload_pic1);
			holder.subLayout = (LinearLayout) convertView
					.findViewById(R.id.subLayout);
			holder.mSubMsgInfo = (TextView) convertView
					.findViewById(R.id.tvItemSubContent);
			holder.mSubMsgImg = (ImageView) convertView
					.findViewById(R.id.tweet_upload_pic2);
			holder.mMsgFrom = (TextView) convertView
					.findViewById(R.id.tweet_from);
			holder.mTweetRedirectPicIcon = (ImageView) convertView
					.findViewById(R.id.tweet_redirect_pic);
			holder.mTweetRedirectNum = (TextView) convertView
					.findViewById(R.id.tweet_redirect);
			holder.mTweetCommentPic = (ImageView) convertView
					.findViewById(R.id.tweet_comment_pic);
			holder.mTweetCommentNum = (TextView) convertView
					.findViewById(R.id.tweet_comment);
			convertView.setTag(holder);
		}

		private void initFanAttentionView(final ViewHolder holder,
				View convertView) {
			holder.mUserNickName = (TextView) convertView
					.findViewById(R.id.tvItemName);
			holder.mImgIconView = (ImageView) convertView
					.findViewById(R.id.ivItemPortrait);
			// The content view is looked up only for the attention list; setFanAttentionView does
			// not read it.
			if (action.equals("action_attention")) {
				holder.mMsgInfo = (TextView) convertView
						.findViewById(R.id.tvItemContent);
			}
			holder.mDelete_Button = (Button) convertView
					.findViewById(R.id.ivAttendBtn);
			convertView.setTag(holder);
		}

		/**
		 * position is the adapter index, already without the header offset, so it indexes
		 * mMblogList directly.
		 */
		private void setItemView(final ViewHolder holder, int position) {
			DataTypes.MBlog item = (DataTypes.MBlog) mMblogList.get(position);
			holder.mUserNickName.setText(item.nick);
			if (null != item.pic && !item.pic.equals("")) {
				holder.mImgPicTime.setVisibility(View.VISIBLE);
			} else {
				holder.mImgPicTime.setVisibility(View.GONE);
			}

			// time holds seconds and is multiplied by 1000 for the inherited Calendar c. An empty
			// time leaves c at the previous row's value.
			if (!item.time.equals("")) {
				long data = Long.parseLong(item.time);
				c.setTimeInMillis(data * 1000);
			}
			// Minutes below 10 are padded, so minute 5 prints as :05 and minute 30 as :30; the
			// hour is not padded. MONTH is zero-based, hence the + 1.
			if (c.get(Calendar.MINUTE) < 10) {
				holder.mSendTime.setText((c.get(Calendar.MONTH) + 1) + "-"
						+ c.get(Calendar.DAY_OF_MONTH) + " "
						+ c.get(Calendar.HOUR_OF_DAY) + ":0"
						+ c.get(Calendar.MINUTE));
			} else {
				holder.mSendTime.setText((c.get(Calendar.MONTH) + 1) + "-"
						+ c.get(Calendar.DAY_OF_MONTH) + " "
						+ c.get(Calendar.HOUR_OF_DAY) + ":"
						+ c.get(Calendar.MINUTE));
			}

			// The entity replacement is stored on the item itself, so it persists across binds.
			item.content = item.content.replace("&quot;", "\"");
			SpannableString mMSpan = new SpannableString(item.content);
			// Decorations run in a set order on one span: news titles, face codes (a slash
			// followed by one or two Latin letters or CJK characters), links, then mentions found
			// by splitting on punctuation.
			if (item.isnews == 1) {
				Utils.decorateNewsInStr(
						mMSpan,
						Utils.getNewsStartAndEndIndex(mMSpan.toString(),
								item.mLinkTitle), DetailListActivity.this);
			}
			mMSpan = Utils
					.decorateFaceInStr(mMSpan, Utils.getFaceStartAndEndIndex(
							mMSpan.toString(),
							Pattern.compile("\\/[\u4e00-\u9fa5a-zA-Z]{1,2}")),
							getResources());
			mMSpan = Utils.decorateHttpInStr(mMSpan, Utils
					.getHttpStartAndEndIndex(mMSpan.toString()));
			mMSpan = Utils
					.decorateRefersInStr(mMSpan, Utils
							.getRefersInStrStartAndEndIndex(item.content,
									Pattern.compile("[:| |,|.|。|，|：|@]")),
							DetailListActivity.this);
			holder.mMsgInfo.setTextSize(mContentTextSize);
			holder.mSubMsgInfo.setTextSize(mContentTextSize);
			// rtrootid 0 marks an original post. Otherwise the row is a repost: the forwarding
			// text goes on top and "@nick:original" goes in the sub-layout.
			if (item.rtrootid == 0) {
				holder.subLayout.setVisibility(View.GONE);
				holder.mMsgInfo.setText(mMSpan);
				holder.mSubMsgImg.setVisibility(View.GONE);
				holder.mMsgImg.setVisibility(View.VISIBLE);
				if (readMode == FULL_PIC_MODE) {
					holder.mMsgImg.setVisibility(View.VISIBLE);
					if (null == item.picBitmap) {
						loadImage(holder.mMsgImg, position, "pic", item);
					}
					else {
						holder.mMsgImg.setImageBitmap(item.picBitmap);
					}
				}
			} else {
				holder.subLayout.setVisibility(View.VISIBLE);
				// A repost without its own text shows the title_forward string instead.
				if (item.rtreason == null)
					item.rtreason = getResources().getString(
							R.string.title_forward);
				item.rtreason = item.rtreason.replace("&quot;", "\"");
				SpannableString mTitle = new SpannableString(item.rtreason);
				mTitle = Utils.decorateHttpInStr(mTitle, Utils
						.getHttpStartAndEndIndex(item.rtreason));
				mTitle = Utils
						.decorateRefersInStr(mTitle, Utils
								.getRefersInStrStartAndEndIndex(
										mTitle.toString(),
										Pattern.compile("[:| |,|.|。|，|：|@]")),
								DetailListActivity.this);
				holder.mMsgInfo.setText(mTitle);
				// The quoted original gets news, mention and link decoration, but face codes are
				// not decorated here.
				SpannableString mSubSpan = new SpannableString("@"
						+ item.rtrootnick + ":" + item.content);
				if (item.isnews == 1) {
					mSubSpan = Utils.decorateNewsInStr(
							mSubSpan,
							Utils.getNewsStartAndEndIndex(mSubSpan.toString(),
									item.mLinkTitle), DetailListActivity.this);
				}
				mSubSpan = Utils
						.decorateRefersInStr(mSubSpan, Utils
								.getRefersInStrStartAndEndIndex(
										mSubSpan.toString(),
										Pattern.compile("[:| |,|.|。|，|：|@]")),
								DetailListActivity.this);
				mSubSpan = Utils.decorateHttpInStr(mSubSpan, Utils
						.getHttpStartAndEndIndex(mSubSpan.toString()));
				holder.mSubMsgInfo.setText(mSubSpan);
				holder.mSubMsgImg.setVisibility(View.VISIBLE);
				holder.mMsgImg.setVisibility(View.GONE);
				if (readMode == FULL_PIC_MODE) {
					holder.mSubMsgImg.setVisibility(View.VISIBLE);
					if (null == item.picBitmap) {
						loadImage(holder.mSubMsgImg, position, "pic", item);
					}
					else {
						holder.mSubMsgImg.setImageBitmap(item.picBitmap);
					}
				}
			}
			// readMode decides which images load: full-picture mode loads portraits and post
			// pictures, no-big-picture mode loads only portraits, and text mode loads none.
			if (readMode == FULL_PIC_MODE) {
				holder.mImgIconView.setVisibility(View.VISIBLE);
				if (null == item.portraitBitmap) {
					loadImage(holder.mImgIconView, position, "portrait", item);
				}
				else {
					holder.mImgIconView.setImageBitmap(item.portraitBitmap);
				}
			} else if (readMode == NO_BIG_PIC_MODE) {
				holder.mMsgImg.setVisibility(View.GONE);
				holder.mSubMsgImg.setVisibility(View.GONE);
				holder.mImgIconView.setVisibility(View.VISIBLE);
				if (null == item.portraitBitmap) {
					loadImage(holder.mImgIconView, position, "portrait", item);
				}
				else {
					holder.mImgIconView.setImageBitmap(item.portraitBitmap);
				}
			} else if (readMode == TEXT_MODE) {
				holder.mMsgImg.setVisibility(View.GONE);
				holder.mImgIconView.setVisibility(View.GONE);
				holder.mSubMsgImg.setVisibility(View.GONE);
				// Text mode starts no image task, so the bind itself re-enables paging.
				canGetMore = true;
			}
			holder.mMsgFrom.setText(item.source);
		}

		/**
		 * Portraits load here in every read mode.
		 */
		private void setFanAttentionView(final ViewHolder holder,
				final int position) {
			// 关注和粉丝
			DataTypes.Info item = (DataTypes.Info) mInfoList.get(position);
			holder.mUserNickName.setText(item.nick);
			if (null == item.portraitBitmap) {
				loadImage(holder.mImgIconView, position, "portrait", item);
			}
			else {
				holder.mImgIconView.setImageBitmap(item.portraitBitmap);
			}
			final DataTypes.Info info = item;
			Log.v(TAG, "_info = " + info);
			// 保存按钮的位置
			holder.mDelete_Button.setTag(position);

			// Relation is seen from the caller: 0 and 2 (not followed by us) show the follow button;
			// 1 and 3 show the unfollow button.
			if (info.relation != 2 && info.relation != 0) {
				holder.mDelete_Button.setText(R.string.user_delattention);
				holder.mDelete_Button
						.setBackgroundResource(R.drawable.attend_cancel);
			} else {
				holder.mDelete_Button.setText(R.string.attention);
				holder.mDelete_Button.setBackgroundResource(R.drawable.attend_do);
			}

			// The click sets uid and attohim (2 to unfollow, 1 to follow) and then starts request
			// DEALATT. The button label is flipped at once, without waiting for the server. The label
			// also decides the next action, because the branch tests the button's current text.
			holder.mDelete_Button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 获取这个button在listView中的位置
					Integer tagPosition = (Integer) v.getTag();
					if (tagPosition == (Integer) holder.mDelete_Button.getTag()) {
						if (holder.mDelete_Button.getText().toString().equals(getResources()
								.getString(R.string.user_delattention))) {
							// 取消关注
							uid = info.uid;
							attohim = 2;
							mDetailListTask = null;
							System.out.println(uid + "uid");
							// Storing the follow task in mDetailListTask makes a header refresh do
							// nothing until onDealatt clears it.
							mDetailListTask = new BaseAsync(DEALATT);
							mDetailListTask.execute();
							holder.mDelete_Button.setText(R.string.attention);
							holder.mDelete_Button
									.setBackgroundResource(R.drawable.attend_do);
						} else {
							Log.v(TAG, "gsid = " + gsid);
							// 添加关注
							uid = info.uid;
							attohim = 1;
							mDetailListTask = null;
							System.out.println(uid + "uid");
							mDetailListTask = new BaseAsync(DEALATT);
							mDetailListTask.execute();
							holder.mDelete_Button
									.setText(R.string.user_delattention);
							holder.mDelete_Button
									.setBackgroundResource(R.drawable.attend_cancel);
						}
					}
				}
			});
		}

		@Override
		public void notifyDataSetInvalidated() {
			super.notifyDataSetInvalidated();
		}
	}

	/**
	 * Result code 101 from the post detail screen reloads page one and restores the footer if a
	 * short page removed it. Unlike a header tap, this does not wait for a pending request.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 101:
			isRefresh = true;
			noMoreitems = false;
			mListPage = 1;
			mListPageSize = 10;
			setListData();
			if (mListView.getFooterViewsCount() == 0)
				mListView.addFooterView(mFooterView);
			mListAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	/**
	 * mblogIndex is the adapter position; the task checks that this index still holds the same
	 * object before writing the item back.
	 */
	private void loadImage(ImageView imgView, Integer mblogIndex, String imType,
			Object object) {
		BitmapAsyncTask bitmapTask = new BitmapAsyncTask();
		bitmapTask.execute(imgView, mblogIndex, imType, object);
	}

	/**
	 * Each task serves one image view. Its fields carry the inputs from doInBackground to
	 * onPostExecute.
	 */
	class BitmapAsyncTask extends AsyncTask<Object, Integer, Bitmap> {
		ImageView imageView;
		DataTypes.MBlog mblog = null;
		DataTypes.Info info = null;
		Integer mIndex;
		String imgType;
		Object mObject;

		@Override
		protected Bitmap doInBackground(Object... params) {
			imageView = (ImageView) params[0];
			mIndex = (Integer) params[1];
			imgType = (String) params[2];
			mObject = params[3];
			// The passed object is the row's item as it was bound: a refresh may have replaced the
			// list, or shortened it, by the time the task runs.
			if (mObject instanceof DataTypes.MBlog) {
				mblog = (DataTypes.MBlog) mObject;
			} else if (mObject instanceof DataTypes.Info) {
				info = (DataTypes.Info) mObject;
			}
			try {
				if (null != mblog) {
					// 加载图片
					if (imgType == "pic") {
						return Utils.getBitmapFromUrl(mblog.pic);
					} else if (imgType == "portrait") {
						return Utils.getBitmapFromUrl(mblog.portrait);
					}
				} else if (null != info) {
					if (imgType == "portrait") {
						return Utils.getBitmapFromUrl(info.portrait);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// On success the bitmap is shown, and for a post picture the view is also made
			// visible.
			if (null != result) {
				if (null != mblog || null != info) {
					imageView.setImageBitmap(result);
					if (imgType == "pic") {
						imageView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// On failure, a post with no picture URL has the view hidden; otherwise the
				// loading placeholder is shown.
				if (null != mblog) {
					if (null == mblog.pic || mblog.pic.equals("")) {
						imageView.setVisibility(View.GONE);
					} else {
						imageView.setImageResource(R.drawable.preview_pic_loading);
						if (imgType == "pic") {
							imageView.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			// The bitmap is cached on the item so later getView calls reuse it. A null result is
			// stored as well, so the next bind of that row tries the download again. The item is
			// written back only where the list still holds it, not over a refreshed list's row.
			if (null != mblog) {
				if (imgType == "pic") {
					mblog.picBitmap = result;
				} else if (imgType == "portrait") {
					mblog.portraitBitmap = result;
				}
				if (mIndex < mMblogList.size() && mMblogList.get(mIndex) == mblog)
					mMblogList.setElementAt(mblog, mIndex);
			}
			else if (null != info) {
				if (imgType == "portrait") {
					info.portraitBitmap = result;
				}
				if (mIndex < mInfoList.size() && mInfoList.get(mIndex) == info)
					mInfoList.setElementAt(info, mIndex);
			}
			// Paging is re-enabled after every image task, whether it succeeded or failed.
			canGetMore = true;
		}
	}

	/**
	 * Shows the progress dialog and starts mDetailListTask, which setListData must have assigned
	 * just before. A refresh reuses pd; the first load is never a refresh, so pd already exists by
	 * then.
	 */
	private void processThread() {
		if (!isRefresh) {
			if (pd == null) {
				pd = ProgressDialog.show(this,
						getResources().getText(R.string.loading_userinfo),
						getResources().getText(R.string.loading_userinfo), true);
			} else {
				pd.show();
			}
		} else {
			pd.show();
		}

		new Thread() {
			@Override
			public void run() {
				mDetailListTask.execute();
			}
		}.start();
	}

	/**
	 * Back reports result code 100 with the user id to the caller, then passes the key on to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			data.putExtra("user_id", mSelfUserID);
			setResult(100, data);
		}
		return super.onKeyDown(keyCode, event);
	}
}
