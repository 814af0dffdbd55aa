/*
 * Robolectric tests of the launch up to the game's engine view. They cover the game URL built from
 * the served version file, the no-network dialog and its two buttons, the fallback to the backup
 * CDN, the dialog when no server answers, lifecycle calls reaching the engine WebView, and the
 * GeoIP country lookup.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.webkit.WebView;

import java.io.File;

import eldetia.game.Market.SDK;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LaunchTest extends AppTest {
    @Test
    public void launchReachesEngineViewWithServedVersionFile() {
        MainActivity activity = launch.launchGame();
        assertTrue(launch.engineView().isShown());
        // The path and the mppf and cfgUrl values match the last publish type's row in RulesTest
        // for getResPath, getMppf and getCfgDomain.
        assertEquals(launch.server.base() + "/bt/googleV1/web/index-V.html?mppf=google&appVer=v.10.17&cfgUrl=aws1"
                + "&guide=false&isLand=false&server=127.0.0.1:9001&wUids=&isGoogle=true", launch.gameUrl());
        assertEquals("google", activity.localChannel);
        assertEquals("google", SDK.channel);
    }

    @Test
    public void withoutNetworkDialogOffersSettingsOrClosesApp() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the settings round trip.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = launch.start();
        Launch.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The positive button opens the wireless settings for a result, leaving the activity open
        // and not loaded.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launch.waitFor(() -> true);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
        assertFalse(activity.isFinishing());
        assertFalse(activity.isLoad);
        // Back from the settings with the network on, the launch goes on.
        shadowOf(cm).setActiveNetworkInfo(network);
        // Coming back from settings, even with RESULT_CANCELED, checks the network again and lets
        // the load go on.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Launch.waitFor(() -> activity.isLoad);

        shadowOf(cm).setActiveNetworkInfo(null);
        // A later check without network gives the connection-failure dialog, whose negative button
        // finishes the activity.
        activity.checkNet();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("连接失败，请检查网络或与开发商联系", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Launch.waitFor(() -> true);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutVersionFileGameStartsAtCdnBackup() {
        // With no version file, the launch sets bakCdn to the server's /cdn path and builds the
        // game URL on it.
        assertTrue(new File(launch.site, "bt/googleV1/version.xml").delete());
        MainActivity activity = launch.launchGame();
        String backup = launch.server.base() + "/cdn";
        assertEquals(backup, activity.bakCdn);
        assertTrue(launch.gameUrl(), launch.gameUrl().startsWith(backup + "/bt/googleV1/web/index-V.html?mppf=google&"));
    }

    @Test
    public void unreachableServersGiveVersionDialog() {
        // With no server answering, the launch stops at the version dialog and isLoad stays false.
        launch.server.stop();
        MainActivity activity = launch.start();
        Launch.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("获取版本信息失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(activity.isLoad);
    }

    @Test
    public void lifecycleReachesEngineViewAndDestroyClosesSplash() {
        launch.launchGame();
        WebView view = launch.engineView();
        // Pause, resume and destroy all reach the engine WebView. Destroy also closes the splash,
        // while JSBridge.mSplashDialog still holds the dialog.
        launch.controller.pause();
        assertTrue(shadowOf(view).wasOnPauseCalled());
        launch.controller.resume();
        assertTrue(shadowOf(view).wasOnResumeCalled());
        launch.controller.pause().stop().destroy();
        assertTrue(shadowOf(view).wasDestroyCalled());
        assertFalse(JSBridge.mSplashDialog.isShowing());
    }

    @Test
    public void geoIpDatabaseTellsCountriesAndUnknownPublicAddressCountsAsChina() throws Exception {
        MainActivity activity = launch.launchGame();
        // GeoIPHelper maps these addresses to CN and US; isCnIp still ends up true.
        assertEquals("CN", GeoIPHelper.getCountryCode("192.0.2.7"));
        assertEquals("US", GeoIPHelper.getCountryCode("198.51.100.1"));
        // icanhazip.com does not resolve here, so the public address can't be had.
        assertTrue(activity.isCnIp);
    }
}
