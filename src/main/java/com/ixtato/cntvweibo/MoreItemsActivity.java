/*
 * Settings-style menu screen that lists four entries, each opening another activity. LIST_NAME and
 * LIST_ICON are parallel arrays indexed by list position: the adapter draws row n from entry n of
 * both. onItemClick maps the same position to a target activity and passes the row's name as
 * title_name. The account-manager screen is started for a result, and onActivityResult closes this
 * screen when result code 10 comes back.
 */
package com.ixtato.cntvweibo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class MoreItemsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private String TAG = "MORE";

	/**
	 * Its length sets the row count, and LIST_ICON must have the same length and order, because
	 * both are read with the same position.
	 */
	private static final int[] LIST_NAME = { R.string.menu_settings, R.string.weibo_account_manage,
			R.string.weibo_readmode, R.string.weibo_about };

	private static final int[] LIST_ICON = { R.drawable.setting, R.drawable.moreitems_accountmanage_icon,
			R.drawable.readmode_icon, R.drawable.moreitems_about_icon };

	private ListView mListView;
	private ListAdapter mListAdapter;

	private Button mNewButton;
	private Button mReLoadButton;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_layout_1);

		initView();
	}

	@Override
	protected void getIntentData() {
		super.getIntentData();
	}

	@Override
	protected void initView() {
		super.initView();

		mTitle = (TextView) findViewById(R.id.titleCenterText);
		mTitle.setText(R.string.more);
		mTitle.setTextColor(Color.BLACK);

		mNewButton = (Button) findViewById(R.id.titleLeftBtn);
		// INVISIBLE, not GONE, so the hidden title buttons still keep their space.
		mNewButton.setVisibility(View.INVISIBLE);

		mReLoadButton = (Button) findViewById(R.id.titleRightBtn);
		mReLoadButton.setVisibility(View.INVISIBLE);

		mListView = (ListView) findViewById(R.id.moreItemsListView);
		mListView.setDivider(null);

		// The adapter reads the static arrays directly, so reordering the entries also requires
		// reordering the position cases in onItemClick.
		mListAdapter = new ListAdapter(this);

		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);
	}

	public void onClick(View v) {
		super.onClick(v);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Bundle b = new Bundle();
		Intent i = new Intent();
		// Every target screen receives the tapped row's label under title_name.
		b.putString("title_name", getResources().getString(LIST_NAME[position]));// 得到触发的此view上的名字
		// 然后再跳转到相应的页面
		switch (parent.getId()) {

		case R.id.moreItemsListView:
			switch (position) {

			// settings
			case 0:

				i.setClass(this, SettingActivity.class);
				i.putExtras(b);
				startActivity(i);
				break;

			// account manage
			case 1:
				i.setClass(this, AcountManagerActivity.class);
				i.putExtras(b);
				// Uses request code 1, but onActivityResult does not check it and acts on the
				// result code alone.
				startActivityForResult(i, 1);
				break;

			// read mode
			case 2:

				i.setClass(this, ReadModeActivity.class);
				i.putExtras(b);
				startActivity(i);
				break;

			// about
			case 3:
				Intent i1 = new Intent(this, AboutActivity.class);
				i1.putExtras(b);
				startActivity(i1);
				break;

			}

			break;

		default:
			break;

		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 10 from any screen started for a result also finishes this menu.
		switch (resultCode) {

		case 10:
			finish();
			break;

		default:
			break;
		}
	}

	private class ListAdapter extends BaseAdapter {

		private Context mContext = null;
		private LayoutInflater mLayoutInflater = null;

		public ListAdapter(Context context) {
			mContext = context;
			mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return LIST_NAME.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Row views are recycled: a new one is inflated once and its child views are cached in
			// its tag, and later calls reuse that cached holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.moreitemsview, null);
				holder.more_listIcon = (ImageView) convertView.findViewById(R.id.ImageView01);
				holder.more_listName = (TextView) convertView.findViewById(R.id.TextView01);
				holder.more_Arrow = (ImageView) convertView.findViewById(R.id.ImageView02);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The background is set on every call because a recycled view keeps its old one. With
			// four rows, row 0 gets the top shape, row 3 the bottom, and rows 1 and 2 the middle.
			if (position == 0) {
				convertView.setBackgroundResource(R.drawable.circle_list_top);
			} else if (position == MoreItemsActivity.LIST_NAME.length - 1) {
				convertView.setBackgroundResource(R.drawable.circle_list_bottom);
			} else {
				convertView.setBackgroundResource(R.drawable.circle_list_middle);
			}
			holder.more_listIcon.setBackgroundResource(LIST_ICON[position]);
			holder.more_listName.setText(LIST_NAME[position]);
			holder.more_Arrow.setBackgroundResource(R.drawable.detail_triangle_1);
			return convertView;
		}

	}

}
