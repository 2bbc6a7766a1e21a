package com.dalteto.transport.module.ui.common;

import static org.junit.Assert.assertTrue;

import com.dalteto.transport.AppDriver;
import com.dalteto.transport.AppTest;
import com.dalteto.transport.R;
import com.dalteto.transport.module.ui.role.customer.CustomerFragment;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void splashThenLoginThenTheHomeOfTheUsersType() {
        LoginActivity login = AppDriver.openLogin();
        MainActivity main = AppDriver.login(login, "customer", "123456");
        assertTrue(login.isFinishing());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_change) instanceof CustomerFragment);
    }
}
