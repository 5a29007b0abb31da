/*
 * Runs a phone-number sign-up screen in a fixed order of steps. Tapping the code link checks the
 * phone number and the network, then asks product.php for a verification_code token. The token is
 * sent with the phone number to member_sms.php to get an SMS code. Once that succeeds, a
 * background thread counts sixty seconds on the link. The register button checks the code and the
 * passwords, then posts the account to register.php. Each reply returns through one Handler, keyed
 * by a negative what value, so the handler is the only place where responses change the screen.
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

public class RegistActivity extends Activity implements View.OnClickListener 
{
	private RelativeLayout imgv_back;
	private TextView tv_serviceproducel,tv_logincode;
	private EditText edit_phoneNumber,edit_password1,edit_password2,edt_logincode;
	private Button btn_regist;
	private Context context;
	/**
	 * Each request method builds a new map instead of clearing the old one, so keys from one
	 * request never carry into the next.
	 */
	private HashMap<String, String> map;
	/**
	 * Stays null until the -50 reply arrives; getCode sends it along with the phone number.
	 */
	private	String verification_code;
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		AppcationHome.getInstance().addActivity(this);
		init();
		setlistener();
	}
	
	/**
	 * First step of the code flow: the handler's -50 branch reads the reply, keeps the token and
	 * calls getCode.
	 */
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
		tv_serviceproducel=(TextView) findViewById(R.id.tv_serviceproducel);
		tv_logincode=(TextView) findViewById(R.id.tv_logincode1); 
		edit_phoneNumber=(EditText) findViewById(R.id.edit_phoneNumber);
		edit_password1=(EditText) findViewById(R.id.edit_password1);
		edit_password2=(EditText) findViewById(R.id.edit_password2);
		btn_regist=(Button) findViewById(R.id.btn_regist);
		edt_logincode=(EditText) findViewById(R.id.edt_logincode);
	}

	private void setlistener() 
	{
		imgv_back.setOnClickListener(this);
		tv_serviceproducel.setOnClickListener(this);
		tv_logincode.setOnClickListener(this);
		btn_regist.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.imgv_back:  //返回
			finish();
			break;
		case R.id.tv_logincode1: // 获取验证码
			String phone=edit_phoneNumber.getText().toString();
			// The phone number is checked before the network, so a bad number gets the phone
			// message even when offline.
			if (StringUtil.checkPhoneNum(phone))
			{
				if (Futil.isNetworkConnected(context))
				{
					initdata();
				}
				else 
				{
					Futil.showMessage(context, "请连接网络！");
				}
				
			}else {
				Futil.showMessage(context, "请输入正确的手机号！");
			}
			break;
		case R.id.btn_regist: // 注册
			if (Futil.isNetworkConnected(context))
			{
				String code = edt_logincode.getText().toString();
				// Both an empty first password and a mismatch go to the same else branch and show
				// its message.
				if (StringUtil.isNotEmpty(code))
				{
					String pwd1=edit_password1.getText().toString();
					String pwd2=edit_password2.getText().toString();
					if (StringUtil.isNotEmpty(pwd1)&&(pwd2.equals(pwd1)))
					{
						SubmitRegist();
						// Shown after the request is sent; the -2 branch dismisses it.
						Futil.showProgress(context, "正在验证，请稍后！");
					}else {
						Futil.showMessage(context, "两次填写的密码不一致两");
					}
				}else {
					Futil.showMessage(context, "请填写验证码");
				}
				
			}else {
				Futil.showMessage(context, "请连接网络！");
			}
			
			break;
		case R.id.tv_serviceproducel: // 服务条款
			Intent intent=new Intent(context,ServiceProcedulActivity.class);
			startActivity(intent);
			break;
		}
	}
	/**
	 * Second step, reached only from the -50 branch. It sends type 0 and did 2 with the trimmed
	 * phone number and the stored token; the reply comes back as -1.
	 */
	private void getCode() {
		String phoneNum=edit_phoneNumber.getText().toString().trim();
		map=new HashMap<String, String>();
		map.put("type", 0+"");
		map.put("did", 2+"");
		map.put("phone", edit_phoneNumber.getText().toString().trim());
		map.put("verification_code",verification_code);
		Log.e("lhc-regist",map.toString());
		Futil.xutils("http://shop.example/api/member_sms.php", map,handler,-1);

		
	}
	private void SubmitRegist() {
		map=new HashMap<String, String>();
		// AddHashMap fills the fresh map first, so the account, captcha and password keys put
		// after it replace any entries of the same name.
		Futil.AddHashMap(map, context);
		map.put("account", edit_phoneNumber.getText().toString().trim());
		map.put("captcha", edt_logincode.getText().toString().trim());
		map.put("pwd", edit_password1.getText().toString().trim());
		map.put("cpwd", edit_password2.getText().toString().trim());
		Futil.xutils("https://shop.example/api/register.php", map,handler,-2);
	}
	/**
	 * Built while the activity is constructed on the main thread, so the no-argument Handler uses
	 * the main looper and every branch may touch views. The countdown thread therefore posts -3
	 * instead of setting text itself.
	 */
	Handler handler = new Handler()
	{
		// Written by the countdown thread and read by the -3 branch.
		private int time;
		public void handleMessage(Message msg) 
		{
			
			if (msg.what==-1)//获取验证码
			{
				
				JSONObject jsonobj= (JSONObject)msg.obj;
				try 
				{
					if (jsonobj.getString("state").equals("1")) 
					{
						String message=jsonobj.getString("return_data");
						Futil.showMessage(context, message);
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
									// If the sleep is interrupted, time-- is skipped and the loop
									// waits another second, so the count never skips a value.
									while (time>0) 
									{
										try 
										{
											Thread.sleep(1000);
											time--;
											handler.sendEmptyMessage(-3);
										} catch (InterruptedException e)
										{
											e.printStackTrace();
										}
									}
								}
							}).start();				
						}
					}else {
						String message=jsonobj.getString("return_data");
						Futil.showMessage(context, message);
					}
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
					
			}else if (msg.what==-3) 
			{
				// Starting from 60, the first tick shows "(59)". At 0 the link becomes clickable
				// again and its text is replaced at once.
				tv_logincode.setText("("+time+")秒后重新发送");
				if(time==0)
				{
					tv_logincode.setClickable(true);
					tv_logincode.setText("获取验证码");
				}
			}else if (msg.what==-2) //注册
			{
				Futil.dismissProgress();
				JSONObject jsonobj= (JSONObject)msg.obj;
				try 
				{
					if (jsonobj.getString("state").equals("1"))
					{
						JSONObject return_data=jsonobj.getJSONObject("return_data");
						Intent intent=new Intent(context,LoginActivity.class);
						startActivity(intent);
						finish();
					}else {
						String message=jsonobj.getString("return_data");
						Futil.showMessage(context, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what==-50){
				JSONObject jsonObject = (JSONObject) msg.obj;
				// optString gives "" for a missing state, so a reply without that field lands in
				// the failure message.
				if (jsonObject.optString("state").equals("1")){
					verification_code=jsonObject.optString("verification_code");
					getCode();
				}else{
					Futil.showMessage(context, "获取失败!");
				}

			}
			
		}
	};
}
