/*
 * Opens the database at path in the constructor and reads every row of the city table into City
 * objects. close releases the handle when the caller is done.
 */
package com.soldadex.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldadex.bean.City;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市数据库：表 city(name, py)
 */
public class CityDB {
	private SQLiteDatabase db;

	public CityDB(Context context, String path) {
		db = context.openOrCreateDatabase(path, Context.MODE_PRIVATE, null);
	}

	public boolean isOpen() {
		return db != null && db.isOpen();
	}

	public void close() {
		if (db != null) {
			db.close();
		}
	}

	public List<City> getAllCity() {
		List<City> list = new ArrayList<City>();
		Cursor c = db.rawQuery("SELECT name, py FROM city", null);
		// Columns are read by index, 0 for name and 1 for py, matching the SELECT order.
		while (c.moveToNext()) {
			list.add(new City(c.getString(0), c.getString(1)));
		}
		c.close();
		return list;
	}
}
