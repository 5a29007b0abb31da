/*
 * Settings screen. onResume refreshes the installed version label and the cache size, and taps
 * lead to the password, feedback and about screens, an update check, cache clearing and logout.
 * Cache clearing goes through a custom confirmation dialog built by initselectvillage, whose
 * confirm button clears the cache and redraws the size label. Logout asks for confirmation, starts
 * the chat logout in logout(), wipes stored values except "id", and opens LoginActivity.
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoHelper;
import com.sellenex.buymylove.util.DataCleanManager;
import com.sellenex.buymylove.util.SharedPreUtils;
import com.sellenex.control.Futil;
import com.sellenex.xiansuda.R;
import com.umeng.socialize.utils.Log;
import com.xutlstools.httptools.AppcationHome;

public class SettingActivity extends Activity implements View.OnClickListener {
	private RelativeLayout imgv_back;
	private RelativeLayout rrl_alterpsw;
	private RelativeLayout rrl_Questionfeedback;
	private RelativeLayout rrl_updatavision;
	private RelativeLayout rrl_aboutus;
	private RelativeLayout rrl_clearCatch;
	private RelativeLayout rrl_exit;
	private TextView updatavision;
	private TextView Catch;

	/**
	 * Last measured cache size text, shown in the Catch label and in the clear-cache prompt.
	 */
	private String size = "0Kb";
	/**
	 * Update dialog built by Futil.initDialogUpdate when the stored version string differs from
	 * the installed one.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		AppcationHome.getInstance().addActivity(this);
		initview();
		setlistener();
	}

	private Context context;

	private void initview() {
		context = this;
		imgv_back = (RelativeLayout) findViewById(R.id.imgv_back);
		rrl_alterpsw = (RelativeLayout) findViewById(R.id.rrl_alterpsw);
		rrl_Questionfeedback = (RelativeLayout) findViewById(R.id.rrl_Questionfeedback);
		rrl_updatavision = (RelativeLayout) findViewById(R.id.rrl_updatavision);
		rrl_aboutus = (RelativeLayout) findViewById(R.id.rrl_aboutus);
		rrl_clearCatch = (RelativeLayout) findViewById(R.id.rrl_clearCatch);
		rrl_exit = (RelativeLayout) findViewById(R.id.rrl_exit);
		updatavision = (TextView) findViewById(R.id.textView2);
		Catch = (TextView) findViewById(R.id.textView26);
	}

	private void setlistener() {
		imgv_back.setOnClickListener(this);
		rrl_alterpsw.setOnClickListener(this);
		rrl_Questionfeedback.setOnClickListener(this);
		rrl_updatavision.setOnClickListener(this);
		rrl_aboutus.setOnClickListener(this);
		rrl_clearCatch.setOnClickListener(this);
		rrl_exit.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String version = getVersion();
		updatavision.setText("当前版本  " + version);
		// The cache is measured on every resume, not once in onCreate, so the label reflects
		// changes made on other screens; if measuring throws, the old text stays.
		try {
			size = DataCleanManager.getTotalCacheSize(context);
			Catch.setText(size);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:
			this.finish();
			break;
		case R.id.rrl_exit:
			Futil.showDialog(context, "是否退出登录？", "确定", "取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Only the positive button acts; cancelling leaves everything as it
							// was.
							if (which == DialogInterface.BUTTON_POSITIVE) {
								// This handler does not wait for logout()'s callbacks before
								// moving on to LoginActivity.
								logout();
								// "id" is read before clearValues and written back afterwards, so
								// it is the one stored value that survives logging out.
								String id = (String) Futil.getValue(context,
										"id", 2);
								Futil.clearValues(context);
								Futil.saveValue(context, "id", id, 2);
								Intent intentto = new Intent();
								intentto.setClass(context, LoginActivity.class);
								startActivity(intentto);
								finish();
							}
						}
					});
			break;
		case R.id.rrl_clearCatch:
			try {
				// The size is measured again so the prompt and the label show the current value
				// before the user decides.
				size = DataCleanManager.getTotalCacheSize(context);
				String tishi = "缓存大小" + size + "是否清除缓存？";
				Dialog Adialogexit = new Dialog(context, R.style.selectdialog);
				initselectvillage(context, Adialogexit, tishi);
				Catch.setText(size);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// 修改密码
		case R.id.rrl_alterpsw:
			Intent intent_alterpsw = new Intent(context,
					AlterPasswordActivity.class);
			startActivity(intent_alterpsw);
			break;
		// 问题反馈
		case R.id.rrl_Questionfeedback:
			Intent intent_feedback = new Intent(context, FeedbackActivity.class);
			startActivity(intent_feedback);
			break;
		// 检查更新
		case R.id.rrl_updatavision:
			String version = getVersion();
			String newVersion = SharedPreUtils.getString("android", context);
			// Any difference counts as an update: installed "1.0" against stored "1.1" shows the
			// dialog, and so does "1.1" against "1.0"; only an equal string shows the up-to-date
			// message.
			if (!newVersion.equals(String.valueOf(version))) {
				Log.e("android_url", version + "8888" + newVersion
						+ SharedPreUtils.getString("android_url", context));
				String android_url = SharedPreUtils.getString("android_url",
						context);
				dialog = Futil.initDialogUpdate(context, android_url);
				dialog.show();
			} else {
				Futil.showMessage(context, "已是最新版本！");
			}
			break;
		// 关于我们
		case R.id.rrl_aboutus:
			Intent intent_aboutus = new Intent(context, AboutUsActivity.class);
			startActivity(intent_aboutus);
			break;
		}

	}

	/**
	 * Fills a bare Dialog with the dialog_tongyong layout, with msg as the prompt. The cancel text
	 * only dismisses; the confirm text clears all cache through DataCleanManager and rewrites the
	 * size label before dismissing. Back or a touch outside also closes it.
	 */
	public void initselectvillage(Context context, final Dialog Adialogexit,
			String msg) {
		Adialogexit.setCanceledOnTouchOutside(true);
		Adialogexit.setCancelable(true);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_tongyong, null);
		view.setBackgroundColor(0x99999999);
		Adialogexit.setContentView(view);

		// The window attributes are read here and written back once width and height are set to
		// wrap content, so the dialog sizes itself to its layout.
		WindowManager.LayoutParams params = Adialogexit.getWindow().getAttributes();

		TextView tv_exit = (TextView) view.findViewById(R.id.tv_exit);
		TextView tv_queding = (TextView) view.findViewById(R.id.tv_njoinvillage);
		tv_queding.setText("确定");
		tv_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Adialogexit.dismiss();
			}
		});
		tv_queding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DataCleanManager.clearAllCache(context);
				try {
					Catch.setText(DataCleanManager.getTotalCacheSize(context));
				} catch (Exception e) {
					e.printStackTrace();
				}
				Adialogexit.dismiss();
			}
		});

		TextView tv_villagename = (TextView) view
				.findViewById(R.id.tv_villagename);
		tv_villagename.setText(msg);

		WindowManager windowManager = ((Activity) context).getWindowManager();
		windowManager.getDefaultDisplay();

		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		Adialogexit.getWindow().setAttributes(params);
		Adialogexit.show();
	}

	/**
	 * Returns the installed versionName, or "" if the package lookup fails.
	 */
	private String getVersion() {
		PackageManager manager = context.getPackageManager();
		String version = "";
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	void logout() {

		final ProgressDialog pd = new ProgressDialog(context);
		String st = getResources().getString(R.string.Are_logged_out);
		pd.setMessage(st);
		// The progress dialog can't be closed by touching outside, so it stays until a callback
		// dismisses it.
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		DemoHelper.getInstance().logout(false, new EMCallBack() {

			@Override
			public void onSuccess() {
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						// On failure the dialog is still closed and a short toast is shown; no
						// retry is made.
						pd.dismiss();
						Toast.makeText(context, "unbind devicetokens failed",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		});

	}

}
