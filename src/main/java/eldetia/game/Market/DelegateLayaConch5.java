/*
 * Subclass of LayaConch5 whose alertJS override has an empty body, so calls to alertJS do nothing.
 */
package eldetia.game.Market;

import android.content.Context;

import eldetia.game.conch.LayaConch5;

public class DelegateLayaConch5 extends LayaConch5 {
    public DelegateLayaConch5(Context context) {
        super(context);
    }

    @Override
    public void alertJS(String callSid, String sCode, int isCache) {
        // 完全屏蔽alertJS调用，不执行任何操作
    }
}
