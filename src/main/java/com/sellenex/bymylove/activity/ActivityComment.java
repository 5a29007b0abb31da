/*
 * Lets the user rate a product from one to five stars and submit a text comment for it. Star
 * clicks go through ShopRate, which redraws the stars and stores the rating in select. The submit
 * button builds the parameters from select, the text, the product_id extra and stored member
 * values, then hands them to Futil.xutils together with handler and the code -10010. The handler
 * reads state from the reply, finishing the screen on "1" and showing a failure toast otherwise.
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellenex.control.Futil;
import com.sellenex.xiansuda.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品评论
 * */
public class ActivityComment extends Activity implements View.OnClickListener {
	private Context context;
	private EditText etContent;
	private TextView tvNumber;
	private Button btnNext;
	private String product_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		// Taken from the launching intent; without that extra it stays null and goes into the
		// parameter map as null.
		product_id = getIntent().getStringExtra("product_id");
		initView();
		addListener();
	}

	private void addListener() {
		btnNext.setOnClickListener(this);
		lvStar1.setOnClickListener(this);
		lvStar2.setOnClickListener(this);
		lvStar3.setOnClickListener(this);
		lvStar4.setOnClickListener(this);
		lvStar5.setOnClickListener(this);
		// context is assigned here rather than in initView, so the handler's toasts and xUtils
		// depend on addListener having run in onCreate.
		context = ActivityComment.this;
		findViewById(R.id.imgv_back).setOnClickListener(this);
	}

	private void initView() {
		lvStar1 = (ImageView) this.findViewById(R.id.lv_star1);
		lvStar2 = (ImageView) this.findViewById(R.id.lv_star2);
		lvStar3 = (ImageView) this.findViewById(R.id.lv_star3);
		lvStar4 = (ImageView) this.findViewById(R.id.lv_star4);
		lvStar5 = (ImageView) this.findViewById(R.id.lv_star5);
		etContent = (EditText) findViewById(R.id.et_content);
		tvNumber = (TextView) findViewById(R.id.tv_number);
		btnNext = (Button) findViewById(R.id.btn_next);
	}

	/**
	 * Defaults to 5, so a comment sent without touching the stars is submitted as five stars.
	 */
	private int select=5;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:
			finish();
			break;
		case R.id.lv_star1:
			ShopRate("1");
			break;
		case R.id.lv_star2:
			ShopRate("2");
			break;
		case R.id.lv_star3:
			ShopRate("3");
			break;
		case R.id.lv_star4:
			ShopRate("4");
			break;
		case R.id.lv_star5:
			ShopRate("5");
			break;
		case R.id.btn_next:
			xUtils();
			break;
		default:
			break;
		}
	}
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Only replies tagged -10010, the code passed to Futil.xutils in xUtils, are handled;
			// any state other than "1" counts as failure, and a missing state key is only printed.
			if(msg.what==-10010){
				JSONObject obj=(JSONObject) msg.obj;
				try {
					String state=obj.getString("state");
					Log.e("评论上传**", "*******************"+state);
					if(state.equals("1")){
						Toast.makeText(context, "提交成功", Toast.LENGTH_LONG).show();
						finish();
					}else{
						Toast.makeText(context, "提交失败", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
	private void xUtils() {
		HashMap<String, String> map=new HashMap<String, String>();
		String member_id=(String) Futil.getValue(context, "mid",2);
		String session_key=(String) Futil.getValue(context, "session_key",2);
		map.put("mid", member_id);
		map.put("session_key", session_key);
		map.put("action", "submit_comment");
		map.put("star", ""+select);
		// Concatenating with "" turns the editable text into a String; an empty field sends empty
		// content.
		map.put("content", ""+etContent.getText());
		map.put("product_id", product_id);
		map.put("merchant_id", "0");
		map.put("post_location", "");
		// log the parameters without the session key
		HashMap<String, String> logMap=new HashMap<String, String>(map);
		logMap.remove("session_key");
		Log.e("个人map参数：", logMap.toString());
		Futil.xutils("http://app.example/api/comment.php", map, handler, -10010);
	}
	
	@SuppressWarnings("unused")
	private String getCurrentTime() {
		// 获取系统时间
		Date d = new Date();
		// The pattern gives year_month_day followed by 24-hour hours:minutes:seconds, in the
		// device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd HH:mm:ss");
		String str = sdf.format(d);
		return str;
	}
	private ImageView lvStar1, lvStar2, lvStar3, lvStar4, lvStar5;

	/**
	 * Resets all five stars to the unlit drawable, then lights stars one through N and stores N in
	 * the field; the local select shadows the field, hence this.select. For "3", stars one to
	 * three are lit and select becomes 3. A value outside 1 to 5 leaves every star unlit and
	 * select unchanged, though onClick only passes "1" to "5".
	 */
	private void ShopRate(String str) {
		int select = Integer.parseInt(str);
		lvStar1.setImageResource(R.drawable.sysiocn_2x02);
		lvStar2.setImageResource(R.drawable.sysiocn_2x02);
		lvStar3.setImageResource(R.drawable.sysiocn_2x02);
		lvStar4.setImageResource(R.drawable.sysiocn_2x02);
		lvStar5.setImageResource(R.drawable.sysiocn_2x02);
		switch (select) {
		case 1:
			this.select = 1;
			lvStar1.setImageResource(R.drawable.sysiocn_2x03);
			break;

		case 2:
			this.select = 2;
			lvStar1.setImageResource(R.drawable.sysiocn_2x03);
			lvStar2.setImageResource(R.drawable.sysiocn_2x03);
			break;
		case 3:
			this.select = 3;
			lvStar1.setImageResource(R.drawable.sysiocn_2x03);
			lvStar2.setImageResource(R.drawable.sysiocn_2x03);
			lvStar3.setImageResource(R.drawable.sysiocn_2x03);
			break;
		case 4:
			this.select = 4;
			lvStar1.setImageResource(R.drawable.sysiocn_2x03);
			lvStar2.setImageResource(R.drawable.sysiocn_2x03);
			lvStar3.setImageResource(R.drawable.sysiocn_2x03);
			lvStar4.setImageResource(R.drawable.sysiocn_2x03);
			break;
		case 5:
			this.select = 5;
			lvStar1.setImageResource(R.drawable.sysiocn_2x03);
			lvStar2.setImageResource(R.drawable.sysiocn_2x03);
			lvStar3.setImageResource(R.drawable.sysiocn_2x03);
			lvStar4.setImageResource(R.drawable.sysiocn_2x03);
			lvStar5.setImageResource(R.drawable.sysiocn_2x03);
			break;

		default:
			break;
		}
	}
}
