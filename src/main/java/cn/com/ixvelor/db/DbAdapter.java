/*
 * Wraps one on-device SQLite database for the app. A private helper creates its ten tables on
 * first use and rebuilds two of them when the version rises, while the adapter offers generic
 * insert, update, delete and query calls keyed by table and column names. Callers build it with a
 * Context, call open() to get the writable handle mDb and the readable handle rDb, use the data
 * methods, then call close(). The write methods and getDiary take one column name and one value
 * and build a "column=?" or "column!=?" clause with the value bound as an argument, while
 * getSomedata, exeSql and the clear methods run SQL text as given. Every column is declared text
 * except the main list's _index.
 */
package cn.com.ixvelor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.ixvelor.appcontext.SspApplication;

/**
 * 操作数据表的方法和sql语句
 */
public class DbAdapter {

    private static final String DATABASE_NAME = "lsssp.db";   //数据库名称
    /**
     * SQLiteOpenHelper compares this number with the one stored in the database file; raising it
     * makes onUpgrade run once on installed copies, while a new install goes straight to onCreate.
     */
    private static final int DATABASE_VERSION = 5;   //数据库版本
    /**
     * The helper is built from this Context in open(), so the constructor must have set it before
     * open is called.
     */
    public final Context mCtx;

    public static final String USERINFO_TABLE = "t_userinfo";    //用户信息表

    public static final String USERINFO_CREATE =   //用户信息,普通用户表
            new StringBuilder("create table if not exists ").append(USERINFO_TABLE)
                    .append("(id text,username text,passwd text,realname text,mobile text,address text)")
                    .toString();

    public static final String BLINFO_TABLE = "t_blinfo";   //爆料信息表

    public static final String BLINFO_CREATE =    //爆料信息表
            new StringBuilder("create table if not exists ").append(BLINFO_TABLE)
                    .append("(id text,eventid text,eventtype text,eventtaskcode text,msgsrcid text,")
                    .append("desc text,picpath text,voicepath text,voicelength text,videopath text,")
                    .append("coordx text,coordy text,createdate text,parentid text,sendstate text,score text")
                    .append(");").toString();

    public static final String DOWNMEDIA_TABLE = "t_downmediainfo";   //图片，语音，视频下载表

    public static final String DOWNMEDIA_CREATE =   //图片，语音，视频下载表
            new StringBuilder("create table if not exists ").append(DOWNMEDIA_TABLE)
                    .append("(id text,eventid text,picpath text,voicepath text,videopath text,createtime text)")
                    .append(";").toString();

    public static final String DAYTOPIC_TABLE = "t_daytopic";   //每日一题表

    public static final String DAYTOPIC_CREATE =     //每日一题表
            new StringBuilder("create table if not exists ").append(DAYTOPIC_TABLE)
                    .append("(id text, topic text, result text, option1 text, option2 text, option3 text,")
                    .append("option4 text, optiontype text, fbtime text, isanswer text, selectNum text,explain text);")
                    .toString();

    public static final String CONSULT_TABLE = "t_consult";     //事件咨询表

    public static final String CONSULT_CREATE =      //事件咨询表
            new StringBuilder("create table if not exists ").append(CONSULT_TABLE)
                    .append("(id text, desc text, calltel text, type text, msgsourceid text, medianame text,")
                    .append("mediapath text, pathtype text, createtime text, issend text);")
                    .toString();

    //车牌号
    public static final String CARNO_TABLE = "t_carno";   //车牌号
    /**
     * Unlike the first five statements, this one and the three below have no "if not exists", so
     * running them on a database that already holds the table throws; only onCreate runs them, and
     * only on a new database.
     */
    public static final String CARNO_CREATE =   // 车牌号
            new StringBuilder("create table ").append(CARNO_TABLE)
                    .append("(name text);").toString();

    public static final String CARNO_TCQFTABLE = "t_tcqfcarno";    //特勤枪分号码表
    public static final String TCQF_CARNO_CREATE =  //特勤枪分号码表
            new StringBuilder("create table ").append(CARNO_TCQFTABLE)
                    .append("(name text);").toString();

