/*
 * Collects the old password and the new one twice, checks them locally, then sends an alter_pwd
 * request to the member endpoint. The reply comes back as message -11. The server text is always
 * shown, and the screen closes only when the state is "1".
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.content.Context;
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

/** 修改密码 */
public class AlterPasswordActivity extends Activity implements View.OnClickListener {
	private EditText edit_oldpassword, edit_password1, edit_password2;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alterpassword);
		AppcationHome.getInstance().addActivity(this);
		context = this;
		edit_oldpassword = (EditText) findViewById(R.id.edit_oldpassword);
		edit_password1 = (EditText) findViewById(R.id.edit_password1);
		edit_password2 = (EditText) findViewById(R.id.edit_password2);
		findViewById(R.id.imgv_back).setOnClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:
			finish();
			break;
		case R.id.btn_confirm:
			String old = edit_oldpassword.getText().toString().trim();
			String password1 = edit_password1.getText().toString().trim();
			String password2 = edit_password2.getText().toString().trim();
			// The second entry is not checked for emptiness itself: it must equal a non-empty
			// first entry, so an empty one always fails the match.
			if (!StringUtil.isNotEmpty(old) || !StringUtil.isNotEmpty(password1)) {
				Futil.showMessage(context, "请输入密码！");
			} else if (!password2.equals(password1)) {
				Futil.showMessage(context, "两次输入的密码不一致！");
			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("action", "alter_pwd");
				map.put("old_pwd", old);
				map.put("pwd", password1);
				map.put("cpwd", password2);
				// Called after the form keys are set, so any key it writes overrides a form key of
				// the same name.
				Futil.AddHashMap(map, context);
				Futil.xutils("https://shop.example/api/member.php", map, handler, -11);
			}
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == -11) {
				JSONObject object = (JSONObject) msg.obj;
				try {
					Futil.showMessage(context, object.getString("return_data"));
					if (object.getString("state").equals("1")) {
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
