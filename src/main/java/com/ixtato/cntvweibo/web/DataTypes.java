/*
 * Plain data holders for the web layer. Each request kind gets a response class that extends
 * Error, so a result can carry an error code and message alongside its payload. Item classes
 * (MBlog, Comment, MsgComment, MsgDetail, Info) fill the responses' arrays. Enums list action and
 * clear-target names. The item classes implement Serializable; the Bitmap fields in MBlog,
 * MsgComment and MsgDetail are transient. Every field is public and mutable, and nothing here
 * checks values.
 */
package com.ixtato.cntvweibo.web;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * The class is used only as a namespace; the nested types are static, so they can be created
 * without a DataTypes instance.
 */
public final class DataTypes {
	/**
	 * Base of every response class here. ErrorCode defaults to 0 and ErrorMessage to null until
	 * someone assigns them.
	 */
	public static class Error {
		public int ErrorCode;
		public String ErrorMessage;
	}

	public static class Login extends Error {
		public String sid;
		public int status;
		public String url;
		public String gsid;
		public String msgurl;
		public int uid;
		public String nick;
	}

	/**
	 * Constants are lowercase, so name() yields exactly "all", "comment", "atmsg" or "message";
	 * renaming a constant changes that string.
	 */
	public static enum ClearUnReadNumType {
		all, comment, atmsg, message
	}

	public static class ClearUnReadNum extends Error {
		public String sid;
		public int result;
	}

	public static class GetUnReadNum extends Error {
		public String sid;
		public int atmsg;
		public int newmblog;
		public int mblog;
		public int message;
		public int comment;
		public int newfans;

	}

	/**
	 * As with the other enums here, name() returns the constant as written, for example "dort".
	 */
	public static enum DealmblogAction {
		add, uploadpic, dodel, dort
	}

	/**
	 * Note the mixed case in addReply; name() returns it unchanged.
	 */
	public static enum DealCommentAction {
		add, addReply, delc
	}

	public static class Dealmblog extends Error {
		public String sid;
		public int result;
		public String mblogid;
	}

	/**
	 * Must stay Serializable because MBlog holds an array of it, and serializing an MBlog also
	 * serializes each array element.
	 */
	public static class LinkTitle implements Serializable{
		public String title;
		public String link;
	}

	/**
	 * No serialVersionUID is declared, so Java computes one from the class shape; adding or
	 * removing fields makes earlier serialized MBlogs unreadable.
	 */
	public static class MBlog implements Serializable {
		public String uid;
		public int mblogid;
		public int rtrootuid;
		public int rtrootid;
		public String time;
		public String content;
		public String pic;
		/**
		 * Transient fields are skipped by serialization, so after deserializing, picBitmap and
		 * portraitBitmap are null and the images must be decoded again.
		 */
		public transient Bitmap picBitmap;
		public int rtnum;
		public int commentnum;
		public String nick;
		public String portrait;
		public LinkTitle[] mLinkTitle;
		public transient Bitmap portraitBitmap;
		public String rtrootnick;
		public String rtreason;
		public int vip;
		public int isnews;
		public String favid;
		public String source;
	}

	public static class GetNewsList extends Error {
		public String sid;
		public int count;
		public MBlog[] mBlog;
	}

	public static class GetMyComment extends Error {
		public String sid;
		public int count;
		public MsgComment[] mMsgComment;
	}

	/**
	 * Like MBlog, this is Serializable, and its transient portraitBitmap comes back null after
	 * deserialization.
	 */
	public static class MsgComment implements Serializable {
		public int commentid;
		public String commenttime;
		public String commentnick;
		public int commentuid;
		public String commentcontent;
		public String commentportrait;
		public int mbloguid;
		public int mblogid;
		public String mblogcontent;
		public String mblognick;
		public transient Bitmap portraitBitmap;
	}

	public static class GetAttcommentList extends Error {
		public String sid;
		public int count;
		public Comment[] mComment;
		public int srcuid;
		public int srcid;
	}

	/**
	 * Most ids here are Strings, while cmtid and cmtuid are ints and MBlog.mblogid is an int, so
	 * matching across types needs a conversion.
	 */
	public static class Comment implements Serializable {
		public String mblogid;
		public String uid;
		public String couid;
		public String time;
		public String content;
		public String nick;
		public String commentid;
		public String commenttime;
		public String commentnick;
		public String commentcontent;
		public String commentportrait;
		public int commentrt;
		public int cmtid;
		public int cmtuid;
		public String commentuid;
		public String mbloguid;
		public String mblogcontent;
		public String mblognick;
		public String conick;

	}

	public static class Attention extends Error {
		public String sid;
		public int count;
		public Info[] mInfo;
	}

	public static class GetMblogcrNum extends Error {
		public String sid;
		public int rtnum;
		public int commentnum;
	}
	public static class Searchuser extends Error {
		public String sid;
		public int count;
		public Info[] mInfo;
	}

	public static class GetUserInfo extends Error {
		public int uid;
		public String nick;
		public String portrait;
		public int gender;
		public String province;
		public String city;
		public String intro;
		public String relation;
		public String remark;
		public String tags;
		public int vip;
		public String viptitle;
		public String domain;
		public String msn;
		public int mblognum;
		public int favblognum;
		public int favhotwordnum;
		public int attmenum;
		public int meattnum;
	}

	public static class GetUserMblogList extends Error {
		public String sid;
		public int count;
		public MBlog[] mBlog;
	}

	public static class GetSingleMblog extends Error {
		public String sid;
		public int count;
		public MBlog[] mBlog;
	}

	public static class Dealatt extends Error {
		public String sid;
		public int result;
	}

	public static class GetTimeLine extends Error {
		public String sid;
		public int count;
		public MBlog[] mBlog;
	}

	/**
	 * Serves both as a response (it extends Error) and as the item type in the Attention and
	 * Searchuser arrays; UserInfo subclasses it without adding fields.
	 */
	public static class Info extends Error implements Serializable {
		public int uid;
		public String nick;
		public String time;
		public String content;
		public int num;
		public String portrait;
		public int gender;
		public int vip;
		public int relation;
		public Bitmap portraitBitmap;

	}

	/**
	 * Test and Status add nothing, so they carry only ErrorCode and ErrorMessage.
	 */
	public static class Test extends Error {

	}

	public static class Status extends Error {
	}

	/**
	 * Holds two separate arrays, MsgDetail and MBlog; this code does not tie count to the length
	 * of either one.
	 */
	public static class Msg extends Error {
		public String sid;
		public int count;
		public MsgDetail[] mMsgDetail;
		public MBlog[] mBlog;
	}

	public static class MsgDetail implements Serializable {
		public int uid;
		public String nick;
		public String time;
		public String content;
		public String portrait;
		public String sender;
		public transient Bitmap portraitBitmap;
		public String msgid;
		public int type;
	}

	public static class Dealmsg extends Error {
		public String sid;
		public int result;
	}

	public static class Dealcomment extends Error {
		public String sid;
		public int result;

	}

	/**
	 * Does not extend Error. Its gsid, uid and nick fields share names and types with the fields
	 * of Login.
	 */
	public static class Account {
		public String username;
		public String password;
		public String nick;

		public String gsid;
		public int uid;

	}

	/**
	 * Identical in fields to Info; only the type differs.
	 */
	public static class UserInfo extends Info {

	}
	public static class EditUserInfo extends Error{
		public String sid;
		public int result;
		public String nick;
	}

}
