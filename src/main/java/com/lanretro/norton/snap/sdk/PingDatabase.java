/*
 * Keeps one writable SQLite handle on the Ping table and limits every read, write and delete to a
 * single module by adding a Module=? test to the caller's condition. A single process-wide
 * instance is created lazily through getInstance, which also reopens the handle if it was closed,
 * so callers should fetch it through getInstance each time. moduleWhere and moduleWhereArgs must
 * be used as a pair so that the extra placeholder lines up with the module name added last.
 */
package com.lanretro.norton.snap.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

public class PingDatabase {
	private SQLiteDatabase database;
	private SQLiteOpenHelper dbHelper;
	/**
	 * Shared instance; getInstance is synchronized so two threads cannot both create it.
	 */
	private static PingDatabase instance = null;

	private PingDatabase(Context context) {
		this.dbHelper = new PingDatabaseHelper(context);
		this.database = dbHelper.getWritableDatabase();
	}
	public static synchronized PingDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new PingDatabase(context);
		}
		// A handle that has been closed is replaced from the same helper, so callers never receive
		// a closed database.
		if (!instance.database.isOpen()) {
			instance.database = instance.dbHelper.getWritableDatabase();
		}
		return instance;
	}

	/**
	 * The caller's ContentValues is changed in place to gain the Module key, and the result of
	 * insert is not checked.
	 */
	public void insertRow(String moduleName, ContentValues values) {
		values.put("Module", moduleName);
		database.insert("Ping", null, values);
	}
	
	/** The caller's condition narrowed to the module's rows. */
	private static String moduleWhere(String where) {
		return TextUtils.isEmpty(where) ? "Module=?" : where + " and Module=?";
	}

	/** The caller's arguments, then the module name for the last "?" of moduleWhere. */
	private static String[] moduleWhereArgs(String moduleName, String where, String[] whereArgs) {
		String[] _whereArgs;
		if (TextUtils.isEmpty(where)) {
			_whereArgs = new String[1];
			_whereArgs[0] = moduleName;
		} else {
			// whereArgs must be non-null whenever where is non-empty. Example: args {"x"} with
			// module "m" gives {"x","m"}.
			_whereArgs = new String[whereArgs.length + 1];
			System.arraycopy(whereArgs, 0, _whereArgs, 0, whereArgs.length);
			_whereArgs[whereArgs.length] = moduleName;
		}
		return _whereArgs;
	}

	public void deleteRows(String moduleName, String where, String[] whereArgs) {
		database.delete("Ping", moduleWhere(where), moduleWhereArgs(moduleName, where, whereArgs));
	}

	public void upsertRow(String moduleName, String where, String[] whereArgs,
			ContentValues values) {
		String _where = moduleWhere(where);
		String[] _whereArgs = moduleWhereArgs(moduleName, where, whereArgs);

		String[] columns = {"Module"};
		Cursor cursor = database.query("Ping", columns, _where,
				_whereArgs, null, null, null);
		// Works on a copy, so unlike insertRow the caller's values never gain the Module key.
		ContentValues _values = new ContentValues(values);
		_values.put("Module", moduleName);

		if (!cursor.moveToFirst()) {
			cursor.close();
			if (database.insertOrThrow("Ping", null, _values) == -1) {
				throw new SQLException("Failed to insert values for "
						+ moduleName);
			}
		} else {
			// If the first row is also the last, exactly one row matched and only that row is
			// updated; two or more matches throw and change nothing.
			if (cursor.isLast()) {
				cursor.close();
				database.update("Ping", _values, _where, _whereArgs);
			} else {
				cursor.close();
				throw new SQLException(
						"Cannot update Ping table since multiple rows are selected.");
			}
		}
	}

	public Cursor queryRows(String moduleName, String where, String[] whereArgs) {
		String _where = moduleWhere(where);
		String[] _whereArgs = moduleWhereArgs(moduleName, where, whereArgs);

		// Selects only the letter columns and never Module, so loaded entries do not carry the
		// module name.
		String columns[] = "A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z".split(",");
		return database.query("Ping", columns, _where,
				_whereArgs, null, null, null);
	}
}
