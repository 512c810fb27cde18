/*
 * Runs two screens under Robolectric against a Backend started on the app's domain. It sets the
 * subject and user id the app would otherwise hold, opens the data repair screen, then follows it
 * into the study detail screen. For each screen it prints the title, the dialog message or texts,
 * and the button labels.
 */
package com.zl.ksassist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.zl.ksassist.activity.datarecovery.DataRecoveryActivity;
import com.zl.ksassist.activity.study.StudyDetailActivity;
import com.zl.ksassist.activity.subject.Subject;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

/**
 * The start example (mvn -q test -Dtest=Launch): plays the host's part, opens the data repair
 * and study detail screens and prints what they show. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Backend.start(MainApplication.domain(), new File("target/backend"));
		MainApplication app = MainApplication.getInstance();
		app.setFUserid("10001");
		app.setCurrentSubject(new Subject("xiyi", "西医综合", "xiyi/MedicalDB.db",
				"http://" + MainApplication.domain() + "/install_xiyi.db"));

		Activity recovery = Robolectric.setupActivity(DataRecoveryActivity.class);
		System.out.println("[" + text(recovery, R.id.tv_title) + "] "
				+ shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() + " / " + text(recovery, R.id.data_recovery_btn));

		// The repair screen only records this start, and Robolectric does not launch activities by
		// itself.
		StudyDetailActivity.actionLuanch(recovery, "1001", "细胞", true);
		// So the study screen is built here from the Intent the repair screen recorded.
		Activity study = Robolectric.buildActivity(StudyDetailActivity.class, shadowOf(recovery).getNextStartedActivity())
				.setup().get();
		// The content arrives after setup, so the main looper runs until tv_content has text or
		// ten seconds pass.
		MainLooper.idleUntil(() -> text(study, R.id.tv_content).length() > 0);
		System.out.println("[" + text(study, R.id.tv_title) + "] " + text(study, R.id.tv_content) + " / "
				+ text(study, R.id.tv_error) + " " + text(study, R.id.tv_create) + " " + text(study, R.id.tv_study_record));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
