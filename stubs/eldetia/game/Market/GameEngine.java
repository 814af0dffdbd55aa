/* Stand-in for the game engine's plug-in (the engine can't be had here). */
package eldetia.game.Market;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import eldetia.game.IMarket.IPluginRuntimeProxy;
import eldetia.game.conch.LayaConch5;
import eldetia.game.device.DevID;

public class GameEngine {
    private final Activity activity;
    private final Map<String, String> options = new HashMap<>();
    private IPluginRuntimeProxy proxy;
    private LayaConch5 conch;
    public String resUrl;
    public String gateUrl;
    public boolean isGsh;
    public String deviceMac;

    public GameEngine(Activity activity) {
        this.activity = activity;
    }

    public void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy) {
        this.proxy = proxy;
    }

    public void game_plugin_set_option(String key, String value) {
        options.put(key, value);
    }

    public void game_plugin_init(int threadMode) {
        conch = new DelegateLayaConch5(activity);
        conch.start(options.get("gameUrl"));
        if (proxy != null) {
            proxy.requestAppData();
        }
    }

    public View game_plugin_get_view() {
        return conch.getView();
    }

    public void game_plugin_onPause() {
        conch.onPause();
    }

    public void game_plugin_onResume() {
        conch.onResume();
    }

    public void game_plugin_onDestory() {
        conch.onDestroy();
    }

    public void setUrl(String resUrl, String gateUrl, boolean isGsh) {
        this.resUrl = resUrl;
        this.gateUrl = gateUrl;
        this.isGsh = isGsh;
    }

    public void setDeviceMac() {
        deviceMac = new DevID(activity).GetAndroidID();
    }
}
