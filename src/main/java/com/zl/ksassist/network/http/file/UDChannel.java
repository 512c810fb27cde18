/*
 * The base for file transfers. Subclasses implement execute, which runs on a pool thread with a
 * fresh ProgressHolder for each request. handleMessage runs on the main thread. For what 1 it
 * expects msg.obj to be a ProgressHolder; for what 2 it expects the finished UDRequest with its
 * result already set.
 */
package com.zl.ksassist.network.http.file;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each request's transfer on a pool of poolSize threads; progress (what 1) and results
 * (what 2) come back to the callbacks on the main thread.
 */
public abstract class UDChannel extends Handler {
	/**
	 * Read only when the pool is first made, so a subclass must set it before its first request.
	 * Later changes have no effect.
	 */
	protected int poolSize = 1;
	private ExecutorService pool;

	public UDChannel() {
		super(Looper.getMainLooper());
	}

	public void request(UDRequest request) {
		if (pool == null) {
			pool = Executors.newFixedThreadPool(poolSize);
		}
		pool.execute(new Executor(request));
	}

	protected abstract void execute(Executor.ProgressHolder holder, UDRequest request);

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			Executor.ProgressHolder holder = (Executor.ProgressHolder) msg.obj;
			holder.callback.publishProgress(holder.indicator, holder.curLen, holder.totalLen);
		} else if (msg.what == 2) {
			UDRequest request = (UDRequest) msg.obj;
			request.getmDownloadCallback().downloadResult(request.getMatchIndicator(), request.getDownloadResult());
		}
	}

	/**
	 * Inner rather than static, so run() can call the enclosing channel's execute.
	 */
	public class Executor implements Runnable {
		private UDRequest request;

		Executor(UDRequest request) {
			this.request = request;
		}

		@Override
		public void run() {
			execute(new ProgressHolder(), request);
		}

		public static class ProgressHolder {
			public String indicator;
			public ProgressCallback callback;
			public int totalLen;
			public int curLen;
		}
	}
}
