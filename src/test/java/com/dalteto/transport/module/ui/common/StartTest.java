package com.dalteto.transport.module.ui.common;

import static org.junit.Assert.assertTrue;

import com.dalteto.transport.AppDriver;
import com.dalteto.transport.R;
import com.dalteto.transport.module.ui.role.customer.CustomerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        AppDriver.startBackend();
    }

    @After
    public void tearDown() {
        AppDriver.stopBackend();
    }

    @Test
    public void splashThenLoginThenTheHomeOfTheUsersType() {
        LoginActivity login = AppDriver.openLogin();
        MainActivity main = AppDriver.login(login, "customer", "123456");
        assertTrue(login.isFinishing());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_change) instanceof CustomerFragment);
    }
}