    //首页列表信息
    public static final String MAINLIST_TABLE = "t_mainlist";    //首页列表表
    /**
     * _index is the only INTEGER column in the schema; elsewhere numbers such as scores, counts or
     * coordinates are stored as text.
     */
    public static final String MAINLIST_CREATE =    //首页列表表
            new StringBuilder("create table ").append(MAINLIST_TABLE)
                    .append("(name text,resourcename text,_index INTEGER);")
                    .toString();

    //短信数量表
    public static final String MSG_COUNTTABLE = "t_msgcount";    //短信数量表
    public static final String MSG_COUNT_CREATE =   //短信数量表
            new StringBuilder("create table ").append(MSG_COUNTTABLE)
                    .append("(telmobile text,count text," + "time text);").toString();

    //通讯录表信息
    public static final String TONGXUNLU_TABLE = "tongxunlu"; //通讯录表
    public static final String TONGXUNLU_CREATE =   //通讯录表
            new StringBuilder("create table if not exists ").append(TONGXUNLU_TABLE)
                    .append("(name text,telephone text,cardid text)").toString();


    public SspApplication application ;



    /**
     * Writable handle used by inserts, updates, deletes, getDiary, getAllNotes, exeSql and the
     * clear methods; it is null until open() runs.
     */
    private SQLiteDatabase mDb;

