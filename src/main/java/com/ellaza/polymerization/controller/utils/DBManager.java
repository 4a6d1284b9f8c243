/*
 * Loads point records and name-address records from text files in a folder on external storage,
 * keeps them in step with ActiveAndroid tables, and returns them as in-memory lists. getData
 * rebuilds the PoiInfo rows of one category when their count differs from the file's line count;
 * otherwise it converts the stored rows. getMappingData matches Mapping rows against a
 * comma-separated file: it deletes names the file lacks, along with PoiInfo rows of that category,
 * and inserts new names. Each method clears and refills a list field and returns that same list,
 * so a later call changes what an earlier caller holds.
 */
package com.ellaza.polymerization.controller.utils;

import android.graphics.Point;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.polymerization.controller.model.Mapping;
import com.ellaza.polymerization.controller.model.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class DBManager {

	// ―――――――――――――――――――――――数据库信息定义――――――――――――――――――――――――――――――――――
	// 需要存储的POI点集合
	private ArrayList<PoiFavorite> allPointList = new ArrayList<PoiFavorite>();
	/**
	 * Cleared at the start of every getMappingData call and then refilled; it is returned
	 * directly, not as a copy.
	 */
	private ArrayList<Mapping> allMappingList = new ArrayList<Mapping>();

	/**
	 * path is both the category key and the file name without ".txt", for example "food_x" reads
	 * "food_x.txt" and gives cname "food"; each line is split on "_", with field 1 as the name and
	 * field 2 as a comma pair.
	 */
	public ArrayList<PoiFavorite> getData(String path) {
		Select select = new Select();
		List<PoiInfo> list = select.from(PoiInfo.class).where("category = ?", path).execute();
		List<String> fileList = Tools.getSDAssets(path + ".txt");
		allPointList.clear();
		String[] cname = path.split("_");
		// 如果数据库为空或与文件不一致，则重新建立数据库信息
		if (list == null || list.size() == 0 || list.size() != fileList.size()) {
			// The delete and all inserts commit together, so if a line fails to parse the
			// transaction ends without success and the old rows stay.
			ActiveAndroid.beginTransaction();
			try {
				new Delete().from(PoiInfo.class).where("category = ?", path).execute();
				// 创建数据库
				for (int i = 0; i < fileList.size(); i++) {
					String info = fileList.get(i);
					String[] tmp = info.split("_");
					PoiInfo pi = new PoiInfo();
					// pid is the line's 1-based position in the file and is reused as the
					// PoiFavorite type.
					pi.setPid(i + 1);
					pi.setName(tmp[1]);
					pi.setCname(cname[0]);
					pi.setCategory(path);
					String tmppoint = tmp[2];
					// 将经纬度转换为坐标
					String[] pointxy = tmppoint.split(",");
					// The pair's second value is passed first, so for "a,b" transform receives b
					// then a.
					Point pp = PointTransfer.transform(Float.parseFloat(pointxy[1]), Float.parseFloat(pointxy[0]));
					// 将坐标存到数据库中
					pi.setPointX(pp.x);
					pi.setPointY(pp.y);
					pi.save();
					// 将信息添加到allPointList
					PoiFavorite info1 = new PoiFavorite();
					info1.name = pi.getName();
					info1.pos = new Point(pi.getPointX(), pi.getPointY());
					info1.type = pi.getPid();
					info1.typeName = path.split("_")[0];
					allPointList.add(info1);
				}
				ActiveAndroid.setTransactionSuccessful();
			} finally {
				ActiveAndroid.endTransaction();
			}
		} else { // 数据库中有内容
			// 将list中的数据填入allPointList中
			for (PoiInfo i : list) {
				PoiFavorite info1 = new PoiFavorite();
				info1.name = i.getName();
				info1.pos = new Point(i.getPointX(), i.getPointY());
				info1.type = i.getPid();
				// Cached rows take typeName from the stored cname, which matches what the rebuild
				// branch computes from the path.
				info1.typeName = i.getCname();
				allPointList.add(info1);
			}
		}
		return allPointList;
	}

	/**
	 * Here path is a full file name whose lines are "name,address"; a Mapping name matches a
	 * PoiInfo category, so removing a mapping also drops that category's points.
	 */
	public ArrayList<Mapping> getMappingData(String path) {
		Select select = new Select();
		List<Mapping> list = select.from(Mapping.class).execute();
		allMappingList.clear();
		allMappingList.addAll(list);
		List<String> fileList = Tools.getSDAssets(path);
		// 数据库和txt文件都不为空，添加不同坐标,删除与地址不匹配的坐标
		if (list.size() > 0) {
			if (fileList.size() > 0) {
				boolean flag = false;
				// 删除数据库中与新的带入数据不匹配的数据
				for (int i = 0; i < list.size(); i++) {
					flag = false;
					for (int j = 0; j < fileList.size(); j++) {
						// Only the first comma field is compared, so a changed address alone does
						// not count as a mismatch.
						if (fileList.get(j).split(",")[0].equals(list.get(i).name)) {
							flag = true;
							break;
						}
					}
					if (!flag) {
						// 删除与新的数据中没有匹配的对应点
						new Delete().from(Mapping.class).where("name = ?", list.get(i).name).execute();
						new Delete().from(PoiInfo.class).where("category = ?", list.get(i).name).execute();
						// Removes the same instance that was added to the list from this query's
						// result.
						allMappingList.remove(list.get(i));
					}
				}
				// 向数据库中添加地址文件中不存在的坐标，避免坐标数目重复
				ActiveAndroid.beginTransaction();
				try {
					// index restarts at 0 on each call, so new rows get mid 1, 2 and so on
					// counting only this call's inserts, for example two new names get 1 and 2
					// whatever the table already holds.
					int index = 0;
					// 创建数据库
					for (int i = 0; i < fileList.size(); i++) {
						String info = fileList.get(i);
						String[] tmp = info.split(",");
						// 查询此地址是否存在对应坐标
						List<Mapping> m = select.from(Mapping.class).where("name = ?", tmp[0]).execute();
						// A name already stored is skipped, so its existing address is kept even
						// if the file now gives another one.
						if (m.size() == 0) {
							index++;
							Mapping pi = new Mapping();
							pi.mid = index;
							pi.name = tmp[0];
							pi.address = tmp[1];
							pi.save();
							allMappingList.add(pi);
						}
					}
					ActiveAndroid.setTransactionSuccessful();
				} finally {
					ActiveAndroid.endTransaction();
				}

			} else {
				// 新的数据为空，删除原有数据
				new Delete().from(Mapping.class).execute();
				// This clears PoiInfo rows of every category; an empty list here also covers a
				// missing file, because getSDAssets returns an empty list then.
				new Delete().from(PoiInfo.class).execute();
				allMappingList.clear();
			}
		} else {
			if (fileList.size() > 0) {
				new Delete().from(Mapping.class).execute();
				// 如果数据库为空，则重新建立数据库信息
				ActiveAndroid.beginTransaction();
				try {
					// 创建数据库
					for (String s : fileList) {
						String[] tmp = s.split(",");
						Mapping pi = new Mapping();
						pi.name = tmp[0];
						pi.address = tmp[1];
						pi.save();
						allMappingList.add(pi);
					}
					ActiveAndroid.setTransactionSuccessful();
				} finally {
					ActiveAndroid.endTransaction();
				}
			}
		}

		return allMappingList;
	}

}
