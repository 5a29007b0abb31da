/*
 * Sends a member's feedback text to the member API and closes once the server accepts it. A blank
 * or whitespace-only entry is refused with a toast before any request is made. Otherwise the map
 * carries action "feedback", the trimmed content and, through Futil.AddHashMap, the stored mid and
 * session_key. Futil.xutils delivers the parsed reply to the handler under what -12. The handler
 * shows return_data as a toast in every case and finishes only when state is "1".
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

/** 问题反馈 */
public class FeedbackActivity extends Activity implements View.OnClickListener {
	private EditText edit_feedback;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		AppcationHome.getInstance().addActivity(this);
		context = this;
		edit_feedback = (EditText) findViewById(R.id.edit_feedback);
		findViewById(R.id.imgv_back).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:
			finish();
			break;
		case R.id.btn_send:
			String content = edit_feedback.getText().toString().trim();
			if (!StringUtil.isNotEmpty(content)) {
				Futil.showMessage(context, "请输入反馈内容");
			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("action", "feedback");
				map.put("content", content);
				Futil.AddHashMap(map, context);
				Futil.xutils("http://shop.example/api/member.php", map, handler, -12);
			}
			break;
		}
	}

	/**
	 * Built along with the activity on the main thread, so replies are handled there; -12 must
	 * match the what passed to Futil.xutils.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == -12) {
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
