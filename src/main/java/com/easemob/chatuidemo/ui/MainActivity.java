/*
 * Drives the main screen, which switches between a home view and a shopping cart fragment and
 * shows a cart badge in the header. On each resume it refreshes the badge. When no version value
 * is stored, it asks the server for one. When no community or merchant is stored, it fetches the
 * community list. Server replies come back to one handler, keyed by message code: -60 for the
 * community list and -61 for the version. A picked community writes its id and name through Futil
 * and six merchant settings through SharedPreUtils. A broadcast with action IWantToAddCar updates
 * the badge while the activity is alive.
 */
package com.easemob.chatuidemo.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellenex.buymylove.bean.Village;
import com.sellenex.buymylove.util.MyHandler;
import com.sellenex.buymylove.util.SharedPreUtils;
import com.sellenex.buymylove.util.ViewUtil;
import com.sellenex.bymylove.activity.SearchActivty;
import com.sellenex.bymylove.activity.SettingActivity;
import com.sellenex.bymylove.activity.ShoppingCartFragment;
import com.sellenex.bymylove.adapter.VillageAdapter;
import com.sellenex.control.Futil;
import com.sellenex.xiansuda.R;
import com.xutlstools.httptools.AppcationHome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 主界面：首页 / 购物车 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Cart badge text and its icon; showCount always shows or hides the two together.
	 */
	public static TextView home_car;
	public static ImageView home_car1;
	public static String purchaseQuantity;

	private static final String URL = "http://shop.example/api/member.php";
	private Context context;
	private View home, fl_content;
	private TextView tv_village, tab_home, tab_car;
	/**
	 * The open community picker; each new list dismisses the old one before building another.
	 */
	private Dialog dialog;
	/**
	 * Last community list from the server. Item clicks index into this array by position, so it
	 * must stay in the same order as the adapter list built in showVillages.
	 */
	private JSONArray villages;
	private MessageReceiver mMessageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		AppcationHome.getInstance().addActivity(this);
		context = this;
		home_car = (TextView) findViewById(R.id.home_car);
		home_car1 = (ImageView) findViewById(R.id.home_car1);
		home = findViewById(R.id.home);
		fl_content = findViewById(R.id.fl_content);
		tv_village = (TextView) findViewById(R.id.tv_village);
		tab_home = (TextView) findViewById(R.id.tab_home);
		tab_car = (TextView) findViewById(R.id.tab_car);
		tv_village.setOnClickListener(this);
		findViewById(R.id.tv_search).setOnClickListener(this);
		findViewById(R.id.tv_setting).setOnClickListener(this);
		tab_home.setOnClickListener(this);
		findViewById(R.id.rrl_car).setOnClickListener(this);
		showVillageName();
		change();

		mMessageReceiver = new MessageReceiver();
		// Registered here and unregistered in onDestroy, so badge updates also arrive while the
		// activity is paused or stopped.
		registerReceiver(mMessageReceiver, new IntentFilter("IWantToAddCar"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The count is turned into a String so showCount can compare it with "0".
		showCount(ViewUtil.getproductcount(context) + "");
		// 最新版本（退出登录会清掉）
		if (SharedPreUtils.getString("android", context).equals("")) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "version");
			// Once the handler stores a version, this request is not made again. A failed reply
			// stores nothing, so the next resume retries.
			Futil.xutils(URL, map, handler, -61);
		}
		// 首次启动，或退出登录清掉了小区的商店设置：重新选择小区
		if (Futil.getValue(context, "id", 2).toString().equals("")
				|| SharedPreUtils.getString("merchant_id", context).equals("")) {
			getVillages();
		}
		// The flag is cleared before the cart opens, so a stored "3" forces the cart tab open only
		// once.
		if (Futil.getValue(context, "flag", 2).toString().equals("3")) {
			Futil.saveValue(context, "flag", "", 2);
			showCar();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate. Unregistering a receiver that is not registered
		// throws, so these two calls must stay balanced.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_village:
			getVillages();
			break;
		case R.id.tv_search:
			startActivity(new Intent(context, SearchActivty.class));
			break;
		case R.id.tv_setting:
			startActivity(new Intent(context, SettingActivity.class));
			break;
		case R.id.tab_home:
			change();
			break;
		case R.id.rrl_car:
			showCar();
			break;
		}
	}

	/** 显示首页 */
	public void change() {
		// Only hides the fragment container; the cart fragment stays attached until showCar
		// replaces it.
		fl_content.setVisibility(View.GONE);
		home.setVisibility(View.VISIBLE);
		tab_home.setTextColor(0xffff6600);
		tab_car.setTextColor(0xff333333);
	}

	private void showCar() {
		home.setVisibility(View.GONE);
		fl_content.setVisibility(View.VISIBLE);
		tab_home.setTextColor(0xff333333);
		tab_car.setTextColor(0xffff6600);
		// Each call replaces the container content with a new ShoppingCartFragment, so the cart is
		// rebuilt every time its tab opens.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_content, new ShoppingCartFragment()).commit();
	}

	private void showCount(String count) {
		// Only the exact text "0" hides the badge; any other text, including an empty one, is
		// shown as is.
		if (count.equals("0")) {
			home_car.setVisibility(View.INVISIBLE);
			home_car1.setVisibility(View.INVISIBLE);
		} else {
			home_car.setVisibility(View.VISIBLE);
			home_car1.setVisibility(View.VISIBLE);
			home_car.setText(count);
		}
	}

	private void showVillageName() {
		String name = Futil.getValue(context, "village_name", 2).toString();
		tv_village.setText(name.equals("") ? "请选择小区" : name);
	}

	private void getVillages() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "community_list");
		// The reply arrives in handler under code -60, which opens the picker.
		Futil.xutils(URL, map, handler, -60);
	}

	/** 小区列表对话框 */
	private void showVillages() throws JSONException {
		// getString throws if any of the six keys is missing from an entry, which aborts the whole
		// dialog.
		List<Village> list = new ArrayList<Village>();
		for (int i = 0; i < villages.length(); i++) {
			JSONObject o = villages.getJSONObject(i);
			Village village = new Village();
			village.setId(o.getString("id"));
			village.setName(o.getString("name"));
			village.setAddress(o.getString("address"));
			village.setDistance(o.getString("distance"));
			village.setBusiness_hours(o.getString("business_hours"));
			village.setImg_logo(o.getString("img_logo"));
			list.add(village);
		}
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new Dialog(context, R.style.selectdialog);
		// Dialog.findViewById returns null if this call gives the dialog no view with the id
		// lv_village.
		ViewUtil.initselectvillage(context, dialog);
		ListView lv_village = (ListView) dialog.findViewById(R.id.lv_village);
		lv_village.setAdapter(new VillageAdapter(list, context));
		lv_village.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Reads the raw JSON entry rather than the Village object, because
					// selectVillage needs the merchant keys that Village does not hold.
					selectVillage(villages.getJSONObject(position));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * If a key is missing, getString throws partway through: the keys already written stay saved,
	 * and the dialog stays open.
	 */
	private void selectVillage(JSONObject o) throws JSONException {
		Futil.saveValue(context, "id", o.getString("id"), 2);
		Futil.saveValue(context, "village_name", o.getString("name"), 2);
		String[] keys = { "merchant_id", "send_fee", "send_start", "is_payment", "is_cash", "is_favour" };
		for (String key : keys) {
			SharedPreUtils.putString(key, o.getString(key), context);
		}
		showVillageName();
		dialog.dismiss();
	}

	private MyHandler handler = new MyHandler(this) {
		public void handleMessage(Message msg) {
			// Drops the reply once the activity has been garbage collected.
			if (mActivityReference.get() == null) {
				return;
			}
			JSONObject object = (JSONObject) msg.obj;
			try {
				if (msg.what == -60) {
					// A state of "1" means success; otherwise return_data holds the text to show
					// the user.
					if (object.getString("state").equals("1")) {
						villages = object.getJSONObject("return_data").getJSONArray("list");
						showVillages();
					} else {
						Futil.showMessage(context, object.getString("return_data"));
					}
				} else if (msg.what == -61) {
					// A failed version reply is ignored without notice.
					if (object.getString("state").equals("1")) {
						JSONObject data = object.getJSONObject("return_data");
						SharedPreUtils.putString("android", data.getString("android"), context);
						SharedPreUtils.putString("android_url", data.getString("android_url"), context);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/** 加入购物车后刷新角标 */
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Receives the new count as the String extra PurchaseQuantity.
			showCount(intent.getStringExtra("PurchaseQuantity"));
		}
	}
}
