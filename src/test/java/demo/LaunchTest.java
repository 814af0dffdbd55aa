package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private Launch launch;

    @Before
    public void setUp() throws Exception {
        launch = new Launch();
    }

    @After
    public void tearDown() {
        launch.close();
    }

    @Test
    public void launchReachesEngineViewWithServedVersionFile() {
        MainActivity activity = launch.launchGame();
        assertTrue(launch.engineView().isShown());
        assertEquals(launch.server.base() + "/bt/googleV1/web/index-V.html?mppf=google&appVer=v.10.17&cfgUrl=aws1"
                + "&guide=false&isLand=false&server=127.0.0.1:9001&wUids=&isGoogle=true", launch.gameUrl());
        assertEquals("google", activity.localChannel);
    }
}
