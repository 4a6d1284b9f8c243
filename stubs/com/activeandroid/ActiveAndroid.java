// Stand-in for the ActiveAndroid ORM: one SQLite database file in the app's context, tables made
// from the models' @Table/@Column annotations on first use.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库的打开、关闭与事务。
 */
public final class ActiveAndroid {

	private static final String DB_NAME = "Application.db";

	private static SQLiteDatabase sDatabase = null;

	public static synchronized void initialize(Context context) {
		if (sDatabase == null) {
			sDatabase = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
			TableInfo.reset();
		}
	}

	public static synchronized void dispose() {
		if (sDatabase != null) {
			sDatabase.close();
			sDatabase = null;
		}
	}

	/** initialize之后可用 */
	public static SQLiteDatabase getDatabase() {
		return sDatabase;
	}

	public static void beginTransaction() {
		sDatabase.beginTransaction();
	}

	public static void setTransactionSuccessful() {
		sDatabase.setTransactionSuccessful();
	}

	public static void endTransaction() {
		sDatabase.endTransaction();
	}
}
