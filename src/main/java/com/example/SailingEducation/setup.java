/*
 * Reads and writes app settings in a SQLite table named setup, where each setting is one row keyed
 * by an integer flag.
 */
package com.example.SailingEducation;

import android.database.Cursor;

public class setup {
    /**
     * These flag values pick a setting's row; both methods match them against the flag column.
     */
    public static final int password=1;
    public static final int autogetpsw=2;
    public static final int lockscreen=3;
    public static final int lastruntime=4;
    public static final int agree=5;
    public static final int adname=6;
    public static final int appid=7;
    public static final int postid=8;
    public static final int adinittime=9;
    public static String getsetupinfo(int keyvalue)
    {
        DB db=new DB();
        String Sretruen="";
        String sql="create table if not exists setup(ID integer primary key,name text,flag integer,value text)";
        // The create statement is handed to db_select along with the query so that the table
        // exists before it is read; if there is no row for the flag, the result is the empty
        // string.
        Cursor cursor=db.db_select(sql,"select value from setup where flag="+keyvalue);
        if (cursor.getCount()>0) Sretruen=cursor.getString(0);
        cursor.close();
        db.close();
        return Sretruen;
    }
    public static boolean savesetupinfo(String keyvalue,int keytype)
    {
        DB db=new DB();
        String sql="create table if not exists setup(ID integer primary key,name text,flag integer,value text)";
        Cursor cursor=db.db_select(sql,"select value from setup where flag="+keytype);
        if (cursor.getCount()>0)
        {
            String tempstr=cursor.getString(0);
            // An unchanged value skips the write; otherwise the row is updated, or inserted if
            // missing, with ID assigned by SQLite.
            if (tempstr.equals(keyvalue)){cursor.close();db.close();return  true;}
            sql=" update setup set value=? where flag=?";
        }
        else sql=" insert into  setup (value,flag) values (?,?)";
        cursor.close();
        // The parameters are the value and then the flag, matching the placeholder order in both
        // statements; true is returned on every path.
        db.db_cmd("create table if not exists setup(ID integer primary key,name text,flag integer,value text)", sql, new String[]{keyvalue,String.valueOf(keytype)});
        db.close();
        return  true;
    }
}
