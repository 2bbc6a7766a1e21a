package com.dalteto.transport;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A job test: the backend replacement runs for each test, and the host ends what it built afterwards.
 * Text is measured and drawn with real fonts, so that what fits on a screen fits as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
