/*
 * Drives the data repair screen under Robolectric, with small SQLite files written into the
 * subject's folder. One test merges a new bank into the old database and checks table by table
 * what is kept, replaced or added. One walks through the checks that stop a repair before it
 * starts. One makes the creation of a new table fail.
 */
package com.zl.ksassist.activity.datarecovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.MainLooper;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.subject.Subject;
import com.zl.ksassist.util.FileUtil;

import java.io.File;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DataRecoveryActivityTest {
	/**
	 * Left open so that each database closes it, either with the local mine column or with a bare
	 * parenthesis.
	 */
	private static final String QUE = "CREATE TABLE tQue(queId INTEGER PRIMARY KEY, c1, c2, c3, c4, c5, c6, c7, c8, c9";

	@Before
	public void chooseSubject() {
		MainApplication.getInstance().setCurrentSubject(new Subject("xiyi", "西医综合", "xiyi/MedicalDB.db", ""));
	}

	@Test
	public void repairMergesTheNewDatabaseIntoTheOld() throws Exception {
		// The flag file that lets the repair go ahead. Without it, the screen reports an old
		// database that needs nothing.
		FileUtil.newFileByName("xiyi/sign_new_db.txt").createNewFile();
		// The old file holds a tCate row that bumps sqlite_sequence, tQue with the extra local
		// column mine, an answer in tQueLog, and tNote, which the new file lacks.
		makeDb("xiyi/MedicalDB.db",
				"CREATE TABLE sysConfig(k TEXT, v TEXT)", "INSERT INTO sysConfig VALUES('ver', '1')",
				"CREATE TABLE tCate(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)",
				"INSERT INTO tCate(name) VALUES('旧分类')",
				QUE + ", mine TEXT)", "INSERT INTO tQue VALUES(1, " + row("a") + ", '笔记')",
				"INSERT INTO tQue VALUES(2, " + row("local") + ", NULL)",
				"CREATE TABLE tQueLog(queId INTEGER, answer TEXT)", "INSERT INTO tQueLog VALUES(1, 'A')",
				"CREATE TABLE tNote(queId INTEGER, note TEXT)", "INSERT INTO tNote VALUES(1, '我的笔记')");
		// The changed table comes last in sqlite_master, after the new one.
		makeDb("xiyi/new/MedicalDB.db",
				"CREATE TABLE tCate(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)",
				"INSERT INTO tCate VALUES(7, '新分类')",
				QUE + ")", "INSERT INTO tQue VALUES(1, " + row("b") + ")", "INSERT INTO tQue VALUES(3, " + row("c") + ")",
				"CREATE TABLE tQueLog(queId INTEGER, answer TEXT)",
				"CREATE TABLE tQueType(id INTEGER, name TEXT)", "INSERT INTO tQueType VALUES(1, '单选题')",
				"CREATE TABLE sysConfig(k TEXT, v TEXT, memo TEXT)", "INSERT INTO sysConfig VALUES('ver', '2', '新版')");
		DataRecoveryActivity activity = Robolectric.setupActivity(DataRecoveryActivity.class);
		Button btn = activity.findViewById(R.id.data_recovery_btn);

		// The results are read once the button is enabled again.
		btn.performClick();
		MainLooper.idleUntil(() -> btn.isEnabled());

		assertEquals("修复完成", ((TextView) activity.findViewById(R.id.progress_tx)).getText().toString());
		assertEquals("修复完成", btn.getText().toString());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(FileUtil.getFileByName("xiyi/MedicalDB.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		// Row 1 takes the new c1 to c9 but keeps its local mine. Row 2 exists only locally and
		// stays. Row 3 is new, with mine null.
		assertEquals("1 b b 笔记|2 local local null|3 c c null", rows(db, "SELECT queId, c1, c9, mine FROM tQue ORDER BY queId"));
		// tQueLog keeps the local answer even though the new file's table is empty.
		assertEquals("1 A", rows(db, "SELECT * FROM tQueLog"));
		// sysConfig changed shape, so it takes the new rows and the extra memo column.
		assertEquals("ver 2 新版", rows(db, "SELECT * FROM sysConfig"));
		assertEquals("1 单选题", rows(db, "SELECT * FROM tQueType"));
		assertEquals("1 我的笔记", rows(db, "SELECT * FROM tNote"));
		assertEquals("7 新分类", rows(db, "SELECT * FROM tCate"));
		// sqlite_sequence follows the merged tCate, whose highest id is now 7.
		assertEquals("tCate 7", rows(db, "SELECT * FROM sqlite_sequence"));
		db.close();
		// After success, both the temporary copy and the downloaded file are gone.
		assertFalse(FileUtil.getFileByName("xiyi/MedicalDBCopy.db").exists());
		assertFalse(FileUtil.getFileByName("xiyi/new/MedicalDB.db").exists());

		// Once the repair is done, the same button finishes the screen.
		btn.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void repairStopsWithoutWhatItNeeds() throws Exception {
		// Each clickRepair builds a fresh screen, so each check sees only the state set up before
		// it.
		MainApplication.getInstance().setCurrentSubject(null);
		clickRepair();
		assertEquals("请选择科目！", ShadowToast.getTextOfLatestToast());

		chooseSubject();
		clickRepair();
		assertEquals("旧版数据库无需更新修复！", ShadowToast.getTextOfLatestToast());

		// With the flag present but no new file, the screen asks to download the newest bank.
		FileUtil.newFileByName("xiyi/sign_new_db.txt").createNewFile();
		clickRepair();
		assertEquals("数据修复必须下载最新题库，是否确定下载最新题库！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		File newDb = FileUtil.newFileByName("xiyi/new/MedicalDB.db");
		newDb.createNewFile();
		DataRecoveryActivity activity = Robolectric.setupActivity(DataRecoveryActivity.class);
		// With the new file present, the dialog shown on create is declined, and that deletes the
		// file.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(newDb.exists());

		activity.findViewById(R.id.btn_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void repairFailsWhenANewTableCannotBeCreated() throws Exception {
		FileUtil.newFileByName("xiyi/sign_new_db.txt").createNewFile();
		// A local index already has the new table's name.
		makeDb("xiyi/MedicalDB.db", "CREATE TABLE sysConfig(id INTEGER PRIMARY KEY AUTOINCREMENT, v TEXT)",
				"CREATE INDEX tCate ON sysConfig(v)");
		// SQLite keeps tables and indexes in one namespace, so creating this file's tCate fails
		// against the local index.
		makeDb("xiyi/new/MedicalDB.db", "CREATE TABLE sysConfig(id INTEGER PRIMARY KEY AUTOINCREMENT, v TEXT)",
				"CREATE TABLE tCate(id INTEGER, name TEXT)", "INSERT INTO tCate VALUES(1, '新分类')");
		DataRecoveryActivity activity = Robolectric.setupActivity(DataRecoveryActivity.class);
		Button btn = activity.findViewById(R.id.data_recovery_btn);

		btn.performClick();
		MainLooper.idleUntil(() -> btn.isEnabled());

		assertEquals("修复失败", ((TextView) activity.findViewById(R.id.progress_tx)).getText().toString());
	}

	private static void clickRepair() {
		Robolectric.setupActivity(DataRecoveryActivity.class).findViewById(R.id.data_recovery_btn).performClick();
	}

	private static String row(String value) {
		// Nine copies fill c1 to c9. row("a") gives 'a' nine times, separated by commas.
		return String.join(", ", Collections.nCopies(9, "'" + value + "'"));
	}

	private static void makeDb(String name, String... sqls) {
		// Without localized collators no android_metadata table is added, so sqlite_master holds
		// only the tables given here.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(FileUtil.newFileByName(name).getPath(), null,
				SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		for (String sql : sqls) {
			db.execSQL(sql);
		}
		db.close();
	}

	private static String rows(SQLiteDatabase db, String sql) {
		StringBuilder sb = new StringBuilder();
		try (Cursor cursor = db.rawQuery(sql, null)) {
			while (cursor.moveToNext()) {
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Columns are joined by spaces and rows by a bar. A SQL NULL reads as null, as
					// in 2 local local null.
					sb.append(i == 0 ? (sb.length() == 0 ? "" : "|") : " ").append(cursor.getString(i));
				}
			}
		}
		return sb.toString();
	}
}
