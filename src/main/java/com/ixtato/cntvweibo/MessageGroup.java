/*
 * Shows three message lists (@-mentions, comments and private messages) in one ListView, backed by
 * a single shared Vector that is cleared and refilled whenever the tab changes. A tab click or a
 * resume picks the mode, resets that tab's page to 1 and starts a request through processThread,
 * which shows a progress dialog. GetMsgList then appends the returned items, or replaces them
 * after a header refresh, and dismisses the dialog through the handler. The adapter picks a row
 * layout and binder from whichMode, and BitmapAsyncTask fetches missing portraits and caches them
 * on the items. The header row refreshes, the footer row loads the next page, and other rows open
 * detail screens or a long-press action menu.
 */
package com.ixtato.cntvweibo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtato.cntvweibo.web.DataTypes.GetMyComment;
import com.ixtato.cntvweibo.web.DataTypes.MBlog;
import com.ixtato.cntvweibo.web.DataTypes.Msg;
import com.ixtato.cntvweibo.web.DataTypes.MsgComment;
import com.ixtato.cntvweibo.web.DataTypes.MsgDetail;

import java.util.Calendar;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * 我的消息中心，三个列表公用一个ListView
 */
public class MessageGroup extends BaseActivity implements
		OnClickListener, OnItemClickListener, OnItemLongClickListener {

	String TAG = "MessageGroup";
	private ProgressDialog pd;

	/**
	 * Holds the current tab's items only: MBlog, MsgComment or MsgDetail objects. List position
	 * minus one (for the header) indexes it. The refresh paths assign a new Vector to this field
	 * rather than clearing the old one, so code must read the field each time and not keep an
	 * earlier reference.
	 */
	private Vector<Object> mListData = new Vector<Object>(); // 微博列表数据

	private ListView mListView;
	private Button mAtmeBtn;
	private Button mCommentBtn;
	private Button mPrivateBtn;
	private ListAdapter mListAdapter;

	/**
	 * Overlay view that onResume adds to the window when isAutoScroll is on. It is null whenever
	 * no overlay is attached, which is how onPause knows whether to remove one.
	 */
	View mFastView;
	WindowManager windowManager;

	private static final byte MODE_COMMENT = 2;
	/**
	 * Chooses the row layout in getView, the binder for each row and which reply array onMsg
	 * reads. It starts as comment mode, but the plain branch of onResume sets it to MODE_ATME
	 * before any data arrives.
	 */
	private byte whichMode = MODE_COMMENT;// 点击Title
	AsyncTask<Void, Void, Integer> mMsgTask;
	/**
	 * Gates footer loading. Each callback sets it false on entry and true on exit, and every
	 * finished image task also sets it true.
	 */
	private boolean canGetMore = false;
	
	private static final byte MODE_ATME = 0;
	private static final byte MODE_PRIVATE = 1;

	/**
	 * Each tab has its own page counter, starting at 1. The footer click raises it, and a tab
	 * switch, resume or header refresh sets it back to 1. All three tabs use a page size of 6.
	 */
	private int mCommentListPage = 1;
	private int mCommentListPageSize = 6;

	private int mAtMeListPage = 1;
	private int mAtMeListPageSize = 6;

	private int mPrivateListPage = 1;
	private int mPrivateListPageSize = 6;

	/**
	 * Added as the first and last list rows, so the header is position 0, the footer is getCount()
	 * - 1, and the data row at position p is mListData index p - 1.
	 */
	private LinearLayout mHeaderView;
	private LinearLayout mFooterView;
	
	/**
	 * Set by a header click. The next reply then replaces the list instead of appending to it, and
	 * that reply clears the flag again.
	 */
	public boolean isRefresh;
	
	int mTotalCount = 0;
	/**
	 * Written in the callback and read inside the posted runnable, so the runnable sees whatever
	 * value the field holds when it runs.
	 */
	int mListCount = 0;
	boolean  clickMore = false;
	

	/**
	 * Set in onActivityResult and consumed in the next onResume. privateselected (request 300)
	 * reopens the private tab; commentselected (request 400) reopens the comment tab.
	 */
	public boolean  privateselected,commentselected;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagelist);
		// The callback must be in place before any request starts. Nothing is fetched here; the
		// first fetch happens in onResume.
		mCallback = new GetMsgList();
		initView();
		
	}

	
	protected void initView() {// 初始化View
		mAtmeBtn = (Button) findViewById(R.id.titleLeftBtn);
		mAtmeBtn.setOnClickListener(this);
		// Starts with the @-me tab marked selected, which matches the mode that onResume sets by
		// default.
		mAtmeBtn.setSelected(true);
		mCommentBtn = (Button) findViewById(R.id.titleCenterBtn);
		mCommentBtn.setOnClickListener(this);
		mPrivateBtn = (Button) findViewById(R.id.titleRightBtn);
		mPrivateBtn.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.mainlst);
		
		mListAdapter = new ListAdapter(this);
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		mHeaderView = (LinearLayout) mLayoutInflater.inflate(
				R.layout.list_header_view, null); // 下拉更新
		mFooterView = (LinearLayout) mLayoutInflater.inflate(
				R.layout.list_footer_view, null); // 上拉加载更多
		// Header and footer are added before setAdapter, the order that older ListView versions
		// require.
		mListView.addHeaderView(mHeaderView);
		mListView.addFooterView(mFooterView);

		mListView.setAdapter(mListAdapter);

		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume throws away the list and reloads exactly one tab. These two flagged branches
		// rely on onActivityResult having already set whichMode to match.
		if(privateselected){
			mAtmeBtn.setSelected(false);
			mCommentBtn.setSelected(false);
			mPrivateBtn.setSelected(true);
			privateselected = false;
			mPrivateListPage = 1;
			mListData.removeAllElements();
			reInitListView();
			getPrivateData();
		}else
		if(commentselected){
			mAtmeBtn.setSelected(false);
			mCommentBtn.setSelected(true);
			mPrivateBtn.setSelected(false);
			commentselected = false;
			mCommentListPage = 1;
			mListData.removeAllElements();
			reInitListView();
			getCommentData();
		}else{
			// With no flag set, for example after returning from settings or a detail screen, the
			// view returns to the @-me tab at page 1.
			whichMode = MODE_ATME;
			mAtmeBtn.setSelected(true);
			mCommentBtn.setSelected(false);
			mPrivateBtn.setSelected(false);
			mAtMeListPage = 1;
			mListData.removeAllElements();
			reInitListView();
			getAtmeData();
		}
		// The overlay is inflated from the same row layout the current mode uses: cmtitemview for
		// comments and itemview for the other two tabs.
		if(whichMode==MODE_COMMENT){
			if (isAutoScroll == true) { 
				mListView.setFastScrollEnabled(true);								
				mFastView = View.inflate(this, R.layout.cmtitemview, null);
				windowManager = this.getWindowManager();		
				// Not focusable and not touchable, so the overlay does not take key or touch input
				// away from the list beneath it.
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams
				(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,		
						PixelFormat.TRANSLUCENT);		
				lp.gravity = Gravity.TOP;//mFastView固定在上端	
				// Window margins are fractions of the screen size, so 0.1f insets the overlay by a
				// tenth from the top and from the side.
				lp.verticalMargin = 0.1f;	
				lp.horizontalMargin = 0.1f;	
				windowManager.addView(mFastView, lp);
				// The overlay is attached hidden; nothing shown here makes it visible.
				mFastView.setVisibility(View.INVISIBLE);
			} else {
				mListView.setFastScrollEnabled(false);
			}
		}else{
			if(isAutoScroll == true){ 
				mListView.setFastScrollEnabled(true);
				mFastView = View.inflate(this, R.layout.itemview, null);
				windowManager = this.getWindowManager();
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams
				(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,		
						PixelFormat.TRANSLUCENT);		
				lp.gravity = Gravity.TOP;//mFastView固定在上端	
				lp.verticalMargin = 0.1f;	
				lp.horizontalMargin = 0.1f;	
				windowManager.addView(mFastView, lp);
				mFastView.setVisibility(View.INVISIBLE);
				}else {
					mListView.setFastScrollEnabled(false);
				}
		
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The overlay that onResume adds is removed at each pause, so resumes do not pile them up.
		if (mFastView != null) {
			windowManager.removeView(mFastView);
			mFastView = null;
		}
	}

	/**
	 * Fills the holder from the cmtitemview ids. Fields such as mImgPicTime, mMsgFrom and
	 * mSubMsgInfo stay null, so such a holder can only be passed to setCommentView.
	 */
	private void initCommentView(ViewHolder holder, View convertView) {

		holder.mUserNickName = (TextView) convertView
				.findViewById(R.id.tvItemCmtNickname);
		holder.mImgIconView = (ImageView) convertView
				.findViewById(R.id.ivItemPortrait);
		holder.mSendTime = (TextView) convertView
				.findViewById(R.id.tvItemCmtDate);

		holder.mMsgInfo = (TextView) convertView
				.findViewById(R.id.tvItembolgContent);
		holder.mCommentInfo = (TextView) convertView
				.findViewById(R.id.tvItemCmtContent);
		holder.subLayout = (LinearLayout) convertView
				.findViewById(R.id.subLayout);
	}

	private void setCommentView(ViewHolder holder,
			MsgComment comment, int position) {

		holder.mUserNickName.setText(comment.commentnick); // 昵称
		
		// A missing portrait starts a fetch. Until the fetch finishes, a recycled row keeps
		// whatever image it last showed.
		if(comment.portraitBitmap == null){
			System.out.println("Comment Image Is null");
			loadImage(holder.mImgIconView, position, "portrait", comment);
		}else{
			holder.mImgIconView.setImageBitmap(comment.portraitBitmap);
		}
		
		// The stored time is in seconds, so it is multiplied by 1000. Calendar.MONTH counts from
		// zero, hence the +1. Only the minute is zero-padded: 14:05 shows as "3-7 14:05", and 9:30
		// shows as "3-7 9:30". An empty time leaves the row's previous text, and a non-numeric
		// time throws NumberFormatException from Long.parseLong.
		if (!comment.commenttime.equals("")) {
			c.setTimeInMillis(Long.parseLong(comment.commenttime) * 1000); // 时间戳
			if (c.get(Calendar.MINUTE) < 10){
				holder.mSendTime.setText((c.get(Calendar.MONTH) + 1) + "-"
								+ c.get(Calendar.DAY_OF_MONTH) + " "
								+ c.get(Calendar.HOUR_OF_DAY) + ":0"
								+ c.get(Calendar.MINUTE)); // 时间
					}else{
						holder.mSendTime.setText((c.get(Calendar.MONTH) + 1) + "-"
								+ c.get(Calendar.DAY_OF_MONTH) + " "
								+ c.get(Calendar.HOUR_OF_DAY) + ":"
								+ c.get(Calendar.MINUTE)); // 时间
					}
		}

			// Comment rows always show the sub-layout, which holds the quoted post.
			holder.subLayout.setVisibility(View.VISIBLE);

			// Only the comment text follows the user text size; the quoted line keeps the layout's
			// size.
			holder.mMsgInfo.setTextSize(mContentTextSize);
			// The text is decoded in place on the stored item. &quot; is handled before &amp;, so
			// "&amp;quot;" becomes the literal text "&quot;" rather than a quote mark.
			comment.commentcontent = comment.commentcontent.replaceAll("&quot;","\"");
			comment.commentcontent = comment.commentcontent.replaceAll("&amp;","&");
			holder.mMsgInfo.setText(comment.commentcontent);// 所发布的内容

			comment.mblogcontent = comment.mblogcontent.replaceAll("&quot;","\"");
			comment.mblogcontent = comment.mblogcontent.replaceAll("&amp;","&");
			holder.mCommentInfo.setText("回复我的微博：" + "\"" + comment.mblogcontent + "\"");
									}


	/**
	 * Fills the holder from the itemview ids. The @-me and private tabs both use this layout, and
	 * each binder hides the parts it does not need.
	 */
	private void initMsgView(ViewHolder holder, View convertView) {

		holder.mUserNickName = (TextView) convertView
				.findViewById(R.id.tvItemName);
		holder.mImgIconView = (ImageView) convertView
				.findViewById(R.id.ivItemPortrait);
		holder.mImgPicTime = (ImageView) convertView.findViewById(R.id.ivItemPic);
		holder.mSendTime = (TextView) convertView.findViewById(R.id.tvItemDate);

		holder.mMsgInfo = (TextView) convertView.findViewById(R.id.tvItemContent);
		holder.mMsgImg = (ImageView) convertView.findViewById(R.id.tweet_upload_pic1);
		holder.subLayout = (LinearLayout) convertView.findViewById(R.id.subLayout);
		holder.mSubMsgInfo = (TextView) convertView.findViewById(R.id.tvItemSubContent);
		holder.mSubMsgImg = (ImageView) convertView.findViewById(R.id.tweet_upload_pic2);
		holder.mMsgFrom = (TextView) convertView.findViewById(R.id.tweet_from);
		holder.mMyNiceName = (TextView) convertView.findViewById(R.id.tvItemMyNickName);
	}


	private void setAtMeView(ViewHolder holder, MBlog mblog,
			int position) {

		
		holder.mUserNickName.setText(mblog.nick); // 昵称
		// The picture-time icon is never shown on @-me rows.
		holder.mImgPicTime.setVisibility(View.GONE);

		if (mblog.portraitBitmap == null) {
			loadImage(holder.mImgIconView, position, "portrait", mblog);
		} else {
			holder.mImgIconView.setImageBitmap(mblog.portraitBitmap);
		}
		if (!mblog.time.equals("")) {
			c.setTimeInMillis(Long.parseLong(mblog.time) * 1000); // 时间戳
			if (c.get(Calendar.MINUTE) < 10) {
						holder.mSendTime.setText((c.get(Calendar.MONTH) + 1) + "-"
								+ c.get(Calendar.DAY_OF_MONTH) + " "
								+ c.get(Calendar.HOUR_OF_DAY) + ":0"
								+ c.get(Calendar.MINUTE)); // 时间
					} else {
						holder.mSendTime.setText((c.get(Calendar.MONTH) + 1) + "-"
										+ c.get(Calendar.DAY_OF_MONTH) + " "
										+ c.get(Calendar.HOUR_OF_DAY) + ":"
										+ c.get(Calendar.MINUTE)); // 时间
					}
		}
		
		SpannableString spannable = new SpannableString(mblog.content);
			mblog.content = mblog.content.replaceAll("&quot;","\"");
			mblog.content = mblog.content.replaceAll("&amp;","&");
		spannable = Utils.decorateHttpInStr(spannable, Utils
				.getHttpStartAndEndIndex(mblog.content));

		// Face markers are a slash followed by one or two CJK or Latin letters, for example "/ab".
		// decorateFaceInStr receives their start and end indexes along with the resources.
		spannable = Utils.decorateFaceInStr(spannable, Utils
				.getFaceStartAndEndIndex(mblog.content, Pattern
						.compile("\\/[\u4e00-\u9fa5a-zA-Z]{1,2}")),
				getResources());

		// Mention ranges are found in the spanned text, split on the listed punctuation, space and
		// "@" characters.
		spannable = Utils.decorateRefersInStr(spannable, Utils
				.getRefersInStrStartAndEndIndex(spannable.toString(), Pattern
						.compile("[:| |,|.|。|，|：|@]")), this);
		
		

		// A zero rtrootid marks an original post, shown in the main text. Otherwise the item is a
		// forward: rtreason goes on top and the content goes into the sub-layout.
		if (mblog.rtrootid == 0) {
			holder.subLayout.setVisibility(View.GONE);
			holder.mMsgInfo.setText(spannable);// 所发布的内容

		} else {
			holder.subLayout.setVisibility(View.VISIBLE);

			// A missing forward reason is replaced by the title_forward string and written back
			// onto the item, so later binds see the same text.
			if(mblog.rtreason == null)
				mblog.rtreason = getResources().getString(R.string.title_forward);
			
			// In the forward branch only links and mentions are decorated; face markers are left
			// as plain text.
			SpannableString spannable1 = new SpannableString(mblog.content);
			SpannableString spannable0 = new SpannableString(mblog.rtreason);

			spannable0 = Utils.decorateHttpInStr(spannable0,
					Utils.getHttpStartAndEndIndex(spannable0.toString()));
			spannable0 = Utils.decorateRefersInStr(spannable0,
					Utils.getRefersInStrStartAndEndIndex(spannable0.toString(),
							Pattern.compile("[:| |,|.|。|，|：|@]")), this);

			spannable1 = Utils.decorateHttpInStr(spannable1,
					Utils.getHttpStartAndEndIndex(spannable1.toString()));
			spannable1 = Utils.decorateRefersInStr(spannable1,
					Utils.getRefersInStrStartAndEndIndex(spannable1.toString(),
							Pattern.compile("[:| |,|.|。|，|：|@]")), this);

			holder.mMsgInfo.setText(spannable0);// 所发布的内容
			holder.mSubMsgInfo.setText(spannable1);// 所转发的内容

		}
		// The source already carries its prefix, added once when the reply was received.
		holder.mMsgFrom.setText(mblog.source);// 发送自

	}


	private void setPrivateView(ViewHolder holder,
			MsgDetail mdetail, int position) {

		holder.mMsgImg.setVisibility(View.GONE);// 私信
		// A type of 1 labels the message as sent by the user to nick; any other type labels it as
		// received from nick.
		if(mdetail.type == 1){
		holder.mUserNickName.setText("我 TO " + mdetail.nick); 

		}else{
		holder.mUserNickName.setText(mdetail.nick + " TO 我");
		}

		if (mdetail.portraitBitmap == null) {
			loadImage(holder.mImgIconView, position, "portrait",
					mdetail);
		} else {
			holder.mImgIconView.setImageBitmap(mdetail.portraitBitmap);
		}
		if (!mdetail.time.equals("")) {
			c.setTimeInMillis(Long.parseLong(mdetail.time) * 1000); // 时间戳
			if (c.get(Calendar.MINUTE) < 10) {
						holder.mSendTime.setText( (c.get(Calendar.MONTH) + 1) + "-"
								+ c.get(Calendar.DAY_OF_MONTH) + " "
								+ c.get(Calendar.HOUR_OF_DAY) + ":0"
								+ c.get(Calendar.MINUTE)); // 时间
					} else {
						holder.mSendTime.setText((c.get(Calendar.MONTH) + 1)  + "-"
								+ c.get(Calendar.DAY_OF_MONTH) + " "
								+ c.get(Calendar.HOUR_OF_DAY) + ":"
								+ c.get(Calendar.MINUTE)); // 时间
					}

		}

		// Private messages decorate only face markers. Links and mentions stay plain.
		SpannableString spannable = new SpannableString(mdetail.content);
		spannable = Utils.decorateFaceInStr(spannable, Utils
				.getFaceStartAndEndIndex(mdetail.content, Pattern
						.compile("\\/[\u4e00-\u9fa5a-zA-Z]{1,2}")),
				getResources());
		holder.mMsgInfo.setTextSize(mContentTextSize);
		holder.mMsgInfo.setText(spannable);// 私信

		// For private rows the "from" line shows the sender field.
		holder.mMsgFrom.setText(mdetail.sender);// 发送自

	}
	
	/**
	 * Starts a new task on every call. Rebinding the same row while a fetch is running starts a
	 * second fetch for the same item.
	 */
	private void loadImage(ImageView imgView, Integer mblogIndex,
			String imType, Object object) {
		BitmapAsyncTask bitmapAsyncTask = new BitmapAsyncTask();
		bitmapAsyncTask.execute(imgView, mblogIndex, imType, object);
	}

	// 在线程中获取PORTRAIT
	class BitmapAsyncTask extends AsyncTask<Object, Integer, Bitmap> {
		/**
		 * Filled from the execute arguments in order: image view, list index, image type and the
		 * item that was bound.
		 */
		ImageView imageView;
		Integer mIndex;
		String imgType;
		/**
		 * After doInBackground at most one of these three is non-null, and onPostExecute branches
		 * on which one it is.
		 */
		MBlog mblog = null;
		MsgComment info = null;
		MsgDetail msgDetail = null;
		Object mObject;

		@Override
		protected Bitmap doInBackground(Object... params) {
			
			imageView = (ImageView)params[0];
			mIndex = (Integer) params[1];
			imgType = (String)params[2];
			mObject = params[3];
			// An item is used only when the list still reaches mIndex and the entry there has the
			// same class as the object passed in. After a tab switch the types differ, and nothing
			// is loaded.
			if(mIndex < mListData.size()){
					if (mObject instanceof MBlog) {
						if (mListData.get(mIndex) instanceof MBlog)
						mblog = (MBlog) mListData.get(mIndex);
					} else if (mObject instanceof MsgComment) {
						if (mListData.get(mIndex) instanceof MsgComment)
							info = (MsgComment) mListData.get(mIndex);
					} else if (mObject instanceof MsgDetail) {
						if (mListData.get(mIndex) instanceof MsgDetail)
							msgDetail = (MsgDetail) mListData.get(mIndex);
					}
				}

			try {
				if (mblog != null) {
					// This compares by reference. It matches because every caller passes the
					// literal "portrait", and equal string literals are one interned object.
					if (imgType == "portrait"){
						return Utils.getBitmapFromUrl(mblog.portrait);
					}
				} else {
					if (info != null) {
						if (imgType == "portrait"){
							return Utils.getBitmapFromUrl(info.commentportrait);
						}
					} else if (msgDetail != null) {
						if (imgType == "portrait"){
							return Utils.getBitmapFromUrl(msgDetail.portrait);
						}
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
			if (result != null) {
				if (mblog != null || info != null || msgDetail != null) {
					imageView.setImageBitmap(result);
					setClickable();
					if (imgType == "pic"){
						imageView.setVisibility(View.VISIBLE);
						
					}
					
				}
			} else {
				// With no bitmap, only @-me rows get the loading placeholder; comment and private
				// rows keep their current image.
				if (mblog != null) {
					imageView.setImageResource(R.drawable.preview_pic_loading);
					if (imgType == "pic"){
						imageView.setVisibility(View.VISIBLE);
					}
					
				}
			}

			// A null result is also stored. That leaves portraitBitmap null, so the next bind of
			// that row tries the fetch again.
			if (mblog != null) {
				if (imgType == "pic")
					mblog.picBitmap = result;
				else if (imgType == "portrait")
					mblog.portraitBitmap = result;
				// Writes the item back so the cached bitmap survives. The check skips this when
				// the list was cleared, shortened or replaced meanwhile.
				if(mListData.indexOf(mblog) == mIndex){
					mListData.setElementAt(mblog, mIndex);
				}
				
			} else {
				if (info != null) {
					if (imgType == "portrait")
						info.portraitBitmap = result;
					if(mListData.indexOf(info) == mIndex){
					mListData.setElementAt(info, mIndex);
					}
				}else if (msgDetail != null) {
					if (imgType == "portrait")
						msgDetail.portraitBitmap = result;
					if(mListData.indexOf(msgDetail) == mIndex){
					mListData.setElementAt(msgDetail, mIndex);
					}
				}
			}
			// Any finished image task, successful or not, re-enables footer loading.
			canGetMore = true;
		}
	}
 
	/**
	 * Receives replies for GETMYCOMMENT (comment tab) and MSG (@-me and private tabs). The list
	 * changes and the adapter notification run on the UI thread through runOnUiThread.
	 */
	class GetMsgList extends com.ixtato.cntvweibo.web.Callback {
		@Override
		public void onGetmycomment(GetMyComment mGetMyComment) {
			super.onGetmycomment(mGetMyComment);
			// This is set back to true at the end of the method, which can happen before the
			// posted runnable has updated the list.
			canGetMore = false;
			if (mGetMyComment != null) {
				if (mGetMyComment.ErrorMessage != null) {
					final String errmsg = mGetMyComment.ErrorMessage;
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(MessageGroup.this, errmsg,
									1500).show();
							handler.sendEmptyMessage(0);
						}
					});
				} else {
					Log.v(TAG, "mCommentListPage = " + mCommentListPage);
					mTotalCount = mGetMyComment.count;
					// A zero count only dismisses the dialog. The early return skips the
					// canGetMore reset at the end, so footer loading stays off until an image task
					// completes.
					if(mGetMyComment.count == 0){
						handler.sendEmptyMessage(0);
						return;
					}
					Log.v(TAG, "_totalCount = " + mTotalCount);
					if (mGetMyComment.mMsgComment != null) {
						mListCount = 0;
						mListCount = mGetMyComment.mMsgComment.length;
						Log.v(TAG, "listCount = " + mListCount);
						// The list changes and is announced on the UI thread, and the progress dialog
						// is dismissed there through the handler.
						runOnUiThread(new Runnable() {
							public void run() {
								// A refresh builds a fresh Vector without null entries and swaps
								// it in. For example, a 6-slot reply with one null gives a 5-item
								// list.
								if (isRefresh == true) {
									Vector<Object> tempDetail = new Vector<Object>(mListCount);
									for (int i = 0; i < mListCount; i++) {
										MsgComment comment = mGetMyComment.mMsgComment[i];
										if (comment != null) {
											tempDetail.add(comment);
										}
									}
									mListData.removeAllElements();
									mListData = tempDetail;
									isRefresh = false;
								} else {
									for (int i = 0; i < mListCount; i++) {
										MsgComment comment = mGetMyComment.mMsgComment[i];
										if (comment != null) {
											System.out.println(comment.commentportrait);
											Log.v(TAG, "_c.mblogcontent = "
													+ comment.mblogcontent);
											Log.v(TAG, "_c.commentcontent = "
													+ comment.commentcontent);
											mListData.add(comment);
										}
									}
								}
								mListAdapter.notifyDataSetChanged();
								handler.sendEmptyMessage(0);
							}
						});
					}
				}
			} else {
				// A null reply shows the network-error toast and closes the dialog.
				System.out.println("kong");
				Toast.makeText(MessageGroup.this, R.string.UnknownHostException,
						1500).show();
				handler.sendEmptyMessage(0);
			}
			canGetMore = true;
		}
		
		@Override
		public void onMsg(Msg mMsg) {
			super.onMsg(mMsg);
			canGetMore = false;
			if (mMsg != null) {
				if (mMsg.ErrorMessage != null) {
					final String errmsg = mMsg.ErrorMessage;
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(MessageGroup.this, errmsg,
									1500).show();
							handler.sendEmptyMessage(0);
						}
					});
				} else {
					mTotalCount = mMsg.count;
					// Unlike the comment path, a zero count does not return, so any arrays that
					// came with the reply are still applied.
					if(mMsg.count == 0)handler.sendEmptyMessage(0);
					Log.v(TAG, "_totalCount = " + mTotalCount);
					if (mMsg.mBlog != null || mMsg.mMsgDetail != null) {
						// The lists change on the UI thread, with their notifyDataSetChanged.
						runOnUiThread(new Runnable() {
							public void run() {
								mListCount = 0;
								// The mode when the reply is applied decides whether mBlog or mMsgDetail is read. A
								// reply for a tab left while the request was in flight lacks that array and
								// is dropped.
								if (whichMode == MODE_ATME && mMsg.mBlog != null) {
									mListCount = mMsg.mBlog.length;
									Log.v(TAG, "listCount = " + mListCount);
									if (isRefresh == true) {
										Vector<Object> tempDetail = new Vector<Object>(mListCount);
										for (int i = 0; i < mListCount; i++) {
											MBlog mblog = mMsg.mBlog[i];
											if (mblog == null) continue;
											// Forwarded posts get the root author in front of
											// their text, so rtrootnick "ab" and content "hi"
											// become "@ab:hi". Each item goes through this only
											// once, when it arrives.
											if (mblog.rtrootnick != null) {
												mblog.content = "@" + mblog.rtrootnick + ":"+ mblog.content;
											}
											mblog.source = "来自：" + mblog.source;
											// News items get each link title and link appended on
											// their own lines. One link gives
											// "text\ntitle\nlink\n".
											if(mblog.isnews == 1){
											    mblog.content += "\n";
										    	for(int j = 0;j<mblog.mLinkTitle.length;j++){
								    		
										    		mblog.content +=mblog.mLinkTitle[j].title + "\n";
										    		mblog.content += mblog.mLinkTitle[j].link + "\n";
										    	}
									   
										    }
									
											tempDetail.add(mblog);
										}
										mListData.removeAllElements();
										mListData = tempDetail;
										isRefresh = false;
									} else {

										// Appending applies the same text changes as a refresh; it
										// differs only in the per-field logging.
										for (int i = 0; i < mListCount; i++) {
											MBlog mblog = mMsg.mBlog[i];
											if (mblog != null) {
												Log.v(TAG, "mMsg.mBlog[" + i + "] nick = "
														+ mblog.nick);
												Log.v(TAG, "mMsg.mBlog[" + i
														+ "] portrait = " + mblog.portrait);
												Log.v(TAG, "mMsg.mBlog[" + i + "] pic = "
														+ mblog.pic);
												Log.v(TAG, "mMsg.mBlog[" + i
														+ "] content = " + mblog.content);
												Log.v(TAG, "mMsg.mBlog[" + i + "] time = "
														+ mblog.time);
												Log.v(TAG, "mMsg.mBlog[" + i + "] vip = "
														+ mblog.vip);
												Log.v(TAG, "mMsg.mBlog[" + i
														+ "] favid = " + mblog.favid);
												Log.v(TAG, "mMsg.mBlog[" + i
														+ "] mblogid = " + mblog.mblogid);
												Log.v(TAG, "mMsg.mBlog[" + i + "] rtnum = "
														+ mblog.rtnum);
												Log.v(TAG, "mMsg.mBlog[" + i
														+ "] rtreason = " + mblog.rtreason);
												Log.v(TAG, "mMsg.mBlog[" + i
														+ "] rtrootid = " + mblog.rtrootid);
												Log.v(TAG, "mMsg.mBlog[" + i
														+ "] rtrootnick = " + mblog.rtrootnick);
												Log.v(TAG, "mMsg.mBlog[" + i
														+ "] rtrootuid = " + mblog.rtrootuid);
												Log.v(TAG, "mMsg.mBlog[" + i + "] source = "
														+ mblog.source);
												Log.v(TAG, "mMsg.mBlog[" + i + "] uid = "
														+ mblog.uid);
												if (mblog.rtrootnick != null) {
													mblog.content = "@" + mblog.rtrootnick + ":"
															+ mblog.content;
												}
												mblog.source = "来自：" + mblog.source;
												if(mblog.isnews == 1){
												    mblog.content += "\n";
											    	for(int j = 0;j<mblog.mLinkTitle.length;j++){
									    		
											    		mblog.content +=mblog.mLinkTitle[j].title + "\n";
											    		mblog.content += mblog.mLinkTitle[j].link + "\n";
											    	}
										   
												    }
										
										
												mListData.add(mblog);
											}
										}
									}
								} else if (whichMode == MODE_PRIVATE && mMsg.mMsgDetail != null) {
									// Private messages are copied as they are, skipping nulls,
									// with no text changes.
									mListCount = mMsg.mMsgDetail.length;
									if (isRefresh == true) {
										Vector<Object> tempDetail = new Vector<Object>(mListCount);
										for (int i = 0; i < mListCount; i++) {
											MsgDetail detail = mMsg.mMsgDetail[i];
											if (detail != null) {
												tempDetail.add(detail);
											}
										}
										mListData.removeAllElements();
										mListData = tempDetail;
										isRefresh = false;
									} else {
										for (int i = 0; i < mListCount; i++) {
											MsgDetail detail = mMsg.mMsgDetail[i];
											if(detail != null)
												mListData.add(detail);
										}
									}
								}

								mListAdapter.notifyDataSetChanged();
								handler.sendEmptyMessage(0);
							}
						});
					}
				}
			} else {
				System.out.println("kong");
				Toast.makeText(MessageGroup.this, "weizhicuowu",
						1500).show();
				handler.sendEmptyMessage(0);
			}
			canGetMore = true;
		}
	}

	private class ListAdapter extends BaseAdapter { // 我的子列表Adapter

		private Context mContext = null;
		private LayoutInflater mLayoutInflater = null;

		public ListAdapter(Context context) {
			mContext = context;
			mLayoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Counts data items only. The ListView adds the header and footer around them, so list
		 * positions run one higher than these indexes.
		 */
		public int getCount() {
			return mListData.size();
		}

		public Object getItem(int position) {
			return mListData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * The row layout is chosen only when a row is inflated. reInitListView sets a new adapter
		 * on each tab switch, and that drops recycled rows built with the other layout.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();
				if (whichMode == MODE_COMMENT) {
					convertView = mLayoutInflater.inflate(R.layout.cmtitemview,
							null);
					initCommentView(holder, convertView);
				} else {
					convertView = mLayoutInflater
							.inflate(R.layout.itemview, null);
					initMsgView(holder, convertView);
				}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (whichMode == MODE_COMMENT) {
				// Each binder runs only when the item's class matches the mode. Otherwise the row
				// keeps whatever it showed before.
				if (mListData.get(position) instanceof MsgComment) {
					Object listObject = mListData.get(position);
					setCommentView(holder, (MsgComment) listObject,
							position);
				}
			} else {
				if (whichMode == MODE_ATME) {
					if (mListData.get(position) instanceof MBlog) {
						Object listObject = mListData.get(position);
						setAtMeView(holder, (MBlog) listObject,
								position);
					}
				} else if (whichMode == MODE_PRIVATE) {
					if (mListData.get(position) instanceof MsgDetail) {
						Object listObject = mListData.get(position);
						setPrivateView(holder, (MsgDetail) listObject,
								position);
					}
				}

			}
			return convertView;
		}

		public void notifyDataSetInvalidated() {
			super.notifyDataSetInvalidated();
		}
	}

	/**
	 * The @-me and private tabs share the MSG request and are told apart only by the act string.
	 */
	private void getAtmeData() {
		// @-me and private share the MSG request and are told apart only by the act string.
		setPageAndPageSize(mAtMeListPage, mAtMeListPageSize);
		setAct(String.valueOf(MODE_ATME));
		// The previous task reference is dropped, not cancelled, so an earlier request can still
		// deliver its reply.
		mMsgTask = null;
		mMsgTask = new BaseAsync(MSG);
		processThread();
	}

	private void getCommentData() {
		setPageAndPageSize(mCommentListPage, mCommentListPageSize);
		// The comment request sets type to 1 and goes through GETMYCOMMENT instead of MSG.
		type = 1;
		mMsgTask = null;
		mMsgTask = new BaseAsync(GETMYCOMMENT);
		processThread();
	}

	private void getPrivateData() {
		setPageAndPageSize(mPrivateListPage, mPrivateListPageSize);
		setAct(String.valueOf(MODE_PRIVATE));
		mMsgTask = null;
		mMsgTask = new BaseAsync(MSG);
		processThread();
	}

	// 添加选项按钮
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 2 to 5 are the cases handled in onOptionsItemSelected.
		menu.add(Menu.NONE, 2, 5, "设置");
		menu.add(Menu.NONE, 3, 5, "帐号");
		menu.add(Menu.NONE, 4, 5, "关于");
		menu.add(Menu.NONE, 5, 5, "退出");
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		switch (item.getItemId()) {
		case 2:
			i = new Intent(this, SettingActivity.class);
			startActivity(i);
			break;
		case 3:
			i = new Intent(this, AcountManagerActivity.class);
			startActivity(i);
			break;
		case 4:
			i = new Intent(this, AboutActivity.class);
			startActivity(i);
			break;

		// Exit asks for confirmation. Only the positive button finishes this activity.
		case 5:
			// 退出
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确认退出吗？");
			builder.setTitle("提示");
			// 确定按钮
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
							finish();
						}
					});
			// 取消按钮
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
			break;

		}
		return true;
	}
	
	/**
	 * Empty hook, called at the start of each tab click.
	 */
	private void setUnClick(){
	}
	
	/**
	 * Empty hook, called when an image task delivers a bitmap.
	 */
	private void setClickable(){
	}

	/**
	 * Tapping the tab that is already selected does nothing. Otherwise whichMode is set before
	 * reInitListView, so the new adapter inflates the right layout, and then the first page is
	 * fetched.
	 */
	public void onClick(View v) {
		setUnClick();
		clickMore = true;
		switch (v.getId()) {
		case R.id.titleCenterBtn: {
			if (!mCommentBtn.isSelected()) {
				whichMode = MODE_COMMENT;
				mCommentBtn.setSelected(true);
				mAtmeBtn.setSelected(false);
				mPrivateBtn.setSelected(false);
				mCommentListPage = 1;
				mListData.removeAllElements();
				reInitListView();
				getCommentData();
			}
		}
			break;
		case R.id.titleLeftBtn: {
			if (!mAtmeBtn.isSelected()) {
				whichMode = MODE_ATME;
				mAtmeBtn.setSelected(true);
				mCommentBtn.setSelected(false);
				mPrivateBtn.setSelected(false);
				mAtMeListPage = 1;
				mListData.removeAllElements();
				reInitListView();
				
				getAtmeData();
			}
		}
			break;
		case R.id.titleRightBtn: {
			if (!mPrivateBtn.isSelected()) {
				whichMode = MODE_PRIVATE;
				mPrivateBtn.setSelected(true);
				mCommentBtn.setSelected(false);
				mAtmeBtn.setSelected(false);
				mPrivateListPage = 1;
				mListData.removeAllElements();
				reInitListView();
				getPrivateData();
			}
		}
			break;
		}
	}

	/**
	 * A new adapter is set rather than the old one being notified, which throws away rows recycled
	 * under the previous mode.
	 */
	private void reInitListView() {
		mListAdapter = null;
		mListAdapter = new ListAdapter(MessageGroup.this);
		mListView.setAdapter(mListAdapter);
	}

	/**
	 * Index order here matches the which cases in the dialog handlers below.
	 */
	private CharSequence[] itemsComment = new CharSequence[] { "回复评论", "查看个人资料", "查看原微博" };
	private CharSequence[] itemsAtme = new CharSequence[] { "转发", "评论", "查看个人资料" };
	private CharSequence[] itemsMsgme = new CharSequence[] { "回复私信" };

	/**
	 * Picks the menu from which tab button is selected, not from whichMode. The reply and profile
	 * actions of the comment tab and the reply action of the private tab use requests 400 and 300,
	 * so the next resume returns to that tab. @-me actions use startActivity, and the resume after
	 * them lands on @-me.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View arg1,
			final int position, long id) {
		System.out.println(position + "Long click");
		// The header and footer rows return false, so the press is not consumed.
		if (position == 0 || position == mListView.getCount() - 1)
			return false;
		// Converts the list position to a data index by skipping the header row.
		final int pos = position - 1;
		if (mCommentBtn.isSelected()) {
			new AlertDialog.Builder(MessageGroup.this).setTitle("微博功能")
					.setItems(itemsComment, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Bundle b = new Bundle();
							MsgComment mc = (MsgComment) mListData.get(pos);
							Intent i ;
							switch(which){
							case 0:
								i = new Intent(MessageGroup.this, SendNewMsgActivity.class);
								b.putInt("commentid", mc.mblogid);
								i.putExtras(b);
								i.setAction("action_comment_blog_addreply");
								startActivityForResult(i,400);
								break;
							case 1:
								i = new Intent(MessageGroup.this, MyInfoActivity.class);
								System.out.println(mc.commentuid);
								b.putString("searchuserid",(mc.commentuid+""));
								b.putString("searchusernick", mc.commentnick);
								i.putExtras(b);
								i.setAction("action_otherinfo");
								startActivityForResult(i,400);
								break;
							case 2:
								i = new Intent(MessageGroup.this, DetailWeiboActivity.class);
								b.putSerializable("action_commentblog", mc);
								i.putExtras(b);
								i.setAction("action_commentblog");
								startActivityForResult(i,400);
								break;
							}
						}
					}).create().show();
		} else {
			if (mAtmeBtn.isSelected()) {
				new AlertDialog.Builder(MessageGroup.this).setTitle("微博功能")
						.setItems(itemsAtme,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Bundle b = new Bundle();
										MBlog mblog = (MBlog) mListData.get(pos);
										Intent i ;
										switch(which){
										case 0:
											 i = new Intent(MessageGroup.this,
												SendNewMsgActivity.class);
											System.out.println(mblog.mblogid);
											b.putInt("id", mblog.mblogid);
											i.putExtras(b);
											i.setAction("action_forward_blog");
											startActivity(i);
											break;
										case 1:
											 i = new Intent(MessageGroup.this,
												SendNewMsgActivity.class);
											b.putInt("id", mblog.mblogid);
											i.putExtras(b);
											i.setAction("action_comment_blog");
											startActivity(i);
											break;
										case 2:
											i = new Intent(MessageGroup.this, MyInfoActivity.class);
											// @-me profiles pass only the user id, while comment
											// profiles also pass the nickname.
											b.putString("searchuserid",mblog.uid);
											i.putExtras(b);
											i.setAction("action_otherinfo");
											startActivity(i);
											break;	
										}
									}									
								}).create().show();
			} else {
				if (mPrivateBtn.isSelected()) {
					new AlertDialog.Builder(MessageGroup.this).setTitle("微博功能")
					.setItems(itemsMsgme, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							MsgDetail msgDetail = (MsgDetail) mListData.get(pos);
							Bundle b = new Bundle();
							Intent i = new Intent(MessageGroup.this, SendNewMsgActivity.class);
							b.putInt("uid",msgDetail.uid);
							i.putExtras(b);
							i.setAction("action_privatemsg");
							startActivityForResult(i,300);
						}
					}).create().show();
				}
			}
		}
		// The menu shown consumes the long press, so no item click follows when the press ends.
		return true;
	}

	/**
	 * Position 0 refreshes the current tab, the last position loads the next page, and other
	 * positions act on the item at position - 1.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// A header tap resets every tab's page to 1 and marks the next reply as a replacement.
		if (position == 0) {
			// Each get*Data call sets the page from its own page field, so a refresh starts them at 1.
			mCommentListPage = mAtMeListPage = mPrivateListPage = 1;
			isRefresh = true;
			if (mCommentBtn.isSelected()) {
				getCommentData();
			} else {
			if (mAtmeBtn.isSelected()) {
				getAtmeData();
			} else {
			if(mPrivateBtn.isSelected()) {
				getPrivateData();
				}
			}
		 }
		} else if (position == mListView.getCount() - 1) {

			// A footer tap does nothing before the first request or while canGetMore is false.
			// Otherwise it raises the current tab's page, for example from 1 to 2, and fetches
			// that page.
			if (mMsgTask == null)
				return;
			if (mMsgTask.isCancelled() || !canGetMore)
				return;
			if (mCommentBtn.isSelected()) {
				mCommentListPage++;
				getCommentData();
			} else {
				if (mAtmeBtn.isSelected()) {
					mAtMeListPage++;
					getAtmeData();
				} else {
					if (mPrivateBtn.isSelected()) {
						mPrivateListPage++;
						getPrivateData();
					}
				}
		}
		
		} else {
			final int pos = position - 1;
			// A plain tap on a comment row opens the same menu as a long press.
			if (mCommentBtn.isSelected()) {
				new AlertDialog.Builder(MessageGroup.this).setTitle("微博功能")
						.setItems(itemsComment, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Bundle b = new Bundle();
								MsgComment mc = (MsgComment) mListData.get(pos);
								Intent i ;
								switch(which){
								case 0:
									i = new Intent(MessageGroup.this, SendNewMsgActivity.class);
									b.putInt("commentid", mc.mblogid);
									i.putExtras(b);
									i.setAction("action_comment_blog_addreply");
									startActivityForResult(i,400);
									break;
								case 1:
									i = new Intent(MessageGroup.this, MyInfoActivity.class);
									System.out.println(mc.commentuid);
									b.putString("searchuserid",String.valueOf(mc.commentuid));
									b.putString("searchusernick", mc.commentnick);
									i.putExtras(b);
									i.setAction("action_otherinfo");
									startActivityForResult(i,400);
									break;
								case 2:
									i = new Intent(MessageGroup.this, DetailWeiboActivity.class);
									b.putSerializable("action_commentblog", mc);
									i.putExtras(b);
									i.setAction("action_commentblog");
									startActivityForResult(i,400);
									break;
								}
							}
						}).create().show();
			} else {
				if (mAtmeBtn.isSelected()) {

					// Opens the post's detail with its cached bitmaps, which are null if not
					// loaded yet. Request 99 sets no flag in onActivityResult, so the resume after
					// it returns to @-me.
					Bundle b = new Bundle();
					Intent i = new Intent(this, DetailWeiboActivity.class);
					MBlog m = (MBlog) mListData.get(position - 1);
					b.putParcelable("mblogpic", m.picBitmap);
					b.putParcelable("mblogportrait", m.portraitBitmap);
					b.putSerializable("detail_weibo_content", m);
					i.putExtras(b);
					i.setAction("action_homeblog");
					startActivityForResult(i, 99);
				} else {
					// Tapping a private message row does nothing.
					if (mPrivateBtn.isSelected()) {

					}
				}
			}

		}
	}
	 
	private void processThread() {// 显示进度框，并在新线程中启动请求任务
		// Shows a cancelable dialog that the handler dismisses when a reply is handled, then
		// starts the current mMsgTask from a new thread.
		pd = ProgressDialog.show(this, "获取信息", "获取信息…", true, true);
		new Thread() {
			@Override
			public void run() {
				mMsgTask.execute();
			}
		}.start();
	}

	/**
	 * Created with the activity, so it handles messages on the main thread. Every message,
	 * whatever its content, dismisses the last dialog that processThread showed.
	 */
	private Handler handler = new Handler() {// 收到消息后关闭进度框
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			
		}
	};
	
	 @Override
	 protected void onActivityResult (int requestCode, int resultCode, Intent data){     
	        Log.v(TAG, "resultCode = " + resultCode);     
	        // A result code of 134 clears the parent tab activity's tab intent through
	        // setTabIntent(null).
	        if(resultCode == 134){
	            main = (MainTabActivity) getParent();
				main.setTabIntent(null);
	        }
	        // This runs before the next onResume, which reads the flags set here to choose which
	        // tab to reload.
	        if(requestCode == 300){
	        	privateselected = true;
	        	whichMode = MODE_PRIVATE;
	        }
	        if(requestCode == 400){
	        	commentselected = true;
	        	whichMode = MODE_COMMENT;
	        }
	        super.onActivityResult(requestCode, resultCode, data);
	 }
}
