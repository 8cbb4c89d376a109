package com.ixtato.cntvweibo;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

/**
 * 登录后的主页面：底部RadioGroup切换首页、消息、我的资料、广场、更多五个标签
 */
public class MainTabActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {

	/** 底部按钮，顺序与标签一致 */
	private static final int[] RADIO_ID = { R.id.home_radio, R.id.news_radio,
			R.id.myInfo_radio, R.id.square_radio, R.id.more_radio };

	private TabHost mTabHost;
	private RadioGroup mRadioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintabs);
		mTabHost = getTabHost();
		Intent[] tabs = { new Intent(this, HomeListActivity.class),
				new Intent(this, MessageGroup.class),
				new Intent(this, MyInfoActivity.class).setAction(BaseActivity.ACTION_MYINFO),
				new Intent(this, SquareActivity.class),
				new Intent(this, MoreItemsActivity.class) };
		for (int i = 0; i < tabs.length; i++) {
			mTabHost.addTab(mTabHost.newTabSpec(String.valueOf(i))
					.setIndicator(String.valueOf(i)).setContent(tabs[i]));
		}
		mRadioGroup = (RadioGroup) findViewById(R.id.radio_group_bottom);
		mRadioGroup.setOnCheckedChangeListener(this);
		setTabIntent(getIntent());
	}

	/** 按Intent的action选择标签："action_myinfo"打开我的资料，其余打开首页 */
	public void setTabIntent(Intent intent) {
		if (intent != null && BaseActivity.ACTION_MYINFO.equals(intent.getAction())) {
			mRadioGroup.check(R.id.myInfo_radio);
		} else {
			mRadioGroup.check(R.id.home_radio);
		}
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < RADIO_ID.length; i++) {
			if (RADIO_ID[i] == checkedId) {
				mTabHost.setCurrentTab(i);
			}
		}
	}
}
