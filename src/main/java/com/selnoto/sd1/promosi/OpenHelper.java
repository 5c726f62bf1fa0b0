/*
 * Opens the app's SQLite database and creates its single member table on first use. The column
 * name constants are shared with DBManipulate for its queries. Raising the version number makes
 * onUpgrade drop and rebuild the table.
 */
package com.selnoto.sd1.promosi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the local database that keeps the logged-in member. Its columns follow the fields of
 * DBManipulate.Member.
 */
public class OpenHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "promosi.db";
    public static final int DATABASE_VERSION = 1;

    public static final String TABLE_MEMBER = "member";
    /**
     * AUTOINCREMENT makes every later insert get a higher id. DBManipulate orders by this column,
     * descending, to read the newest member.
     */
    public static final String COL_ID = "_id";
    public static final String COL_NAMA = "nama";
    public static final String COL_FLAG = "flag";
    public static final String COL_EMAIL = "email";
    public static final String COL_KODEMEMBER = "kodemember";
    public static final String COL_PASSWORD = "password";
    public static final String COL_CABANG = "cabang";
    public static final String COL_TOKEN = "TokenID";
    public static final String COL_MEMBER_ID = "member_id";

    private static final String CREATE_TABLE_MEMBER = "CREATE TABLE " + TABLE_MEMBER + " ("
            + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_NAMA + " TEXT, "
            + COL_FLAG + " TEXT, "
            + COL_EMAIL + " TEXT, "
            + COL_KODEMEMBER + " TEXT, "
            + COL_PASSWORD + " TEXT, "
            + COL_CABANG + " TEXT, "
            + COL_TOKEN + " TEXT, "
            + COL_MEMBER_ID + " TEXT)";

    public OpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_MEMBER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table discards the stored member, so after an upgrade there is no saved
        // login until a member is inserted again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MEMBER);
        onCreate(db);
    }
}
