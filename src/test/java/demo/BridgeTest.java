/*
 * Robolectric tests of the calls the game's JS makes into JSBridge and Tools. Each test checks
 * either the answer the call gives the JS, read back from the ExportJavaFunction log tag through
 * heardByJs and lastHeard, or the Android state the call changes: the log file, the splash, the
 * strategy page, alert dialogs or the clipboard. Many calls post their work to the main looper, so
 * the tests run Launch.waitFor(() -> true) before asserting.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import eldetia.game.Market.Tools;

import org.json.JSONArray;
import org.junit.Test;
import org.lantavia.cc.R;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

public class BridgeTest extends AppTest {
    @Test
    public void writtenMessageLandsInLogBetweenStartAndEnd() throws Exception {
        // Set before the launch, since the log read below sits under the app's external documents
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = launch.launchGame();
        JSBridge.writeLog("level 3 cleared");
        // Destroying the activity adds the closing line, so the single log file holds three lines:
        // start, the written message, exit.
        launch.controller.pause().stop().destroy();
        File dir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "log");
        File[] logs = dir.listFiles();
        assertEquals(1, logs.length);
        String[] lines = Files.readString(logs[0].toPath()).split("\n");
        assertEquals(3, lines.length);
        assertTrue(lines[0].endsWith(" App启动"));
        // The message line carries a stamp of four two-digit fields, a dash after the first and
        // colons between the others, then the text unchanged.
        assertTrue(lines[1].matches("\\d\\d-\\d\\d:\\d\\d:\\d\\d level 3 cleared"));
        assertTrue(lines[2].endsWith(" App退出"));
    }

    @Test
    public void getPowerReportsDeviceBatteryLevel() {
        MainActivity activity = launch.launchGame();
        BatteryManager battery = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 81);
        Tools.getPower();
        assertEquals("eldetia.game.Market.Tools.getPower <- 81", lastHeard());
    }

    @Test
    public void hideSplashHidesItAndShowSplashShowsItAgain() {
        launch.launchGame();
        // Both calls post to the main looper; assertSame shows that showSplash shows the same
        // dialog again rather than building a new one.
        SplashDialog splash = JSBridge.mSplashDialog;
        JSBridge.hideSplash();
        Launch.waitFor(() -> true);
        assertFalse(splash.getWindow().getDecorView().isShown());
        JSBridge.showSplash();
        Launch.waitFor(() -> true);
        assertSame(splash, JSBridge.mSplashDialog);
        assertTrue(splash.getWindow().getDecorView().isShown());
    }

    @Test
    public void splashCallsShowOnSplashAndDismissTellsJs() throws Exception {
        launch.launchGame();
        SplashDialog splash = JSBridge.mSplashDialog;
        TextView tips = splash.findViewById(R.id.tipsView);
        JSBridge.loading(40);
        // Percent and tips combine into one line: the first of the two tips, then 40%, as
        // SplashDialog.showText builds it.
        JSBridge.setTips(new JSONArray("[\"Tip one\",\"Tip two\"]"));
        JSBridge.setFontColor("#FF0000");
        JSBridge.bgColor("#00FF00");
        Launch.waitFor(() -> true);
        assertEquals("Tip one 40%", tips.getText().toString());
        assertEquals(Color.RED, tips.getCurrentTextColor());
        assertEquals(Color.GREEN, ((ColorDrawable) splash.findViewById(R.id.layout).getBackground()).getColor());
        JSBridge.showTextInfo(false);
        Launch.waitFor(() -> true);
        assertEquals(View.GONE, tips.getVisibility());

        JSBridge.dismissSplash();
        JSBridge.loading(50); // posted before the dismiss has cleared the dialog
        // lastHeard runs the looper, so by now the dismiss has closed the dialog, cleared
        // JSBridge.mSplashDialog and answered the JS with an empty value.
        assertEquals("demo.JSBridge.dismissSplash <- ", lastHeard());
        assertFalse(splash.isShowing());
        assertNull(JSBridge.mSplashDialog);
    }

    @Test
    public void strategyPageOpensSizedOverGameAndCloses() throws Exception {
        MainActivity activity = launch.launchGame();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // rateW 0.5 halves the screen width. With isUseGameResolution, the height is the width
        // scaled by 1138/640 and then by rateH: for a 320-pixel width, 320*1138/640 = 569, times
        // 0.25 is 142.25, cast to 142.
        JSBridge.showWebStrategy("{\"rateW\":0.5,\"rateH\":0.25,\"isUseGameResolution\":true}");
        assertEquals(launch.server.base() + "/gonglue/index.html", shadowOf(activity.web).getLastLoadedUrl());
        assertEquals(dm.widthPixels / 2, activity.web.getLayoutParams().width);
        assertEquals((int) (dm.widthPixels * 1138 / 640 * 0.25), activity.web.getLayoutParams().height);
        assertTrue(activity.webLayout.isShown());
        activity.webLayout.performClick();
        assertNull(activity.web);

        // Without game resolution, the height follows the screen height, here all of it since
        // rateH is 1.
        JSBridge.showWebStrategy("{\"rateW\":1,\"rateH\":1,\"isUseGameResolution\":false}");
        assertEquals(dm.heightPixels, activity.web.getLayoutParams().height);
        ((WebStrategy.WebAppInterface) shadowOf(activity.web).getJavascriptInterface("web")).closeWebView();
        // closeWebView, called as the page's JS would call it through the "web" interface, posts
        // its work, so the looper runs before both views are checked as cleared.
        Launch.waitFor(() -> true);
        assertNull(activity.web);
        assertNull(activity.webLayout);
    }

    @Test
    public void invalidStrategyTextOpensNothing() {
        MainActivity activity = launch.launchGame();
        JSBridge.showWebStrategy("not json");
        Launch.waitFor(() -> true);
        assertNull(activity.web);
    }

    /**
     * Launches, gives the device the given ANDROID_ID, puts the given white tag into the served
     * version.xml, then runs checkPreserve and returns the newest alert dialog, or null when none
     * was shown.
     */
    private AlertDialog checkPreserveWith(String white, String androidId) throws Exception {
        MainActivity activity = launch.launchGame();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        File version = new File(launch.site, "bt/googleV1/version.xml");
        Files.writeString(version.toPath(), Files.readString(version.toPath()).replace("<white>0</white>", white));
        // The game's JS calls in from its own thread.
        Thread js = new Thread(JSBridge::checkPreserve);
        // join waits for the JS thread, and waitFor then runs whatever it posted to the main
        // looper.
        js.start();
        js.join();
        Launch.waitFor(() -> true);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void maintenanceDialogForDeviceOutsideWhiteList() throws Exception {
        // White 1 turns maintenance on. A device outside the whitelist gets the maintenance
        // message, and checkPreserve sends nothing back to the JS.
        AlertDialog dialog = checkPreserveWith("<white>1</white>", "other-device");
        assertEquals("游戏维护中，请稍后再试", shadowOf(dialog).getMessage().toString());
        assertFalse(heardByJs().contains("demo.JSBridge.checkPreserve <- "));
    }

    @Test
    public void whiteListedDevicePassesMaintenanceCheck() throws Exception {
        // sample-device-2 is in the version file's whitelist, so no dialog appears and the JS gets
        // the empty checkPreserve answer.
        assertNull(checkPreserveWith("<white>1</white>", "sample-device-2"));
        assertEquals("demo.JSBridge.checkPreserve <- ", lastHeard());
    }

    @Test
    public void unreadableVersionFileGivesVersionDialog() throws Exception {
        // A white value that is not a number gives the same message as the failed version fetch in
        // LaunchTest.
        AlertDialog dialog = checkPreserveWith("<white>x</white>", "sample-device-2");
        assertEquals("获取版本信息失败", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void exitGameDialogEndsApp() {
        MainActivity activity = launch.launchGame();
        // The positive button of the failed-entry dialog finishes the activity and ends the
        // process with status 0, which clickEndingApp catches.
        JSBridge.exitGame();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("进入游戏失败，可能由于您的网络不稳定，请退出重进", shadowOf(dialog).getMessage().toString());
        clickEndingApp(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceCallsAnswerJs() {
        MainActivity activity = launch.launchGame();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
        // Each Tools call answers the JS with its value: the ANDROID_ID, the app label, the Build
        // model. copyToClipboard puts the text on the clipboard and answers with an empty value.
        Tools.getDeviceID();
        assertEquals("eldetia.game.Market.Tools.getDeviceID <- abc123", lastHeard());
        Tools.getAppName();
        assertEquals("eldetia.game.Market.Tools.getAppName <- Game", lastHeard());
        ShadowBuild.setModel("Pixel 9");
        Tools.getDeviceType();
        assertEquals("eldetia.game.Market.Tools.getDeviceType <- Pixel 9", lastHeard());
        Tools.copyToClipboard("invite-code-7");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-code-7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("eldetia.game.Market.Tools.copyToClipboard <- ", lastHeard());
    }

    @Test
    public void emulatorIsTold() {
        // Pins which models count as an emulator: the three listed do, while a real device name
        // and the bare lowercase word emulator do not.
        ShadowBuild.setModel("Pixel 9");
        assertFalse(Tools.isEmulator());
        for (String model : new String[] {"sdk_gphone64_arm64", "Android SDK built for x86 Emulator", "GENERIC_x86"}) {
            ShadowBuild.setModel(model);
            assertTrue(model, Tools.isEmulator());
        }
        ShadowBuild.setModel("emulator");
        assertFalse(Tools.isEmulator());
    }
}
