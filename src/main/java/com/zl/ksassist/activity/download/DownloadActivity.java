/*
 * Shows the bank download's name, progress and outcome, but starts no transfer itself. On create
 * it attaches to the shared DownloadLogic, which at once replays the latest progress and any
 * result. On destroy it detaches, so the logic stops writing to a dead screen.
 */
package com.zl.ksassist.activity.download;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.network.http.file.DownloadCallback;
import com.zl.ksassist.network.http.file.ProgressCallback;

public class DownloadActivity extends SecondaryBaseActivity implements ProgressCallback, DownloadCallback {
	private TextView tvName;
	private ProgressBar bar;
	private TextView tvResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		initTitleBar(getString(R.string.download));

		this.tvName = findViewById(R.id.tv_name);
		this.bar = findViewById(R.id.progressbar_download);
		this.tvResult = findViewById(R.id.tv_result);
		DownloadLogic.newInstance().setActivity(this);
	}

	@Override
	protected void onDestroy() {
		DownloadLogic.newInstance().setActivity(null);
		super.onDestroy();
	}

	@Override
	public void publishProgress(String matcher, int curLen, int totalLen) {
		tvName.setText(matcher);
		// Max is set before progress so the bar doesn't clamp the new value to an older, smaller
		// max. A 5000-byte bank ends with max 5000 and progress 5000.
		bar.setMax(totalLen);
		bar.setProgress(curLen);
	}

	@Override
	public void downloadResult(String matcher, int result) {
		tvResult.setText(result == 0 ? R.string.download_success : R.string.download_failed);
	}
}
