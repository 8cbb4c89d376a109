/*
 * Shows one microblog post in full, choosing one of three layouts from the action of the starting
 * intent, then requesting the post through a GETSINGLEMBLOG task to fill in text, repost source,
 * picture and counts. getIntentData must run before initView, because initView switches on
 * layoutType and reads the post or comment object that getIntentData stored. Every network call
 * runs through a fresh BaseAsync task started by processThread, which first shows the shared
 * progress dialog. Results come back in GetDetailWeibo, and the handler hides the dialog and
 * places the images that loadImage downloads on worker threads. Deletion goes through
 * ChoiceActivity: a result code of 1000 switches act to the delete action, so processThread runs
 * the delete task instead of the fetch.
 */
package com.ixtato.cntvweibo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtato.cntvweibo.web.DataTypes;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * Description：微博详细页面。
 *
 */
public class DetailWeiboActivity extends BaseActivity implements View.OnClickListener {

	String TAG = "DetailWeiboActivity";

	private Button mTitleRightButton, mTitleLeftButton, mChangeSend, mComment;
	private TextView mMoreTxt, mTitleName, mWeiboFrom, mWeiboTime,
			mTweetmessage, 
			mUserNickName, mRefreshTxt, mCommentTxt, mChangeTxt, mChangeTweetMsg;
	/**
	 * Copied from the intent's post in the home and kankan layouts; the button labels are built
	 * from the fetched post's counts instead.
	 */
	private int mChangeSendCount = 0;
	private int mCommentCount = 0;
	/**
	 * Post being shown: first the one from the intent (home and kankan layouts), then the first
	 * post of each successful fetch.
	 */
	private DataTypes.MBlog mMBlog;
	/**
	 * Set only for the comment layout.
	 */
	private DataTypes.MsgComment msgComment;
	private ImageView mPortraitImageView;
	
	private ImageView mGpsImg;
	
	private ImageView mChangeImageView;
	
	private LinearLayout mSubLayout;
	private RelativeLayout mTweetProfile;
	/**
	 * Created on the first processThread call and afterwards only hidden by the handler, so later
	 * calls can show the same dialog again.
	 */
	private ProgressDialog pd;

	/**
	 * An AsyncTask runs only once, so a new BaseAsync is created before each fetch; the handler
	 * clears this field whenever it gets a message.
	 */
	private AsyncTask<Void, Void, Integer> mSingleBlogTask;

	private AsyncTask<Void, Void, Integer> mDeleteTask;

	/**
	 * Holds HOME_BLOG, COMMENT_BLOG, KANKAN_BLOG, or 2 for the search action; 2 has no constant
	 * and matches no case in the switches of initView and onClick.
	 */
	private int layoutType;

	private static final int HOME_BLOG = 0;
	private static final int COMMENT_BLOG = 1;
	private static final int KANKAN_BLOG = 3;

	/**
	 * Post id sent with the delete request; set from the intent's post in the home and kankan
	 * layouts.
	 */
	int myDeleteId;
	/**
	 * Signed-in account's uid read from preferences; 0 when the key is absent.
	 */
	int myWeiboId;
	
	Uri mUri;

	/**
	 * False until the reload text is tapped; while it is false, processThread creates the dialog
	 * if there is none.
	 */
	boolean isRefresh = false;
	
	/**
	 * True when the post's author uid equals myWeiboId; it selects ChoiceActivity mode 3 instead
	 * of mode 1.
	 */
	boolean canDelete = false;
	
	/**
	 * Single entry of the long-press dialog; the chosen position is not checked, so picking it
	 * copies the post text.
	 */
	public CharSequence[] items = {"复制微博"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detailweibo);

		// The key joins "uid" with mainUser, so each account has its own stored uid.
		SharedPreferences pref = getSharedPreferences("account", MODE_PRIVATE);
		
		myWeiboId = pref.getInt("uid" + mainUser, 0);
		
		getIntentData();

		initView();

		// mCallback is assigned before the first BaseAsync is created and started.
		mCallback = new GetDetailWeibo();
		mSingleBlogTask = new BaseAsync(GETSINGLEMBLOG);

