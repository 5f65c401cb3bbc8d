/*
 * Creates and versions the SQLite file behind PingDatabase: one Ping table with a Module column
 * and 26 TEXT columns named A to Z. On any version change onUpgrade drops the table and builds it
 * again, so rows that were stored but not yet sent are lost.
 */
package com.lanretro.norton.snap.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class PingDatabaseHelper extends SQLiteOpenHelper {
	
	private static final int DATABASE_VERSION = 2;
	
	private static String createTableSql;
	static  {
		StringBuilder strBuilder = new StringBuilder();
		// The built statement starts "CREATE TABLE Ping (Module TEXT,A TEXT," and ends "Z TEXT);",
		// because Z is the last name and closes the list.
		strBuilder.append("CREATE TABLE ").append("Ping").append(" (Module TEXT,");
		String[] columnNames = "A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z".split(",");
		for (String columnName : columnNames) {
			if (columnName.equals("Z")) {
				strBuilder.append(columnName).append(" TEXT);");
			} else {
				strBuilder.append(columnName).append(" TEXT,");
			}
		}
		createTableSql = strBuilder.toString();
	}

	PingDatabaseHelper(Context context) {
		super(context, "NortonPing.db", null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS Ping");
		db.execSQL(createTableSql);
	}
}
