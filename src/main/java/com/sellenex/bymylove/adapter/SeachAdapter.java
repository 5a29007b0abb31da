/*
 * Binds a list of search-result Products to searchitem rows and keeps the local cart table in step
 * with quantity changes. Taps reach the owning screen through its Handler. A row tap sends what
 * 432 with the position and the quantity on screen. A plus that succeeds sends 99 after the cart
 * is written. The static saveCart is the shared write path for cart quantities;
 * DrinkgridViewDialogActivity also calls it when its product dialog closes.
 */
package com.sellenex.bymylove.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellenex.buymylove.bean.Product;
import com.sellenex.buymylove.sql.SqlHelper;
import com.sellenex.control.Futil;
import com.sellenex.xiansuda.R;
import com.xutlstools.httptools.LoadNetImageView;

import java.util.List;

// 搜索结果适配器
public class SeachAdapter extends BaseAdapter {
	private List<Product> datas;
	private Context context;
	private Handler handler;

	public SeachAdapter(List<Product> datas, Context context, Handler handler,
			TextView home_car) {
		super();
		this.datas = datas;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is rebound in full below, listeners included, so a reused view never acts
		// on the product it showed before.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.searchitem, null);
		}
		final Product item = datas.get(position);
		final TextView tv_percheshcount = (TextView) convertView
				.findViewById(R.id.tv_percheshcount);
		((LoadNetImageView) convertView.findViewById(R.id.imageView1))
				.setImageUrl(context, item.getImageUrl());
		((TextView) convertView.findViewById(R.id.tv_productName)).setText(item
				.getProductName());
		((TextView) convertView.findViewById(R.id.tv_productprice)).setText("￥"
				+ item.getProductPrice());
		((TextView) convertView.findViewById(R.id.tv_standard)).setText(item
				.getStandard());
		tv_percheshcount.setText(item.getPurchaseQuantity());
		// 点击条目：打开商品对话框
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 432;
				msg.arg1 = position;
				// Sends the quantity as displayed, so the product dialog opens at the count this
				// row shows.
				msg.obj = tv_percheshcount.getText().toString();
				handler.sendMessage(msg);
			}
		});
		// 加一件，不超过库存
		convertView.findViewById(R.id.tv_add).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Example: quantity "2" with Kucun "3" gives n = 3, which is saved; the
						// next tap gives n = 4 > 3, so only the toast shows.
						int n = Integer.parseInt(item.getPurchaseQuantity()) + 1;
						if (n > Integer.parseInt(item.getKucun())) {
							Futil.showMessage(context, "库存不足");
							return;
						}
						// The cart is written first and then item's own quantity, so the next tap
						// and a later 432 message both start from the new count.
						saveCart(item, n);
						item.setPurchaseQuantity(n + "");
						tv_percheshcount.setText(n + "");
						handler.sendEmptyMessage(99);
					}
				});
		return convertView;
	}

	/**
	 * Stores number for the product's cart row (the fields ActivityProductDetails.sql writes); 0
	 * removes the row. An existing row keeps its selection.
	 */
	public static void saveCart(Product item, int number) {
		SQLiteDatabase db = new SqlHelper().getWritableDatabase();
		String[] id = new String[] { item.getId() };
		// A number of 0 writes no columns and only deletes by id; deleting an id that has no row
		// changes nothing.
		if (number == 0) {
			db.delete("sql_shoppingcar", "id=?", id);
		} else {
			ContentValues values = new ContentValues();
			values.put("name", item.getProductName());
			values.put("img", item.getImageUrl());
			values.put("price", item.getProductPrice());
			values.put("standard", item.getStandard());
			values.put("isdiscount", item.getIs_discount());
			values.put("repertory", item.getKucun());
			values.put("number", number);
			// Update comes first and the insert runs only when the update changed 0 rows, so
			// repeated calls for one id rewrite a single row.
			if (db.update("sql_shoppingcar", values, "id=?", id) == 0) {
				values.put("id", item.getId());
				db.insert("sql_shoppingcar", null, values);
			}
		}
		db.close();
	}
}
