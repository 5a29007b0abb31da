/*
 * Loads one order from the order API and fills the screen with its fields and products. onCreate
 * sends action "detail" with the id extra and the stored session. The handler, keyed on what -43,
 * passes return_data to show() when state is "1" and otherwise shows it as a toast. show() sets
 * the text fields and then inflates one orderproduct row per entry of the products array into
 * lly_order. Tapping a row opens ActivityComment for that row's product.
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellenex.control.Futil;
import com.sellenex.xiansuda.R;
import com.xutlstools.httptools.AppcationHome;
import com.xutlstools.httptools.LoadNetImageView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 订单详情；点商品去评论
public class OrderdetailActivity extends Activity {
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderdetail);
		AppcationHome.getInstance().addActivity(this);
		context = this;
		findViewById(R.id.imgv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		HashMap<String, String> map = new HashMap<String, String>();
		Futil.AddHashMap(map, context);
		map.put("action", "detail");
		map.put("id", getIntent().getStringExtra("id"));
		Futil.xutils("https://shop.example/api/order.php", map, handler, -43);
	}

	/**
	 * A JSONException from any missing field ends show() early, so the fields and rows after it
	 * stay unfilled; the exception is only printed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == -43) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					if (obj.getString("state").equals("1")) {
						show(obj.getJSONObject("return_data"));
					} else {
						Futil.showMessage(context, obj.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	private void show(JSONObject order) throws JSONException {
		setText(R.id.tv_ordersn, order.getString("order_sn"));
		setText(R.id.tv_status, order.getString("status"));
		// Amounts gain a "￥" prefix here and in each row; the quantity gets "X  " with two spaces,
		// so num 5 reads "X  5".
		setText(R.id.tv_amount, "￥" + order.getString("amount"));
		setText(R.id.tv_name, order.getString("name"));
		setText(R.id.tv_phonenumber, order.getString("phone"));
		setText(R.id.tv_adress, order.getString("address"));
		setText(R.id.tv_time, order.getString("time"));
		setText(R.id.tv_remark, order.getString("remark"));
		LinearLayout lly_order = (LinearLayout) findViewById(R.id.lly_order);
		JSONArray products = order.getJSONArray("products");
		for (int i = 0; i < products.length(); i++) {
			JSONObject p = products.getJSONObject(i);
			// Copied into a final local on each pass, so every row's listener opens comments for
			// its own product and not for the last one in the loop.
			final String product_id = p.getString("product_id");
			// Each inflated row is appended, so rows add up below whatever lly_order already
			// holds.
			View view1 = LayoutInflater.from(context).inflate(R.layout.orderproduct, null);
			((TextView) view1.findViewById(R.id.tv_Name)).setText(p.getString("name"));
			((LoadNetImageView) view1.findViewById(R.id.img_product)).setImageUrl(
					context, p.getString("img"));
			((TextView) view1.findViewById(R.id.tv_percheshcount)).setText("X  "
					+ p.getString("num"));
			((TextView) view1.findViewById(R.id.tv_productprice)).setText("￥"
					+ p.getString("price"));
			view1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ActivityComment.class);
					intent.putExtra("product_id", product_id);
					startActivity(intent);
				}
			});
			lly_order.addView(view1);
		}
	}
}
