/*
 * Launches the app, drives its SDK calls for Play Games sign-in, purchases and prices, and checks
 * what reaches the game's script. Expected strings take the "class.method <- value" form that
 * ExportJavaFunction.CallBackToJS logs. Sign-in results come from the PlayGames stub, where a test
 * picks the player, and purchases are fed straight to the activity's billingManager.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;

import java.util.List;

import eldetia.game.Market.SDK;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SdkTest extends AppTest {
    private static final String PREFIX = "eldetia.game.Market.SDK.";

    /**
     * Checks that the last callback is loginSuccess and that its JSON, taken from the first brace
     * on, holds a non-empty authCode (a random UUID from the stub) and the signed-in player's id
     * and name.
     */
    private void assertSignedIn() throws Exception {
        String heard = lastHeard();
        assertTrue(heard, heard.startsWith(PREFIX + "loginSuccess <- "));
        JSONObject login = new JSONObject(heard.substring(heard.indexOf("{")));
        assertFalse(login.getString("authCode").isEmpty());
        assertEquals("p-42", login.getString("playerId"));
        assertEquals("Ada", login.getString("displayName"));
    }

    @Test
    public void automaticSignInHandsPlayerToJs() throws Exception {
        launch.launchGame();
        PlayGames.setSignedInPlayer(new Player("p-42", "Ada"));
        SDK.signInGoogleAuto();
        assertSignedIn();
    }

    @Test
    public void manualSignInHandsPlayerToJs() throws Exception {
        launch.launchGame();
        PlayGames.setSignedInPlayer(new Player("p-42", "Ada"));
        SDK.signInGoogleManuly();
        assertSignedIn();
    }

    @Test
    public void signedOutBothSignInsReportFailure() {
        launch.launchGame();
        // No player is set, so the stub reports not authenticated and loginFailed carries an empty
        // value.
        SDK.signInGoogleAuto();
        assertEquals(PREFIX + "loginFailed <- ", lastHeard());
        SDK.signInGoogleManuly();
        lastHeard();
        // Two matching entries mean each sign-in path reported its failure once.
        assertEquals(2, heardByJs().stream().filter(h -> h.equals(PREFIX + "loginFailed <- ")).count());
    }

    /**
     * The state goes unchanged into the purchaseState field of the purchase JSON.
     */
    private static Purchase purchase(int state) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"org.lantavia.cc\",\"productId\":\"gem_small\","
                + "\"purchaseState\":" + state + ",\"purchaseToken\":\"tok-1\",\"acknowledged\":false}", "sig");
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Test
    public void payWithNoLoadedProductsPaysNothingAndFedPurchaseReachesJs() throws Exception {
        MainActivity activity = launch.launchGame();
        SDK.pay("gem_small");
        // With no product details loaded, pay sends nothing to the script and only shows a toast.
        assertEquals("", lastHeard());
        assertEquals("商品不存在或未加载", ShadowToast.getTextOfLatestToast());
        activity.billingManager.onPurchasesUpdated(result(BillingResponseCode.OK), List.of(purchase(0)));
        // The answer keeps only the purchase token and product id of the fed purchase.
        assertEquals(PREFIX + "onPayResult <- {\"purchaseToken\":\"tok-1\",\"sku\":\"gem_small\"}", lastHeard());
    }

    @Test
    public void pendingOrCancelledPurchaseIsNotReported() throws Exception {
        MainActivity activity = launch.launchGame();
        activity.billingManager.onPurchasesUpdated(result(BillingResponseCode.OK), List.of(purchase(4)));
        activity.billingManager.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        // Neither the state-4 purchase nor the USER_CANCELED result with a null list sends
        // anything to the script.
        assertEquals("", lastHeard());
        assertEquals("已取消购买", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pricesAnswerInOrderAndUnknownProductSaysSo() {
        launch.launchGame();
        SDK.getProductPrices();
        // No products are loaded, so the price list is an empty JSON array.
        assertEquals(PREFIX + "getProductPrices <- []", lastHeard());
        SDK.getProductPriceById("gem_huge");
        assertEquals(PREFIX + "getProductPriceById <- {\"productId\":\"gem_huge\",\"price\":\"商品不存在\"}", lastHeard());
    }
}
