/*
 * Composes and sends text from one screen, in one of seven modes chosen by the launching intent's
 * action: new post, comment, forward, comment reply or private message. getIntentData must run
 * before initView, because initView and the onCreate switch both branch on actionType. On Send,
 * onClick URL-encodes the editor text and calls processThread, which runs a BaseAsync task chosen
 * in onCreate, or uploadFile's hand-built multipart POST when a picture is attached. Every outcome
 * ends in a handler message that dismisses the progress dialog and finishes the activity. Unsent
 * text and picture survive in the static draft fields for later instances to offer back.
 */
package com.ixtato.cntvweibo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtato.cntvweibo.view.EmotionView;
import com.ixtato.cntvweibo.web.DataTypes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * Also acts as the EmotionView adapter, so choosing an emoticon calls back into doAction(int,
 * String) here.
 */
public class SendNewMsgActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener,
        EmotionView.EmotionAdapter {
    String TAG = "SendNewMsgActivity";
    /**
     * Starts with the new-post title; initView overrides it for every other mode.
     */
    private TextView mTitleName; // 操作名称
    private String mTitleNameStr; // 对应的操作名
    private Button mBack; // 返回按钮
    private Button mSend; // 发送按钮
    private EditText mEditContent; // 编辑器与文本
    private LinearLayout mTextLimitLayout; // 文本剩余数字提示布局
    private TextView mTextLimit; // 剩余文本数字大小
    private ImageButton mFaceBtn;// 插入表情按钮
    private ImageButton mInsertTopicBtn; // 插入话题按钮
    private ImageButton mInsertAtBtn; // 插入@按钮
    private ImageButton mCameraBtn; // 插入照片按钮
    private ImageView mPictureImage; // 照片显示的界面
    private EmotionView mEmotionView; // 表情的View
    private LinearLayout mChcekBoxlayou; // 同时评论或转发布局
    private CheckBox mCheckBox;// 同时评论或转发多选框
    private TextView mCheckTextView;// 对应同时评论或转发的说明

    /**
     * Working copy of the editor text. The topic, @ and emoticon inserts append to it and then
     * push the whole buffer back into the editor, so it must match the editor before each append.
     */
    private StringBuffer mStringBuffer; // 文本换 对象
    /**
     * Preset text shown in the editor for forward modes 2 and 4; read from the FORWARDCONTENT
     * extra only in mode 2.
     */
    private String mTextContent; // 文本内容 不带话题 默认内容
    /**
     * Stays -1 when the intent action matches none of the known actions; no switch in this class
     * has a case for -1, so Send then does nothing.
     */
    private byte actionType = -1; // 操作类型
    // 对应actionType：0:新微博，1:评论，2:转发自己微博，3:转发其他微博，4:转发，5:评论回复，6:私信
    private byte insertTopicCount = 0; // 插入话题次数
    private byte insertAtCount = 0; // 插入@次数
    /**
     * Characters still allowed. It goes negative once the text is over the limit, and onClick
     * refuses to send while it is below zero.
     */
    private int maxTextLength = 0; // 限制最大字数
    /**
     * Target id for comment modes 1 and 5. forwardWithComment also copies it into id when the
     * comment is sent as a forward.
     */
    private int srcID = 0; // 参数用到的SRC_ID

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int SELECT_PICTURE = 0;
    public static final int SELECT_CAMER = 1;
    /**
     * Static, so one draft is shared by every instance of this screen and lasts as long as the
     * process. Only new-post mode offers to load it.
     */
    public static String draftContent;
    /**
     * Draft picture. Code that drops bmp compares it with this reference first and skips recycle
     * when they match, so the draft bitmap stays usable.
     */
    public static Bitmap draftImage;

    /**
     * Menu entries for the editor's long-press dialog.
     */
    public CharSequence[] items = { "粘帖" };

    InputMethodManager inputManager;

    /**
     * Optional text placed in a new post's editor, followed by a space, when no draft exists.
     */
    String at;
    String imgName;
    String imgSize;
    /**
     * File name written into the multipart part header; the bytes sent are always PNG-compressed.
     */
    private String newName = "image.jpg";

    Uri uri;//保存图片的uri
    /**
     * Empty means there is no file to read, so uploadFile compresses bmp directly;
     * onActivityResult sets it to the gallery path or clears it for camera shots.
     */
    String imgPath ="";//保存图片的路径

    /**
     * When true, processThread sends through UpLoadAsync instead of the mode's own task.
     */
    boolean hasPic;
    Bitmap bmp;//发送的图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newblog2);

        // 取得意图数据
        getIntentData();
        // 初始化控件
        initView();

        // The callback is set before any BaseAsync is built. Each case then picks the request type
        // and, for post modes, the act value; onClick sets act again before sending.
        mCallback = new GetSendMsg();
        switch (actionType) {
            case 0:
                setAct(DataTypes.DealmblogAction.add.toString());
                mSendMsgTask = new BaseAsync(DEALMBLOG);
                break;
            case 1:
                mSendMsgTask = new BaseAsync(DEALCOMMENT);
                break;
            case 2:
                setAct(DataTypes.DealmblogAction.dort.toString());
                mSendMsgTask = new BaseAsync(DEALMBLOG);
                break;
            // Modes 2 and 4 build the same forward request; they differ only in how onClick
            // derives cmt from the check box.
            case 4:
                setAct(DataTypes.DealmblogAction.dort.toString());
                mSendMsgTask = new BaseAsync(DEALMBLOG);
                break;
            case 5:
                mSendMsgTask = new BaseAsync(DEALCOMMENT);
                break;
            // Private messages use their own task field, so processThread branches on actionType
            // to choose between mPrivateMsgTask and mSendMsgTask.
            case 6:
                mPrivateMsgTask = new BaseAsync(DEALMSG);
                break;
            // Mode 3 and unknown actions get no task here.
            default:
                break;
        }
    }

    /** 获取意图数据 */
    protected void getIntentData() {
        super.getIntentData();

        // 获得数据
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String action = intent.getAction();

        // 设置操作类型
        if (action.equals("action_new_blog")) { // 新的开始
            actionType = 0;
            if (extras.getString("action_contentat") != null) {
                at = extras.getString("action_contentat");
            }
        } else if (action.equals("action_comment_blog")) { // 评论
            actionType = 1;
            srcID = extras.getInt("src_id");
            // An absent int extra reads as 0, so a zero src_id falls back to the id extra.
            if (srcID == 0) {
                srcID = extras.getInt("id");
            }
            System.out.println(srcID);
        } else if (action.equals("action_forward_blog")) { // 转发自己微博
            actionType = 2;
            // id belongs to the base class; the forward request built in onCreate carries it.
            id = extras.getInt("src_id");
            if (id == 0) {
                id = extras.getInt("id");
            }
            mTextContent = extras.getString(FORWARDCONTENT);
            System.out.println(id);
        } else if (action.equals("action_other_blog")) { // 转发其他用微博
            actionType = 3;
        } else if (action.equals("action_change_blog")) { // 第一次的转发
            actionType = 4;
        } else if (action.equals("action_comment_blog_addreply")) {// 新建之后自带发一个对应评论
            actionType = 5;
            srcID = extras.getInt("commentid");
        }else if (action.equals("action_privatemsg")) {//给好友发送私信
            actionType = 6;
            // uid belongs to the base class and names the private-message recipient.
            uid = extras.getInt("uid");
        }

        // 取得标题栏文字
        if (null != extras) {
            mTitleNameStr = extras.getString("title_name");
        }

    }

    /** 初始化控件 */
    protected void initView() {
        super.initView();

        // 初始化标题名称
        mTitleName = (TextView) findViewById(R.id.titleCenterText);
        mTitleName.setTextColor(Color.BLACK);
        mTitleName.setText(R.string.title_new_mblog);

        // The left button is hidden first and then shown again below, after it gets its back label
        // and listener.
        findViewById(R.id.titleLeftBtn).setVisibility(View.GONE);
        // 设置发送按钮
        mSend = (Button) findViewById(R.id.titleRightBtn);
        mSend.setText(R.string.title_button_send);
        mSend.setBackgroundResource(R.drawable.title_button);
        mSend.setOnClickListener(this);

        // 设置返回按钮
        mBack = (Button) findViewById(R.id.titleLeftBtn);
        mBack.setText(R.string.imageviewer_back);
        mBack.setBackgroundResource(R.drawable.title_button);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(this);

        // 初始化编辑文本框
        mEditContent = (EditText) findViewById(R.id.et_mblog);
        mEditContent.setOnEditorActionListener(this);
        inputManager = (InputMethodManager) mEditContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Tapping the editor closes the emoticon panel, so the panel and the keyboard do not both
        // cover the screen.
        mEditContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mEmotionView.setVisibility(View.GONE);
                System.out.println("GONE");
            }
        });
        mEditContent.addTextChangedListener(new TextWatcher() {

            // Recomputes the remaining count on every edit. For example, with a limit of 140 and
            // 150 characters typed, the counter shows -10 and Send shows the overflow toast.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                maxTextLength = MAX_CONTENT_LENGTH - s.length();
                if (s.length() == 0) {
                    maxTextLength = MAX_CONTENT_LENGTH;
                }
                mTextLimit.setText(String.valueOf(maxTextLength));
                // 当前输入框出于焦点时
                mStringBuffer = new StringBuffer(mEditContent.getText().toString());

                // /////////////////匹配正则表达式对输入框内容进行处理
                // //////////////////
                SpannableString spannable = new SpannableString(mStringBuffer);

                // Emoticon codes are a slash followed by one or two CJK ideographs or Latin
                // letters.
                Pattern pattern = Pattern.compile("\\/[\u4e00-\u9fa5a-zA-Z]{1,2}"); // 表情正则表达式
                // 得到输入框符合表情正则表达式的标签索引结构集合, 装饰输入框内容
                Utils.decorateFaceInStr(spannable, Utils.getFaceStartAndEndIndex(mStringBuffer.toString(), pattern),
                        getResources());
                // ///////////////////////////////////////////////////////////////////////////
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
        // The long-press builder gets the paste entry. The listener returns false, so the long
        // press is not consumed.
        mEditContent.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                new AlertDialog.Builder(SendNewMsgActivity.this).setTitle("微博功能").setItems(items,
                        new Dialog.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                // A paste appends the clipboard text to the working buffer only;
                                // the editor text is left unchanged.
                                mStringBuffer = mStringBuffer.append(cm.getText());
                            }
                        });
                return false;
            }
        });

        // 初始化剩余文本大小显示
        mTextLimit = (TextView) findViewById(R.id.tv_text_limit);
        mTextLimitLayout = (LinearLayout) findViewById(R.id.ll_text_limit_unit);
        // Seeds the counter from the layout's initial text until the first edit recomputes it.
        maxTextLength = Integer.parseInt(mTextLimit.getText().toString());
        mTextLimitLayout.setOnClickListener(this);
        // 设置控件的点击事件
        mFaceBtn = (ImageButton) findViewById(R.id.ib_face_keyboard);
        mInsertTopicBtn = (ImageButton) findViewById(R.id.ib_insert_topic);
        mInsertAtBtn = (ImageButton) findViewById(R.id.ib_insert_at);
        mFaceBtn.setOnClickListener(this);
        mInsertTopicBtn.setOnClickListener(this);
        mInsertAtBtn.setOnClickListener(this);
        mEmotionView = (EmotionView) findViewById(R.id.emotion_view);
        mEmotionView.setEmotionAdapter(this);
        mEmotionView.setVisibility(View.GONE);
        mStringBuffer = new StringBuffer();

        // Only new posts get the picture button and the draft offer; every other mode hides or
        // omits the picture button.
        if (actionType == 0) { // 新微博

            mCameraBtn = (ImageButton) findViewById(R.id.ib_insert_pic);
            mCameraBtn.setOnClickListener(this);
            mPictureImage = (ImageView) findViewById(R.id.iv_insertpic);
            // Three choices: OK loads the draft text and picture, Cancel leaves the draft
            // untouched, and Delete clears it and recycles its bitmap.
            if (draftContent != null || draftImage != null) {
                Dialog dialog = new AlertDialog.Builder(this).setTitle(R.string.attention_all).setMessage(R.string.load_draft_or_not).setPositiveButton(
                        R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mEditContent.setText(draftContent);
                                mEditContent.setSelection(draftContent.length());
                                if (draftImage != null) {
                                    mPictureImage.setImageBitmap(draftImage);
                                    mPictureImage.setVisibility(View.VISIBLE);
                                    // bmp and draftImage now share one bitmap. Later recycle calls
                                    // check for this so the draft copy is not freed.
                                    bmp = draftImage;
                                    hasPic = true;
                                }
                            }

                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setNeutralButton(R.string.itemmenu_delete, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        draftContent = null;
                        if (draftImage != null) {
                            draftImage.recycle();
                        }
                        draftImage = null;
                        hasPic = false;
                    }
                }).create();
                dialog.show();

            } else {
                if (at != null)
                    mEditContent.setText(at + " ");
            }

        } else if (actionType == 1) { // 评论
            mTitleName.setText(R.string.title_comment);
            mChcekBoxlayou = (LinearLayout) findViewById(R.id.ll_operation_thesame);
            mChcekBoxlayou.setVisibility(View.VISIBLE);
            mCheckBox = (CheckBox) findViewById(R.id.rb_comment_sametime);
            mCameraBtn = (ImageButton) findViewById(R.id.ib_insert_pic);
            mCameraBtn.setVisibility(View.GONE);
            mCameraBtn.setOnClickListener(this);
            mCheckTextView = (TextView) findViewById(R.id.tv_extra_feature_desc);
            mCheckTextView.setText(R.string.forward_the_same_time);

        } else if (actionType == 2) { // 转发
            mTitleName.setText(R.string.title_forward);
            mChcekBoxlayou = (LinearLayout) findViewById(R.id.ll_operation_thesame);
            mChcekBoxlayou.setVisibility(View.VISIBLE);
            mCheckBox = (CheckBox) findViewById(R.id.rb_comment_sametime);
            mCameraBtn = (ImageButton) findViewById(R.id.ib_insert_pic);
            mCameraBtn.setVisibility(View.GONE);
            mCameraBtn.setOnClickListener(this);
            mCheckTextView = (TextView) findViewById(R.id.tv_extra_feature_desc);
            mCheckTextView.setText(R.string.comment_the_same_time);
            // The forward modes prefill the editor with the forwarded content.
            mEditContent.setText(mTextContent);

        } else if (actionType == 4) { // 转发
            mTitleName.setText(R.string.title_forward);
            mChcekBoxlayou = (LinearLayout) findViewById(R.id.ll_operation_thesame);
            mChcekBoxlayou.setVisibility(View.VISIBLE);
            mCheckBox = (CheckBox) findViewById(R.id.rb_comment_sametime);
            mCameraBtn = (ImageButton) findViewById(R.id.ib_insert_pic);
            mCameraBtn.setVisibility(View.GONE);
            mCameraBtn.setOnClickListener(this);
            mCheckTextView = (TextView) findViewById(R.id.tv_extra_feature_desc);
            mCheckTextView.setText(R.string.forward_the_same_time);
            mEditContent.setText(mTextContent);
        } else if (actionType == 5) { // 评论转发
            mTitleName.setText(R.string.title_comment);
            mChcekBoxlayou = (LinearLayout) findViewById(R.id.ll_operation_thesame);
            mChcekBoxlayou.setVisibility(View.VISIBLE);
            mCheckBox = (CheckBox) findViewById(R.id.rb_comment_sametime);
            mCameraBtn = (ImageButton) findViewById(R.id.ib_insert_pic);
            mCameraBtn.setVisibility(View.GONE);
            mCameraBtn.setOnClickListener(this);
            mCheckTextView = (TextView) findViewById(R.id.tv_extra_feature_desc);
            mCheckTextView.setText(R.string.forward_the_same_time);
        }else if (actionType == 6) { //私信
            mTitleName.setText(R.string.main_message);
            mChcekBoxlayou = (LinearLayout) findViewById(R.id.ll_operation_thesame);
            mChcekBoxlayou.setVisibility(View.GONE);
            mCameraBtn = (ImageButton) findViewById(R.id.ib_insert_pic);
            mCameraBtn.setVisibility(View.GONE);
            mCheckTextView = (TextView) findViewById(R.id.tv_extra_feature_desc);
            mCheckTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: { // 取消编辑
                // 未编辑内容则直接返回
                System.out.println(mEmotionView.getVisibility() + "Back Code");
                System.out.println("getWindow().getAttributes().softInputMode : "
                        + getWindow().getAttributes().softInputMode);
                // Private messages never touch the draft and just close.
                if (actionType != 6) {
                    
                // Leaves without asking only when the text is empty and no picture is held.
                if (mEditContent.getText().toString() == null || mEditContent.getText().toString().equals("")) {
                    if (bmp == null) {
                        finish();
                        break;
                    }
                }

                // Positive keeps the current text and picture as the draft; negative discards any
                // draft and recycles its bitmap before closing.
                Dialog dialog = new AlertDialog.Builder(this).setTitle(R.string.attention_all).setMessage(
                        R.string.delete_draft_or_not).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // An existing draft needs a second confirmation before it is overwritten.
                        // Declining still closes and keeps the old draft.
                        if (draftContent != null || draftImage != null) {
                            new AlertDialog.Builder(SendNewMsgActivity.this).setTitle(R.string.attention_all).setMessage(
                                    R.string.override_draft_or_not).setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            draftContent = mEditContent.getText().toString();
                                            // The draft takes the bitmap reference itself, so bmp
                                            // must not be recycled after this.
                                            draftImage = bmp;
                                            finish();
                                        }
                                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).create().show();
                        } else {
                            draftContent = mEditContent.getText().toString();
                            draftImage = bmp;
                            finish();
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        draftContent = null;
                        if (draftImage != null) {
                            draftImage.recycle();
                        }
                        draftImage = null;
                        hasPic = false;
                        finish();
                    }
                }).create();
                dialog.show();
                } else {
                    finish();
                }
                
                break;
            }
            default:
                break;
        }

        return false;
    }

    // ========================================================
    // 实现界面控件的事件方法
    // ========================================================

    /** 单击事件 */
    public void onClick(View v) {
        // The base class sees the click first; then the view id picks the action.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.titleRightBtn: { // 点击发送
                Log.i("actionType", actionType + "");
                // Checked before encoding, so overlong text is never sent.
                if (maxTextLength < 0) {// 微博超过字数给出提示
                    Toast.makeText(this, R.string.text_overflow, 1500).show();
                    break;
                }
                try {
                    // The encoded text is stored in the base class's content field. uploadFile
                    // also puts it straight into the query string, so it must already be
                    // URL-encoded.
                    content = URLEncoder.encode(mEditContent.getText().toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                switch (actionType) {
                    case 0://新状态
                        cmt = 1;
                        // A post with a picture may have empty text; a text-only post must not be
                        // empty.
                        if (hasPic) {
                            act = DataTypes.DealmblogAction.add.name();
                            System.out.println(bmp);
                            processThread();
                        } else {
                            act = DataTypes.DealmblogAction.add.name();
                            // An empty editor encodes to an empty string, so the empty check runs
                            // on the encoded value.
                            if (content.equals("")) {
                                Toast.makeText(this, R.string.new_empty, 1500).show();
                                break;
                            }
                            processThread();
                        }
                        break;
                    case 1:// 评论
                        act = DataTypes.DealCommentAction.add.name();
                        // Passes the comment target to the base class before the request goes out.
                        setSrcID(srcID);
                        System.out.println(srcid);
                        if (content.equals("")) {
                            Toast.makeText(this, R.string.new_empty, 1500).show();
                            break;
                        }
                        // With the check box ticked, forwardWithComment replaces the comment task,
                        // so one forward request with cmt=1 goes out in place of the comment.
                        if (mCheckBox.isChecked()) {
                            forwardWithComment();
                        }
                        processThread();
                        break;
                    case 2: // 转发自己的微博

                        // In mode 2 a ticked box sends cmt=1; text may be empty here.
                        cmt = mCheckBox.isChecked() ? 1 : 0;
                        System.out.println(cmt + "Checked");
                        act = DataTypes.DealmblogAction.dort.name();
                        processThread();

                        break;

                    case 4: // 第一次微博转发

                        // In mode 4 the mapping is the opposite of mode 2: an unticked box sends
                        // cmt=1.
                        cmt = mCheckBox.isChecked() ? 0 : 1;
                        System.out.println(cmt + "Checked");
                        System.out.println(content);
                        if (hasPic) {
                            act = DataTypes.DealmblogAction.dort.name();
                            processThread();
                        } else {
                            act = DataTypes.DealmblogAction.dort.name();
                            if (content.equals("")) {
                                Toast.makeText(this, R.string.new_empty, 1500).show();
                                break;
                            }
                            processThread();
                        }

                        break;
                    case 5: // 新建之后转发后一次评论

                        act = DataTypes.DealCommentAction.add.name();
                        setSrcID(srcID);
                        System.out.println(srcid);
                        if (content.equals("")) {
                            Toast.makeText(this, R.string.new_empty, 1500).show();
                            break;
                        }
                        if (mCheckBox.isChecked()) {
                            forwardWithComment();
                        }
                        processThread();

                        break;
                    // Mode 3 has no case here, so Send does nothing in that mode.
                    case 6://私信给好友
                        if (content.equals("")) {
                                Toast.makeText(this, R.string.new_empty, 1500).show();
                                break;
                            }
                        processThread();
                        break;
                }
                break;
            }
            case R.id.titleLeftBtn: { // 取消编辑
                // 未编辑内容则直接返回
                if (actionType != 6) {

                    if (mEditContent.getText().toString() == null || mEditContent.getText().toString().equals("")) {
                        if (bmp == null) {
                            finish();
                            break;
                        }
                    }

                    Dialog dialog = new AlertDialog.Builder(this).setTitle(R.string.attention_all).setMessage(
                            R.string.delete_draft_or_not).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (draftContent != null || draftImage != null) {
                                new AlertDialog.Builder(SendNewMsgActivity.this).setTitle(R.string.attention_all).setMessage(
                                        R.string.override_draft_or_not).setPositiveButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                draftContent = mEditContent.getText().toString();
                                                draftImage = bmp;
                                                finish();
                                            }
                                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).create().show();
                            } else {
                                draftContent = mEditContent.getText().toString();
                                draftImage = bmp;
                                finish();
                            }
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            draftContent = null;
                            if (draftImage != null) {
                                draftImage.recycle();
                            }
                            draftImage = null;
                            hasPic = false;
                            finish();
                        }
                    }).create();
                    dialog.show();
                } else {
                    finish();
                }
                
                break;
            }
            // Tapping the counter offers to clear the buffer and the editor together, so later
            // inserts do not bring back the old text.
            case R.id.ll_text_limit_unit: { // 清空编辑框
                Log.v(TAG, "ENTER CLEAR text");
                Dialog dialog1 = new AlertDialog.Builder(this).setTitle(R.string.attention_all).setMessage(R.string.delete_text).setPositiveButton(
                        R.string.itemmenu_delete, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mStringBuffer.delete(0, mStringBuffer.length());
                                mEditContent.setText("");
                                mEditContent.setHint(R.string.say_something);
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
                dialog1.show();
                break;
            }

            case R.id.ib_insert_topic: { // 插入话题
                Log.v(TAG, "enter insert topic");
                // The placeholder is 8 characters, "#", six characters, "#". Selecting length-7 to
                // length-1 highlights the six inner characters, so typing replaces them and keeps
                // both hashes.
                mStringBuffer.append("#请插入话题名#");
                mEditContent.setText(mStringBuffer.toString());
                mEditContent.setSelection(mStringBuffer.length() - 7, mStringBuffer.length() - 1);
                mEmotionView.setVisibility(View.GONE);
                // Closes the emoticon panel and toggles the soft keyboard so the highlighted
                // placeholder can be typed over.
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                break;
            }
            case R.id.ib_insert_at: { // 插入@
                Log.v(TAG, "enter insert at");
                // The placeholder is "@" plus six characters; selecting the last six leaves the
                // "@" in place when they are typed over.
                mStringBuffer.append("@请输入用户名");
                mEditContent.setText(mStringBuffer.toString());
                mEditContent.setSelection(mStringBuffer.length() - 6, mStringBuffer.length());
                mEmotionView.setVisibility(View.GONE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                break;
            }
            // Switches between the emoticon panel and the soft keyboard, so only one of them is
            // shown at a time.
            case R.id.ib_face_keyboard: { // 切换表情键盘
                System.out.println(mEmotionView.getVisibility() + "Key board");
                if (mEmotionView.getVisibility() == View.VISIBLE) {

                    System.out.println("VISIBLE");
                    mEmotionView.setVisibility(View.GONE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                } else {
                    System.out.println("before getWindow().getAttributes().softInputMode : "
                            + getWindow().getAttributes().softInputMode);
                    mEmotionView.setVisibility(View.VISIBLE);
                    System.out.println("after getWindow().getAttributes().softInputMode : "
                            + getWindow().getAttributes().softInputMode);
                    // Hides the keyboard explicitly when the window asks for it to be always
                    // visible, then also hides it by window token.
                    if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
                        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    inputManager.hideSoftInputFromWindow(mEditContent.getWindowToken(), 0);
                }
                break;
            }
            case R.id.ib_insert_pic: { // 插入图片
                Log.v(TAG, "enter insert pic");
                AlertDialog.Builder builder = null;
                // Gallery and camera are always listed; "clear picture" is added as a third entry
                // only while a picture is held.
                CharSequence[] queue = { "手机相册", "相机拍摄" };
                if (bmp != null) {
                    CharSequence[] items = {  "手机相册", "相机拍摄","清除图片" };
                    queue = items;

                }
                builder = new AlertDialog.Builder(this).setTitle("选择图片来源").setItems(queue, new Dialog.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent_select_pic = new Intent(Intent.ACTION_PICK,
                                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(Intent.createChooser(intent_select_pic, "选择图片"), SELECT_PICTURE);

                        } else if(which == 1){
                            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                            startActivityForResult(getImageByCamera, SELECT_CAMER);

                        }else {
                            mPictureImage.setImageBitmap(null);
                            if (bmp != draftImage) { // 草稿的图片仍留在草稿中
                                bmp.recycle();
                            }
                            bmp = null;
                            hasPic = false;
                        }
                    }

                });
                builder.create().show();
                break;
            }
        }

    }

    /*
     * 编辑框的输入法动作事件，不做处理
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns false, so the editor applies its default IME action handling.
        return false;
    }

    /**
     * Required by EmotionView.EmotionAdapter; nothing is done for this form of the callback.
     */
    public void doAction(int type, EmotionView emotionView) {

    }

    /**
     * Appends the chosen emoticon code to the buffer, then replaces the whole editor text with a
     * copy whose codes are decorated by the same pattern the text watcher uses.
     */
    public void doAction(int type, String text) {
        // 选择表情发生时
        mStringBuffer.append(text);
        mEditContent.setText(Utils.decorateFaceInStr(new SpannableString(mStringBuffer), Utils.getFaceStartAndEndIndex(
                mStringBuffer.toString(), Pattern.compile("\\/[\u4e00-\u9fa5a-zA-Z]{1,2}")), getResources()));
        mEmotionView.setVisibility(View.GONE); // 表情选择完关闭表情键盘

    }

    /*
     * 跳转到拍照界面时返回堆栈处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("Result", "resultCode" + resultCode);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_PICTURE:
                    uri = data.getData();
                    // Looks up the file path in the media store's DATA column so uploadFile can
                    // reread the full image from disk.
                    String[] proj = { MediaStore.Images.Media.DATA };
                    Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
                    int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    actualimagecursor.moveToFirst();
                    imgPath = actualimagecursor.getString(actual_image_column_index);
                    System.out.println(imgPath);

                    try {
                        // The old picture is freed before decoding the new one unless it is the
                        // draft's bitmap.
                        if (bmp != null && bmp != draftImage) {
                            bmp.recycle();
                            bmp = null;
                        }
                        // If the stream cannot be opened, bmp may be left null or holding the old
                        // picture, and hasPic is still set.
                        bmp = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    System.out.println("the bmp toString: " + bmp);
                    mPictureImage.setImageBitmap(bmp);
                    hasPic = true;
                    break;

                case SELECT_CAMER:
                    if (bmp != null && bmp != draftImage) {
                        bmp.recycle();
                    }
                    
                    // The camera result carries its bitmap in the "data" extra instead of a file.
                    bmp = (Bitmap) data.getExtras().get("data");
                    // 拍照的图片没有文件路径，上传时使用bmp
                    imgPath = "";
                    mPictureImage.setImageBitmap(bmp);
                    hasPic = true;
                    break;

                }

                // Runs for both request codes, so the preview is shown whichever source supplied
                // the picture.
                mPictureImage.setVisibility(View.VISIBLE);

        } else {
            Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Posts the picture and text as one multipart request on the UpLoadAsync worker thread. The
     * text goes in the query string and the picture is the single "pic" part. Success and failure
     * both end with handler message 0, which dismisses the progress dialog and finishes the
     * screen.
     */
    private void uploadFile() {
        String actionUrl = "http://weibo.example/jinterface/dealmblog.php" + "?gsid=" + gsid + "&act=add" + "&content="
                + content;
        String end = "\r\n";
        String twoHyphens = "--";
        // Each part starts with "--" plus this boundary and CRLF, and the body ends with
        // "--*****--".
        String boundary = "*****";

        try {
            HttpURLConnection httpUrlConnection = (HttpURLConnection) new URL(actionUrl).openConnection();
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setUseCaches(false);

            // 设定请求的方法为"POST"，默认是GET
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
            httpUrlConnection.setRequestProperty("Charset", "UTF-8");
            // 设置边界
            httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);
            // 获得输出流
            DataOutputStream dos = new DataOutputStream(httpUrlConnection.getOutputStream());
            // 输出表头

            dos.writeBytes(twoHyphens + boundary + end);
            dos.writeBytes("Content-Disposition: form-data; name=\"pic\";" + "filename=\"" + newName + "\"" + end);
            // The blank line ends the part headers; the raw image bytes follow.
            dos.writeBytes(end);

            int bufferSize = 8192;
            byte[] buffer = new byte[bufferSize];
            System.out.println(imgPath);
            int length = -1;

            // A gallery pick is decoded again from its file and replaces bmp; a camera shot, whose
            // imgPath is empty, sends the bitmap already held.
            if (!imgPath.equals("")) {
                FileInputStream fIn = new FileInputStream(imgPath);
                InputStream input;// 将bmp转换成输入流
                bmp = BitmapFactory.decodeStream(fIn);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality of 100 has no effect; the whole image is
                // buffered in memory before it is streamed out in 8192-byte chunks.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                System.out.println(bmp.toString() + "ByteArrayOutputStream");
                input = new ByteArrayInputStream(baos.toByteArray());

                System.out.println("FileInputStream");
                // 上传图片
                while ((length = input.read(buffer)) != -1) {
                    System.out.println(length);
                    dos.write(buffer, 0, length);
                }
                // The CRLF plus the closing boundary end the body; the server needs them to know
                // where the file part stops.
                dos.writeBytes(end);
                dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
                input.close();
                dos.flush();
            } else {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                System.out.println(bmp.toString() + "ByteArrayOutputStream");
                InputStream input = new ByteArrayInputStream(baos.toByteArray());

                // 上传图片
                while ((length = input.read(buffer)) != -1) {
                    dos.write(buffer, 0, length);
                }
                dos.writeBytes(end);
                dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
                input.close();
                dos.flush();
            }

            /*
             * 获取响应流，打印OUT
             */
            InputStream is = httpUrlConnection.getInputStream();
            int ch;
            StringBuffer b = new StringBuffer();
            while ((ch = is.read()) != -1) {
                b.append((char) ch);
            }
            // UI changes must run on the main thread. On success the editor, preview and draft are
            // cleared, so the posted content is not offered again as a draft.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(SendNewMsgActivity.this, R.string.succeed_in_sending_report_info, 5000).show();
                    draftContent = null;
                    mEditContent.setText(null);
                    mPictureImage.setImageBitmap(null);        
                    if (draftImage != null) {
                        draftImage.recycle();
                    }
                    draftImage = null;
                    hasPic = false;

                }
            });
            hasPic = false;
            System.out.println(b.toString());
            dos.close();
            // Tells the main thread to dismiss the progress dialog and finish the screen.
            handler.sendEmptyMessage(0);
           
        } catch (Exception e) {
            // Failures still send message 0, so the screen closes after the failure toast as well.
            handler.sendEmptyMessage(0);
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(SendNewMsgActivity.this, R.string.fail_to_send_report_info, 5000).show();
                }
            });
        }
    }

    /** 同时转发：评论随一次转发请求（cmt=1）发出 */
    private void forwardWithComment() {
        act = DataTypes.DealmblogAction.dort.name();
        cmt = 1;
        id = srcID;
        mSendMsgTask = new BaseAsync(DEALMBLOG);
    }

    /**
     * Shows a cancelable progress dialog and starts the task for the current mode. pd is never set
     * back to null, so a second Send only shows the dialog again. Each task therefore runs at most
     * once, as an AsyncTask allows.
     */
    private void processThread() {
        if (pd != null) { // 取消进度框后再点发送：已在发送，只再显示进度
            pd.show();
            return;
        }
        pd = ProgressDialog.show(this, "发送", "发送中…", true, true);
        new Thread() {
            public void run() {

                if (actionType != 6) {

                    // A picture always goes through uploadFile, whatever act the mode set.
                    if (hasPic) {

                        mUploadTask = new UpLoadAsync();
                        mUploadTask.execute();

                    } else {
                        mSendMsgTask.execute();
                    }
                } else {
                    mPrivateMsgTask.execute();
                }
            };
        }.start();
    }

    private ProgressDialog pd;
    /**
     * Every send path ends here. It dismisses the progress dialog, reports result code 99 when the
     * screen was composing a new post, and then finishes, even after an error response.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) // 重写消息处理函数
        {
            super.handleMessage(msg);
            pd.dismiss();
            // 新微博需要传给上一个界面结果
            if (actionType == 0) {
                Intent intent = new Intent();
                setResult(99, intent);
            }

            finish(); // 还得加一些错误处理，根据错误码来判断
        };
    };

    // 发送更新
    class UpLoadAsync extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            uploadFile();
            return null;
        }

    }

    /**
     * Built in onCreate per mode; forwardWithComment may replace it before sending.
     */
    AsyncTask<Void, Void, Integer> mSendMsgTask;
    AsyncTask<Void, Void, Integer> mPrivateMsgTask;
    AsyncTask<Void, Void, Integer> mUploadTask;

    // 微博更新（转发，回复） 私信
  class GetSendMsg extends com.ixtato.cntvweibo.web.Callback {
      
      @Override
        public void onDealmsg(DataTypes.Dealmsg mDealmsg) {
            super.onDealmsg(mDealmsg);
            // A non-null ErrorMessage means failure, and the server's own text is shown. Success
            // shows a fixed toast and closes the screen.
            if (mDealmsg.ErrorMessage!=null) {
                final String msg=mDealmsg.ErrorMessage;
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(SendNewMsgActivity.this, msg, 1500).show();
                        mPrivateMsgTask=null;
                    }
                });
            }else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(SendNewMsgActivity.this, R.string.new_msg_succeed, 1500).show();
                        mPrivateMsgTask=null;
                        finish();
                    }
                });
            }

            handler.sendEmptyMessage(0);
            
        }
      
      
      
        @Override
        public void onDealmblog(DataTypes.Dealmblog mDealmblog) {
            super.onDealmblog(mDealmblog);

            // Error code 92001 and the fallback both show the server's message; 40025 shows a
            // fixed duplicate-content toast instead.
            if (mDealmblog.ErrorMessage!=null) {
                if (mDealmblog.ErrorCode==92001) {
                    final String msg=mDealmblog.ErrorMessage;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(SendNewMsgActivity.this, msg, 1500).show();
                            mSendMsgTask=null;
                        }
                    });
                }else if (mDealmblog.ErrorCode==40025) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(SendNewMsgActivity.this, "评论内容重复", 1500).show();
                            mSendMsgTask=null;
                        }
                    });
                }else {
                    final String msg=mDealmblog.ErrorMessage;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(SendNewMsgActivity.this, msg, 1500).show();
                            mSendMsgTask=null;
                        }
                    });
                }
            }else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(SendNewMsgActivity.this, R.string.new_post_succeed, 1500).show();
                        mSendMsgTask=null;
                        // A new post that went out is no longer offered as a draft. The draft
                        // fields are cleared here without recycling the bitmap.
                        if (actionType == 0) { // 发出的新微博不再作为草稿
                            draftContent = null;
                            draftImage = null;
                        }
                    }
                });
            }

            handler.sendEmptyMessage(0);
        }

        @Override
        public void onDealcomment(DataTypes.Dealcomment mDealcomment) {
            super.onDealcomment(mDealcomment);
            // Same pattern for comment replies: the server's message on error, the post-succeeded
            // toast otherwise, then message 0 closes the screen.
            if (mDealcomment.ErrorMessage!=null) {
                if (mDealcomment.ErrorCode==92001) {
                    final String msg=mDealcomment.ErrorMessage;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(SendNewMsgActivity.this, msg, 1500).show();
                            mSendMsgTask=null;
                        }
                    });
                }else {
                    final String msg=mDealcomment.ErrorMessage;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(SendNewMsgActivity.this, msg, 1500).show();
                            mSendMsgTask=null;
                        }
                    });
                }
            }else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(SendNewMsgActivity.this, R.string.new_post_succeed, 1500).show();
                        mSendMsgTask=null;
                    }
                });
            }

            handler.sendEmptyMessage(0);

        }

    }

}
