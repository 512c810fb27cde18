/*
 * Wires each screen's title bar and offers a two-button confirm dialog. Leaving goes from onClick
 * to doBack, then doFinish, then finish(), so a subclass can override any step to step in before
 * the screen closes.
 */
package com.zl.ksassist.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;

/**
 * The base of the screens: they draw their own title bar (layout title_bar) with a back button.
 */
public class SecondaryBaseActivity extends Activity implements View.OnClickListener {

	/**
	 * Call after setContentView with a layout that holds tv_title and btn_back, or findViewById
	 * returns null.
	 */
	protected void initTitleBar(String title) {
		((TextView) findViewById(R.id.tv_title)).setText(title);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	protected void showAlertDialog(String title, String message, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton("确定", okListener).setNegativeButton("取消", cancelListener).show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			// false marks a press of the title-bar button.
			doBack(false);
		}
	}

	protected void doBack(boolean fromKeyback) {
		doFinish();
	}

	protected void doFinish() {
		finish();
	}

	public MainApplication getApp() {
		return (MainApplication) getApplication();
	}
}
