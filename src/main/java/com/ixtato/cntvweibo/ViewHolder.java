/*
 * A plain holder for the views of a list row, with no methods: the code that builds a row fills
 * the fields it needs and reads them back later. Which fields are set depends on the row layout,
 * and fields that layout does not use stay null.
 */
package com.ixtato.cntvweibo;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ListView优化类
 */
public class ViewHolder {

	protected TextView mMyNiceName;
	protected TextView mUserNickName;
	
	protected ImageView mImgIconView;
	protected TextView mFanNum;
	protected TextView mMsgFrom;
	protected TextView mSendTime;
	protected TextView mMsgInfo;

	protected ImageView mMsgImg;
	protected ImageView mSubMsgImg;
	protected TextView mSubMsgInfo;
	protected LinearLayout subLayout;
	protected TextView mTweetRedirectNum;
	protected TextView mTweetCommentNum;
	protected ImageView mTweetRedirectPicIcon;
	protected ImageView mTweetCommentPic;
	
	protected TextView more_listName;
	protected ImageView more_listIcon;
	protected ImageView more_Arrow;
	
	protected Button mDelete_Button;
	
	protected ImageView mImgChangeFrame;
	protected TextView mChangeSend;
	protected ImageView mImgPicTime;//会发时间图标
	
	protected TextView mCommentInfo;//微博评论后内容
}
