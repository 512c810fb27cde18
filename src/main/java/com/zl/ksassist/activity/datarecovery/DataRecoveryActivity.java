/*
 * Repairs a subject's local question database by merging it with a newly downloaded one, while
 * showing progress on screen. A click on the repair button starts a worker thread. The worker
 * backs up MedicalDB.db to MedicalDBCopy.db and adds the tables and columns of new/MedicalDB.db
 * that the copy lacks. It then merges tQue row by row, refills most other tables from the new
 * rows, and copies the repaired copy back over MedicalDB.db. The worker and the UI share the
 * fields text, text1 and progress and report through integer codes sent to a Handler, which
 * updates the labels, progress bar and button. When no downloaded database exists, the activity
 * offers to fetch one through DownloadLogic and DownloadActivity, asking first on connections that
 * are not WIFI.
 */
package com.zl.ksassist.activity.datarecovery;

import SQLite3.Database;
import SQLite3.TableResult;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.activity.download.DownloadActivity;
import com.zl.ksassist.activity.download.DownloadLogic;
import com.zl.ksassist.activity.subject.Subject;
import com.zl.ksassist.db.DatabaseUtil;
import com.zl.ksassist.db.TableType;
import com.zl.ksassist.db.TypeData;
import com.zl.ksassist.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the back and repair buttons; the repair itself runs on a
 * separate thread because every step does blocking file and SQLite work.
 */
