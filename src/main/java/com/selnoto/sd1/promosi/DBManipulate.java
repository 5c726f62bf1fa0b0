package com.selnoto.sd1.promosi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The local store of the logged-in member. Normally it holds one row; when more than one row is
 * stored, the most recently inserted one is read. Call open() before and close() after use.
 */
public class DBManipulate {

    /** Flag of a member whose account still needs OTP verification. */
    public static final String FLAG_NOT_VERIFIED = "N";
    /** Flag of a verified member. */
    public static final String FLAG_VERIFIED = "Y";

    private OpenHelper openHelper;
    /**
     * Null until open(); any query or update before open() throws a NullPointerException.
     */
    private SQLiteDatabase database;

    /**
     * One stored member. Fields left unset (or not stored) are null; getCount fills only jumlah.
     */
    public static class Member {
        public String nama;
        public String flag;
        public String email;
        public String kodemember;
        public String password;
        public String cabang;
        public String TokenID;
        public String member_id;
        /** Number of stored rows, as text. */
        public String jumlah;
    }

    public DBManipulate(Context context) {
        openHelper = new OpenHelper(context);
    }

    public void open() {
        database = openHelper.getWritableDatabase();
    }

    /**
     * Closes the database as well; call open() again before the next use.
     */
    public void close() {
        openHelper.close();
    }

    public Member getCount() {
        Member member = new Member();
        // COUNT(*) always yields exactly one row, so the count is read even from an empty table.
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM " + OpenHelper.TABLE_MEMBER, null);
        try {
            if (cursor.moveToFirst()) {
                member.jumlah = String.valueOf(cursor.getInt(0));
            } else {
                member.jumlah = "0";
            }
        } finally {
            // Closed in finally, so the cursor is released even when reading throws.
            cursor.close();
        }
        return member;
    }

    /**
     * Returns the stored member's profile and token. When no row is stored, every field of the
     * returned Member is null.
     */
    public Member getAllMember() {
        Member member = new Member();
        // Newest row first by _id, limited to one. With several rows stored, the last inserted
        // wins.
        Cursor cursor = database.query(OpenHelper.TABLE_MEMBER,
                new String[]{OpenHelper.COL_NAMA, OpenHelper.COL_EMAIL, OpenHelper.COL_KODEMEMBER,
                        OpenHelper.COL_PASSWORD, OpenHelper.COL_CABANG, OpenHelper.COL_TOKEN,
                        OpenHelper.COL_MEMBER_ID},
                null, null, null, null, OpenHelper.COL_ID + " DESC", "1");
        try {
            // getString indexes follow the projection order above; a new column needs both lists
            // changed together.
            if (cursor.moveToFirst()) {
                member.nama = cursor.getString(0);
                member.email = cursor.getString(1);
                member.kodemember = cursor.getString(2);
                member.password = cursor.getString(3);
                member.cabang = cursor.getString(4);
                member.TokenID = cursor.getString(5);
                member.member_id = cursor.getString(6);
            }
        } finally {
            cursor.close();
        }
        return member;
    }

    /**
     * Returns the stored member's verification state: kodemember, flag and nama. A row stored
     * without a name (the forgot-password row) reads nama as "0". When no row is stored, every
     * field is null.
     */
    public Member getAllMember2() {
        Member member = new Member();
        // IFNULL turns a NULL name into "0" inside SQL, so callers can test for "0" instead of
        // null.
        Cursor cursor = database.query(OpenHelper.TABLE_MEMBER,
                new String[]{OpenHelper.COL_KODEMEMBER, OpenHelper.COL_FLAG,
                        "IFNULL(" + OpenHelper.COL_NAMA + ", '0')"},
                null, null, null, null, OpenHelper.COL_ID + " DESC", "1");
        try {
            if (cursor.moveToFirst()) {
                member.kodemember = cursor.getString(0);
                member.flag = cursor.getString(1);
                member.nama = cursor.getString(2);
            }
        } finally {
            cursor.close();
        }
        return member;
    }

    /**
     * Stores a member that has not been verified yet (flag "N"), as after registering or after
     * logging in to an account that still needs OTP verification.
     */
    public long insertMember(String nama, String email, String kodemember, String password,
                             String cabang, String token, String member_id) {
        // Same as the full form below, with the flag fixed to "N".
        return insertMember(nama, FLAG_NOT_VERIFIED, email, kodemember, password, cabang, token, member_id);
    }

    /**
     * Stores a member with the given flag ("Y" verified, "N" not verified).
     */
    public long insertMember(String nama, String flag, String email, String kodemember, String password,
                             String cabang, String token, String member_id) {
        // A null argument is stored as SQL NULL.
        ContentValues values = new ContentValues();
        values.put(OpenHelper.COL_NAMA, nama);
        values.put(OpenHelper.COL_FLAG, flag);
        values.put(OpenHelper.COL_EMAIL, email);
        values.put(OpenHelper.COL_KODEMEMBER, kodemember);
        values.put(OpenHelper.COL_PASSWORD, password);
        values.put(OpenHelper.COL_CABANG, cabang);
        values.put(OpenHelper.COL_TOKEN, token);
        values.put(OpenHelper.COL_MEMBER_ID, member_id);
        // Returns the new row id, or -1 when the insert fails. Older rows are kept, so call
        // deleteMember first to keep a single row.
        return database.insert(OpenHelper.TABLE_MEMBER, null, values);
    }

    /** Removes every stored member. */
    public void deleteMember() {
        // A null where clause deletes every row. AUTOINCREMENT ids keep counting, so later rows do
        // not restart at 1.
        database.delete(OpenHelper.TABLE_MEMBER, null, null);
    }

    /** Replaces the token of the stored member. */
    public void update_token(String token) {
        ContentValues values = new ContentValues();
        values.put(OpenHelper.COL_TOKEN, token);
        // No where clause, so every stored row gets the token. That is the one member while only
        // one row is stored.
        database.update(OpenHelper.TABLE_MEMBER, values, null, null);
    }

    /** Marks the stored member as verified (flag "Y"). */
    public void update_flag() {
        ContentValues values = new ContentValues();
        values.put(OpenHelper.COL_FLAG, FLAG_VERIFIED);
        // Applies to every stored row, like update_token.
        database.update(OpenHelper.TABLE_MEMBER, values, null, null);
    }

    /** Changes the email of the member with this member code. */
    public void update_profile_email(String kodemember, String email) {
        ContentValues values = new ContentValues();
        values.put(OpenHelper.COL_EMAIL, email);
        // Only rows with this member code change; an unknown code changes nothing. The value is
        // bound through "?", not pasted into the SQL.
        database.update(OpenHelper.TABLE_MEMBER, values,
                OpenHelper.COL_KODEMEMBER + " = ?", new String[]{kodemember});
    }
}
