/*
 * Serializable bean for one comment or notification item stored in the info table.
 * CNTVStorage.addInfoWeibo copies each of its nineteen fields into a column of that table.
 * getInfoWeiboList builds new instances from the current user's rows and fills every field except
 * useruid. Fields are public and also have getters and setters, so other code may read or set them
 * either way.
 */
package com.ixtato.cntvweibo.db;

import java.io.Serializable;

public class InfoWeibo implements Serializable {
    /**
     * Nick节点表示评论者昵称，COUID评论者UID，CONICK原作者昵称，commentRt表示原微薄是否有转发，
     * content节点表示评论内容，cmtid表示评论数量,cmtuid表示用户ID号
     *
     * mblogid 原微博id
     * mbloguid 原作者 用户id
     * mblognick 原作者 用户
     * mblogcontent 原作者 原微博
     */

    private static final long serialVersionUID = 1L;
    
    /**
     * Owner of the item, written to the useruid column that CNTVStorage filters and deletes by. It
     * is not restored when rows are read back, so loaded items hold null here.
     */
    public String useruid;
    
    public String nick;
    public String couid;
    public String conick;
    /**
     * The only int field; it is stored in the INTEGER column commentrt and read back with getInt.
     */
    public int commentrt;
    public String content;
    public String cmtid;
    /**
     * Kept as text, so getInfoWeiboList orders items by string comparison of this value.
     */
    public String time;
    public String cmtuid;
    public String mblogid;
    public String mbloguid;
    public String mblognick;
    public String mblogcontent;
    /**
     * Being the info table's key, this value decides whether a save adds a new row or is rejected
     * as a duplicate.
     */
    public String commentid;
    public String commentnick;
    public String commentuid;
    public String commentcontent;
    public String commentportrait;
    public String commenttime;

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getCouid() {
        return couid;
    }

    public void setCouid(String couid) {
        this.couid = couid;
    }

    public String getConick() {
        return conick;
    }

    public void setConick(String conick) {
        this.conick = conick;
    }

    public int getCommentrt() {
        return commentrt;
    }

    public void setCommentrt(int commentrt) {
        this.commentrt = commentrt;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCmtid() {
        return cmtid;
    }

    public void setCmtid(String cmtid) {
        this.cmtid = cmtid;
    }

    public String getCmtuid() {
        return cmtuid;
    }

    public void setCmtuid(String cmtuid) {
        this.cmtuid = cmtuid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMbloguid() {
        return mbloguid;
    }

    public void setMbloguid(String mbloguid) {
        this.mbloguid = mbloguid;
    }

    public String getMblogid() {
        return mblogid;
    }

    public void setMblogid(String mblogid) {
        this.mblogid = mblogid;
    }

    public String getMblognick() {
        return mblognick;
    }

    public void setMblognick(String mblognick) {
        this.mblognick = mblognick;
    }

    public String getMblogcontent() {
        return mblogcontent;
    }

    public void setMblogcontent(String mblogcontent) {
        this.mblogcontent = mblogcontent;
    }

    public String getCommentid() {
        return commentid;
    }

    public void setCommentid(String commentid) {
        this.commentid = commentid;
    }

    public String getCommentuid() {
        return commentuid;
    }

    public void setCommentuid(String commentuid) {
        this.commentuid = commentuid;
    }

    public String getCommentnick() {
        return commentnick;
    }

    public void setCommentnick(String commentnick) {
        this.commentnick = commentnick;
    }

    public String getCommentportrait() {
        return commentportrait;
    }

    public void setCommentportrait(String commentportrait) {
        this.commentportrait = commentportrait;
    }

    public String getCommentcontent() {
        return commentcontent;
    }

    public void setCommentcontent(String commentcontent) {
        this.commentcontent = commentcontent;
    }

    public String getCommenttime() {
        return commenttime;
    }

    public void setCommenttime(String commenttime) {
        this.commenttime = commenttime;
    }

	/**
	 * Static accessor for the fixed serialVersionUID of 1. Java serialization compares that value
	 * when reading an instance back and rejects a stream whose value differs.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getUseruid() {
		return useruid;
	}

	public void setUseruid(String useruid) {
		this.useruid = useruid;
	}
    
}
