/*
 * Handles a forgotten password in two steps, ordered by the server replies. Tapping the code text
 * checks the network and the phone number, then fetches a verification_code token from
 * product.php. That reply triggers getCode, which asks member_sms.php for an SMS code; on success
 * a sixty-second countdown disables the text. The confirm button checks the passwords and posts
 * the account, code and new password to forget.php. One Handler receives every reply by its what
 * value, and it shares the time counter with the countdown thread.
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellenex.buymylove.util.StringUtil;
import com.sellenex.control.Futil;
import com.sellenex.xiansuda.R;
import com.xutlstools.httptools.AppcationHome;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends Activity implements View.OnClickListener
{
	private RelativeLayout imgv_back;
	private EditText edt_phoneN,edt_logincode,edit_password1,edit_password2;
	private TextView tv_logincode;
	private Button btn_confirm;
	private Context context;
	/**
	 * Shared between the countdown thread and the -5 branch. Each successful -8 reply sets it back
	 * to 60.
	 */
	private int time=60;
	private HashMap<String, String> map;
	private	String verification_code;
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpassword);
		AppcationHome.getInstance().addActivity(this);
		init();
		setlistener();
	}
	private void initdata()
	{

		map = new HashMap<String, String>();
		map.put("action", "verification_code");
		map.put("comm_id",Futil.getValue(this, "id", 2).toString());
		Futil.xutils("http://shop.example/api/product.php", map,handler,-50);
	}
	private void init() 
	{
		context=this;
		imgv_back=(RelativeLayout) findViewById(R.id.imgv_back);
		edt_phoneN=(EditText) findViewById(R.id.edt_phoneN); 
		edt_logincode=(EditText) findViewById(R.id.edt_logincode);
		edit_password1=(EditText) findViewById(R.id.edit_password1);
		edit_password2=(EditText) findViewById(R.id.edit_password2);
		tv_logincode=(TextView) findViewById(R.id.tv_logincode);
		btn_confirm=(Button) findViewById(R.id.btn_confirm);
	}
	private void setlistener() 
	{
		imgv_back.setOnClickListener(this); // 返回
		
		tv_logincode.setOnClickListener(this); // 发送验证码
		btn_confirm.setOnClickListener(this); // 确认提交
	}
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.imgv_back: // 返回
			finish();
			break;
		case R.id.tv_logincode: // 获取验证码
			String phone=edt_phoneN.getText().toString();
			// The network is checked before the phone number, so offline users see the network
			// message even if the number is bad.
			if (Futil.isNetworkConnected(context))
			{
				if (StringUtil.checkPhoneNum(phone)) 
				{
					initdata();
				}else {
					Futil.showMessage(context, "请输入正确手机号！");
				}
				
			}else {
				Futil.showMessage(context, "请检查网络连接！");
			}
			
			break;
		case R.id.btn_confirm: // 确认
			if (Futil.isNetworkConnected(context)) 
			{
				String password1=edit_password1.getText().toString();
				// An empty password and a mismatch show different messages here.
				if(StringUtil.isNotEmpty(password1))
				{
					String password2=edit_password2.getText().toString();
					if (password2.equals(password1)) 
					{
						submitData();
					}else {
						Futil.showMessage(context, "两次输入的密码不一致！");
					}
				}else {
					Futil.showMessage(context, "请输入密码！");
				}
				
			}else {
				Futil.showMessage(context, "请检查网络连接！");
			}
			
			break;
		}
	}
	/**
	 * Reached only from the -50 branch, once the token is stored. It sends type 1, unlike
	 * registration, and the reply comes back as -8.
	 */
	private void getCode() {
		map=new HashMap<String, String>();
		map.put("type", 1+""); 
		map.put("did", 2+""); 
		map.put("phone", edt_phoneN.getText().toString().trim());
		map.put("verification_code", verification_code);
		Futil.xutils("http://shop.example/api/member_sms.php", map,handler,-8);
	}
	/**
	 * The progress dialog opens after the request is sent; the -9 branch closes it before parsing,
	 * so it closes on success and on failure.
	 */
	private void submitData() {
		map=new HashMap<String, String>();
		map.put("captcha", edt_logincode.getText().toString().trim()); 
		map.put("account", edt_phoneN.getText().toString().trim());
		map.put("did", 2+"");
		map.put("pwd", edit_password1.getText().toString().trim());
		map.put("cpwd", edit_password2.getText().toString().trim());
		Futil.xutils("https://shop.example/api/forget.php", map,handler,-9);
		Futil.showProgress(context, "正在验证请稍后！");
		
	}
	
	/**
	 * Created with the activity on the main thread, so it runs on the main looper. That lets each
	 * branch update views directly while the countdown thread only posts -5.
	 */
	private Handler handler=new Handler()
	{
		public void handleMessage(Message msg) 
		{
			if (msg.what==-8) 
			{
				JSONObject jsonobj=(JSONObject)msg.obj;
				try {
					if (jsonobj.getString("state").equals("1"))
					{
						time=60;
						// a second code while counting down restarts the count, not a second thread
						if (tv_logincode.isClickable())
						{
							tv_logincode.setClickable(false);
							new Thread(new Runnable() 
							{
								@Override
								public void run()
								{
									// Each pass sleeps one second, then decrements and posts -5,
									// so a count of 60 posts 60 ticks. An interrupt skips the
									// decrement for that pass.
									while (time>0) 
									{
										try
										{
											Thread.sleep(1000);
											time--;
											handler.sendEmptyMessage(-5);
										} catch (InterruptedException e)
										{
											e.printStackTrace();
										}
									}
								}
							}).start();
						}
						// The server text is shown whether a new countdown started or an existing
						// one was only reset.
						String data=jsonobj.optString("return_data");
						Futil.showMessage(context, data);
					}else {
						String data=jsonobj.optString("return_data");
						Futil.showMessage(context, data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what==-5) {
				// For example, at time 59 the text reads "(59)". When time reaches 0 it becomes
				// clickable again and reads "发送验证码".
				tv_logincode.setText("("+time+")秒后重新发送");
				if (time==0) 
				{
					tv_logincode.setClickable(true);
					tv_logincode.setText("发送验证码");
				}
			}else if (msg.what==-9) 
			{
				JSONObject jsonobj=(JSONObject)msg.obj;
				Futil.dismissProgress();
				try 
				{
					if (jsonobj.getString("state").equals("1")) 
					{
						// If return_data is missing, getString throws here, the inner catch
						// swallows it, and LoginActivity is not opened.
						try 
						{
							String data=jsonobj.getString("return_data");
							Futil.showMessage(context, data);
							Intent intent=new Intent(context,LoginActivity.class);
							startActivity(intent);
						} catch (JSONException e) 
						{
							e.printStackTrace();
						}
					}else {
						String data=jsonobj.getString("return_data");
						Futil.showMessage(context, data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}else if(msg.what==-50){
				JSONObject jsonObject = (JSONObject) msg.obj;
				Log.e("lhc_code",jsonObject.toString());
				// optString returns "" for a missing state, so such a reply shows the failure
				// message instead of throwing.
				if (jsonObject.optString("state").equals("1")){
					verification_code=jsonObject.optString("verification_code");
					getCode();
				}else{
					Futil.showMessage(context, "获取失败!");
				}

			}
		};
	};
}
