/*
 * Opens the app's SQLite file cntv.db in writable mode and defines the schema of its three tables:
 * main posts, info items and drafts. The constructor goes through the nested SQLiteOpenHelper.
 * That helper runs onCreate on a new file and onUpgrade when the stored version is lower than
 * DATABASE_VERSION. getDb then hands the open handle to callers such as CNTVStorage.
 */
package com.ixtato.cntvweibo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataHelper {

	// DataBase TableName
	public static String MAIN_WEIBO_TABLE = "main";
	public static String INFO_WEIBO_TABLE = "info";
	
	public static String DRAFT_TABLE = "draft";

	// version
	private static final int DATABASE_VERSION = 13;

	// database name
	private static final String DATABASE_NAME = "cntv.db";

	private SQLiteDatabase db;

	public DataHelper(Context context) {
		OpenHelper openhelper = new OpenHelper(context);
		db = openhelper.getWritableDatabase();
		// getWritableDatabase has already created or upgraded the schema at this point, so this
		// sets the same version the helper recorded.
		db.setVersion(DATABASE_VERSION);
	}

	private static class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase _db) {
			// mblogid is declared INTEGER PRIMARY KEY and so serves as the row id of each post.
			// CNTVStorage writes every column here except vip, portraitBitmap and picBitmap.
			_db.execSQL("CREATE TABLE "
					+ MAIN_WEIBO_TABLE
					+ "(useruid varchar(100), uid varchar(100), favid varchar(100), mblogid INTEGER PRIMARY KEY, nick varchar(100), portrait varchar(100), vip INTEGER, content TEXT, time varchar(100), source varchar(100), rtrootuid INTEGER, rtrootid INTEGER, rtrootnick varchar(100), rtreason varchar(100), pic varchar(100), rtnum INTEGER, commentnum INTEGER, portraitBitmap varchar(100), picBitmap varchar(100))");
			_db.execSQL("CREATE TABLE "
					+ INFO_WEIBO_TABLE
					+ "(useruid varchar(100),uid varchar(100), nick varchar(100), couid varchar(100), conick varchar(100), commentrt INTEGER, content TEXT, cmtid varchar(20), cmtuid varchar(20), time varchar(20), mbloguid varchar(20), mblogid varchar(20), mblognick varchar(100), mblogcontent TEXT, commentid varchar(20) PRIMARY KEY, commentuid varchar(20), commentnick varchar(20), commentportrait varchar(20), commentcontent TEXT, commenttime varchar(20))");
			_db.execSQL("CREATE TABLE "
					+ DRAFT_TABLE
					+ "(useruid varchar(100), uid varchar(100) PRIMARY KEY, time varchar(20), type INTEGER, msgid varchar(20), sender varchar(20), nick varchar(20), portrait varchar(20), portraitBitmap varchar(100), content TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int arg1, int arg2) {
			_db.execSQL("DROP TABLE IF EXISTS " + MAIN_WEIBO_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + INFO_WEIBO_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + DRAFT_TABLE);
			onCreate(_db);
		}
	}

	public SQLiteDatabase getDb() {
		return db;
	}
	
}
