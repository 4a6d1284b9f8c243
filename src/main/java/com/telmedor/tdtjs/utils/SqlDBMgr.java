/*
 * Local SQLite store with four tables: place names in insertion order, one home or company name
 * per type, saved routes, and a version number per offline data package. Each method opens the
 * helper's database, runs one statement or query and closes it again, so no handle is kept between
 * calls. List queries order by descending autoincrement id, so the most recently inserted row
 * comes first, and the single-value lookups return "" or 0 when no row exists.
 */
package com.telmedor.tdtjs.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telmedor.tdtjs.entities.RouteSave;

import java.util.ArrayList;

/**
 * 本地数据库：历史地点、家和公司、保存的路线、离线数据包版本
 * 列表都按最新在前的顺序返回
 */
public class SqlDBMgr extends SQLiteOpenHelper {

	private static final String DB_NAME = "tdtjs.db";

	// 离线数据包种类，名称即版本表中的键
	public enum DATA_TYPE {
		URL_MAP_BASE_VERSION, URL_MAP_JIANGSU_VERSION, URL_NAV_BASE_VERSION, URL_NAV_JIANGSU_VERSION
	}

	public SqlDBMgr(Context context) {
		// Schema version 1; since onUpgrade does nothing, a higher version would not change
		// existing tables.
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE place (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
		// type is the primary key, so there is at most one row per type and setHomeOrCom replaces
		// it.
		db.execSQL("CREATE TABLE homecom (type INTEGER PRIMARY KEY, name TEXT)");
		db.execSQL("CREATE TABLE route (id INTEGER PRIMARY KEY AUTOINCREMENT, start_name TEXT, end_name TEXT, type INTEGER)");
		// The type column holds DATA_TYPE names, for example "URL_MAP_BASE_VERSION".
		db.execSQL("CREATE TABLE version (type TEXT PRIMARY KEY, version INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	//保存地点（历史搜索、收藏）
	public void savePlace(String name) {
		SQLiteDatabase db = getWritableDatabase();
		// The id is assigned by AUTOINCREMENT and defines the newest-first order of getPlaceList.
		db.execSQL("INSERT INTO place (name) VALUES (?)", new Object[] { name });
		db.close();
	}

	//地点列表，最新在前
	public ArrayList<String> getPlaceList() {
		ArrayList<String> list = new ArrayList<String>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT name FROM place ORDER BY id DESC", null);
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return list;
	}

	//删除getPlaceList中第position条
	public void deletePlaceByCount(int position) {
		SQLiteDatabase db = getWritableDatabase();
		// position is the 0-based index in getPlaceList order: with ids 3, 2, 1 listed, position 1
		// deletes id 2; an index past the end makes the subquery empty, so nothing is deleted.
		db.execSQL("DELETE FROM place WHERE id = (SELECT id FROM place ORDER BY id DESC LIMIT 1 OFFSET ?)",
				new Object[] { position });
		db.close();
	}

	//设置家(1)或公司(2)
	public void setHomeOrCom(String name, int type) {
		SQLiteDatabase db = getWritableDatabase();
		// INSERT OR REPLACE overwrites the earlier name for the same type instead of failing on
		// the key.
		db.execSQL("INSERT OR REPLACE INTO homecom (type, name) VALUES (?, ?)", new Object[] { type, name });
		db.close();
	}

	//家(1)或公司(2)，未设置时为""
	public String getHomeOrCom(int type) {
		String name = "";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT name FROM homecom WHERE type = ?", new String[] { String.valueOf(type) });
		if (cursor.moveToFirst()) {
			name = cursor.getString(0);
		}
		cursor.close();
		db.close();
		return name;
	}

	//保存路线
	public void saveRoute(RouteSave route) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("INSERT INTO route (start_name, end_name, type) VALUES (?, ?, ?)",
				new Object[] { route.start, route.end, route.type });
		db.close();
	}

	//路线列表，最新在前
	public ArrayList<RouteSave> getRouteList() {
		ArrayList<RouteSave> list = new ArrayList<RouteSave>();
		SQLiteDatabase db = getReadableDatabase();
		// Rows come back in the reverse order of saving, newest first.
		Cursor cursor = db.rawQuery("SELECT start_name, end_name, type FROM route ORDER BY id DESC", null);
		while (cursor.moveToNext()) {
			RouteSave route = new RouteSave();
			route.start = cursor.getString(0);
			route.end = cursor.getString(1);
			route.type = cursor.getInt(2);
			list.add(route);
		}
		cursor.close();
		db.close();
		return list;
	}

	//本地数据包版本，未记录时为0
	public int getVersion(DATA_TYPE type) {
		int version = 0;
		SQLiteDatabase db = getReadableDatabase();
		// Versions are looked up by the enum constant's name, the same key setVersion writes.
		Cursor cursor = db.rawQuery("SELECT version FROM version WHERE type = ?", new String[] { type.name() });
		if (cursor.moveToFirst()) {
			version = cursor.getInt(0);
		}
		cursor.close();
		db.close();
		return version;
	}

	//数据包下载完成时记录版本
	public void setVersion(DATA_TYPE type, int version) {
		SQLiteDatabase db = getWritableDatabase();
		// Replaces any version already stored for this package type.
		db.execSQL("INSERT OR REPLACE INTO version (type, version) VALUES (?, ?)", new Object[] { type.name(), version });
		db.close();
	}
}
