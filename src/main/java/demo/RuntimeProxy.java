/*
 * Answers the plugin runtime's request for app data by having the activity push its JNI data, but
 * only once its configuration helper exists.
 */
package demo;

import eldetia.game.IMarket.IPluginRuntimeProxy;

public class RuntimeProxy implements IPluginRuntimeProxy {
    private final MainActivity mActivity;

    public RuntimeProxy(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public void requestAppData() {
        if (mActivity.cfgHelper != null) {
            mActivity.setJNIData();
        }
    }
}
