/*
 * Checks UserDBDao against the app's local database under Robolectric: adding, replacing, listing
 * and deleting saved logins. It also checks that a database left at schema version 1, holding a
 * clear-text password, is read back with that password emptied. Each test builds rows with the
 * user helper and reads them back through findAllUser.
 */
package com.dalteto.transport.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.dalteto.transport.SKApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserDBDaoTest {

    /**
     * Fills every column, and derives the password from the alias, so a test can tell a blanked
     * passwd from one that was never set.
     */
    private static User user(String userid, String alias) {
        User user = new User();
        user.setUserid(userid);
        user.setAlias(alias);
        user.setPasswd("pw-" + alias);
        user.setSite_id("s1");
        user.setSite("site");
        user.setType(1);
        user.setCreatetime(1700000000L);
        return user;
    }

    @Test
    public void keepsListsAndDeletesSavedLogins() {
        UserDBDao dao = new UserDBDao(SKApp.getContext());
        dao.add(user("u1", "first"));
        dao.add(user("u2", "second"));
        dao.add(user("u1", "first-again")); // 同一用户再次登录：替换旧记录，排到最前

        List<User> users = dao.findAllUser();
        assertEquals(2, users.size());
        assertEquals("first-again", users.get(0).getAlias());
        assertEquals("", users.get(0).getPasswd()); // 密码不存入本地库
        assertEquals("second", users.get(1).getAlias());
        // createtime survives the round trip as a long.
        assertEquals(1700000000L, users.get(0).getCreatetime());

        // delete reports true only when a row was removed, so the second delete of u2 below
        // returns false.
        assertTrue(dao.delete("u2"));
        assertFalse(dao.isUserExist("u2"));
        assertEquals(1, dao.findAllUser().size());
        assertFalse(dao.delete("u2"));
    }

    @Test
    public void passwordsSavedByTheEarlierVersionAreCleared() {
        // Opens the same database name "sk" directly and creates the older users table by hand,
        // with the password stored in plain text.
        SQLiteDatabase db = SKApp.getContext().openOrCreateDatabase("sk", 0, null);
        db.execSQL("create table users(_id integer primary key autoincrement, userid varchar(30), site_id varchar(30),"
                + " createtime long, alias varchar(30), passwd varchar(30), disable int, site varchar(30), type int,"
                + " contact varchar(30), name varchar(30))");
        db.execSQL("insert into users(userid, createtime, alias, passwd, disable, type) values('u1', 1, 'first', '123456', 0, 1)");
        // Version 1 marks the file as the older schema, and closing it lets UserDBDao open it
        // afresh.
        db.setVersion(1);
        db.close();

        User user = new UserDBDao(SKApp.getContext()).findAllUser().get(0);
        assertEquals("first", user.getAlias());
        assertEquals("", user.getPasswd());
    }
}
