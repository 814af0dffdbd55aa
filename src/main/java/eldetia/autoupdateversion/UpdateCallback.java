/*
 * Drives the update flow from its events. A new version starts the APK download, and a successful
 * download goes on to the install. No new version, or a cancelled download, ends the update so the
 * launch goes on. Download progress goes to JSBridge.loading.
 */
package eldetia.autoupdateversion;

import demo.JSBridge;

public class UpdateCallback implements IUpdateCallback {
    // The code for which CfgHelper.onUpdateEnd hands 1 to the launch, so the game starts.
    private static final int GO_ON = 3;

    @Override
    public void checkUpdateCompleted(boolean hasNewVersion, String versionName) {
        if (hasNewVersion) {
            CfgHelper.getInstance().downloadAPK();
        } else {
            CfgHelper.onUpdateEnd(GO_ON);
        }
    }

    @Override
    public void downloadProgressChanged(int progress) {
        JSBridge.loading(progress);
    }

    @Override
    public void downloadCompleted(boolean success, String error) {
        if (success) {
            CfgHelper.getInstance().updateAPK();
        }
    }

    @Override
    public void downloadCanceled() {
        CfgHelper.onUpdateEnd(GO_ON);
    }
}
