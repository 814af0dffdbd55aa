/* Stand-in for the game engine's device identity (the engine can't be had here). */
package eldetia.game.device;

import android.content.Context;
import android.provider.Settings;

public class DevID {
    private final Context context;

    public DevID(Context context) {
        this.context = context;
    }

    public String GetAndroidID() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
