package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LaunchTest extends AppTest {
    @Test
    public void launchReachesEngineViewWithServedVersionFile() {
        MainActivity activity = launch.launchGame();
        assertTrue(launch.engineView().isShown());
        assertEquals(launch.server.base() + "/bt/googleV1/web/index-V.html?mppf=google&appVer=v.10.17&cfgUrl=aws1"
                + "&guide=false&isLand=false&server=127.0.0.1:9001&wUids=&isGoogle=true", launch.gameUrl());
        assertEquals("google", activity.localChannel);
    }
}
