/*
 * Collects device and app details on Android and returns each to the JavaScript side as a string,
 * tagged with this class and the method's name, through ExportJavaFunction.CallBackToJS. Each
 * context-using method reads the Activity stored by init from a static field, so init must run
 * first or those calls throw a NullPointerException.
 */
package eldetia.game.Market;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import eldetia.game.browser.ExportJavaFunction;

public class Tools {
    /**
     * This field is static, so every caller shares the last Activity given to init.
     */
    private static Activity context;
    private Tools() {}

    private static final Tools instance = new Tools();
    private static final String TAG = "Tools";

    public static Tools getInstance(){return instance;}

    public void init(Activity activity)
    {
        context = activity;
    }


    public static void getDeviceID(){
        Log.i(TAG, "=======================getDeviceID");
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        ExportJavaFunction.CallBackToJS(Tools.class, "getDeviceID", androidId);
    }

    public static void getAppName(){
        Log.i(TAG, "=======================getAppName");
        // If the package lookup fails, this stays empty and JavaScript receives an empty string
        // rather than no callback.
        String appName = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            appName = packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ExportJavaFunction.CallBackToJS(Tools.class, "getAppName", appName);
    }

    public static void getPower()
    {
        Log.i(TAG, "=======================getPower");
        BatteryManager battery = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // The battery charge is a whole percentage sent as text, so 87 becomes "87".
        int level = battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        ExportJavaFunction.CallBackToJS(Tools.class, "getPower", String.valueOf(level));
    }

    public static void getDeviceType()
    {
        Log.i(TAG, "=======================getDeviceType");
        ExportJavaFunction.CallBackToJS(Tools.class, "getDeviceType", Build.MODEL);
    }


    public static void copyToClipboard(String text) {
        Log.i(TAG, "=======================copyToClipboard");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // If there is no clipboard service, nothing is copied and no callback is sent.
        if (clipboard != null) {
            ClipData clipData = ClipData.newPlainText("text_label", text);
            clipboard.setPrimaryClip(clipData);
            ExportJavaFunction.CallBackToJS(Tools.class, "copyToClipboard", "");
        }
    }

    /**
     * The check uses only the model name: "sdk_gphone" or "Emulator" must match case for case, and
     * "generic" matches in any case. Unlike the other methods, it returns its answer instead of
     * calling back.
     */
    public static boolean isEmulator() {

        String model = Build.MODEL;

        return model.contains("sdk_gphone")
                || model.contains("Emulator")
                || model.toLowerCase().contains("generic");
    }
}
