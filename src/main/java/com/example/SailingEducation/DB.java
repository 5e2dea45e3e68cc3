/*
 * Wraps a single SQLite database at path + "/SailingEducation.db", held in one static handle
 * shared by every DB instance and opened lazily. Every command or query method first runs a CREATE
 * TABLE IF NOT EXISTS statement, usually one of the Table_* strings, so the target table exists
 * before the real SQL runs. The static path must be set before the first call. Cursors from
 * db_select come back positioned on their first row when non-empty, and the caller closes them.
 */
package com.example.SailingEducation;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DB {
    private static final String DATABASE_NAME = "/SailingEducation.db";
    /**
     * Shared by all instances; once opened it is reused for the life of the process.
     */
    private static SQLiteDatabase db = null;
    public static String path;
    /**
     * Each Table_* string is passed as the table argument of db_cmd and db_select, so the table is
     * created on first use.
     */
    public final String Table_user = "create table if not exists user" +
            "(ID integer primary key,name text,grade integer,sex text,loginflag integre,active integer,fen integer default[0])";
    public final String Table_setup = "create table if not exists setup" +
            "(ID integer primary key,name text,flag integer,value text)";
    public final String Table_zuoguoti = "create table if not exists zuoguoti" +
            "(ID integer primary key,tiid integer,title text,dodate text,errornum integer,oknum integer,laststate integer,ac text," +
            "userid integer,answer text,answertype integer,vid String)";
    public final String Table_zuoguotisave = "create table if not exists zuoguotisave" +
            "(ID integer primary key,vid integer,userid integer,ac text,currindex integer,offset integer,tiindex integer,tiidlist text)";
    public final String Table_dingzhi = "create table if not exists dingzhi" +
            "(ID integer primary key,vid integer,tiid integer,ac text,userid integer,doyet integer,title text)";
    public final String Table_zuoguotidetail = "create table if not exists zuoguotidetail" +
            "(ID integer primary key,tiid integer,dodate text,answer text,state integer,userid integer,ac text)";
    public final String Table_zonghevid = "create table if not exists zonghevid" +
            "(ID integer primary key,vid integer,grade integer,ac text,userid integer,state integer)";

    /**
     * Opens the file only when no handle exists, and always returns true, so the guards in callers
     * always pass.
     */
    protected boolean opendatabase() {
        if (db == null) {
            db = SQLiteDatabase.openOrCreateDatabase(path + DATABASE_NAME, null);
        }
        return true;
    }

    protected boolean opentable(String table) {
        if (this.opendatabase()) {
            db.execSQL(table);
        }
        return true;
    }

    /**
     * Looks the name up in sqlite_master and drops the table only if it exists; any exception is
     * silently ignored.
     */
    public void DeleteTable(String deltable) {
        if (opendatabase()) {
            if (deltable == null)
                return;
            try {
                String strSql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
                Cursor cur = db.rawQuery(strSql, new String[]{deltable.trim()});
                int count = 0;
                if (cur.moveToNext()) {
                    count = cur.getInt(0);
                }
                if (count > 0) {
                    String dtable = "DROP TABLE " + deltable;
                    db.execSQL(dtable);
                }
                cur.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Ensures the table exists, then runs the statement with no result.
     */
    public boolean db_cmd(String table, String sql) {
        if (this.opentable(table)) {
            db.execSQL(sql);
        }
        return true;
    }

    /**
     * Same as above, with bind values for the ? placeholders in sql.
     */
    public boolean db_cmd(String table, String sql, Object[] updatearg) {
        if (this.opentable(table)) {
            db.execSQL(sql, updatearg);
        }
        return true;
    }

    /**
     * A non-empty cursor is moved to its first row so the caller can read at once; an empty one
     * stays before the first row.
     */
    public Cursor db_select(String table, String sql) {
        if (this.opentable(table)) {
            Cursor c = db.rawQuery(sql, null);
            if (c.getCount() > 0)
                c.moveToFirst();
            return c;
        }
        return null;
    }

    public Cursor db_select(String table, String sql, String[] arg) {
        if (this.opentable(table)) {
            Cursor c = db.rawQuery(sql, arg);
            if (c.getCount() > 0)
                c.moveToFirst();
            return c;
        }
        return null;
    }

    /**
     * Returns true only when sqlite_master counts a table with the trimmed name; a null name or
     * any exception gives false.
     */
    public boolean isexitstable(String deltable) {
        if (!opendatabase()) {
            return false;
        }
        if (deltable == null)
            return false;
        try {
            String strSql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
            Cursor cur = db.rawQuery(strSql, new String[]{deltable.trim()});
            int count = 0;
            if (cur.moveToNext()) {
                count = cur.getInt(0);
            }
            cur.close();
            if (count > 0)
                return true;
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Fetches at most one row only to learn the column names, so this works on an empty table too;
     * getColumnIndex gives -1 for an unknown field, which returns false.
     */
    public boolean isexitsfield(String tablename, String fieldname) {
        if (!opendatabase()) {
            return false;
        }
        if (tablename == null)
            return false;
        try {
            String sql = "select * from " + tablename + " limit 0,1";
            Cursor cur = db.rawQuery(sql, null);
            int index = -1;
            if (cur != null) {
                index = cur.getColumnIndex(fieldname);
            }
            cur.close();
            if (index != -1)
                return true;
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public void close() {
        if (db != null) {
            db.isOpen();
        }
    }
}
