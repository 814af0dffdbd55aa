package demo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.google.android.gms.games.PlayGames;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.BooleanSupplier;

import eldetia.game.Market.SDK;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import resserver.ResourceServer;

/**
 * Launches demo.MainActivity under Robolectric as a device would, with the resource server stand-in
 * on the port that start/resources/assets/res/config.ini names. The start command and the tests
 * use it.
 */
public final class Launch implements AutoCloseable {
    public static final int PORT = 8765;
    public final File site;
    public final ResourceServer server;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    /** Serves a copy of start/site, which the caller may change before the launch. */
    public Launch() throws IOException {
        site = Files.createTempDirectory("site").toFile();
        copy(new File("start/site").toPath(), site.toPath());
        server = new ResourceServer(PORT, site);
    }

    public MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Runs the main looper until the condition holds, while the app's threads do their work. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public MainActivity launchGame() {
        start();
        waitFor(() -> activity.isLoad);
        return activity;
    }

    /** The engine's view, once the game has started. */
    public WebView engineView() {
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (WebView) content;
    }

    public String gameUrl() {
        return shadowOf(engineView()).getLastLoadedUrl();
    }

    /**
     * Ends the launched app as a device does when it closes, stops the server, and clears what a
     * new process would not have kept.
     */
    @Override
    public void close() {
        if (controller != null) {
            controller.close();
        }
        server.stop();
        JSBridge.mSplashDialog = null;
        JSBridge.mMainActivity = null;
        SDK.isInited = false;
        SDK.channel = "";
        PlayGames.setSignedInPlayer(null);
        try {
            // FileProvider keeps each authority's folders, and each test's files folder differs.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copy(Path from, Path to) throws IOException {
        try (var paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target);
                }
            }
        }
    }
}
