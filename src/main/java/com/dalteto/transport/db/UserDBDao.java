/*
 * Reads and writes the users table of UserDB, and add keeps one row per userid by deleting before
 * inserting. Each method opens its own database handle and closes it before returning, so calls
 * are independent and need no setup beyond construction. Lookups map the same eleven columns by
 * fixed position into User objects. The password column is always written empty.
 */
package com.dalteto.transport.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class UserDBDao {
    
    private UserDB helper;
    
    public UserDBDao(Context context) {
        helper = new UserDB(context);
    }
    
    /**
     * Removes any existing rows for the userid, then inserts the new row and returns the row id
     * from insert, or -1 if the insert fails. Because _id autoincrements, re-adding a user gives
     * it a newer _id, which moves it to the front of findAllUser.
     */
    public long add(User user) {
        if (isUserExist(user.getUserid())) { //如果之前已添加了该用户，则先删除下
            delete(user.getUserid());
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("userid", user.getUserid());
        values.put("site_id", user.getSite_id());
        values.put("createtime", user.getCreatetime());
        values.put("alias", user.getAlias());
        values.put("passwd", ""); //密码不存入本地库，选择历史用户后需重新输入
        values.put("disable", user.isDisable());
        values.put("site", user.getSite());
        values.put("type", user.getType());
        values.put("contact", user.getContact());
        values.put("name", user.getName());
        long rowID = db.insert(helper.TABLE_NAME_USER, null, values);
        db.close();
        return rowID;
    }
    
    /**
     * True when at least one row matches userId; the cursor is only stepped once.
     */
    public boolean isUserExist(String userId) {
        boolean ret = false;
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query(helper.TABLE_NAME_USER, null, "userid=?", new String[]{userId}, null, null, null);
        if (cursor.moveToNext()) {
            ret = true;
        }
        cursor.close();
        db.close();
        return ret;
    }
    
    /**
     * Returns null for a null or empty userId, but returns a blank User with default fields when
     * no row matches, so null cannot be used to detect an unknown user. A matched row needs
     * numeric values in createtime, disable and type, because these are read as strings and
     * parsed.
     */
    public User getUser(String userId) { //根据userId查询User
        User bean = null;
        if (!TextUtils.isEmpty(userId)) {
            bean = new User();
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cursor = db.query(helper.TABLE_NAME_USER, new String[]{"_id", "userid", "site_id", "createtime",
                    "alias", "passwd", "disable", "site", "type", "contact", "name"}, "userid=?", new String[]{userId},
                    null, null, null);
            if (cursor.moveToNext()) {
                // The indexes follow the projection order above, so adding a column means updating
                // both.
                bean.setId(cursor.getLong(0));
                bean.setUserid(cursor.getString(1));
                bean.setSite_id(cursor.getString(2));
                bean.setCreatetime(Long.parseLong(cursor.getString(3)));
                bean.setAlias(cursor.getString(4));
                bean.setPasswd(cursor.getString(5));
                bean.setDisable(Integer.parseInt(cursor.getString(6)));
                bean.setSite(cursor.getString(7));
                bean.setType(Integer.parseInt(cursor.getString(8)));
                bean.setContact(cursor.getString(9));
                bean.setName(cursor.getString(10));
            }
            cursor.close();
            db.close();
        }
        return bean;
    }
    
    
    public List<User> findAllUser() {
        List<User> allUsers = new ArrayList<User>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Orders newest first by _id and caps the result at 50 rows, so older users beyond that
        // are not returned even though they stay in the table.
        Cursor cursor = db.query(helper.TABLE_NAME_USER, new String[]{"_id", "userid", "site_id", "createtime",
                "alias", "passwd", "disable", "site", "type", "contact", "name"}, null, null, null, null, "_id desc",
                "50");
        while (cursor.moveToNext()) {
            User bean = new User();
            bean.setId(cursor.getLong(0));
            bean.setUserid(cursor.getString(1));
            bean.setSite_id(cursor.getString(2));
            bean.setCreatetime(Long.parseLong(cursor.getString(3)));
            bean.setAlias(cursor.getString(4));
            bean.setPasswd(cursor.getString(5));
            bean.setDisable(Integer.parseInt(cursor.getString(6)));
            bean.setSite(cursor.getString(7));
            bean.setType(Integer.parseInt(cursor.getString(8)));
            bean.setContact(cursor.getString(9));
            bean.setName(cursor.getString(10));
            allUsers.add(bean);
        }
        cursor.close();
        db.close();
        return allUsers;
    }
    
    
    public boolean delete(String userId) { //根据userId删除User
        SQLiteDatabase db = helper.getWritableDatabase();
        int ret = db.delete(helper.TABLE_NAME_USER, "userid=?", new String[]{userId});
        db.close();
        // True if any row was removed; false for an unknown userId.
        return (ret > 0);
    }
    
}
