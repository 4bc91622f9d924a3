/*
 * Keeps a local SQLite record of which account has accepted the user agreement for which package
 * name, in a table of account and package_name text columns. Each static helper builds its own
 * helper instance, opens the database, runs one statement and closes it again. addAgreement asks
 * hasAgreement first and inserts only when no matching row exists, which is what keeps pairs from
 * repeating, since the table has no key or unique constraint. Errors are printed and swallowed, so
 * failures show up as false, an empty dump or a skipped write. Creating or upgrading the schema
 * drops the table, so a version change loses every stored agreement.
 */
package com.minolor.gemstore.sdk.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class UserAgreementDbHelper extends SQLiteOpenHelper {
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which drops the agreement table and all
	 * its rows.
	 */
	private static int DB_VERSION = 1;
	private static String DB_NAME = "UserAgreement.db";
	private static String TABLE_NAME = "agreement";
	private static String COLUMN_ACCOUNT = "account";
	private static String COLUMN_PACKAGE_NAME = "package_name";
	
	
	/**
	 * The count comes back as a single row whose only column is read by index 0 in hasAgreement.
	 */
	private static String SQL_COUNT_AGREEMENT = "select count(*) count from agreement where account = ? and package_name = ?";
	private static String SQL_SELECT_ALL = "select * from agreement";
	private static String SQL_INSERT_AGREEMENT = "insert into agreement (account, package_name) values (?, ?) ";
	
	private static String SQL_DELETE_ALL = "delete from agreement";

	/**
	 * Expands to create table if not exists agreement (account text, package_name text); with no
	 * primary key or unique constraint.
	 */
	private static String SQL_CREATE_TABLE = String.format(
			"create table if not exists %s (%s text, %s text);", TABLE_NAME,
			COLUMN_ACCOUNT, COLUMN_PACKAGE_NAME);
	
	private static String SQL_DROP_TABLE = String.format(
			"drop table if exists %s", TABLE_NAME);


	/**
	 * Private, so instances are made only by the static helpers below, each of which creates a
	 * fresh one per call.
	 */
	private UserAgreementDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Only SQLException is caught, so any other exception leaves this method.
	 */
	static private void deleteAll(Context context) {
		SQLiteDatabase database = null;
		try {
			database = new UserAgreementDbHelper(context).getWritableDatabase();
			database.execSQL(SQL_DELETE_ALL);
			database.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Closes the database when execSQL threw before the close inside the try was reached.
		if (database != null && database.isOpen()) {
			database.close();
		}
	}
	
	/**
	 * Arguments pass through String.valueOf, so a null account becomes the text null and matches
	 * only a row stored as null by addAgreement. Any exception leaves the result false.
	 */
	static private boolean hasAgreement(Context context, String account, String packageName) {
		boolean hasAgreement = false;
		String query = SQL_COUNT_AGREEMENT;
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try {
			database = new UserAgreementDbHelper(context).getReadableDatabase();
			cursor = database.rawQuery(query, new String[] { String.valueOf(account), String.valueOf(packageName) });
			// count(*) always returns exactly one row, so moving to the first row is enough before
			// reading it.
			cursor.moveToFirst();
			if (cursor.getInt(0) > 0) {
				hasAgreement = true;
			}
			cursor.close();
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Closes the cursor and database when an exception skipped the closes inside the try.
		if (cursor != null && cursor.isClosed() == false) {
			cursor.close();
		}
		if (database != null && database.isOpen()) {
			database.close();
		}
		return hasAgreement;
	}
	
	/**
	 * Builds a text table: a separator, a header line, one account | package_name line per row, a
	 * total line and a closing separator. With an empty table it yields the header and total : 0.
	 */
	static private String dumpAgreements(Context context) {
		StringBuilder dumpString = new StringBuilder();
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try {
			database = new UserAgreementDbHelper(context).getReadableDatabase();
			cursor = database.rawQuery(SQL_SELECT_ALL,null);
			cursor.moveToFirst();
			dumpString.append("=======================\n");
			dumpString.append("[" + COLUMN_ACCOUNT + "] | " + "[" + COLUMN_PACKAGE_NAME + "]\n");
			// Steps through the rows by count, moving the cursor forward after each line, so the
			// cursor never needs to be checked for its end.
			for (int i = 0; i < cursor.getCount(); i++) {
				dumpString.append(String.format("%s | %s\n", cursor.getString(0),cursor.getString(1)));
				cursor.moveToNext();
			}
			dumpString.append("total : " + cursor.getCount() + "\n");
			dumpString.append("=======================\n");		
			cursor.close();
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor != null && cursor.isClosed() == false) {
			cursor.close();
		}
		if (database != null && database.isOpen()) {
			database.close();
		}
		return dumpString.toString();
	}

	/**
	 * Runs the duplicate check and the insert on separate database openings; nothing happens when
	 * the pair is already stored.
	 */
	static private void addAgreement(Context context, String account,
			String packageName) {
		SQLiteDatabase database = null;
		boolean hasAgreement = hasAgreement(context,account,packageName);
		if(hasAgreement == false) {
			String insertSql = SQL_INSERT_AGREEMENT;
			try {
				database = new UserAgreementDbHelper(context)
						.getWritableDatabase();
				database.execSQL(insertSql, new Object[] { String.valueOf(account), String.valueOf(packageName) });
				database.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (database != null && database.isOpen()) {
				database.close();
			}
		}
	}

	/**
	 * Dropping first means the create statement always starts from an empty table.
	 */
	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_DROP_TABLE);
		db.execSQL(SQL_CREATE_TABLE);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Discards all stored agreements; onCreate then drops the already-missing table again,
		// which if exists makes harmless, and recreates it.
		db.execSQL(SQL_DROP_TABLE);
		this.onCreate(db);
	}
}