public class DataRecoveryActivity extends SecondaryBaseActivity implements View.OnClickListener {
	private ProgressBar bar;
	private TextView textView;
    private TextView textView1;
	private Button btn;
	/**
	 * Used only to hold the current status code; every report sends a fresh empty message carrying
	 * msg.what, so steps that set the code and return without sending rely on the send at the end
	 * of the worker's run().
	 */
	private Message msg = new Message();
	/**
	 * Written by the worker thread and read by the handler on the main thread when the next
	 * message arrives: progress is the 0–100 bar value, text the main status line and text1 the
	 * row counter shown beside it.
	 */
	private int progress = 0;
	private String text = "";
	private String text1 = "";
	/**
	 * Read once when the activity is constructed, so every check below uses that subject's key as
	 * the folder for MedicalDB.db, the new/ download and the backup copy.
	 */
	private Subject curSubject = MainApplication.getInstance().getCurrentSubject();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_recovery);
		initTitleBar(getString(R.string.data_recovery));

		this.bar = findViewById(R.id.progressbar_updown);
		this.textView = findViewById(R.id.progress_tx);
		this.textView1 = findViewById(R.id.progress_tx1);
		btn = findViewById(R.id.data_recovery_btn);
        btn.setOnClickListener(this);

		// On entry the user is asked to download the newest question bank; confirming starts the
		// download only when the subject folder holds sign_new_db.txt, and declining deletes any
		// earlier new/MedicalDB.db, after which the repair button asks for the download again.
		showAlertDialog(getString(R.string.tip), "数据修复必须下载最新题库，是否下载最新题库！",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (curSubject == null) {
							Toast.makeText(DataRecoveryActivity.this.getBaseContext(), "请选择科目！", Toast.LENGTH_LONG).show();
						} else {
							File file = FileUtil.getFileByName(curSubject.getKey() + "/" + "sign_new_db.txt");
							if (file.exists()) {
								downNewDb();
							}else{
								Toast.makeText(DataRecoveryActivity.this.getBaseContext(), "旧版数据库无需更新修复！", Toast.LENGTH_LONG).show();
							}
							
							dialog.dismiss();
						}
					}
				}, new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (curSubject == null) {
							Toast.makeText(DataRecoveryActivity.this.getBaseContext(), "请选择科目！", Toast.LENGTH_LONG).show();
						} else {
							if (FileUtil.getFileByName(curSubject.getKey() + "/new/MedicalDB.db") != null
									&& FileUtil.getFileByName(curSubject.getKey() + "/new/MedicalDB.db").exists()) {
								FileUtil.getFileByName(curSubject.getKey() + "/new/MedicalDB.db").delete();
							}
							dialog.dismiss();
						}

					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			doBack(true);
		} else {
			if (v.getId() == R.id.data_recovery_btn) {
	    		// After a finished run the button shows the completion label, so the same button
	    		// then closes the activity instead of repairing again.
	    		if ("修复完成".equals(btn.getText())) {
					doFinish();
					return;
				}
				if (curSubject == null) {
					Toast.makeText(DataRecoveryActivity.this.getBaseContext(), "请选择科目！", Toast.LENGTH_LONG).show();
					return;
				}
				// Without sign_new_db.txt in the subject folder the repair is refused, the same
				// check the start-up dialog makes.
				File file = FileUtil.getFileByName(curSubject.getKey() + "/" + "sign_new_db.txt");
				if(!file.exists()){
					Toast.makeText(DataRecoveryActivity.this.getBaseContext(), "旧版数据库无需更新修复！", Toast.LENGTH_LONG).show();
					
					return;
				}

				// The worker sets code 0 so progress reports update the screen, runs the whole
				// repair, then sends whatever code dataRecovery left in msg.what; for a completed
				// run that is 0 with the completion text, which the handler turns into the finish
				// button.
				Thread thread = new Thread() {

					@Override
					public void run() {
						msg.what = 0;

						dataRecovery();
						handler.sendEmptyMessage(msg.what);
					}

				};

				// The repair needs the downloaded new/MedicalDB.db; without it the user is asked
				// to download instead of the thread being started.
				if (FileUtil.getFileByName(curSubject.getKey() + "/new/MedicalDB.db") != null
						&& FileUtil.getFileByName(curSubject.getKey() + "/new/MedicalDB.db").exists()) {
					// The button stays disabled until the handler receives the final status or a
					// failure code, so no second worker thread can be started from it.
					btn.setText("正在修复……");
					btn.setEnabled(false);
					thread.start();
				} else {
					showAlertDialog(getString(R.string.tip), "数据修复必须下载最新题库，是否确定下载最新题库！",
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									downNewDb();
									dialog.dismiss();
								}
							}, new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
				}
			}
			// Clicks other than the back button, including the repair button after the steps
			// above, also reach the base class handler.
			super.onClick(v);
		}
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so messages are
	 * handled on that thread, where the worker's shared fields are applied to the views. Codes: 0
	 * progress or completion, 1 repair failure, 2 backup or copy-back failure, 3 new database not
	 * opened, 4 no subject, 5 no local MedicalDB.db, 6 tQue merge failure.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				textView.setText(text);
                textView1.setText(text1);
				bar.setProgress(progress);

				// The final status re-enables the button, and its label then makes the next click
				// finish the activity.
				if ("修复完成".equals(text)) {
					btn.setEnabled(true);
					btn.setText(text);
				}

			} else if (msg.what == 1) {
				textView.setText("修复失败");
                textView1.setText("");
				bar.setProgress(progress);
				
			} else if (msg.what == 2) {
                textView.setText("备份失败");
                textView1.setText("");
            } else if (msg.what == 3) {
				Toast.makeText(MainApplication.getContext(),"请确定已下载最新库！",Toast.LENGTH_LONG).show();
			} else if (msg.what == 4) {
				Toast.makeText(DataRecoveryActivity.this.getBaseContext(), "请选择科目！", Toast.LENGTH_LONG).show();
			} else if (msg.what == 5) {
				Toast.makeText(MainApplication.getContext(),"请确定科目是否下载！",Toast.LENGTH_LONG).show();
			} else if (msg.what == 6) {
				Toast.makeText(DataRecoveryActivity.this.getBaseContext(), "修复失败！", Toast.LENGTH_LONG).show();
				textView.setText("修复失败");
				textView1.setText("");
				bar.setProgress(progress);
			}
			// Any other code ends the run, so the button offers the repair again.
			if (msg.what != 0) {
				btn.setEnabled(true);
				btn.setText(R.string.start_recovery);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs on the worker thread and leaves the outcome in msg.what. It needs a chosen subject, an
	 * existing MedicalDB.db and an openable new/MedicalDB.db, and each missing one fails with its
	 * own code. All changes go into the backup copy, so the live MedicalDB.db is only touched by
	 * the final delete and copy back.
	 */
	private void dataRecovery() {
		if (curSubject == null) {
			msg.what = 4;
			handler.sendEmptyMessage(msg.what);
			return;
		}
		File file = FileUtil.getFileByName(curSubject.getKey() + "/" + "MedicalDB.db");
		if (!file.exists()) {
			msg.what = 5;
			handler.sendEmptyMessage(msg.what);
			return;
		}
		// Code 3 is not sent here; the worker's run() sends it after this method returns.
		Database dbNew = MainApplication.getInstance().getDatabaseByName("/new/MedicalDB.db");
		if (dbNew == null) {
			msg.what = 3;
			return;
		}
		// Any earlier backup is removed before the new copy is made.
		File file2 = FileUtil.newFileByName(curSubject.getKey() + "/" + "MedicalDBCopy.db");
		if (file2.exists()) {
			FileUtil.getFileByName(curSubject.getKey() + "/" + "MedicalDBCopy.db").delete();
		}
		
		//先备份数据库
		text = "正在备份数据库";
		text1 = "";
        handler.sendEmptyMessage(msg.what);
		// copyFile updates progress once per 512-byte chunk; -1 means the source was missing or a
		// read or write failed.
		if(copyFile(curSubject.getKey() + "/" + "MedicalDB.db", curSubject.getKey() + "/" + "MedicalDBCopy.db") == -1){
			msg.what = 2;
			handler.sendEmptyMessage(msg.what);
			return;
		}
        text = "数据备份完成";
        handler.sendEmptyMessage(msg.what);
        
		// All repairs below are written into this copy.
		Database db_old = MainApplication.getInstance().getDatabaseByName("/" + "MedicalDBCopy.db");
		// A copy without a sysConfig table ends the run here, leaving msg.what at 0 for the final
		// send.
		if (!tabbleIsExist("sysConfig", db_old)) {
			return;
		}
		//开始修复
		progress = 0;
		text = "开始数据修复";
		handler.sendEmptyMessage(msg.what);
		
		// Adds to the copy every table and column that the new database has and the copy lacks, so
		// the row copies below find matching columns.
		int isResult = compareOldDBAndNewDB(db_old,dbNew);
		if (-1 == isResult) {
			msg.what = 1;
			return;
		}
		
		List<TableType> tablelist = new ArrayList<TableType>();
		// The table list is read after the schema merge, so tables just created in the copy are
		// part of the loop.
		isResult = getTableNameAndTypeInfo(db_old,tablelist);
		if (-1 == isResult) {
			msg.what = 1;
			handler.sendEmptyMessage(msg.what);
			return;
		}
		
		// Resets every autoincrement counter in the copy before any rows are rewritten; the
		// counters are replaced from the new database's sqlite_sequence after the loop.
		String sql = "update sqlite_sequence set seq = 0 ";
		try {
			db_old.exec(sql, null);
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
			msg.what = 1;
			handler.sendEmptyMessage(msg.what);
			return;
		}
		// tableNo numbers the tables shown in the progress text; skipped tables do not advance it.
		int tableNo = 1;
		for (int i = 0; i <= tablelist.size() - 1; i++) {
			text = "修复表"+ tableNo;
			text1 = "";
			progress = 0;
			// tQue is merged row by row, updating matched rows in place; tQueLog and ConfigTable
			// keep their local data, sqlite_sequence is handled after the loop, and every other
			// table is emptied and refilled from the new database.
			if ("tQue".equalsIgnoreCase(tablelist.get(i).getTableName())) {
				tableNo++;
				if(updateTQueData(db_old, dbNew) == -1)
				{
					msg.what = 6;
					return;
				}
				
				msg.what = 0;
			} else if ("tQueLog".equalsIgnoreCase(tablelist.get(i).getTableName())) {

			} else if ("ConfigTable".equalsIgnoreCase(tablelist.get(i).getTableName())) {

			} else if ("sqlite_sequence".equalsIgnoreCase(tablelist.get(i).getTableName())) {
				
			} else {
				tableNo = tableNo + 1;
				List<TypeData> list = new ArrayList<TypeData>();
				isResult = getAllTypeByTable(dbNew, tablelist.get(i).getTableName(), list);
				// A table that only the local database has keeps its rows.
				if(isResult == -1)
					continue;
				// The local table is only emptied after the new rows were read, so a failed read
				// ends the run with the local rows still present.
				if(isResult == 0)
					isResult = getOneTableValue(dbNew, tablelist.get(i).getTableName(), list);
				if(isResult == 0)
					isResult = deleteTableData(db_old, tablelist.get(i).getTableName());
				// The insert runs only when the new table has rows, so an empty new table leaves
				// the local table emptied; getOneTableValue leaves the value lists null for an
				// empty table, which this check also covers.
				if(isResult == 0 && list.size() > 0 && list.get(0).getTypeValue() != null && list.get(0).getTypeValue().size() > 0)
					isResult = insertInfoOneTable(db_old, tablelist.get(i).getTableName(), list);
				
				if(isResult == -1)
				{
					msg.what = 1;
					return;
				}
				
				msg.what = 0;
			}
		}
		// After the loop tableNo is already one past the last numbered table, so with two numbered
		// tables it is 3 and this label shows number 4.
		text = "修复表"+ (tableNo + 1);
		text1 = "";
		progress = 0;
		// sqlite_sequence is replaced after all other inserts, since inserts into AUTOINCREMENT
		// tables can raise these counters; the new database's values are what remain.
		List<TypeData> list = new ArrayList<TypeData>();
		isResult = getAllTypeByTable(dbNew, "sqlite_sequence", list);
		if(isResult == 0)
			isResult = getOneTableValue(dbNew, "sqlite_sequence", list);
		if(isResult == 0)
			isResult = deleteTableData(db_old, "sqlite_sequence");
		if(isResult == 0 && list.size() > 0 && list.get(0).getTypeValue() != null && list.get(0).getTypeValue().size() > 0)
			isResult = insertInfoOneTable(db_old, "sqlite_sequence", list);
		
		if(isResult == -1)
		{
			msg.what = 1;
			return;
		}
		
		// The live file is deleted and then recreated from the repaired copy; a failed copy back
		// reports code 2.
		if (FileUtil.getFileByName(curSubject.getKey() + "/" + "MedicalDB.db").exists()) {
			FileUtil.getFileByName(curSubject.getKey() + "/" + "MedicalDB.db").delete();
		}
		
		//恢复旧数据库
		text = "数据库恢复";
		text1 = "";
		if(copyFile(curSubject.getKey() + "/" + "MedicalDBCopy.db", curSubject.getKey() + "/" + "MedicalDB.db") == -1){
			msg.what = 2;
			handler.sendEmptyMessage(msg.what);
			return;
		}

		// Code 0 with the completion text is what the worker's final send delivers; the downloaded
		// database and the backup are then removed.
		msg.what = 0;
        text = "修复完成";
        text1 = "";
        if (FileUtil.getFileByName(curSubject.getKey() + "/new/MedicalDB.db").exists()) {
			FileUtil.getFileByName(curSubject.getKey() + "/new/MedicalDB.db").delete();
		}
        
        if (FileUtil.getFileByName(curSubject.getKey() + "/MedicalDBCopy.db").exists()) {
        	FileUtil.getFileByName(curSubject.getKey() + "/MedicalDBCopy.db").delete();
		}

	}

	/**
	 * Starts the download only with an available active network; a connection whose type name is
	 * not WIFI first asks for confirmation, because the new question bank is large, and no network
	 * only shows a toast.
	 */
	private void downNewDb() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		boolean isHttp = false;
		if (connectivityManager.getActiveNetworkInfo() != null) {
			isHttp = connectivityManager.getActiveNetworkInfo().isAvailable();
		}

		if (isHttp) {
			if (!connectivityManager.getActiveNetworkInfo().getTypeName().equalsIgnoreCase("WIFI")) {
				showAlertDialog(this.getString(R.string.tip), "最新题库数据大，请确定是否在非wifi情况下下载！",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								getNewCurSubjectDb(curSubject);
								dialog.dismiss();
							}
						}, new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
			} else {
				getNewCurSubjectDb(curSubject);
			}
		} else {
			Toast.makeText(this.getBaseContext(), "请检查网络是否连接！", Toast.LENGTH_LONG).show();
		}
	}

	private void getNewCurSubjectDb(Subject curSubject) {
		
		// A subject with an empty local route is reported as not yet released, and nothing is
		// downloaded.
		if (TextUtils.isEmpty(curSubject.getLocalRoute())) {

			Toast.makeText(this.getBaseContext(), "当前科目未上线，敬请期待！", Toast.LENGTH_LONG).show();
		} else {

			// A stale new/MedicalDB.db is removed before a replacement is downloaded.
			if (FileUtil.newFileByName(curSubject.getKey() + "/new/MedicalDB.db") != null
					&& FileUtil.newFileByName(curSubject.getKey() + "/new/MedicalDB.db").exists()) {
				FileUtil.newFileByName(curSubject.getKey() + "/new/MedicalDB.db").delete();
			}
			
			// The link for the new package is derived from the subject's link, e.g. one ending
			// install_x.zip becomes installnew_x.zip; replace changes every occurrence.
			String downlinkNew = curSubject.getDownlink().replace("install_", "installnew_");
				
			DownloadLogic.newInstance().downloadLast(curSubject.getName(), downlinkNew, true);
			
			this.startActivity(new Intent(this, DownloadActivity.class));

		}

	}

	/**
	 * The query is fixed to the name sysConfig, and tableName only has to be non-null. Returns
	 * true when the count is above zero, and false on an empty result or a query error.
	 */
	private boolean tabbleIsExist(String tableName, Database db) { // 判断服务库是否是有效数据库文件
		boolean result = false;
		String sql = "SELECT COUNT(*) FROM sqlite_master where type='table' and name='sysConfig'";
		if (tableName == null)
			return false;
		TableResult cursor = null;
		try{
			cursor = db.get_table(sql);
			if (cursor == null || cursor.rows.size() <= 0)
				return false;
			for (String[] strings : cursor.rows) {
				int count = Integer.valueOf(strings[0]);
				if (count > 0) {
					result = true;
				}
			}
		}catch (SQLite3.Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return result;
	}

	private int getAllTypeByTable(Database db, String table, List<TypeData> typeList) {// 获得表所有字段名称和类型
		String sql = "PRAGMA table_info('%s') ";
		TableResult cursor = null;
		try{
			cursor = db.get_table(String.format(sql, table), null);
			if (cursor == null || cursor.rows.size() <= 0) {
				return -1;
			}
			for (String[] row : cursor.rows) {
				TypeData typeData = new TypeData();
				typeData.setCid(Integer.valueOf(row[0]));
				typeData.setTypeName(row[1]);
				typeData.setType(row[2]);
				typeData.setNotnull(Integer.valueOf(row[3]));
				typeData.setDefaultvalue(row[4]);
				typeData.setPk(Integer.valueOf(row[5]));
				
				typeList.add(typeData);
			}
			
			cursor.clear();
			cursor = null;
		}catch (SQLite3.Exception e) {
			e.printStackTrace();
			return -1;
		}
		
		return 0;
	}

	/**
	 * Transposes the rows into per-column lists: column j of every row goes into typeList.get(j),
	 * so rows (1,a) and (2,b) give [1,2] for the first column and [a,b] for the second. This
	 * relies on typeList being in select * order, which the cid order of table_info provides. An
	 * empty table sets no lists and still returns 0.
	 */
	private static int getOneTableValue(Database db, String table, List<TypeData> typeList) {// 获得一张表所有字段的值
		
		String sql = "select * from '%s'";
		TableResult cursor = null;
		try{
			cursor = db.get_table(String.format(sql, table), null);
		}catch (SQLite3.Exception e) {
			e.printStackTrace();
			return -1;
		}
		if (cursor != null && cursor.rows.size() > 0) {
			for (int j = 0; j <= typeList.size() - 1; j++) {
				List<String> typeValue = new ArrayList<String>();
				for (String[] row : cursor.rows) {
					typeValue.add(row[j]);
				}
				typeList.get(j).setTypeValue(typeValue);
			}
			
			cursor.clear();
			cursor = null;
		} 
		return 0;
	}

	/**
	 * Writes every row held in typeList as one INSERT per row, all values quoted as text, inside
	 * one transaction, and reports progress per row. Callers must have filled the value lists and
	 * checked that the first one is non-null.
	 */
	private int insertInfoOneTable(Database db, String table, List<TypeData> typeList) {// 插入本地服务一张表中
		progress = 0;
		handler.sendEmptyMessage(msg.what);
		if (typeList.size() <= 0)
			return 0;
		String typeName = "";
		for (int i = 0; i <= typeList.size() - 1; i++) {
			typeName = typeName + typeList.get(i).getTypeName() + ",";
		}
		// Drops the trailing comma, e.g. columns a and b give a,b.
		typeName = typeName.substring(0, typeName.length() - 1);
		if (typeList.get(0).getTypeValue() != null && typeList.get(0).getTypeValue().size() <= 0) {
			return 0;
		}
		try {
			db.exec("begin transaction", null);
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i <= typeList.get(0).getTypeValue().size() - 1; i++) {
			String typeData = "(";
			for (int j = 0; j <= typeList.size() - 1; j++) {
				// Null or empty values are written as '' and single quotes inside a value become
				// double quotes, so the quoted literal stays closed.
				if (typeList.get(j).getTypeValue().get(i) != null &&typeList.get(j).getTypeValue().get(i) != "") {
					typeData = typeData + "'" + typeList.get(j).getTypeValue().get(i).replaceAll("'", "\"") + "',";
				} else {
					typeData = typeData + "'" + "" + "',";
				}
			}
			String sql = "insert into " + table + "(" + typeName + ") values " + typeData;
			// The row text ends with a comma, which is cut off before the closing parenthesis:
			// values 1 and x give ('1','x').
			sql = sql.substring(0, sql.length() - 1);
			sql = sql + ")";
			try {
				db.exec(sql, null);
			} catch (SQLite3.Exception e) {
				e.printStackTrace();
				return -1;
			}
			// Progress is taken before counting the current row, so four rows give 0, 25, 50 and
			// 75, and 100 is set after the commit.
			progress = (i * 100 / typeList.get(0).getTypeValue().size());
			text1 = "的第" + (i + 1) + "/" + typeList.get(0).getTypeValue().size() + "条数据";
			handler.sendEmptyMessage(msg.what);
		}
		try {
			db.exec("commit transaction", null);
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
			return -1;
		}
		progress = 100;
		handler.sendEmptyMessage(msg.what);
		return 0;
	}
	
	private int updateOneTableType(Database bdOld,Database bdNew,String table)//更新表表结构
	{
		List<TypeData> typeListNew = new ArrayList<TypeData>();
		List<TypeData> typeListOld = new ArrayList<TypeData>();
		getAllTypeByTable(bdOld, table, typeListOld);
		getAllTypeByTable(bdNew, table, typeListNew);
		boolean isHaveType;
		//1.查出新增的列名称
		List<TypeData> typeListAdd = new ArrayList<TypeData>();
		for (int i = 0; i <= typeListNew.size() - 1; i++) {
			isHaveType = false;
			TypeData typeDataNew = typeListNew.get(i);
			for (int j = typeListOld.size() - 1; j >= 0; j--) {
				if (typeListNew.get(i).getTypeName().equalsIgnoreCase(typeListOld.get(j).getTypeName())) {
					typeListOld.remove(j);
					break;
				} else if (isHaveType) {
					TypeData typeData = new TypeData();
					typeData.setCid(typeDataNew.getCid());
					typeData.setDefaultvalue(typeDataNew.getDefaultvalue());
					typeData.setNotnull(typeDataNew.getNotnull());
					typeData.setPk(typeDataNew.getPk());
					typeData.setType(typeDataNew.getType());
					typeData.setTypeName(typeDataNew.getTypeName());
					typeData.setTypeValue(typeDataNew.getTypeValue());
					typeListAdd.add(typeData);
				}
			}
		}

		String sql;
		boolean iserror = false;
		for (int i = 0; i <= typeListAdd.size() - 1; i++) {
			if (typeListAdd != null) {
				if ("".equals(typeListAdd.get(i).getDefaultvalue())) {
					sql = "ALTER TABLE '%s' ADD '%s' %s ";
					try {
						bdOld.exec(String.format(sql, table, typeListAdd.get(i).getTypeName(), typeListAdd.get(i).getType()), null);
					} catch (SQLite3.Exception e) {
						e.printStackTrace();
						iserror = true;
						break;
					}
				} else {
					sql = "ALTER TABLE '%s' ADD '%s' %s DEFAULT '%s'";
					try {
						bdOld.exec(String.format(sql, table, typeListAdd.get(i).getTypeName(), typeListAdd.get(i).getType(),typeListAdd.get(i).getDefaultvalue()), null);
					} catch (SQLite3.Exception e) {
						e.printStackTrace();
						iserror = true;
					}
				}
			}
		}
		return iserror?-1:0;
	}
	
	/**
	 * Merges tQue from the new database into the copy, matching rows on the first column, which
	 * the update uses as queId. A matched local row gets columns 1 to 9 of the new row, an
	 * unmatched new row is inserted whole, and local rows with no counterpart stay as they are.
	 * The new table must have rows and at least ten columns, and an empty local tQue makes the
	 * method return -1.
	 */
	private int updateTQueData(Database bd_old, Database bd_new) {//对比更新表tQue
		String table = "tQue";
		List<TypeData> itemList = new ArrayList<TypeData>();
		List<TypeData> itemListValueTmp = new ArrayList<TypeData>();
		getAllTypeByTable(bd_old, table, itemListValueTmp);
		getAllTypeByTable(bd_new, table, itemList);
		
		getOneTableValue(bd_old, table, itemListValueTmp);
		getOneTableValue(bd_new, table, itemList);
		
		String typeName = "";
		for (int i = 0; i <= itemList.size() - 1; i++) {
			typeName = typeName + itemList.get(i).getTypeName() + ",";
		}
		// The column names come from the new table and are reused for inserts, so the copy must
		// already have them, which the schema merge provides.
		typeName = typeName.substring(0, typeName.length() - 1);
		
		try {
			bd_old.exec("begin transaction", null);
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}
		String sql = "";
		boolean isHaveValue = false;
		for (int i = 0; i <= itemList.get(0).getTypeValue().size() - 1; i++) {
			text1 = "的第" + (i + 1) + "/" + itemList.get(0).getTypeValue().size() + "条数据";
			// Progress counts the current row, so four rows give 25, 50, 75 and 100.
			progress = (i + 1) * 100 / itemList.get(0).getTypeValue().size();
			handler.sendEmptyMessage(msg.what);
			isHaveValue = false;
			if (itemListValueTmp == null || itemListValueTmp.get(0).getTypeValue() == null) {
				return -1;
			}
			//循环比对出新旧版本中queId相同的值，更新
			for (int j = itemListValueTmp.get(0).getTypeValue().size() - 1; j >= 0; j--) {
				String itemStr = "";
				if (itemList.get(0).getTypeValue().get(i).equalsIgnoreCase(itemListValueTmp.get(0).getTypeValue().get(j))) {
					isHaveValue = true;
					for (int m = 1; m <= 9; m++) {//要修改的为queId以外的9列（1-9）
						if (itemList.get(m).getTypeValue().get(i) != null &&itemList.get(m).getTypeValue().get(i) != "") {
							itemStr = itemStr + itemList.get(m).getTypeName() + "='" + itemList.get(m).getTypeValue().get(i).replaceAll("'", "\"") + "',";
						} else {
							itemStr = itemStr + itemList.get(m).getTypeName() + "='" + ""+ "',";
						}
					}
					itemStr = itemStr.substring(0, itemStr.length() - 1);
					// The WHERE clause uses the local id text, with single quotes turned into
					// double quotes like the values.
					sql = "update " + DatabaseUtil.Que() + " set " + itemStr + " where " + "queId = '"+ itemListValueTmp.get(0).getTypeValue().get(j).replaceAll("'", "\"")+ "'";
					try {
						bd_old.exec(sql, null);
					} catch (SQLite3.Exception e) {
						e.printStackTrace();
						msg.what = 1;
						return -1;
					}
					
					itemListValueTmp.get(0).getTypeValue().remove(j);
					break;
				}
				
			}
			if (!isHaveValue) {// 本地tQue不存在此值，则插入一条数据
				String value = "";
				for (int j = 0; j <= itemList.size() - 1; j++) {
					if (itemList.get(j).getTypeValue().get(i) != null &&itemList.get(j).getTypeValue().get(i) != "") {
						value = value + "'"+ itemList.get(j).getTypeValue().get(i).replaceAll("'", "\"") + "',";
					} else {
						value = value + "'" + "" + "',";
					}
				}
				
				value = value.substring(0, value.length() - 1);
				sql = "insert into " + DatabaseUtil.Que() + "  (" + typeName + ") values (" + value + ")";
				try {
					bd_old.exec(sql, null);
				} catch (SQLite3.Exception e) {
					e.printStackTrace();
					msg.what = 1;
					return -1;
				}
			}
		}
		try {
			bd_old.exec("commit transaction", null);
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	/**
	 * Empties the table; the name goes into the statement unquoted.
	 */
	private int deleteTableData(Database db, String table) {// 删除本地服务库表中数据
		String sql = "delete from " + table + " where 1=1 ";
		try {
			db.exec(sql, null);
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
			return -1;
		}
		
		return 0;
	}

	/**
	 * Lists every table in sqlite_master with its CREATE statement and column info, marking each
	 * as type 0, the kind that compareOldDBAndNewDB creates as a new table. No row values are
	 * loaded here. A database with no tables returns -1.
	 */
	private int getTableNameAndTypeInfo(Database db, List<TableType> tabletype) {// 获取当前库所有表名和表结构
		String sql1 = "select name,sql from sqlite_master where type = 'table'"; // 获取所有表名
		TableResult cursor = null;
		try
		{
			cursor = db.get_table(sql1, null);
			if (cursor == null || cursor.rows.size() <= 0)
				return -1;
			
			for (String[] strings : cursor.rows) {

				TableType tableType = new TableType();
				tableType.setTableName(strings[0]);
				tableType.setSql(strings[1]);
				
				List<TypeData> typeList = new ArrayList<TypeData>();
				getAllTypeByTable(db, strings[0], typeList);
				tableType.setTypeList(typeList);
				tableType.setType(0);//表结构新增
				
				tabletype.add(tableType);
			}
			
			cursor.clear();
			cursor = null;
		}
		catch (SQLite3.Exception e)
		{
			e.printStackTrace();
			return -1;
		}

		return 0;
	}

	/**
	 * Brings the copy's schema up to the new database's. A table missing from the copy is created
	 * from its CREATE statement in the new database (type 0). A shared table gets an ALTER TABLE
	 * ADD for each new column it lacks (type 1). Names are compared case-insensitively, and shared
	 * tables that already have all columns are left out.
	 */
	private int compareOldDBAndNewDB(Database bdOld,Database bdNew)
	{
		List<TableType> oldTableList = new ArrayList<TableType>();// 本地旧库表结构集合
		List<TableType> newTableList = new ArrayList<TableType>();// 下载最新库表结构集合
		List<TableType> addTableList = new ArrayList<TableType>();// 需要修复库表结构集合
		List<TypeData> typeDataShortList = null;
		
		boolean isHaveTable;
		int isResult;
		boolean isHaveType;
		boolean iserror = false;
		//1.取出旧库表结构和数据
		isResult = getTableNameAndTypeInfo(bdOld, oldTableList);
		if (-1 == isResult) {
			return -1;
		}
		//2.取出新库表结构和数据
		isResult = getTableNameAndTypeInfo(bdNew, newTableList);
		if (-1 == isResult) {
			return -1;
		}
		//3.查出新增的表名称及类型和修改的表类型（新增表类型为0，修改为1）
		for (int i = 0; i <= newTableList.size() - 1; i++) {
			isHaveTable = false;
			for (int j = 0; j <= oldTableList.size() - 1; j++) {
				typeDataShortList = new ArrayList<TypeData>();
				if (newTableList.get(i).getTableName().equalsIgnoreCase(oldTableList.get(j).getTableName())) {
					isHaveTable = true;
					TableType tableType = new TableType();
					tableType.setType(1);// 修改表信息
					tableType.setTableName(newTableList.get(i).getTableName()); 
					for (int m = 0; m <= newTableList.get(i).getTypeList().size() - 1; m++) {
						isHaveType = false;
						TypeData newTypeData = newTableList.get(i).getTypeList().get(m);
						for (int n = 0; n <= oldTableList.get(j).getTypeList().size() - 1; n++) {
							TypeData oldTypeData = oldTableList.get(j).getTypeList().get(n);
							if (newTypeData.getTypeName().equalsIgnoreCase(oldTypeData.getTypeName())) {
								isHaveType = true;
								break;
							}
						}
						if (!isHaveType) {//传递数据
							TypeData typeData = new TypeData();
							typeData.setCid(newTypeData.getCid());
							typeData.setDefaultvalue(newTypeData.getDefaultvalue());
							typeData.setNotnull(newTypeData.getNotnull());
							typeData.setPk(newTypeData.getPk());
							typeData.setType(newTypeData.getType());
							typeData.setTypeName(newTypeData.getTypeName());
							typeData.setTypeValue(newTypeData.getTypeValue());
							typeDataShortList.add(typeData);
						}
					}
					tableType.setTypeList(typeDataShortList);
					if(!(tableType == null || tableType.getTypeList() == null || tableType.getTypeList().size() <= 0)){
						//只添加有新增列的表
						addTableList.add(tableType);
					} 
					break;
				}
			}
			if (!isHaveTable) {// 新增表
				addTableList.add(newTableList.get(i));
			}
		}
		//4.根据修复类对相应的表做修复
		for (int i = 0; i <= addTableList.size() - 1; i++) {
			//更新进度条参数
			text = "完善第" + (i + 1) + "/" + addTableList.size() + "张表的表结构";
			text1 = "";
			// Progress counts tables done out of those needing work: with three tables it reads
			// 33, 66 and 100.
			progress = (i + 1) * 100 / addTableList.size();
			if (addTableList.get(i).getType() == 0)// 新增表
			{
				String sql = addTableList.get(i).getSql();
				try {
					bdOld.exec(sql, null);
				} catch (SQLite3.Exception e) {
					e.printStackTrace();
					return -1;
				}
				if (addTableList.get(i).getTypeList().get(0).getTypeValue() != null) {
					for (int j = 0; j <= addTableList.get(i).getTypeList().get(0).getTypeValue().size() - 1; j++) {
						String table = addTableList.get(i).getTableName();	
						insertInfoOneTable(bdOld, table, addTableList.get(i).getTypeList());
					}
				}
			} else if (1 == addTableList.get(i).getType()) {
				for (int j = 0; j <= addTableList.get(i).getTypeList().size() - 1; j++) {
					String sql;
					// The DEFAULT form is used unless the column's default is the empty string; a
					// failing ALTER sets the error flag, which ends the method with -1 and code 1
					// once this table is done.
					if ("".equals(addTableList.get(i).getTypeList().get(j).getDefaultvalue())) {
						sql = "ALTER TABLE '%s' ADD '%s' %s ";
						try {
							bdOld.exec(String.format(sql, addTableList.get(i).getTableName(), addTableList.get(i).getTypeList().get(j).getTypeName(),addTableList.get(i).getTypeList().get(j).getType()), null);
						} catch (SQLite3.Exception e) {
							e.printStackTrace();
							iserror = true;
							break;
						}
					} else {
						sql = "ALTER TABLE '%s' ADD '%s' %s DEFAULT '%s'";
						try {
							bdOld.exec(String.format(sql, addTableList.get(i).getTableName(),addTableList.get(i).getTypeList().get(j).getTypeName(),addTableList.get(i).getTypeList().get(j).getType(),addTableList.get(i).getTypeList().get(j).getDefaultvalue()), null);
						} catch (SQLite3.Exception e) {
							e.printStackTrace();
							iserror = true;
						}
					}
				}
			}
			if(iserror){//插入或修改表结构失败
				msg.what = 1;
				return -1;
			}
			
			handler.sendEmptyMessage(msg.what);
		}
		
		//清理内存资源
		if (!(newTableList == null || typeDataShortList.isEmpty())) {
			typeDataShortList.clear();
			typeDataShortList = null;
		}
		if (!(newTableList == null || newTableList.isEmpty())) {
			newTableList.clear();
			newTableList = null;
		}
		if (!(newTableList == null || oldTableList.isEmpty())) {
			oldTableList.clear();
			oldTableList = null;
		}
		return 0;
	}
	
	@Override
	protected void doBack(boolean fromKeyback) {
		super.doBack(fromKeyback);
	}
	
	/**
	 * Copies a subject-relative file in 512-byte chunks and updates progress after each read: a
	 * 2048-byte file gives 25, 50, 75 and 100. Returns -1 when the source is missing or a read or
	 * write fails, otherwise 0. The length is parsed as an int, so it must fit that range; an
	 * empty file ends the loop at once without dividing.
	 */
	private int copyFile(String oldPath, String newPath){
		File oldfile = FileUtil.getFileByName(oldPath);
		if (oldfile == null || !oldfile.exists())
			return -1;
		File newfile = FileUtil.newFileByName(newPath);
		
		FileInputStream inStream = null;
		FileOutputStream fs = null;
		try {
			inStream = new FileInputStream(oldfile);
			fs = new FileOutputStream(newfile);
			byte[] buffer = new byte[512];
			int length = 0;
			int allLength = Integer.valueOf(String.valueOf(oldfile.length()));
			int byteread = 0; // 读取的字节数
			while ((byteread = inStream.read(buffer)) != -1) {
				length = length + byteread;
				progress = Integer.valueOf(String.valueOf((long) length * 100 / allLength));
				fs.write(buffer, 0, byteread);
				handler.sendEmptyMessage(msg.what);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			 // Both streams are closed even after a failure, and the output is flushed before it
			 // is closed.
			 if (inStream != null) {
				 try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			 }
			 if (fs != null) {
				try {
					fs.flush();
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			 }
		}
		
		return 0;
	}
}
