// Stand-in for ActiveAndroid's table metadata: a Model class's table and columns read by reflection.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一个Model类对应的表。第一次使用时建表,主键列为 Id。
 */
public final class TableInfo {

	public static final String ID = "Id";

	private static final ConcurrentHashMap<Class<?>, TableInfo> sTables = new ConcurrentHashMap<Class<?>, TableInfo>();

	private final Class<? extends Model> mType;
	private final String mName;
	private final List<Field> mFields = new ArrayList<Field>();

	private TableInfo(Class<? extends Model> type) {
		mType = type;
		mName = type.getAnnotation(Table.class).name();
		for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.isAnnotationPresent(Column.class)) {
					f.setAccessible(true);
					mFields.add(f);
				}
			}
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + mName + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : mFields) {
			sql.append(", ").append(columnName(f)).append(' ').append(sqlType(f.getType()));
		}
		sql.append(')');
		ActiveAndroid.getDatabase().execSQL(sql.toString());
	}

	/** 取得(必要时建表)类对应的表信息 */
	public static TableInfo of(Class<? extends Model> type) {
		TableInfo info = sTables.get(type);
		if (info == null) {
			info = new TableInfo(type);
			sTables.put(type, info);
		}
		return info;
	}

	/** 换了数据库后需重新建表 */
	static void reset() {
		sTables.clear();
	}

	public String getName() {
		return mName;
	}

	private static String columnName(Field f) {
		return f.getAnnotation(Column.class).name();
	}

	/** 模型只有 int 和 String 列 */
	private static String sqlType(Class<?> t) {
		// Every field type other than int becomes a TEXT column in this stub, and fromCursor reads
		// such fields back as strings. ActiveAndroid itself maps more types, such as long and
		// boolean to INTEGER and double to REAL.
		return t == int.class ? "INTEGER" : "TEXT";
	}

	ContentValues toValues(Model model) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : mFields) {
				Object v = f.get(model);
				String col = columnName(f);
				if (v == null) {
					values.putNull(col);
				} else {
					values.put(col, v.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	/** 游标当前行转为Model对象 */
	public <T extends Model> T fromCursor(Cursor cursor) {
		try {
			@SuppressWarnings("unchecked")
			T model = (T) mType.getDeclaredConstructor().newInstance();
			model.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
			for (Field f : mFields) {
				int i = cursor.getColumnIndexOrThrow(columnName(f));
				if (f.getType() == int.class) {
					f.set(model, cursor.getInt(i));
				} else {
					f.set(model, cursor.getString(i));
				}
			}
			return model;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
