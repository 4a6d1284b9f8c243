// Stand-in for ActiveAndroid's From clause: where (a clause with ? bound to its arguments, or a
// raw clause), limit, offset, and execute as a select or a delete.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class From {

	private final Class<? extends Model> mType;
	private final boolean mDelete;
	private String mWhere = null;
	private String[] mArgs = new String[0];
	private Integer mLimit = null;
	private Integer mOffset = null;

	From(Class<? extends Model> type, boolean delete) {
		mType = type;
		mDelete = delete;
	}

	/** clause中的 ? 依次绑定args */
	public From where(String clause, Object... args) {
		// A second where call here replaces both the clause and its bound arguments, unlike
		// ActiveAndroid, which joins a later clause to the earlier one with AND.
		mWhere = clause;
		mArgs = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			mArgs[i] = String.valueOf(args[i]);
		}
		return this;
	}

	public From limit(int limit) {
		mLimit = limit;
		return this;
	}

	public From offset(int offset) {
		mOffset = offset;
		return this;
	}

	/** Select返回查到的行;Delete删除匹配的行,返回null */
	public <T extends Model> List<T> execute() {
		TableInfo info = TableInfo.of(mType);
		SQLiteDatabase db = ActiveAndroid.getDatabase();
		if (mDelete) {
			db.delete(info.getName(), mWhere, mArgs);
			return null;
		}
		StringBuilder sql = new StringBuilder("SELECT * FROM " + info.getName());
		if (mWhere != null) {
			sql.append(" WHERE ").append(mWhere);
		}
		List<String> args = new ArrayList<String>(Arrays.asList(mArgs));
		if (mLimit != null || mOffset != null) {
			sql.append(" LIMIT ? OFFSET ?");
			args.add(String.valueOf(mLimit != null ? mLimit : -1));
			args.add(String.valueOf(mOffset != null ? mOffset : 0));
		}
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.rawQuery(sql.toString(), args.toArray(new String[0]));
		try {
			while (cursor.moveToNext()) {
				list.add(info.<T>fromCursor(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
