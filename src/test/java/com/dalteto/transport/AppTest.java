package com.dalteto.transport;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A job test: the backend replacement runs for each test, and the host ends what it built afterwards. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startApp() {
        AppDriver.startBackend();
    }

    @After
    public void endApp() {
        AppDriver.endFinished(true);
        AppDriver.stopBackend();
    }
}
