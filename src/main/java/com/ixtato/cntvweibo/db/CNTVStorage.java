/*
 * Persists three kinds of records in the SQLite database that DataHelper opens: main posts,
 * comment or info items, and drafts. It also reads each kind back for one user. Callers build it
 * with a Context and call open() to get the writable database. They then set the user uid before
 * addDraft or any get method, because those read the useruid field. Add methods copy bean fields
 * into ContentValues and return the row id from SQLiteDatabase.insert, or -1 when the insert
 * fails. Delete methods remove every row of one user, and get methods map cursor columns by
 * position into new beans.
 */
package com.ixtato.cntvweibo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CNTVStorage {

	private Context mContext;

	/**
	 * Null until open() runs and again after close(). Every add, delete and get method
	 * dereferences it, so calling one outside that window throws NullPointerException.
	 */
	private SQLiteDatabase mDatabase;

	private static String MAIN_WEIBO_TABLE = DataHelper.MAIN_WEIBO_TABLE;
	private static String INFO_WEIBO_TABLE = DataHelper.INFO_WEIBO_TABLE;
	private static String DRAFT_TABLE = DataHelper.DRAFT_TABLE;
	
	/**
	 * Filter used by all three get methods and written by addDraft, so set it before reading or
	 * adding a draft. A null uid is bound as the text "null" and matches only rows that store
	 * that text.
	 */
	private String useruid;
	
	public void setUserUid(String uid) {
		this.useruid = uid;
	}

	public CNTVStorage(Context context) {
		this.mContext = context;
	}

	/**
	 * Each call builds a new DataHelper, which opens the database writable and creates or upgrades
	 * the tables before the handle is taken.
	 */
	public void open() {
		DataHelper dbHelper = new DataHelper(mContext);
		mDatabase = dbHelper.getDb();
	}

	/**
	 * Throws NullPointerException if open() was never called or close() already ran, because
	 * mDatabase is null then.
	 */
	public void close() {
		mDatabase.close();
		mDatabase = null;
	}

	/**
	 * Writes every column of the main table except vip, portraitBitmap and picBitmap, which stay
	 * NULL in the new row. mblogid is an INTEGER PRIMARY KEY, so SQLite uses it as the row id.
	 * Saving a post with mblogid 42 returns 42; saving a second post with 42 fails and returns -1.
	 */
	public long addMainWeibo(MainWeibo mainWeibo) {
		ContentValues values = new ContentValues();
		values.put("useruid", mainWeibo.getUserUid());
		values.put("uid", mainWeibo.getUid());
		values.put("favid", mainWeibo.getFavid());
		values.put("mblogid", mainWeibo.getMblogid());
		values.put("nick", mainWeibo.getNick());
		values.put("portrait", mainWeibo.getPortrait());
		values.put("content", mainWeibo.getContent());
		values.put("time", mainWeibo.getTime());
		values.put("source", mainWeibo.getSource());
		values.put("rtrootuid", mainWeibo.getRtrootuid());
		values.put("rtrootid", mainWeibo.getRtrootid());
		values.put("rtrootnick", mainWeibo.getRtrootnick());
		values.put("rtreason", mainWeibo.getRtreason());
		values.put("pic", mainWeibo.getPic());
		values.put("rtnum", mainWeibo.getRtnum());
		values.put("commentnum", mainWeibo.getCommentnum());
		return mDatabase.insert(MAIN_WEIBO_TABLE, null, values);
	}
	
	public long addInfoWeibo(InfoWeibo infoWeibo) {
		ContentValues values = new ContentValues();
		values.put("useruid", infoWeibo.getUseruid());
		values.put("nick", infoWeibo.getNick());
		values.put("couid", infoWeibo.getCouid());
		values.put("conick", infoWeibo.getConick());
		values.put("commentrt", infoWeibo.getCommentrt());
		values.put("content", infoWeibo.getContent());
		values.put("cmtid", infoWeibo.getCmtid());
		values.put("cmtuid", infoWeibo.getCmtuid());
		values.put("time", infoWeibo.getTime());
		values.put("mbloguid", infoWeibo.getMbloguid());
		values.put("mblogid", infoWeibo.getMblogid());
		values.put("mblognick", infoWeibo.getMblognick());
		values.put("mblogcontent", infoWeibo.getMblogcontent());
		values.put("commentid", infoWeibo.getCommentid());
		values.put("commentuid", infoWeibo.getCommentuid());
		values.put("commentnick", infoWeibo.getCommentnick());
		values.put("commentportrait", infoWeibo.getCommentportrait());
		values.put("commentcontent", infoWeibo.getCommentcontent());
		values.put("commenttime", infoWeibo.getCommenttime());
		// commentid is this table's primary key, so a second item with the same commentid is
		// rejected and -1 comes back. The uid column is never filled here.
		return mDatabase.insert(INFO_WEIBO_TABLE, null, values);
	}
	
	/**
	 * Tags the draft with the uid set through setUserUid, not with any uid carried on the draft.
	 * The draft table's primary key is uid, so a second draft with the same uid is rejected and -1
	 * is returned.
	 */
	public long addDraft(Draft draft) {
		ContentValues values = new ContentValues();
		values.put("time", draft.getTime());
		values.put("type", draft.getType());
		values.put("msgid", draft.getMsgid());
		values.put("sender", draft.getSender());
		values.put("nick", draft.getNick());
		values.put("portrait", draft.getPortrait());
		values.put("portraitBitmap", draft.getPortraitBitmap());
		values.put("content", draft.getContent());
		values.put("uid", draft.getUid());
		values.put("useruid", useruid);// 草稿属于当前用户，getDraftList和deleteDraftBy_uid按它筛选
		return mDatabase.insert(DRAFT_TABLE, null, values);
	}

	/**
	 * Removes all main rows of one user, not a single post. The int becomes its decimal text (42
	 * becomes "42") and is compared with the text stored in useruid. The number of removed rows is
	 * not reported.
	 */
	public void deleteMainWeiboBy_uid(int _uid) {
		mDatabase.delete(MAIN_WEIBO_TABLE, "useruid= ?", new String[] {String.valueOf(_uid)});
	}
	
	/**
	 * Same matching rule as deleteMainWeiboBy_uid, applied to the info table.
	 */
	public void deleteInfoWeiboBy_uid(int _uid) {
		mDatabase.delete(INFO_WEIBO_TABLE, "useruid= ?", new String[] {String.valueOf(_uid)});
	}
	
	/**
	 * Matches the useruid that addDraft wrote from setUserUid.
	 */
	public void deleteDraftBy_uid(int _uid) {
		mDatabase.delete(DRAFT_TABLE, "useruid= ?", new String[] {String.valueOf(_uid)});
	}

	//only rows of the current user
	public List<MainWeibo> getMainWeiboList() {
		List<MainWeibo> ls = new ArrayList<MainWeibo>();
		// Cursor positions follow this column array, with index 0 as favid and 17 as uid, so
		// adding or reordering a name here means shifting every getX index below. Rows sort
		// ascending by time, then rtnum. time is a text column, so it sorts character by
		// character: "10" comes before "9".
		Cursor cursor = mDatabase.query(MAIN_WEIBO_TABLE, new String[] { "favid", "mblogid", "nick",
		"portrait", "vip", "content", "time", "source","rtrootuid",
		"rtrootid", "rtrootnick", "rtreason", "pic", "rtnum", "commentnum", "portraitBitmap", "picBitmap", "uid" }, "useruid=?", 
		new String[] { String.valueOf(useruid) }, null, null, "time, rtnum");
		// moveToFirst returns false on an empty result, so the method then returns an empty list,
		// never null.
		if (cursor.moveToFirst()) {
			do {
				MainWeibo mainweibo = new MainWeibo();
				mainweibo.setFavid(cursor.getString(0));
				mainweibo.setMblogid(cursor.getInt(1));
				mainweibo.setNick(cursor.getString(2));
				mainweibo.setPortrait(cursor.getString(3));
				mainweibo.setVip(cursor.getInt(4));
				mainweibo.setContent(cursor.getString(5));
				mainweibo.setTime(cursor.getString(6));
				mainweibo.setSource(cursor.getString(7));
				mainweibo.setRtrootuid(cursor.getInt(8));
				mainweibo.setRtrootid(cursor.getInt(9));
				mainweibo.setRtrootnick(cursor.getString(10));
				mainweibo.setRtreason(cursor.getString(11));
				mainweibo.setPic(cursor.getString(12));
				mainweibo.setRtnum(cursor.getInt(13));
				mainweibo.setCommentnum(cursor.getInt(14));
				mainweibo.setPortraitBitmap(cursor.getString(15));
				mainweibo.setPicBitmap(cursor.getString(16));
				mainweibo.setUid(cursor.getString(17));
				ls.add(mainweibo);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return ls;
	}
	
	//only rows of the current user
	public List<InfoWeibo> getInfoWeiboList() {
		List<InfoWeibo> ls = new ArrayList<InfoWeibo>();
		// Neither useruid nor uid is selected, so the returned items keep useruid null. They come
		// back in ascending text order of time.
		Cursor cursor = mDatabase.query(INFO_WEIBO_TABLE, new String[] { "nick", "couid", "conick", "commentrt",
		"content", "cmtid", "cmtuid","time",
		"mbloguid", "mblogid", "mblognick", "mblogcontent",
		"commentid", "commentuid", "commentnick", "commentportrait", "commentcontent", "commenttime"},
		"useruid=?", new String[] { String.valueOf(useruid) }, null, null, "time");
		if (cursor.moveToFirst()) {
			do {
				InfoWeibo infoweibo = new InfoWeibo();
				infoweibo.setNick(cursor.getString(0));
				infoweibo.setCouid(cursor.getString(1));
				infoweibo.setConick(cursor.getString(2));
				infoweibo.setCommentrt(cursor.getInt(3));
				infoweibo.setContent(cursor.getString(4));
				infoweibo.setCmtid(cursor.getString(5));
				infoweibo.setCmtuid(cursor.getString(6));
				infoweibo.setTime(cursor.getString(7));
				infoweibo.setMbloguid(cursor.getString(8));
				infoweibo.setMblogid(cursor.getString(9));
				infoweibo.setMblognick(cursor.getString(10));
				infoweibo.setMblogcontent(cursor.getString(11));
				infoweibo.setCommentid(cursor.getString(12));
				infoweibo.setCommentuid(cursor.getString(13));
				infoweibo.setCommentnick(cursor.getString(14));
				infoweibo.setCommentportrait(cursor.getString(15));
				infoweibo.setCommentcontent(cursor.getString(16));
				infoweibo.setCommenttime(cursor.getString(17));
				ls.add(infoweibo);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return ls;
	}
	
	public List<Draft> getDraftList() {
		List<Draft> ls = new ArrayList<Draft>();
		// Reads seven of the ten draft columns. sender, uid and useruid stay unset on the returned
		// drafts, and type is the only column read as an int.
		Cursor cursor = mDatabase.query(DRAFT_TABLE, new String[] { "time", "type", "msgid", "nick", 
		"portrait", "portraitBitmap", "content"}, "useruid=?", 
		new String[] { String.valueOf(useruid) }, null, null, "time");
		if (cursor.moveToFirst()) {
			do {
				Draft draft = new Draft();
				draft.setTime(cursor.getString(0));
				draft.setType(cursor.getInt(1));
				draft.setMsgid(cursor.getString(2));
				draft.setNick(cursor.getString(3));
				draft.setPortrait(cursor.getString(4));
				draft.setPortraitBitmap(cursor.getString(5));
				draft.setContent(cursor.getString(6));
				ls.add(draft);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return ls;
	}
	
}