    //数据库帮助类
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // A null CursorFactory gives default cursors; the name and version decide whether
            // onCreate or onUpgrade runs when the database is first opened.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        //升级数据库
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading from any older version rebuilds the main list and contacts tables empty;
            // every other table and its rows survive unchanged.
            db.execSQL(new StringBuilder("DROP TABLE IF EXISTS ")
                    .append(MAINLIST_TABLE).toString());
            db.execSQL(new StringBuilder("DROP TABLE IF EXISTS ")
                    .append(TONGXUNLU_TABLE).toString());
            db.execSQL(MAINLIST_CREATE);
            db.execSQL(TONGXUNLU_CREATE);
        }

        //创建数据库表
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when lsssp.db does not exist yet, and creates all ten tables empty.
            db.execSQL(USERINFO_CREATE);
            db.execSQL(BLINFO_CREATE);
            db.execSQL(DOWNMEDIA_CREATE);
            db.execSQL(DAYTOPIC_CREATE);
            db.execSQL(CONSULT_CREATE);
            db.execSQL(MAINLIST_CREATE);
            db.execSQL(CARNO_CREATE);
            db.execSQL(TCQF_CARNO_CREATE);
            db.execSQL(MSG_COUNT_CREATE);
            db.execSQL(TONGXUNLU_CREATE);

        }
    }

    /**
     * Kept so that close() can close the database this helper opened.
     */
    private DatabaseHelper mDbHelper;

    /**
     * Readable handle used only by getSomedata and tabIsExist, and so also by tableIsEmpty.
     */
    private SQLiteDatabase rDb;

    /**
     * @param ctx 上下文对象
     */
    public DbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * 打开数据库
     *
     * @return
     * @throws SQLException
     */
    public DbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        // Opening the writable database here is what triggers onCreate or onUpgrade when needed;
        // it throws SQLException if the database cannot be opened.
        mDb = mDbHelper.getWritableDatabase();
        rDb = mDbHelper.getReadableDatabase();
        return this;
    }

    public void close() {
        // open() must have run first, since mDbHelper is null until then; mDb and rDb must not be
        // used after this until open() runs again.
        mDbHelper.close();
    }

    /**
     * 执行SQL语句
     *
     * @param sql SQL语句
     */
    public void exeSql(String sql) {
        // Errors are not caught, so an SQLException from bad SQL reaches the caller; no rows are
        // returned.
        mDb.execSQL(sql);
    }

    /**
     * 创建所有的表; tables that already exist are kept as they are.
     */
    public void createalltable() {
        // Only the six tables whose statements use "if not exists" are created here; the main
        // list, car number, special number and message count tables are not touched.
        mDb.execSQL(USERINFO_CREATE);
        mDb.execSQL(BLINFO_CREATE);
        mDb.execSQL(DOWNMEDIA_CREATE);
        mDb.execSQL(DAYTOPIC_CREATE);
        mDb.execSQL(CONSULT_CREATE);
        mDb.execSQL(TONGXUNLU_CREATE);
    }

    /**
     * @param tablename  将要插入数据的表名
     * @param colname    对应tablename表的字段名称
     * @param colvalues  对应tablename表字段的值
     * @description 插入一条数据
     */
    public long createRow(String tablename, String[] colname, String[] colvalues) {

        // -1 is returned both when insert fails and when an exception is caught below, for example
        // when colvalues is shorter than colname.
        long rowid = -1;
        try {
            ContentValues initialValues = new ContentValues();
            for (int i = 0; i < colname.length; i++) {
                // Null values are stored as empty strings, so rows written here never hold SQL
                // NULL; e.g. colname {"id","desc"} with colvalues {"7", null} inserts id='7',
                // desc=''. Extra entries in colvalues are ignored.
                initialValues.put(colname[i], colvalues[i] == null ? "" : colvalues[i]);
            }
            rowid = mDb.insert(tablename, null, initialValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowid;
    }

    /**
     * @param tablename  将要更新数据的表名
     * @param colname    对应tablename表的字段名称
     * @param colvalues  对应tablename表字段的值
     * @param whereclause 对应tablename表字段的名称条件
     * @param wherestr   对应tablename表字段的值条件
     * @return long
     * @description 更新数据
     */
    public long updateDiary(String tablename, String[] colname, String[] colvalues, String whereclause, String wherestr) {

        // The value returned is the number of rows changed, or -1 when an exception is caught.
        long rowid = -1;
        try {

            ContentValues args = new ContentValues();
            for (int i = 0; i < colname.length; i++) {
                // Unlike createRow, null values are put as they are and so write SQL NULL.
                args.put(colname[i], colvalues[i]);
            }

            // Only one equality condition is supported; e.g. whereclause "id" and wherestr "5"
            // update every row whose id is '5'. String.valueOf turns a null wherestr into the text
            // "null", which never matches SQL NULL.
            rowid = mDb.update(tablename, args, whereclause + "=?",
                    new String[]{String.valueOf(wherestr)});
        } catch (Exception e) {
            e.printStackTrace();

        }
        return rowid;

    }

    /**
     * @param tablename  将要删除数据的表名
     * @param whereclause 字段名称条件
     * @param wherestr   字段名称条件
     * @description 删除所有满足条件的数据
     */
    public long deleteDiary(String tablename, String whereclause, String wherestr) {
        long rowid = -1;
        try {
            // Returns the number of rows deleted, 0 when nothing matches.
            rowid = mDb.delete(tablename, whereclause + "=?",
                    new String[]{String.valueOf(wherestr)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowid;
    }

    /**
     * @param tablename  将要删除数据的表名
     * @param whereclause 字段名称条件
     * @param wherestr   字段名称条件
     * @description 删除所有不满足条件的数据
     */
    public long deleteOther(String tablename, String whereclause, String wherestr) {
        long rowid = -1;
        try {
            // Rows whose column is SQL NULL are kept, because NULL != ? is never true in SQLite;
            // e.g. whereclause "telmobile" with wherestr "123" deletes every row holding another
            // number.
            rowid = mDb.delete(tablename, whereclause + "!=?",
                    new String[]{String.valueOf(wherestr)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowid;
    }

    /**
     * @param tablename  将要查询数据的表名
     * @param colname    对应tablename表的字段名称
     * @param whereclause 对应tablename表字段的名称条件
     * @param wherestr   对应tablename表字段的值条件
     * @return Cursor 返回满足条件的所有数据
     */
    public Cursor getDiary(String tablename, String[] colname, String whereclause, String wherestr) throws SQLException {

        // distinct is true, so rows that are identical over the selected columns come back once;
        // errors from query are not caught and reach the caller.
        Cursor mCursor = mDb.query(true, tablename, colname, whereclause
                + "=?", new String[]{String.valueOf(wherestr)}, null, null, null, null);
        // A non-empty cursor is left on its first row so callers can read columns at once; an
        // empty one stays before the first row, and the caller must check getCount and close the
        // cursor.
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * @return Cursor 返回满足条件的所有数据
     * @description 排序返回数据
     */
    public Cursor getDiary(String tablename, String[] colname, String whereclause, String wherestr, String orderwhere) throws SQLException {

        // orderwhere is used as the ORDER BY text, e.g. "createdate desc"; null leaves the order
        // unspecified.
        Cursor mCursor = mDb.query(true, tablename, colname, whereclause
                + "=?", new String[]{String.valueOf(wherestr)}, null, null, orderwhere, null);
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * @param tablename 将要查询数据的表名
     * @param colname   对应tablename表的字段名称
     * @return 返回所有数据
     */
    public Cursor getAllNotes(String tablename, String[] colname) {
        // No selection and distinct false, so every row of the table comes back, duplicates
        // included.
        Cursor mCursor = mDb.query(tablename, colname, null, null, null, null,
                null, null);
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Runs a complete query given as text on the readable handle, with no bound arguments; it
     * returns null when the query throws, otherwise a cursor placed on its first row if it has
     * any.
     */
    public Cursor getSomedata(String sql) {
        Cursor mCursor = null;
        try {
            mCursor = rDb.rawQuery(sql, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mCursor;
    }

    /**
     * 判断某张表是否存在
     *
     * @param tabName 表名
     * @return
     */
    public boolean tabIsExist(String tabName) {
        boolean result = false;
        if (tabName == null) {
            return false;
        }
        try {
            // sqlite_master lists tables, indexes, views and triggers; the type filter keeps an
            // index or view of the same name from counting.
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
            // The name is trimmed first, so "t_carno " finds t_carno; false is also returned when
            // the query throws.
            Cursor cursor = rDb.rawQuery(sql, new String[]{tabName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 某张表是否为空
     *
     * @param tablename 表名
     * @return 表名为null时返回false
     */
    public boolean tableIsEmpty(String tablename) {
        // Starts as true, so a null cursor from getSomedata, which happens when the query fails
        // (for instance on a missing table), reports the table as empty.
        boolean result = true;
        if (tablename == null) {
            return false;
        }
        String sql = "select count(*) from " + tablename;
        Cursor cursor = getSomedata(sql);
        if (cursor != null) {
            // count(*) always yields exactly one row and getSomedata has already moved to it, so
            // column 0 can be read directly; e.g. a count of 3 gives false.
            if (cursor.getInt(0) > 0) {
                result = false;
            }
            cursor.close();
        }

        return result;
    }

    /**
     * 清空数据库
     */
    public void clearDb() {
        // Deletes rows but keeps the tables; the main list, car number, special number and message
        // count tables keep their rows.
        mDb.execSQL("delete from " + USERINFO_TABLE);    //清空用户信息表
        mDb.execSQL("delete from " + BLINFO_TABLE);//清空爆料信息表
        mDb.execSQL("delete from " + DOWNMEDIA_TABLE);//清空图片，语音,视频下载表
        mDb.execSQL("delete from " + DAYTOPIC_TABLE);//清空每日一题表
        mDb.execSQL("delete from " + CONSULT_TABLE);//清空事件咨询表
        mDb.execSQL("delete from " + TONGXUNLU_TABLE);//清空通讯录表

    }

    /**
     * 清空某张表
     *
     * @param tablename 表名
     */
    public void clearOneTable(String tablename) {
        // Removes every row of the table; it throws SQLException if the table does not exist,
        // since execSQL errors are not caught here.
        mDb.execSQL("delete from " + tablename);

    }
}
