/*
 * Abstract base for the app's screens: it holds shared key names, request codes, account and
 * profile state, and a background task that sends one web request and hands its result to a
 * callback. onCreate sets up the dialog context, the web service instance and local storage, loads
 * two list settings and, while it is still null, the session id for the current account. A caller
 * sets the request parameters through the setters and fields, sets mCallback, then runs a
 * BaseAsync with a request code. doInBackground reads those fields when it runs. Most account,
 * profile and request content fields are static, so every subclass instance sees and changes the
 * same values.
 */
package com.ixtato.cntvweibo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.ixtato.cntvweibo.db.CNTVStorage;
import com.ixtato.cntvweibo.view.BaseLayout;
import com.ixtato.cntvweibo.view.DialogHelper;
import com.ixtato.cntvweibo.web.Callback;
import com.ixtato.cntvweibo.web.DataTypes;
import com.ixtato.cntvweibo.web.WebServices;

import java.util.Calendar;
import java.util.Vector;

/**
 * Subclasses override initView, getIntentData and onClick; the base versions do nothing.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	/** 标识添加新账户 */
	protected static final String BUNDLE_ADD_ACCOUNT = "BUNDLE_ADD_ACCOUNT";
	
	/** 标识转发的新微博内容 */
	protected static final String FORWARDCONTENT = "FORWARDCONTENT";

	protected static final String ACTION_CHANGE_BLOG = "action_change_blog";

	protected static final String ACTION_ADDUSER = "action_adduser";
	protected static final String ACTION_ATMEBLOG = "action_atmeblog";
	public static final String ACTION_ATTENTION = "action_attention";
	protected static final String ACTION_COMMENTBLOG = "action_commentblog";
	protected static final String ACTION_COMMENT_BLOG = "action_comment_blog";
	protected static final String ACTION_COMMENT_BLOG_ADDREPLY = "action_comment_blog_addreply";
	protected static final String ACTION_CONTENTAT = "action_contentat";
	protected static final String ACTION_DETAILINFO = "action_detailinfo";
	public static final String ACTION_FANS = "action_fans";
	protected static final String ACTION_FORWARD_BLOG = "action_forward_blog";
	protected static final String ACTION_HOME = "action_home";
	protected static final String ACTION_HOMEBLOG = "action_homeblog";
	protected static final String ACTION_JUMPTOHOME = "action_jumptohome";
	protected static final String ACTION_KANKANBLOG = "action_kankanblog";
	protected static final String ACTION_MESSAGE = "action_message";
	protected static final String ACTION_MORE = "action_more";
	protected static final String ACTION_MYATTINFO = "action_myattinfo";
	public static final String ACTION_MYINFO = "action_myinfo";
	public static final String ACTION_NEWATT = "action_newatt";
	public static final String ACTION_NEWBLOG = "action_newblog";
	public static final String ACTION_NEWCOMMENT = "action_newcomment";
	public static final String ACTION_NEWFANS = "action_newfans";
	public static final String ACTION_NEWMSG = "action_newmsg";
	protected static final String ACTION_NEW_BLOG = "action_new_blog";
	protected static final String ACTION_OTHERINFO = "action_otherinfo";
	protected static final String ACTION_OTHER_BLOG = "action_other_blog";
	protected static final String ACTION_PRIVATEMSG = "action_privatemsg";
	protected static final String ACTION_SEARCH = "action_search";
	protected static final String ACTION_SEARCHBLOG = "action_searchblog";
	public static final String ACTION_WEIBO = "action_weibo";

	/** 搜索关键字 */
	protected static final String SEARCH_KEY_WORD = "SEARCH_KEY_WORD";

	/** 我要设置的城市对应的索引 */
	protected int cityIndex;
	/** 我要设置的省对应的索引 */
	protected int provinceIndex;

	protected BaseLayout ly;
	protected RelativeLayout titleBar;
	/** 为可变的Title设置名称 */
	protected static final String TITLE_NAME = "title_name";

	/** 记录传入的用户ID */
	protected static final String USER_ID = "UID";
	protected static final String USERS_ID = "user_id";
	protected static final String TITLE_BAR_VISIBLE = "title_bar_visible";
	protected static final String SRC_ID = "src_id";

	/** 记录传递过来的微博内容 */
	protected static final String DETAIL_WEIBO_CONTENT = "detail_weibo_content";

	/** 插入话题时的提示文字 */
	protected String mInsertTopic = "\u8bf7\u63d2\u5165\u8bdd\u9898\u540d\u79f0";
	/** 插入@某人时的提示文字 */
	protected String mInsertAt = "\u8bf7\u8f93\u5165\u7528\u6237\u540d";

	// 我的城市名称数组
	protected static String[] mCity;
	// 我的省份数组
	protected static String[] mProvince;
	/** 我的省或市信息 */
	protected static final String MYPROVINCE = "MYPROVINCE";
	protected static final String MYCITY = "MYCITY";
	protected static final String MYINTRO = "MYINTRO";
	protected static final String MYNEWINTRO = "MYNEWINTRO";
	protected static final String MYGENDER = "MYGENDER";

	// 取消按键
	protected Button mCancel;
	// 确认按键
	protected Button mOK;
	// 省份Spinner列表
	protected Spinner mProvinceSpinner;
	// 城市Spinner列表
	protected Spinner mCitySpinner;

	/** 微博内容完整显示图片 */
	protected static byte FULL_PIC_MODE = 0;
	/** 微博内容无大图模式 */
	protected static byte NO_BIG_PIC_MODE = 1;
	/** 微博内容文本显示 */
	protected static byte TEXT_MODE = 2;
	/** 记录传递过来的微博内容 */
	protected static String mWeiboContent = "";
	/**
	 * 微博内容的显示方式，默认完整显示图片
	 */
	protected static byte readMode = FULL_PIC_MODE;

	// 账户数量
	public static int userNum = 0;
	// 当前使用的用户的编号
	public static int mainUser = 0;
	/**
	 * Accounts held in memory for the whole process; mainUser also forms the preference key for
	 * the session id read in onCreate.
	 */
	public static Vector<DataTypes.Account> userAccount = new Vector<DataTypes.Account>();

	/**
	 * 记录我的用户名、密码、昵称
	 */
	public static String username = "";
	public static String nick = "";
	public static String password = "";

	public static String searchNick = "";
	
	protected static float mContentTextSize = 16;
	protected static int progressLabel = 20;

	/** 各省份对应的地区数组资源 */
	protected static final int[] AREA_ID = { R.array.beijing_area,
			R.array.shanghai_area, R.array.tianjin_area,
			R.array.chongqing_area, R.array.anhui_area, R.array.fujian_area,
			R.array.gansu_area, R.array.guangdong_area, R.array.guangxi_area,
			R.array.guizhou_area, R.array.hainan_area, R.array.hebei_area,
			R.array.henan_area, R.array.hubei_area, R.array.hunan_area,
			R.array.heilongjiang_area, R.array.jiangsu_area,
			R.array.jiangxi_area, R.array.jilin_area, R.array.neimenggu_area,
			R.array.liaoning_area, R.array.ningxia_area, R.array.qinghai_area,
			R.array.shanxi_area, R.array.shandong_area, R.array.sichuan_area,
			R.array.xizang_area, R.array.xinjiang_area, R.array.yunnan_area,
			R.array.zhejiang_area, R.array.shan_xi_area, R.array.taiwan_area,
			R.array.xianggang_area, R.array.aomeng_area, R.array.haiwai_area,
			R.array.qita_area };

	/** 标题栏的可见性 */
	protected boolean isTitleBarSetVisible = true;
	
	/**
	 * Tag for the orientation logs in onConfigurationChanged.
	 */
	String TAG = "BaseActivity";
	/** 是否已登录 */
	public static boolean isLogin = false;

	public static MainTabActivity main;
	
	/** 当前账户的gsid，从account配置中读取 */
	public static String gsid;
	
	/**
	 * Filled with the current time when the instance is constructed, so it holds that moment
	 * unless a subclass updates it.
	 */
	public Calendar c = Calendar.getInstance();
	
	// 接口方法调用常量
	/** 登录 */
	public static final int LOGIN = 122;
	/** 获取用户信息 */
	public static final int GETUSERINFO = 118;
	/**
	 * MSG1 and ERROR have no case in BaseAsync, so a task built with them makes no request and
	 * calls no callback.
	 */
	public static final int MSG = 123;
	public static final int MSG1 = 124;
	/** 根据ID获取单条微博内容 */
	public static final int GETSINGLEMBLOG = 115;
	public static final int GETATTCOMMENTLIST = 111;
	/** 搜索用户 */
	public static final int SEARCHUSER = 125;
	public static final int ATTENTION = 100;
	public static final int GETUSERMBLOGLIST = 119;
	/** 获取单条微博的转发和评论数 */
	public static final int GETMBLOGCRNUM = 112;
	public static final int GETMYCOMMENT = 113;
	/** 获取话题列表 */
	public static final int GETNEWSLIST = 114;
	
	/**
	 * This request sends the static myProvinceCode, myCityCode, myGender and content, so those
	 * must be set before the task runs.
	 */
	public static final int EDITUSERINFO = 109;
	/** 获取未读消息数 */
	public static final int GETUNREADNUM = 117;
	public static final int GETTIMELINE = 116;
	/**
	 * This request passes mClearUnReadNumType as it stands, so it must be set first.
	 */
	public static final int CLEARUNREADNUM = 101;
	
	/**
	 * Equals MSG, so a BaseAsync built with this code runs the MSG request.
	 */
	public static final int CODE_HOME = 123;
	public static final int DEALMBLOG = 106;
	public static final int DEALCOMMENT = 105;
	/** 加关注、取消关注 */
	public static final int DEALATT = 104;
	public static final int DEALMSG = 107;
	/** 错误 */
	public static final int ERROR = 110;
	/** 最大字数 */
	public static final int MAX_CONTENT_LENGTH = 140;
	
	/** 需要在Activity中初始化的view变量应该在这里实现 */
	protected void initView() {

	}

	/** 读取Intent中传入的数据 */
	protected void getIntentData() {
		
	}

	boolean mNeedWebService;
	
	Context mContext;

	/**
	 * srcid is sent by the comment-action and attention-comment-list requests.
	 */
	public void setSrcID(int msrcid) {
		srcid = msrcid;
	}

	public int getSrcId() {
		return srcid;
	}
	
	/** 在页面集中进行一些初始化 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// DialogHelper is given the base context, not the activity itself.
		mContext = getBaseContext();
		DialogHelper.setContext(mContext);
		mWebservices = WebServices.getInstance();
		// A new CNTVStorage is made on every create but stored in the static mCntvStorage, so the
		// most recently created screen's instance is the one every screen sees.
		mCntvStorage = new CNTVStorage(this);
		
		// Both flags are read again on each create, so a settings change shows only in screens
		// created after it.
		isAutoReadMore = SettingActivity.getAutoLoadMore(this);
		isAutoScroll = SettingActivity.getFastScrollBar(this);
		
		System.out.println(isAutoReadMore+""+isAutoScroll);
		
		// gsid is static, so the preference read happens only while it is null. An absent key
		// yields an empty string, which is not null, so later creates skip the read. Example: with
		// mainUser 0 the key read is gsid0 from the account preferences.
		if(gsid == null){
			SharedPreferences settings = getSharedPreferences("account", Context.MODE_PRIVATE);
			gsid = settings.getString("gsid"+mainUser,"");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		Log.v(TAG, getClass().getName() + ", 0SettingActivity.isAutoScreenOrientationChange = " + SettingActivity.isAutoScreenOrientationChange);
		
		super.onConfigurationChanged(newConfig);
		// Refreshes the static auto-rotation flag from saved settings before the orientation is
		// chosen, so the logs show its value before and after.
		SettingActivity.isAutoScreenOrientationChange = SettingActivity.getScreenOrientation(this);
		
		Log.v(TAG, getClass().getName() + ", 1SettingActivity.isAutoScreenOrientationChange = " + SettingActivity.isAutoScreenOrientationChange);
		
		// With auto-rotation on, landscape gets a portrait request and portrait gets USER, which
		// hands rotation back to the user's setting. With it off, only landscape is acted on and
		// is forced to portrait.
		if(SettingActivity.isAutoScreenOrientationChange){
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			}
		// 未开启自动旋转时固定为竖屏
		}else{
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
			// 实体键盘隐藏
		}else if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO){
			// 实体键盘显示
		}
	}

	// 我的部分信息
	public static String myCity;
	public static String myProvince;
	/** 我的性别 */
	public static int myGender;

	/** 我所在省的编码 */
	public static int myProvinceCode;
	/** 我所在市的编码 */
	public static int myCityCode;
	
	@Override
	public void onClick(View v) {
		
	}

	/**
	 * Resolves each string resource id, joins the trimmed texts with newlines and sizes the
	 * duration by word count. An empty vector shows nothing.
	 */
	public void showToastMsg(Vector<Integer> msgIds) {
		int size = msgIds.size();
		int[] msgIdList;
		if (size > 0) {
			msgIdList = new int[size];
			for (int i = 0; i < size; i++) {
				msgIdList[i] = msgIds.get(i);
			}
			String[] msg = new String[msgIdList.length];
			for (int i = 0; i < msgIdList.length; i++) {
				msg[i] = getString(msgIdList[i]);
			}
			// Words are pieces split on single spaces, 500 per word with a floor of 1500. Example:
			// texts "a b c" and "d e" give 5 words, so 2500 is passed as the duration.
			int maxWordCount = 0;
			String msgContent = "";
			for (String s : msg) {
				// A null text adds no words and no line break.
				if (s == null)
					continue;
				s = s.trim();
				String[] word = s.split(" ");
				maxWordCount += word.length;
				// A newline goes only between texts, never before the first.
				if (!msgContent.equals("")) {
					msgContent += "\n";
				}
				msgContent += s;
			}

			Toast.makeText(this, msgContent,
					Math.max(1500, maxWordCount * 500)).show();
		}
	}

	/**
	 * Same joining and duration rule as the Vector version, but with ready texts. An empty array
	 * still shows a toast, with empty text and duration 1500.
	 */
	public void showToastMsg(String[] msg) {
		String[] show = new String[msg.length];
		for (int i = 0; i < msg.length; i++) {
			show[i] = msg[i];
		}
		int maxWordCount = 0;
		String msgContent = "";
		for (String s : show) {
			if (s == null)
				continue;
			// Trimming reassigns the loop variable only, so neither array is changed.
			s = s.trim();
			String[] word = s.split(" ");
			maxWordCount += word.length;
			if (!msgContent.equals("")) {
				msgContent += "\n";
			}
			msgContent += s;
		}

		Toast.makeText(this, msgContent, Math.max(1500, maxWordCount * 500))
				.show();
	}

	// 需要获取的所有网络数据
	/** 本地存储 */
	public static CNTVStorage mCntvStorage;
	/** 清除未读消息结果 */
	DataTypes.ClearUnReadNum mClearUnReadNum;
	DataTypes.ClearUnReadNumType mClearUnReadNumType;
	DataTypes.DealCommentAction mDealCommentAction;
	DataTypes.DealmblogAction mDealmblogAction;
	DataTypes.GetUserMblogList mGetUserMblogList;
	DataTypes.Attention mAttention;
	/**
	 * Receives every result from BaseAsync, so it must be non-null before any task with a handled
	 * code runs.
	 */
	Callback mCallback;
	/** 获取单条微博内容 */
	DataTypes.GetSingleMblog mGetSingleMblog;
	/** 登录结果 */
	DataTypes.Login mLogin;
	DataTypes.Dealatt mDealatt;
	/** 获取用户信息 */
	DataTypes.GetUserInfo mGetUserInfo;
	DataTypes.GetTimeLine mGetTimeLine;
	/** 获取单条微博的转发和评论数 */
	DataTypes.GetMblogcrNum mGetmblogcrnum;
	DataTypes.GetMyComment mGetmyComment;
	/** 获取未读消息数 */
	DataTypes.GetUnReadNum mGetUnreadNum;
	/** 获取话题列表 */
	DataTypes.GetNewsList mGetNewsList;
	DataTypes.EditUserInfo mEditUserInfo;
	DataTypes.GetAttcommentList mGetAttcommentList;

	/** 按accessMethod在后台调用对应的接口，并把结果交给mCallback */
	class BaseAsync extends AsyncTask<Void, Void, Integer> {
		
		/**
		 * Selects the switch case in doInBackground; any unhandled value does nothing.
		 */
		int accessMethod = 0;
		
		public BaseAsync(int mAccessMethod) {
			accessMethod = mAccessMethod;
		}
		
		/**
		 * Takes effect only on a task not yet executed, since an AsyncTask instance runs once.
		 */
		public void setAccessMethod(int accessMethod){
			this.accessMethod = accessMethod;
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// Runs on the worker thread. Each case calls one WebServices method with gsid and the
			// matching fields, stores the result in its field and passes it to the callback at
			// once, so the callback also runs on the worker thread, not the UI thread.
			switch (accessMethod) {
			case ATTENTION:
				// Sends cat and uid along with the paging values.
				mAttention = mWebservices.attention(gsid, pageSize, page, cat, uid);
				mCallback.onAttention(mAttention);
				break;
			case CLEARUNREADNUM:
				mClearUnReadNum = mWebservices.clearUnreadNum(gsid, mClearUnReadNumType);
				mCallback.onClearUnReadNum(mClearUnReadNum);
				break;
			case DEALATT:
				mDealatt = mWebservices.dealAtt(gsid, uid, attohim);
				mCallback.onDealatt(mDealatt);
				break;
			case DEALCOMMENT:
				// Sends act, srcid and content.
				mDealcomment = mWebservices.dealComment(gsid, act, srcid, content);
				mCallback.onDealcomment(mDealcomment);
				break;
			case DEALMBLOG:
				// Sends act, content, cmt, pic and id.
				mDealmblog = mWebservices.dealMblog(gsid, act, content, cmt, pic, id);
				mCallback.onDealmblog(mDealmblog);
				break;
			case DEALMSG:
				mDealmsg = mWebservices.dealMsg(gsid, act, content, uid);
				mCallback.onDealmsg(mDealmsg);
				break;
			case EDITUSERINFO:
				mEditUserInfo = mWebservices.editUserinfo(gsid, myProvinceCode, myCityCode, myGender, content);
				mCallback.onEditUserInfo(mEditUserInfo);
				break;
			case GETATTCOMMENTLIST:
				mGetAttcommentList = mWebservices.getAttcommentList(gsid, srcid);
				mCallback.onGetAttCommentList(mGetAttcommentList);
				break;
			case GETMBLOGCRNUM:
				mGetmblogcrnum = mWebservices.getMblogcrNum(gsid, id);
				mCallback.onGetmblogcrnum(mGetmblogcrnum);
				break;
			case GETMYCOMMENT:
				mGetmyComment = mWebservices.getMycomment(gsid, pageSize, page, type);
				mCallback.onGetmycomment(mGetmyComment);
				break;
			case GETNEWSLIST:
				mGetNewsList = mWebservices.getNewsList(gsid, pageSize, page);
				mCallback.onGetnewslist(mGetNewsList);
				break;
			case GETSINGLEMBLOG:
				mGetSingleMblog = mWebservices.getSingleMblog(gsid, mid);
				mCallback.onGetsinglemblog(mGetSingleMblog);
				break;
			case GETTIMELINE:
				mGetTimeLine = mWebservices.getTimeline(gsid, pageSize, page);
				mCallback.onGettimeline(mGetTimeLine);
				break;
			case GETUNREADNUM:
				mGetUnreadNum = mWebservices.getUnreadNum(gsid);
				mCallback.onGetunreadnum(mGetUnreadNum);
				break;
			case GETUSERINFO:
				// Sends both uid and the static searchNick.
				mGetUserInfo = mWebservices.getUserinfo(gsid, uid, searchNick);
				mCallback.onGetuserinfo(mGetUserInfo);
				break;
			case GETUSERMBLOGLIST:
				mGetUserMblogList = mWebservices.getUsermbloglist(gsid, pageSize, page, uid);
				mCallback.onGetUserMblogList(mGetUserMblogList);
				break;
			case LOGIN:
				// Login is the one request sent without gsid; it uses the static username and
				// password.
				mLogin = mWebservices.login(username, password);
				mCallback.onLogin(mLogin);
				break;
			case MSG:
				mMsg = mWebservices.msg(gsid, pageSize, page, act, uid);
				mCallback.onMsg(mMsg);
				break;
			case SEARCHUSER:
				mSearchuser = mWebservices.searchuser(gsid, keyword, pageSize, page);
				mCallback.onSearchuser(mSearchuser);
				break;

			default:
				break;
			}
			
			
			// The result is always null; callers get data only through mCallback, not through
			// onPostExecute.
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
		}
	}
	
	/** 发布微博结果 */
	DataTypes.Dealmblog mDealmblog;
	/** 私信操作结果 */
	DataTypes.Dealmsg mDealmsg;
	DataTypes.Msg mMsg;
	DataTypes.Dealcomment mDealcomment;
	
	/** 搜索用户结果 */
	DataTypes.Searchuser mSearchuser;
	WebServices mWebservices;
	
	boolean checked = true;
	
	/**
	 * Request parameters read by BaseAsync when its task runs. The instance fields belong to this
	 * activity, while uid, attohim and content are static and shared by every screen.
	 */
	int page;
	int pageSize;
	int type;
	int id;
	int mid;
	int srcid;
	int cmt;
	String pic;
	String act;
	String keyword;
	public static int uid;
	int cat;
	public static int attohim;
	public static String content;
	public static int mainUid;
	public static int subUid;
	
	/**
	 * Both are loaded from SettingActivity in onCreate.
	 */
	public boolean isAutoScroll,isAutoReadMore;
	
	/**
	 * Paging used by the attention, my-comment, news list, timeline, user blog list, message and
	 * user search requests.
	 */
	public void setPageAndPageSize(int page, int pageSize){
		this.page = page;
		this.pageSize = pageSize;
	}
	
	/**
	 * Sent by the comment, blog, private message and message list requests.
	 */
	public void setAct(String act){
		this.act = act;
	}

	/**
	 * Sent only by the user search request.
	 */
	public void setKeyWore(String key){
		this.keyword = key;
	}
	
}
