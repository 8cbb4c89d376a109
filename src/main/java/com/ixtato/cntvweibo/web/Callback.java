/*
 * Base class for receivers of web results, with one handler per DataTypes response type. Each
 * handler has an empty body by default, so a subclass overrides only the results it needs. Every
 * response type passed in extends DataTypes.Error, so a handler can also read ErrorCode and
 * ErrorMessage from its argument.
 */
package com.ixtato.cntvweibo.web;

/**
 * The class is abstract but has no abstract methods, so it can only be instantiated through a
 * subclass, which may be anonymous.
 */
public abstract class Callback {

	/**
	 * Takes the bare Error type rather than a specific response type.
	 */
	public void onError(DataTypes.Error err) {
	}

	public void onLogin(DataTypes.Login login) {
	}

	public void onGetunreadnum(DataTypes.GetUnReadNum num) {
	}

	public void onGettimeline(DataTypes.GetTimeLine line) {
	}

	public void onAttention(DataTypes.Attention attention) {
	}

	public void onGetuserinfo(DataTypes.GetUserInfo userinfo) {
	}

	public void onSearchuser(DataTypes.Searchuser searchuser) {
	}

	public void onMsg(DataTypes.Msg msg) {
	}

	public void onDealatt(DataTypes.Dealatt att) {
	}

	public void onDealmsg(DataTypes.Dealmsg msg) {
	}

	public void onDealcomment(DataTypes.Dealcomment comment) {
	}

	public void onDealmblog(DataTypes.Dealmblog mblog) {
	}

	public void onGetmycomment(DataTypes.GetMyComment comment) {
	}

	public void onGetAttCommentList(DataTypes.GetAttcommentList commentList) {
	}

	public void onClearUnReadNum(DataTypes.ClearUnReadNum clear) {
	}

	public void onGetnewslist(DataTypes.GetNewsList list) {
	}

	public void onGetmblogcrnum(DataTypes.GetMblogcrNum num) {
	}

	public void onEditUserInfo(DataTypes.EditUserInfo editUserInfo) {

	}

	public void onGetUserMblogList(DataTypes.GetUserMblogList getUserMblogList) {

	}
	public void onGetsinglemblog(DataTypes.GetSingleMblog singleMblog){
		
	}
}
