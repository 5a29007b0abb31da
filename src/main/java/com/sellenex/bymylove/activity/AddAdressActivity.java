/*
 * Shows a form for a delivery address with seven required fields and submits it to the server. It
 * submits as "add" when there is no addr_id and as "edit" when there is one. Edit mode is chosen
 * when the intent bundle "adress" has cate equal to "edit"; the form is then prefilled from that
 * bundle. The selected community comes from stored values, both for the header label and for the
 * community_id sent. The reply comes back to handler as message -42.
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sellenex.buymylove.util.StringUtil;
import com.sellenex.control.Futil;
import com.sellenex.xiansuda.R;
import com.xutlstools.httptools.AppcationHome;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// 添加或修改收货地址（bundle "adress" 的 cate 为 "edit" 时修改）
public class AddAdressActivity extends Activity implements View.OnClickListener {
	private Context context;
	private EditText edt_name, edt_phone, edt_province, edt_city, edt_county,
			edt_addr, edt_postcode;
	/** The address being changed; null when adding. */
	private String addr_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addadress);
		AppcationHome.getInstance().addActivity(this);
		context = this;
		edt_name = (EditText) findViewById(R.id.edt_name);
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		edt_province = (EditText) findViewById(R.id.edt_province);
		edt_city = (EditText) findViewById(R.id.edt_city);
		edt_county = (EditText) findViewById(R.id.edt_county);
		edt_addr = (EditText) findViewById(R.id.edt_addr);
		edt_postcode = (EditText) findViewById(R.id.edt_postcode);
		((TextView) findViewById(R.id.tv_village)).setText(Futil.getValue(
				context, "village_name", 2).toString());
		// These keys, including privince and country, must match exactly what the sender writes
		// into the bundle, or the fields stay blank.
		Bundle bundle = getIntent().getBundleExtra("adress");
		if (bundle != null && "edit".equals(bundle.getString("cate"))) {
			// Set only in edit mode; save uses it to choose between add and edit.
			addr_id = bundle.getString("id");
			edt_name.setText(bundle.getString("name"));
			edt_phone.setText(bundle.getString("phone"));
			edt_province.setText(bundle.getString("privince"));
			edt_city.setText(bundle.getString("city"));
			edt_county.setText(bundle.getString("country"));
			edt_addr.setText(bundle.getString("addr"));
			edt_postcode.setText(bundle.getString("postcode"));
		}
		findViewById(R.id.imgv_back).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:
			finish();
			break;
		case R.id.btn_save:
			save();
			break;
		}
	}

	private void save() {
		// All seven fields are trimmed before checking, so a field holding only spaces counts as
		// empty.
		EditText[] fields = { edt_name, edt_phone, edt_province, edt_city,
				edt_county, edt_addr, edt_postcode };
		for (EditText field : fields) {
			if (field.getText().toString().trim().equals("")) {
				Futil.showMessage(context, "请填写完整信息");
				return;
			}
		}
		String phone = edt_phone.getText().toString().trim();
		// Must be a 1 followed by exactly ten digits. For example, "12345678901" passes, while
		// "+8612345678901" and a ten-digit number fail.
		if (!StringUtil.checkPhoneNum(phone)) {
			Futil.showMessage(context, "请输入正确的手机号");
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		// Futil.AddHashMap runs before the form keys are added, so a form key with the same name
		// overwrites its value.
		Futil.AddHashMap(map, context);
		if (addr_id == null) {
			map.put("action", "add");
		} else {
			map.put("action", "edit");
			map.put("addr_id", addr_id);
		}
		map.put("name", edt_name.getText().toString().trim());
		map.put("phone", phone);
		map.put("province", edt_province.getText().toString().trim());
		map.put("city", edt_city.getText().toString().trim());
		map.put("county", edt_county.getText().toString().trim());
		map.put("addr", edt_addr.getText().toString().trim());
		map.put("postcode", edt_postcode.getText().toString().trim());
		// Uses the currently selected community rather than one stored with the address, so an
		// edit saves the address under the current community.
		map.put("community_id", Futil.getValue(context, "id", 2).toString());
		Futil.xutils("https://shop.example/api/address.php", map, handler, -42);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == -42) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					if (obj.getString("state").equals("1")) {
						// RESULT_OK is seen only by callers that used startActivityForResult.
						// AdressmangerActivity uses startActivity and instead reloads its list in
						// onResume.
						setResult(RESULT_OK);
						finish();
					} else {
						Futil.showMessage(context, obj.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
