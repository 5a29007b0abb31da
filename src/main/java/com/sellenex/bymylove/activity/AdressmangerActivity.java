/*
 * Lists the user's delivery addresses and runs delete and set-default requests against the address
 * endpoint. The list is reloaded on every resume and after every delete or default reply, so it
 * reflects server state after returning from AddAdressActivity. The adapter reports taps to the
 * shared handler: code 1 to delete, 2 to set default, and -993 for a long-press delete with
 * confirmation. Server replies return as -40 for the list and -41 for other actions. The mode from
 * the where extra is saved with Futil, defaulting to "manger".
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellenex.buymylove.bean.Address;
import com.sellenex.bymylove.adapter.AdressAdapter;
import com.sellenex.control.Futil;
import com.sellenex.xiansuda.R;
import com.xutlstools.httptools.AppcationHome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 收货地址管理（where = "select" 时点选地址返回订单页）
public class AdressmangerActivity extends Activity implements View.OnClickListener {
	private static final String URL = "https://shop.example/api/address.php";
	private Context context;
	private ListView lv_adress;
	private TextView tv_noadress;
	/**
	 * Rebuilt on each list reply; the -993 case indexes it by position, so a long press before the
	 * first list reply would find it null.
	 */
	private List<Address> adresslist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adressmanger);
		AppcationHome.getInstance().addActivity(this);
		context = this;
		String where = getIntent().getStringExtra("where");
		// Saved so code without this intent, such as the adapter, can read the mode; a missing
		// extra becomes "manger".
		Futil.saveValue(context, "where", where == null ? "manger" : where, 2);
		lv_adress = (ListView) findViewById(R.id.lv_adress);
		tv_noadress = (TextView) findViewById(R.id.tv_noadress);
		findViewById(R.id.imgv_back).setOnClickListener(this);
		findViewById(R.id.tv_add).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		request("list", null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:
			finish();
			break;
		case R.id.tv_add:
			startActivity(new Intent(context, AddAdressActivity.class));
			break;
		}
	}

	/**
	 * The action "list" maps to reply code -40 and every other action to -41; addr_id is sent only
	 * when it is not null.
	 */
	private void request(String action, String addr_id) {
		HashMap<String, String> map = new HashMap<String, String>();
		Futil.AddHashMap(map, context);
		map.put("action", action);
		if (addr_id != null) {
			map.put("addr_id", addr_id);
		}
		Futil.xutils(URL, map, handler, action.equals("list") ? -40 : -41);
	}

	// 1 删除、2 设为默认、-993 长按删除来自 AdressAdapter；-40 地址列表、-41 删除或设默认的结果
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The address id arrives as the int msg.arg1 and is sent as the addr_id text.
				request("delete", msg.arg1 + "");
				break;
			case 2:
				request("default", msg.arg1 + "");
				break;
			case -993:
				// msg.obj holds the row position as an Integer. The id is looked up now and kept
				// final for the dialog listener.
				final String id = adresslist.get((Integer) msg.obj).getId();
				Futil.showDialog(context, "是否删除该地址", "确定", "取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									request("delete", id);
								}
							}
						});
				break;
			case -40:
				showList((JSONObject) msg.obj);
				break;
			case -41:
				try {
					// The server text is shown whatever the state, and the list is reloaded even
					// when the action failed.
					Futil.showMessage(context, ((JSONObject) msg.obj).getString("return_data"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				request("list", null);
				break;
			}
		}
	};

	private void showList(JSONObject obj) {
		// A new list is built on each call, so a failed state or a JSON error leaves it empty or
		// partly filled, and the empty label follows from that.
		adresslist = new ArrayList<Address>();
		try {
			if (obj.getString("state").equals("1")) {
				JSONArray list = obj.getJSONObject("return_data").getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					JSONObject o = list.getJSONObject(i);
					Address address = new Address();
					address.setId(o.getString("id"));
					address.setName(o.getString("name"));
					address.setPhoneNum(o.getString("phone"));
					address.setProvince(o.getString("province"));
					address.setCity(o.getString("city"));
					address.setCounty(o.getString("county"));
					address.setAdress(o.getString("addr"));
					address.setPostcode(o.getString("postcode"));
					address.setCommunity(o.getString("community"));
					address.setCommunity_id(o.getString("community_id"));
					address.setDefault(o.getString("is_default"));
					adresslist.add(address);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The adapter gets this handler, which is how codes 1, 2 and -993 reach it.
		lv_adress.setAdapter(new AdressAdapter(adresslist, context, handler));
		tv_noadress.setVisibility(adresslist.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
