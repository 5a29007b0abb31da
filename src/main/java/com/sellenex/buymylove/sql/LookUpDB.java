/*
 * Loads every row of the shopping-cart table into a fresh list of Product beans and returns it.
 * Each call builds a new helper, opens a readable database, walks the cursor, then closes both.
 * The static fields only hold the latest call's objects between calls.
 */
package com.sellenex.buymylove.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sellenex.buymylove.bean.Product;

import java.util.ArrayList;

public class LookUpDB {
	private static SQLiteDatabase db ;
	private static SqlHelper helper;
	private static ArrayList<Product> productlist;


	/**
	 * Returns an empty list when the table has no rows. The first row is mapped before the loop
	 * and the rest inside it. Both blocks read the same nine columns, so a new column must be
	 * added to both.
	 */
	public static ArrayList<Product> sql(){

		productlist= new ArrayList<Product>();
		helper = new SqlHelper();
		db = helper.getReadableDatabase();
		Cursor cursor = db.query("sql_shoppingcar", null, null, null, null, null, null);
		if (cursor.moveToNext()) {
			Product item=new Product();
			item.setId(cursor.getString(cursor.getColumnIndex("id")));
			item.setImageUrl(cursor.getString(cursor.getColumnIndex("img")));
			item.setProductName(cursor.getString(cursor.getColumnIndex("name")));
			item.setProductPrice(cursor.getString(cursor.getColumnIndex("price")));
			item.setStandard(cursor.getString(cursor.getColumnIndex("standard")));
			item.setKucun(cursor.getString(cursor.getColumnIndex("repertory")));
			// isselect is stored as text, and Boolean.valueOf yields true only for "true" in any
			// letter case, so a stored "1" reads back as false.
			item.setSelect(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("isselect"))));
			item.setPurchaseQuantity(cursor.getString(cursor.getColumnIndex("number")));
			item.setIs_discount(cursor.getString(cursor.getColumnIndex("isdiscount")));
			Log.d("TAG","isdiscount"+cursor.getString(cursor.getColumnIndex("isdiscount")));


			productlist.add(item);
			while (cursor.moveToNext()) {
				Product item1=new Product();
				String 	id=cursor.getString(cursor.getColumnIndex("id"));
				String	name=cursor.getString(cursor.getColumnIndex("name"));
				String	img=cursor.getString(cursor.getColumnIndex("img"));
				String  price=cursor.getString(cursor.getColumnIndex("price"));
				String	standard=cursor.getString(cursor.getColumnIndex("standard"));
				String	repertory=cursor.getString(cursor.getColumnIndex("repertory"));
				String	number=cursor.getString(cursor.getColumnIndex("number"));
				String	isselect=cursor.getString(cursor.getColumnIndex("isselect"));
				String	isdiscount=cursor.getString(cursor.getColumnIndex("isdiscount"));
				Log.d("TAG","isdiscount"+isdiscount);




				item1.setId(id);
				item1.setImageUrl(img);
				item1.setProductName(name);
				item1.setProductPrice(price);
				item1.setStandard(standard);
				item1.setKucun(repertory);
				item1.setPurchaseQuantity(number);
				item1.setSelect(Boolean.valueOf(isselect));
				item1.setIs_discount(isdiscount);

				productlist.add(item1);
			}
		}


		db.close();
		cursor.close();
		return productlist;
	}


}
