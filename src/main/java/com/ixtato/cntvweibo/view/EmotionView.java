package com.ixtato.cntvweibo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixtato.cntvweibo.R;
import com.ixtato.cntvweibo.Utils;

/**
 * 表情键盘：按R.integer.emotion_colnum列显示Utils.FACE_RES_ID中的表情，
 * 点击第i个表情时以"/表情名"交给EmotionAdapter
 */
public class EmotionView extends GridView implements AdapterView.OnItemClickListener {

	public interface EmotionAdapter {
		void doAction(int type, EmotionView emotionView);

		void doAction(int type, String text);
	}

	private EmotionAdapter mEmotionAdapter;

	public EmotionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(context.getResources().getInteger(R.integer.emotion_colnum));
		setAdapter(new BaseAdapter() {
			public int getCount() {
				return Utils.FACE_RES_ID.length;
			}

			public Object getItem(int position) {
				return Utils.FACE_KEY_ID[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView face = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
				face.setImageResource(Utils.FACE_RES_ID[position]);
				return face;
			}
		});
		setOnItemClickListener(this);
	}

	public void setEmotionAdapter(EmotionAdapter emotionAdapter) {
		mEmotionAdapter = emotionAdapter;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mEmotionAdapter.doAction(position, "/" + Utils.FACE_KEY_ID[position]);
	}
}
