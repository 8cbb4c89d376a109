package com.ixtato.cntvweibo.db;

//草稿 数据结构，对应draft表
public class Draft {

	public String uid;
	public String time;
	public int type;
	public String msgid;
	public String sender;
	public String nick;
	public String portrait;
	public String portraitBitmap;
	public String content;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getPortraitBitmap() {
		return portraitBitmap;
	}

	public void setPortraitBitmap(String portraitBitmap) {
		this.portraitBitmap = portraitBitmap;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
