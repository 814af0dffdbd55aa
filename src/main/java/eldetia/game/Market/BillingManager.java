/*
 * Wraps the Google Play Billing client for one-time in-app products. The constructor reads the SKU
 * list from the activity's cfgHelper, builds the client with itself as the purchase listener, and
 * connects. Once connected, loadProducts fetches product details asynchronously into
 * productDetails, which pay and the price getters read. Purchases arriving through
 * onPurchasesUpdated or found by queryPendingPurchases go through processPurchase to
 * SDK.onPayResult, with the token and the first product id. The activity is held weakly, destroy
 * ends the connection and clears state, and errors are logged and shown as toasts on the UI
 * thread.
 */
package eldetia.game.Market;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import demo.MainActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    // 常量定义
    private static final String TAG = "BillingManager";
    /**
     * Product ids to query, set once by initSkus, and an empty list when the activity or its
     * cfgHelper is missing.
     */
    private List<String> productSkus;

    /**
     * A weak reference keeps the manager from holding the activity alive, so each use checks get()
     * for null.
     */
    private final WeakReference<MainActivity> activityRef;
    private final BillingClient billingClient;
    /**
     * Reassigned as a whole by the loadProducts callback. Until that callback runs, it stays empty
     * and lookups find nothing.
     */
    private List<ProductDetails> productDetails = new ArrayList<>();

    /**
     * True only between a successful connection and destroy. connect resets it to false before it
     * checks readiness.
     */
    public boolean isInited = false;

    public BillingManager(MainActivity activity) {
        this.activityRef = new WeakReference<>(activity);
        // Must run before connect, because loadProducts iterates productSkus; it reads
        // activityRef, which is assigned on the line above.
        initSkus();
        // Enables pending purchases for one-time products, so a purchase can arrive in a PENDING
        // state before it becomes PURCHASED.
        PendingPurchasesParams params = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        this.billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases(params)
                .enableAutoServiceReconnection()  // 自动重连支持
                .build();
        connect();
    }

    private void initSkus() {
        MainActivity activity = activityRef.get();

        if (activity!=null && activity.cfgHelper!=null) {
            productSkus = activity.cfgHelper.getSkus();
        } else
            productSkus = new ArrayList<>();
    }

    /**
     * 发起商品购买流程
     * @param productId 商品SKU（与Google Play配置一致）
     */
    public void pay(String productId) {
        // The guards run in order: live activity, ready client, then loaded product. Each failure
        // returns without launching a flow.
        Activity activity = activityRef.get();
        if (activity == null) {
            logError("Activity已销毁，无法购买");
            return;
        }

        if (!billingClient.isReady()) {
            showToast("支付服务未就绪，请稍候");
            return;
        }

        // Only ids returned by the last successful loadProducts are found here, so calling pay
        // before loading finishes lands in this branch.
        ProductDetails product = findProductById(productId);
        if (product == null) {
            showToast("商品不存在或未加载");
            logError("未找到商品: " + productId);
            return;
        }

        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(product)
                                .build()
                ))
                .build();
        // The result only says whether the purchase screen opened; the purchase outcome arrives
        // later in onPurchasesUpdated.
        BillingResult launchResult = billingClient.launchBillingFlow(activity, params);
        log("购买启动的状态码:" + launchResult.getResponseCode());
        // 处理购买启动的错误码
        if (launchResult.getResponseCode() != BillingResponseCode.OK) {
            handleError("购买启动失败: " + launchResult.getDebugMessage());
        }
    }

    /**
     * Linear search by exact, case-sensitive product id that returns the first match, or null when
     * the id is absent.
     */
    private ProductDetails findProductById(String productId)
    {
        for (ProductDetails pd:
             productDetails) {
            if(pd.getProductId().equals(productId)) return pd;
        }
        return null;
    }

    /**
     * 获取商品数量
     */
    public int getProductCount() {
        return productDetails.size();
    }

    /**
     * 获取商品价格（带容错机制）
     * @return 格式化后的价格（如"$9.99"），若无效返回默认值
     */
    public String getProductPrice(int index) {
        // Bounds check against the loaded list; with 3 products, index 3 or -1 returns the failure
        // text.
        if (index < 0 || index >= productDetails.size()) return "获取价格失败";

        ProductDetails.OneTimePurchaseOfferDetails offerDetails =
                productDetails.get(index).getOneTimePurchaseOfferDetails();

        // getOneTimePurchaseOfferDetails is null for a product without a one-time offer, hence the
        // fallback text.
        return offerDetails != null
                ? offerDetails.getFormattedPrice()
                : "价格信息缺失";  // 商品存在但价格信息缺失的容错值
    }

    /**
     * Same price lookup as getProductPrice, but by id. It returns separate texts for an unknown
     * product and for a missing offer.
     */
    public String getProductPriceById(String productId){
        ProductDetails pd = findProductById(productId);
        if(pd!=null){
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = pd.getOneTimePurchaseOfferDetails();
            return offerDetails != null
                    ? offerDetails.getFormattedPrice()
                    : "价格信息缺失";  // 商品存在但价格信息缺失的容错值
        }
        return "商品不存在";
    }

    /* --------------------- 生命周期管理 --------------------- */

    /**
     * 销毁资源（Activity销毁时调用）
     */
    public void destroy() {
        // endConnection is called only when the client is ready; the local state below is cleared
        // in every case.
        if (billingClient.isReady()) {
            billingClient.endConnection();
        }
        // After this, pay, handleError and showToast see a null activity and skip their UI work.
        activityRef.clear();
        productDetails.clear();
        isInited = false;
    }

    /* --------------------- 私有方法 --------------------- */

    /**
     * 建立与Google Play的连接
     */
    private void connect()
    {
        isInited = false;
        // If the client is already connected, products load at once, and pending purchases are
        // queried when the user is logged in with Google.
        if(billingClient.isReady()){
            isInited = true;
            loadProducts();
            if(activityRef!=null && activityRef.get()!=null && activityRef.get().isGoogleLogin){
                log("启动时查询待处理订单");
                queryPendingPurchases();
            }
        }
        else
        {
            // Otherwise the connection is asynchronous, and isInited and the product load wait for
            // a successful setup callback.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    if (result.getResponseCode() == BillingResponseCode.OK) {
                        log("服务连接成功，开始加载商品");
                        isInited = true;
                        loadProducts();
                    } else {
                        handleError("支付服务连接失败: " + result.getDebugMessage());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    log("服务断开，尝试重连");
                    // Reconnecting goes back through connect, which either reloads at once or
                    // starts a new connection.
                    connect();
                }
            });
        }
    }

    /**
     * 加载商品详情（需在Google Play控制台正确配置SKU）
     */
    private void loadProducts() {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // Every id is queried as an INAPP product; an empty productSkus gives an empty query list.
        for (String sku : productSkus) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(params, (result, detailsList) -> {
            if (result.getResponseCode() == BillingResponseCode.OK && detailsList != null) {
                // The callback replaces the list rather than appending, so a reload drops products
                // that are no longer returned.
                productDetails = detailsList.getProductDetailsList();

                if(productDetails!=null) log("商品加载完成，共"+productDetails.size()+"个");
                else log("商品加载失败");
            } else {
                handleError("商品加载失败，请检查SKU配置");
                // On failure the previously loaded products are cleared, so pay and the price
                // getters then report missing products.
                productDetails.clear();
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int responseCode = result.getResponseCode();

        // An OK response with a null purchase list falls through to the last branch and shows the
        // purchase-failed message.
        if (responseCode == BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                processPurchase(purchase);
            }
        } else if (responseCode == BillingResponseCode.USER_CANCELED) {
            // A cancel is reported through handleError, so it is both logged as an error and shown
            // as a toast.
            handleError("已取消购买");
        } else {
            handleError("购买失败: " + result.getDebugMessage());
        }
    }

    //订单处理逻辑
    private void processPurchase(Purchase purchase) {
        // 过滤无效状态
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) return;

        // 发送购买令牌到服务器验证
        String purchaseToken = purchase.getPurchaseToken();
        // Only PURCHASED purchases reach the server call, and a PENDING one is skipped here. Only
        // the first product id is sent, matching pay, which launches one product per flow.
        verifyOrderOnServer(purchase.getProducts().get(0), purchaseToken); // 调用服务器验证
    }

    // 支付成功后的业务处理
    private void handlePurchaseSuccess(String sku,String purchaseToken) {
        log("开始处理业务逻辑: " + sku);
        Activity activity = activityRef.get();

        // 更新UI（如Toast提示）
        if (activity != null) {
            // Toasts must be shown on the UI thread, since billing callbacks may arrive on another
            // thread.
            activity.runOnUiThread(() ->
                    Toast.makeText(activity, "购买成功！", Toast.LENGTH_LONG).show()
            );
        }
        // Shows the success toast first, then forwards the same sku and token as processPurchase
        // does.
        verifyOrderOnServer(sku,purchaseToken); // 调用服务器验证
    }

    /**
     * 向服务器发送验证请求
     * @param purchaseToken Google支付返回的令牌
     */
    private void verifyOrderOnServer(String sku,String purchaseToken) {
        // 需要发送的是从手机获取的purchaseToken
        SDK.onPayResult(purchaseToken,sku);
    }

    public void queryPendingPurchases() {
        // Returns without querying when the client is not connected.
        if (!billingClient.isReady()) return;

        // 查询当前用户的待处理购买
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        billingClient.queryPurchasesAsync(params, (result, purchases) -> {
            if (result.getResponseCode() == BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    // A purchased, unacknowledged purchase stays in these results, so each query
                    // (at startup and on every resume) passes it to processPurchase again.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED &&
                            !purchase.isAcknowledged()) {
                        // 发现未处理的Purchase
                        processPurchase(purchase);
                    }
                }
            }
        });
    }



    /**
     * Activity恢复时调用（处理应用从后台返回）
     */
    public void onResume() {
        // Pending purchases are checked only when the activity is still alive and the user is
        // logged in with Google.
        if(activityRef!=null && activityRef.get()!=null && activityRef.get().isGoogleLogin) {
            log("返回前台时查询待处理订单");
            queryPendingPurchases();
        }
    }

    /**
     * Activity销毁时调用
     */
    public void onDestroy() {
        // Same teardown as destroy.
        destroy();
    }

    /* --------------------- 错误处理 --------------------- */
    private void handleError(String message) {
        // Unlike showToast, this also writes the message to the error log.
        logError(message);
        Activity activity = activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(() ->
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            );
        }
    }

    /* --------------------- 日志与工具 --------------------- */
    private void log(String message) {
        Log.d(TAG, message);
    }

    private void logError(String message) {
        Log.e(TAG, message);
    }

    private void showToast(String message) {
        Activity activity = activityRef.get();
        if (activity != null) {
            // The activity is captured in a local variable, so the lambda keeps it even if the
            // weak reference clears before the toast runs.
            activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show());
        }
    }
}
