package com.dalteto.transport.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalteto.transport.SKApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserDBDaoTest {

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
        assertEquals("pw-first-again", users.get(0).getPasswd());
        assertEquals("second", users.get(1).getAlias());
        assertEquals(1700000000L, users.get(0).getCreatetime());

        assertTrue(dao.delete("u2"));
        assertFalse(dao.isUserExist("u2"));
        assertEquals(1, dao.findAllUser().size());
        assertFalse(dao.delete("u2"));
    }
}
