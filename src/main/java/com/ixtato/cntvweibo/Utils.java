/*
 * Static helpers for styling post text, building cache file paths and loading images. Text styling
 * runs in two steps: a get...StartAndEndIndex method scans a string and returns a list of maps
 * keyed "startIndex" and "endIndex" (plus "faceName" or "url" where needed), and the matching
 * decorate...InStr method sets spans at those offsets on a SpannableString. The offsets are valid
 * only against the exact text that was scanned, so both calls must see the same string. The
 * regular expressions and one date format are compiled on first use and then kept in static
 * fields. File helpers join a directory path with a name constant and then load or delete that
 * file.
 */
package com.ixtato.cntvweibo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;

import com.ixtato.cntvweibo.web.DataTypes;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Utils {
	/**
	 * Each dot-separated part is its own group; "12.3.4" matches, but in "1.10.2" the two-digit
	 * middle part cannot fill the single-digit second group.
	 */
	private static final String VERSION_PATTERN = "(\\d+)\\.(\\d)\\.(\\d)";
	private static final int MaxCacheMapSize = 200;
	private static final int RRB_DEFAULT_SIZE = 6;
	private static SimpleDateFormat sdf;
	/**
	 * Each is null until its getter first runs, then reused for the life of the process.
	 */
	private static Pattern atpattern, sharppattern, webpattern, filenamepattern;
	public static final String PREFS_NAME = "weibo";
	public static final String PREFS_USERNAME = "username";
	public static final String PREFS_PASSWORD = "password";
	public static final String PREFS_ISFIRSTLOGIN = "isfirst";

	/**
	 * Constants that begin with a slash are appended directly to a directory path by the load and
	 * clean helpers below, so directory arguments should not end with a separator.
	 */
	public static final String USER_FILE = "/user.dat";
	public static final String BLOG_FILE = "/blog.dat";
	
	public static final String TOPUSER_FILE = "/topuser";
	
	public static final String MYBLOG_FILE = "_myblog";
	public static final String FAVORITE_FILE = "_favorite";
	public static final String AT_FILE = "_at";
	public static final String CM_FILE = "_commentmessage";
	public static final String MSG_FILE = "_message";
	public static final String HOME_FILE = "_home";
	public static final String MODE_FILE = "_mode";
	public static final String UID_FILE = "_uid.dat";
	
	public static final String LOOKAROUND_FILE = "/lookaround";
	public static final String HOTFORWARD_FILE = "/hotforward";
	
	public static final String FAVHOTWORD_FILE = "favhotword";
	
	public static final String DIR_LARGE_IMAGE = "/large_imgs";
	private static File externalCacheDir;

	public static final String TOTAL_FILE = "_total";

	private static boolean isLogin;
	public static final int DELETE_MBLOG = 0;
	public static final int DELETE_FAV = 1;

	public static final String CAMERA_FILE_CACHE_PREX = "tmp_bmp_";

	/**
	 * Parallel to FACE_KEY_ID: entry k here is the drawable for name k there, the same 27 pairs
	 * that the static block puts into faceNameToDrawableId.
	 */
	public static final int[] FACE_RES_ID = new int[] { R.drawable.face1,
			R.drawable.face2, R.drawable.face3, R.drawable.face4,
			R.drawable.face5, R.drawable.face6, R.drawable.face7,
			R.drawable.face8, R.drawable.face9, R.drawable.face10,
			R.drawable.face11, R.drawable.face12, R.drawable.face13,
			R.drawable.face14, R.drawable.face15, R.drawable.face16,
			R.drawable.face17, R.drawable.face18, R.drawable.face19,
			R.drawable.face20, R.drawable.face21, R.drawable.face22,
			R.drawable.face23, R.drawable.face24, R.drawable.face25,
			R.drawable.face26, R.drawable.face27 };

	/**
	 * Emoticon names as they appear in text, used as keys for the drawable lookup.
	 */
	public static final String ANGRY = "生气", CAKE = "蛋糕", LAZHU = "蜡烛",
			PIJIU = "啤酒", BUYAO = "不要", SHUAI = "衰", YUN = "晕",
			ZONGZI = "粽子", LIANGKUAI = "凉快", FLOWER = "花", FOOTBALL = "足球",
			TONGXINJIE = "同心结", ANGRY2 = "生气2", AIXIN = "爱心", XUEGAO = "雪糕",
			DAXIAO = "大笑", WENNI = "吻你", WANAN = "晚安", PIG = "猪头",
			YINYU = "阴雨", WARN = "警告", CRY = "哭", SHAOZI = "哨子", KUN = "困",
			SMILE = "微笑", SUN = "太阳", HAN = "汗";

	public static final String[] FACE_KEY_ID = { ANGRY, CAKE, LAZHU, PIJIU,
			BUYAO, SHUAI, YUN, ZONGZI, LIANGKUAI, FLOWER, FOOTBALL, TONGXINJIE,
			ANGRY2, AIXIN, XUEGAO, DAXIAO, WENNI, WANAN, PIG, YINYU, WARN, CRY,
			SHAOZI, KUN, SMILE, SUN, HAN };

	/**
	 * Filled once by the static block below; getFaceStartAndEndIndex keeps a name only if it is a
	 * key here, and decorateFaceInStr unboxes the looked-up value, so a name missing from this map
	 * would throw there.
	 */
	public static Map<String, Integer> faceNameToDrawableId = new HashMap<String, Integer>();

	static {
		faceNameToDrawableId.put(ANGRY, R.drawable.face1);
		faceNameToDrawableId.put(CAKE, R.drawable.face2);
		faceNameToDrawableId.put(LAZHU, R.drawable.face3);
		faceNameToDrawableId.put(PIJIU, R.drawable.face4);
		faceNameToDrawableId.put(BUYAO, R.drawable.face5);
		faceNameToDrawableId.put(SHUAI, R.drawable.face6);
		faceNameToDrawableId.put(YUN, R.drawable.face7);
		faceNameToDrawableId.put(ZONGZI, R.drawable.face8);
		faceNameToDrawableId.put(LIANGKUAI, R.drawable.face9);
		faceNameToDrawableId.put(FLOWER, R.drawable.face10);
		faceNameToDrawableId.put(FOOTBALL, R.drawable.face11);
		faceNameToDrawableId.put(TONGXINJIE, R.drawable.face12);
		faceNameToDrawableId.put(ANGRY2, R.drawable.face13);
		faceNameToDrawableId.put(AIXIN, R.drawable.face14);
		faceNameToDrawableId.put(XUEGAO, R.drawable.face15);
		faceNameToDrawableId.put(DAXIAO, R.drawable.face16);
		faceNameToDrawableId.put(WENNI, R.drawable.face17);
		faceNameToDrawableId.put(WANAN, R.drawable.face18);
		faceNameToDrawableId.put(PIG, R.drawable.face19);
		faceNameToDrawableId.put(YINYU, R.drawable.face20);
		faceNameToDrawableId.put(WARN, R.drawable.face21);
		faceNameToDrawableId.put(CRY, R.drawable.face22);
		faceNameToDrawableId.put(SHAOZI, R.drawable.face23);
		faceNameToDrawableId.put(KUN, R.drawable.face24);
		faceNameToDrawableId.put(SMILE, R.drawable.face25);
		faceNameToDrawableId.put(SUN, R.drawable.face26);
		faceNameToDrawableId.put(HAN, R.drawable.face27);
	}

	/**
	 * Each array lists its numbers in ascending order.
	 */
	public static final int[] a11 = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14,
			15, 16, 17, 28, 29 };
	public static final int[] a31 = { 1, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14, 15,
			16, 17, 18, 19, 20, 30 };
	public static final int[] a12 = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13,
			14, 15, 21, 23, 25 };
	public static final int[] a50 = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13,
			14, 15, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36,
			37, 38, 40, 41, 42, 43, 81, 82, 83, 84 };
	public static final int[] a34 = { 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14,
			15, 16, 17, 18 };
	public static final int[] a35 = { 1, 2, 3, 4, 5, 6, 7, 8, 9 };
	public static final int[] a62 = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 24, 26, 29,
			30 };
	public static final int[] a44 = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 12, 13, 14, 15,
			16, 17, 18, 19, 20, 51, 52, 53 };
	public static final int[] a45 = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 21,
			22 };
	public static final int[] a52 = { 1, 2, 3, 4, 22, 23, 24, 26, 27 };
	public static final int[] a46 = { 1, 2, 90 };
	public static final int[] a13 = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
	public static final int[] a41 = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13,
			14, 15, 16, 17 };
	public static final int[] a42 = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13,
			28 };
	public static final int[] a43 = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13,
			31 };
	public static final int[] a23 = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 27 };
	public static final int[] a32 = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 };
	public static final int[] a36 = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
	public static final int[] a22 = { 1, 2, 3, 4, 5, 6, 7, 8, 24 };
	public static final int[] a15 = { 1, 2, 3, 4, 5, 6, 7, 22, 25, 26, 28, 29 };
	public static final int[] a21 = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13,
			14 };
	public static final int[] a64 = { 1, 2, 3, 4 };
	public static final int[] a63 = { 1, 21, 22, 23, 25, 26, 27, 28 };
	public static final int[] a14 = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 23 };
	public static final int[] a37 = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13,
			14, 15, 16, 17 };
	public static final int[] a51 = { 1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 14, 15,
			16, 17, 18, 19, 20, 32, 33, 34 };
	public static final int[] a54 = { 1, 21, 22, 23, 24, 25, 26 };
	public static final int[] a65 = { 1, 2, 21, 22, 23, 27, 28, 29, 30, 31, 32,
			40, 42, 43 };
	public static final int[] a53 = { 1, 3, 4, 5, 6, 23, 25, 26, 27, 28, 29, 31,
			32, 33, 34, 35 };
	public static final int[] a33 = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
	public static final int[] a61 = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
	public static final int[] a71 = { 1, 2, 90 };
	public static final int[] a81 = { 1 };
	public static final int[] a82 = { 1 };
	public static final int[] a400 = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13,
			14, 15, 16 };
	/**
	 * A one-element array whose only value is 0.
	 */
	public static final int[] a100 = new int[1];

	/**
	 * Entry k is the field name of allcity[k]; both arrays hold 36 entries in the same order, so
	 * one index picks a name and its numbers.
	 */
	public static final String[] allcityname = { "a11", "a31", "a12", "a50",
			"a34", "a35", "a62", "a44", "a45", "a52", "a46", "a13", "a41",
			"a42", "a43", "a23", "a32", "a36", "a22", "a15", "a21", "a64",
			"a63", "a14", "a37", "a51", "a54", "a65", "a53", "a33", "a61",
			"a71", "a81", "a82", "a400", "a100" };

	public static final int[][] allcity = { a11, a31, a12, a50, a34, a35, a62,
			a44, a45, a52, a46, a13, a41, a42, a43, a23, a32, a36, a22, a15,
			a21, a64, a63, a14, a37, a51, a54, a65, a53, a33, a61, a71, a81,
			a82, a400, a100 };

	static int CACHE_LIMITATION = 0;

	private static String DES_KEY = "DES_KEY_PLACEHOLDER";

	public static Object lock = new Object();

	/**
	 * Added to every time in dateFormat before it is formatted; with the default 0 the device's
	 * zone is used unchanged, while 28800000 would show each time eight hours later.
	 */
	public static long millisecond8hours = 0L;

	private static Paint nbPaint = new Paint();

	public static Map portraitCacheMap = new HashMap<>();

	private static Queue portraitQueue = new LinkedList<>();

	private static Path rrbRath = new Path();

	private static RectF rrbRectf = new RectF();

	/**
	 * The path is cacheDir plus the name constant; the cast throws ClassCastException if the
	 * loaded object is not a List.
	 */
	public static List loadTopUserListFile(String cacheDir) {
		return (List) load(cacheDir + TOPUSER_FILE);
	}
	
	public static List loadLookAroundListFile(String cacheDirPath) {
		return (List) load(cacheDirPath + LOOKAROUND_FILE);
	}

	public static List loadHotForwardListFile(String cacheDirPath) {
		return (List) load(cacheDirPath + HOTFORWARD_FILE);
	}

	/**
	 * Unlike the list loaders above, this takes the full file path, not a directory.
	 */
	public static Set loadSearchWordList(String filename) {
		return (Set) load(filename);
	}

	public static Set loadUsrnameList(String filename) {
		return (Set) load(filename);
	}

	private static String getPunctuation() {
		return "`~!@#\\$%\\^&*()=+\\[\\]{}\\|/\\?<>,\\.:\\u00D7\\u00B7\\u2014-\\u2026\\u3001-\\u3011\\uFE30-\\uFFE5";
	}

	public static Pattern getAtPattern() {
		if (atpattern == null) {
			atpattern = Pattern.compile(String
					.format("@[[^@\\s%s]0-9]{1,20}", getPunctuation()));
		}
		return atpattern;
	}

	// 聊天话题
	private static Pattern getSharpPattern() {
		if (sharppattern == null) {
			// The reluctant +? makes each match end at the next '#', so "#a# #b#" gives "#a#"
			// rather than the whole string.
			sharppattern = Pattern.compile("#[^#]+?#");
		}
		return sharppattern;
	}

	static Pattern getWebPattern() {
		if (webpattern == null) {
			webpattern = Pattern
					.compile("http[s]*://[[[^/:]&&[a-zA-Z_0-9]]\\.]+(:\\d+)?(/[a-zA-Z_0-9]+)*(/[a-zA-Z_0-9]*([a-zA-Z_0-9]+\\.[a-zA-Z_0-9]+)*)?(\\?(&?[a-zA-Z_0-9]+=[%[a-zA-Z_0-9]-]*)*)*(#[[a-zA-Z_0-9]|-]+)?");
		}
		return webpattern;
	}

	public static Pattern getFilenamePattern() {
		if (filenamepattern == null) {
			// Matches runs of characters that are not path separators, wildcard or quote
			// characters, '|' or space; "a b.txt" yields "a" and then "b.txt".
			filenamepattern = Pattern.compile("[^/\\\\<>*?:\"| ]+");
		}
		return filenamepattern;
	}

	private static SimpleDateFormat getDateFormat() {
		// Month is zero-padded here ("03-05 14:07"), unlike dateFormat's "M-dd", which gives "3-05
		// 14:07".
		if (sdf == null) {
			sdf = new SimpleDateFormat("MM-dd HH:mm");
		}
		return sdf;
	}

	public static String dateFormat(long time) {
		// A new formatter on each call, so no SimpleDateFormat instance is shared between callers.
		SimpleDateFormat format = new SimpleDateFormat("M-dd HH:mm");
		StringBuffer buffer = new StringBuffer();
		long shiftedTime = time + millisecond8hours;
		Date date = new Date(shiftedTime);
		// Field position only reports where a field lands in the buffer; that position is not
		// read, and the output is the buffer alone.
		FieldPosition fieldPosition = new FieldPosition(1);
		format.format(date, buffer, fieldPosition);
		return buffer.toString();
	}

	public static String formatDate(Context context, Date date) {
		return null;
	}

	// Radius large enough to hold the text "999+"
	private static int conputingRadius(Paint paint) {
		// Text bounds are measured from the baseline origin, so right is about the text width and
		// bottom is the small descent below the baseline. With right 30 and bottom 4, hypot gives
		// 30.26, truncated to 30.
		Rect rect = new Rect();
		paint.getTextBounds("999+", 0, "999+".length(), rect);
		return (int) Math.hypot(rect.right, rect.bottom);
	}

	public static void logd(CharSequence cs) {
		TextUtils.isEmpty(cs);
	}

	public static void loge(CharSequence cs) {
		TextUtils.isEmpty(cs);
	}

	public static void loge(Throwable e) {
	}

	// 获取Unicode编码字符
	public static String encodeUnicode(String gbString) {
		char[] utfBytes = gbString.toCharArray();
		String unicodeBytes = "";
		for (int byteIndex = 0; byteIndex < utfBytes.length; byteIndex++) {
			String hexB = Integer.toHexString(utfBytes[byteIndex]);
			while (hexB.length() < 4) {
				hexB = "0" + hexB;
			}
			unicodeBytes = unicodeBytes + "\\u" + hexB;
		}
		System.out.println(unicodeBytes);
		return unicodeBytes;
	}

	/**
	 * Class-level synchronized, so calls from different threads download one at a time. The
	 * network read blocks, and Android rejects it on the main thread.
	 */
	public static synchronized Bitmap getBitmapFromUrl(String imgUrl) {
		URL fileUrl = null;
		Bitmap bitmap = null;
		InputStream is;
		BufferedInputStream bis;
		// Null or empty URLs skip the download and return null; a stream BitmapFactory cannot
		// decode also yields null.
		if (null != imgUrl && !imgUrl.equals("")) {
			try {
				System.out.println("zuizhong" + imgUrl);
				fileUrl = new URL(imgUrl);
				is = fileUrl.openConnection().getInputStream();
				bis = new BufferedInputStream(is, 8 * 1024);
				bitmap = BitmapFactory.decodeStream(bis);
				bis.close();
			} catch (MalformedURLException e) {
				Log.i("Util", "pic url error");
			} catch (IOException e) {
				Log.i("Util", "Image IO error");
			}
		}
		return bitmap;
	}

	public static SpannableString decorateFaceInStr(SpannableString sBuilder,
			List<Map<String, Object>> faceInStrStartAndEndIndex,
			Resources resources) {
		// Expects output of getFaceStartAndEndIndex; entries without "faceName" (names not found
		// in the table) are passed over and get no span.
		int j = faceInStrStartAndEndIndex.size();
		if (faceInStrStartAndEndIndex != null
				&& faceInStrStartAndEndIndex.size() > 0) {
			for (int i = 0; i < j; i++) {
				Map<String, Object> map = faceInStrStartAndEndIndex.get(i);

				if (map.get("faceName") != null) {
					Drawable drawable = resources
							.getDrawable(faceNameToDrawableId.get(map
									.get("faceName")));
					// ImageSpan draws with the drawable's bounds, which start empty, so without
					// this the emoticon would take no space.
					drawable.setBounds(0, 0, drawable
							.getIntrinsicWidth(), drawable
							.getIntrinsicHeight());
					ImageSpan span = new ImageSpan(drawable,
							ImageSpan.ALIGN_BASELINE);
					// Exclusive on both ends, so text typed right at either edge is not pulled
					// into the span. The same SpannableString is changed in place and returned.
					sBuilder.setSpan(span, (Integer) map.get("startIndex"),
							(Integer) map.get("endIndex"),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

			return sBuilder;
		} else {

			return sBuilder;
		}
	}

	public static SpannableString decorateVipInStr(SpannableString sBuilder,
			List<Map<String, Object>> vipStartAndEndIndex, Resources resources) {
		int j = vipStartAndEndIndex.size();
		if (vipStartAndEndIndex != null && vipStartAndEndIndex.size() > 0) {
			for (int i = 0; i < j; i++) {
				Map<String, Object> map = vipStartAndEndIndex.get(i);
				// Every range gets the same icon; the maps are read only for their offsets.
				Drawable drawable = resources
						.getDrawable(R.drawable.attend_to_him);
				drawable.setBounds(0, 0,
						drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				ImageSpan span = new ImageSpan(drawable,
						ImageSpan.ALIGN_BASELINE);
				sBuilder.setSpan(span, (Integer) map.get("startIndex"),
						(Integer) map.get("endIndex"),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			return sBuilder;
		} else {

			return sBuilder;
		}
	}

	public static SpannableString decorateAtInStr(SpannableString sBuilder,
			List<Map<String, Object>> atStartAndEndIndex, Resources resources) {
		int j = atStartAndEndIndex.size();
		if (atStartAndEndIndex != null && atStartAndEndIndex.size() > 0) {
			for (int i = 0; i < j; i++) {
				Map<String, Object> map = atStartAndEndIndex.get(i);
				// A fresh span per range, since setting one span object again only moves it.
				sBuilder.setSpan(new ForegroundColorSpan(Color.BLUE),
						(Integer) map.get("startIndex"),
						(Integer) map.get("endIndex"),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			return sBuilder;
		} else {

			return sBuilder;
		}
	}

	public static SpannableString decorateHttpInStr(SpannableString sBuilder,
			List<Map<String, Object>> httpStartAndEndIndex) {
		int j = httpStartAndEndIndex.size();
		if (httpStartAndEndIndex != null && httpStartAndEndIndex.size() > 0) {
			for (int i = 0; i < j; i++) {
				Map<String, Object> map = httpStartAndEndIndex.get(i);
				// The URL is the matched text itself, so the range must lie inside sBuilder or
				// substring throws. Clicking follows it only when the TextView uses a link
				// movement method.
				String url = sBuilder.toString().substring(
						(Integer) map.get("startIndex"),
						(Integer) map.get("endIndex"));
				sBuilder.setSpan(new URLSpan(url),
						(Integer) map.get("startIndex"),
						(Integer) map.get("endIndex"),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				System.out.println(sBuilder.toString().substring(
						(Integer) map.get("startIndex"),
						(Integer) map.get("endIndex")));
			}

			return sBuilder;
		} else {

			return sBuilder;
		}
	}

	public static SpannableString decorateTopicInStr(SpannableString sBuilder,
			List<Map<String, Object>> topicStartAndEndIndex, Resources resources) {
		int j = topicStartAndEndIndex.size();
		if (topicStartAndEndIndex != null && topicStartAndEndIndex.size() > 0) {
			for (int i = 0; i < j; i++) {
				Map<String, Object> map = topicStartAndEndIndex.get(i);
				// Each range needs its own span object; reusing one only moves it
				CharacterStyle foregroundColorSpan = new ForegroundColorSpan(
						Color.argb(255, 33, 92, 110));
				sBuilder.setSpan(foregroundColorSpan,
						(Integer) map.get("startIndex"),
						(Integer) map.get("endIndex"),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			return sBuilder;
		} else {

			return sBuilder;
		}
	}

	public static SpannableString decorateRefersInStr(SpannableString sBuilder,
			List<Map<String, Object>> refersStartAndEndIndex, Context mContext) {
		int j = refersStartAndEndIndex.size();
		// Captured once before spans are added; begin and end are final copies per entry, so each
		// click handler reads its own range.
		final String text = sBuilder.toString();
		final Context context = mContext;
		if (refersStartAndEndIndex != null && refersStartAndEndIndex.size() > 0) {
			for (int i = 0; i < j; i++) {
				Map<String, Object> map = refersStartAndEndIndex.get(i);
				final int begin = (Integer) map.get("startIndex");
				final int end = (Integer) map.get("endIndex");
				sBuilder.setSpan(new ForegroundColorSpan(Color.BLUE),
						(Integer) map.get("startIndex"),
						(Integer) map.get("endIndex"),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sBuilder.setSpan(new ClickableSpan() {

					@Override
					public void onClick(View widget) {
						System.out.println(text.substring(begin, end));
						// The extra is the range text with every "@" removed, so a range covering
						// "@ab" sends "ab". Since no new-task flag is set, context should be an
						// Activity.
						Intent intent = new Intent(context, MyInfoActivity.class);
						intent.putExtra("fromdetail", text.substring(begin, end)
								.replace("@", ""));
						intent.setAction("action_detailinfo");
						context.startActivity(intent);
					}
				}, (Integer) map.get("startIndex"),
						(Integer) map.get("endIndex"),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			return sBuilder;
		} else {

			return sBuilder;
		}
	}

	public static SpannableString decorateNewsInStr(SpannableString sBuilder,
			List<Map<String, Object>> newsStartAndEndIndex, Context mContext) {
		int j = newsStartAndEndIndex.size();
		final String text = sBuilder.toString();
		final Context context = mContext;
		if (newsStartAndEndIndex != null && newsStartAndEndIndex.size() > 0) {
			for (int i = 0; i < j; i++) {
				Map<String, Object> map = newsStartAndEndIndex.get(i);
				final int begin = (Integer) map.get("startIndex");
				final int end = (Integer) map.get("endIndex");
				// Comes from the "url" entry that getNewsStartAndEndIndex stores; the blue color
				// span and the click handler cover the same range.
				final String url = (String) map.get("url");
				sBuilder.setSpan(new ForegroundColorSpan(Color.BLUE),
						(Integer) map.get("startIndex"),
						(Integer) map.get("endIndex"),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sBuilder.setSpan(new ClickableSpan() {

					@Override
					public void onClick(View widget) {
						System.out.println(text.substring(begin, end));
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						context.startActivity(intent);
					}
				}, (Integer) map.get("startIndex"),
						(Integer) map.get("endIndex"),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			return sBuilder;
		} else {

			return sBuilder;
		}
	}

	public static String loadBlogFile(String cacheDirPath) {
		// Same path as BLOG_FILE, written as a literal.
		return (String) load(cacheDirPath + "/blog.dat");
	}

	public static boolean checkBlogFile(String cacheDirPath) {
		// True when checkCache gives null or an empty string.
		return TextUtils.isEmpty(checkCache(cacheDirPath, BLOG_FILE));
	} 

	public static Object[] loadSubMessageListFile(String cacheDirPath, String path,
			DataTypes.UserInfo user) {
		return null;
	}

	public static DataTypes.UserInfo loadUserFile(String cacheDirPath) {
		return (DataTypes.UserInfo) load(cacheDirPath + USER_FILE);
	}

	private static Object load(String filename) {
		return null;
	}

	private static boolean isInCacheMap(String filename) {
		return false;
	}

	public static int[] Byte2Int(byte[] bt) {
		return null;
	}

	public static int[] Encode(String str) {
			return null;
	}

	public static String checkCache(String folder, String name) {
		return null;
	}

	public static void cleanBlogFile(String cacheDirPath) {
		// File.delete returns false rather than throwing when the file is missing; here the result
		// is dropped.
		String filename = cacheDirPath;
		filename += "/blog.dat";
		File file = new File(filename);
		file.delete();
	}
	
	public static void cleanUserFile(String cacheDirPath) {
		String filename = cacheDirPath;
		filename += USER_FILE;
		File file = new File(filename);
		file.delete();
	}

	/**
	 * Returns whether the file was deleted, so a missing file gives false.
	 */
	public static boolean cleanSearchWordList(String filename) {
		File file = new File(filename);
		return file.delete();
	}

	private static boolean cleanUsrnameList(String filename) {
		File file = new File(filename);
		return file.delete();
	}
	
	public static void cleanTopUserListFile(String cacheDirPath) {
		String filename = cacheDirPath;
		filename += TOPUSER_FILE;
		File file = new File(filename);
		file.delete();
	}
	
	public static void cleanLookAroundListFile(String cacheDirPath) {
		String filename = cacheDirPath;
		filename += LOOKAROUND_FILE;
		File file = new File(filename);
		file.delete();
	}
	
	public static void cleanHotForwardListFile(String cacheDirPath) {
		String filename = cacheDirPath;
		filename += HOTFORWARD_FILE;
		File file = new File(filename);
		file.delete();
	}
	
	public static boolean deleteCacheItem(Object cacheDir, int type, String id) {
		return true;
	}

	public static void clearAllLargeImages(Context context) {
		String filename = context.getCacheDir().getAbsolutePath();
	}

	public static long getLargeImagesTotalSize(Context context) {
		String filename = context.getCacheDir().getAbsolutePath();
		return 0L;
	}

	public static String getLargeImage(Context context, String file, boolean local) {
		return null;
	}

	public static void clearCacheButUser(File cacheDir) {
	}

	public static void clearCache(File file) {
	}

	public static boolean getLoginStatus() {
		return false;
	}

	public static boolean compareVersion(Context context,String publishVersion) {
	    return false;
	}

	public static void highlightContent(Context context,
			Spannable span) {

	}

	public static void highlightContentClickable(
			Context context, Spannable span, String gsid) {

	}

	/**
	 * Non-static inner classes, so constructing one needs an enclosing Utils instance.
	 */
	class TopicClicker extends ClickableSpan {
		private Context mContext;
		private String topic;

		public TopicClicker(Context context, String topic) {
			mContext = context;
			this.topic = topic;

		}

		@Override
		public void onClick(View widget) {
		}
	}

	class UrlClicker extends ClickableSpan {
		private static final String URL_PREX = "http://weibo.example/dpool/ttt/urlc.php?vt=3&u=%s&gsid=%s";

		private Context mContext;
		private String gsid;
		private String urlPath;

		public UrlClicker(Context context, String urlPath, String gsid) {
			mContext = context;
			this.urlPath = urlPath;
			this.gsid = gsid;
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(Intent.ACTION_VIEW);

			// Trimmed so that spaces around the text copied out of a post are not kept in the URI.
			Uri uri = Uri.parse(urlPath.trim());

			intent.setData(uri);
			mContext.startActivity(intent);
		}

	}
	

	
	class AtClicker extends ClickableSpan {
		private Context mContext;
		private String nickName;

		public AtClicker(Context context, String nickName) {
			mContext = context;
			this.nickName = nickName;
		}

		@Override
		public void onClick(View widget) {
		}
	}
	
	public static List<Map<String, Object>> getStartAndEndIndex(String str,
			Pattern pattern) {
		List<Map<String, Object>> startAndEndIndex = new ArrayList<Map<String, Object>>();
		// The pattern must always match at least two characters: each next search starts at the
		// last matched character, so a one-character match would be found again forever.
		Matcher m = pattern.matcher(str);
		boolean found = m.find();
		// Because each search resumes on the closing character, a delimiter can be shared. With
		// the sharp pattern, "#a# #b#" yields 0-3, 2-5 and 4-7, the middle one covering "# #".
		while (found) {
			Map<String, Object> startAndEndIndexMap = new HashMap<String, Object>();
			// Drops only the first character, so any closing delimiter stays: "#a#" gives "a#".
			String faceName = m.group().substring(1, m.group().length());
			System.out.println(m.start() + "--------" + m.end());
			startAndEndIndexMap.put("startIndex", m.start());
			startAndEndIndexMap.put("endIndex", m.end());
			startAndEndIndexMap.put("faceName", faceName);
			startAndEndIndex.add(startAndEndIndexMap);
			// next search starts at the last character of this match
			found = m.find(m.end() - 1);
		}
		return startAndEndIndex;
	}

	public static List<Map<String, Object>> getHttpStartAndEndIndex(String str) {
		List<Map<String, Object>> startAndEndIndex = new ArrayList<Map<String, Object>>();
		Matcher m = getWebPattern().matcher(str);
		boolean found = m.find();
		while (found) {
			Map<String, Object> startAndEndIndexMap = new HashMap<String, Object>();
			startAndEndIndexMap.put("startIndex", m.start());
			startAndEndIndexMap.put("endIndex", m.end());
			startAndEndIndex.add(startAndEndIndexMap);
			found = m.find(m.end() - 1);
		}
		return startAndEndIndex;
	}

	public static List<Map<String, Object>> getFaceStartAndEndIndex(String str,
			Pattern pattern) {
		List<Map<String, Object>> startAndEndIndex = new ArrayList<Map<String, Object>>();
		Matcher m = pattern.matcher(str);
		boolean found = m.find();
		while (found) {
			Map<String, Object> startAndEndIndexMap = new HashMap<String, Object>();
			// The name is the match minus its first character; a match "x花" gives "花", which is
			// then checked against the table.
			String faceName = m.group().substring(1, m.group().length());

			startAndEndIndexMap.put("startIndex", m.start());
			startAndEndIndexMap.put("endIndex", m.end());
			// containsKey gives the same answer on every pass, so "faceName" is put once or never.
			// Entries without it still carry offsets.
			for (int i = 0; i < faceNameToDrawableId.size(); i++) {
				if (faceNameToDrawableId.containsKey(faceName)) {
					startAndEndIndexMap.put("faceName", faceName);
				}
			}

			startAndEndIndex.add(startAndEndIndexMap);
			found = m.find(m.end() - 1);
		}
		return startAndEndIndex;
	}

	public static List<Map<String, Object>> getRefersInStrStartAndEndIndex(
			String str, Pattern pattern) {
		List<Map<String, Object>> startAndEndIndex = new ArrayList<Map<String, Object>>();
		// i is the offset of the remaining str within the original text, so stored indices refer
		// to the original. Here pattern marks where a mention ends, not the mention itself. Example:
		// "hi @ab c" with a single-space pattern gives start 3. It then cuts to "ab c" (i = 4) and
		// finds the space at 2, so end is 6. The result covers "@ab".
		int i = 0;
		SpannableString ss = new SpannableString(str);
		if (str.indexOf("@") != -1) {
			// Each pass drops at least the "@" it found, so str keeps shrinking and the loop ends.
			while (str.indexOf("@") != -1) {
				Map<String, Object> startAndEndIndexMap = new HashMap<String, Object>();
				startAndEndIndexMap.put("startIndex", str.indexOf("@") + i);
				System.out.println(str.indexOf("@") + i + "start");
				int beginIndex = str.indexOf("@") + 1;
				i = i + beginIndex;
				str = str.substring(beginIndex);
				Matcher m = pattern.matcher(str);
				if (m.find()) {
					startAndEndIndexMap.put("endIndex", m.start() + i);
					System.out.println(m.start() + i + "end");
					i = i + m.end();
					str = str.substring(m.end());

				} else {
					// No end marker: the range runs to the end of the text, and str is not cut
					// further. With a single-space pattern, "@a@b" yields 0-4 and then 2-4, two
					// overlapping ranges.
					startAndEndIndexMap.put("endIndex", str.length() + i);
					System.out.println(str.length() + i + "end");

				}
				startAndEndIndex.add(startAndEndIndexMap);
			}
		}
		return startAndEndIndex;
	}

	public static List<Map<String, Object>> getNewsStartAndEndIndex(String str,
			DataTypes.LinkTitle[] title) {
		List<Map<String, Object>> startAndEndIndex = new ArrayList<Map<String, Object>>();

		// Titles are searched in order, each in the text left after the previous title plus one
		// more character. Every title must occur after the one before it. A title that ends the
		// text leaves nothing to search.
		int i = 0;

		// A title that does not occur makes indexOf return -1, and the debug substring below then
		// throws StringIndexOutOfBoundsException. Example: "ab XY cd EF" with titles "XY" and "EF"
		// stores 3-5, cuts to "cd EF" (i = 6), then finds "EF" at 3 and stores 9-11.
		for (int k = 0; k < title.length; k++) {
			Map<String, Object> startAndEndIndexMap = new HashMap<String, Object>();

			startAndEndIndexMap.put("startIndex",
					str.indexOf(title[k].title) + i);
			startAndEndIndexMap.put(
					"endIndex",
					(str.indexOf(title[k].title) + title[k].title.length()) + i);

			startAndEndIndexMap.put("url", title[k].link);

			System.out
					.println(str.substring(
							str.indexOf(title[k].title),
							str.indexOf(title[k].title)
									+ title[k].title.length())
							+ "))))))))))");
			System.out.println(title[k].link + "))))))))))");
			// i moves past the title plus one separator character; it must grow by the same amount
			// that the next line cuts off str.
			i = (str.indexOf(title[k].title) + title[k].title.length()) + 1 + i;
			// Math.min keeps the cut inside the string when a title ends the text; str then
			// becomes "" and later titles are not found.
			str = str.substring(Math.min(str.length(), str.indexOf(title[k].title)
					+ title[k].title.length() + 1));
			startAndEndIndex.add(startAndEndIndexMap);

		}

		return startAndEndIndex;
	}

	public static File getExternalCacheDir() {
		return null;
	}
}
