package com.ixtato.cntvweibo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

/**
 * 广场：按关键字搜索用户，或进入"看看"浏览所有人的最新微博
 */
public class SquareActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private EditText mKeyWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout_1);
		mKeyWord = (EditText) findViewById(R.id.edit_text);
		findViewById(R.id.btSearch).setOnClickListener(this);
		ListView square = (ListView) findViewById(R.id.LvSquare);
		square.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				new String[] { getString(R.string.link_lookaround) }));
		square.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, SearchContentActivity.class);
		intent.putExtra(SEARCH_KEY_WORD, mKeyWord.getText().toString());
		startActivity(intent);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, SearchLookActivity.class);
		intent.putExtra(TITLE_NAME, getString(R.string.link_lookaround));
		startActivity(intent);
	}
}
