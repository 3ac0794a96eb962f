/*
 * Stores rows of account name, password and uid in one SQLite table, and quick-registration ids in
 * a second table. Open must be called first: it creates or opens the database through the inner
 * helper and keeps a writable handle. Every insert, delete, query and update uses that handle, so
 * calling one before open throws a NullPointerException. Query methods return cursors already
 * moved to the first row, and the caller must close them.
 */
package com.melvonex.game.android.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class GameDB {

    /**
     * 获取用户
     */
    public String getACCOUNTS() {
        return ACCOUNTS;
    }

    /**
     * 获取密码
     */
    public String getPASSWORD() {
        return PASSWORD;
    }

    /**
     * 标识符
     */
    public String getUID() {
        return UID;
    }

    /**
     * 快速注册的游客标识
     */
    public String getQUICKPID() {
        return QUICKPID;
    }

    /**
     * 主键列名（与 User.KEY 同为 _id）
     */
    public String getKEY() {
        return KEY;
    }

    private final String      KEY = User.KEY;
    private final String      ACCOUNTS = "accounts";
    private final String      PASSWORD = "pass";
    private final String      UID      = "uid";
    private final String      QUICKPID = "quickpid";
    private final String      TAG      = "GameDB.java";
    private static final String DATABASE_NAME = "dbForEndless.db";
    private final String      TABLE_NAME    = "endless";
    private final String      TABLE_PID     = "endless_pid";
    /**
     * Both tables use an autoincrement _id key and NOT NULL data columns. Inserting a null value
     * therefore makes insert return -1 instead of adding a row.
     */
    private final String TABLE_CREATED = "create table " + TABLE_NAME + " (_id integer primary key autoincrement," + ACCOUNTS + " text not null, " + PASSWORD + " text not null," + UID + " text not null);";
    private final String TABLE_PID_CREATED = "create table " + TABLE_PID + " (_id integer primary key autoincrement," + QUICKPID + " text not null);";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade for databases created at a lower version.
     */
    private final static int  DATABASE_VERSION = 1;
    private SQLiteDatabase    mdb;
    private Context           mContext;
    DatabaseHelper            mdbHelper;
    String package_name;

    public GameDB(Context context) {
        this.mContext = context;
    }

    /**
     * database helper
     * 
     */
    public class DatabaseHelper extends SQLiteOpenHelper {
        
        /**
         * The helper is an inner class so that onCreate can read this object's table SQL strings,
         * which are instance fields.
         */
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(TABLE_CREATED);
            db.execSQL(TABLE_PID_CREATED);
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                int newVersion) {
            db.execSQL("drop table if exists path");
            onCreate(db);
        }
    }

    /**
     * open sqlite database.
     * 
     * @return this instance.
     * @throws SQLiteException
     */
    public GameDB open() throws SQLiteException {
        // Each call builds a new helper and replaces mdb, so pair each open with one close.
        mdbHelper = new DatabaseHelper(mContext);
        mdb = mdbHelper.getWritableDatabase();
        return this;
    }

    /**
     * close sqilite database.
     */
    public void close() {
        mdb.close();
    }

    /**
     * 
     * create the table row
     * 
     * @param accounts
     *            user acounts name
     * @param pass
     *            user new account password
     * @param uid 
     *            user uid
     * @return neither error returns row id otherwise returns -1
     */
    public long create(String accounts, String pass, String uid) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(ACCOUNTS, accounts);
        initialValues.put(PASSWORD, pass);
        initialValues.put(UID, uid);
        return mdb.insert(TABLE_NAME, null, initialValues);
    }

    public void create(String pid) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(QUICKPID, pid);
        // Unlike the account overload, this returns nothing, so callers cannot learn the new row
        // id.
        mdb.insert(TABLE_PID, null, initialValues);
    }

    /**
     * 
     * delete the table row
     * 
     * @param rowId
     *            the row's _id
     * @return whether any row was deleted.
     */
    public boolean delete(int rowId) {
        // The int is concatenated into the where clause, so 5 gives _id=5. An id with no row
        // deletes nothing and returns false.
        return mdb.delete(TABLE_NAME, "_id=" + rowId, null) > 0;
    }
    
    /**
     * delete pid
     */
    public boolean deletePID(int rowId) {
        return mdb.delete(TABLE_PID, "_id=" + rowId, null) > 0;
    }

    /**
     * 
     * return all rows in the table.
     * 
     * @return the collection on Cursor reflect the table colum those data.
     */
    public Cursor getCursor(String... arg) {
        // A null projection returns every column. No order is given, so rows come in whatever
        // order SQLite returns them.
        Cursor mCursor = mdb.query(TABLE_NAME, arg, null, null, null, null,
                null);
        // On an empty table moveToFirst returns false and the cursor stays before the first row,
        // so callers must check getCount before reading.
        if (mCursor != null && !mCursor.isFirst())
            mCursor.moveToFirst();
        return mCursor;
    }
    
    public Cursor getPidCursor(String... arg) {
        Cursor mCursor = mdb.query(TABLE_PID, arg, null, null, null, null, null);
        if (mCursor != null && !mCursor.isFirst())
            mCursor.moveToFirst();
        return mCursor;
    }
    
    public Cursor getPidCursorArgs(String[] arg, String[] args) {
        // The pid is bound through the single placeholder, so args must hold exactly one value.
        Cursor mCursor = mdb.query(TABLE_PID, arg, QUICKPID + "=?", args,
                null, null, null);
        if (mCursor != null && !mCursor.isFirst())
            mCursor.moveToFirst();
        return mCursor;
    }

    /**
     * 
     * return specified arge in the table.
     * 
     * @return the collection on Cursor row data.
     */
    public Cursor getCursorArgs(String[] projection, String[] args) {
        // Matches rows whose account name equals args[0]. The column is not unique, so several
        // rows can match.
        Cursor mCursor = mdb.query(TABLE_NAME, projection, ACCOUNTS + "=?",
                args, null,
                null, null);
        if (mCursor != null && !mCursor.isFirst())
            mCursor.moveToFirst();
        return mCursor;
    }

    
    /**
     * 
     * @param rowId
     * @param password
     * @return whether any row was updated
     */
    public boolean updatePassword(int rowId, String password) {
        ContentValues args = new ContentValues();
        args.put(PASSWORD, password);
        // Returns false when no row has that _id. Only the password column changes.
        return mdb.update(TABLE_NAME, args, "_id=" + rowId, null) > 0;
    }
    public boolean updatePid(int rowId, String pid) {
        ContentValues args = new ContentValues();
        args.put(QUICKPID, pid);
        return mdb.update(TABLE_PID, args, "_id=" + rowId, null) > 0;
    }

}
