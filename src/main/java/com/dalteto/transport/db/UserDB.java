/*
 * Defines the local SQLite store for remembered login users. It holds one users table, which is
 * created on first run and ensured again on every open. A version bump makes the upgrade step
 * blank any saved passwords without changing the schema.
 */
package com.dalteto.transport.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserDB extends SQLiteOpenHelper {
    
    protected String TABLE_NAME_USER = "users";
    private static final String DB_NAME = "sk";
    private static final int version = 2;
    
    //修改的字段需要同时修改UserDBDao
    private String CREATE_TABLE_USER = "create table if not exists " + TABLE_NAME_USER +
            "(_id integer primary key autoincrement," + //本地id
            "userid varchar(30)," +
            "site_id varchar(30)," +
            "createtime long," + //创建时间
            "alias varchar(30)," + //用户别名
            "passwd varchar(30)," + //登录密码，不再保存，恒为空
            "disable int," +
            "site varchar(30)," +
            "type int," +
            "contact varchar(30)," +
            "name varchar(30));";
    
    public UserDB(Context context) {
        super(context, DB_NAME, null, version);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_USER);
    }
    
    
    @Override
    public void onOpen(SQLiteDatabase db) {
        // Running the create-if-not-exists here as well makes sure the table exists even when the
        // database file already existed without it.
        db.execSQL(CREATE_TABLE_USER);
    }
    
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs for any stored version below 2, and all it does is blank the passwd column.
        db.execSQL("update " + TABLE_NAME_USER + " set passwd = ''"); //清除旧版本保存的明文密码
    }
}
