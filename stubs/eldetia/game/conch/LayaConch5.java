/*
 * Stand-in for the game engine's runtime (the engine can't be had here): a WebView shows the game's
 * address, and Java's answers are handed to the page's script.
 */
package eldetia.game.conch;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;

public class LayaConch5 {
    private static final String TAG = "LayaConch5";
    private static LayaConch5 running;
    protected final Context context;
    private WebView view;

    public LayaConch5(Context context) {
        this.context = context;
    }

    public static LayaConch5 getRunning() {
        return running;
    }

    public void start(String url) {
        view = new WebView(context);
        view.getSettings().setJavaScriptEnabled(true);
        view.loadUrl(url);
        running = this;
    }

    public View getView() {
        return view;
    }

    public void alertJS(String callSid, String sCode, int isCache) {
        Log.i(TAG, "alertJS " + callSid + ": " + sCode);
    }

    public void callBackToJS(String className, String method, String value) {
        view.evaluateJavascript("window.conch && conch.onJavaCallBack(" + JSONObject.quote(className) + ","
                + JSONObject.quote(method) + "," + JSONObject.quote(value) + ")", null);
    }

    public void onPause() {
        view.onPause();
    }

    public void onResume() {
        view.onResume();
    }

    public void onDestroy() {
        view.destroy();
        running = null;
    }
}
