/*
 * Logs a member in with phone and password and stores the session that the other screens send with
 * their requests. Input is checked in order: first the phone format through
 * StringUtil.checkPhoneNum, then a non-empty password. The first failure shows its toast and no
 * request is sent. The reply reaches the handler under what -10. On state "1" the mid and
 * session_key from return_data are saved and the screen closes; any other state shows return_data
 * as the message.
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.sellenex.buymylove.util.StringUtil;
import com.sellenex.control.Futil;
import com.sellenex.xiansuda.R;
import com.xutlstools.httptools.AppcationHome;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** 登录 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText edt_phone, edt_password;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		AppcationHome.getInstance().addActivity(this);
		context = this;
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		edt_password = (EditText) findViewById(R.id.edt_password);
		findViewById(R.id.imgv_back).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_regist).setOnClickListener(this);
		findViewById(R.id.tv_forget).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:
			finish();
			break;
		case R.id.btn_login:
			String phone = edt_phone.getText().toString().trim();
			// Both fields are trimmed, so a password with leading or trailing spaces is sent
			// without them.
			String pwd = edt_password.getText().toString().trim();
			if (!StringUtil.checkPhoneNum(phone)) {
				Futil.showMessage(context, "请输入正确手机号！");
			} else if (!StringUtil.isNotEmpty(pwd)) {
				Futil.showMessage(context, "请输入密码！");
			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("action", "login");
				map.put("phone", phone);
				map.put("pwd", pwd);
				Futil.xutils("https://shop.example/api/member.php", map, handler, -10);
			}
			break;
		case R.id.tv_regist:
			startActivity(new Intent(context, RegistActivity.class));
			break;
		case R.id.tv_forget:
			startActivity(new Intent(context, ResetPasswordActivity.class));
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == -10) {
				JSONObject object = (JSONObject) msg.obj;
				try {
					if (object.getString("state").equals("1")) {
						JSONObject data = object.getJSONObject("return_data");
						// Saved as type 2 strings before finish(), under the keys that
						// Futil.AddHashMap attaches and that Futil.isLogin tests for a non-empty
						// mid.
						Futil.saveValue(context, "mid", data.getString("mid"), 2);
						Futil.saveValue(context, "session_key", data.getString("session_key"), 2);
						finish();
					} else {
						Futil.showMessage(context, object.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
