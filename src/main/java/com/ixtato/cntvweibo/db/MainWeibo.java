/*
 * Serializable bean for one post row of the main table, holding retweet root fields, counts and
 * local image fields. CNTVStorage.addMainWeibo writes all of its fields except vip, portraitBitmap
 * and picBitmap. getMainWeiboList fills every field except userUid, so a saved and reloaded
 * instance differs in those fields.
 */
package com.ixtato.cntvweibo.db;

import java.io.Serializable;

//用户微传播信息 数据结构 转发 评论列表
public class MainWeibo implements Serializable{
    /**
     * favid 收藏ID
     * mblogid 微传播id
     * nick 用户昵称
     * vip vip会员
     * content 微博内容
     * time 发布时间
     * source 微博来源
     * rtrootid 转发微博id
     * rtrootnick 转发微博用户昵称
     * rtreason 转发理由
     * pic 微博图片
     * rtnum 转发数
     * commentnum 评论数
     * portraitBitmap 头像本地图
     * picBitmap 微博图本地图
     */
	private static final long serialVersionUID = 1L;

	/**
	 * Owner that CNTVStorage filters and deletes rows by; it is never set on instances built by
	 * getMainWeiboList.
	 */
	public String userUid;
    
    public String uid;

    public String favid;
    /**
     * An int because the main table's mblogid is INTEGER PRIMARY KEY and doubles as the SQLite row
     * id. addMainWeibo therefore returns this value on success and rejects a second post with the
     * same id.
     */
    public int mblogid;
    public String nick;

    public String portrait;
    /**
     * getMainWeiboList reads this back from the vip column, though addMainWeibo leaves that column
     * unwritten.
     */
    public int vip;

    public String content;
    public String time;
    public String source;
    /**
     * rtrootuid and rtrootid are ints, stored in INTEGER columns and read with getInt, unlike the
     * text ids uid and favid.
     */
    public int rtrootuid;
    public int rtrootid;
    public String rtrootnick;
    public String rtreason;
    public String pic;
    /**
     * Second sort key after time when posts are listed.
     */
    public int rtnum;
    public int commentnum;
    /**
     * portraitBitmap and picBitmap are text columns that only the read path touches, because
     * addMainWeibo does not save them.
     */
    public String portraitBitmap;
    public String picBitmap;
    

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
    
    public String getFavid() {
        return favid;
    }

    public void setFavid(String favid) {
        this.favid = favid;
    }

    public int getMblogid() {
        return mblogid;
    }

    public void setMblogid(int mblogid) {
        this.mblogid = mblogid;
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

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getRtrootuid() {
		return rtrootuid;
	}

	public void setRtrootuid(int rtrootuid) {
		this.rtrootuid = rtrootuid;
	}

	public int getRtrootid() {
        return rtrootid;
    }

    public void setRtrootid(int rtrootid) {
        this.rtrootid = rtrootid;
    }

    public String getRtrootnick() {
        return rtrootnick;
    }

    public void setRtrootnick(String rtrootnick) {
        this.rtrootnick = rtrootnick;
    }

    public String getRtreason() {
        return rtreason;
    }

    public void setRtreason(String rtreason) {
        this.rtreason = rtreason;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getRtnum() {
        return rtnum;
    }

    public void setRtnum(int rtnum) {
        this.rtnum = rtnum;
    }

    public int getCommentnum() {
        return commentnum;
    }

    public void setCommentnum(int commentnum) {
        this.commentnum = commentnum;
    }

	public String getPortraitBitmap() {
		return portraitBitmap;
	}

	public void setPortraitBitmap(String portraitBitmap) {
		this.portraitBitmap = portraitBitmap;
	}

	public String getPicBitmap() {
		return picBitmap;
	}

	
	public void setPicBitmap(String picBitmap) {
		this.picBitmap = picBitmap;
	}

	public String getUserUid() {
		return userUid;
	}

	public void setUserUid(String userUid) {
		this.userUid = userUid;
	}
    
}