		processThread();
	}

	/**
	 * Back sets result 99 with an empty intent before the default handling; the title back button
	 * calls finish without setting any result.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			
			setResult(99, data);
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * 获取Intent传递过来的数据.
	 */
	protected void getIntentData() {
		super.getIntentData();
		final Intent i = getIntent();
		Bundle b = i.getExtras();
		String action = i.getAction();
		// Each branch sets uid for the profile link and, except search, mid for the fetch; the
		// search branch leaves mid as it was.
		if (action.equals("action_homeblog")) {

			mMBlog = (DataTypes.MBlog) (b.getSerializable("detail_weibo_content"));
			mMBlog.picBitmap = b.getParcelable("mblogpic");
			
			mMBlog.portraitBitmap = b.getParcelable("mblogportrait");

			mid = mMBlog.mblogid;
			// The post carries uid as a String, so it is parsed to int to compare with myWeiboId.
			uid = Integer.parseInt(mMBlog.uid);

			myDeleteId = mMBlog.mblogid;
			layoutType = HOME_BLOG;
		} else if (action.equals("action_commentblog")) {

			msgComment = (DataTypes.MsgComment) (b
					.getSerializable("action_commentblog"));
			uid = msgComment.commentuid;
			// mid takes the commented post's id and uid the commenter's, so the fetched post is
			// the one the comment belongs to.
			mid = msgComment.mblogid;
			layoutType = COMMENT_BLOG;
		} else if (action.equals("action_searchblog")) {
			layoutType = 2;
			uid = b.getInt("searchuserid");
		} else if (action.equals("action_kankanblog")) {
			mMBlog = (DataTypes.MBlog) (b.getSerializable("detail_weibo_content"));
			mMBlog.picBitmap = b.getParcelable("mblogpic");
			
			mMBlog.portraitBitmap = b.getParcelable("mblogportrait");
			
			mid = mMBlog.mblogid;
			uid = Integer.parseInt(mMBlog.uid);
			
			myDeleteId = mMBlog.mblogid;
			layoutType = KANKAN_BLOG;
		}
		
		if (this.uid == myWeiboId) {
			canDelete = true;
		} else {
			canDelete = false;
		}

	
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not the request code; 1000 is the code handled here as
		// the delete choice.
		switch (resultCode) {
		case 1000:
			mDeleteTask = null;
			// A new task object is needed because an AsyncTask can run only once.
			mDeleteTask = new BaseAsync(DEALMBLOG);

			// act, content and id are set before processThread; act equal to the delete action
			// name is what steers processThread to mDeleteTask.
			this.act = DataTypes.DealmblogAction.dodel.name();
			this.content = "shanchu";

			this.id = myDeleteId;

			processThread();

			// 101 is set as soon as the delete starts, before its outcome is known; onDealmblog
			// later finishes the activity.
			setResult(101);

			break;
		}

	}
	
	protected void initView() {
		super.initView();

		mTitleName = (TextView) findViewById(R.id.titleCenterText);
		mTitleName.setText(R.string.title_mblog_content);
		mTitleName.setTextColor(Color.BLACK);

		mTweetProfile = (RelativeLayout) findViewById(R.id.tweet_profile);
		mTweetProfile.setOnClickListener(this);

		mSubLayout = (LinearLayout) findViewById(R.id.src_text_block);
		mChangeTweetMsg = (TextView) findViewById(R.id.tweet_oriTxt);
		mChangeImageView = (ImageView) findViewById(R.id.tweet_upload_pic2);

		// Each case binds the views its source object can fill; the comment layout shows the
		// commenter and the commented post's text, without portrait, faces, source line or the
		// more button.
		switch (layoutType) {
		case HOME_BLOG: {
			mUserNickName = (TextView) findViewById(R.id.tweet_profile_name);
			mUserNickName.setText(mMBlog.nick);

			mPortraitImageView = (ImageView) findViewById(R.id.tweet_profile_preview);
			if (mMBlog.portraitBitmap != null) {
				mPortraitImageView.setImageBitmap(mMBlog.portraitBitmap);
			}

			mTitleRightButton = (Button) findViewById(R.id.titleRightBtn);
			mTitleRightButton.setBackgroundResource(R.drawable.title_home);
			mTitleRightButton.setOnClickListener(this);

			mTitleLeftButton = (Button) findViewById(R.id.titleLeftBtn);
			mTitleLeftButton.setText(R.string.imageviewer_back);
			mTitleLeftButton.setVisibility(View.VISIBLE);
			mTitleLeftButton.setOnClickListener(this);

			mTweetmessage = (TextView) findViewById(R.id.tweet_message);
			
			// &quot; is decoded before the spans are built, so span indexes match the displayed
			// text. On this literal, replace and replaceAll behave the same.
			mMBlog.content = mMBlog.content.replace("&quot;", "\"");
			// References are marked between delimiters from this class; the bars inside the
			// brackets are literal characters, so '|' also acts as a delimiter.
			SpannableString spannable = new SpannableString(mMBlog.content);
			spannable = Utils.decorateRefersInStr(
					spannable,
					Utils.getRefersInStrStartAndEndIndex(
							mMBlog.content,
							Pattern.compile("[:| |,|.|\u3002|\uff0c|\uff1a|@|#|%]")), this);
			
			
			// Face codes are a slash plus one or two CJK or Latin letters, such as "/ab"; they are
			// marked on the spannable that already carries the reference spans.
			spannable = Utils.decorateFaceInStr(spannable, Utils.getFaceStartAndEndIndex(mMBlog.content, 
					Pattern.compile("\\/[\u4e00-\u9fa5a-zA-Z]{1,2}")), getResources());

			mTweetmessage.setText(spannable);
			
			// Long press offers a one-item dialog that copies the decoded post text to the
			// clipboard.
			mTweetmessage.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					System.out.println("Long click");
					new AlertDialog.Builder(DetailWeiboActivity.this)
					.setTitle("注意")
					.setItems(items, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ClipboardManager cm  
				            = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);  
				            cm.setText(mMBlog.content); 
						}
					}).create().show();
					
					// Returning false reports the long click as not consumed.
					return false;
				}
			});
			mGpsImg = (ImageView) findViewById(R.id.tweet_gps_image);
			// A tap opens the picture in ImageViewSave when the finger lifts: the picture takes the
			// touch, and a scroll that starts on it cancels it.
			mGpsImg.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						Intent i = new Intent(DetailWeiboActivity.this, ImageViewSave.class);
						i.putExtra("imagepicurl", mMBlog.pic);
						System.out.println(mMBlog.pic);
						startActivity(i);
					}
					return true;
				}
			});
			
			Log.v(TAG, "mMBlog.rtnum = " + mMBlog.rtnum);
			Log.v(TAG, "mMBlog.commentnum = " + mMBlog.commentnum);
			mChangeSendCount = mMBlog.rtnum;
			mCommentCount = mMBlog.commentnum;

			mChangeSend = (Button) findViewById(R.id.tweet_redirect);

			mChangeSend.setOnClickListener(this);

			mComment = (Button) findViewById(R.id.tweet_comment);
			mComment.setOnClickListener(this);

			mMoreTxt = (TextView) findViewById(R.id.tvMore);
			mMoreTxt.setText(R.string.more);
			mMoreTxt.setVisibility(View.VISIBLE);
			mMoreTxt.setOnClickListener(this);

			mWeiboFrom = (TextView) findViewById(R.id.tweet_via);
			
			SpannableString sourceSpannable = new SpannableString(mMBlog.source);
			sourceSpannable = Utils.decorateRefersInStr(sourceSpannable,
					Utils.getRefersInStrStartAndEndIndex(
							mMBlog.source,
							Pattern.compile("[:| |,|.|\u3002|\uff0c|\uff1a|@|#|%]")), this);
			
			mWeiboFrom.setText(sourceSpannable);

			mWeiboTime = (TextView) findViewById(R.id.tweet_updated);
			// Post time is stored in seconds and is scaled to milliseconds for the inherited
			// calendar c.
			c.setTimeInMillis(Long.parseLong(mMBlog.time)*1000);
			
			// Calendar months start at 0, hence +1; the int sum is formed before the first string,
			// so month 2 prints as 3. Minutes below 10 get a leading zero, so 09:05 on 7 March
			// shows "3-7 9:05"; the hour is not padded.
			if(c.get(Calendar.MINUTE)<10){
				mWeiboTime.setText(c.get(Calendar.MONTH) + 1 + "-" + c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + "0" + c.get(Calendar.MINUTE));
			} else {
				mWeiboTime.setText(c.get(Calendar.MONTH) + 1 + "-" + c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));
			}
			break;
		}
		case COMMENT_BLOG: {
			mUserNickName = (TextView) findViewById(R.id.tweet_profile_name);
			mUserNickName.setText(msgComment.commentnick);

			mTitleRightButton = (Button) findViewById(R.id.titleRightBtn);
			mTitleRightButton.setBackgroundResource(R.drawable.title_home);
			mTitleRightButton.setOnClickListener(this);

			mTitleLeftButton = (Button) findViewById(R.id.titleLeftBtn);
			mTitleLeftButton.setVisibility(View.VISIBLE);
			mTitleLeftButton.setText(R.string.imageviewer_back);
			mTitleLeftButton.setOnClickListener(this);

			mGpsImg = (ImageView) findViewById(R.id.tweet_gps_image);
			// Reads mMBlog at touch time, so it uses the post that the latest finished fetch
			// stored.
			mGpsImg.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						Intent i = new Intent(DetailWeiboActivity.this, ImageViewSave.class);
						i.putExtra("imagepicurl", mMBlog.pic);
						System.out.println(mMBlog.pic);
						startActivity(i);
					}
					return true;
				}
			});
			
			mTweetmessage = (TextView) findViewById(R.id.tweet_message);
			
			msgComment.mblogcontent = msgComment.mblogcontent.replaceAll("&quot;", "\"");
			
			SpannableString spannable = new SpannableString(msgComment.mblogcontent);
			spannable = Utils.decorateRefersInStr(
					spannable,
					Utils.getRefersInStrStartAndEndIndex(
							msgComment.mblogcontent,
							Pattern.compile("[:| |,|.|\u3002|\uff0c|\uff1a|@|#|%]")), this);
			
			
			mTweetmessage.setText(spannable);

			mChangeSend = (Button) findViewById(R.id.tweet_redirect);

			mChangeSend.setOnClickListener(this);

			mComment = (Button) findViewById(R.id.tweet_comment);
			mComment.setOnClickListener(this);

			mWeiboFrom = (TextView) findViewById(R.id.tweet_via);
			

			// This layout's source line is filled only after a fetch succeeds.
			mWeiboTime = (TextView) findViewById(R.id.tweet_updated);
			
			
			// The comment's time, not the post's, is shown in this layout.
			c.setTimeInMillis(Long.parseLong(msgComment.commenttime)*1000);
			
			if(c.get(Calendar.MINUTE)<10){
				mWeiboTime.setText(c.get(Calendar.MONTH) + 1 + "-" + c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + "0" + c.get(Calendar.MINUTE));
			} else {
				mWeiboTime.setText(c.get(Calendar.MONTH) + 1 + "-" + c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));
			}
			
			break;
		}
		case KANKAN_BLOG: {
			mUserNickName = (TextView) findViewById(R.id.tweet_profile_name);
			mUserNickName.setText(mMBlog.nick);

			mPortraitImageView = (ImageView) findViewById(R.id.tweet_profile_preview);
			if (mMBlog.portraitBitmap != null) {
				mPortraitImageView.setImageBitmap(mMBlog.portraitBitmap);
			}

			mTitleRightButton = (Button) findViewById(R.id.titleRightBtn);
			mTitleRightButton.setBackgroundResource(R.drawable.title_home);
			mTitleRightButton.setOnClickListener(this);

			mTitleLeftButton = (Button) findViewById(R.id.titleLeftBtn);
			mTitleLeftButton.setText(R.string.imageviewer_back);
			mTitleLeftButton.setVisibility(View.VISIBLE);
			mTitleLeftButton.setOnClickListener(this);

			mTweetmessage = (TextView) findViewById(R.id.tweet_message);
			
			// The kankan layout repeats the home layout's view setup; only layoutType and the
			// intent action differ.
			mMBlog.content = mMBlog.content.replaceAll("&quot;", "\"");
			SpannableString spannable = new SpannableString(mMBlog.content);
			spannable = Utils.decorateRefersInStr(
					spannable,
					Utils.getRefersInStrStartAndEndIndex(
							mMBlog.content,
							Pattern.compile("[:| |,|.|\u3002|\uff0c|\uff1a|@|#|%]")), this);
			
			spannable = Utils.decorateFaceInStr(spannable, Utils.getFaceStartAndEndIndex(mMBlog.content, 
					Pattern.compile("\\/[\u4e00-\u9fa5a-zA-Z]{1,2}")), getResources());

			mTweetmessage.setText(spannable);
			
			mGpsImg = (ImageView) findViewById(R.id.tweet_gps_image);
			mGpsImg.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						Intent i = new Intent(DetailWeiboActivity.this, ImageViewSave.class);
						i.putExtra("imagepicurl", mMBlog.pic);
						System.out.println(mMBlog.pic);
						startActivity(i);
					}
					return true;
				}
			});
			
			Log.v(TAG, "mMBlog.rtnum = " + mMBlog.rtnum);
			Log.v(TAG, "mMBlog.commentnum = " + mMBlog.commentnum);
			mChangeSendCount = mMBlog.rtnum;
			mCommentCount = mMBlog.commentnum;

			mChangeSend = (Button) findViewById(R.id.tweet_redirect);

			mChangeSend.setOnClickListener(this);

			mComment = (Button) findViewById(R.id.tweet_comment);
			mComment.setOnClickListener(this);

			mMoreTxt = (TextView) findViewById(R.id.tvMore);
			mMoreTxt.setText(R.string.more);
			mMoreTxt.setVisibility(View.VISIBLE);
			mMoreTxt.setOnClickListener(this);

			mWeiboFrom = (TextView) findViewById(R.id.tweet_via);
			
			SpannableString sourceSpannable = new SpannableString(mMBlog.source);
			sourceSpannable = Utils.decorateRefersInStr(sourceSpannable,
					Utils.getRefersInStrStartAndEndIndex(
							mMBlog.source,
							Pattern.compile("[:| |,|.|\u3002|\uff0c|\uff1a|@|#|%]")), this);
			
			mWeiboFrom.setText(sourceSpannable);

			mWeiboTime = (TextView) findViewById(R.id.tweet_updated);
			
			c.setTimeInMillis(Long.parseLong(mMBlog.time)*1000);
			
			if(c.get(Calendar.MINUTE)<10){
				mWeiboTime.setText(c.get(Calendar.MONTH) + 1 + "-" + c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + "0" + c.get(Calendar.MINUTE));
			} else {
				mWeiboTime.setText(c.get(Calendar.MONTH) + 1 + "-" + c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));
			}
			
			break;
		}
		}

		// Footer actions are wired in every layout, including the search value 2.
		mRefreshTxt = (TextView) findViewById(R.id.tvReload);
		mCommentTxt = (TextView) findViewById(R.id.tvComment);
		mChangeTxt = (TextView) findViewById(R.id.tvForward);
		
		mRefreshTxt.setOnClickListener(this);
		mCommentTxt.setOnClickListener(this);
		mChangeTxt.setOnClickListener(this);
	}

	/**
	 * 监听事件，转发，评论，刷新.
	 */
	@Override
	public void onClick(View v) {
		Bundle b = new Bundle();

		// The base class sees the click first; this switch then handles the ids it knows.
		super.onClick(v);

		Intent i;

		switch (v.getId()) {

		case R.id.tvReload:
			// The comment layout gets mMBlog only from a completed fetch; until then mid keeps the
			// comment's post id. isRefresh keeps processThread from creating a new dialog.
			if (mMBlog != null) mid = mMBlog.mblogid;
			isRefresh = true;
			mSingleBlogTask = new BaseAsync(GETSINGLEMBLOG);
			processThread();
			break;

		// Opens the composer with the post id as src_id; the comment layout passes no title_name.
		case R.id.tvComment:
			switch (layoutType) {
			case HOME_BLOG:
				Bundle b1 = new Bundle();
				Intent i1 = new Intent(this, SendNewMsgActivity.class);
				b1.putString("title_name", getResources().getString(
						R.string.title_comment));
				b1.putInt("src_id", mMBlog.mblogid);
				i1.setAction("action_comment_blog");
				i1.putExtras(b1);
				startActivity(i1);
				break;
			case COMMENT_BLOG:
				Bundle b2 = new Bundle();
				Intent i2 = new Intent(this, SendNewMsgActivity.class);
				b2.putInt("src_id", msgComment.mblogid);
				i2.setAction("action_comment_blog");
				i2.putExtras(b2);
				startActivity(i2);
				break;
			case KANKAN_BLOG:
				Bundle b3 = new Bundle();
				Intent i3 = new Intent(this, SendNewMsgActivity.class);
				b3.putString("title_name", getResources().getString(
						R.string.title_comment));
				b3.putInt("src_id", mMBlog.mblogid);
				i3.setAction("action_comment_blog");
				i3.putExtras(b3);
				startActivity(i3);
				break;
			}
			break;

		case R.id.tvForward:
		// The footer forward text and the forward button open the same composer with
		// action_forward_blog.
		case R.id.tweet_redirect:
			switch (layoutType) {
			case HOME_BLOG:
				Bundle b1 = new Bundle();
				Intent i1 = new Intent(this, SendNewMsgActivity.class);
				b1.putString("title_name", getResources().getString(
						R.string.title_forward));
				b1.putInt("src_id", mMBlog.mblogid);
				i1.setAction("action_forward_blog");
				i1.putExtras(b1);
				startActivity(i1);
				break;
			case COMMENT_BLOG:
				Bundle b2 = new Bundle();
				Intent i2 = new Intent(this, SendNewMsgActivity.class);
				b2.putInt("src_id", msgComment.mblogid);
				i2.setAction("action_forward_blog");
				i2.putExtras(b2);
				startActivity(i2);
				break;
			case KANKAN_BLOG:
				Bundle b3 = new Bundle();
				Intent i3 = new Intent(this, SendNewMsgActivity.class);
				b3.putString("title_name", getResources().getString(
						R.string.title_forward));
				b3.putInt("src_id", mMBlog.mblogid);
				i3.setAction("action_forward_blog");
				i3.putExtras(b3);
				startActivity(i3);
				break;
			}
			break;

		case R.id.tvMore:
			// Mode 3 is passed for the user's own post and mode 1 otherwise; onActivityResult acts
			// on a returned result code of 1000.
			i = new Intent(this, ChoiceActivity.class);
			if (canDelete) {
				i.putExtra(ChoiceActivity.EXTRA_LAUCH_MODE, 3);
			} else {
				i.putExtra(ChoiceActivity.EXTRA_LAUCH_MODE, 1);
			}


			startActivityForResult(i, 1000);

			break;

		// The comment-count button opens the comment list rather than the composer.
		case R.id.tweet_comment:
			switch (layoutType) {
			case HOME_BLOG:
				Bundle b1 = new Bundle();
				Intent i1 = new Intent(this, CommentActivity.class);
				b1.putInt("src_id", mMBlog.mblogid);
				i1.setAction("action_comment_blog");
				i1.putExtras(b1);
				startActivity(i1);
				break;
			case COMMENT_BLOG:
				Bundle b2 = new Bundle();
				Intent i2 = new Intent(this, CommentActivity.class);
				b2.putInt("src_id", msgComment.mblogid);
				i2.setAction("action_comment_blog");
				i2.putExtras(b2);
				startActivity(i2);
				break;
			case KANKAN_BLOG:
				Bundle b3 = new Bundle();
				Intent i3 = new Intent(this, CommentActivity.class);
				b3.putInt("src_id", mMBlog.mblogid);
				i3.setAction("action_comment_blog");
				i3.putExtras(b3);
				startActivity(i3);
				break;
			}
			break;

		case R.id.tweet_profile:
			switch (layoutType) {
			case HOME_BLOG:
				// The home and kankan layouts pass searchuserid with action_myattinfo, the comment
				// layout with action_otherinfo; each passes it as a String.
				b.putString("searchuserid", mMBlog.uid);
				i = new Intent(this, MyInfoActivity.class);
				i.putExtras(b);
				i.setAction("action_myattinfo");
				startActivity(i);
				break;
			case COMMENT_BLOG:
				b.putString("searchuserid", String.valueOf(msgComment.commentuid));
				i = new Intent(this, MyInfoActivity.class);
				i.putExtras(b);
				i.setAction("action_otherinfo");
				startActivity(i);
				break;
			case KANKAN_BLOG:
				b.putString("searchuserid", mMBlog.uid);
				i = new Intent(this, MyInfoActivity.class);
				i.putExtras(b);
				i.setAction("action_myattinfo");
				startActivity(i);
				break;
			}
			break;
		case R.id.titleLeftBtn:
			finish();
			break;

		// Starts the main tab screen and closes this one.
		case R.id.titleRightBtn:

			i = new Intent(this, MainTabActivity.class);
			startActivity(i);

			finish();

			break;
		}
	}

	/**
	 * Shows the progress dialog and starts the pending task from a new thread. The first call,
	 * with isRefresh false, creates a cancelable indeterminate dialog using the loading text as
	 * both title and message; a reload only reshows a dialog that already exists. The handler
	 * hides it when a result message arrives.
	 */
	private void processThread() {

		if (!isRefresh) {
			if (pd == null) {
				pd = ProgressDialog.show(this, getResources().getText(
						R.string.loading_userinfo), getResources().getText(
						R.string.loading_userinfo), true, true);
			} else {
				pd.show();
			}
		} else {
			if (pd != null )pd.show();
		}

		new Thread() {
			public void run() {
				// act decides the task: the delete action name runs mDeleteTask, anything else,
				// null included, runs mSingleBlogTask, so act must be set before this method is
				// called.
				if (act != null
						&& act.equals(DataTypes.DealmblogAction.dodel.name())) {
					mDeleteTask.execute();
				} else {
					mSingleBlogTask.execute();
				}

			};
		}.start();
	}

	/**
	 * Receives the results of the fetch and delete tasks; UI changes are posted with
	 * runOnUiThread.
	 */
	class GetDetailWeibo extends com.ixtato.cntvweibo.web.Callback {
		public void onDealmblog(final DataTypes.Dealmblog mDealmblog) {
			super.onDealmblog(mDealmblog);

			if (mDealmblog.ErrorMessage != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(DetailWeiboActivity.this,
								R.string.fail_to_delete_weibo,
								1500).show();
						mDeleteTask = null;
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(DetailWeiboActivity.this,
								R.string.succeed_to_delete_weibo,
								1500).show();
						mDeleteTask = null;
					}
				});
			}
			// Resetting act to the add action keeps later processThread calls on the fetch path.
			act = DataTypes.DealmblogAction.add.name();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			});
			
			// finish is called here directly, after the toast and the handler message have been
			// posted.
			finish();
		}

		public void onGetsinglemblog(final DataTypes.GetSingleMblog mGetSingleMblog) {
			super.onGetsinglemblog(mGetSingleMblog);

			// Three outcomes: a null result is reported as a failed call, an error message closes
			// the screen, and otherwise the post is shown.
			if (mGetSingleMblog != null) {

				if (mGetSingleMblog.ErrorMessage != null) {

					final String errmsg = mGetSingleMblog.ErrorMessage;

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(DetailWeiboActivity.this, errmsg,
									1500).show();

							handler.sendEmptyMessage(0);

							finish();
						}
					});

				} else {

					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							if (mGetSingleMblog.mBlog != null) {

								int listCount = mGetSingleMblog.mBlog.length;

								Log.v(TAG, "listCount = " + listCount);

								// Each non-null post is logged and its source gets the 来自： label;
								// null entries are skipped.
								for (int i = 0; i < listCount; i++) {
									DataTypes.MBlog mblog = mGetSingleMblog.mBlog[i];
									if (mblog != null) {
										Log.v(TAG,
												"=====================================");
										Log.v(TAG, "mGetSingleMblog.mBlog[" + i
												+ "] nick = " + mblog.nick);
										Log.v(TAG, "mGetSingleMblog.mBlog[" + i
												+ "] portrait = " + mblog.portrait);
										Log.v(TAG, "mGetSingleMblog.mBlog[" + i
												+ "] pic = " + mblog.pic);
										Log.v(TAG, "mGetSingleMblog.mBlog[" + i
												+ "] content = " + mblog.content);
										Log.v(TAG, "mGetSingleMblog.mBlog[" + i
												+ "] time = " + mblog.time);
										Log.v(TAG, "mGetSingleMblog.mBlog[" + i
												+ "] vip = " + mblog.vip);
										Log.v(TAG, "mGetSingleMblog.mBlog[" + i
												+ "] mblogid = " + mblog.mblogid);
										Log.v(TAG, "mGetSingleMblog.mBlog[" + i
												+ "] rtnum = " + mblog.rtnum);
										Log.v(TAG, "mGetSingleMblog.mBlog[" + i
												+ "] commentnum = "
												+ mblog.commentnum);
										Log.v(TAG, "mGetSingleMblog.mBlog[" + i
												+ "] rtreason = " + mblog.rtreason);
										Log.v(TAG, "mGetSingleMblog.mBlog[" + i
												+ "] rtrootid = " + mblog.rtrootid);
										Log.v(TAG, "mGetSingleMblog.mBlog[" + i
												+ "] rtrootnick = "
												+ mblog.rtrootnick);
										Log.v(TAG, "mGetSingleMblog.mBlog[" + i
												+ "] rtrootuid = "
												+ mblog.rtrootuid);
										Log.v(TAG, "mGetSingleMblog.mBlog[" + i
												+ "] source = " + mblog.source);
										Log.v(TAG, "mGetSingleMblog.mBlog[" + i
												+ "] uid = " + mblog.uid);

										mblog.source = "来自：" + mblog.source;
									}
								}

								// The first post replaces the intent's one, so later clicks and
								// the copy dialog use the fetched data.
								mMBlog = mGetSingleMblog.mBlog[0];

								// These two checks are complementary; both branches below set
								// mSubLayout again, so its final visibility follows rtreason
								// alone.
								if (mMBlog.rtnum != 0 || mMBlog.commentnum != 0) {
									mSubLayout.setVisibility(View.VISIBLE);
								}

								if (mMBlog.rtnum == 0 && mMBlog.commentnum == 0) {
									if (mMBlog.rtnum == 0
											&& mMBlog.commentnum == 0) {
										mSubLayout.setVisibility(View.GONE);
									}
								}

								// The fetched post's bitmap field decides whether its portrait URL
								// is downloaded into the profile image.
								if (mMBlog.portraitBitmap == null) {
									loadImage(mGetSingleMblog.mBlog[0].portrait,
											R.id.tweet_profile_preview);
								}

								// Only the comment layout takes its source line from the fetch;
								// the label was added in the loop above.
								if (layoutType == COMMENT_BLOG) {
									mWeiboFrom.setText(mMBlog.source);
								}

								// 转发的微博：转发理由显示在正文，原微博显示在下方
								if (mMBlog.rtreason != null
										&& mMBlog.rtreason.length() > 0) {
									
									// The picture belongs to the original post here, so the main
									// picture view is hidden and tweet_upload_pic2 is used
									// instead.
									mGpsImg.setVisibility(View.GONE);
									
									mSubLayout.setVisibility(View.VISIBLE);
									mChangeTweetMsg.setVisibility(View.VISIBLE);
									mChangeImageView.setVisibility(View.VISIBLE);
									mMBlog.rtreason = mMBlog.rtreason.replace("&quot;",
											"\"");
									SpannableString reasonSpannable = new SpannableString(
											mMBlog.rtreason);
									// Links are marked first and references second, both on the
									// reason text after &quot; is decoded.
									reasonSpannable = Utils.decorateHttpInStr(
											reasonSpannable,
											Utils.getHttpStartAndEndIndex(mMBlog.rtreason));
									reasonSpannable = Utils.decorateRefersInStr(
											reasonSpannable,
											Utils.getRefersInStrStartAndEndIndex(
													reasonSpannable.toString(),
													Pattern.compile("[:| |,|.|\u3002|\uff0c|\uff1a|@|#|%]")),
													DetailWeiboActivity.this);
									
									mTweetmessage.setText(reasonSpannable);
									
									mTweetmessage.setClickable(true);
									mTweetmessage.setMovementMethod(LinkMovementMethod.getInstance());
									
									mMBlog.content = mMBlog.content.replaceAll("&quot;", "\"");
									
									
									
									// For news posts each link title is appended on its own line
									// so getNewsStartAndEndIndex can find it: content "abc" with
									// titles "T1" and "T2" becomes "abc\nT1\nT2\n".
									if (mMBlog.isnews == 1) {
										
										mMBlog.content = mMBlog.content + "\n"; 
										for (int i = 0; i < mMBlog.mLinkTitle.length; i++) {
											mMBlog.content = mMBlog.content + mMBlog.mLinkTitle[i].title + "\n"; 
										}
										
									}
									
									
									// The original author is prefixed as "@nick:", giving
									// "@nick:abc\nT1\nT2\n" in that example; the news indexes are
									// computed on this final string.
									mMBlog.content = "@" + mMBlog.rtrootnick +":" + mMBlog.content;
									SpannableString spannable = new SpannableString(
									mMBlog.content);
									
									if (mMBlog.isnews == 1) {
										spannable = Utils
												.decorateNewsInStr(
														spannable,
														Utils.getNewsStartAndEndIndex(mMBlog.content, mMBlog.mLinkTitle),
														DetailWeiboActivity.this);
									}
									
									// References are found on the spannable's text, which equals
									// mMBlog.content at this point.
									spannable = Utils
											.decorateRefersInStr(
													spannable,
													Utils.getRefersInStrStartAndEndIndex(
															spannable.toString(),
															Pattern.compile("[:| |,|.|\u3002|\uff0c|\uff1a|@|#|%]")), DetailWeiboActivity.this);
									
									
									
									spannable = Utils
											.decorateHttpInStr(
													spannable,
													Utils.getHttpStartAndEndIndex(spannable
															.toString()));
									mChangeTweetMsg.setText(spannable);
									mChangeTweetMsg.setClickable(true);
									mChangeTweetMsg
											.setMovementMethod(LinkMovementMethod
													.getInstance());

									// The full-size image is requested by swapping "thumbnail" for
									// "original" in the URL; the handler hides the dialog when the
									// download ends, and without a picture the same message is
									// sent at once.
									if (mGetSingleMblog.mBlog[0].pic != null
											&& !mGetSingleMblog.mBlog[0].pic
													.equals("")) {
										loadImage(
												mGetSingleMblog.mBlog[0].pic
														.replace("thumbnail",
																"original"),
																R.id.tweet_upload_pic2);
									} else {
										mChangeImageView.setVisibility(View.GONE);
										
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												handler.sendEmptyMessage(0);
												
											}
										});
									}
									// The tap handler passes the picture URL as fetched, without
									// the thumbnail swap.
									mChangeImageView.setOnTouchListener(new View.OnTouchListener() {
										
										@Override
										public boolean onTouch(View v, MotionEvent event) {
											if (event.getAction() == MotionEvent.ACTION_UP) {
												Intent i = new Intent(DetailWeiboActivity.this, ImageViewSave.class);
												i.putExtra("imagepicurl", mGetSingleMblog.mBlog[0].pic);
												System.out.println(mGetSingleMblog.mBlog[0].pic);
												startActivity(i);
											}
											return true;
										}
									});
								} else {
									// Plain post: the original-post block is hidden and the main
									// picture view is used.
									mGpsImg.setVisibility(View.VISIBLE);
									
									mSubLayout.setVisibility(View.GONE);
									mChangeTweetMsg.setVisibility(View.GONE);
									mChangeImageView.setVisibility(View.GONE);
									mMBlog.content = mMBlog.content.replaceAll("&quot;", "\"");
									// Each bullet "•" becomes a line break, a step the repost
									// branch does not take.
									mMBlog.content = mMBlog.content.replaceAll("•", "\n");
									
									if (mMBlog.isnews == 1) {
										
										mMBlog.content = mMBlog.content + "\n"; 
										for (int i = 0; i < mMBlog.mLinkTitle.length; i++) {
											mMBlog.content = mMBlog.content + mMBlog.mLinkTitle[i].title + "\n"; 
										}
										
									}
									
									SpannableString spannable = new SpannableString(
											mMBlog.content);
									
									if (mMBlog.isnews == 1) {
										spannable = Utils
												.decorateNewsInStr(
														spannable,
														Utils.getNewsStartAndEndIndex(mMBlog.content, mMBlog.mLinkTitle),
														DetailWeiboActivity.this);
									}
									
									spannable = Utils
											.decorateRefersInStr(
													spannable,
													Utils.getRefersInStrStartAndEndIndex(
															spannable.toString(),
															Pattern.compile("[:| |,|.|\u3002|\uff0c|\uff1a|@|#|%]")), DetailWeiboActivity.this);
									
									
									
									spannable = Utils
											.decorateHttpInStr(
													spannable,
													Utils.getHttpStartAndEndIndex(spannable
															.toString()));
									mTweetmessage.setText(spannable);
									mTweetmessage.setClickable(true);
									mTweetmessage
											.setMovementMethod(LinkMovementMethod
													.getInstance());
									
									// The copy listener is set again so it copies the fetched
									// post's text.
									mTweetmessage.setOnLongClickListener(new View.OnLongClickListener() {
										
										@Override
										public boolean onLongClick(View v) {
											new AlertDialog.Builder(DetailWeiboActivity.this)
											.setTitle("注意")
											.setItems(items, new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													ClipboardManager cm  
										            = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);  
										            cm.setText(mMBlog.content); 
												}
											}).create().show();
											
											return false;
										}
									});

									if (mGetSingleMblog.mBlog[0].pic != null
											&& !mGetSingleMblog.mBlog[0].pic
													.equals("")) {
										System.out.println("load image in detail");
										loadImage(
												mGetSingleMblog.mBlog[0].pic
														.replace("thumbnail",
																"original"),
																R.id.tweet_gps_image);
									} else {
										
										mGpsImg.setVisibility(View.GONE);
										
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												handler.sendEmptyMessage(0);
												
											}
										});
									}
								}

								// Each label joins the resource text and the count, for example
								// the forward text followed by 3.
								mChangeSend.setText(getResources().getString(
										R.string.forward)
										+ mMBlog.rtnum);
								mComment.setText(getResources().getString(
										R.string.comment)
										+ mMBlog.commentnum);

							}

						}
					});
				}

			} else {

				// Null result: both counts show 0, the picture is hidden and the dialog is hidden
				// through the handler; the screen stays open.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(DetailWeiboActivity.this,
								R.string.communicating_failed,
								1500).show();

						mChangeSend.setText(getResources().getString(
								R.string.forward)
								+ "0");
						mComment.setText(getResources().getString(
								R.string.comment)
								+ "0");
						
						mGpsImg.setVisibility(View.GONE);
						handler.sendEmptyMessage(0);
					}
				});

			}
		}
	}
	
	/**
	 * Created on the thread that builds the activity, so handleMessage runs there. A message with
	 * a Drawable in obj puts it on the view whose id is arg1; empty messages only do the cleanup.
	 * Every message clears mSingleBlogTask and hides, rather than dismisses, the dialog, so the
	 * first message to arrive hides it even if another image is still loading.
	 */
	final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	
            if(msg.obj!=null){
                ImageView imageView = (ImageView) findViewById(msg.arg1);
                imageView.setImageDrawable((Drawable) msg.obj);
            }
            
            mSingleBlogTask = null;

    		if (pd != null)
    			pd.hide();
        	
        }
};
	
	/**
	 * Downloads url on a new thread and always posts exactly one handler message carrying id in
	 * arg1. On an IOException the drawable stays null, so the handler leaves the view unchanged
	 * but still hides the dialog. "image.png" is only the source name passed to
	 * Drawable.createFromStream.
	 */
	private void loadImage(final String url, final int id) {

        Thread thread = new Thread() {
            @Override
            public void run() {
                Drawable drawable = null;
                try {
                    InputStream in = new URL(url).openStream();
                    drawable = Drawable.createFromStream(in, "image.png");
                    in.close();
                } catch (IOException e) {
                }
                System.out.println(url); 
                Message message = handler.obtainMessage();
                message.arg1 = id;
                message.obj = drawable;
                handler.sendMessage(message);
            }
        };
        thread.start();
    }

}
