/*
 * Shows a titled list of microblog posts and lets the user open a post, forward it, comment on it
 * or view its author. onCreate reads the title, builds the views and installs GetLookList as the
 * fetch callback. It then sets paging, builds the base activity's task and starts it under a
 * progress dialog through processThread. GetLookList fills mNewerList on the UI thread and
 * messages handler, which hides the dialog and drops the task. ListAdapter draws each row from
 * mNewerList and starts a BitmapAsyncTask for any picture or portrait not yet cached on its MBlog.
 * The refresh button runs the same fetch again with isRefresh set, so later results replace the
 * list instead of extending it.
 */
package com.ixtato.cntvweibo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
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
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Pattern;

/**
 * The activity is its own listener: both title buttons reach onClick, which tells them apart by
 * view id, and list taps and long presses come to the two item methods.
 */
public class SearchLookActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

	String TAG = "SearchLookActivity";

	private LinearLayout mFooterView;
	private ListView mListView;
	private Button mReLoadButton;
	private Button mNewButton;

	boolean mIsLoading;
	
	private ListAdapter mListAdapter;
	
	/**
	 * This is the adapter's backing list, read directly by ListAdapter and BitmapAsyncTask. It is
	 * changed only inside runOnUiThread or onPostExecute. A refresh swaps in a new Vector instance
	 * rather than editing this one.
	 */
	private Vector<DataTypes.MBlog> mNewerList = new Vector<DataTypes.MBlog>();
	
	/**
	 * The field is private and only ever set here, so every request, refreshes included, asks for
	 * page 1 with mPageSize rows.
	 */
	private int mPage = 1;

	private String mTitleNameStr;
	private TextView mTitleName;
	
	private int mPageSize = 25;

	/**
	 * This stays false until the first refresh tap and is never cleared. After that, every load
	 * reuses pd and replaces mNewerList instead of appending.
	 */
	private boolean isRefresh;
	
	private boolean canGetMore = false;
	
	/**
	 * Only the first processThread call, which runs with isRefresh false, creates this dialog.
	 * Each refresh shows the same instance again, so that first call must come before any refresh.
	 */
	private ProgressDialog pd;
	
	Bitmap bmp;

	View mFastView;
	
	WindowManager windowManager;

	int lastItem = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout_2);
		this.getIntentData();
		this.initView();
		this.mCallback = new GetLookList();
		this.setPageAndPageSize(this.mPage, this.mPageSize);
		this.mSearchLookTask = new BaseAsync(GETNEWSLIST);
		this.processThread();
	}

	protected void getIntentData() {
		super.getIntentData();
		Intent i = this.getIntent();
		Bundle b = i.getExtras();
		if(b != null) {
			// If the extras lack title_name, this stays null and the title is left blank.
			this.mTitleNameStr = b.getString("title_name");
		}
	}
	
	
	protected void initView() {
		super.initView();
		mTitleName = (TextView) findViewById(R.id.titleCenterText);
		mTitleName.setText(mTitleNameStr);
		mTitleName.setTextColor(Color.BLACK);

		mNewButton = (Button) findViewById(R.id.titleLeftBtn);
		mNewButton.setText(R.string.imageviewer_back);
		mNewButton.setVisibility(View.VISIBLE);
		mNewButton.setOnClickListener(this);

		mReLoadButton = (Button) findViewById(R.id.titleRightBtn);
		mReLoadButton.setText(R.string.refresh);
		mReLoadButton.setVisibility(View.VISIBLE);
		mReLoadButton.setOnClickListener(this);

		LayoutInflater inflater = LayoutInflater.from(this);

		mListView = (ListView) findViewById(R.id.home_list);
		mListAdapter = new ListAdapter(this);
		
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		
		// When the setting is on, an itemview layout is also added as a separate overlay window.
		// It is created once and then hidden.
		if(SettingActivity.getFastScrollBar(this)) {
			mListView.setFastScrollEnabled(true);

			mFastView = View.inflate(this, R.layout.itemview, null);
			
			windowManager = this.getWindowManager();
			// The overlay sizes to its content and is translucent. FLAG_NOT_FOCUSABLE and
			// FLAG_NOT_TOUCHABLE keep it from taking focus or touches, so input still reaches the
			// list below.
			LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,
				LayoutParams.TYPE_APPLICATION,
				LayoutParams.FLAG_NOT_FOCUSABLE |
				LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
			
			lp.gravity = Gravity.TOP;
			// The margins are fractions of the screen: 0.1f keeps the overlay a tenth of the width
			// and height away from the top edge.
			lp.verticalMargin = 0.1f;
			lp.horizontalMargin = 0.1f;
			
			windowManager.addView(mFastView, lp);

			mFastView.setVisibility(View.INVISIBLE);
	
		} else {
			mListView.setFastScrollEnabled(false);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleLeftBtn:
			this.finish();
			break;
		case R.id.titleRightBtn:
			System.out.println("shuaxin");
			// The flag is set before processThread so that the existing pd is reused and
			// GetLookList replaces the list rather than adding to it.
			this.isRefresh = true;
			this.setPageAndPageSize(this.mPage, this.mPageSize);
			// A new task is built each time because an AsyncTask instance may run only once;
			// calling execute on one that has already started throws IllegalStateException.
			mSearchLookTask = null;
			mSearchLookTask = new BaseAsync(GETNEWSLIST);
			processThread();
			break;
		default:
			break;
		}
	}

	private void initData() {

	}

	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
		super.onClick(arg1);
		// Every post gets the menu: this list has no footer row.
		if(position < mNewerList.size()) {
			final int pos = position;
			// The dialog's item indexes follow the order of the items array, which is what the
			// switch cases below expect.
			new AlertDialog.Builder(this).setTitle("微博功能")
			.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Bundle b = new Bundle();
					switch (which) {
					case 0:
						Intent i = new Intent(SearchLookActivity.this, SendNewMsgActivity.class);
						// A forward sends the post text under FORWARDCONTENT and its mblogid under
						// id. A comment sends only the id, and the profile option sends the
						// author's uid as searchuserid.
						b.putString("FORWARDCONTENT", mNewerList.get(pos).content);
						b.putInt("id", mNewerList.get(pos).mblogid);
						i.putExtras(b);
						i.setAction("action_forward_blog");
						startActivity(i);
						break;

					case 1:
						Intent i2 = new Intent(SearchLookActivity.this, SendNewMsgActivity.class);
						b.putInt("id", mNewerList.get(pos).mblogid);
						i2.putExtras(b);
						i2.setAction("action_comment_blog");
						startActivity(i2);
						break;
					case 2:
						Intent i_swap = new Intent(SearchLookActivity.this, MyInfoActivity.class);
						i_swap.setAction("action_otherinfo");
						b.putString("searchuserid", mNewerList.get(pos).uid);
						i_swap.putExtras(b);
						startActivity(i_swap);		
						break;
					default:
						break;
					}
				}
				
			}).create().show();
			// Returning true consumes the long press, so onItemClick does not also open the detail
			// screen for it.
			return true;
		}
		return false;
	}

	class GetLookList extends com.ixtato.cntvweibo.web.Callback {
		public void onGetnewslist(final DataTypes.GetNewsList mGetNewsList) {
				super.onGetnewslist(mGetNewsList);
				
				// A null response gets only the no-data toast; the list is left as it is and the
				// dialog is still hidden below.
				if(mGetNewsList != null) {
				
					final int totalCount = mGetNewsList.count;
					Log.v(TAG,"_totalCount = " + totalCount);
	
					if (mGetNewsList.mBlog != null) {
						final int listCount = mGetNewsList.mBlog.length;	
						Log.v(TAG,"listCount = " + listCount);
						
						// An empty page shows the toast and still goes on to the runnable below,
						// which then adds nothing.
						if(listCount == 0) {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(SearchLookActivity.this, R.string.main_no_data, 5000).show();
								}
							});
						}
						
						
						// The list changes on the UI thread, just before its notifyDataSetChanged,
						// because the adapter reads mNewerList directly.
						runOnUiThread(new Runnable() {
							public void run() {
								// Only a refresh that returned rows replaces the list. For
								// example, 25 rows with 2 null entries give a new list of 23. A
								// refresh that returns 0 rows falls to the append branch and keeps
								// the old list.
								if (isRefresh && listCount != 0) {
									Vector<DataTypes.MBlog> tempMBlog = new Vector<DataTypes.MBlog>(listCount);
									for (int i = 0; i < listCount; i++) {
										DataTypes.MBlog mblog = mGetNewsList.mBlog[i];
										if(mblog != null) {
											mblog.source = "来自：" + mblog.source;
											tempMBlog.add(mblog);
										}
									}
									mNewerList.removeAllElements();
									// Because the field now points to a new Vector, the identity
									// check in any pending BitmapAsyncTask fails, so that task
									// leaves the new rows alone.
									mNewerList = tempMBlog;
								} else {
									for (int i = 0; i < listCount; i++) {
										DataTypes.MBlog mblog = mGetNewsList.mBlog[i];
										if(mblog != null) {
											Log.v(TAG,"=====================================");
											Log.v(TAG, "mGetNewsList.mBlog["+ i + "] nick = " + mblog.nick);
											Log.v(TAG, "mGetNewsList.mBlog["+ i + "] portrait = " + mblog.portrait);
											Log.v(TAG, "mGetNewsList.mBlog["+ i + "] pic = " + mblog.pic);
											Log.v(TAG, "mGetNewsList.mBlog["+ i + "] content = " + mblog.content);
											Log.v(TAG, "mGetNewsList.mBlog["+ i + "] time = " + mblog.time);
											Log.v(TAG, "mGetNewsList.mBlog["+ i + "] vip = " + mblog.vip);
											Log.v(TAG, "mGetNewsList.mBlog["+ i + "] favid = " + mblog.favid);
											Log.v(TAG, "mGetNewsList.mBlog["+ i + "] mblogid = " + mblog.mblogid);
											Log.v(TAG, "mGetNewsList.mBlog["+ i + "] rtnum = " + mblog.rtnum);
											Log.v(TAG, "mGetNewsList.mBlog["+ i + "] rtreason = " + mblog.rtreason);
											Log.v(TAG, "mGetNewsList.mBlog["+ i + "] rtrootid = " + mblog.rtrootid);
											Log.v(TAG, "mGetNewsList.mBlog["+ i + "] rtrootnick = " + mblog.rtrootnick);
											Log.v(TAG, "mGetNewsList.mBlog["+ i + "] rtrootuid = " + mblog.rtrootuid);
											Log.v(TAG, "mGetNewsList.mBlog["+ i + "] source = " + mblog.source);
											Log.v(TAG, "mGetNewsList.mBlog["+ i + "] uid = " + mblog.uid);
									
											// The fixed label is added to source as each post
											// arrives, so the row's source text needs no further
											// work when it is drawn.
											mblog.source = "来自：" + mblog.source;
											mNewerList.add(mblog);
										}
									}	
								}
								mListAdapter.notifyDataSetChanged();
								// The list returns to the top after every load, including loads
								// that appended rows.
								mListView.setSelection(0);
								
							}
						});
					}
					// The dialog is hidden even when mBlog is null, in which case the list is left
					// unchanged.
					handler.sendEmptyMessage(0);
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(SearchLookActivity.this, R.string.main_no_data, 5000).show();
						}
					});
					
					handler.sendEmptyMessage(0);
				}
		}

	};

	/**
	 * Adapter for our list of {@link DataTypes.MBlog}.
	 */
	private class ListAdapter extends BaseAdapter {

		private Context mContext = null;
		private LayoutInflater mLayoutInflater = null;

		public ListAdapter(Context context) {
			mContext = context;
			mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return mNewerList.size();
		}

		public Object getItem(int position) {
			return mNewerList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// Recycled rows keep their looked-up child views in the ViewHolder tag, so
			// findViewById runs only once per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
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
				holder.mTweetRedirectPicIcon = (ImageView) convertView.findViewById(R.id.tweet_redirect_pic);
				holder.mTweetRedirectNum = (TextView) convertView.findViewById(R.id.tweet_redirect);
				holder.mTweetCommentPic = (ImageView) convertView.findViewById(R.id.tweet_comment_pic);
				holder.mTweetCommentNum = (TextView) convertView.findViewById(R.id.tweet_comment);
				holder.mMsgFrom = (TextView) convertView.findViewById(R.id.tweet_from);	

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Captured as final for the touch listeners below. They look up the bitmap at click
			// time, so a load that finishes later is still picked up. A picture opens on a tap,
			// when the finger lifts on a loaded picture: it takes the touch, and a scroll that
			// starts on it cancels it.
			final int picposition = position;
			
			DataTypes.MBlog mblog = mNewerList.get(position);
			
			holder.mUserNickName.setText(mblog.nick);
 
			// This small icon shows whether the post has a picture URL, whatever readMode is in
			// effect.
			if ((mblog.pic != null)  && (!mblog.pic.equals(""))) {
				holder.mImgPicTime.setVisibility(View.VISIBLE);
			} else {
				holder.mImgPicTime.setVisibility(View.GONE);
			}
			
			if(!mblog.time.equals("")) {
				// time holds epoch seconds as a decimal string, so it is multiplied by 1000 to get
				// milliseconds. For example, "1300000000" becomes 1300000000000.
				c.setTimeInMillis(Long.parseLong(mblog.time) * 1000);
			}
			
			// MONTH is zero-based, hence the + 1, and minutes under 10 get a leading 0. For
			// example, March 5 at 14:07 prints "3-5 14:07"; the hour is not padded.
			if(c.get(Calendar.MINUTE)<10) {
				holder.mSendTime.setText(c.get(Calendar.MONTH) + 1+ "-" + c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY)+ ":0" + c.get(Calendar.MINUTE));
			} else {
				holder.mSendTime.setText(c.get(Calendar.MONTH) + 1+ "-" + c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY)+ ":" + c.get(Calendar.MINUTE));
			}
				
			// Turns the &quot; entity into a plain quote before spans are computed.
			mblog.content = mblog.content.replace("&quot;", "\"");

			String text = mblog.content;
			// For news posts, each link title goes on its own line after the body. Content "abc"
			// with titles T1 and T2 becomes "abc\nT1\nT2\n", which is the text the news spans are
			// placed on.
			if (mblog.isnews == 1) {
				text +=  "\n";
				for (int i = 0 ; i < mblog.mLinkTitle.length ; i++){
					text += mblog.mLinkTitle[i].title + "\n";
				}
			}
						
			
			SpannableString spannable = new SpannableString(text);
			
			if(mblog.isnews == 1) {
				Utils.decorateNewsInStr(spannable, Utils.getNewsStartAndEndIndex(spannable.toString(), mblog.mLinkTitle), SearchLookActivity.this);
			}
			
			// Spans are added in a fixed order: news, mentions, http links, then faces. The face
			// pattern matches a slash followed by one or two CJK ideographs or Latin letters.
			spannable = Utils.decorateRefersInStr(spannable, Utils.getRefersInStrStartAndEndIndex(text, Pattern.compile("[:| |,|.|。|，|：|@]")),SearchLookActivity.this);
			
			spannable = Utils.decorateHttpInStr(spannable,Utils.getHttpStartAndEndIndex(spannable.toString()));
			
			spannable = Utils.decorateFaceInStr(spannable, Utils.getFaceStartAndEndIndex(text, Pattern.compile("\\/[一-龥a-zA-Z]{1,2}")), getResources());
			
			holder.mMsgInfo.setTextSize(mContentTextSize);
			holder.mSubMsgInfo.setTextSize(mContentTextSize);
			
			// An rtrootid of 0 is drawn as the user's own post. Any other value is drawn as a
			// forward, with the reason on top and the original post in subLayout.
			if (mblog.rtrootid == 0) {
					
				holder.subLayout.setVisibility(View.GONE);
				
				holder.mMsgInfo.setText(spannable);
							
				holder.mSubMsgImg.setVisibility(View.GONE);
				holder.mMsgImg.setVisibility(View.VISIBLE);
				
				if (readMode == FULL_PIC_MODE) {
					holder.mMsgImg.setVisibility(View.VISIBLE);
					
					if (mblog.picBitmap == null) {
						loadImage(holder.mMsgImg,position,"pic");
					} else {
					
						holder.mMsgImg.setImageBitmap(mblog.picBitmap);
					}
				}
				
				// The touch listener is set again each time the row is drawn, so a recycled view
				// always points at its current position.
				holder.mMsgImg.setOnTouchListener(new View.OnTouchListener() {
		
					public boolean onTouch(View v, MotionEvent event) {
						
						if(event.getAction() == MotionEvent.ACTION_UP && mNewerList.get(picposition).picBitmap != null) {
							Intent intent = new Intent(SearchLookActivity.this, ImageViewer.class);
							Bundle b = new Bundle();
		
						
							System.out.println(mNewerList.get(picposition).picBitmap);
						
							b.putParcelable("homelistimage", mNewerList.get(picposition).picBitmap);
							intent.putExtras(b);
							startActivity(intent);
						
						}
						return true;
					}
				});
			
			} else {
				
				holder.subLayout.setVisibility(View.VISIBLE);
				
				// The default reason is stored on the MBlog itself, so later redraws and the
				// detail screen see it too.
				if(mblog.rtreason == null) {
					mblog.rtreason = getResources().getString(R.string.title_forward);
				}
				
				holder.mMsgInfo.setText(mblog.rtreason);
				
								
				// toString() drops the spans built above, so the quoted text with its @nick prefix
				// is decorated again from scratch. Here the order is mentions, faces, then links.
				SpannableString spannable1 = new SpannableString("@" + mblog.rtrootnick + ":" + spannable.toString());
				
				
				SpannableString spannable2 = Utils.decorateRefersInStr(spannable1, Utils.getRefersInStrStartAndEndIndex(spannable1.toString(), Pattern.compile("[:| |,|.|。|，|：|@]")),SearchLookActivity.this);
				
				spannable2 = Utils.decorateFaceInStr(spannable2, Utils.getFaceStartAndEndIndex(spannable2.toString(), Pattern.compile("\\/[一-龥a-zA-Z]{1,2}")), getResources());
				
				spannable2 = Utils.decorateHttpInStr(spannable2,Utils.getHttpStartAndEndIndex(spannable2.toString()));
			
				holder.mSubMsgInfo.setText(spannable2);
				
				holder.mSubMsgImg.setVisibility(View.VISIBLE);
				holder.mMsgImg.setVisibility(View.GONE);
				
				if (readMode == FULL_PIC_MODE) {
					
					holder.mSubMsgImg.setVisibility(View.VISIBLE);
					
					if (mblog.picBitmap == null) {
						loadImage(holder.mSubMsgImg,position,"pic");
					} else {
						
						holder.mSubMsgImg.setImageBitmap(mblog.picBitmap);
					}
				}
				
	
				holder.mSubMsgImg.setOnTouchListener(new View.OnTouchListener() {
					
					public boolean onTouch(View v, MotionEvent event) {
						
						if(event.getAction() == MotionEvent.ACTION_UP && mNewerList.get(picposition).picBitmap != null) {
							Intent intent = new Intent(SearchLookActivity.this, ImageViewer.class);
							Bundle b = new Bundle();
		
					
							System.out.println(mNewerList.get(picposition).picBitmap);
							b.putParcelable("homelistimage", mNewerList.get(picposition).picBitmap);
							intent.putExtras(b);
							startActivity(intent);
						
						}
						return true;
					}
				});
			}
						
				
			// This block runs after both branches above and overrides the picture visibility they
			// set. NO_BIG_PIC_MODE and TEXT_MODE hide both picture views, and TEXT_MODE also hides
			// the portrait.
			if (readMode == FULL_PIC_MODE) {
													
				holder.mImgIconView.setVisibility(View.VISIBLE);
				
				if (mblog.portraitBitmap == null) {
					loadImage(holder.mImgIconView, position, "portrait");
				} else {
						
					holder.mImgIconView.setImageBitmap(mblog.portraitBitmap);
				}
				
			} else if (readMode == NO_BIG_PIC_MODE) {
	
				holder.mMsgImg.setVisibility(View.GONE);
				holder.mSubMsgImg.setVisibility(View.GONE);
			
				holder.mImgIconView.setVisibility(View.VISIBLE);
						
				if (mblog.portraitBitmap == null) {
					
					loadImage(holder.mImgIconView, position, "portrait");
					
				} else {
							
					holder.mImgIconView.setImageBitmap(mblog.portraitBitmap);
				}
				
			} else if (readMode == TEXT_MODE) {
				holder.mMsgImg.setVisibility(View.GONE);
				holder.mImgIconView.setVisibility(View.GONE);
				holder.mSubMsgImg.setVisibility(View.GONE);
			}
			
			// A count of zero hides both its icon and its number instead of showing "0".
			if(mblog.rtnum != 0) {
				holder.mTweetRedirectPicIcon.setVisibility(View.VISIBLE);
				holder.mTweetRedirectNum.setVisibility(View.VISIBLE);
				holder.mTweetRedirectNum.setText(String.valueOf(mblog.rtnum));
			} else {
				holder.mTweetRedirectPicIcon.setVisibility(View.GONE);
				holder.mTweetRedirectNum.setVisibility(View.GONE);			
			}
			
			if (mblog.commentnum != 0) {
				holder.mTweetCommentPic.setVisibility(View.VISIBLE);
				holder.mTweetCommentNum.setVisibility(View.VISIBLE);
				holder.mTweetCommentNum.setText(String.valueOf(mblog.commentnum));
			} else {
				holder.mTweetCommentPic.setVisibility(View.GONE);
				holder.mTweetCommentNum.setVisibility(View.GONE);
			}
			
			holder.mMsgFrom.setText(mblog.source);

			return convertView;
		}

		public void notifyDataSetInvalidated() {
			super.notifyDataSetInvalidated();
		}
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int position,	long arg3) {
		Bundle b = new Bundle();
		Intent i = new Intent(this, DetailWeiboActivity.class);
		// The detail screen gets the whole MBlog, serialized, plus any cached bitmaps, which are
		// null if they have not loaded yet. It is started for a result so onActivityResult can
		// react to 520.
		b.putSerializable("detail_weibo_content", this.mNewerList.get(position));
		b.putParcelable("mblogpic", this.mNewerList.get(position).picBitmap);
		b.putParcelable("mblogportrait", this.mNewerList.get(position).portraitBitmap);
		i.setAction("action_kankanblog");
		i.putExtras(b);
		startActivityForResult(i, 0);
	}

	/* Result code 520 from the detail screen closes this screen as well */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 520:
			System.out.println("searchlook back");
			// 520 is passed on to this screen's own caller before it finishes, so the same result
			// reaches the screen that opened this one.
			setResult(520);
			this.finish();
			break;
		}
	}
	
	private void processThread() {
		// pd is created on the first call and only shown again on refreshes. Either way it stays
		// up until handler hides it.
		if(!isRefresh) {
			pd = ProgressDialog.show(this, getResources().getText(R.string.loading_userinfo),getResources().getText(R.string.loading_userinfo),true,true);
		} else {
			pd.show();
		}
		new Thread() {
			public void run() {
				// The task's execute call is made from a new plain thread rather than directly on
				// the UI thread.
				mSearchLookTask.execute();
			}
		}.start();
	}
	
	AsyncTask<Void, Void, Integer> mSearchLookTask = null;

	/**
	 * The Handler is built while the activity is being constructed on the main thread, so
	 * handleMessage runs there and can safely touch pd.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mSearchLookTask = null;
			pd.hide();
			
		}
	};

	/**
	 * Loads one picture or portrait for the row at an index into mNewerList. The params must be,
	 * in order, the ImageView, the Integer index, the String type and the MBlog at that index when
	 * the load is asked for. The result is cached on the MBlog so later redraws skip the download.
	 */
	class BitmapAsyncTask extends AsyncTask<Object, Integer, Bitmap> {

		/**
		 * doInBackground sets these fields and onPostExecute reads them. mblog is the exact entry
		 * that was asked for, which lets a later identity check spot a replaced list.
		 */
		ImageView imageView;
		Integer mblogIndex;
		DataTypes.MBlog mblog;
		String imgType;
		
		@Override
		protected Bitmap doInBackground(Object... params) {
			imageView = (ImageView) params[0];
			mblogIndex = (Integer) params[1];
			imgType = (String) params[2];
			
			mblog = (DataTypes.MBlog) params[3];
			
			try {
				// The type check compares references, so it matches only the literal "pic" or
				// "portrait" strings that loadImage callers pass. Any other string returns null.
				if(imgType == "pic") {
					return Utils.getBitmapFromUrl(mblog.pic);
				} else if(imgType == "portrait") {
					return Utils.getBitmapFromUrl(mblog.portrait);
				}
			} catch (Exception e) {
				// A failed download is logged and turns into a null result, which onPostExecute
				// then handles.
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A refresh may have replaced the list, and a scrolled row's view may show another post
			// by now: the view and the list are changed only while both still hold this post.
			boolean listed = mblogIndex < mNewerList.size() && mNewerList.get(mblogIndex) == mblog;
			// getPositionForView returns -1 for a view no longer in the list, so a detached or
			// recycled row fails this check.
			if(listed && mListView.getPositionForView(imageView) == mblogIndex) {
				if(result != null) {
					imageView.setImageBitmap(result);

					if(imgType == "pic") {
						imageView.setVisibility(View.VISIBLE);
					}

				} else {
					// With no bitmap, a post that has a picture URL shows the loading placeholder.
					// Otherwise the view is hidden; for a portrait load this hides the portrait
					// view too.
					if( (mblog.pic != null) && (!mblog.pic.equals(""))) {
						imageView.setImageResource(R.drawable.preview_pic_loading);
						if(imgType == "pic") {
							imageView.setVisibility(View.VISIBLE);
						}
					} else {
						imageView.setVisibility(View.GONE);
					}
					
				}
			}
			
			// The result is cached even when null, and even when the view did not match. A null
			// stays uncached, so the next redraw of the row tries the load again.
			if(imgType == "pic") {
				mblog.picBitmap = result;
			} else if(imgType == "portrait") {
				mblog.portraitBitmap = result;
			}
			
			// Writes the updated entry back at the same index of mNewerList, while it holds it.
			if(listed) {
				mNewerList.setElementAt(mblog, mblogIndex);
			}
			
		}
	}

	
	/**
	 * The order here sets the which index in onItemLongClick: 0 forwards, 1 comments and 2 opens
	 * the author's profile.
	 */
	private CharSequence[] items = {"转发", "评论", "查看个人资料"};
	
	private void loadImage(ImageView imgView, Integer mblogIndex,String imType) {
		try {
			BitmapAsyncTask bitmapAsyncTask = new BitmapAsyncTask();
			// The MBlog is taken now, at request time, and passed as the fourth param, so
			// onPostExecute can tell whether mNewerList still holds it.
			bitmapAsyncTask.execute(imgView, mblogIndex, imType, mNewerList.get(mblogIndex));
		} catch (RejectedExecutionException e) {
			System.out.println("ThredPool Full");
		}
	}

}
