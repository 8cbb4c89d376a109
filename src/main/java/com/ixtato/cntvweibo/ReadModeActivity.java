/*
 * Lets the user pick one of three read modes from a list and set the content text size with a seek
 * bar. Tapping a row stores its index in readMode and redraws the list so the check icon moves to
 * that row. Moving the bar maps its progress linearly onto a size from 15 to 20, writes it to
 * mContentTextSize and progressLabel, and resizes the label as a live preview. initView puts the
 * bar back at the saved progressLabel.
 */
package com.ixtato.cntvweibo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

public class ReadModeActivity extends BaseActivity implements AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {
	private String TAG = "MORE";

	private TextView mTitle;
	private String mTitleNameStr;
	private Button mNewButton;
	private Button mReLoadButton;

	private ListView mListView;
	private ListAdapter mListAdapter;
	/**
	 * Public static flag that other screens can read; onCreate sets it to true every time this
	 * screen is created, whether or not a mode is then picked.
	 */
	public static boolean modeChanged=false;//阅读模式是否被修改
	/**
	 * Labels for the three read-mode rows; a row's index is the value stored in readMode, so their
	 * order matters.
	 */
	private static final int[] LIST_NAME = 
		{
			R.string.weibo_readmode_0,
			R.string.weibo_readmode_1,
			R.string.weibo_readmode_2
		};

	private TextView mTextSizeView;
	private SeekBar mSizeBar;
	/**
	 * MIN_SIZE and MAX_SIZE bound what the seek bar can produce: progress 0 gives 15 and full
	 * progress gives 20.
	 */
	private static final float MIN_SIZE = 15;// 最小字体
	private static final float MAX_SIZE = 20;// 最大字体
	private float mTextSize = MIN_SIZE;// 当前最终字体大小，默认为最小
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_layout_1);
		getIntentData();
		initView();
		modeChanged=true;
	}
	
	protected void getIntentData() {
		super.getIntentData();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			mTitleNameStr = bundle.getString("title_name");
		}
	}

	protected void initView() {
		super.initView();
		mTitle = (TextView)findViewById(R.id.titleCenterText);
		mTitle.setText(mTitleNameStr);
		mTitle.setTextColor(Color.BLACK);
		mNewButton = (Button) findViewById(R.id.titleLeftBtn);
		mNewButton.setText(R.string.imageviewer_back);
		mNewButton.setVisibility(View.VISIBLE);
		mNewButton.setOnClickListener(this);
		mReLoadButton = (Button)findViewById(R.id.titleRightBtn);
		mReLoadButton.setVisibility(View.GONE);
		// 支持更改内容文字大小
		mTextSizeView = (TextView) findViewById(R.id.TextView01);
		mTextSizeView.setVisibility(View.VISIBLE);
		mTextSizeView.setTextSize(mContentTextSize);
		// The label text from the layout gets the current size appended once here;
		// onProgressChanged later rebuilds it from the setting_text_size string instead.
		mTextSizeView.setText(mTextSizeView.getText().toString() + mContentTextSize);// 初始大小
		
		mSizeBar = (SeekBar)findViewById(R.id.SeekBar01);  
        mSizeBar.setOnSeekBarChangeListener(this); 
        mSizeBar.setVisibility(View.VISIBLE);
        Log.v(TAG, "progressLabel = "+ progressLabel);
        // Puts the bar back at the saved progress so its position matches the size chosen earlier.
        mSizeBar.setProgress(progressLabel);
		
		mListView = (ListView)findViewById(R.id.moreItemsListView);
		mListView.setDivider(null);
		mListAdapter = new ListAdapter(this);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.titleLeftBtn:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The clicked row index becomes the mode; with three rows it is 0 to 2 and fits in a byte.
		// Redrawing the list moves the check icon to the new row.
		readMode = (byte)position;
		mListAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The size grows linearly with progress: if the bar's max were 100, progress 40 gives 40 *
		// (5 / 100) = 2.0, so the size is 17.0.
		float changeSize = progress * ((MAX_SIZE - MIN_SIZE)/seekBar.getMax());
		mContentTextSize = MIN_SIZE + changeSize;
		// The raw progress is kept so initView can restore the bar position the next time this
		// screen opens.
		progressLabel = progress;
		Log.v(TAG, "mContentTextSize = "+ mContentTextSize);
		
		mTextSizeView.setText(ReadModeActivity.this.getResources().getString(R.string.setting_text_size) + mContentTextSize);
		mTextSizeView.setTextSize(mContentTextSize);
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	private class ListAdapter extends BaseAdapter {
		private Context mContext = null;
		private LayoutInflater mLayoutInflater = null;

		public ListAdapter(Context context) {
			mContext = context;
			mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return LIST_NAME.length;
		}

		@Override
		public Object getItem(int position) {
			// getView reads LIST_NAME directly, so no item object is returned here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already carries its holder in its tag, so the child views are only
			// looked up when a new row is inflated.
			if(convertView == null)
			{
				holder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.readmodeitemview, null);
				holder.more_listIcon = (ImageView) convertView.findViewById(R.id.ImageView01);
				holder.more_listName = (TextView)convertView.findViewById(R.id.TextView01);
				convertView.setTag(holder);
			}else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			// The first row gets the top background, the last row the bottom one, and any rows
			// between them the middle one; with three rows, row 1 is the middle.
			if(position == 0)
			{
				convertView.setBackgroundResource(R.drawable.circle_list_top);
			}else if(position == LIST_NAME.length-1)
			{
				convertView.setBackgroundResource(R.drawable.circle_list_bottom);
			}else
			{
				convertView.setBackgroundResource(R.drawable.circle_list_middle);
			}
			// Only the row whose index equals readMode shows the checked icon; every other row is
			// reset to unchecked, because recycled rows keep their old icon.
			if(readMode == position)
				holder.more_listIcon.setImageResource(R.drawable.btn_check_buttonless_on);
			else
				holder.more_listIcon.setImageResource(R.drawable.btn_check_buttonless_off);
			holder.more_listName.setText(LIST_NAME[position]);
			return convertView;
		}
	}
}
