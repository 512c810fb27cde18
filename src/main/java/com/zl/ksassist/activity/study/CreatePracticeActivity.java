/*
 * Opens the create-practice screen and passes the caller's sid as an Intent extra. The screen
 * shows only the title bar, whose back button finishes it.
 */
package com.zl.ksassist.activity.study;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;

public class CreatePracticeActivity extends SecondaryBaseActivity {

	public static void actionLuanch(Activity activity, String sid) {
		Intent intent = new Intent(activity, CreatePracticeActivity.class);
		intent.putExtra("sid", sid);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_bar);
		initTitleBar(getString(R.string.create_practice));
	}
}
