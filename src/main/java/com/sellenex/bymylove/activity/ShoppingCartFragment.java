/*
 * Shows the shopping cart stored in the local sql_shoppingcar table as a list, keeps each row's
 * selected flag in that table, and totals the selected rows into a price and a delivery-fee label.
 * sql() does the full refresh. onCreateView, onResume, the clear-cart dialog and the handler all
 * call it to rebuild productlist, the adapter, the select-all icon and the badges on
 * MainActivity.home_car. Selection changes go through sqlselect(), which writes the flag and posts
 * message 88, so the handler runs sql() again. Checkout either opens a prompt dialog or sends a
 * discount request. Its reply comes back to the handler as message -48 and opens
 * ConfirmOrderActivity.
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.ui.MainActivity;
import com.sellenex.buymylove.bean.Product;
import com.sellenex.buymylove.sql.SqlHelper;
import com.sellenex.buymylove.util.SharedPreUtils;
import com.sellenex.bymylove.adapter.ShopCartAdapter;
import com.sellenex.control.Futil;
import com.sellenex.xiansuda.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartFragment extends Fragment implements View.OnClickListener {

	/**
	 * Inflated once and kept across onCreateView calls, so the views found in initview stay bound
	 * to this same tree.
	 */
	View view;
	/**
	 * Rebuilt from the table on every sql() call. Its positions match the adapter rows and are the
	 * indexes that sqlselect() takes.
	 */
	private ArrayList<Product> productlist;
	private ListView lv_shopcart;

	private ImageView checkBoxall;

	private LinearLayout lly_left;
	/**
	 * Records whether the select-all icon shows the checked drawable. sql() sets it again from the
	 * count of selected rows.
	 */
	private boolean isallselect = false;

	private TextView tv_totalprice;

	private RelativeLayout rrl_clear;
	private Button btn_mine_toWander, btn_jiesuan;
	private Button btn_mine_login;
	private Button btn_toWander;

	/**
	 * Sum of the purchase quantities of every row, selected or not, and shown as the cart badge
	 * text.
	 */
	private int sumcount;
	/**
	 * helper and db are replaced with new instances for each query or update, and that same call
	 * closes them.
	 */
	private SqlHelper helper;
	private SQLiteDatabase db;

	private LinearLayout noproduct;

	private RelativeLayout rrl_bottle;
	private ShopCartAdapter adapter;

	private TextView send_fee;

	/**
	 * Set by sql() from the free-delivery threshold check. Checkout reads it to choose the prompt
	 * and the send_fee passed to the confirm screen.
	 */
	private Boolean hasFee = false;// 是否有配送费
	private Context context;

	/**
	 * Number of selected rows from the last sql() run. Zero stops checkout with a message.
	 */
	private  int totalproduct;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Building, querying and listener setup happen only on the first call. Later calls return
		// the same view.
		if (view == null) {
			view = LayoutInflater.from(getActivity()).inflate(
					R.layout.shopcart, null);
			initview();
			sql();

			setlistener();
		}
		// A reused view may still be attached to an earlier container, so it is detached before
		// being returned as a new fragment view.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	@Override
	public void onResume() {

		super.onResume();
		// Reloads the cart, then marks every row selected both in memory and in the table. Each
		// sqlselect call posts message 88, so sql() runs once more per row after this loop.
		sql();
		for (int i = 0; i < productlist.size(); i++) {
			productlist.get(i).setSelect(true);
			sqlselect(i, String.valueOf(true));
		}
		checkBoxall.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.gwa_1x62));
		isallselect = true;

	}

	/***
	 * 初始化UI
	 */
	private void initview() {
		context = getActivity();

		lv_shopcart = (ListView) view.findViewById(R.id.lv_shopcart);

		btn_mine_toWander = (Button) view.findViewById(R.id.btn_againbuy);
		btn_jiesuan = (Button) view.findViewById(R.id.btn_jiesuan);
		lly_left = (LinearLayout) view.findViewById(R.id.lly_left);
		checkBoxall = (ImageView) view.findViewById(R.id.checkBoxall);
		tv_totalprice = (TextView) view.findViewById(R.id.tv_totalprice);
		send_fee = (TextView) view.findViewById(R.id.send_fee);
		rrl_clear = (RelativeLayout) view.findViewById(R.id.rrl_clear);
		noproduct = (LinearLayout) view.findViewById(R.id.noproduct);
		rrl_bottle = (RelativeLayout) view.findViewById(R.id.rrl_bottle);
		btn_toWander = (Button) view.findViewById(R.id.btn_toWander);
		// Logged-out users get the empty-cart panel and hidden badges. sql(), which runs right
		// after in onCreateView, sets these views again from the row count.
		if (!Futil.isLogin(context)) {
			rrl_bottle.setVisibility(View.GONE);
			lv_shopcart.setVisibility(View.GONE);
			noproduct.setVisibility(View.VISIBLE);

			MainActivity.home_car.setVisibility(View.INVISIBLE);
			MainActivity.home_car1.setVisibility(View.INVISIBLE);
		}

	}

	/***
	 * 设置监听器
	 */
	private void setlistener() {
		btn_mine_toWander.setOnClickListener(this);
		btn_jiesuan.setOnClickListener(this);
		rrl_clear.setOnClickListener(this);
		btn_toWander.setOnClickListener(this);

		// When isallselect is false, every row is selected and the checked icon shown. Otherwise
		// every row is cleared. Each sqlselect call posts message 88, so the later sql() run
		// recomputes isallselect from the stored flags.
		lly_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!isallselect) {// 原来是不选中的
					for (int i = 0; i < productlist.size(); i++) {
						productlist.get(i).setSelect(true);
						sqlselect(i, String.valueOf(true));
					}
					checkBoxall.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.gwa_1x62));
					isallselect = false;

				} else {
					for (int i = 0; i < productlist.size(); i++) {
						productlist.get(i).setSelect(false);
						sqlselect(i, String.valueOf(false));
					}
					isallselect = true;
					checkBoxall.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.gwa_1x63));
				}
				adapter.notifyDataSetChanged();
			}
		});

	}

	/***
	 * 查询数据,并把他们存入集合中
	 */
	private void sql() {
		// A fresh list is built on each call, so the adapter created below holds only rows from
		// this load.
		productlist = new ArrayList<Product>();
		helper = new SqlHelper();
		db = helper.getReadableDatabase();
		Cursor cursor = db
				.query("sql_shoppingcar", null, null, null, null,
						null, null);

		// The first row is read on its own so that totals and the select-all icon are computed
		// only when the table has at least one row. An empty table takes the else branch with a
		// zero total.
		if (cursor.moveToNext()) {

			Product product = new Product();// 将数据操作封装
			product.setId(cursor.getString(cursor.getColumnIndex("id")));
			product.setImageUrl(cursor.getString(cursor.getColumnIndex("img")));
			product.setProductName(cursor.getString(cursor
					.getColumnIndex("name")));
			product.setProductPrice(cursor.getString(cursor
					.getColumnIndex("price")));
			product.setStandard(cursor.getString(cursor
					.getColumnIndex("standard")));
			product.setKucun(cursor.getString(cursor
					.getColumnIndex("repertory")));
			product.setIs_discount(cursor.getString(cursor
					.getColumnIndex("isdiscount")));
			// isselect is stored as text, and Boolean.valueOf gives true only for "true" in any
			// letter case. Null or any other text gives false.
			product.setSelect(Boolean.valueOf(cursor.getString(cursor
					.getColumnIndex("isselect"))));
			product.setPurchaseQuantity(cursor.getString(cursor
					.getColumnIndex("number")));
			productlist.add(product);

			while (cursor.moveToNext()) {
				Product product1 = new Product();// 将数据操作封装

				String produc_id = cursor.getString(cursor
						.getColumnIndex("id"));// id

				String name = cursor.getString(cursor.getColumnIndex("name"));// 名字

				String img = cursor.getString(cursor.getColumnIndex("img"));// 图片

				String price = cursor.getString(cursor.getColumnIndex("price"));// 价钱

				String standard = cursor.getString(cursor
						.getColumnIndex("standard"));// 规格
				String isdiscount = cursor.getString(cursor
						.getColumnIndex("isdiscount"));// 是否折扣

				String unit = cursor.getString(cursor
						.getColumnIndex("repertory"));// 库存

				String number = cursor.getString(cursor
						.getColumnIndex("number"));// 购买数量
				String isselect = cursor.getString(cursor
						.getColumnIndex("isselect"));// 是否选中
				product1.setId(produc_id);
				product1.setImageUrl(img);
				product1.setProductName(name);
				product1.setProductPrice(price);
				product1.setStandard(standard);
				product1.setKucun(unit);

				product1.setPurchaseQuantity(number);
				product1.setIs_discount(isdiscount);
				product1.setSelect(Boolean.valueOf(isselect));
				productlist.add(product1);

			}

			// Only selected rows add to the price and to totalproduct. Example: a selected row
			// with price 12.5 and number 2, plus an unselected row with price 3 and number 4,
			// gives all_price 25.0 and totalproduct 1. Each price and number must parse as a
			// float, or parseFloat throws.
			float all_price = 0;
			totalproduct = 0;
			for (int i = 0; i < productlist.size(); i++) {

				if (productlist.get(i).isSelect()) {
					totalproduct = totalproduct + 1;
					float price = Float.parseFloat(productlist.get(i)
							.getProductPrice());
				
					float number = Float.parseFloat(productlist.get(i)
							.getPurchaseQuantity());
					all_price = all_price + number * price;
				}
			}

			// The select-all icon shows checked only when every row is selected.
			if (totalproduct == productlist.size()) {
				checkBoxall.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.gwa_1x62));
				isallselect = true;
			} else {
				checkBoxall.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.gwa_1x63));
				isallselect = false;
			}
			// The pattern "0.00" always shows two decimals, so 25.0 is displayed as 25.00. The
			// steps below parse this displayed text back into a number.
			DecimalFormat dcf = new DecimalFormat("0.00");

			tv_totalprice.setText(dcf.format(all_price));
		} else {

			tv_totalprice.setText("0.00");
		}

		// The free-delivery threshold and fee come from shared preferences, with defaults of 0.00
		// and 0. Example: with a threshold of 30, a total of 25.00 shows the fee text and sets
		// hasFee, while a total of 30.00 shows free delivery.
		String send_start = SharedPreUtils.getString("send_start", "0.00",
				context); // 起送价
		double send_starts = Double.parseDouble(String.valueOf(tv_totalprice
				.getText()));
		double normalfee = Double.parseDouble(send_start);
		Log.e("?这是多少免运费", "总价" + send_starts + "配送价" + normalfee + "||||"
				+ send_start + (send_starts >= normalfee));
		if (send_starts >= normalfee) {
			send_fee.setText("免费配送");
			hasFee = false;
		} else {
			String fee = SharedPreUtils.getString("send_fee", "0", context); // 配送费
			send_fee.setText("配送费￥" + fee);
			hasFee = true;
			// Reformats the same total. The fee appears only in send_fee and is not added to
			// tv_totalprice.
			double f = Double.parseDouble(tv_totalprice.getText().toString());
			DecimalFormat dcf = new DecimalFormat("0.00");

			tv_totalprice.setText(dcf.format(f));
		}

		// The list, the bottom bar and the badges are shown only when rows exist. sumcount needs
		// every row's number to parse as an integer.
		if (productlist.size() != 0) {
			MainActivity.home_car.setVisibility(View.VISIBLE);
			MainActivity.home_car1.setVisibility(View.VISIBLE);
			sumcount = 0;
			lv_shopcart.setVisibility(View.VISIBLE);
			rrl_bottle.setVisibility(View.VISIBLE);
			noproduct.setVisibility(View.GONE);

			// The adapter receives handler, and both the 88 and 99 messages rerun sql().
			adapter = new ShopCartAdapter(productlist, getActivity(), handler);
			lv_shopcart.setAdapter(adapter);

			for (int i = 0; i < productlist.size(); i++) {

				sumcount = sumcount
						+ Integer.valueOf(productlist.get(i)
								.getPurchaseQuantity());

			}

			MainActivity.home_car.setText("" + sumcount);

		} else {

			rrl_bottle.setVisibility(View.GONE);
			lv_shopcart.setVisibility(View.GONE);
			noproduct.setVisibility(View.VISIBLE);

			MainActivity.home_car.setVisibility(View.INVISIBLE);
			MainActivity.home_car1.setVisibility(View.INVISIBLE);
			rrl_clear.setVisibility(View.INVISIBLE);

		}
		db.close();
		cursor.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the positive button deletes every row. sql() then draws the empty state, and the
		// badge text is cleared.
		case R.id.rrl_clear:
			Futil.showDialog(context, "是否清空购物车", "确定", "取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {

						helper = new SqlHelper();
						db = helper.getReadableDatabase();
						db.delete("sql_shoppingcar", null, null);
						db.close();
						sql();
						MainActivity.home_car.setText("");
						MainActivity.home_car.setVisibility(View.INVISIBLE);
						MainActivity.home_car1.setVisibility(View.INVISIBLE);
					}
				}
			});

			break;
		// Both this button and btn_toWander need the host activity to be MainActivity for the cast
		// and the change() call.
		case R.id.btn_againbuy:
			MainActivity m = (MainActivity) getActivity();
			m.change();
			break;

		case R.id.btn_jiesuan:
			Dialog Adialogexit = new Dialog(context,
					R.style.selectdialog);
			String send_fee = SharedPreUtils.getString("send_fee", "0.00",
					context);
			String send_start = SharedPreUtils.getString("send_start", "0.00",
					context); // 起送价
			double price_allgoods = Double.parseDouble(String
					.valueOf(tv_totalprice.getText()));
			double freep = Double.parseDouble(send_fee);

			// needprice = threshold − (total − fee). Example: threshold 30, fee 5 and total 20.00
			// give 30 − 15 = 15.00. Only a total of exactly threshold + fee yields "0.00".
			double price_needsub = price_allgoods - freep;

			double needprice = Double.parseDouble(send_start) - price_needsub;
			DecimalFormat dcf = new DecimalFormat("0.00");
			String needpricenew = dcf.format(needprice);
			Log.e("商品总价：配送费：", price_allgoods + ":*****" + freep + "免运费"
					+ Double.parseDouble(send_start));
			// The prompt dialog opens only when that shortfall is not exactly "0.00" and either a
			// fee applies or the user is logged out. Every other case with a selection goes
			// straight to the discount request.
			if (!needpricenew.equals("0.00") && (hasFee || !Futil.isLogin(context))) {
				if (totalproduct == 0) {
					Futil.showMessage(context, "请选择您需要的商品 ");
				} else {
					// Logged-in users get the shortfall prompt, whose confirm button goes on to
					// the discount request. Logged-out users get the login prompt.
					if (Futil.isLogin(context)){
						initselectvillage(context, Adialogexit, "是否继续支付!");
					}else{
						initselectvillage(context, Adialogexit, "去登录");
					}
				}
			} else if (totalproduct == 0) {
				Futil.showMessage(context, "请选择您需要的商品 ");
			} else {

				getMchDiscount();
			}
			break;
		case R.id.btn_toWander:
			MainActivity main = (MainActivity) getActivity();
			main.change();
			break;
		default:
			break;
		}

	}

	/**
	 * Sends the session key, member id and merchant id with action mch_zhekou. The reply reaches
	 * handler with what -48. Each stored value must be non-null for toString(). With no network,
	 * only a toast appears and nothing is sent.
	 */
	private void getMchDiscount() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("session_key", Futil.getValue(getActivity(), "session_key", 2)
				.toString());
		map.put("mid", Futil.getValue(getActivity(), "mid", 2)
				.toString());
		map.put("action", "mch_zhekou");
		map.put("mch_id", Futil.getValue(getActivity(),
				"merchant_id", 2).toString());
		if (Futil.isNetworkConnected(getActivity())) {
			Futil.xutils("https://shop.example/api/member.php", map, handler, -48);

		} else {
			Toast.makeText(getActivity(), "网络连接失败!", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/***
	 * @param index
	 *            改变集合的的位置
	 * @param change
	 *            新的选中状态
	 */
	public void sqlselect(int index, String change) {
		// The flag is written only when a row with that id exists. Message 88 is posted in either
		// case, so every call ends in a full sql() reload once the handler processes it.
		helper = new SqlHelper();
		db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from sql_shoppingcar where id=?",
				new String[] { productlist.get(index).getId() });
		if (cursor.moveToNext()) {

			ContentValues values = new ContentValues();
			values.put("isselect", change);
			db.update("sql_shoppingcar", values, "id=?",new String[] { productlist.get(index).getId() });

		}

		handler.sendEmptyMessage(88);
		cursor.close();
		db.close();
	}

	/**
	 * Built without a Looper argument, so it handles messages on the thread that creates the
	 * fragment. Messages 99 and 88 both reload the cart.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 99) {
				sql();
			} else if (msg.what == 88) {
				sql();
			} else if (msg.what == -48) {
				// For a response with state "1", the discount values are saved before the confirm
				// screen opens. Any other state shows its message. A missing key throws
				// JSONException, which is only logged.
				JSONObject object = (JSONObject) msg.obj;
				try {
					if (object.getString("state").equals("1")) {
						String to_price = object.getString("to_price");
						String favour_price = object
								.getString("favour_price"); // 优惠金额
						SharedPreUtils.putString("favour_price", favour_price,
								context);
						SharedPreUtils.putString("to_price", to_price, context);
						// hasFee from the last sql() run chooses whether the confirm screen gets a
						// zero fee or the stored fee.
						if (!hasFee) {
							startAct(1);
						} else {
							startAct(2);
						}
					} else {
						Futil.showMessage(context, object.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// Case 1 passes send_fee "0.00". Case 2 passes the stored send_fee, which defaults to "0".
		// Any other value opens nothing.
		private void startAct(int i) {
			switch (i) {
			case 1:

				Intent intenttojiesuan = new Intent(context,
						ConfirmOrderActivity.class);
				intenttojiesuan.putExtra("send_fee", "0.00");
				startActivity(intenttojiesuan);
				break;
			case 2:

				Intent startConfirm = new Intent(context,
						ConfirmOrderActivity.class);
				String send_fee2 = SharedPreUtils.getString("send_fee", "0",
						context);
				startConfirm.putExtra("send_fee", send_fee2);
				startActivity(startConfirm);
				break;

			default:
				break;
			}
		}
	};

	// 结算提示对话框：未登录时提示登录，否则提示差多少免运费
	public void initselectvillage(final Context context,
			final Dialog Adialogexit, String msg) {
		// msg picks the mode by its exact text. 去登录 builds the login prompt and any other text
		// builds the shortfall prompt. The click handlers compare msg again, so only 是否继续支付! makes
		// the confirm button send the discount request.
		Adialogexit.setCanceledOnTouchOutside(true);
		Adialogexit.setCancelable(true);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_tongyong, null);
		view.setBackgroundColor(0x99999999);
		Adialogexit.setContentView(view);
		WindowManager.LayoutParams params = Adialogexit.getWindow()
				.getAttributes();

		TextView tv_exit = (TextView) view.findViewById(R.id.tv_exit);
		TextView tv_villagename = (TextView) view
				.findViewById(R.id.tv_villagename);
		TextView tv_queding = (TextView) view.findViewById(R.id.tv_njoinvillage);

		if (msg.equals("去登录")) {
			tv_exit.setText("不，谢谢");

			tv_queding.setText("去登录");
			tv_villagename.setText("亲，需要登录才能购买哦！");
		} else {
			tv_queding.setText("去结算");
			tv_exit.setText("去凑单");
			String send_start = SharedPreUtils.getString("send_start", "0.00",
					context);
			String send_fee = SharedPreUtils
					.getString("send_fee", "0.00", context);

			double freep = Double.parseDouble(send_start);
			double price_allgoods = Double.parseDouble(String
					.valueOf(tv_totalprice.getText()));
			// 配送费
			double price_zkgoods = Double.parseDouble(send_fee);
			// Shortfall = threshold − total, without the fee that the checkout branch subtracted.
			// Example: a threshold of 30 and a total of 20.00 show 10.00.
			double price_needsub = freep - price_allgoods;

			Log.e("", price_allgoods + ":*****" + price_zkgoods + "免运费"
					+ Double.parseDouble(send_start));
			DecimalFormat dcf = new DecimalFormat("0.00");
			String price_needsubnew = dcf.format(price_needsub);
			tv_villagename.setText("满" + send_start + "免运费，您还差"
					+ price_needsubnew);
		}

		// The dialog is always dismissed. In shortfall mode the user is also sent back to browsing
		// through MainActivity.change().
		tv_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Adialogexit.dismiss();
				if (!msg.equals("去登录")) {
					MainActivity m = (MainActivity) getActivity();
					m.change();
				}

			}

		});
		// Login mode opens LoginActivity, and shortfall mode sends the discount request. Any other
		// msg only dismisses the dialog.
		tv_queding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Adialogexit.dismiss();
				if (msg.equals("是否继续支付!")) {
					getMchDiscount();
				} else if (msg.equals("去登录")) {
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
				}
			}

		});

		((Activity) context).getWindowManager()
				.getDefaultDisplay();
		// The wrap-content size is applied after the content view is set and before show().
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		Adialogexit.getWindow().setAttributes(params);
		Adialogexit.show();
	}
}
