/*
 * Drives the bank download under Robolectric. With the flag file present, the data repair screen
 * opens with a tip dialog. Its positive button starts the download, and a DownloadActivity built
 * from the started Intent shows the outcome. A Backend runs on the app's domain with
 * target/backend as its folder, where the tests place bank files. The network type is set through
 * the ConnectivityManager shadow to steer the checks made before downloading.
 */
package com.zl.ksassist.activity.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.MainLooper;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.datarecovery.DataRecoveryActivity;
import com.zl.ksassist.activity.subject.Subject;
import com.zl.ksassist.util.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
	private static final File FILES = new File("target/backend");

	@Before
	public void wifiAndSubject() throws Exception {
		FILES.mkdirs();
		Backend.start(MainApplication.domain(), FILES);
		setNetwork(ConnectivityManager.TYPE_WIFI, "WIFI");
		// Makes the repair screen offer the download instead of reporting nothing to repair.
		FileUtil.newFileByName("xiyi/sign_new_db.txt").createNewFile();
	}

	@Test
	public void tipDialogDownloadsTheNewestBank() throws Exception {
		byte[] bank = new byte[5000];
		Arrays.fill(bank, (byte) 7);
		// The test expects this file's bytes to arrive when the link names install_xiyi.db.
		Files.write(new File(FILES, "installnew_xiyi.db").toPath(), bank);

		DownloadActivity download = openDownload("http://" + MainApplication.domain() + "/install_xiyi.db");

		assertEquals("下载完成", ((TextView) download.findViewById(R.id.tv_result)).getText().toString());
		assertEquals("西医综合", ((TextView) download.findViewById(R.id.tv_name)).getText().toString());
		// The bar ends at the full 5000 bytes.
		assertEquals(bank.length, ((ProgressBar) download.findViewById(R.id.progressbar_download)).getProgress());
		assertArrayEquals(bank, Files.readAllBytes(FileUtil.getFileByName("xiyi/new/MedicalDB.db").toPath()));

		// Sent in chunks, the bank comes with no Content-Length.
		download = openDownload("http://" + MainApplication.domain() + "/install_xiyi.db?chunked");
		assertEquals("下载完成", ((TextView) download.findViewById(R.id.tv_result)).getText().toString());
		assertArrayEquals(bank, Files.readAllBytes(FileUtil.getFileByName("xiyi/new/MedicalDB.db").toPath()));
	}

	@Test
	public void downloadStopsOrFails() throws Exception {
		// With no active network, a toast asks the user to check the connection.
		shadowOf(MainApplication.getContext().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		clickTipOk("http://" + MainApplication.domain() + "/install_xiyi.db", "xiyi/MedicalDB.db");
		assertEquals("请检查网络是否连接！", ShadowToast.getTextOfLatestToast());

		// On mobile data, a dialog asks for confirmation before the large download.
		setNetwork(ConnectivityManager.TYPE_MOBILE, "MOBILE");
		clickTipOk("http://" + MainApplication.domain() + "/install_xiyi.db", "xiyi/MedicalDB.db");
		assertEquals("最新题库数据大，请确定是否在非wifi情况下下载！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		setNetwork(ConnectivityManager.TYPE_WIFI, "WIFI");
		// An empty local route marks the subject as not yet online.
		clickTipOk("http://" + MainApplication.domain() + "/install_xiyi.db", "");
		assertEquals("当前科目未上线，敬请期待！", ShadowToast.getTextOfLatestToast());

		// A missing file, and the same path with the trailing port swapped for :1, both end in the
		// failed text. The link is the assertion message, so a failure names which one.
		for (String link : new String[] { "http://" + MainApplication.domain() + "/install_none.db",
				"http://" + MainApplication.domain().replaceAll(":\\d+$", ":1") + "/install_xiyi.db" }) {
			DownloadActivity download = openDownload(link);
			assertEquals(link, "下载失败", ((TextView) download.findViewById(R.id.tv_result)).getText().toString());
		}
	}

	private static DownloadActivity openDownload(String downlink) throws InterruptedException {
		// Robolectric records but does not start the activity, so the Intent is taken from the
		// repair screen and the activity is built here.
		Intent intent = shadowOf(clickTipOk(downlink, "xiyi/MedicalDB.db")).getNextStartedActivity();
		DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
		TextView result = download.findViewById(R.id.tv_result);
		// The looper runs until tv_result shows an outcome, or until ten seconds pass.
		MainLooper.idleUntil(() -> result.length() > 0);
		return download;
	}

	private static DataRecoveryActivity clickTipOk(String downlink, String localRoute) {
		// Subject key xiyi with the given link and route, so a download lands in
		// xiyi/new/MedicalDB.db.
		MainApplication.getInstance().setCurrentSubject(new Subject("xiyi", "西医综合", localRoute, downlink));
		DataRecoveryActivity activity = Robolectric.setupActivity(DataRecoveryActivity.class);
		// This is the dialog the repair screen shows when it opens. Its positive button is what
		// starts the download.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void setNetwork(int type, String typeName) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		// The shadow leaves the type's name unset.
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		shadowOf(MainApplication.getContext().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
	}
}
