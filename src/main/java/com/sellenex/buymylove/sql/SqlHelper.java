/*
 * Opens the app's SQLite database and defines its schema: an address-book table and a
 * shopping-cart table. A fresh install at version 2 gets both tables from onCreate with isdiscount
 * already present. A device at an older version goes through onUpgrade instead.
 */
package com.sellenex.buymylove.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.easemob.chatuidemo.DemoApplication;

public class SqlHelper extends SQLiteOpenHelper {

	/**
	 * Uses the application instance as context so callers need none. The name and version 2 are
	 * fixed here, and raising the version makes the platform call onUpgrade on existing databases.
	 */
	public SqlHelper() {
		super(DemoApplication.getInstance(), "SQL_gouwoai", null, 2);
	}

	public SqlHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);

	}





	@Override
	public void onCreate(SQLiteDatabase db) {

		String sql = "CREATE TABLE sql_address_book (home Integer primary key autoincrement,name text,number text)";
		db.execSQL(sql);

		String sql1 = "CREATE TABLE sql_shoppingcar (id text primary key ,name text,img text,price text,standard text,unit text,number Integer,repertory text,expiration_date text,isselect text,isdiscount text)";
		db.execSQL(sql1);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Steps through every version from oldVersion to newVersion inclusive. Only version 2 has
		// work, so moving from 1 to 2 runs UpgradeV2 exactly once.
		for (int version = oldVersion; version <= newVersion; version++) {
			switch (version) {
				case 2:
					Log.e("数据库升级成功啦", "newVersion" + newVersion);
					UpgradeV2(db);
					break;

				default:
					break;
			}
		}

	}

	// Rebuilds the shopping cart table through a temporary copy, filling isdiscount with '0'
	private void UpgradeV2(SQLiteDatabase db) {
		db.execSQL(" ALTER TABLE sql_shoppingcar ADD COLUMN  isdiscount text");



		StringBuffer sql = new StringBuffer();
		sql.append(" ALTER TABLE ");
		sql.append("sql_shoppingcar");
		sql.append(" RENAME TO ");
		// The temporary table name built here must match the one read back and dropped below.
		sql.append("temp_"+"user");
		db.execSQL(sql.toString());
		String sql1 = "CREATE TABLE sql_shoppingcar (id text primary key ,name text,img text,price text,standard text,unit text,number Integer,repertory text,expiration_date text,isselect text,isdiscount text)";
		db.execSQL(sql1);

		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO ");
		sb.append("sql_shoppingcar");
		sb.append(" SELECT ");
		sb.append(" id,name,img,price,standard,unit,number,repertory,expiration_date,isselect,'0'");
		sb.append(" FROM ");
		sb.append("temp_"+"user");
		db.execSQL(sb.toString());
		StringBuilder dropsql = new StringBuilder();
		dropsql.append(" DROP TABLE ");
		dropsql.append("temp_"+"user");
		db.execSQL(dropsql.toString());
	}
}
