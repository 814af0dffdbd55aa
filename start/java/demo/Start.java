/*
 * Runs the whole app once under Robolectric and narrates it on standard output: toasts, dialogs
 * and splash changes after the launch and after each scripted JS call, the values the calls
 * return, a PNG of the screen, and the app's log files. report keeps counts and the last splash
 * state between runs, so each run prints only what changed.
 */
package demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import eldetia.game.browser.ExportJavaFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command: launches the app on the sample files of start/site, prints what it shows,
 * makes the JS calls given in -Dcalls ("class.method arg ...", separated by ';'), and writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Toasts and dialogs already printed; each report prints only those past these counts.
     */
    private int toastsShown = 0;
    private int dialogsShown = 0;
    /**
     * Starts empty, so even a first report that finds no splash prints "gone" once.
     */
    private String splashShown = "";

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output, including each callback CallBackToJS logs, to standard
        // output.
        ShadowLog.stream = System.out;
        // Set before the launch so the app sees mounted external storage, where the log folder
        // read at the end lives.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try (Launch launch = new Launch()) {
            MainActivity activity = launch.launchGame();
            // The emulated device's battery and id, which Robolectric leaves unset.
            BatteryManager battery = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
            shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 76);
            Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9e1a7b3d4c60");
            System.out.println("DEVICE: battery at 76%, ANDROID_ID 5f2c9e1a7b3d4c60");
            report();
            System.out.println("GAME ADDRESS: " + launch.gameUrl());
            // With -Dcalls unset, or for a blank piece between separators, the words are one empty
            // string and the call is skipped.
            for (String call : System.getProperty("calls", "").split(";")) {
                String[] words = call.trim().split("\\s+", 0);
                if (words[0].isEmpty()) {
                    continue;
                }
                // For "eldetia.game.Market.SDK.pay gem_small" the class is
                // eldetia.game.Market.SDK, the method pay, and the one argument "gem_small".
                int dot = words[0].lastIndexOf('.');
                String[] args = java.util.Arrays.copyOfRange(words, 1, words.length);
                System.out.println("JS CALL: " + call.trim());
                Object result = ExportJavaFunction.callMethod(words[0].substring(0, dot), words[0].substring(dot + 1), args);
                // A condition that always holds makes waitFor drain the main looper just once; the
                // sleep gives the app's threads time to post results for the second drain.
                Launch.waitFor(() -> true);
                Thread.sleep(300);
                Launch.waitFor(() -> true);
                if (result != null) {
                    System.out.println("RETURNED: " + result);
                }
                report();
            }
            // A showing splash dialog has its own window over the activity's, so that window is
            // drawn instead.
            View screen = activity.getWindow().getDecorView();
            Dialog splash = JSBridge.mSplashDialog;
            if (splash != null && splash.isShowing() && splash.getWindow().getDecorView().isShown()) {
                screen = splash.getWindow().getDecorView();
            }
            writePng(screen, "target/screen.png");
            System.out.println("SCREEN: target/screen.png");
            launch.controller.pause().stop().destroy();
            File logs = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "log");
            for (File log : logs.listFiles()) {
                System.out.println("LOG FILE " + log.getName() + ":\n" + Files.readString(log.toPath()));
            }
        }
    }

    private void report() {
        // Only the latest toast's text is printed, even when several appeared since the last
        // report.
        List<Toast> toasts = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts();
        if (toastsShown < toasts.size()) {
            System.out.println("TOAST: " + ShadowToast.getTextOfLatestToast());
            toastsShown = toasts.size();
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsShown < dialogs.size(); dialogsShown++) {
            Dialog d = dialogs.get(dialogsShown);
            TextView message = d.findViewById(android.R.id.message);
            // A dialog with no message view is named by its class.
            String text = message != null ? String.valueOf(message.getText()) : d.getClass().getSimpleName();
            System.out.println("DIALOG: " + text + (d.isShowing() ? "" : " (closed)"));
        }
        SplashDialog splash = JSBridge.mSplashDialog;
        String state = "gone";
        if (splash != null) {
            TextView tips = splash.findViewById(org.lantavia.cc.R.id.tipsView);
            // A change of either visibility or tips text prints a new SPLASH line.
            state = (splash.isShowing() ? "showing" : "hidden") + ", text \"" + tips.getText() + "\"";
        }
        if (!state.equals(splashShown)) {
            System.out.println("SPLASH: " + state);
            splashShown = state;
        }
    }

    private static void writePng(View view, String path) throws Exception {
        // Bitmap.createBitmap throws for a zero size, so an unlaid-out view still gives a 1x1
        // image.
        int w = Math.max(view.getWidth(), 1);
        int h = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
