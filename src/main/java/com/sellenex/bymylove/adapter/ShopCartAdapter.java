/*
 * Shows the shopping-cart rows and keeps the sql_shoppingcar table in step with what the user
 * taps. getView fills each row from the Product list and sets three listeners. The minus and plus
 * buttons change the quantity shown in the row and pass it to sql. The selection strip flips the
 * Product's select flag and passes it to sqlselect. Both database methods look the row up by the
 * product's id, update it only if it exists, then notify the Handler given to the constructor:
 * code 99 after a quantity write or deletion, 88 after a selection write.
 */
package com.sellenex.bymylove.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellenex.buymylove.bean.Product;
import com.sellenex.buymylove.sql.SqlHelper;
import com.sellenex.control.Futil;
import com.sellenex.xiansuda.R;
import com.xutlstools.httptools.LoadNetImageView;

import java.util.List;

// 购物车适配器
public class ShopCartAdapter extends BaseAdapter {

	Context context;
	private List<Product> productlist;
	/**
	 * Both are reopened at the start of sql, of sqlselect and of the delete dialog's callback, and
	 * closed at the end of each, so no connection is kept between calls.
	 */
	private SQLiteDatabase db;
	private SqlHelper helper;
	private  Handler handler; 

	/**
	 * The list is kept by reference; the selection listener writes its changes back into these
	 * same Product objects.
	 */
	public ShopCartAdapter(List<Product> productlist,
			Context context,Handler handler) {
		super();
		this.productlist = productlist;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return productlist == null ? 0 : productlist.size();
	}

