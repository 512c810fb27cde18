/*
 * Fetches URLs with plain GET requests, one at a time on a single worker thread, so requests run
 * in the order they are given. Each result is posted back through this Handler, which is bound to
 * the main looper, so callbacks may touch views.
 */
package com.zl.ksassist.network.http;

import android.os.Handler;
import android.os.Looper;

import com.zl.ksassist.util.Loger;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * GETs each request's url on a worker thread and hands the body and the HTTP status (0 when the
 * server can't be reached) to its callback on the main thread.
 */
public class HttpChannel extends Handler {
	private ExecutorService pool = Executors.newSingleThreadExecutor();

	public HttpChannel() {
		super(Looper.getMainLooper());
	}

	public void request(final HttpRequest request) {
		pool.execute(new Runnable() {

			@Override
			public void run() {
				byte[] data = null;
				// Stays 0 if execute throws. If the status line arrives but reading the body
				// throws, the callback gets that status with null data.
				int status = 0;
				try {
					HttpResponse resp = new DefaultHttpClient().execute(new HttpGet(request.getUrl()));
					status = resp.getStatusLine().getStatusCode();
					data = EntityUtils.toByteArray(resp.getEntity());
				} catch (IOException e) {
					Loger.print(e.getMessage(), Loger.Level.ERROR, HttpChannel.class.getName());
				}
				final byte[] body = data;
				final int code = status;
				post(new Runnable() {

					@Override
					public void run() {
						request.getCallback().callback(request.getRequestId(), body, code);
					}
				});
			}
		});
	}
}
