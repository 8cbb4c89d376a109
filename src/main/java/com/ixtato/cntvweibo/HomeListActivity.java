/*
 * Shows a timeline of posts as a paged list with a footer row, fetching each page with a
 * BaseAsync(GETTIMELINE) task whose result reaches GetHomeList.onGettimeline. Every fetch sets the
 * page arguments, builds a new task and hands it to processThread, which shows a progress dialog
 * and starts the task; the callback stores the page, fills or extends mMblog, refreshes the
 * adapter and hides the dialog. A refresh sets isRefresh so the page replaces the list, while
 * paging from the footer or from scrolling to the end appends to it. ListAdapter binds each post
 * and starts one BitmapAsyncTask per missing picture or portrait, caching the result on the post.
 * The activity also binds AppService so that the service checks for unread items.
 */
package com.ixtato.cntvweibo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtato.cntvweibo.db.MainWeibo;
import com.ixtato.cntvweibo.models.AppService;
import com.ixtato.cntvweibo.view.EmotionView;
import com.ixtato.cntvweibo.web.DataTypes;

import java.io.IOException;
import java.net.URL;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Pattern;

public class HomeListActivity extends BaseActivity implements DialogInterface.OnClickListener ,
AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener
{
	protected List mList;
	protected List mBackupList;
	protected String mCacheDir;
	protected long lastestItemTime;
	protected MainTabActivity mParent;
	
	private ListView mListView;
	private ListAdapter mListAdapter;
	private Button mReLoadButton;
	private Button mNewButton;
	private ProgressBar mProgressBar;
	public EmotionView mEmotionView;
	
	private LinearLayout mLoadmoreItem;
	private LinearLayout mReloadItem;
	private LinearLayout mHeaderView, mFooterView;
	private TextView mUserNickName;
	
	protected ListView mlvBase;
	protected TextView tvTitleBarInfo;
	
	protected boolean mBeReload;
    public boolean mUpdating;
    boolean hasNotice;
    public int mNewCount;
    boolean mIsLoading;
    public final int WEIBO_LOADMORE = 0;
    public final int WEIBO_RELOAD = 1;
    
    Display display;
    /**
     * Index of the last visible row (footer included), kept by onScroll and used to decide whether
     * the list end has been reached.
     */
    int lastItem;
    AsyncTask<Void, Void, Integer> mHomeListTask;
    AsyncTask<Void, Void, Integer> mNotifacationTask;
    private BroadcastReceiver mReceiver;
    public boolean reloadBegine;
    
    /**
     * Collects user infos passed to initData; the list rows are built from mMblog, not from this
     * vector.
     */
    private Vector<DataTypes.Info> mUserInfoInList = new Vector<DataTypes.Info>();
    /**
     * Posts behind the adapter, in list order: row position i shows element i. A refresh swaps in
     * a new vector, paging appends to this one, and image tasks write the cached bitmaps back into
     * its elements.
     */
    private Vector<DataTypes.MBlog> mMblog = new Vector<DataTypes.MBlog>();
    private String TAG = "Home";
    private boolean isRefresh = false;
    private LinearLayout mTitleBarLayout;
    /**
     * The order of these labels fixes the "which" values 0 to 3 in the long-press dialog: forward,
     * comment, view profile, reading mode.
     */
    private CharSequence[] items = {"转发", "评论", "查看个人资料", "浏览模式"};
    /**
     * Set to the list size after each appended page.
     */
    private int currentDataIndex = 0;
    /**
     * Paging gate for the footer tap and for auto load more. It starts false and becomes true when
     * a page reports a count below 6 or when any image task finishes, and nothing in this class
     * sets it back to false.
     */
    private boolean canGetMore = false;
    /**
     * Page to request next; reset to 1 by a refresh and raised by 1 for each extra page, always
     * sent with a page size of 10.
     */
    private int mHomeListPage = 1;
    private int mHomeListPageSize = 10;
    /**
     * One progress dialog, created on the first fetch and shown again for later ones; handler
     * hides it when a fetch ends.
     */
    private ProgressDialog pd;
    private boolean isBound = false;
    /**
     * On connection the bound AppService is asked to check unread items; the disconnect callback
     * does nothing.
     */
    private ServiceConnection conn = new ServiceConnection(){

		@Override
		public void onServiceDisconnected(ComponentName name) {
		
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			AppService.MyBinder binder = (AppService.MyBinder)service;
			AppService app = binder.getService();
			// isBound becomes true only after the connection is made, so unBind calls unbindService
			// only for a binding that was actually connected.
			app.checkUnread();
			isBound = true;
		}
    	
    };

	/**
	 * Setup order matters: initView must create the list and adapter before the first fetch,
	 * because the callback posts data into them.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.home_layout_2);
		
		display = getWindowManager().getDefaultDisplay();
		initView();
		mCallback = new GetHomeList();
		setPageAndPageSize(mHomeListPage, mHomeListPageSize);
		// The callback and the page arguments must be set before the task is created, because
		// BaseAsync(GETTIMELINE) uses them when it runs.
		mHomeListTask = new BaseAsync(GETTIMELINE);
		// A new list already loads in the current mode, so onResume must not load it a second time.
		ReadModeActivity.modeChanged = false;
		processThread();
		bindService();
    }
	
	/**
	 * BIND_AUTO_CREATE creates the service if it is not running; the binding is released in
	 * onDestroy through unBind.
	 */
	private void bindService(){
		Intent i = new Intent(this,com.ixtato.cntvweibo.models.AppService.class);
		bindService(i,conn,Context.BIND_AUTO_CREATE);
	}
	
	private void unBind(){
		if(isBound){
			unbindService(conn);
			isBound = false;
		}
	}
	
	protected void onDestroy() {
		unBind();
		super.onDestroy();
	}
	
	/**
	 * Runs on every return to the screen, so the title, the fast-scroll overlay and the scroll
	 * listener follow the current settings each time.
	 */
	protected void onResume() {
		Log.v(TAG, "enter resume");
		super.onResume();
		// The title shows nick again on each resume.
		mUserNickName = (TextView) findViewById(R.id.titleCenterText);
		mUserNickName.setText(nick);
		mUserNickName.setTextColor(Color.BLACK);
		// A changed reading mode causes a full refresh from page 1, so rows are rebuilt with the
		// new image rules, and the flag is cleared so it happens once.
		if(ReadModeActivity.modeChanged){
			isRefresh = true;
			mHomeListPage = 1;
			setPageAndPageSize(mHomeListPage, mHomeListPageSize);
			mHomeListTask = new BaseAsync(GETTIMELINE);
			processThread();
			ReadModeActivity.modeChanged = false;
		}
		
		// With fast scroll on, a copy of the row layout is added as a floating window that cannot
		// take focus or touches, placed at the top with 10% margins and left invisible; onPause
		// removes it.
		if(SettingActivity.getFastScrollBar(this)){
			mListView.setFastScrollEnabled(true);
			mFastView = View.inflate(this, R.layout.itemview, null);
			windowManager = getWindowManager();
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, 
			WindowManager.LayoutParams.WRAP_CONTENT, 
			WindowManager.LayoutParams.TYPE_APPLICATION, 
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
			lp.gravity = Gravity.TOP;
			lp.verticalMargin = (float) 0.1;
			lp.horizontalMargin = (float) 0.1;
			windowManager.addView(mFastView, lp);
			mFastView.setVisibility(View.INVISIBLE);
		} else {
			mListView.setFastScrollEnabled(false);
		}
		
		// With auto load more off, no scroll listener is set, so more pages come only from tapping
		// the footer.
		if(SettingActivity.getAutoLoadMore(this)){
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// The next page is requested only when three things hold: the last scroll
					// reached the bottom, the previous fetch has completed, and paging is enabled.
					// mIsLoading and loadingComplete are cleared first so one scroll gesture asks for
					// at most one page.
					if ((mIsLoading == true)&&(loadingComplete == true)) {
						if(canGetMore){
							mIsLoading = false;
							loadingComplete = false;
							mHomeListPage += 1;
							setPageAndPageSize(mHomeListPage, mHomeListPageSize);
							mHomeListTask = null;
							mHomeListTask = new BaseAsync(GETTIMELINE);
							processThread();
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visiableItemCount, int totalItemCount) {
					// Example: firstVisibleItem 5 and 6 visible rows give lastItem 10; with
					// totalItemCount 11 (ten posts plus the footer), 10 + 1 == 11, so the end is
					// reached. The lastItem != 0 test keeps a list that shows only its first row
					// from counting as the end.
					lastItem = firstVisibleItem + visiableItemCount - 1;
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
	
	public void onContentChanged() {
		Log.v(TAG, "enter onContentChanged");
		super.onContentChanged();
	};
	
	protected void onPause() {
		Log.v(TAG, "enter onPause");
		super.onPause();
		// The overlay that onResume added goes with the pause; the next onResume adds one again.
		if(mFastView != null){
			windowManager.removeView(mFastView);
			mFastView = null;
		}
	};
	
	protected void onStop() {
		Log.v(TAG, "enter onStop");
		super.onStop();
	};
	
	protected void onPostResume() {
		Log.v(TAG, "enter onPostResume");
		super.onPostResume();
	};
		
	protected void onSaveInstanceState(Bundle outState) {
		Log.v(TAG, "enter onSaveInstanceState");
		super.onSaveInstanceState(outState);
	};
		
	protected void onStart() {
		Log.v(TAG, "enter onStart");
		super.onStart();
	}
	
	/**
	 * Wires the two title buttons to onClick, builds the adapter over mMblog and adds the footer
	 * row. The header view is inflated here but not added to the list.
	 */
	protected void initView() {
		super.initView();
		
		//new weibo button
		mNewButton = (Button) findViewById(R.id.titleLeftBtn);
		mNewButton.setBackgroundResource(R.drawable.title_new);
		mNewButton.setOnClickListener(this);
		
		//reload button
		mReLoadButton = (Button)findViewById(R.id.titleRightBtn);
		mReLoadButton.setOnClickListener(this);
		mReLoadButton.setBackgroundResource(R.drawable.title_reload);
		
		mListView = (ListView) findViewById(R.id.home_list);
		mListAdapter = new ListAdapter(HomeListActivity.this);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		mHeaderView = (LinearLayout)inflater.inflate(R.layout.list_header_view, null);
		mFooterView = (LinearLayout)inflater.inflate(R.layout.list_footer_view, null);
		
		//add FooterView
		mListView.addFooterView(mFooterView);
		mListView.setAdapter(mListAdapter);
		
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}
	
	/**
	 * Only stores the info; it does not change the list shown.
	 */
	private void initData(DataTypes.Info info)
	{
		mUserInfoInList.add(info);
	}
	
	/**
	 * Taps are ignored while a refresh is running, because mMblog may be swapped while the refresh
	 * is in flight.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Log.v(TAG, "position = " + position);
		Log.v(TAG, "mListView.getChildCount() = " +  mListView.getChildCount());
		if(isRefresh == false){
			// The last position is the footer, since the adapter counts only posts and the
			// ListView adds the footer after them; tapping it requests the next page when paging
			// is allowed.
			if(position == mListView.getCount() - 1){
				if(mHomeListTask != null){
					if(mHomeListTask.isCancelled() == true){
						Log.v(TAG,"true????");
					} else {
						Log.v(TAG,"false????");
						if(canGetMore){
							mHomeListPage += 1;
							setPageAndPageSize(mHomeListPage, mHomeListPageSize);
							mHomeListTask = null;
							mHomeListTask = new BaseAsync(GETTIMELINE);
							processThread();
						}
					}
				}
			} else {
				// A post tap opens the detail screen, passing the cached picture and portrait
				// bitmaps (which may be null) along with the post itself.
				Bundle b = new Bundle();
				Intent i = new Intent(this, DetailWeiboActivity.class);
				b.putParcelable("mblogpic", mMblog.get(position).picBitmap);
				b.putParcelable("mblogportrait", mMblog.get(position).portraitBitmap);
				b.putSerializable("detail_weibo_content", mMblog.get(position));
				i.putExtras(b);
				i.setAction("action_homeblog");
				startActivityForResult(i,99);
			}
		}
	};
	
	View mFastView;
	WindowManager windowManager;
	/**
	 * Handles the title buttons after the base handler: the left one opens the compose screen, the
	 * right one reloads page 1.
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.titleLeftBtn: {
			Bundle b = new Bundle();
			Intent i = new Intent(this, SendNewMsgActivity.class);
			b.putString("title_name", getResources().getString(R.string.title_new_mblog));
			i.setAction("action_new_blog");
			i.putExtras(b);
			startActivityForResult(i,99);
			break;
		}
		// Refresh: isRefresh makes the callback replace the list, and page 1 is requested
		// directly.
		case R.id.titleRightBtn: {
			mHomeListPage = 1;
			isRefresh = true;
			setPageAndPageSize(1, mHomeListPageSize);
			mHomeListTask = null;
			mHomeListTask = new BaseAsync(GETTIMELINE);
			processThread();
			// The reload button stays disabled until onGettimeline re-enables it, so a second
			// refresh cannot start while one is running.
			mReLoadButton.setClickable(false);
			break;
		}
		default:
			break;
		}
	};
	
	/**
	 * A long press on a post opens a menu of actions for that post; the position is copied to a
	 * final local so the dialog listener can read it later.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		super.onClick(view);
		if(position != mListView.getCount() -1){
		final int pos = position;
		new AlertDialog.Builder(this)
		.setTitle("微博功能")
		.setItems(items, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				Bundle b;
				switch(which){
				//转发
				case 0:
					// Forward passes the post's content and id to the compose screen with the
					// forward action.
					Intent i = new Intent(HomeListActivity.this, SendNewMsgActivity.class);
					b = new Bundle();
					b.putString("FORWARDCONTENT", mMblog.get(pos).content);
					b.putInt("id", mMblog.get(pos).mblogid);
					i.putExtras(b);
					i.setAction("action_forward_blog");
					startActivity(i); 
					break;
				//评论
				case 1:
					// Comment passes only the post id, with the comment action.
					Intent a = new Intent(HomeListActivity.this, SendNewMsgActivity.class);
					b = new Bundle();
					b.putInt("id", mMblog.get(pos).mblogid);
					a.putExtras(b);
					a.setAction("action_comment_blog");
					startActivity(a); 
					break;
				//查看个人资料
				case 2:
					// Profile opens the info screen for the author's uid.
					Intent j = new Intent(HomeListActivity.this, MyInfoActivity.class);
					j.setAction("action_otherinfo");	
					b = new Bundle();
					b.putString("searchuserid", mMblog.get(pos).uid);
					j.putExtras(b);
					startActivity(j);
					break;
				//浏览模式
				case 3:
					// Reading mode opens the mode screen; if the mode changes there, onResume
					// reloads the list when this screen comes back.
					Intent l = new Intent(HomeListActivity.this, ReadModeActivity.class);
					b = new Bundle();
					b.putString("title_name", getResources().getString(R.string.weibo_readmode));
					l.putExtras(b);
					startActivity(l);
					break;
				}
			}
		})
		.create().show();
		return true;
		}
		// The footer's long press is not consumed.
		return false;
	}
	
	/**
	 * Items 2 to 5 are settings, account, about and exit, all with order 5; onOptionsItemSelected
	 * matches on these ids.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 2, 5, "设置");
		menu.add(0, 3, 5, "帐号");
		menu.add(0, 4, 5, "关于");
		menu.add(0, 5, 5, "退出");
		return true;
	};
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2: {
			
			Intent i = new Intent(this, SettingActivity.class);
			startActivity(i);
			
			break;
		}
		case 3: {
			
			Intent i = new Intent(this, AcountManagerActivity.class);
			startActivity(i);
			
			break;
		}
		case 4: {
			
			Intent i = new Intent(this, AboutActivity.class);
			startActivity(i);
			
			break;
		}
		// Exit asks for confirmation first and only finishes this activity when confirmed.
		case 5: {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确认退出吗？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
					finish();
				}
			});
			builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			
			break;
		}
		}
		return true;
	}
	
	/**
	 * Required by the DialogInterface.OnClickListener interface the class implements; it has no
	 * effect.
	 */
	public void onClick(DialogInterface dialog, int which) {
		
	};
	/**
	 * Adapter over mMblog only; the footer is not one of its rows.
	 */
	private class ListAdapter extends BaseAdapter {
		
		private Context mContext = null;
		private LayoutInflater mLayoutInflater = null;
		
		public ListAdapter(Context context) {
			mContext = context;
			mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public int getCount() {
			return mMblog.size();
		};
		
		
		public Object getItem(int position) {
			return mMblog.get(position);
		};

		public long getItemId(int position) {
			return position;
		};
		
		/**
		 * A new row view is inflated for every call and convertView is not reused, so each call
		 * builds its holder and touch listeners afresh.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// The listener captures the row's position so that tapping the picture opens the
			// image of this row's post.
			final int picposition = position;
			final ViewHolder holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.itemview, null);
			
			holder.mUserNickName = (TextView) convertView.findViewById(R.id.tvItemName);
			holder.mImgIconView = (ImageView) convertView.findViewById(R.id.ivItemPortrait);
			holder.mImgPicTime = (ImageView) convertView.findViewById(R.id.ivItemPic);
			holder.mSendTime = (TextView) convertView.findViewById(R.id.tvItemDate);
			holder.mMsgInfo = (TextView) convertView.findViewById(R.id.tvItemContent);
			holder.mMsgImg = (ImageView) convertView.findViewById(R.id.tweet_upload_pic1);
			holder.subLayout = (LinearLayout) convertView.findViewById(R.id.subLayout);
			holder.mSubMsgInfo = (TextView) convertView.findViewById(R.id.tvItemSubContent);
			holder.mSubMsgImg = (ImageView) convertView.findViewById(R.id.tweet_upload_pic2);
			holder.mMsgFrom = (TextView) convertView.findViewById(R.id.tweet_from);
			holder.mTweetRedirectPicIcon = (ImageView) convertView.findViewById(R.id.tweet_redirect_pic);
			holder.mTweetRedirectNum = (TextView) convertView.findViewById(R.id.tweet_redirect);
			holder.mTweetCommentPic = (ImageView) convertView.findViewById(R.id.tweet_comment_pic);
			holder.mTweetCommentNum = (TextView) convertView.findViewById(R.id.tweet_comment);
			
			convertView.setTag(holder);
	
			
			DataTypes.MBlog mblog = mMblog.get(position);
			
			holder.mUserNickName.setText(mblog.nick);
			
			if(!(mblog.pic == null || mblog.pic.equals(""))){
				holder.mImgPicTime.setVisibility(View.VISIBLE);
			}else{
				holder.mImgPicTime.setVisibility(View.GONE);
			}
			
			//时间转换
			if(!mblog.time.equals(""))c.setTimeInMillis(Long.parseLong(mblog.time)*1000);

			// Months are zero-based in Calendar, hence the +1; minutes under 10 get a leading 0
			// and hours are not padded, so 5 March 09:07 shows as "3-5 9:07".
			if(c.get(Calendar.MINUTE)<10)
			holder.mSendTime.setText((c.get(Calendar.MONTH)+1)+"-"+(c.get(Calendar.DAY_OF_MONTH))+" "+(c.get(Calendar.HOUR_OF_DAY)) +":0"+(c.get(Calendar.MINUTE))+"");
			else
			holder.mSendTime.setText((c.get(Calendar.MONTH)+1)+"-"+(c.get(Calendar.DAY_OF_MONTH))+" "+(c.get(Calendar.HOUR_OF_DAY)) +":"+(c.get(Calendar.MINUTE))+""
			);
			
			// The unescaped text is written back into the post, so later binds and the detail
			// screen see it too.
			mblog.content = mblog.content.replaceAll("&quot;", "\"");
			SpannableString spannable = new SpannableString(mblog.content);
			// News posts carry link titles, and their positions in the text are styled first;
			// mention and URL spans are added on top of that.
			if(mblog.isnews == 1){
				Utils.decorateNewsInStr(spannable, Utils.getNewsStartAndEndIndex(mblog.content, mblog.mLinkTitle), HomeListActivity.this);	
			}
			// Mentions are found with this set of separator characters, which mark where a mention
			// ends.
			spannable = Utils.decorateRefersInStr(spannable,Utils.getRefersInStrStartAndEndIndex(mblog.content, Pattern.compile("[:| |,|.|。|，|：|@]")), HomeListActivity.this);
			
			spannable = Utils.decorateHttpInStr(spannable, Utils.getHttpStartAndEndIndex(mblog.content));
			
			holder.mMsgInfo.setTextSize(mContentTextSize);
			holder.mSubMsgInfo.setTextSize(mContentTextSize);
			
			// rtrootid 0 means an original post: its text and picture go in the main area and the
			// forwarded area is hidden.
			if(mblog.rtrootid == 0){
				holder.subLayout.setVisibility(View.GONE);
				holder.mMsgInfo.setText(spannable);
				holder.mSubMsgImg.setVisibility(View.GONE);
				holder.mMsgImg.setVisibility(View.VISIBLE);
				// Outside full-picture mode the main picture is left visible here but is hidden
				// again by the read-mode block below.
				if(readMode == FULL_PIC_MODE){
					holder.mMsgImg.setVisibility(View.VISIBLE);
					if(mblog.picBitmap == null){
						loadImage(holder.mMsgImg, position, "pic");
					} else {
						holder.mMsgImg.setImageBitmap(mblog.picBitmap);
					}
				} 
				// A tap on a loaded picture opens it, when the finger lifts: the picture takes the
				// touch, and a scroll that starts on it cancels it.
				holder.mMsgImg.setOnTouchListener(new View.OnTouchListener(){
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_UP && mMblog.get(picposition).picBitmap != null){
							Intent intent = new Intent(HomeListActivity.this, ImageViewer.class);
							Bundle b = new Bundle();
							System.out.println(mMblog.get(picposition).picBitmap);
							b.putParcelable("homelistimage", mMblog.get(picposition).picBitmap);
							intent.putExtras(b);
							startActivity(intent);
						}
						return true;
					}
				});
			}else{
				// A forwarded post shows the forward reason on top, or the default forward title
				// when there is none, and the original text inside the sub layout.
				holder.subLayout.setVisibility(View.VISIBLE);
				if(mblog.rtreason == null){
					mblog.rtreason = getResources().getString(R.string.title_forward);
				}
				SpannableString spannable0 = new SpannableString(mblog.rtreason);
				spannable0 = Utils.decorateHttpInStr(spannable0, Utils.getHttpStartAndEndIndex(spannable0.toString()));
				spannable0 = Utils.decorateRefersInStr(spannable0,Utils.getRefersInStrStartAndEndIndex(mblog.rtreason, Pattern.compile("[:| |,|.|。|，|：|@]")), HomeListActivity.this);
				holder.mMsgInfo.setText(spannable0);
				// The original author's nick and a colon go in front of the text, so the span
				// positions are computed on the combined string rather than reused from the main
				// text.
				SpannableString spannable1 = new SpannableString("@"+mblog.rtrootnick+":"+spannable.toString());
				if(mblog.isnews == 1){
					Utils.decorateNewsInStr(spannable1, 
						Utils.getNewsStartAndEndIndex(spannable1.toString(), mblog.mLinkTitle), HomeListActivity.this);	
				}
				SpannableString spannable2 = Utils.decorateRefersInStr(spannable1, 
						Utils.getRefersInStrStartAndEndIndex(spannable1.toString(), 
								Pattern.compile("[:| |,|.|。|，|：|@]")), HomeListActivity.this);
				spannable2 = Utils.decorateHttpInStr(spannable2, Utils.getHttpStartAndEndIndex(spannable2.toString()));
				holder.mSubMsgInfo.setText(spannable2);
				holder.mSubMsgImg.setVisibility(View.VISIBLE);
				holder.mMsgImg.setVisibility(View.GONE);
				if(readMode == FULL_PIC_MODE){
					holder.mSubMsgImg.setVisibility(View.VISIBLE);
					if(mblog.picBitmap == null){
						loadImage(holder.mSubMsgImg, position, "pic");
					} else {
						holder.mSubMsgImg.setImageBitmap(mblog.picBitmap);
					}
				}
				// The tap listener on the forwarded picture is attached only when a bitmap was
				// already cached when the row was bound.
				if(mblog.picBitmap != null){
					holder.mSubMsgImg.setOnTouchListener(new View.OnTouchListener(){
						public boolean onTouch(View v, MotionEvent event) {
							if(event.getAction() == MotionEvent.ACTION_UP){
								Intent intent = new Intent(HomeListActivity.this, ImageViewer.class);
								Bundle b = new Bundle();
								System.out.println(mMblog.get(picposition).picBitmap);
								b.putParcelable("homelistimage", mMblog.get(picposition).picBitmap);
								intent.putExtras(b);
								startActivity(intent);
							}
							return true;
						}
					});
				}
			}
			// FULL_PIC_MODE loads pictures and portraits, NO_BIG_PIC_MODE keeps only portraits,
			// and TEXT_MODE hides every image; a missing cached bitmap starts a download.
			if(readMode == FULL_PIC_MODE){
				holder.mImgIconView.setVisibility(View.VISIBLE);
				if(mblog.portraitBitmap == null){
					loadImage(holder.mImgIconView, position, "portrait");
				} else {
					if(mblog.portraitBitmap == null){
						holder.mImgIconView.setImageResource(R.drawable.portrait);
					} else{
						holder.mImgIconView.setImageBitmap(mblog.portraitBitmap);
					}
				}
			} else if(readMode == NO_BIG_PIC_MODE){
				holder.mMsgImg.setVisibility(View.GONE);
				holder.mSubMsgImg.setVisibility(View.GONE);
				holder.mImgIconView.setVisibility(View.VISIBLE);
				if(mblog.portraitBitmap == null){
					loadImage(holder.mImgIconView, position, "portrait");
				} else {
					if(mblog.portraitBitmap == null){
						holder.mImgIconView.setImageResource(R.drawable.portrait);
					} else{
						holder.mImgIconView.setImageBitmap(mblog.portraitBitmap);
					}
				}
			} else if(readMode == TEXT_MODE){
				holder.mMsgImg.setVisibility(View.GONE);
				holder.mImgIconView.setVisibility(View.GONE);
				holder.mSubMsgImg.setVisibility(View.GONE);
			}
			
			// Forward and comment counts, with their icons, are shown only when they are non-zero.
			if(mblog.rtnum != 0) {
				holder.mTweetRedirectPicIcon.setVisibility(View.VISIBLE);
				holder.mTweetRedirectNum.setVisibility(View.VISIBLE);
				holder.mTweetRedirectNum.setText(String.valueOf(mblog.rtnum));
			} else {
				holder.mTweetRedirectPicIcon.setVisibility(View.GONE);
				holder.mTweetRedirectNum.setVisibility(View.GONE);
			}
			
			if(mblog.commentnum != 0) {
				holder.mTweetCommentPic.setVisibility(View.VISIBLE);
				holder.mTweetCommentNum.setVisibility(View.VISIBLE);
				holder.mTweetCommentNum.setText(String.valueOf(mblog.commentnum));
			} else {
				holder.mTweetCommentPic.setVisibility(View.GONE);
				holder.mTweetCommentNum.setVisibility(View.GONE);
			}

			// The source text gets the same mention and URL styling as the post body.
			SpannableString spannable1 = new SpannableString(mblog.source);
			spannable1 = Utils.decorateRefersInStr(spannable1, Utils.getRefersInStrStartAndEndIndex(mblog.source, Pattern.compile("[:| |,|.|。|，|：|@]")), HomeListActivity.this);
			spannable1 = Utils.decorateHttpInStr(spannable1, Utils.getHttpStartAndEndIndex(mblog.source));
			holder.mMsgFrom.setText(spannable1);
			
			return convertView;
		};
		
	    public void notifyDataSetInvalidated() {
	        super.notifyDataSetInvalidated();
	    }
	}
	
	/**
	 * Downloads a drawable on a plain thread and sends it, with a view id, to handler2, which sets
	 * it on the main thread. A failed download still sends the message, with a null drawable.
	 */
	private void loadImage2(final String url, final int id) {  
	  
	    Thread thread = new Thread() {  
	        @Override  
	        public void run() {  
	            Drawable drawable = null;  
	            try {  
	                drawable = Drawable.createFromStream(new URL(url).openStream(), "image.png");  
	            } catch (IOException e) {  
	                Log.d("test", e.getMessage());  
	            }  
	  
	            Message message = handler2.obtainMessage();  
	            
	            message.arg1 = id;  
	            message.obj = drawable;  
	            
	            handler2.sendMessage(message);  
	        }  
	    };  
	  
	    thread.start();  
	}  
	/**
	 * Starts one background download per image. The post is passed in now, so the task still has
	 * it after the list changes; if the executor rejects the task, the image is not loaded.
	 */
	private void loadImage(final ImageView imgView,final Integer mblogIndex,final String imType) {
		try{
			BitmapAsyncTask bitmapAsyncTask = new BitmapAsyncTask();
			bitmapAsyncTask.execute(imgView,mblogIndex,imType,mMblog.get(mblogIndex));
		} catch(RejectedExecutionException e){
			System.out.println("ThredPool Full");
		}
	}
	
	/**
	 * Fetches a post's picture or portrait off the main thread and caches the bitmap on the post,
	 * so the next bind of that row shows it without downloading again.
	 */
	class BitmapAsyncTask extends AsyncTask<Object, Integer, Bitmap>{

		ImageView imageView;
		Integer mblogIndex;
		String imgType;
		DataTypes.MBlog mblog;
		
		
		@Override
		protected Bitmap doInBackground(Object... params) {
			imageView = (ImageView) params[0];
			mblogIndex = (Integer) params[1];
			imgType = (String) params[2];
			// The row's post as it was bound: a refresh may have replaced mMblog since.
			mblog = (DataTypes.MBlog) params[3];
			try {
				// The type is compared with ==, which matches only because every caller passes the
				// literal "pic" or "portrait", and equal string literals share one instance.
				if(imgType == "pic"){
					//加载大图
					Log.v(TAG, "pic path = " + mblog.pic);
					// Posts without a picture URL return null at once, with no network call.
					if(mblog.pic != null && !mblog.pic.equals("")){
						return Utils.getBitmapFromUrl(mblog.pic);
					} else {
						return null;
					}
				} else if(imgType == "portrait"){
					//加载小图
					Log.v(TAG, "portrait path = " + mblog.portrait);
					return Utils.getBitmapFromUrl(mblog.portrait);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		/**
		 * Runs on the main thread, so setting the view and writing into mMblog happen on the same
		 * thread that binds rows.
		 */
		protected void onPostExecute(Bitmap result){
			super.onPostExecute(result);
			if(result != null){
				imageView.setImageBitmap(result);
				if(imgType == "pic"){
					imageView.setVisibility(View.VISIBLE);
				}
			} else{
				
				System.out.println(mblog.pic+")))))))))))"+mblog.portrait+result);
				// When no bitmap came back, the view is hidden if the post has no picture URL;
				// otherwise the loading placeholder is shown.
				if(mblog.pic==null)
					imageView.setVisibility(View.GONE);//隐藏图片区域
				else if(mblog.pic.equals("")==true)
					imageView.setVisibility(View.GONE);//隐藏图片区域
				else{
				imageView.setImageResource(R.drawable.preview_pic_loading);
					if(imgType == "pic"){
						imageView.setVisibility(View.VISIBLE);
					}
				}
			}
			// The portrait cache falls back to the default portrait, so a failed portrait is not
			// downloaded again on the next bind, while a failed picture stays null and is tried
			// again.
			if(imgType == "pic"){
				mblog.picBitmap = result;
			} else if(imgType == "portrait"){
				if(result == null){
					mblog.portraitBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.portrait);
				} else {
					mblog.portraitBitmap = result;
				}
			}
			// A refresh may have swapped mMblog for a new vector while this task was running. The
			// post is written back only while the current list still holds it at that index, so a
			// shorter list cannot throw here and a new post is not overwritten.
			if(mMblog.size() != 0){
				if(mblogIndex < mMblog.size() && mMblog.get(mblogIndex) == mblog)
				mMblog.setElementAt(mblog, mblogIndex);
			}
			// Any finished image task turns paging on, so the footer and auto load more can work
			// even when the page count was not under 6.
			canGetMore = true;
		}
		
	}
	/**
	 * Turns a fetched timeline page into list rows and stored records, then re-enables the reload
	 * button, hides the progress dialog and marks loading as complete.
	 */
	class GetHomeList extends com.ixtato.cntvweibo.web.Callback  {
		@Override
		public void onGettimeline(DataTypes.GetTimeLine mGetTimeLine) {
			super.onGettimeline(mGetTimeLine);
			// A null result means the fetch failed entirely, and an error message means the server
			// replied with an error; both show a toast, and an empty page changes nothing.
			if (mGetTimeLine != null) {
				if (mGetTimeLine.ErrorMessage == null && mGetTimeLine.mBlog != null) {
					
					if (mGetTimeLine.mBlog.length != 0) {

						int totalCount = mGetTimeLine.count;
						Log.v(TAG, "_totalCount = " + totalCount);
						// A count below 6 turns on paging.
						if(totalCount < 6){
							canGetMore = true;
						}
						if (mGetTimeLine.mBlog != null) {
							int listCount = mGetTimeLine.mBlog.length;
							Log.v(TAG, "listCount = " + listCount);
							// The storage and the list changes run inside runOnUiThread, so mMblog
							// and the adapter are changed only on the main thread.
							runOnUiThread(new Runnable() {
								
								public void run() {
									// The page's posts are stored through a connection opened for it and closed after.
									mCntvStorage.open();
									if (isRefresh == true) {
										// a refresh replaces the whole list with the fetched page
										Vector<DataTypes.MBlog> tempMBlog = new Vector<DataTypes.MBlog>(listCount);
								
										// Each post is first saved as a MainWeibo under the
										// current uid, with the source label prefixed, before its
										// in-memory copy is changed.
										for (int i = 0; i < listCount ; i++) {
											DataTypes.MBlog mblog = mGetTimeLine.mBlog[i];
											MainWeibo mMainWeibo = new MainWeibo();
											mMainWeibo.setUserUid(String.valueOf(uid));
											mMainWeibo.setNick(mblog.nick);
											mMainWeibo.setPortrait(mblog.portrait);
											mMainWeibo.setPic(mblog.pic);
											mMainWeibo.setContent(mblog.content);
											mMainWeibo.setTime(mblog.time);
											mMainWeibo.setVip(mblog.vip);
											mMainWeibo.setMblogid(mblog.mblogid);
											mMainWeibo.setCommentnum(mblog.commentnum);
											mMainWeibo.setRtreason(mblog.rtreason);
											mMainWeibo.setRtrootid(mblog.rtrootid);
											mMainWeibo.setRtrootnick(mblog.rtrootnick);
											mMainWeibo.setRtrootuid(mblog.rtrootuid);
											mMainWeibo.setSource("来自:" + mblog.source);
											mMainWeibo.setUid(mblog.uid);
											mCntvStorage.addMainWeibo(mMainWeibo);
											//add to list
											if (mblog != null) {
												Log.v(TAG, "=====================================");
												Log.v(TAG, "mGetTimeLine.mBlog[" + i + "] nick = " + mblog.nick);
												Log.v(TAG, "mGetTimeLine.mBlog[" + i  + "] portrait = " + mblog.portrait);
												Log.v(TAG, "mGetTimeLine.mBlog[" + i  + "] pic = " + mblog.pic);
												Log.v(TAG, "mGetTimeLine.mBlog[" + i  + "] content = " + mblog.content);
												Log.v(TAG, "mGetTimeLine.mBlog[" + i  + "] time = " + mblog.time);
												Log.v(TAG, "mGetTimeLine.mBlog[" + i  + "] vip = " + mblog.vip);
												Log.v(TAG, "mGetTimeLine.mBlog[" + i  + "] favid = " + mblog.favid);
												Log.v(TAG, "mGetTimeLine.mBlog[" + i  + "] mblogid = " + mblog.mblogid);
												Log.v(TAG, "mGetTimeLine.mBlog[" + i  + "] rtnum = " + mblog.rtnum);
												Log.v(TAG, "mGetTimeLine.mBlog[" + i  + "] commentnum = " + mblog.commentnum);
												Log.v(TAG, "mGetTimeLine.mBlog[" + i  + "] rtreason = " + mblog.rtreason);
												Log.v(TAG, "mGetTimeLine.mBlog[" + i  + "] rtrootid = " + mblog.rtrootid);
												Log.v(TAG, "mGetTimeLine.mBlog[" + i  + "] rtrootnick = " + mblog.rtrootnick);
												Log.v(TAG, "mGetTimeLine.mBlog[" + i  + "] rtrootuid = " + mblog.rtrootuid);
												Log.v(TAG, "mGetTimeLine.mBlog[" + i  + "] source = " + mblog.source);
												Log.v(TAG, "mGetTimeLine.mBlog[" + i  + "] uid = " + mblog.uid);
												if(mblog.isnews == 1){
													int linkCount = mGetTimeLine.mBlog[i].mLinkTitle.length;
													for(int j = 0; j < linkCount ; j++){
														Log.v(TAG, "mGetTimeLine.mBlog[" + i  + "] link."+ j +"title = " + mblog.mLinkTitle[j].title);
														Log.v(TAG, "mGetTimeLine.mBlog[" + i  + "] link."+ j +"link = " + mblog.mLinkTitle[j].link);
													}
												}
												// News link titles are appended one per line.
												// Content "abc" with titles "t1" and "t2" becomes
												// "abc\nt1\nt2\n".
												if(mblog.isnews == 1){
													mblog.content += "\n";
													for(int m = 0; m < mblog.mLinkTitle.length;m++){
														mblog.content += mblog.mLinkTitle[m].title + "\n";
													}
												}
												// The in-memory source gets the same prefix as the
												// stored one, which getView then shows.
												mblog.source = "来自:" + mblog.source;
												tempMBlog.add(mblog);
											}
										}
								
										// The old vector is emptied and replaced by the new one,
										// so image tasks from before the refresh find their post
										// missing and do not write back.
										mMblog.removeAllElements();
										mMblog = tempMBlog;
									} else {
										// Load more appends the page after the existing posts, so
										// earlier positions and their cached bitmaps stay as they
										// were.
										for (int i = 0; i < listCount ; i++) {
											DataTypes.MBlog mblog = mGetTimeLine.mBlog[i];
											MainWeibo mMainWeibo = new MainWeibo();
											mMainWeibo.setUserUid(String.valueOf(uid));
											mMainWeibo.setNick(mblog.nick);
											mMainWeibo.setPortrait(mblog.portrait);
											mMainWeibo.setPic(mblog.pic);
											mMainWeibo.setContent(mblog.content);
											mMainWeibo.setTime(mblog.time);
											mMainWeibo.setVip(mblog.vip);
											mMainWeibo.setMblogid(mblog.mblogid);
											mMainWeibo.setCommentnum(mblog.commentnum);
											mMainWeibo.setRtreason(mblog.rtreason);
											mMainWeibo.setRtrootid(mblog.rtrootid);
											mMainWeibo.setRtrootnick(mblog.rtrootnick);
											mMainWeibo.setRtrootuid(mblog.rtrootuid);
											mMainWeibo.setSource("来自:" + mblog.source);
											mMainWeibo.setUid(mblog.uid);
											mCntvStorage.addMainWeibo(mMainWeibo);
											//add to list
											if (mblog != null) {
												Log.v(TAG, "=====================================");
												Log.v(TAG, "mGetTimeLine.mBlog[" + i + "] nick = " + mblog.nick);
												Log.v(TAG, "mGetTimeLine.mBlog[" + i  + "] portrait = " + mblog.portrait);
												Log.v(TAG, "mGetTimeLine.mBlog[" + i  + "] pic = " + mblog.pic);
												Log.v(TAG, "mGetTimeLine.mBlog[" + i  + "] content = " + mblog.content);
												Log.v(TAG, "mGetTimeLine.mBlog[" + i  + "] time = " + mblog.time);
												Log.v(TAG, "mGetTimeLine.mBlog[" + i  + "] vip = " + mblog.vip);
												Log.v(TAG, "mGetTimeLine.mBlog[" + i  + "] favid = " + mblog.favid);
												Log.v(TAG, "mGetTimeLine.mBlog[" + i  + "] mblogid = " + mblog.mblogid);
												Log.v(TAG, "mGetTimeLine.mBlog[" + i  + "] rtnum = " + mblog.rtnum);
												Log.v(TAG, "mGetTimeLine.mBlog[" + i  + "] commentnum = " + mblog.commentnum);
												Log.v(TAG, "mGetTimeLine.mBlog[" + i  + "] rtreason = " + mblog.rtreason);
												Log.v(TAG, "mGetTimeLine.mBlog[" + i  + "] rtrootid = " + mblog.rtrootid);
												Log.v(TAG, "mGetTimeLine.mBlog[" + i  + "] rtrootnick = " + mblog.rtrootnick);
												Log.v(TAG, "mGetTimeLine.mBlog[" + i  + "] rtrootuid = " + mblog.rtrootuid);
												Log.v(TAG, "mGetTimeLine.mBlog[" + i  + "] source = " + mblog.source);
												Log.v(TAG, "mGetTimeLine.mBlog[" + i  + "] uid = " + mblog.uid);
												if(mblog.isnews == 1){
													int linkCount = mGetTimeLine.mBlog[i].mLinkTitle.length;
													for(int j = 0; j < linkCount ; j++){
														Log.v(TAG, "mGetTimeLine.mBlog[" + i  + "] link."+ j +"title = " + mblog.mLinkTitle[j].title);
														Log.v(TAG, "mGetTimeLine.mBlog[" + i  + "] link."+ j +"link = " + mblog.mLinkTitle[j].link);
													}
												}
												if(mblog.isnews == 1){
													mblog.content += "\n";
													for(int m = 0; m < mblog.mLinkTitle.length;m++){
														mblog.content += mblog.mLinkTitle[m].title + "\n";
													}
												}
												mblog.source = "来自:" + mblog.source;
												mMblog.add(mblog);
											}
										}
										Log.v(TAG, "mMblog.size = " + mMblog.size());
										currentDataIndex = mMblog.size();
									}
									// The storage is closed after both branches, pairing the open
									// above.
									mCntvStorage.close();
									
									// The list is shown and the adapter notified only after mMblog
									// holds the new page; isRefresh is cleared last, which makes
									// rows tappable again.
									mListView.setVisibility(View.VISIBLE);
									mListAdapter.notifyDataSetChanged();
									isRefresh = false;
								}
							});
						}

					}
				} else {
					final String errmsg = mGetTimeLine.ErrorMessage;
					runOnUiThread(new Runnable() {
						
						public void run() {
							Toast.makeText(HomeListActivity.this, errmsg, 1500).show();
						}
					});
				}
				// This runs whenever a result arrived, error or not; the null branch below
				// re-enables the button inside its own runnable.
				mReLoadButton.setClickable(true);
			} else {
				
				runOnUiThread(new Runnable() {
					
					public void run() {
						mReLoadButton.setClickable(true);
						Toast.makeText(HomeListActivity.this, R.string.main_fetch_fail, 1500).show();
					}
				});
				
			}
			
			// Hides the progress dialog through handler after every result, success or not.
			runOnUiThread(new Runnable() {
				public void run() {
					handler.sendEmptyMessage(0);
				}
			});
			// Lets the scroll listener request the next page once this callback has ended.
			loadingComplete = true;
		}
	}
	
	/**
	 * Starts true so the first scroll to the end can fetch; the scroll listener clears it, and
	 * each completed callback sets it again.
	 */
	boolean loadingComplete = true;
	/**
	 * Receives drawables from loadImage2 and sets each one on the view whose id is in arg1.
	 */
	final Handler handler2 = new Handler() {  
        public void handleMessage(Message message) {  
            ImageView imageView = (ImageView) findViewById(message.arg1);  
            imageView.setImageDrawable((Drawable) message.obj);  
        }  
	};
	
	Bitmap bmp;
    /**
     * Hides the progress dialog when a fetch ends; the dialog is kept so processThread can show it
     * again.
     */
    final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(pd!=null)
                pd.hide();
        }
    }; 
    
    /**
     * Starts whatever task is in mHomeListTask, so callers must put a new BaseAsync there first,
     * because an AsyncTask can be executed only once.
     */
    private void processThread(){    
    	// Both branches behave the same: the dialog is created and shown the first time, then
    	// shown again on later fetches, and it can be cancelled.
    	if(isRefresh == false){
    		 if (pd == null){
    			 pd = ProgressDialog.show(this, getResources().getText(
    					 						R.string.loading_userinfo),getResources().getText(
    					 								R.string.loading_userinfo),true,true);
    		 }
			 else{
				 pd.show();
			 }
    	} else {
    		if (pd == null){
   			 pd = ProgressDialog.show(this, getResources().getText(
   					 						R.string.loading_userinfo),getResources().getText(
   					 								R.string.loading_userinfo),true,true);
    		} else {
    			pd.show();
    		 }
       	}
    	// The task is started from a new thread rather than from the caller, so the calling method
    	// returns right after showing the dialog.
    	new Thread(){
	     	public void run() {
	     		mHomeListTask.execute(new Void[0]);
	        }
        }.start();
    }
}
