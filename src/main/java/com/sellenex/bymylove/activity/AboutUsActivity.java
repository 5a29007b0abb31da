/*
 * Shows the app's about screen. On each start a background thread issues a GET for the about data,
 * and its JSON reply is sent as a message with code 64 to mHandler. mHandler runs on the main
 * thread and fills the name, version, WeChat id, email and phone views. A progress dialog shown in
 * onCreate is dismissed when that reply arrives, when the request fails, or when the body cannot
 * be parsed. The mail and customer-service rows read the email and phone fields that the handler
 * sets, while the other rows open further screens or a dialog sized from the display.
 */
package com.sellenex.bymylove.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sellenex.control.Futil;
import com.sellenex.xiansuda.R;
import com.xutlstools.httptools.AppcationHome;

import org.json.JSONException;
import org.json.JSONObject;

/**关于我们
 */
public class AboutUsActivity extends Activity implements android.view.View.OnClickListener {

	/**
	 * Set to this activity in init and used for dialogs, toasts and intents, so init must run
	 * before anything that reads it.
	 */
	private  Context context;
	private  RelativeLayout imgv_back;
	private  TextView  mName,mVer,mWeinxinhao,youxiang,mPhone;
	private  String weixinhao,email;
	private String Phone=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		// init has to come first: setlistener attaches to imgv_back and showProgress needs
		// context, and init assigns both.
		init();
		AppcationHome.getInstance().addActivity(this);
		setlistener();
		Futil.showProgress(context, "正在加载中，请稍后");
	}
	@Override
	protected void onStart() {
		// Runs on every onStart, so coming back to the screen requests the data again; the thread
		// only starts the request, and the HttpUtils callbacks deliver the result.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				getAbout();
			}
		}).start();
		super.onStart();
	}
	private void init() {
		context=AboutUsActivity.this;
		imgv_back=(RelativeLayout) findViewById(R.id.imgv_back);
		mName=(TextView) findViewById(R.id.about_name);
		mVer=(TextView) findViewById(R.id.about_ver);
		mWeinxinhao=(TextView) findViewById(R.id.about_weixinhao);
		// The WeChat row is hidden here, though setlistener still attaches its click handler.
		findViewById(R.id.about_weixin).setVisibility(View.GONE);
		youxiang=(TextView) findViewById(R.id.about_emil);
		mPhone=(TextView) findViewById(R.id.about_phone);
	}
	private void setlistener() {
		imgv_back.setOnClickListener(this);
		findViewById(R.id.about_weixin).setOnClickListener(this);
		findViewById(R.id.about_contactkefu).setOnClickListener(this);
		findViewById(R.id.about_youxiang).setOnClickListener(this);
		findViewById(R.id.rrl_disclaimer).setOnClickListener(this);
		findViewById(R.id.changjianquset).setOnClickListener(this);
		findViewById(R.id.Str_procudel).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:
			finish();
			break;
		case R.id.rrl_disclaimer:
			Intent rrl_disclaimer=new Intent(context,DisclaimerActivity.class);
			startActivity(rrl_disclaimer);
			break;
		case R.id.changjianquset://常见问题
			Intent changjianquset=new Intent(context,FrequentlyQuestionsActvivity.class);
			startActivity(changjianquset);
			break;
		case R.id.about_weixin:
			final Dialog Adialo = new Dialog(context,R.style.selectdialog);
			initimagerview(context, Adialo);
			break;
		case R.id.about_youxiang:
			// email and Phone are null until the about reply has arrived.
			if (email == null) {
				break;
			}
			// ACTION_SENDTO with a mailto URI limits the choice to mail apps; if none is
			// installed, startActivity throws and the catch shows a message instead.
			Intent data=new Intent(Intent.ACTION_SENDTO);
			data.setData(Uri.parse("mailto:"+email));
			data.putExtra(Intent.EXTRA_SUBJECT, "这是标题");
			data.putExtra(Intent.EXTRA_TEXT, "这是内容");
			try {
				startActivity(data);
			} catch (ActivityNotFoundException e) {
				Futil.showMessage(context, "没有可用的邮件应用");
			}
			break;
		case R.id.about_contactkefu:
			if (Phone == null) {
				break;
			}
			final Dialog Adialogexit = new Dialog(context,R.style.selectdialog);
			initselectvillage(context,Adialogexit,Phone);
			break;
		case R.id.Str_procudel:
			Intent intent=new Intent(context,ServiceProcedulActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * Built on the main thread, so messages sent from the request callback are handled where the
	 * views may be touched.
	 */
	Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==64){
				JSONObject object=(JSONObject) msg.obj;
				try {
					Futil.dismissProgress();
					// Phone and email are only ever set here; until then the mail and call rows do
					// nothing. A missing key throws JSONException, which stops the remaining fields;
					// the progress dialog is already dismissed by then.
					Phone=object.getString("tel");
					email=object.getString("email");
					weixinhao=object.getString("wechat");
					String app_name=object.getString("app_name");
					mName.setText(app_name);
					// The version shown is this installed package's versionName, not a value from
					// the reply.
					String ver=getVersion();
					mVer.setText(ver);
					mWeinxinhao.setText(weixinhao);
					youxiang.setText(email);
					mPhone.setText(Phone);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
	
	@SuppressLint("HandlerLeak")
	private void getAbout() {
		try {
			HttpUtils http=new HttpUtils();
			// Read and connection timeouts are both 5000 ms, after which the request goes to
			// onFailure.
			http.configSoTimeout(5000);
			http.configTimeout(5000);
			http.send(HttpRequest.HttpMethod.GET, "http://app.example/api/about.php", new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String message) {
					Futil.dismissProgress();
					Futil.showMessage(context, "加载失败，请检查网络");
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						// Only a body that parses as a JSON object is forwarded, in msg.obj with
						// what 64, the code mHandler checks; a parse error shows the same message
						// as a network failure.
						JSONObject object=new JSONObject(responseInfo.result);
						Message msg=new Message();
						msg.obj=object;
						msg.what=64;
						mHandler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						Futil.dismissProgress();
						Futil.showMessage(context, "加载失败，请检查网络");
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**联系客服代码*/
	public void initselectvillage(Context context,final Dialog Adialogexit, final String msg)   {
		Adialogexit.setCanceledOnTouchOutside(true);
		Adialogexit.setCancelable(true);
		View view = LayoutInflater .from(context).inflate(R.layout.dialog_tongyong, null);
		// semi-transparent grey background
		view.setBackgroundColor(0x99999999);
		Adialogexit.setContentView(view); 
		WindowManager.LayoutParams p = Adialogexit.getWindow().getAttributes(); 
		TextView tv_exit=(TextView) view.findViewById(R.id.tv_exit);
		TextView tv_queding=(TextView) view.findViewById(R.id.tv_njoinvillage);
		tv_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Adialogexit.dismiss();
			}
		});
		tv_queding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+msg));
				startActivity(intent);
			}
		});
		TextView tv_villagename=(TextView) view.findViewById(R.id.tv_villagename);
		tv_villagename.setText(msg);
		WindowManager windowManager = ((Activity) context).getWindowManager();
		windowManager.getDefaultDisplay();
		p.width = WindowManager.LayoutParams.WRAP_CONTENT;
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		Adialogexit.getWindow().setAttributes(p);
		Adialogexit.show();
	}

	/**
	 * Reads this app's versionName from PackageManager; if the lookup fails it returns the empty
	 * string it started with.
	 */
	private String getVersion() {
		String versionName = "";
		PackageManager manager = context.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
		}catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}   
		return versionName;
	}
	/**
	 * Shows the WeChat dialog at a fixed share of the default display, 73% of its width and 49% of
	 * its height, cast to int; on a 1080 by 1920 display that is 1080 × 0.73 = 788.4 → 788 and
	 * 1920 × 0.49 = 940.8 → 940 pixels.
	 */
	public void initimagerview(Context context,final Dialog Adialogexit)   { 
		Adialogexit.setCanceledOnTouchOutside(true);
		Adialogexit.setCancelable(true); 
		View view = LayoutInflater .from(context).inflate(R.layout.weixindialog, null); 
		Adialogexit.setContentView(view); 
		WindowManager.LayoutParams p = Adialogexit.getWindow().getAttributes(); 
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display d = windowManager.getDefaultDisplay();
		p.width = (int) (d.getWidth() * 0.73);
		p.height = (int) (d.getHeight() * 0.49);
		Adialogexit.getWindow().setAttributes(p);
		Adialogexit.show();
	}
}
