/*
 * Robolectric tests of the rules behind the launch. They cover the APK update download with its
 * progress, cancel and failure paths; the fields read from the served version file; the gsh and
 * maintenance checks; the encrypted-file format that Utils.decryptFile reads; the server addresses
 * that follow publish type, backup state and channel; and clearing the strategy page cache when
 * the web version changes.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import eldetia.autoupdateversion.CfgHelper;
import eldetia.autoupdateversion.data.VersionData;
import eldetia.game.Market.BillingManager;
import eldetia.game.Market.SDK;

import org.junit.Test;
import org.lantavia.cc.R;

public class RulesTest extends AppTest {
    /**
     * Points the update download at the server's APK, which the download tests expect to be 20000
     * bytes, and returns the helper so a test can start or cancel the download.
     */
    private CfgHelper downloadFromServer(MainActivity activity) {
        CfgHelper cfgHelper = activity.cfgHelper;
        cfgHelper.getVerData().setDownloadURL(launch.server.base() + "/apks/zqsg-FX1-10.17.apk?vc=17");
        return cfgHelper;
    }

    @Test
    public void updateDownloadShowsProgressThenInstallsThroughFileProvider() {
        MainActivity activity = launch.launchGame();
        TextView tips = JSBridge.mSplashDialog.findViewById(R.id.tipsView);
        // Progress reaches the splash text, which reads only the percent since no tips are set,
        // ending at 100%. A full download starts the install through the file provider's content
        // URI and finishes the activity.
        downloadFromServer(activity).downloadAPK();
        Launch.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://org.lantavia.cc.fileprovider/apk/update.apk", install.getData().toString());
        assertEquals(20000, new File(activity.getExternalFilesDir(null), "update.apk").length());
        assertEquals("100%", tips.getText().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledDownloadStopsAndLaunchGoesOn() {
        MainActivity activity = launch.launchGame();
        WebView firstView = launch.engineView();
        BillingManager firstBilling = activity.billingManager;
        CfgHelper cfgHelper = downloadFromServer(activity);
        // Cancelling before downloadAPK stops that next download part-way. The launch then goes on
        // and builds a new engine view, which the wait watches for.
        cfgHelper.cancelDownload();
        cfgHelper.downloadAPK();
        Launch.waitFor(() -> launch.engineView() != firstView);
        // Going on makes a second BillingManager; the app's onDestroy ends only that one.
        firstBilling.destroy();
        // Only part of the 20000 bytes was written, and no install was started.
        assertTrue(new File(activity.getExternalFilesDir(null), "update.apk").length() < 20000);
        assertTrue(launch.engineView().isShown());
        assertFalse(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // The cancel stops only the download that it was meant for.
        cfgHelper.downloadAPK();
        Launch.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(20000, new File(activity.getExternalFilesDir(null), "update.apk").length());
    }

    @Test
    public void failedDownloadLetsLaunchGoOn() {
        MainActivity activity = launch.launchGame();
        WebView firstView = launch.engineView();
        BillingManager firstBilling = activity.billingManager;
        // A file the server does not have makes the download fail. The launch goes on in a new
        // engine view and the activity stays open.
        activity.cfgHelper.getVerData().setDownloadURL(launch.server.base() + "/apks/missing.apk");
        activity.cfgHelper.downloadAPK();
        Launch.waitFor(() -> launch.engineView() != firstView);
        firstBilling.destroy();
        assertTrue(launch.engineView().isShown());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void versionFileSetsItsFields() {
        // Reads the fields from the version file the launch fetched from the test server.
        VersionData data = launch.launchGame().cfgHelper.getVerData();
        assertEquals(List.of("sample-device-1", "sample-device-2"), data.getWhiteList());
        assertEquals(Map.of("google", 17, "zhubo", 16), data.getChannelVersionMap());
        assertEquals(List.of("1080", "720"), data.getHighDef());
        assertEquals(List.of("hk1", "sg1"), data.getIplc());
        assertEquals(List.of("gem_small", "gem_large"), data.getSkus());
        assertEquals("w1", data.getWebVersion());
    }

    @Test
    public void gshVersionAndMaintenanceRules() {
        MainActivity activity = launch.launchGame();
        CfgHelper cfgHelper = activity.cfgHelper;
        // The served gsh version makes isGsh true. Maintenance is off while the flag is 0; with
        // setWhiteList(1, list) it is on only for devices outside the list. Setting gsh version
        // 10.16 turns isGsh off.
        assertTrue(cfgHelper.isGsh());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "sample-device-1");
        assertFalse(cfgHelper.isPreserve());
        cfgHelper.setWhiteList(1, List.of("sample-device-1"));
        assertFalse(cfgHelper.isPreserve());
        cfgHelper.setWhiteList(1, List.of("sample-device-2"));
        assertTrue(cfgHelper.isPreserve());
        cfgHelper.getVerData().setGshVer("10.16");
        assertFalse(cfgHelper.isGsh());
    }

    /**
     * Builds the layout decryptFile expects: an 8-byte flag, keyLength as a little-endian int and
     * an 8-byte salt, 20 bytes in all, then keyLength key bytes, then the text. Key byte i is
     * i*31+7 XORed with the fixed bytes and the salt, cut to its low 8 bits.
     */
    private static String encrypt(String flag, int keyLength, String text) {
        byte[] fixed = "ZIH&U=T-VBOP".getBytes(StandardCharsets.UTF_8);
        byte[] salt = "pepper12".getBytes(StandardCharsets.UTF_8);
        byte[] content = text.getBytes(StandardCharsets.UTF_8);
        ByteBuffer out = ByteBuffer.allocate(20 + keyLength + content.length).order(ByteOrder.LITTLE_ENDIAN);
        out.put(flag.getBytes(StandardCharsets.UTF_8)).putInt(keyLength).put(salt);
        for (int i = 0; i < keyLength; i++) {
            out.put((byte) ((i * 31 + 7) ^ fixed[i % fixed.length] ^ salt[i % 8]));
        }
        // Each text byte is XORed with (i % keyLength)*31+7. For example, with keyLength 16, byte
        // 17 uses 1*31+7 = 38.
        for (int i = 0; i < content.length; i++) {
            out.put((byte) (content[i] ^ ((i % keyLength) * 31 + 7)));
        }
        return Base64.encodeToString(out.array(), Base64.DEFAULT);
    }

    @Test
    public void decryptFileReadsItsFormatAndPassesOtherTextThrough() {
        String xml = "<version><gshver>10.17</gshver></version>";
        // Plain text comes back unchanged. ENCHEAD! and ENCTAIL! decode at key lengths 16 and 32.
        // ENCBODY!, key lengths 15 and 33, and 31 bytes (fewer than the header plus a 16-byte key)
        // all pass through as given.
        assertEquals(xml, Utils.decryptFile(xml));
        assertEquals(xml, Utils.decryptFile(encrypt("ENCHEAD!", 16, xml)));
        assertEquals(xml, Utils.decryptFile(encrypt("ENCTAIL!", 32, xml)));
        for (String bad : new String[] {encrypt("ENCBODY!", 16, xml), encrypt("ENCHEAD!", 15, xml),
                encrypt("ENCHEAD!", 33, xml), Base64.encodeToString(new byte[31], Base64.DEFAULT)}) {
            assertEquals(bad, Utils.decryptFile(bad));
        }
    }

    @Test
    public void addressesFollowPublishType() {
        MainActivity activity = launch.launchGame();
        // Each row is picked by ordinal, so rows follow the enum's declared order: resource path,
        // mppf, config domain.
        String[][] expected = {{"/", "developer", ""}, {"/zb/", "google_android_google", ""},
                {"/test/", "google_android_google", "aws1"}, {"/beta/", "google_android_google", "aws1"},
                {"/tbb/", "google_android_google", "aws1"}, {"/bt/googleV1/", "google", "aws1"}};
        for (ENUM_PUBLISH_TYPE type : ENUM_PUBLISH_TYPE.values()) {
            activity.publishType = type;
            assertEquals(expected[type.ordinal()][0], activity.getResPath());
            assertEquals(expected[type.ordinal()][1], activity.getMppf());
            assertEquals(expected[type.ordinal()][2], activity.getCfgDomain());
        }
        // isHwCloud empties the config domain, and the version domain is resUrl plus /bt/googleV1.
        // Gsh version 10.16 moves the resource path to /bt/beta/, and eDevelop moves the version
        // domain to the apks folder.
        activity.isHwCloud = true;
        assertEquals("", activity.getCfgDomain());
        assertEquals(activity.resUrl + "/bt/googleV1", activity.getVerDomain());
        activity.cfgHelper.getVerData().setGshVer("10.16");
        assertEquals("/bt/beta/", activity.getResPath());
        activity.publishType = ENUM_PUBLISH_TYPE.eDevelop;
        assertEquals(activity.resUrl + "/apks", activity.getVerDomain());
    }

    @Test
    public void apkAddressFollowsBackupAndChannel() {
        MainActivity activity = launch.launchGame();
        // The default is the APK CDN. apkBakupState 1 switches to the apks folder under the
        // resource host, and a set bakCdn is used as it is. The zhubo channel then wins even over
        // bakCdn, giving a path under the resource host named after the channel.
        assertEquals("https://apk.cdn.example/lpZ3KpgM/", activity.getApkDomain());
        activity.cfgHelper.getVerData().setApkBakupState(1);
        assertEquals("https://res.game.example/bt/googleV1/apks/", activity.getApkDomain());
        activity.bakCdn = "http://127.0.0.1:8765/cdn";
        assertEquals("http://127.0.0.1:8765/cdn", activity.getApkDomain());
        SDK.channel = "zhubo";
        assertEquals(activity.resUrl + "/bt/googleV1/zhubo", activity.getApkDomain());
    }

    @Test
    public void newWebVersionClearsStrategyCacheOnce() {
        MainActivity activity = launch.launchGame();
        String page = "{\"rateW\":1,\"rateH\":1,\"isUseGameResolution\":false}";
        // The first open clears the WebView cache and a second open with the same web version does
        // not. Changing the version to w2 clears it again.
        JSBridge.showWebStrategy(page);
        assertTrue(shadowOf(activity.web).wasClearCacheCalled());
        JSBridge.showWebStrategy(page);
        assertFalse(shadowOf(activity.web).wasClearCacheCalled());
        activity.cfgHelper.getVerData().setWebVersion("w2");
        JSBridge.showWebStrategy(page);
        assertTrue(shadowOf(activity.web).wasClearCacheCalled());
    }
}
