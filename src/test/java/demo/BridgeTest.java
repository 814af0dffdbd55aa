package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import eldetia.game.Market.Tools;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class BridgeTest extends AppTest {
    @Test
    public void writtenMessageLandsInLogBetweenStartAndEnd() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = launch.launchGame();
        JSBridge.writeLog("level 3 cleared");
        launch.controller.pause().stop().destroy();
        File dir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "log");
        File[] logs = dir.listFiles();
        assertEquals(1, logs.length);
        String[] lines = Files.readString(logs[0].toPath()).split("\n");
        assertEquals(3, lines.length);
        assertTrue(lines[0].endsWith(" App启动"));
        assertTrue(lines[1].matches("\\d\\d-\\d\\d:\\d\\d:\\d\\d level 3 cleared"));
        assertTrue(lines[2].endsWith(" App退出"));
    }

    @Test
    public void getPowerReportsDeviceBatteryLevel() {
        MainActivity activity = launch.launchGame();
        BatteryManager battery = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 81);
        Tools.getPower();
        assertEquals("eldetia.game.Market.Tools.getPower <- 81", heardByJs().get(heardByJs().size() - 1));
    }

    @Test
    public void hideSplashHidesItAndShowSplashShowsItAgain() {
        launch.launchGame();
        SplashDialog splash = JSBridge.mSplashDialog;
        JSBridge.hideSplash();
        Launch.waitFor(() -> true);
        assertFalse(splash.getWindow().getDecorView().isShown());
        JSBridge.showSplash();
        Launch.waitFor(() -> true);
        assertSame(splash, JSBridge.mSplashDialog);
        assertTrue(splash.getWindow().getDecorView().isShown());
    }
}
