package eldetia.game.Market;

import android.util.Log;

import demo.MainActivity;
import eldetia.autoupdateversion.CfgHelper;
import eldetia.game.browser.ExportJavaFunction;
import eldetia.game.config.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's SDK bridge: it starts the launch's configuration, and hands sign-in and payment
 * results to the game's JS.
 */
public class SDK {
    private static final String TAG = "SDK";
    private static final SDK instance = new SDK();
    public static boolean isInited = false;
    public static String channel = "";
    private MainActivity activity;

    private SDK() {}

    public static SDK getInstance() {
        return instance;
    }

    public void initShield(MainActivity activity) {
        this.activity = activity;
        channel = activity.localChannel;
        // The ResUrl setting, or null for the built-in address.
        activity.setResUrl(config.GetInstance().getProperty("ResUrl"));
        activity.checkCfg();
    }

    public void initSvrUrl() {
        CfgHelper cfgHelper = activity.cfgHelper;
        if (cfgHelper != null && !cfgHelper.getVerData().getGshSvr().isEmpty()) {
            activity.setGateUrl(cfgHelper.getVerData().getGshSvr());
        }
    }

    public static void reflectGateUrl() {
        // No shield library remaps the gate in this project: the gate stays as it is.
    }

    public void sdkInit() {
        isInited = true;
    }

    public static void logout() {
        isInited = false;
    }

    public static void loginSuccess(String authCode, String playerId, String displayName) {
        callBackJson("loginSuccess", "authCode", authCode, "playerId", playerId, "displayName", displayName);
    }

    public static void loginFailed() {
        ExportJavaFunction.CallBackToJS(SDK.class, "loginFailed", "");
    }

    public static void onPayResult(String purchaseToken, String sku) {
        callBackJson("onPayResult", "purchaseToken", purchaseToken, "sku", sku);
    }

    public static void signInGoogleAuto() {
        instance.activity.runOnUiThread(instance.activity::signInGoogleAuto);
    }

    /** Sign-in with the Google screen. */
    public static void signInGoogleManuly() {
        instance.activity.runOnUiThread(instance.activity::signInGoogleManuly);
    }

    public static void pay(String productId) {
        instance.activity.runOnUiThread(() -> instance.activity.billingManager.pay(productId));
    }

    public static void getProductPriceById(String productId) {
        String price = instance.activity.billingManager.getProductPriceById(productId);
        callBackJson("getProductPriceById", "productId", productId, "price", price);
    }

    /** All products' prices, in the order of the product list. */
    public static void getProductPrices() {
        BillingManager billingManager = instance.activity.billingManager;
        JSONArray prices = new JSONArray();
        for (int i = 0; i < billingManager.getProductCount(); i++) {
            prices.put(billingManager.getProductPrice(i));
        }
        ExportJavaFunction.CallBackToJS(SDK.class, "getProductPrices", prices.toString());
    }

    // The SDK keeps no state across pause, resume and stop.
    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        logout();
        activity = null;
    }

    /** Hands the JS a JSON object of the given keys and values. */
    private static void callBackJson(String method, String... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            Log.e(TAG, method, e);
        }
        ExportJavaFunction.CallBackToJS(SDK.class, method, json.toString());
    }
}
