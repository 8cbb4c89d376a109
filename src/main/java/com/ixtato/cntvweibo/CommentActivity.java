/*
 * Shows the comments of one post in a list, taking the post id from the "src_id" extra. onCreate
 * binds the views, reads the id, installs GetCommentList as mCallback and runs a BaseAsync task.
 * The callback then appends to mListData on the UI thread and refreshes ListAdapter, whose getView
 * reuses rows through ViewHolder tags. When the reply carries an error, no comments or no comment
 * array, the callback opens SendNewMsgActivity with the same id so the user can write a comment.
 * Clicking the last row asks for the next page while canGetMore is set.
 */
package com.ixtato.cntvweibo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtato.cntvweibo.web.Callback;
import com.ixtato.cntvweibo.web.DataTypes;

import java.util.Calendar;
import java.util.Vector;
import java.util.regex.Pattern;

public class CommentActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
    String TAG = "CommentActivity";
	private Button mBackButton, mCommentButton;
	private TextView mTitleName;					//标题
	private LinearLayout mHeaderView, mFooterView;	//刷新试图，显示更多试图（加载更多）
    private ListView mListView;             		//列表
    private ListAdapter mListAdapter;       		//列表数据适配器
    /**
     * Backing list for ListAdapter; the shown code only appends to it, and those appends run on
     * the UI thread inside GetCommentList.
     */
    private Vector<DataTypes.Comment> mListData = new Vector<DataTypes.Comment>();       //列表数据
    
    /**
     * Current page, starting at 1; onItemClick increments it before requesting the next page, e.g.
     * page 1 then page 2, six items per page.
     */
    private int mListPage = 1;           
    private int mListPageSize = 6;        
    /**
     * Cleared at the start of every callback and set again only after a reply with a comment
     * array, so a null, failed or empty reply stops further page requests.
     */
    private boolean canGetMore = false;	//是否可以加载更多
    /**
     * Set when a reply holds zero comments; onResume and onRestart then close this screen, so
     * coming back from the composer does not leave an empty list behind.
     */
    private boolean noData = false;
    AsyncTask<Void, Void, Integer> mCommentListTask;
	/**
	 * Post id from the intent, reused as the src_id extra for every SendNewMsgActivity launch.
	 */
	int mblogidincomment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout_2);
		// Order matters as written: views, source id and mCallback are all in place before the
		// task is created and executed.
		initView();
		getIntentData();
		mCallback = new  GetCommentList();
		mCommentListTask = new BaseAsync(GETATTCOMMENTLIST);
		mCommentListTask.execute();
	}

	@Override 
	protected void onResume() {
		super.onResume();
		if(noData){
			this.finish(); 
		}
	}
	@Override 
	protected void onRestart() {
		super.onRestart();
		if(noData){
			this.finish(); 
		}
	}
	
	@Override
	protected void getIntentData() {
		super.getIntentData();	
		Intent i = getIntent();
		Bundle b = i.getExtras();
		// The starting intent must carry extras; a missing src_id reads as 0 through the
		// Bundle.getInt default.
		mblogidincomment = b.getInt("src_id");
		setSrcID(b.getInt("src_id"));
		System.out.println(mblogidincomment+"mblogidincomment");
	}
	
	@Override
    protected void initView(){
		super.initView();
		mTitleName = (TextView)findViewById(R.id.titleCenterText);
		mTitleName.setText(R.string.comment);
		mTitleName.setTextColor(Color.BLACK);
		mBackButton = (Button)findViewById(R.id.titleLeftBtn);
		mBackButton.setText(R.string.imageviewer_back);
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(this);
		mCommentButton = (Button)findViewById(R.id.titleRightBtn);
		mCommentButton.setText(R.string.comment);
		mCommentButton.setOnClickListener(this);
	     mListView = (ListView)findViewById(R.id.home_list); 	// 取得列表视图
	     mListAdapter = new ListAdapter(this);
	     mListView.setAdapter(mListAdapter);			
	     mListView.setOnItemClickListener(this);
	     mListView.setOnItemLongClickListener(this);
	}
	
    // 初始化评论项视图
    private void initCommentView(ViewHolder holder, View convertView ){ 
    	// Runs once per inflated row; the portrait, sub layout and picture stay hidden for every
    	// comment because setCommentView never makes them visible.
    	holder.mUserNickName = (TextView) convertView.findViewById(R.id.tvItemCmtNickname);     
    	holder.mSendTime = (TextView) convertView.findViewById(R.id.tvItemCmtDate);			
        holder.mMsgInfo = (TextView)convertView.findViewById(R.id.tvItembolgContent);			// 消息内容
        holder.mImgIconView = (ImageView)convertView.findViewById(R.id.ivItemPortrait);
        holder.mImgIconView.setVisibility(View.GONE);
        holder.subLayout = (LinearLayout)convertView.findViewById(R.id.subLayout);
        holder.subLayout.setVisibility(View.GONE);
        holder.mTweetCommentPic = (ImageView) convertView.findViewById(R.id.tweet_upload_pic2);
        holder.mTweetCommentPic.setVisibility(View.GONE);   
    }
    
    // 设置评论视图
    private void setCommentView(ViewHolder holder, DataTypes.Comment comment){      	
		holder.mUserNickName.setText(comment.nick);
		// comment.time is read as seconds and scaled to milliseconds, e.g. "1000" becomes 1000000;
		// a non-empty value that is not a number makes Long.parseLong throw NumberFormatException.
		if (!comment.time.equals("")){
			c.setTimeInMillis(Long.parseLong(comment.time) * 1000);
		}
		// Minutes under 10 get a leading zero, so 9:05 reads "9:05", not "9:5". MONTH is
		// zero-based and the +1 is int addition because it comes before any string. An empty
		// time shows no date.
		if(comment.time.equals("")){
			holder.mSendTime.setText("");
		}else if(c.get(Calendar.MINUTE)<10){
			holder.mSendTime.setText(c.get(Calendar.MONTH)+1+"-"+
					c.get(Calendar.DATE)+" "+
					c.get(Calendar.HOUR_OF_DAY)+":0"+
					c.get(Calendar.MINUTE));
		}else{
			holder.mSendTime.setText(c.get(Calendar.MONTH)+1+"-"+
					c.get(Calendar.DATE)+" "+
					c.get(Calendar.HOUR_OF_DAY)+":"+
					c.get(Calendar.MINUTE));
		}

		SpannableString spannable = new SpannableString(comment.content);
		// The regex matches a slash followed by one or two CJK ideographs or ASCII letters, such
		// as "/ab"; the index pairs Utils finds for it go to Utils.decorateFaceInStr with the
		// resources, and its result replaces the plain spannable.
		spannable=Utils.decorateFaceInStr(spannable, Utils
				.getFaceStartAndEndIndex(comment.content, Pattern.compile("\\/[\u4E00-\u9FA5a-zA-Z]{1,2}")), this.getResources());	
		holder.mMsgInfo.setText(spannable);
    }
    
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	if ((position == mListView.getCount()-1) && (mCommentListTask != null)){//表示点击“点击加载更多”
    		if (mCommentListTask.isCancelled() == true){
    			Log.v(TAG, "true????");
    		}else{
    			Log.v(TAG, "false????");
    			// The page counter moves only when the last reply brought a comment array.
    			if (canGetMore){//可以加载下一页
    				mListPage++;
    				setPageAndPageSize(mListPage, mListPageSize);
    				// A fresh BaseAsync is built for every page because an AsyncTask instance can
    				// execute only once.
    				mCommentListTask = null;mCommentListTask = new BaseAsync(GETMYCOMMENT);
    				mCommentListTask.execute();				
    			}
    		}
    	}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
    	switch (v.getId()){
    		case R.id.titleLeftBtn:
    			this.finish();
    			break;
    		// Opens the composer for this post with the same title and src_id extras that the
    		// callback sends.
    		case R.id.titleRightBtn:
    			Bundle b = new Bundle();
    			Intent i = new Intent(CommentActivity.this, SendNewMsgActivity.class);
    			b.putString("title_name", getResources().getString(R.string.title_comment));
    			b.putInt("src_id", mblogidincomment);
    			i.setAction("action_comment_blog");
    			i.putExtras(b);    		
    			startActivity(i);
    		default:
    			break;
    	}
	}
    
    /**
     * Adapter over mListData; item ids are simply the row positions.
     */
    private class ListAdapter extends BaseAdapter {
    	private Context mContext = null;
    	private LayoutInflater mLayoutInflater = null;
		public ListAdapter(Context context) {          
	        this.mContext = context;
	        mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public int getCount() {
            return mListData.size();
        }
		
        @Override
        public Object getItem(int position) {
            return mListData.get(position);
        }
        
        public long getItemId(int position) {
            return position;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
    		ViewHolder holder;
    		DataTypes.Comment listObject;
    		// Rows are inflated only when no recycled view is offered; the ViewHolder kept as the
    		// tag saves the lookups on reuse, and setCommentView then rewrites nickname, time and
    		// content, so no old comment text survives.
    		if (convertView == null) {	
    			holder = new ViewHolder(); 
    			convertView = mLayoutInflater.inflate(R.layout.cmtitemview, null); //评论列表项视图
    			initCommentView(holder, convertView);    		
    			convertView.setTag(holder);
    	     }else{   	      
                holder = (ViewHolder) convertView.getTag();
    	     }
    		
            listObject = CommentActivity.this.mListData.get(position);
	      	setCommentView(holder, listObject);
    	    return convertView;
        }
      
        public void notifyDataSetInvalidated() {
            super.notifyDataSetInvalidated();
        }
	}

    //获取评论列表
    class GetCommentList extends Callback {
		@Override
		public void onGetAttCommentList(DataTypes.GetAttcommentList mGetAttcommentList) {
			super.onGetAttCommentList(mGetAttcommentList);
			// Reset first so that only a non-empty reply turns paging back on; a null reply
			// returns here with paging off and nothing shown.
			canGetMore = false;
			if(mGetAttcommentList == null) return;			
			// An error message takes priority over any comments: it is toasted on the UI thread,
			// the composer opens and this screen finishes.
			if (mGetAttcommentList.ErrorMessage != null){
				final String errmsg = mGetAttcommentList.ErrorMessage;
	    		runOnUiThread(new Runnable() {   			
            		public void run() {	
            			Toast.makeText(CommentActivity.this, errmsg, 1500).show();  
	            	}
    			});	
	    		//跳转到发表评论
    			Bundle b = new Bundle();
    			Intent i = new Intent(CommentActivity.this, SendNewMsgActivity.class);
    			b.putString("title_name", getResources().getString(R.string.title_comment));
    			b.putInt("src_id", mblogidincomment);
    			i.setAction("action_comment_blog");
    			i.putExtras(b);    		
    			startActivity(i);
    			finish();
			}else if(mGetAttcommentList.mComment != null){
				int listCount = mGetAttcommentList.mComment.length;
				Log.v(TAG,"listCount = " + listCount);
				// An empty reply marks noData and opens the composer without finishing; onResume
				// then finishes this screen when the user comes back.
				if (listCount == 0){
					runOnUiThread(new Runnable() {		
                		public void run() {
                			Toast.makeText(CommentActivity.this, R.string.main_no_mblog, 1500).show();  
		            	}
	           		});
					noData = true;
					Bundle b = new Bundle();
					Intent i = new Intent(CommentActivity.this, SendNewMsgActivity.class);
					b.putString("title_name", getResources().getString(R.string.title_comment));
					b.putInt("src_id", mblogidincomment);
					i.setAction("action_comment_blog");
					i.putExtras(b);    		
					startActivity(i);	
					return;
				}
				noData = false;
				//更新ui线程: the list changes there, with its notifyDataSetChanged
	    		runOnUiThread(new Runnable() {	
            		public void run() {
						DataTypes.Comment comment = null;
						// Null entries are skipped, so mListData may grow by less than listCount,
						// e.g. 6 entries with one null add 5 rows.
						for (int i = 0; i<listCount; ++i){
							comment = mGetAttcommentList.mComment[i];
							if (comment == null) continue;
							mListData.add(comment);
						}
	    				mListAdapter.notifyDataSetChanged();;
	            	}
    			});	
				canGetMore = true;//已经获取数据
			}else{
				// A reply with neither an error nor a comment array opens the composer but, unlike
				// the empty case, leaves noData unchanged and this screen open.
				Bundle b = new Bundle();
            	Intent i = new Intent(CommentActivity.this, SendNewMsgActivity.class);
            	b.putString("title_name", getResources().getString(R.string.title_comment));
            	b.putInt("src_id", mblogidincomment);
            	i.setAction("action_comment_blog");
            	i.putExtras(b);    		
            	startActivity(i);			
			}
		}
	}	
}
