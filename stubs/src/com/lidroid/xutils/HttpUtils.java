// Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils), written for this app's callers; not the library.
// Real HTTP(S) through HttpURLConnection off the main thread, form-encoded POST, the callback on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	private static final ExecutorService POOL = Executors.newCachedThreadPool();
	private final Handler main = new Handler(Looper.getMainLooper());
	private int timeout = 15000;
	private int soTimeout = 15000;

	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	public HttpUtils configSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
		return this;
	}

	public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * Returns nothing, unlike xUtils, whose send returns an HttpHandler that can cancel the
	 * request.
	 */
	@SuppressWarnings("unchecked")
	public <T> void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		POOL.execute(new Runnable() {
			public void run() {
				try {
					String body = params == null ? "" : params.encode();
					boolean post = method == HttpMethod.POST;
					HttpURLConnection c = (HttpURLConnection) new URL(
							post || body.isEmpty() ? url : url + "?" + body).openConnection();
					c.setConnectTimeout(timeout);
					c.setReadTimeout(soTimeout);
					c.setRequestMethod(method.name());
					if (post) {
						c.setDoOutput(true);
						c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = c.getOutputStream();
						out.write(body.getBytes(StandardCharsets.UTF_8));
						out.close();
					}
					int code = c.getResponseCode();
					// The status goes only into the message here, while xUtils's HttpException
					// also keeps it for getExceptionCode.
					if (code >= 300) {
						throw new HttpException(code + " " + c.getResponseMessage());
					}
					InputStream in = c.getInputStream();
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					byte[] b = new byte[8192];
					for (int n; (n = in.read(b)) > 0;) {
						buf.write(b, 0, n);
					}
					in.close();
					final ResponseInfo<T> info = new ResponseInfo<T>((T) buf.toString("UTF-8"));
					main.post(new Runnable() {
						public void run() {
							callBack.onSuccess(info);
						}
					});
				} catch (final Exception e) {
					final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
					main.post(new Runnable() {
						public void run() {
							callBack.onFailure(error, String.valueOf(e.getMessage()));
						}
					});
				}
			}
		});
	}
}
