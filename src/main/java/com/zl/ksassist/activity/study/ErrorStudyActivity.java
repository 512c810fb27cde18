/*
 * Opens the error-study screen and passes the caller's sid as an Intent extra. The screen shows
 * only the title bar, whose back button finishes it.
 */
package com.zl.ksassist.activity.study;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;

public class ErrorStudyActivity extends SecondaryBaseActivity {

	public static void actionLaunch(Activity activity, String sid) {
		Intent intent = new Intent(activity, ErrorStudyActivity.class);
		intent.putExtra("sid", sid);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_bar);
		initTitleBar(getString(R.string.error_study));
	}
}
