/*
 * Shows one study item: actionLuanch packs the item id, title and a flag into the intent, and
 * onCreate reads them back to set the title and to show or hide the action row. It then requests
 * the item's content over HTTP, and the reply arrives in callback, which fills the content view
 * only when the JSON status is 0. The sid extra is read again on each click to open the error,
 * practice-creation or record screens, so every screen launched from here is keyed by the same id.
 */
package com.zl.ksassist.activity.study;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.network.http.HttpRequest;
import com.zl.ksassist.network.http.ResponseCallback;
import com.zl.ksassist.util.StringUtil;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class StudyDetailActivity extends SecondaryBaseActivity implements ResponseCallback{
	
	private TextView tvContent;
	
	/**
	 * The extra keys must match the ones read in onCreate, initData and onClick; sname becomes the
	 * title and haspa decides whether the action row is shown.
	 */
	public static void actionLuanch(Activity activity, String sid, String sname, boolean hasPa){
		Intent intent = new Intent(activity, StudyDetailActivity.class);
		intent.putExtra("sid", sid);
		intent.putExtra("sname", sname);
		intent.putExtra("haspa", hasPa);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_detail);
		
		initTitleBar(getIntent().getStringExtra("sname"));
		
		this.tvContent = this.findViewById(R.id.tv_content);
		// Click listeners are attached only when the row is visible, so without haspa the three
		// actions never reach onClick.
		if(getIntent().getBooleanExtra("haspa", false)){
			this.findViewById(R.id.line_pa).setVisibility(View.VISIBLE);
			this.findViewById(R.id.tv_error).setOnClickListener(this);
			this.findViewById(R.id.tv_create).setOnClickListener(this);
			this.findViewById(R.id.tv_study_record).setOnClickListener(this);
		}else{
			this.findViewById(R.id.line_pa).setVisibility(View.GONE);
		}
		
		this.initData();
	}
	
	private void initData() {
		String userId = MainApplication.getInstance().getFUserid();
		String httpHead = "http://" + MainApplication.domain();
		String url = httpHead + "/apiApp/studyInfo.php";
		StringBuffer param = new StringBuffer();
		param.append("?userId=").append(userId);
		param.append("&studyId=").append(getIntent().getStringExtra("sid"));
		// The key is the MD5 of a fixed prefix joined with the user id, so each user sends a
		// different key.
		param.append("&key=").append(StringUtil.getMd5Password("YOUR_API_KEY_SALT" + userId));
		
		// The current time serves as the request id handed back to callback, which does not use
		// it.
		HttpRequest request = new HttpRequest(System.currentTimeMillis(), url + param.toString(), this);
		this.getApp().getChannel().request(request);
		
	}
	@Override
	public void callback(long requestId, byte[] data, int status) {
		// A non-200 status or a null or empty body leaves the content view unchanged, and any JSON
		// error is caught below, so malformed data also shows nothing.
		if(status == HttpStatus.SC_OK && data!=null && data.length != 0){
			System.out.println(new String(data));
			try {
				JSONObject jb = new JSONObject(new String(data));
				int n = jb.getInt("status");
				if(n == 0){
					JSONObject dataJb = jb.getJSONObject("data");
					this.tvContent.setText("内容：" + dataJb.getString("studyCon"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tv_error){
			ErrorStudyActivity.actionLaunch(this,getIntent().getStringExtra("sid"));
		}else if(v.getId() == R.id.tv_create){
			CreatePracticeActivity.actionLuanch(this,getIntent().getStringExtra("sid"));
		}else if(v.getId() == R.id.tv_study_record){
			StudyRecordListActivity.actionLuanch(this, getIntent().getStringExtra("sid"));
		}else{
			// Views not matched above fall through to the base class handler.
			super.onClick(v);
		}
	}
}
