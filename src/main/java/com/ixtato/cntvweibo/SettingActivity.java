/*
 * Shows the settings screen loaded from R.xml.setting and offers static getters so other classes
 * can read stored settings without an instance of this activity. Values live in the default
 * SharedPreferences under the key constants below, and each getter supplies its own default for a
 * key that was never saved. Clicking the clear-cache entry opens a confirmation dialog, and OK
 * deletes the stored main-timeline rows for the current uid through the storage object held by
 * BaseActivity. Any click in the preference tree also attaches a change listener that accepts
 * every new value.
 */
package com.ixtato.cntvweibo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.ixtato.cntvweibo.models.MutiSelectListPreference;

/**
 * app settings
 * */
public class SettingActivity  extends PreferenceActivity  implements
Preference.OnPreferenceClickListener{
	
	/**
	 * These strings must match android:key values in the setting XML, because findPreference and
	 * the getters look entries up by exact key.
	 */
	private static final String AUTOLOAD_MORE = "autoload_more";//auto loading more current page items
	private static final String MULTI_SELECTLIST = "muti_select_list_preference";
	private static final String DOWNLOAD_IMG_QUALITY = "download_image_size";
	private static final String UPLOAD_IMG_QUALITY= "upload_image_size";
	private static final String CLEAN_CACHE= "clear_cache";
	private static final String INTERVAL= "interval";
	private static final String AUTO_REMIND= "auto_remind";
	private static final String REMIND_CATEGORY= "remind_category";
	private static final String VIBRATOR= "vibrator";//vibrator notification
	private static final String AUDIO= "audio";//audio notification
	private static final String ORIENTATION= "screenorientation";

	/**  
	 * 自动更换屏幕方向 
	 */ 
	public static boolean isAutoScreenOrientationChange = false; 
	
	private static final String FAST_SCROLL_BAR= "fast_scroll_bar";
	
	MutiSelectListPreference mMultiSelectListPreference;
	
	CheckBoxPreference mScreenorientationCheck;
	
	Preference mClearCachePreference;
	
	public static String TAG = SettingActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The XML must be added before initPreference runs, since findPreference only sees
		// preferences already on the screen; in the other order it returns null and setting the
		// listener throws.
		addPreferencesFromResource(R.xml.setting);
		initPreference();
	}
	
	private void initPreference() {
		// Only the clear-cache entry is wired to onPreferenceClick in this class.
		mClearCachePreference = findPreference(CLEAN_CACHE);
		mClearCachePreference.setOnPreferenceClickListener(this);
	}
	
	/**
	 * get the value for auto loading more mid,true for auto,false for not auto
	 * @param context
	 * @return
	 */
	public static boolean getAutoLoadMore(Context context) {
		// A key that was never saved reads as false, so auto-loading more items is off until the
		// user enables it.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(AUTOLOAD_MORE, false);
	}
	/**
	 * get the value for the screen orientation setting, true by default
	 * @param context
	 * @return
	 */
	public static boolean getScreenOrientation(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(ORIENTATION, true);
	}

	/**
	 * Like the orientation getter, a missing key reads as true, so the fast scroll bar is on by
	 * default.
	 */
	public static boolean getFastScrollBar(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(FAST_SCROLL_BAR, true);
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference.getKey().equals(CLEAN_CACHE)) {
			System.out.println("clear cache");
			  // The dialog is shown without blocking, so this method returns false before the user
			  // picks a button.
			  new AlertDialog.Builder(SettingActivity.this)
				.setTitle(R.string.setting_title)
				.setMessage(R.string.setting_need_clear_cache)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								/* User clicked Cancel */
							}
						})
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								/* User clicked OK so do some stuff */
								BaseActivity.mCntvStorage.open();
								BaseActivity.mCntvStorage.deleteMainWeiboBy_uid(BaseActivity.uid);
							}
						}).show();
		} else if (preference.getKey().equals(REMIND_CATEGORY)) {
			System.out.println("REMIND_CATEGORY");
		}else if (preference.getKey().equals(ORIENTATION)) {
			// Flips the static flag on every click instead of reading the checkbox value; it
			// starts false, is not saved and begins false again in a new process.
			isAutoScreenOrientationChange = !isAutoScreenOrientationChange;
		}
		Log.v(TAG, "onPreferenceClick = "+isAutoScreenOrientationChange);
		// Returning false leaves the click unhandled, so Preference.performClick goes on to the
		// tree-click handler below.
		return false;
	}

	private static SoundPool soundPool;
	private static Vibrator vibrator;
	private static int sourceId;

	/**
	 * Plays sourceId at volume 1 on both channels with priority 0, no loop (0) and normal rate
	 * (1).
	 */
	public static void ring() {
		soundPool.play(sourceId, 1, 1, 0, 0, 1);
	}

	/**
	 * Vibrates once for aPattern milliseconds.
	 */
	public static void vibrate(long aPattern) {
		vibrator.vibrate(aPattern);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen ps, Preference pf) {
		// A new listener is set on every click and replaces any earlier one on the same
		// preference.
		pf.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// setDefaultValue only changes the default used when no value is stored; it does
				// not write the new value itself.
				preference.setDefaultValue(newValue);

				Log.e("-->onPreferenceTreeClick", "onPreferenceTreeClick-->"
						+ preference.getKey() + ", " + newValue);

				// accept the new value
				return true;
			}
		});
		// Reports the click as handled to the PreferenceActivity.
		return true;
	}

}
