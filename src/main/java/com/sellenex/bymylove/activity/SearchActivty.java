/*
 * Shows a product search screen. Each edit of the search box posts the keyword and the stored "id"
 * value to the product API, and the JSON reply arrives on the handler as message -17, where it
 * becomes Product rows shown in a grid. Purchase quantities already stored through LookUpDB.sql()
 * are merged into those rows by product name. The grid adapter shares the same handler: it sends
 * 99 to refresh the cart badge and 432 to open the product dialog. That dialog's result comes back
 * through onActivityResult with request code 447 and is written into the row kept in position.
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.ui.MainActivity;
import com.google.gson.Gson;
import com.sellenex.buymylove.bean.Product;
import com.sellenex.buymylove.sql.LookUpDB;
import com.sellenex.buymylove.util.ViewUtil;
import com.sellenex.bymylove.adapter.SeachAdapter;
import com.sellenex.control.Futil;
import com.sellenex.xiansuda.R;
import com.xutlstools.httptools.AppcationHome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivty extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private RelativeLayout imgv_back;
	private RelativeLayout rrl_exit;
	private HashMap<String, String> map;
	private EditText edit_search;
	private GridView search_result;
	private SeachAdapter adapter;
	/**
	 * Rows of the latest successful search, replaced as a whole on every state "1" reply and
	 * indexed by position for the product dialog and its result.
	 */
	private List<Product> datas;
	private Context context;
	/**
	 * Cart badge text, rewritten by sql() and also handed to the adapter so the adapter can update
	 * it.
	 */
	public TextView home_car;
	public RelativeLayout car_press;
	private LinearLayout seach_nodata;

	/**
	 * Row index taken from arg1 of message 432; onActivityResult writes the returned quantity back
	 * to this row, so it must still name the row the dialog was opened for.
	 */
	private int position;
	private MessageReceiver mMessageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		AppcationHome.getInstance().addActivity(this);
		// initview must run first, because it sets context and the badge views that sql() and
		// registerMessageReceiver rely on.
		initview();
		setlistener();
		sql();
		registerMessageReceiver();
	}

	/** The receiver lives as long as the screen, so the badge follows cart changes made on screens above it. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(mMessageReceiver);
		} catch (IllegalArgumentException e) {
			// Only the not-registered case is swallowed, so teardown does not crash when the
			// receiver was never registered; any other IllegalArgumentException still propagates.
			if (e.getMessage().contains("Receiver not registered")) {
				// Ignore this exception. This is exactly what is desired
			} else {
				// unexpected, re-throw
				throw e;
			}
		}
	}

	/**
	 * Listens for cart changes so the cart badge can be refreshed.
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority only orders this receiver among others during ordered broadcasts; normal sends
		// ignore it.
		filter.setPriority(1000);
		filter.addAction("IWantToAddCar_Activity");
		context.registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with this cart action recounts the cart and redraws the badge.
			if (intent.getAction().equals("IWantToAddCar_Activity")) {
				sql();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 447 is the request code used when message 432 opens the product dialog; the new quantity
		// is read from the static MainActivity.purchaseQuantity, not from the result intent.
		if (requestCode == 447) {
			String quantity = MainActivity.purchaseQuantity;
			System.out.println("quantity===" + quantity);
			datas.get(position).setPurchaseQuantity(quantity);
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Writes the count from ViewUtil.getproductcount into the badge; the badge and its tap area
	 * are made visible in both branches, so an empty cart still shows 0.
	 */
	private void sql() {
		int count = ViewUtil.getproductcount(context);
		if (count == 0) {
			home_car.setVisibility(View.VISIBLE);
			car_press.setVisibility(View.VISIBLE);
			home_car.setText(count + "");
		} else {
			home_car.setVisibility(View.VISIBLE);
			car_press.setVisibility(View.VISIBLE);
			home_car.setText(count + "");
		}
	}

	private void initview() {
		context = this;
		gson = new Gson();
		imgv_back = (RelativeLayout) findViewById(R.id.imgv_back);
		rrl_exit = (RelativeLayout) findViewById(R.id.rrl_exit);
		edit_search = (EditText) findViewById(R.id.edit_search);
		search_result = (GridView) findViewById(R.id.search_result);
		home_car = (TextView) findViewById(R.id.home_car);
		car_press = (RelativeLayout) findViewById(R.id.car_press);
		seach_nodata = (LinearLayout) findViewById(R.id.seach_nodata);
		// Until a search succeeds, the no-data panel is shown and the grid is hidden; the handler
		// swaps them on state "1" and swaps them back on state "0".
		seach_nodata.setVisibility(View.VISIBLE);
		search_result.setVisibility(View.GONE);
	}

	private void setlistener() {
		imgv_back.setOnClickListener(this);
		rrl_exit.setOnClickListener(this);
		home_car.setOnClickListener(this);
		car_press.setOnClickListener(this);

		edit_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A fresh map on each keystroke, so every request carries the whole current text
				// of the box; typing "m" then "i" sends "m" and then "mi".
				map = new HashMap<String, String>();
				map.put("action", "search");
				// With no stored non-empty "id", no request is sent and a prompt is shown instead.
				if (Futil.getValue(context, "id", 2) != null
						&& !Futil.getValue(context, "id", 2).equals("")) {
					map.put("comm_id",
							Futil.getValue(context, "id", 2).toString());
					map.put("keyword", s.toString());
					// The reply is posted to handler with what -17, which handleMessage matches.
					Futil.xutils("http://api.shop.example/api/product.php", map,
							handler, -17);
				} else {
					Futil.showMessage(context, "请输入您要查询的商品");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		search_result.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// home_car has this listener but no case below, so taps on it do nothing; car_press stores
		// "flag" as "3" before closing.
		switch (v.getId()) {
		case R.id.imgv_back:
			this.finish();
			break;
		case R.id.rrl_exit:
			this.finish();
			break;
		case R.id.car_press:
			Futil.saveValue(context, "flag", "3", 2);
			this.finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	}

	private Gson gson;

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == -17) {
				JSONObject object = (JSONObject) msg.obj;
				try {
					// State "1" rebuilds the list from return_data.list; state "0" treats
					// return_data as message text; any other state leaves the screen unchanged.
					if (object.getString("state").equals("1")) {
						seach_nodata.setVisibility(View.GONE);
						search_result.setVisibility(View.VISIBLE);
						datas = new ArrayList<Product>();
						JSONObject returnda = object
								.getJSONObject("return_data");
						JSONArray array = returnda.getJSONArray("list");
						// Locally stored products, used here only to carry over purchase
						// quantities.
						ArrayList<Product> list = LookUpDB.sql();
						Product item = null;
						for (int i = 0; i < array.length(); i++) {
							item = new Product();
							String name = array.getJSONObject(i).getString(
									"name");
							String img = array.getJSONObject(i).getString("img");
							String id = array.getJSONObject(i).getString("id");
							String info = array.getJSONObject(i).getString(
									"info");
							String price = array.getJSONObject(i).getString(
									"price");
							String standard = array.getJSONObject(i).getString(
									"standard");
							String expiration_date = array.getJSONObject(i)
									.getString("expiration_date");
							String repertory = array.getJSONObject(i)
									.getString("repertory");
							String is_discount = array.getJSONObject(i)
									.getString("is_discount");
							String purchase_limit = array.getJSONObject(i)
									.getString("purchase_limit");
							String market_price = array.getJSONObject(i)
									.getString("market_price");
							String shareJson = array.getJSONObject(i).getString(
									"share");
							// The share entry is read as text and parsed by Gson into a
							// Product.share, which the 432 branch later reads for the share
							// extras.
							Product.share share = gson.fromJson(shareJson, Product.share.class);
							item.setShare(share);
							item.setMarket_price(market_price);
							item.setImageUrl(img);
							item.setProductName(name);
							item.setId(id);
							item.setInfo(info);
							item.setProductPrice(price);
							item.setStandard(standard);
							item.setBaozhiqi(expiration_date);
							item.setKucun(repertory);
							// Default quantity "0", overwritten below if a stored product has the
							// same name.
							item.setPurchaseQuantity("0");
							item.setIs_discount(is_discount);
							item.setPurchase_limit(purchase_limit);
							// Matching is by name, not id, and the first match wins; a stored
							// product with the same name and quantity "2" makes this row show 2.
							for (int j = 0; j < list.size(); j++) {
								if (name.equals(list.get(j).getProductName())) {
									item.setPurchaseQuantity(list.get(j)
											.getPurchaseQuantity());
									break;
								}
							}
							datas.add(item);
						}
						// A new adapter per reply is given this handler, so its rows can send 99
						// and 432 back here.
						adapter = new SeachAdapter(datas, context, handler,
								home_car);
						search_result.setAdapter(adapter);
					} else if (object.getString("state").equals("0")) {
						String message = object.getString("return_data");
						Futil.showMessage(context, message);
						seach_nodata.setVisibility(View.VISIBLE);
						search_result.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 99) {
				// 99 only recounts the cart badge.
				sql();
			} else if (msg.what == 432) {
				// 432 carries the row index in arg1 and the quantity string in obj; the index is
				// kept so that onActivityResult can update the same row.
				position = msg.arg1;
				Intent intent = new Intent(context, DrinkgridViewDialogActivity.class);
				intent.putExtra("Market_price", datas.get(position)
						.getMarket_price());
				intent.putExtra("ProductName", datas.get(position)
						.getProductName());
				intent.putExtra("ProductPrice", datas.get(position)
						.getProductPrice());
				intent.putExtra("Standard",
						datas.get(position).getStandard());
				intent.putExtra("Kucun", datas
						.get(position).getKucun());
				intent.putExtra("info", datas.get(position)
						.getInfo());
				intent.putExtra("Baozhiqi", datas.get(position).getBaozhiqi());
				intent.putExtra("ImageUrl", datas.get(position).getImageUrl());
				intent.putExtra("Purchase_limit", datas.get(position)
						.getPurchase_limit());
				intent.putExtra("PurchaseQuantity", (String) msg.obj);
				intent.putExtra("Id", datas.get(position).getId());
				intent.putExtra("info", datas.get(position).getInfo());
				intent.putExtra("Is_discount", datas
						.get(position).getIs_discount());
				intent.putExtra("android_url",
						datas.get(position).getShare().getShare_url());
				intent.putExtra("Title",
						datas.get(position).getShare().getShare_title());
				intent.putExtra("Content", datas.get(position).getShare()
						.getShare_intro());
				intent.putExtra("imageurl", datas.get(position).getShare()
						.getShare_img());
				System.out.println("imageurl=="
						+ datas.get(position).getShare().getShare_img());
				// Request code 447 routes the return to onActivityResult.
				startActivityForResult(intent, 447);
			}
		}
	};
}