	@Override
	public Object getItem(int position) {

		return productlist.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	public class ViewHolder {
		LoadNetImageView imageview1;
		TextView tv_productname;
		TextView tv_standard;
		TextView tv_productprice;
		TextView tv_percheshcount;
		ImageView img_reduce;
		ImageView img_add;
		LinearLayout lly_select;
		ImageView img_select;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// holder and position are final so the click listeners created below can use them. The
		// listeners are set again on every call because a recycled row may now stand for a
		// different position.
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shopcartitem, null);
			holder = new ViewHolder();
			holder.imageview1 = (LoadNetImageView) convertView
					.findViewById(R.id.imageView1);
			holder.tv_productname = (TextView) convertView
					.findViewById(R.id.tv_productName);
			holder.tv_standard = (TextView) convertView
					.findViewById(R.id.tv_standard);
			holder.tv_productprice = (TextView) convertView
					.findViewById(R.id.tv_productprice);
			holder.tv_percheshcount = (TextView) convertView
					.findViewById(R.id.tv_percheshcount);
			holder.img_reduce = (ImageView) convertView
					.findViewById(R.id.img_reduce);
			holder.img_add = (ImageView) convertView.findViewById(R.id.img_add);
			holder.img_select = (ImageView) convertView
					.findViewById(R.id.img_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.img_reduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The current count is read back from the row's text rather than from the Product,
				// so repeated taps build on each other. For example, from 2 a tap gives 1; at 1 it
				// stays 1, yet sql still runs with "1", which brings up the delete prompt.
				int n = Integer.parseInt(holder.tv_percheshcount.getText()
						.toString());
				if (n > 1) {
					n--;
				}
				holder.tv_percheshcount.setText(n + "");
				sql(position, n+"");
			}
		});
		holder.img_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int n = Integer.parseInt(holder.tv_percheshcount.getText()
						.toString());
				// The count is capped at 99, then applied only while it does not exceed getKucun().
				// For example, stock 5 and count 4 gives 5, which is applied; a sixth is refused
				// with the out-of-stock message.
				if (n < 99) {
					n++;
				}
				System.out.println("productlist.get("+position+").getKucun()=="+productlist.get(position).getKucun());
				// getKucun() is parsed as an int on every tap, so it must hold a number.
				if(n<=Integer.parseInt(productlist.get(position).getKucun())){
					holder.tv_percheshcount.setText(n + "");
					sql(position, n+"");
				}else{
					Futil.showMessage(context, "库存不足");
				}
			}
		});
		holder.imageview1.setImageUrl(context, productlist.get(position).getImageUrl());
		holder.tv_productname.setText(productlist.get(position).getProductName());
		holder.tv_standard.setText(productlist.get(position).getStandard());
		holder.tv_productprice.setText("￥"+productlist.get(position).getProductPrice().toString());
		holder.tv_percheshcount.setText(productlist.get(position).getPurchaseQuantity());
		// This view is looked up on every call rather than once in the holder branch above.
		holder.lly_select=(LinearLayout) convertView.findViewById(R.id.lly_select);
		holder.lly_select.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The image, the in-memory flag and the database column are flipped together, so
				// row, list and table agree; gwa_1x53 marks selected and gwa_1x36 unselected.
				if(productlist.get(position).isSelect()){
					holder.img_select.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gwa_1x36));
					productlist.get(position).setSelect(false);
					sqlselect(position, String.valueOf(false));
				}else{
					holder.img_select.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gwa_1x53));
					productlist.get(position).setSelect(true);
					sqlselect(position, String.valueOf(true));
				}
			}
		});
		// The mark is set from the Product every time, since a recycled row still shows its
		// previous item's state.
		if(productlist.get(position).isSelect()){
			holder.img_select.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gwa_1x53));
		}else{
			holder.img_select.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gwa_1x36));
		}
		return convertView;
	}

	/**
	 * Writes a quantity for the product at index. A numeric data updates the number column of an
	 * existing row. "1" or "0" also opens a confirmation dialog, and a positive answer deletes the
	 * row and sends 99 again. An empty data deletes the row outright. In every branch, 99 is sent
	 * and the cursor and database are closed before returning, so the dialog's answer arrives
	 * later.
	 */
	public void sql(int index, String data) {
		helper = new SqlHelper();
		db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"select * from sql_shoppingcar where id=?",
				new String[] { productlist.get(index).getId() });
		if(!data.equals("")){
			if (cursor.moveToNext()) {
				ContentValues cv = new ContentValues();
				cv.put("number",Integer.parseInt(data));
				db.update("sql_shoppingcar", cv, "id=?",
						new String[] { productlist.get(index).getId() });
				if (data.equals("1")||data.equals("0") ) {
					Futil.showDialog(context, "是否删除该商品", "确定", "取消",
						new DialogInterface.OnClickListener() {
					@Override 
					public void onClick(DialogInterface dialog,
							int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							// This callback runs after sql has already closed db, so it opens a
							// fresh connection of its own.
							helper = new SqlHelper();
							db = helper.getWritableDatabase();
							db.delete(
									"sql_shoppingcar",
									"id=?",
									new String[] { productlist
											.get(index)
											.getId() });
							db.close();
							Message msg=new Message();
							msg.what=99;
							handler.sendMessage(msg);
						}
					}
						});
				}
			}
		}else{
			if (cursor.moveToNext()) {
				db.delete(
						"sql_shoppingcar",
						"id=?",
						new String[] { productlist
								.get(index)
								.getId() });
			}
		}
		Message msg=new Message();
		msg.what=99;
		handler.sendMessage(msg);
		cursor.close();
		db.close();
	}
	/**
	 * Stores data, the text "true" or "false", in the isselect column of the product's row when
	 * that row exists. Message 88 is sent even when no row matched.
	 */
	public void sqlselect(int index, String data) {
		helper = new SqlHelper();
		db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"select * from sql_shoppingcar where id=?",
				new String[] { productlist.get(index).getId() });
		if (cursor.moveToNext()) {
			ContentValues cv = new ContentValues();
			cv.put("isselect",data);
			db.update("sql_shoppingcar", cv, "id=?",
					new String[] { productlist.get(index).getId() });
		}
		handler.sendEmptyMessage(88);
		cursor.close();
		db.close();
	}
}
