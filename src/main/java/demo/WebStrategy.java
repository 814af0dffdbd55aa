/*
 * Shows a web page as an overlay on the activity's content view and removes it again. showWeb
 * inflates a layout and sizes its WebView from the screen metrics and the option ratios. It also
 * adds a JavaScript bridge whose close call runs destroyWeb on the UI thread. It clears the
 * WebView cache when the stored web version differs from the configured one, then attaches the
 * overlay and records both views in the activity's web and webLayout fields. destroyWeb detaches
 * and destroys those same views and nulls the fields, so a second call does nothing.
 */
package demo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Objects;

import eldetia.autoupdateversion.data.VersionData;

import org.json.JSONException;
import org.json.JSONObject;
import org.lantavia.cc.R;

public class WebStrategy {
    /**
     * Preference key, in the "ZQWZ" file, holding the last web version seen.
     */
    private static String versionKey = "webVersion";

    /**
     * 销毁web
     * @param context 安卓上下文
     */
    public static void destroyWeb(MainActivity context){
        // The WebView is removed from its parent before being destroyed. webLayout is then
        // detached from the content FrameLayout that showWeb added it to.
        if (context.web != null && context.web.getParent() != null) {
            RelativeLayout parent = (RelativeLayout) context.web.getParent();
            parent.removeView(context.web);
        }
        if (context.web != null) {
            context.web.destroy();
        }
        if (context.webLayout != null && context.webLayout.getParent() != null) {
            FrameLayout parent = (FrameLayout) context.webLayout.getParent();
            parent.removeView(context.webLayout);
        }
        context.web = null;
        context.webLayout = null;
    }

    /**
     * 展示web
     * @param context 安卓上下文
     * @param url url
     * @param option 配置
     */
    public static void showWeb(MainActivity context, String url, JSONObject option) throws JSONException {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout webLayout = (LinearLayout) inflater.inflate(R.layout.webview, null);
        WebView web = webLayout.findViewById(R.id.webView);
        webLayout.setBackgroundColor(context.getResources().getColor(android.R.color.black, null));
        // An alpha of 128 out of 255 makes the black backdrop roughly half transparent. Tapping
        // the backdrop closes the overlay.
        webLayout.getBackground().setAlpha(128);
        webLayout.setOnClickListener(v -> destroyWeb(context));
        // 获取设备屏幕的宽高
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int deviceWidth = dm.widthPixels;
        int deviceHeight = dm.heightPixels;
        // 获取适配的游戏分辨率
        int gameHeight = deviceHeight;
        // option must contain isUseGameResolution, rateW and rateH; otherwise the JSONException
        // propagates before anything is attached.
        if(option.getBoolean("isUseGameResolution")){
            // Derives the height from the width at 640:1138. For example, a width of 1080 gives
            // 1080*1138/640 = 1920 after integer division.
            gameHeight = deviceWidth * 1138 / 640; // 按游戏宽高比(640x1138)适配
        }
        // 计算需要设置的webview宽高
        int realW = (int) (deviceWidth * option.getDouble("rateW"));
        int realH = (int) (gameHeight * option.getDouble("rateH"));
        ViewGroup.LayoutParams layoutParams = web.getLayoutParams();
        // 设置webView的宽高
        layoutParams.width = realW;
        layoutParams.height = realH;
        web.setLayoutParams(layoutParams);
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.3");
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading here keeps link navigation inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url); // 在当前webView中加载
                return true;
            }
        });
        WebAppInterface webi = new WebAppInterface(context);
        // Page scripts can call web.closeWebView() through this bridge to close the overlay.
        web.addJavascriptInterface(webi, "web");
        web.evaluateJavascript("window.web = " + webi + ";", null);
        // hasNewVersion also stores the new version, so the cache is cleared once per version
        // change. Without this, the LOAD_CACHE_ELSE_NETWORK mode set above would keep serving
        // previously cached files.
        if(hasNewVersion(context)){
            clearCache(context,web);
        }
        web.loadUrl(url);
        FrameLayout decorView = context.findViewById(android.R.id.content);
        // Without a content view the overlay is not shown, but the fields are still set so
        // destroyWeb can release the WebView.
        if (decorView != null) {
            decorView.addView(webLayout);
        }
        context.webLayout = webLayout;
        context.web = web;
    }

    public static class WebAppInterface{
        private MainActivity mActivity;
        WebAppInterface(MainActivity c){
            mActivity = c;
        }
        @JavascriptInterface
        public void closeWebView(){
            // 关闭webView的逻辑
            if(mActivity.web!=null && mActivity.web.getContext()!=null){
                // JavaScript bridge methods are called off the UI thread, so the view teardown is
                // posted to it.
                mActivity.runOnUiThread(() -> destroyWeb(mActivity));
            }
        }
    }

    private static void setVersion(Context context,String version) {
        // A null version is never saved. While the config reports null and an older value is
        // stored, hasNewVersion therefore keeps reporting a change.
        if(version==null){
            return;
        }
        SharedPreferences sharedPreferences=context.getSharedPreferences("ZQWZ",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(versionKey,version).apply();
    }

    private static String getVersion(Context context) {
        SharedPreferences sharedPreferences=context.getSharedPreferences("ZQWZ",Context.MODE_PRIVATE);
        return sharedPreferences.getString(versionKey,null);
    }

    /**
     * A missing context, config helper or version data counts as a new version, which clears the
     * cache on every showWeb.
     */
    private static Boolean hasNewVersion(MainActivity context){
        if(context==null){
            return true;
        }
        if(context.cfgHelper==null){
            return true;
        }
        VersionData verData = context.cfgHelper.getVerData();
        if (verData == null) {
            return true;
        }
        String newVersion = verData.getWebVersion();
        String oldVersion = getVersion(context);
        if(!Objects.equals(newVersion, oldVersion)){
            setVersion(context,newVersion);
            return true;
        }else{
            return false;
        }
    }

    /**
     * 清除webview缓存
     * @param context 安卓上下文
     * @param view webView
     */
    public static void clearCache(Context context,WebView view){
        // The WebView cache is shared by the whole application, so a temporary WebView can clear
        // it when no view is given. The temporary view is destroyed afterwards.
        Boolean create = view==null;
        if(view==null){
            view = new WebView(context);
        }
        view.clearCache(true);
        if(create){
            view.destroy();
        }
    }
}
