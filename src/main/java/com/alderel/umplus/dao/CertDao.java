/*
 * Keeps certificate records in a SQLite database named umplus.db through SQLiteOpenHelper, which
 * calls onCreate to build the cert table the first time the database is opened. getCertByID reads
 * one row back into a Cert, passing columns in the order of the Cert constructor.
 */
package com.alderel.umplus.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alderel.umplus.model.Cert;

/**
 * 本地证书表，保存在应用自己的SQLite数据库中
 */
public class CertDao extends SQLiteOpenHelper {
	private static final String DB_NAME = "umplus.db";

	public CertDao(Context context) {
		// Schema version 1; onUpgrade runs only when this number is raised.
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// status defaults to 0, so rows inserted without it do not count as STATUS_DOWNLOAD_CERT.
		db.execSQL("CREATE TABLE cert (id INTEGER PRIMARY KEY, envsn TEXT NOT NULL DEFAULT '',"
				+ " status INTEGER NOT NULL DEFAULT 0, certificate TEXT, certtype TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 按ID读取证书，不存在时返回null
	 */
	public Cert getCertByID(int id) {
		Cursor cursor = getReadableDatabase().query("cert",
				new String[] { "id", "envsn", "status", "certificate", "certtype" },
				"id=?", new String[] { String.valueOf(id) }, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			// Indexes 0 to 4 follow the column array given to the query above.
			return new Cert(cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
					cursor.getString(3), cursor.getString(4));
		} finally {
			// The cursor is closed on both the found and the not-found paths.
			cursor.close();
		}
	}
}
