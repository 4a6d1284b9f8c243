// Stand-in for ActiveAndroid's Model: a row of the table its subclass's @Table names.
package com.activeandroid;

import android.content.ContentValues;

/**
 * 数据库实体基类。save插入新行或更新已有行(按Id)。
 */
public abstract class Model {

	private Long mId = null;

	void setId(long id) {
		mId = id;
	}

	public final void save() {
		TableInfo info = TableInfo.of(getClass());
		ContentValues values = info.toValues(this);
		if (mId == null) {
			mId = ActiveAndroid.getDatabase().insert(info.getName(), null, values);
		} else {
			ActiveAndroid.getDatabase().update(info.getName(), values, TableInfo.ID + " = ?", new String[] { mId.toString() });
		}
	}
}
