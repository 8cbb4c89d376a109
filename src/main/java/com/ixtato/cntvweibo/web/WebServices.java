/*
 * Builds query-string URLs for a set of microblog server endpoints, fetches each reply as text and
 * copies its JSON into DataTypes result objects. Each public endpoint method first stores a fresh
 * result object in its own field. It then composes a URL from mUrl plus its own method name and
 * calls parseJson with a BaseActivity code, and parseJson fills that same field before the method
 * returns it. Whether the reply is missing, is a server error or succeeds, the outcome is written
 * onto the result object rather than thrown. getInstance hands out one shared instance, so every
 * call through it shares finalUrl and the result fields.
 */
package com.ixtato.cntvweibo.web;

import android.util.Log;

import com.ixtato.cntvweibo.BaseActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WebServices {
    /**
     * Base address that every endpoint URL starts with; the endpoint file name and query are
     * appended directly after it, so it has to end with a slash.
     */
    public String mUrl = "http://weibo-api.example/jinterface/";
    /**
     * Last URL built by any endpoint method, overwritten on every call; parseJson receives it as
     * an argument, so changing the field afterwards has no effect on a request already made.
     */
    public String finalUrl = "";
    
    static WebServices mWebServices;
    
    /**
     * Lazily creates the one shared instance on the first call and returns that same object on
     * every later call.
     */
    public static WebServices getInstance(){
        if(mWebServices == null){
            mWebServices = new WebServices();
        }
        return mWebServices;
    }
    /**
     * Result of the latest attention call; parseJson writes into it in place, so it has to be
     * assigned before parseJson runs.
     */
    DataTypes.Attention mAttention;
    /*
     * 关注
     */
    public DataTypes.Attention attention(String gsid,int pagesize, int page, int cat, int uid){
        
        mAttention = new DataTypes.Attention();
        // new Exception().getStackTrace()[0] is the frame of the method that created the
        // exception, so the path is this method's own name in lower case, and renaming the method
        // changes the server path. Example: attention("g1", 20, 1, 0, 5) gives mUrl +
        // "attention.php?c=android&gsid=g1&pagesize=20&page=1&cat=0&uid=5", with every value
        // appended verbatim.
        finalUrl = mUrl + new Exception().getStackTrace()[0].getMethodName().toLowerCase()+ ".php?c=android" 
                 + "&gsid=" + gsid
                 + "&pagesize=" + pagesize
                 + "&page=" + page
                 + "&cat=" + cat
                 + "&uid=" + uid;
        // Runs the request synchronously; on return mAttention holds either the parsed fields or
        // ErrorCode and ErrorMessage, never both from this call.
        parseJson(BaseActivity.ATTENTION, finalUrl);
        return mAttention;
    }
    DataTypes.ClearUnReadNum mClearUnReadNum;
    /*
     * 清除未读消息数
     */
    public DataTypes.ClearUnReadNum clearUnreadNum(String gsid,DataTypes.ClearUnReadNumType mClearUnReadNumType){
        
        mClearUnReadNum = new DataTypes.ClearUnReadNum();
        // The type object is joined through Java string conversion, so the text sent is whatever
        // its toString() returns.
        finalUrl = mUrl + new Exception().getStackTrace()[0].getMethodName().toLowerCase()+ ".php?c=android" 
                 + "&gsid=" + gsid
                 + "&type=" + mClearUnReadNumType;
                 
                 
        parseJson(BaseActivity.CLEARUNREADNUM, finalUrl);
        return mClearUnReadNum;
    }
    DataTypes.Dealatt mDealatt;
    /*
     * 添加/取消关注
     */
    public DataTypes.Dealatt dealAtt(String gsid,int uid,int act){
        mDealatt = new DataTypes.Dealatt();
        // dealAtt lower-cases to dealatt, so the request goes to dealatt.php; uid and act travel
        // as decimal integers.
        finalUrl = mUrl + new Exception().getStackTrace()[0].getMethodName().toLowerCase()+ ".php?c=android" 
                 + "&gsid=" + gsid
                 + "&uid=" + uid
                 + "&act=" + act;
        parseJson(BaseActivity.DEALATT, finalUrl);
        return mDealatt;
    }
    DataTypes.Dealcomment mDealcomment;
    /*
     * 	发布评论和回复
     */
    public DataTypes.Dealcomment dealComment(String gsid, String act, int srcid, String content){
        mDealcomment = new DataTypes.Dealcomment();
        // Example: dealComment("g1", "a", 7, "hi") produces mUrl +
        // "dealcomment.php?c=android&gsid=g1&act=a&srcid=7&content=hi".
        finalUrl = mUrl + new Exception().getStackTrace()[0].getMethodName().toLowerCase()+ ".php?c=android" 
                 + "&gsid=" + gsid
                 + "&act=" + act
                 + "&srcid=" + srcid
                 + "&content=" + content;
                 
        parseJson(BaseActivity.DEALCOMMENT, finalUrl);
        return mDealcomment;
    }
    DataTypes.Dealmblog mDealmblog;
    /*
     * 发布微博和转播微博
     */
    public DataTypes.Dealmblog dealMblog(String gsid, String act, String content, int cmt, String pic, int id){
        
        mDealmblog = new DataTypes.Dealmblog();
        // The query carries gsid, act, cmt, content and id in that order; on success parseJson
        // stores the server's mblogid alongside result and sid.
        finalUrl = mUrl + new Exception().getStackTrace()[0].getMethodName().toLowerCase()+ ".php?c=android" 
                 + "&gsid=" + gsid
                 + "&act=" + act
                 + "&cmt=" + cmt
                 + "&content=" + content
                 + "&id=" + id;
        parseJson(BaseActivity.DEALMBLOG, finalUrl);
        return mDealmblog;
    }
    DataTypes.Dealmsg mDealmsg;
    /*
     * 发送私信
     */
    public DataTypes.Dealmsg dealMsg(String gsid, String act, String content, int uid){
                
        mDealmsg = new DataTypes.Dealmsg();
        // The query ends with a fixed act=send pair after the content and uid values.
        finalUrl = mUrl + new Exception().getStackTrace()[0].getMethodName().toLowerCase()+ ".php?c=android" 
                 + "&gsid=" + gsid
                 + "&content=" + content
                 + "&uid=" + uid
                 + "&act=send";
              
        parseJson(BaseActivity.DEALMSG, finalUrl);
        return mDealmsg;
    }
    
    DataTypes.EditUserInfo mEditUserInfo;
    /*
     * 	编辑用户信息
     */
    public DataTypes.EditUserInfo editUserinfo(String gsid, int province, int city, int gender, String content){
        
        mEditUserInfo = new DataTypes.EditUserInfo();
        // The content argument is sent under the intro key, while province, city and gender are
        // sent as integers.
        finalUrl = mUrl + new Exception().getStackTrace()[0].getMethodName().toLowerCase()+ ".php?c=android" 
                 + "&gsid=" + gsid
                 + "&gender=" + gender
                 + "&province=" + province
                 + "&city=" + city
                 + "&intro=" + content;
                       
        // EDITUSERINFO is the only code whose reply envelope parseJson reads inside its own case
        // rather than before the switch, so an error reply reaches the errmsg branch only once rss
        // has been read there.
        parseJson(BaseActivity.EDITUSERINFO, finalUrl);
        return mEditUserInfo;
    }
    
	DataTypes.GetAttcommentList mGetAttcommentList;
    /*
     * 	评论列表
     */
	public DataTypes.GetAttcommentList getAttcommentList(String gsid, int srcid){
		
		mGetAttcommentList = new DataTypes.GetAttcommentList();
		finalUrl = mUrl + new Exception().getStackTrace()[0].getMethodName().toLowerCase()+ ".php?c=android" 
				 + "&gsid=" + gsid
				 + "&srcid=" + srcid;
				 
		// A reply with count 0 comes back with ErrorMessage set to the no-data text but without
		// ErrorCode being set, so callers must inspect the message as well as the code.
		parseJson(BaseActivity.GETATTCOMMENTLIST, finalUrl);
		
		return mGetAttcommentList;
	}
	
	DataTypes.GetMblogcrNum mGetmblogcrnum;
    /*
     * 	获取微博转发数、评论数 
     */
	public DataTypes.GetMblogcrNum getMblogcrNum(String gsid, int id){
		
		mGetmblogcrnum = new DataTypes.GetMblogcrNum();
		// Only gsid and the post id are sent; the reply supplies commentnum, rtnum and sid.
		finalUrl = mUrl + new Exception().getStackTrace()[0].getMethodName().toLowerCase()+ ".php?c=android" 
				 + "&gsid=" + gsid
				 + "&id=" + id;
				 
		parseJson(BaseActivity.GETMBLOGCRNUM, finalUrl);
		
		return mGetmblogcrnum;
	}
	
    DataTypes.GetMyComment mGetmycomment;
    /*
     * 	获取全部评论和回复
     */
	public DataTypes.GetMyComment getMycomment(String gsid, int pagesize, int page, int type){
		
		mGetmycomment = new DataTypes.GetMyComment();
		// type is passed through unchanged as an integer; pagesize and page select the slice of
		// the comment list.
		finalUrl = mUrl + new Exception().getStackTrace()[0].getMethodName().toLowerCase()+ ".php?c=android" 
				 + "&gsid=" + gsid
				 + "&pagesize=" + pagesize
				 + "&page=" + page
				 + "&type=" + type;
				 
		parseJson(BaseActivity.GETMYCOMMENT, finalUrl);
		
		return mGetmycomment;
	}
	
	DataTypes.GetNewsList mGetnewslist;
    /*
     * 	获取新闻列表
     */
	public DataTypes.GetNewsList getNewsList(String gsid, int pagesize, int page){
		
		mGetnewslist = new DataTypes.GetNewsList();
		// The reply's mblog array must be present even for an empty page, since parseJson reads it
		// without checking count first.
		finalUrl = mUrl + new Exception().getStackTrace()[0].getMethodName().toLowerCase()+ ".php?c=android" 
				 + "&gsid=" + gsid
				 + "&pagesize=" + pagesize
				 + "&page=" + page;
				 
		parseJson(BaseActivity.GETNEWSLIST, finalUrl);
		
		return mGetnewslist;
	}
	
	DataTypes.GetSingleMblog mGetsinglemblog;
    /*
     * 	获取单条微博信息
     */
	public DataTypes.GetSingleMblog getSingleMblog(String gsid, int mid){
		
		mGetsinglemblog = new DataTypes.GetSingleMblog();
		// The post id goes out under the mid key, while the reply's posts are read from an mblog
		// array.
		finalUrl = mUrl + new Exception().getStackTrace()[0].getMethodName().toLowerCase()+ ".php?c=android" 
				 + "&gsid=" + gsid
				 + "&mid=" + mid;
				 
		parseJson(BaseActivity.GETSINGLEMBLOG, finalUrl);
		
		return mGetsinglemblog;
	}
	
	DataTypes.GetTimeLine mGettimeline;
    /*
     * 	获取时间线
     */
	public DataTypes.GetTimeLine getTimeline(String gsid, int pagesize, int page){
		
		finalUrl = mUrl + new Exception().getStackTrace()[0].getMethodName().toLowerCase()+ ".php?c=android" 
				 + "&gsid=" + gsid
				 + "&pagesize=" + pagesize
				 + "&page=" + page;
				 
		// Unlike the other endpoints, the result starts as null and parseJson creates it only
		// after the reply's rss object has been read. So with no response, or a reply without rss,
		// this method returns null, and callers must test for that.
		mGettimeline = null;
		parseJson(BaseActivity.GETTIMELINE, finalUrl);
		
		return mGettimeline;
	}
	
	DataTypes.GetUnReadNum mGetunreadnum;
    /*
     * 	获取未读消息
     */
	public DataTypes.GetUnReadNum getUnreadNum(String gsid){
		
		mGetunreadnum = new DataTypes.GetUnReadNum();
		finalUrl = mUrl + new Exception().getStackTrace()[0].getMethodName().toLowerCase()+ ".php?c=android" 
				 + "&gsid=" + gsid;
				 
		parseJson(BaseActivity.GETUNREADNUM, finalUrl);
		
		return mGetunreadnum;
	}
	
	DataTypes.GetUserInfo mGetuserinfo;
    /*
     * 	获取用户信息
     */
	public DataTypes.GetUserInfo getUserinfo(String gsid, int uid, String nick){
		
		mGetuserinfo = new DataTypes.GetUserInfo();
		// A uid of 0 switches the lookup to the nick value. For example, getUserinfo("g1", 0,
		// "n1") sends "&gsid=g1&nick=n1", while uid 42 sends "&uid=42" and leaves nick out.
		if(uid == 0){
			finalUrl = mUrl + new Exception().getStackTrace()[0].getMethodName().toLowerCase()+ ".php?c=android" 
					+ "&gsid=" + gsid 
					+ "&nick=" + nick;
		}else {
			finalUrl = mUrl + new Exception().getStackTrace()[0].getMethodName().toLowerCase()+ ".php?c=android" 
					+ "&gsid=" + gsid
					+ "&uid=" + uid;
		}
		
		parseJson(BaseActivity.GETUSERINFO, finalUrl);
		
		return mGetuserinfo;
	}
	
    DataTypes.GetUserMblogList mGetusermbloglist;
    /*
     * 	获取用户微博列表（收藏）
     */
	public DataTypes.GetUserMblogList getUsermbloglist(String gsid, int pagesize, int page, int uid){
		
		finalUrl = mUrl + new Exception().getStackTrace()[0].getMethodName().toLowerCase()+ ".php?c=android" 
				 + "&gsid=" + gsid
				 + "&pagesize=" + pagesize
				 + "&page=" + page
				 + "&uid=" + uid;
				 
		// Created after the URL is built but still before parseJson, which is the ordering that
		// matters, because parseJson writes into this field.
		mGetusermbloglist = new DataTypes.GetUserMblogList();
		parseJson(BaseActivity.GETUSERMBLOGLIST, finalUrl);
		
		return mGetusermbloglist;
	}
	
    DataTypes.Login mLogin;
    /*
     * 登录接口
     */
	public DataTypes.Login login(String username, String password){
		
		// Login does not lower-case its method name and sends u and p instead of c=android and
		// gsid. The name login is already lower case, so the path is still login.php.
		finalUrl = mUrl 
				 + new Exception().getStackTrace()[0].getMethodName()
				 + ".php"
				 + "?u=" + username
				 + "&p=" + password;
				 
		mLogin = new DataTypes.Login();
		parseJson(BaseActivity.LOGIN, finalUrl);
		
		return mLogin;
	}
	

    DataTypes.Msg mMsg;
    /*
     * 私信
     */
	public DataTypes.Msg msg(String gsid, int pagesize, int page, String act, int uid){
		
		// Example: msg("g1", 10, 1, "0", 3) sends "&gsid=g1&pagesize=10&page=1&act=0&uid=3" to
		// msg.php.
		finalUrl = mUrl + new Exception().getStackTrace()[0].getMethodName().toLowerCase()+ ".php?c=android" 
				 + "&gsid=" + gsid
				 + "&pagesize=" + pagesize
				 + "&page=" + page
				 + "&act=" + act
				 + "&uid=" + uid;
				 
		mMsg = new DataTypes.Msg();
		// An act of "0" selects the MSG parser, which reads an mblog array into mBlog. Any other
		// value selects MSG1, which reads a msg array into mMsgDetail on the same result object.
		// act must not be null, since equals is called on it.
		if(act.equals("0")){
			parseJson(BaseActivity.MSG, finalUrl);
		}else {
			parseJson(BaseActivity.MSG1, finalUrl);
		}
		
		return mMsg;
	}
	

    DataTypes.Searchuser mSearchuser;
    /*
     * 搜索用户
     */
	public DataTypes.Searchuser searchuser(String gsid, String keyword, int pagesize, int page){
		
		// keyword is appended verbatim after gsid; the reply's info array becomes mInfo.
		finalUrl = mUrl + new Exception().getStackTrace()[0].getMethodName().toLowerCase()+ ".php?c=android" 
				 + "&gsid=" + gsid
				 + "&keyword=" + keyword
				 + "&pagesize=" + pagesize
				 + "&page=" + page;
				 
		mSearchuser = new DataTypes.Searchuser();
		parseJson(BaseActivity.SEARCHUSER, finalUrl);
		
		return mSearchuser;
	}
	
	
	/*
	 * json解析
	 */
	public void parseJson(int method, String mFinalUrl) {
		// Fetches the body and dispatches on method, which must be one of the BaseActivity codes
		// the endpoint methods pass. The matching result field must already exist, because every
		// branch writes into it in place; the timeline is the exception and is created below.
		String responseBody = responseMessage(mFinalUrl);
		if(responseBody == null){
			// The placeholder is replaced by the endpoint's own result object. This assignment
			// compiles only because each of those DataTypes results is a DataTypes.Error. For
			// GETTIMELINE no case matches, so the code and message land on the placeholder and are
			// dropped.
			DataTypes.Error mError = new DataTypes.Error();
			switch (method) {//无响应时错误记入本接口的结果（时间线仍返回null）
			case BaseActivity.ATTENTION: mError = mAttention; break;
			case BaseActivity.CLEARUNREADNUM: mError = mClearUnReadNum; break;
			case BaseActivity.DEALATT: mError = mDealatt; break;
			case BaseActivity.DEALCOMMENT: mError = mDealcomment; break;
			case BaseActivity.DEALMBLOG: mError = mDealmblog; break;
			case BaseActivity.DEALMSG: mError = mDealmsg; break;
			case BaseActivity.EDITUSERINFO: mError = mEditUserInfo; break;
			case BaseActivity.GETATTCOMMENTLIST: mError = mGetAttcommentList; break;
			case BaseActivity.GETMBLOGCRNUM: mError = mGetmblogcrnum; break;
			case BaseActivity.GETMYCOMMENT: mError = mGetmycomment; break;
			case BaseActivity.GETNEWSLIST: mError = mGetnewslist; break;
			case BaseActivity.GETSINGLEMBLOG: mError = mGetsinglemblog; break;
			case BaseActivity.GETUNREADNUM: mError = mGetunreadnum; break;
			case BaseActivity.GETUSERINFO: mError = mGetuserinfo; break;
			case BaseActivity.GETUSERMBLOGLIST: mError = mGetusermbloglist; break;
			case BaseActivity.LOGIN: mError = mLogin; break;
			case BaseActivity.MSG: case BaseActivity.MSG1: mError = mMsg; break;
			case BaseActivity.SEARCHUSER: mError = mSearchuser; break;
			}
			// 100000 with the server-error text is the code used when no body came back at all;
			// errno values sent by the server are copied separately in the catch branch below.
			mError.ErrorCode = 100000;
			mError.ErrorMessage = "服务器错误";//错误信息	
		}else {
			
			// nextValue reads the first JSON value in the body. Casting it to JSONObject throws
			// ClassCastException when that value is an array or a bare string, so such bodies go
			// down the same catch path as malformed JSON.
			JSONTokener jsonParser = new JSONTokener(responseBody);
			JSONObject rss = null;
			try {
				// For every code but EDITUSERINFO the envelope is read here, so rss is set before
				// any field access and is available to the error branch if a later read fails.
				if(method != BaseActivity.EDITUSERINFO){//编辑用户信息接口，此处不同
					JSONObject events = (JSONObject) jsonParser.nextValue();
					rss = events.getJSONObject("rss");
				}
				
				switch (method) {
				case BaseActivity.LOGIN://登录接口
					
					mLogin.sid = rss.getString("sid");
					// uid arrives as text and is converted with Integer.parseInt; a
					// NumberFormatException from it is not among the caught exception types and
					// propagates to the caller.
					mLogin.uid = Integer.parseInt(rss.getString("uid"));//用户ID
					mLogin.nick = rss.getString("nick");//用户昵称
					mLogin.gsid = rss.getString("gsid");
					mLogin.msgurl = rss.getString("msgurl");//私信图片地址
					mLogin.status = rss.getInt("status");//用户行为标志位
					mLogin.url = rss.getString("url");//分享链接
					
					break;
				case BaseActivity.ATTENTION://关注接口
					
					// Fields are written in reading order, so a failure partway leaves the earlier
					// ones set on the result. A count of 0 skips the info array entirely, leaving
					// mInfo as it was.
					mAttention.count = rss.getInt("count");//结果集数量count(以下在内)            
					mAttention.sid = rss.getString("sid");		 
					
					if(mAttention.count != 0){
						JSONArray info = rss.getJSONArray("info");
						mAttention.mInfo = new DataTypes.Info[info.length()];
						
						for (int i = 0; i < info.length(); i++) {
							// opt(i) returns the raw element; the cast requires each entry to be
							// an object, otherwise a ClassCastException ends parsing through the
							// catch.
							JSONObject infoObj = (JSONObject)info.opt(i);
							// Each entry is printed to standard output before its fields are
							// copied.
							System.out.println(infoObj.toString());
							
							mAttention.mInfo[i] = new DataTypes.Info();
							mAttention.mInfo[i].uid = infoObj.getInt("uid");//用户ID
							mAttention.mInfo[i].nick = infoObj.getString("nick");//用户昵称
							mAttention.mInfo[i].content = infoObj.getString("content");//微博内容
							mAttention.mInfo[i].time = infoObj.getString("time");//微博发布时间
							mAttention.mInfo[i].content = infoObj.getString("content");//微博正文
							mAttention.mInfo[i].gender = infoObj.getInt("gender");//用户性别
							mAttention.mInfo[i].num = infoObj.getInt("num");
							mAttention.mInfo[i].portrait = infoObj.getString("portrait");//用户头像
							mAttention.mInfo[i].relation = infoObj.getInt("relation");//用户关系
						}
					}
					
					break;
				case BaseActivity.CLEARUNREADNUM://清除未读消息数接口
					
					mClearUnReadNum.result = rss.getInt("result");//是否清空
					mClearUnReadNum.sid = rss.getString("sid");

					
					break;
				case BaseActivity.DEALATT://取消/添加关注接口
					
					mDealatt.result = rss.getInt("result");             
					mDealatt.sid = rss.getString("sid");

					
					break;
				case BaseActivity.DEALCOMMENT://评论、回复接口
					
					mDealcomment.result = rss.getInt("result");             
					mDealcomment.sid = rss.getString("sid");

					break;
				case BaseActivity.DEALMBLOG://发布微博接口
					
					mDealmblog.sid = rss.getString("sid");             
					mDealmblog.result = rss.getInt("result");             
					mDealmblog.mblogid = rss.getString("mblogid");
					
					break;
				case BaseActivity.DEALMSG://发送私信接口
					
					mDealmsg.result = rss.getInt("result");             
					mDealmsg.sid = rss.getString("sid");
					
					break;
				case BaseActivity.EDITUSERINFO://编辑用户信息接口
					
					// The envelope for this endpoint is read only here. If the body is not an
					// object containing rss, the catch finds rss null and only logs, leaving
					// mEditUserInfo without an error code.
					JSONObject events1 = (JSONObject) jsonParser.nextValue();
					rss = events1.getJSONObject("rss");
					
					mEditUserInfo.nick = rss.getString("nick");//用户昵称    
					
					break;
				case BaseActivity.GETATTCOMMENTLIST://评论列表接口
					
					mGetAttcommentList.sid = rss.getString("sid");             
					mGetAttcommentList.count = rss.getInt("count");//结果集数量count(以下在内)
					
					// Only ErrorMessage is set for an empty list; srcuid, srcid and the comment
					// array are read only when count is nonzero.
					if(mGetAttcommentList.count == 0){	
						mGetAttcommentList.ErrorMessage = "暂无数据";
					}else {
						mGetAttcommentList.srcuid = rss.getInt("srcuid");//微博用户ID
						mGetAttcommentList.srcid = rss.getInt("srcid");//微博ID
						
						JSONArray comment = rss.getJSONArray("comment");
						mGetAttcommentList.mComment = new DataTypes.Comment[comment.length()];
						
						for (int i = 0; i < comment.length(); i++) {
							JSONObject commentObj = (JSONObject)comment.opt(i);
							System.out.println(commentObj.toString());
							
							mGetAttcommentList.mComment[i] = new DataTypes.Comment();
							// The comment uid is kept as text, while cmtid, cmtuid and commentrt
							// are read as integers.
							mGetAttcommentList.mComment[i].uid = commentObj.getString("uid");
							mGetAttcommentList.mComment[i].nick = commentObj.getString("nick");
							mGetAttcommentList.mComment[i].content = commentObj.getString("content");
							mGetAttcommentList.mComment[i].time = commentObj.getString("time");
							mGetAttcommentList.mComment[i].content = commentObj.getString("content");
							mGetAttcommentList.mComment[i].conick = commentObj.getString("conick");
							mGetAttcommentList.mComment[i].cmtid = commentObj.getInt("cmtid");	
							mGetAttcommentList.mComment[i].cmtuid = commentObj.getInt("cmtuid");
							mGetAttcommentList.mComment[i].commentrt = commentObj.getInt("commentrt");
						}
					}
					
				
					
					break;
				case BaseActivity.GETMBLOGCRNUM://获取微博转发数、评论数接口
                    
					mGetmblogcrnum.commentnum = rss.getInt("commentnum");//评论数
                    mGetmblogcrnum.rtnum = rss.getInt("rtnum");//转发数
                    mGetmblogcrnum.sid = rss.getString("sid");
					
					break;
				case BaseActivity.GETMYCOMMENT://获取全部评论和回复接口
				
					mGetmycomment.count = rss.getInt("count");//结果集数量count(以下在内)
		    		mGetmycomment.sid = rss.getString("sid");
		             
		    		// No count check here: the msg array must be present even when count is 0.
		    		// Otherwise the JSONException sends parsing to the error branch after count
		    		// and sid have already been set.
		    		JSONArray msg = rss.getJSONArray("msg");//评论列表msg(以下在内)
		    		mGetmycomment.mMsgComment = new DataTypes.MsgComment[msg.length()];
		    		for (int i = 0; i < msg.length(); i++) {
						JSONObject msgObj = (JSONObject)msg.opt(i);
						System.out.println(msgObj.toString());
						
						mGetmycomment.mMsgComment[i] = new DataTypes.MsgComment();
						mGetmycomment.mMsgComment[i].mbloguid = msgObj.getInt("mbloguid");
						mGetmycomment.mMsgComment[i].mblogid = msgObj.getInt("mblogid");
						mGetmycomment.mMsgComment[i].mblognick = msgObj.getString("mblognick");
						mGetmycomment.mMsgComment[i].mblogcontent = msgObj.getString("mblogcontent");
						mGetmycomment.mMsgComment[i].commentid = msgObj.getInt("commentid");
						mGetmycomment.mMsgComment[i].commentuid = msgObj.getInt("commentuid");
						mGetmycomment.mMsgComment[i].commentnick = msgObj.getString("commentnick");
						mGetmycomment.mMsgComment[i].commentportrait = msgObj.getString("commentportrait");
						mGetmycomment.mMsgComment[i].commentcontent = msgObj.getString("commentcontent");	
						mGetmycomment.mMsgComment[i].commenttime = msgObj.getString("commenttime");	
					}
		    	
					
					break;	
				case BaseActivity.GETNEWSLIST://获取新闻列表接口
			
					mGetnewslist.count = rss.getInt("count");//结果集数量count(以下在内)
					mGetnewslist.sid = rss.getString("sid");
	    		     
	    			// As with the comment list, the mblog array is read unconditionally, so an
	    			// empty page still needs an empty array in the reply.
	    			JSONArray newsMblog = rss.getJSONArray("mblog");//微博列表mblog(以下在内)
	    			mGetnewslist.mBlog = new DataTypes.MBlog[newsMblog.length()];
	    			for (int i = 0; i < newsMblog.length(); i++) {
						JSONObject mblogObj = (JSONObject)newsMblog.opt(i);
						System.out.println(mblogObj.toString());
						
						mGetnewslist.mBlog[i] = new DataTypes.MBlog();
						mGetnewslist.mBlog[i].uid = mblogObj.getString("uid");
						mGetnewslist.mBlog[i].mblogid = mblogObj.getInt("mblogid");
						mGetnewslist.mBlog[i].nick = mblogObj.getString("nick");
						mGetnewslist.mBlog[i].portrait = mblogObj.getString("portrait");
						mGetnewslist.mBlog[i].content = mblogObj.getString("content");
						// The news list reads time as an integer and stores its decimal text, e.g.
						// 12345 becomes "12345". The single-post and timeline cases read it
						// directly as a string.
						mGetnewslist.mBlog[i].time = String.valueOf(mblogObj.getInt("time"));
						mGetnewslist.mBlog[i].source = mblogObj.getString("source");
						mGetnewslist.mBlog[i].rtrootuid = mblogObj.getInt("rtrootuid");
						mGetnewslist.mBlog[i].rtrootid = mblogObj.getInt("rtrootid");
						mGetnewslist.mBlog[i].rtrootnick = mblogObj.getString("rtrootnick");
						mGetnewslist.mBlog[i].rtreason = mblogObj.getString("rtreason");
						mGetnewslist.mBlog[i].pic = mblogObj.getString("pic");	
						mGetnewslist.mBlog[i].rtnum = mblogObj.getInt("rtnum");	
						mGetnewslist.mBlog[i].commentnum = mblogObj.getInt("commentnum");	
						mGetnewslist.mBlog[i].isnews = mblogObj.getInt("isnews");	
						
						// Only entries flagged with isnews 1 carry a links array. For them
						// mLinkTitle gets one LinkTitle per link, so two links give an array of
						// length 2 filled at indexes 0 and 1; other entries leave mLinkTitle
						// untouched.
						if(mblogObj.getInt("isnews") == 1){
							JSONArray links = mblogObj.getJSONArray("links");//摘要内容links（以下在内）
							mGetnewslist.mBlog[i].mLinkTitle = new DataTypes.LinkTitle[links.length()];
							
							for (int j = 0; j < mGetnewslist.mBlog[i].mLinkTitle.length; j++) {
	
								mGetnewslist.mBlog[i].mLinkTitle[j] = new DataTypes.LinkTitle();
								JSONObject linksObj = (JSONObject)links.opt(j);
								mGetnewslist.mBlog[i].mLinkTitle[j].title = linksObj.getString("title");//摘要标题
								mGetnewslist.mBlog[i].mLinkTitle[j].link = linksObj.getString("link");//摘要内容链接
							}
						}
		    	
		    		}
	    			
					
					break;		
				case BaseActivity.GETSINGLEMBLOG://获取单条微博信息接口
				
					mGetsinglemblog.count = rss.getInt("count");//结果集数量(以下在内)
					mGetsinglemblog.sid = rss.getString("sid");
	    		     
	    			// The single-post reply uses the same mblog array shape as the news list, so
	    			// mBlog normally holds one entry but is sized from whatever length the reply
	    			// carries.
	    			JSONArray singleMblog = rss.getJSONArray("mblog");//微博列表mblog(以下在内)
	    			mGetsinglemblog.mBlog = new DataTypes.MBlog[singleMblog.length()];
	    			for (int i = 0; i < singleMblog.length(); i++) {
						JSONObject mblogObj = (JSONObject)singleMblog.opt(i);
						System.out.println(mblogObj.toString());
						
						mGetsinglemblog.mBlog[i] = new DataTypes.MBlog();
						mGetsinglemblog.mBlog[i].uid = mblogObj.getString("uid");
						mGetsinglemblog.mBlog[i].mblogid = mblogObj.getInt("mblogid");
						mGetsinglemblog.mBlog[i].nick = mblogObj.getString("nick");
						mGetsinglemblog.mBlog[i].portrait = mblogObj.getString("portrait");
						mGetsinglemblog.mBlog[i].content = mblogObj.getString("content");
						// Here time is read with getString, unlike the news and favourite lists,
						// which read it as an integer.
						mGetsinglemblog.mBlog[i].time = mblogObj.getString("time");
						mGetsinglemblog.mBlog[i].source = mblogObj.getString("source");
						mGetsinglemblog.mBlog[i].rtrootuid = mblogObj.getInt("rtrootuid");
						mGetsinglemblog.mBlog[i].rtrootid = mblogObj.getInt("rtrootid");
						mGetsinglemblog.mBlog[i].rtrootnick = mblogObj.getString("rtrootnick");
						mGetsinglemblog.mBlog[i].rtreason = mblogObj.getString("rtreason");
						mGetsinglemblog.mBlog[i].pic = mblogObj.getString("pic");
						mGetsinglemblog.mBlog[i].rtnum = mblogObj.getInt("rtnum");	
						mGetsinglemblog.mBlog[i].commentnum = mblogObj.getInt("commentnum");	
						mGetsinglemblog.mBlog[i].isnews = mblogObj.getInt("isnews");	
						
						if(mblogObj.getInt("isnews") == 1){
							JSONArray links = mblogObj.getJSONArray("links");//摘要内容links（以下在内）
							mGetsinglemblog.mBlog[i].mLinkTitle = new DataTypes.LinkTitle[links.length()];
							
							for (int j = 0; j < mGetsinglemblog.mBlog[i].mLinkTitle.length; j++) {
	
								mGetsinglemblog.mBlog[i].mLinkTitle[j] = new DataTypes.LinkTitle();
								JSONObject linksObj = (JSONObject)links.opt(j);
								mGetsinglemblog.mBlog[i].mLinkTitle[j].title = linksObj.getString("title");//摘要标题
								mGetsinglemblog.mBlog[i].mLinkTitle[j].link = linksObj.getString("link");//摘要内容链接
							}
						}
		    	
		    		}
	    			
					
					break;				
				case BaseActivity.GETTIMELINE://获取时间线接口
					
					// The timeline object is created only here, after rss was read, so getTimeline
					// returns null whenever parsing failed before this point or no body arrived.
					mGettimeline = new DataTypes.GetTimeLine();	
					mGettimeline.count = rss.getInt("count");//结果集数量count(以下在内)
					mGettimeline.sid = rss.getString("sid");
										
					// The mblog array is read only for a nonzero count; an empty timeline instead
					// carries the no-data text in ErrorMessage.
					if(mGettimeline.count != 0){
						JSONArray mblog = rss.getJSONArray("mblog");//微博列表mblog(以下在内)
						mGettimeline.mBlog = new DataTypes.MBlog[mblog.length()];
						
						for (int i = 0; i < mblog.length(); i++) {
							JSONObject mblogObj = (JSONObject)mblog.opt(i);
							System.out.println(mblogObj.toString());
							
							mGettimeline.mBlog[i] = new DataTypes.MBlog();
							mGettimeline.mBlog[i].uid = mblogObj.getString("uid");
							// Timeline entries read vip, but unlike the news list they do not read
							// rtrootuid.
							mGettimeline.mBlog[i].vip = mblogObj.getInt("vip");
							mGettimeline.mBlog[i].mblogid = mblogObj.getInt("mblogid");
							mGettimeline.mBlog[i].nick = mblogObj.getString("nick");
							mGettimeline.mBlog[i].portrait = mblogObj.getString("portrait");
							mGettimeline.mBlog[i].content = mblogObj.getString("content");
							mGettimeline.mBlog[i].time = mblogObj.getString("time");
							mGettimeline.mBlog[i].rtreason = mblogObj.getString("rtreason");
							mGettimeline.mBlog[i].rtrootnick = mblogObj.getString("rtrootnick");
							mGettimeline.mBlog[i].rtrootid = mblogObj.getInt("rtrootid");
							mGettimeline.mBlog[i].source = mblogObj.getString("source");
							mGettimeline.mBlog[i].pic = mblogObj.getString("pic");	
							mGettimeline.mBlog[i].rtnum = mblogObj.getInt("rtnum");	
							mGettimeline.mBlog[i].commentnum = mblogObj.getInt("commentnum");	
							mGettimeline.mBlog[i].isnews = mblogObj.getInt("isnews");
							
							if(mblogObj.getInt("isnews") == 1){
								JSONArray links = mblogObj.getJSONArray("links");//摘要内容links（以下在内）
								mGettimeline.mBlog[i].mLinkTitle = new DataTypes.LinkTitle[links.length()];
								
								for (int j = 0; j < mGettimeline.mBlog[i].mLinkTitle.length; j++) {
		
									mGettimeline.mBlog[i].mLinkTitle[j] = new DataTypes.LinkTitle();
									JSONObject linksObj = (JSONObject)links.opt(j);
									mGettimeline.mBlog[i].mLinkTitle[j].title = linksObj.getString("title");//摘要标题
									mGettimeline.mBlog[i].mLinkTitle[j].link = linksObj.getString("link");//摘要内容链接
								}
							}
			    	
			    		}
					}else {
						mGettimeline.ErrorMessage = "暂无数据";
					}
	    			
					
					break;		
					
				case BaseActivity.GETUNREADNUM://获取未读消息接口
			
					// All six counters and sid are required; a missing key stops parsing there,
					// with the counters read before it already set.
					mGetunreadnum.atmsg = rss.getInt("atmsg");//@我评论
					mGetunreadnum.comment = rss.getInt("comment");//评论数
					mGetunreadnum.mblog = rss.getInt("mblog");//微博数(微博关注列表微博条数)
					mGetunreadnum.message = rss.getInt("message");//私信数
					mGetunreadnum.newfans = rss.getInt("newfans");//新增粉丝数
					mGetunreadnum.newmblog = rss.getInt("newmblog");//新增微博数
					mGetunreadnum.sid = rss.getString("sid");
					
					break;	
				case BaseActivity.GETUSERINFO://获取用户信息接口
					
					// city, province, relation, remark and tags are stored as strings, while the
					// counts, uid, gender and vip are read as integers.
					mGetuserinfo.city = rss.getString("city");//所在城市id(特指未设定城市id)
					mGetuserinfo.attmenum = rss.getInt("attmenum");//关注总数
					mGetuserinfo.favblognum = rss.getInt("favblognum");//收藏新闻数目
					mGetuserinfo.favhotwordnum = rss.getInt("favhotwordnum");//收藏热词数目
					mGetuserinfo.mblognum = rss.getInt("mblognum");//微博总量
					mGetuserinfo.meattnum = rss.getInt("meattnum");
					mGetuserinfo.gender = rss.getInt("gender");//用户性别
					mGetuserinfo.intro = rss.getString("intro");//用户简介
					mGetuserinfo.msn = rss.getString("msn");//个人主页路径
					mGetuserinfo.nick = rss.getString("nick");//用户昵称
					mGetuserinfo.portrait = rss.getString("portrait");//用户头像
					mGetuserinfo.province = rss.getString("province");//所在省份id(特指未设定城市id)
					mGetuserinfo.relation = rss.getString("relation");//用户关系
					mGetuserinfo.remark = rss.getString("remark");
					mGetuserinfo.tags = rss.getString("tags");//用户标签
					mGetuserinfo.uid = rss.getInt("uid");//用户ID
					mGetuserinfo.vip = rss.getInt("vip");//vip信息
					mGetuserinfo.viptitle = rss.getString("viptitle");
					
					break;
				case BaseActivity.GETUSERMBLOGLIST://获取用户微博列表（收藏）接口
					
					mGetusermbloglist.sid = rss.getString("sid");
					mGetusermbloglist.count = rss.getInt("count");//结果集数量count(以下在内)
					
					
					// As with the timeline, the mblog array is read only for a nonzero count; this
					// list also copies each entry's favid.
					if(mGetusermbloglist.count != 0){
			    		JSONArray mblog = rss.getJSONArray("mblog");//微博列表mblog(以下在内)
			    		mGetusermbloglist.mBlog = new DataTypes.MBlog[mblog.length()];
			    		for (int i = 0; i < mblog.length(); i++) {
			    			JSONObject mblogObj = (JSONObject)mblog.opt(i);
							System.out.println(mblogObj.toString());
							
							mGetusermbloglist.mBlog[i] = new DataTypes.MBlog();
							mGetusermbloglist.mBlog[i].uid = mblogObj.getString("uid");
							mGetusermbloglist.mBlog[i].favid = mblogObj.getString("favid");
							mGetusermbloglist.mBlog[i].mblogid = mblogObj.getInt("mblogid");
							mGetusermbloglist.mBlog[i].nick = mblogObj.getString("nick");
							mGetusermbloglist.mBlog[i].portrait = mblogObj.getString("portrait");
							mGetusermbloglist.mBlog[i].content = mblogObj.getString("content");
							mGetusermbloglist.mBlog[i].time = String.valueOf(mblogObj.getInt("time"));
							mGetusermbloglist.mBlog[i].source = mblogObj.getString("source");
							mGetusermbloglist.mBlog[i].rtrootuid = mblogObj.getInt("rtrootuid");
							mGetusermbloglist.mBlog[i].rtrootid = mblogObj.getInt("rtrootid");
							mGetusermbloglist.mBlog[i].rtrootnick = mblogObj.getString("rtrootnick");
							mGetusermbloglist.mBlog[i].rtreason = mblogObj.getString("rtreason");
							mGetusermbloglist.mBlog[i].pic = mblogObj.getString("pic");	
							mGetusermbloglist.mBlog[i].rtnum = mblogObj.getInt("rtnum");	
							mGetusermbloglist.mBlog[i].commentnum = mblogObj.getInt("commentnum");
							mGetusermbloglist.mBlog[i].isnews = mblogObj.getInt("isnews");	
							
							if(mblogObj.getInt("isnews") == 1){
								JSONArray links = mblogObj.getJSONArray("links");//摘要内容links（以下在内）
								mGetusermbloglist.mBlog[i].mLinkTitle = new DataTypes.LinkTitle[links.length()];
								
								for (int j = 0; j < mGetusermbloglist.mBlog[i].mLinkTitle.length; j++) {
		
									mGetusermbloglist.mBlog[i].mLinkTitle[j] = new DataTypes.LinkTitle();
									JSONObject linksObj = (JSONObject)links.opt(j);
									mGetusermbloglist.mBlog[i].mLinkTitle[j].title = linksObj.getString("title");//摘要标题
									mGetusermbloglist.mBlog[i].mLinkTitle[j].link = linksObj.getString("link");//摘要内容链接
								}
							}
			    	
			    		}
			    	}
					
					
					break;
					
				case BaseActivity.MSG://公共私信接口
					
					// No count check here, so the mblog array must exist even when it is empty.
					mMsg.count = rss.getInt("count");//结果集数量count(以下在内)
					mMsg.sid = rss.getString("sid");
					
					JSONArray msgMblog = rss.getJSONArray("mblog");//微博列表mblog(以下在内)
		    		mMsg.mBlog = new DataTypes.MBlog[msgMblog.length()];
		    		for (int i = 0; i < msgMblog.length(); i++) {
		    			JSONObject mblogObj = (JSONObject)msgMblog.opt(i);
						System.out.println(mblogObj.toString());
						
						mMsg.mBlog[i] = new DataTypes.MBlog();
						mMsg.mBlog[i].uid = mblogObj.getString("uid");
						mMsg.mBlog[i].favid = mblogObj.getString("favid");
						mMsg.mBlog[i].mblogid = mblogObj.getInt("mblogid");
						mMsg.mBlog[i].nick = mblogObj.getString("nick");
						mMsg.mBlog[i].portrait = mblogObj.getString("portrait");
						mMsg.mBlog[i].vip = mblogObj.getInt("vip");
						mMsg.mBlog[i].content = mblogObj.getString("content");
						mMsg.mBlog[i].time = mblogObj.getString("time");
						mMsg.mBlog[i].source = mblogObj.getString("source");
						mMsg.mBlog[i].rtrootid = mblogObj.getInt("rtrootid");
						
						// Entries with rtrootid 0 skip the three forward fields, so this loop
						// never sets them for such entries; rtnum and commentnum are read for
						// every entry.
						if(mMsg.mBlog[i].rtrootid != 0){
							mMsg.mBlog[i].rtrootuid = mblogObj.getInt("rtrootuid");
							mMsg.mBlog[i].rtrootnick = mblogObj.getString("rtrootnick");
							mMsg.mBlog[i].rtreason = mblogObj.getString("rtreason");
						}
						mMsg.mBlog[i].rtnum = mblogObj.getInt("rtnum");	
						mMsg.mBlog[i].commentnum = mblogObj.getInt("commentnum");
		    	
		    		}
					
					break;	
					
				case BaseActivity.MSG1://单人私信接口
					
					// MSG1 shares mMsg with MSG but fills mMsgDetail instead of mBlog, so which
					// array is populated depends on the act value the caller sent.
					mMsg.count = rss.getInt("count");//结果集数量count(以下在内)
					mMsg.sid = rss.getString("sid");
					
				
					JSONArray msgList = rss.getJSONArray("msg");//Msg列表msg(以下在内)
					mMsg.mMsgDetail = new DataTypes.MsgDetail[msgList.length()];
		    		for (int i = 0; i < msgList.length(); i++) {
		    			JSONObject msgObj = (JSONObject)msgList.opt(i);
						System.out.println(msgObj.toString());
						
						mMsg.mMsgDetail[i] = new DataTypes.MsgDetail();
						mMsg.mMsgDetail[i].uid = msgObj.getInt("uid");
						mMsg.mMsgDetail[i].nick = msgObj.getString("nick");
						mMsg.mMsgDetail[i].portrait = msgObj.getString("portrait");
						mMsg.mMsgDetail[i].content = msgObj.getString("content");
						mMsg.mMsgDetail[i].time = msgObj.getString("time");
						mMsg.mMsgDetail[i].type = msgObj.getInt("type");
						// msgid is kept as text, while uid and type are read as integers.
						mMsg.mMsgDetail[i].msgid = msgObj.getString("msgid");
		    	
		    		}
					
					break;	
					
				case BaseActivity.SEARCHUSER://搜索用户接口
					
		    		mSearchuser.count = rss.getInt("count");//结果集数量count(以下在内)
		    		mSearchuser.sid = rss.getString("sid");
		             
		    		// The info array is read without a count check; each entry needs uid, nick,
		    		// gender, num, portrait and relation.
		    		JSONArray info = rss.getJSONArray("info");//用户信息info(以下在内) 
		    		mSearchuser.mInfo = new DataTypes.Info[info.length()];
		    		
		    		for (int i = 0; i < info.length(); i++) {
		    			JSONObject infoObj = (JSONObject)info.opt(i);
						System.out.println(infoObj.toString());
						
						mSearchuser.mInfo[i] = new DataTypes.Info();
		    			mSearchuser.mInfo[i].uid = infoObj.getInt("uid");
		    			mSearchuser.mInfo[i].nick = infoObj.getString("nick");
		    			mSearchuser.mInfo[i].gender = infoObj.getInt("gender");
		    			mSearchuser.mInfo[i].num = infoObj.getInt("num");
		    			mSearchuser.mInfo[i].portrait = infoObj.getString("portrait");
		    			mSearchuser.mInfo[i].relation = infoObj.getInt("relation");
		    		}
					
					break;

				default:
					break;
				}
				
			} catch (JSONException | ClassCastException e) {//不是JSON对象的回复（如HTML错误页）同样按解析失败处理
				// errno and errmsg are read from rss only if the envelope was reached. Each case
				// copies them onto its endpoint's result and returns, so the log lines further
				// down run only when no server error could be recorded.
				try {
					// org.json getString throws when the key is absent rather than returning null.
					// So a reply without errmsg goes to the inner catch and is only logged, and
					// the else branch runs only when rss is null.
					if(rss != null && rss.getString("errmsg") != null){
						switch (method) {
						case BaseActivity.LOGIN://登录接口
							
							// errno is read before errmsg is stored, so a reply that has errmsg
							// but no errno leaves both fields unchanged and falls through to the
							// inner catch.
							mLogin.ErrorCode = rss.getInt("errno");
							mLogin.ErrorMessage = rss.getString("errmsg");
							
							
							return;
						case BaseActivity.ATTENTION://关注接口
							
							mAttention.ErrorCode = rss.getInt("errno");//错误码
							mAttention.ErrorMessage = rss.getString("errmsg");//错误信息
							
														
							return;
						case BaseActivity.CLEARUNREADNUM://清除未读消息数接口
							
							mClearUnReadNum.ErrorCode = rss.getInt("errno");//错误码
							mClearUnReadNum.ErrorMessage = rss.getString("errmsg");//错误信息
							
							
							return;
						case BaseActivity.DEALATT://取消/添加关注接口
							
							
							mDealatt.ErrorCode = rss.getInt("errno");//错误码
							mDealatt.ErrorMessage = rss.getString("errmsg");//错误信息
							
							
							return;
						case BaseActivity.DEALCOMMENT://评论、回复接口
							
							mDealcomment.ErrorCode = rss.getInt("errno");//错误码
							mDealcomment.ErrorMessage = rss.getString("errmsg");//错误信息
							
							return;
						case BaseActivity.DEALMBLOG://发布微博接口
							
							mDealmblog.ErrorCode = rss.getInt("errno");//错误码
							mDealmblog.ErrorMessage = rss.getString("errmsg");//错误信息
							
							return;
						case BaseActivity.DEALMSG://发送私信接口
							
							mDealmsg.ErrorCode = rss.getInt("errno");//错误码
							mDealmsg.ErrorMessage = rss.getString("errmsg");//错误信息
							
							return;
						case BaseActivity.EDITUSERINFO://编辑用户信息接口
							
							mEditUserInfo.ErrorCode = rss.getInt("errno");//错误码
							mEditUserInfo.ErrorMessage = rss.getString("errmsg");//错误信息
							
							return;
						case BaseActivity.GETATTCOMMENTLIST://评论列表接口
							
							mGetAttcommentList.ErrorCode = rss.getInt("errno");//错误码
							mGetAttcommentList.ErrorMessage = rss.getString("errmsg");//错误信息
							
							return;
						case BaseActivity.GETMBLOGCRNUM://获取微博转发数、评论数	接口
							
							mGetmblogcrnum.ErrorCode = rss.getInt("errno");//错误码
							mGetmblogcrnum.ErrorMessage = rss.getString("errmsg");//错误信息
							
							return;
						case BaseActivity.GETMYCOMMENT://获取全部评论和回复接口
						
							mGetmycomment.ErrorCode = rss.getInt("errno");//错误码
							mGetmycomment.ErrorMessage = rss.getString("errmsg");//错误信息
							
							return;	
							
						case BaseActivity.GETNEWSLIST://获取新闻列表 接口
					
							mGetnewslist.ErrorCode = rss.getInt("errno");//错误码
							mGetnewslist.ErrorMessage = rss.getString("errmsg");//错误信息
							
							return;	
							
						case BaseActivity.GETSINGLEMBLOG://获取单条微博信息 接口
					
							mGetsinglemblog.ErrorCode = rss.getInt("errno");//错误码
							mGetsinglemblog.ErrorMessage = rss.getString("errmsg");//错误信息
							
							return;	
							
						case BaseActivity.GETTIMELINE://获取时间线 接口
							
							// When rss is non-null, the success branch has already created
							// mGettimeline as its first step, so this write always has an object
							// to land on.
							mGettimeline.ErrorCode = rss.getInt("errno");//错误码
							mGettimeline.ErrorMessage = rss.getString("errmsg");//错误信息
							
							return;
							
						case BaseActivity.GETUNREADNUM://获取未读消息 接口
							
							mGetunreadnum.ErrorCode = rss.getInt("errno");//错误码
							mGetunreadnum.ErrorMessage = rss.getString("errmsg");//错误信息
							
							
							return;	
							
						case BaseActivity.GETUSERINFO://获取用户信息 接口
							
							mGetuserinfo.ErrorCode = rss.getInt("errno");//错误码
							mGetuserinfo.ErrorMessage = rss.getString("errmsg");//错误信息
							
							return;
							
						case BaseActivity.GETUSERMBLOGLIST://获取用户微博列表（收藏）接口
							
							mGetusermbloglist.ErrorCode = rss.getInt("errno");//错误码
							mGetusermbloglist.ErrorMessage = rss.getString("errmsg");//错误信息
							
							return;
							
						case BaseActivity.MSG://公共私信接口
							
							mMsg.ErrorCode = rss.getInt("errno");//错误码
							mMsg.ErrorMessage = rss.getString("errmsg");//错误信息
							
							return;	
						case BaseActivity.MSG1://单人私信接口

							mMsg.ErrorCode = rss.getInt("errno");//错误码
							mMsg.ErrorMessage = rss.getString("errmsg");//错误信息
							
							return;		
							
						case BaseActivity.SEARCHUSER://搜索用户接口

							mSearchuser.ErrorCode = rss.getInt("errno");//错误码
							mSearchuser.ErrorMessage = rss.getString("errmsg");//错误信息
							
							return;	
						// Codes with no case here return silently, without reaching the log lines.
						default:
							return;
						}		
					}else {
						Log.i("JSON", "Json Parse ErrorMsg Error In Exception");
					}
				} catch (JSONException e1) {
					Log.i("JSON", "Json Parse ErrorMsg Error");
				}
				// Reached after either log above. A failed parse with no recorded errmsg therefore
				// leaves two log lines, and the result keeps whatever fields were set before the
				// failure.
				Log.i("JSON", "Json Parse Rss Error");
				
			}	
		}		
	}

    /**
     * Opens the connection, reads the whole body into memory and returns it as a string. Any
     * IOException makes it return null, which parseJson turns into error code 100000.
     */
    private String responseMessage(String url) {
        HttpConnection conn;
        try {
            conn = new HttpConnection(url);
            conn.openOutputStream();
                      
            // log without the query string, which carries credentials and session ids
            System.out.println("DBG:request:------------------------"+url.split("\\?")[0]);
            InputStream ins =conn.openInputStream();
            
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // copyStream swallows read errors, so a connection that fails partway through the body
            // yields a truncated string rather than null.
            copyStream(ins, bos);
            ins.close();
            bos.flush();
            byte[] buf = bos.toByteArray();
            // new String(buf) decodes with the platform default charset, and the whole decoded
            // body is printed to standard output.
            String requestDump = new String(buf);
            System.out.println("-DBG:RESPONSE-----"+requestDump);
            return requestDump;
        } catch (IOException e) {
        }
        return null;    	    
    }
    
    /**
     * Copies in 256-byte chunks until read returns -1. Any exception ends the loop silently,
     * leaving the bytes already written in dest, and neither stream is closed here.
     */
    private void copyStream(InputStream src, OutputStream dest) {
    	try {
    		byte[] buf = new byte[256];
    		int rd;
    		while((rd = src.read(buf, 0, buf.length)) != -1)
    			dest.write(buf, 0, rd);
    	} catch (Exception e) {
    	}
    }
	
	/**
	 * Drains the stream into memory, prints it, closes the original and returns a new
	 * ByteArrayInputStream over the same bytes, so a body can be logged and still be read. A null
	 * input, or any exception, gives null.
	 */
	private InputStream DumpStream(InputStream is) {
		
		try {
			if (is == null)
				return null;

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
            copyStream(is, bos);
            // The original stream is closed before the in-memory replacement is built, so only the
            // returned stream can be read afterwards.
            is.close();
            bos.flush();
            byte[] buf = bos.toByteArray();
            String requestDump = new String(buf);
            System.out.println("-DBG:RESPONSE-----"+requestDump);
            is = new ByteArrayInputStream(buf);
            bos.close();
		} catch (Exception e) {
			return null;
		}
		return is;
	}

}
