package demo;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;

import java.security.Permission;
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

    /** Clicks a dialog button whose handler ends the process, with the exit turned into an exception. */
    protected static void clickEndingApp(AlertDialog dialog, int which) {
        SecurityManager none = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.getButton(which).performClick();
            Launch.waitFor(() -> true);
            throw new AssertionError("the app did not exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(none);
        }
    }

    /** What Java has handed to the game's JS, as "class.method <- value". */
    protected static List<String> heardByJs() {
        return ShadowLog.getLogsForTag(ExportJavaFunction.TAG).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** The last thing that the game's JS heard, once the main looper has run. */
    protected static String lastHeard() {
        Launch.waitFor(() -> true);
        List<String> heard = heardByJs();
        return heard.isEmpty() ? "" : heard.get(heard.size() - 1);
    }
}
