/*
 * Runs StudyDetailActivity under Robolectric against the local Backend server. Each test launches
 * the screen from the intent actionLuanch builds and waits on the main looper until fetched
 * content reaches tv_content. It then checks the visible views and the screens the links open.
 */
package com.zl.ksassist.activity.study;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.MainLooper;
import com.zl.ksassist.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class StudyDetailActivityTest {

	/**
	 * Runs before every test; Backend.start creates the server only on its first call, and later
	 * calls just point the served folder at target/backend again.
	 */
	@Before
	public void signIn() throws Exception {
		Backend.start(MainApplication.domain(), new File("target/backend"));
		MainApplication.getInstance().setFUserid("10001");
	}

	@Test
	public void showsTheStudyAndItsLinks() throws Exception {
		StudyDetailActivity activity = open("1001", true);
		TextView content = activity.findViewById(R.id.tv_content);
		MainLooper.idleUntil(() -> content.length() > 0);

		assertEquals("细胞", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("内容：细胞是生物体结构和功能的基本单位", content.getText().toString());
		int[] links = { R.id.tv_error, R.id.tv_create, R.id.tv_study_record };
		Class<?>[] screens = { ErrorStudyActivity.class, CreatePracticeActivity.class, StudyRecordListActivity.class };
		// links and screens are read in pairs by index. getNextStartedActivity takes the intent
		// off Robolectric's queue, so each pass sees only the intent its own click started.
		for (int i = 0; i < links.length; i++) {
			activity.findViewById(links[i]).performClick();
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertEquals("1001", started.getStringExtra("sid"));
		}
	}

	@Test
	public void hidesLinksAndKeepsContentOfAnUnknownStudy() throws Exception {
		StudyDetailActivity activity = open("9999", false);
		// The app's channel answers in the order asked, so the known study's answer comes last.
		TextView known = open("1002", false).findViewById(R.id.tv_content);
		MainLooper.idleUntil(() -> known.length() > 0);

		assertEquals("内容：酶的作用具有高效性和专一性", known.getText().toString());
		// hasPa was passed as false for this study, so the link row is expected to be hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.line_pa).getVisibility());
		// Read only after the known study's answer arrived, so an empty view means the unknown
		// study's answer left it unset, not that the answer is still pending.
		assertEquals("", ((TextView) activity.findViewById(R.id.tv_content)).getText().toString());
	}

	/**
	 * Launches as the app does, from a bare host Activity, then builds the screen from the intent
	 * actionLuanch started; setup() takes it to resumed. The title is always 细胞.
	 */
	private static StudyDetailActivity open(String sid, boolean hasPa) {
		Activity host = Robolectric.setupActivity(Activity.class);
		StudyDetailActivity.actionLuanch(host, sid, "细胞", hasPa);
		return Robolectric.buildActivity(StudyDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
	}
}
