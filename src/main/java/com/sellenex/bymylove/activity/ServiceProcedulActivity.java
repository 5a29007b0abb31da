/*
 * Shows a document as HTML in a WebView. On creation it POSTs type "getdoc", the name from
 * getFile() and did "1" through the shared xUtils HttpUtils instance, then loads the returned
 * string into the WebView; the back button closes the screen.
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sellenex.xiansuda.R;
import com.xutlstools.httptools.AppcationHome;
import com.xutlstools.httptools.SingleInstanceUtils;

public class ServiceProcedulActivity extends Activity implements
		View.OnClickListener {
	private RelativeLayout imgv_back;
	private WebView web;
	/** 用户服务协议 URL */
	private static final String URL = "http://doc.vendor.example/api/doc.php?file=protocol";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serviceprocedul);
		AppcationHome.getInstance().addActivity(this);
		imgv_back = (RelativeLayout) findViewById(R.id.imgv_back);
		imgv_back.setOnClickListener(this);
		web = (WebView) findViewById(R.id.webView1);
		getResult();

	}

	// 获取服务器数据
	private void getResult() {
		final RequestParams params = new RequestParams();
		params.addBodyParameter("type", "getdoc");
		// The file parameter comes from getFile(), so a subclass that overrides that method
		// fetches another document through the same request.
		params.addBodyParameter("file", getFile());
		params.addBodyParameter("did", "1");
		SingleInstanceUtils
				.getHttpUtilsInstance()
				.send(HttpRequest.HttpMethod.POST,
						"http://api.shop.example/api/docx.php",
						params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error,
									String msg) {
								// On failure the WebView stays empty and the error is only logged.
								Log.e("***ServicesProtocolActivity**", "网络出错");
							}

							@Override
							public void onSuccess(ResponseInfo<String> result) {
								try {
									Log.e("***ServicesProtocolActivity**",
											"当前获取字符串" + result.result);
									// The response body is loaded as a whole HTML page; with a
									// null base URL, relative links in it have no page address to
									// resolve against.
									web.loadDataWithBaseURL(null, result.result,
											"text/html", "utf-8",
											null);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
	}

	/** 文档名，子类换成别的文档 */
	protected String getFile() {
		return "protocol";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:
			this.finish();
			break;
		}
	}

}
