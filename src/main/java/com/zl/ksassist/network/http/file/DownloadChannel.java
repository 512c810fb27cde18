/*
 * Downloads a remote file for a UDRequest over HTTP GET, writes it to the request's local path and
 * reports through messages posted with obtainMessage. execute sends the GET with client headers
 * and, only on a 200 reply, hands the entity stream to storeFile. storeFile copies the stream in 1
 * KB chunks, posts code 1 with the progress holder after each chunk, and stops if the request is
 * cancelled. execute then posts code 2 with the request carrying result 0 or 1, but only when a
 * download callback is set.
 */
package com.zl.ksassist.network.http.file;

import android.os.Build;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.util.FileUtil;
import com.zl.ksassist.util.Loger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class DownloadChannel extends UDChannel{
	
	public DownloadChannel(int pool){
		poolSize = pool;
	}

	@Override
	protected void execute(UDChannel.Executor.ProgressHolder holder, UDRequest request) {
		
		HttpParams httpParam = new BasicHttpParams();
		// Connection timeout in milliseconds.
		httpParam.setIntParameter("http.connection.timeout", 5000);
		HttpClient httpClient = new DefaultHttpClient(httpParam);
		HttpGet get = new HttpGet(request.getRemoteRoute());
		HttpResponse resp;
		try {
			get.setHeader("zhukaoct", "android");//设备类型
			get.setHeader("zhukaover", MainApplication.versionName());//当前版本
			get.setHeader("zhukaopackname",MainApplication.getInstance().getPackageName());//包名
			get.setHeader("zhukaounion", MainApplication.getUnionId());//市场
			get.setHeader("zhukaodevice", MainApplication.getInstance().getImei());//设备
			get.setHeader("zhukaomodul", Build.MODEL);//型号
			get.setHeader("zhukaobuild", String.valueOf(Build.VERSION.SDK_INT));//SDK
			
			boolean flag = false;
			resp = httpClient.execute(get);
		
			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				flag = true;
			}
			if(flag){
				// getContentLength returns -1 when the server sends no length, so totalLen can be
				// -1 in the progress reports.
				int totalLen = (int) resp.getEntity().getContentLength();
				flag = storeFile(get, holder, resp.getEntity().getContent(), request, totalLen);
			}
			if(request.getmDownloadCallback() != null){
				// 0: success, 1: failed
				request.setDownloadResult(flag ? 0 : 1);
				obtainMessage(2, request).sendToTarget();
			}
			
		} catch (IOException e) {
			// An I/O failure during the request also reports result 1, so callers see the same
			// outcome as for a non-200 reply.
			if(request.getmDownloadCallback() != null){
				request.setDownloadResult(1);
				obtainMessage(2, request).sendToTarget();
			}
			e.printStackTrace();
		}
	}
	
	private boolean storeFile(final HttpGet get,
							  final UDChannel.Executor.ProgressHolder holder,
							  final InputStream stream,
							  final UDRequest request,
							  int totalLen){
		boolean resultFlag;
		
		// The holder is filled once and reused, so every progress message carries the same object,
		// with only curLen changing.
		holder.indicator = request.getMatchIndicator();
		holder.callback = request.getmProgressCallback();
		holder.totalLen = totalLen;
		resultFlag = false;
		if(stream != null){
			FileOutputStream fos = null;
			boolean isCancel = false;
			try {
				File tempFile = FileUtil.newFileByName(request.getLocalRoute());
				fos = new FileOutputStream(tempFile);
				
				byte[] buffer = new byte[1024];
				int len = 0 , curTotal = 0;
				while((len = stream.read(buffer)) > 0){
					fos.write(buffer, 0, len);
					curTotal += len;
					// Cancellation is checked after each chunk is written, so up to 1024 more
					// bytes reach the file before the GET is aborted and the result stays false.
					if(request.isCancelled()){
						get.abort();
						isCancel = true;
						break;
					}
					if(request.getmProgressCallback() != null){
						holder.curLen = curTotal;
						obtainMessage(1, holder).sendToTarget();
					}
				}
				if(!isCancel){// 没有主动取消
					resultFlag = true;
				}
			}catch(Exception e){
				Loger.print(e.getMessage(), Loger.Level.ERROR, this.getClass().getName());
			}finally{
				if(fos!=null){
					try {
						fos.flush();
						fos.close();
					}catch (IOException e){
						Loger.print(e.getMessage(), Loger.Level.ERROR, this.getClass().getName());
						// A failure while flushing or closing turns an otherwise completed
						// download into a failure.
						resultFlag = false;
					}
				}
				if(stream!=null){
					try {
						stream.close();
					} catch (IOException e) {
						resultFlag = false;
					}
				}
			}
		}
		return resultFlag;
	}
}
