package SQLite3;

import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;

/**
 * Stand-in for the SQLite3 Java wrapper that the app was built with, which no registry serves:
 * the calls the app makes, handed on to Android's own SQLite. Files keep a rollback journal, as
 * with the wrapper, so a committed change is in the database file itself, and a file that won't
 * open is left as it is.
 */
public class Database {
	private SQLiteDatabase db;

	public void open(String path) throws Exception {
		try {
			db = SQLiteDatabase.openDatabase(new File(path), new SQLiteDatabase.OpenParams.Builder()
					.addOpenFlags(SQLiteDatabase.NO_LOCALIZED_COLLATORS).setJournalMode("DELETE")
					.setErrorHandler(new DatabaseErrorHandler() {

						@Override
						public void onCorruption(SQLiteDatabase dbObj) {
						}
					}).build());
		} catch (SQLiteException e) {
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * callback: the app passes none, so no rows are handed on.
	 */
	public void exec(String sql, Object callback) throws Exception {
		try {
			db.execSQL(sql);
		} catch (SQLiteException e) {
			throw new Exception(e.getMessage());
		}
	}

	public TableResult get_table(String sql) throws Exception {
		return get_table(sql, null);
	}

	public TableResult get_table(String sql, String[] args) throws Exception {
		TableResult result = new TableResult();
		try (Cursor cursor = db.rawQuery(sql, args)) {
			while (cursor.moveToNext()) {
				String[] row = new String[cursor.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = cursor.getString(i);
				}
				result.rows.add(row);
			}
		} catch (SQLiteException e) {
			throw new Exception(e.getMessage());
		}
		return result;
	}
}
