/*
 * Stores login IDs in a SQLite table gcLogin, one row per ID keyed by loginID with a regDate
 * timestamp, and reads back the newest three. One shared instance is built lazily by getInstance.
 * Its constructor opens a writable database at once, which makes SQLiteOpenHelper run onCreate on
 * first use and create the table before any query. saveLoginId inserts with a bound argument and,
 * for an ID already present, refreshes its regDate instead, so the recent list acts as a
 * most-recent-first set.
 */
package com.minolor.gemcoincore.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * 저장된 LoginId 처리하는 부분
 */
public final class LoginDbHelper extends SQLiteOpenHelper {

    private static final String databaseName = "gc_Login.db";
    private static final int databaseVersion = 1;
    private static LoginDbHelper instance = null;
    private SQLiteDatabase database;
    private Context appContext;

    private LoginDbHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
        database = super.getWritableDatabase();
    }

    public static LoginDbHelper getInstance(Context context) {
        if (instance == null) {
            // The first context passed is the one the helper is built with; later calls ignore
            // their argument.
            instance = new LoginDbHelper(context);
        }
        return instance;
    }

    //login 테이블 create
    private static void createLoginTable(SQLiteDatabase sdb) {
        // Builds the same statement as onCreate; IF NOT EXISTS leaves an existing table alone, and
        // any failure is swallowed.
        StringBuffer sqlLogin = new StringBuffer();
        sqlLogin.append("CREATE TABLE IF NOT EXISTS gcLogin(");
        sqlLogin.append("loginID text NOT NULL");
        sqlLogin.append(",regDate timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP");
        sqlLogin.append(",PRIMARY KEY(loginID)");
        sqlLogin.append(");");

        String sql = sqlLogin.toString();
        GCLog.d("gemcoin_db", sql);
        try {
            sdb.execSQL(sql);
        } catch (Exception e) {
        }
    }

    //최근 로그인한 아이디 가져오는 부분 - 최대 3개만 추출
    public final ArrayList getRecentLoginIds() {
        ArrayList<String> recentIds = new ArrayList<String>();
        // Newest first and at most three IDs; an empty table gives an empty list.
        // CURRENT_TIMESTAMP has one-second resolution, so IDs saved within the same second have no
        // set order between them.
        String sql = String.format("SELECT loginID FROM gcLogin ORDER BY regDate DESC LIMIT 3");

        GCLog.d("gemcoin_db", sql.toString());
        Cursor c = database.rawQuery(sql, null);

        if (c != null) {
            while (c.moveToNext()) {
                String loginId = c.getString(c.getColumnIndex("loginID"));
                recentIds.add(loginId);
            }
            c.close();
        }
        return recentIds;
    }

    public final void saveLoginId(String loginId) {
        // 로그인 아이디는 바인딩 인자로 전달
        String sql = "INSERT INTO gcLogin (loginID)"
                + "VALUES(?)";

        GCLog.d("gemcoin_db", sql);

        try {
            // A duplicate loginID breaks the primary key and throws SQLiteConstraintException,
            // which goes to the update branch; any other failure is dropped silently.
            database.execSQL(sql, new Object[]{loginId});
        } catch (SQLiteConstraintException e) {
            // loginID is the primary key, so an ID saved before gets its regDate refreshed.
            database.execSQL("UPDATE gcLogin SET regDate = CURRENT_TIMESTAMP WHERE loginID = ?", new Object[]{loginId});
        } catch (Exception e) {
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        StringBuffer sqlLogin = new StringBuffer();
        sqlLogin.append("CREATE TABLE IF NOT EXISTS gcLogin(");
        sqlLogin.append("loginID text NOT NULL");
        sqlLogin.append(",regDate timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP");
        sqlLogin.append(",PRIMARY KEY(loginID)");
        sqlLogin.append(");");

        String sql = sqlLogin.toString();
        GCLog.d("gemcoin_db", sql);
        try {
            db.execSQL(sql);
        } catch (Exception e) {

        }
    }

    /**
     * Nothing migrates here, so raising databaseVersion without adding code leaves the old table
     * as it is.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
