// Stand-in for xUtils 2 in this project (no registry serves xUtils): only what the app calls.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs each request with HttpURLConnection on its own background thread and calls the callback
 * on the main thread: onStart, onLoading while the response is read, then onSuccess or
 * onFailure (code 0 on a timeout or I/O error, else the HTTP status of a non-2xx answer).
 * Nothing is cached.
 */
public class HttpUtils {
	private int timeout = 15000;

	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	/** Accepted for the callers; only GET answers would be cached and the app sends POSTs only. */
	public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
		return this;
	}

	/** The response body, as a String, is the result. */
	public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		return start(method, url, params, null, callBack);
	}

	/** Writes the response body to target (making its folder), which is the result. Only the
	 *  autoResume = false, autoRename = false behaviour (overwrite target) is provided. */
	public HttpHandler<File> download(HttpMethod method, String url, String target, RequestParams params,
			boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
		return start(method, url, params, new File(target), callBack);
	}

	private <T> HttpHandler<T> start(final HttpMethod method, final String url, final RequestParams params,
			final File target, final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		if (Looper.myLooper() == Looper.getMainLooper()) {
			callBack.onStart();
		} else {
			main.post(new Runnable() {
				@Override
				public void run() {
					callBack.onStart();
				}
			});
		}
		// A new thread per request, unbounded; xUtils runs requests on a small shared thread pool.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					@SuppressWarnings("unchecked")
					final T result = (T) execute(method, url, params, target, callBack, main);
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<T>(result));
						}
					});
				} catch (final HttpException e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}, "HttpUtils");
		thread.setDaemon(true);
		thread.start();
		return new HttpHandler<T>();
	}

	/** Sends the request and reads the answer into a String, or into target when it is given. */
	private Object execute(HttpMethod method, String url, RequestParams params, File target,
			final RequestCallBack<?> callBack, Handler main) throws HttpException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method.name());
			(params == null ? new RequestParams() : params).writeTo(conn);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new HttpException(code, conn.getResponseMessage());
			}
			final long total = conn.getContentLength();
			OutputStream out;
			if (target != null) {
				File dir = target.getParentFile();
				if (dir != null) {
					dir.mkdirs();
				}
				out = new FileOutputStream(target);
			} else {
				out = new ByteArrayOutputStream();
			}
			InputStream in = conn.getInputStream();
			try {
				byte[] buffer = new byte[8192];
				long current = 0;
				long lastReport = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					current += n;
					long now = System.currentTimeMillis();
					if (now - lastReport >= 200 || current == total) {
						lastReport = now;
						final long done = current;
						main.post(new Runnable() {
							@Override
							public void run() {
								callBack.onLoading(total, done, false);
							}
						});
					}
				}
			} finally {
				in.close();
				out.close();
			}
			if (target != null) {
				return target;
			}
			return ((ByteArrayOutputStream) out).toString(charset(conn.getContentType()));
		} catch (IOException e) {
			throw new HttpException(0, e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** The charset named in a Content-Type, else UTF-8. */
	private static String charset(String contentType) {
		if (contentType != null) {
			int i = contentType.toLowerCase().indexOf("charset=");
			if (i >= 0) {
				return contentType.substring(i + 8).split(";")[0].trim().replace("\"", "");
			}
		}
		return "UTF-8";
	}
}
