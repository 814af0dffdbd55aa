package demo;

import java.util.List;
import java.util.stream.Collectors;

import eldetia.game.browser.ExportJavaFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Each test starts the resource server stand-in on a fresh copy of start/site. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Launch launch;

    @Before
    public void startServer() throws Exception {
        launch = new Launch();
    }

    @After
    public void stopServer() {
        launch.close();
    }

    /** What Java has handed to the game's JS, as "class.method <- value". */
    protected static List<String> heardByJs() {
        return ShadowLog.getLogsForTag(ExportJavaFunction.TAG).stream().map(log -> log.msg).collect(Collectors.toList());
    }
}
