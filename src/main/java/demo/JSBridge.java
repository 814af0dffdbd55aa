/*
 * Static entry points that drive the splash dialog, the strategy web page, the maintenance check,
 * game exit and the log file. mMainActivity must be set before any call. mSplashDialog is created
 * only by showSplash and cleared only when a dismiss finishes. Splash updates run as tasks on the
 * main thread, and a finished dismiss or maintenance check replies through CallBackToJS.
 */
package demo;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import eldetia.game.Market.SDK;
import eldetia.game.browser.ExportJavaFunction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lantavia.cc.BuildConfig;

public class JSBridge {
    /**
     * Bound to the main looper, so posted tasks run on the UI thread, the same thread as
     * runOnUiThread tasks.
     */
    static public Handler m_Handler = new Handler(Looper.getMainLooper());
    /**
     * showSplash, showWebStrategy, checkPreserve and exitGame use this without a null check.
     */
    static public MainActivity mMainActivity = null;
    static public SplashDialog mSplashDialog = null;

    static public void showSplash () {
        // Logs out any running SDK session first. An existing dialog is reused if it has not been
        // dismissed.
        mMainActivity.runOnUiThread(()-> {
            // 先退出之前运行的SDK版本
            if (SDK.isInited) {
                SDK.logout();
			}
            if (mSplashDialog == null) {
				mSplashDialog = new SplashDialog(mMainActivity);
			}
            mSplashDialog.showSplash();
        });
    }

    static public void dismissSplash () {
        // These null checks run on the calling thread, so calls made before showSplash's UI task
        // has created the dialog are ignored. Each posted task checks again, since a dismiss may
        // clear the dialog before the task runs.
        if (mSplashDialog == null) return;
        m_Handler.post(()-> {
            if (mSplashDialog == null) return;
            // The field is cleared only after the dismiss callback runs, so calls made during the
            // dismiss still reach the dialog.
            mSplashDialog.dismissSplash(() -> {
                ExportJavaFunction.CallBackToJS(JSBridge.class, "dismissSplash", "");
                mSplashDialog = null;
            });
        });
    }

    static public void hideSplash () {
        if (mSplashDialog == null) return;
        m_Handler.post(()-> {
            if (mSplashDialog == null) return;
            mSplashDialog.hide();
        });
    }

    static public void loading (int percent) {
        if (mSplashDialog == null) return;
        m_Handler.post(()-> {
            if (mSplashDialog == null) return;
            mSplashDialog.setPercent(percent);
        });
    }

    static public void setTips (JSONArray jsonTips) {
        if (mSplashDialog == null) return;
        m_Handler.post(()-> {
            if (mSplashDialog == null) return;
            try {
                // Any JSONException drops the whole list, and the dialog keeps its earlier tips.
                String[] tips = new String[jsonTips.length()];
                for (int i = 0; i < jsonTips.length(); i++) {
                    tips[i] = jsonTips.getString(i);
                }
                mSplashDialog.setTips(tips);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    static public void setFontColor(String color) {
        if (mSplashDialog == null) return;
        m_Handler.post(()-> {
            if (mSplashDialog == null) return;
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB".
            mSplashDialog.setFontColor(Color.parseColor(color));
        });
    }

    static public void bgColor(String color) {
        if (mSplashDialog == null) return;
        m_Handler.post(()-> {
            if (mSplashDialog == null) return;
            mSplashDialog.setBackgroundColor(Color.parseColor(color));
        });
    }

    static public void showTextInfo(boolean isShow) {
        if (mSplashDialog == null) return;
        m_Handler.post(()-> {
            if (mSplashDialog == null) return;
            mSplashDialog.showTextInfo(isShow);
        });
    }


    static public void showWebStrategy (String jsonURL) {
        try {
            // Parsing happens on the calling thread, so a malformed argument is only printed and
            // nothing is shown. The page URL is resUrl followed by BuildConfig.gonglueUrl.
            JSONObject jsonData = new JSONObject(jsonURL);
            mMainActivity.runOnUiThread(()-> {
			try {
				WebStrategy.showWeb(mMainActivity, mMainActivity.resUrl + BuildConfig.gonglueUrl, jsonData);
			} catch (JSONException e) {
				// An error from showWeb is rethrown unchecked on the UI thread.
				throw new RuntimeException(e);
			}
		    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    static public void checkPreserve () {
        // Replies to JS with an empty payload once the activity calls back.
        mMainActivity.checkPreserve(()-> {
            ExportJavaFunction.CallBackToJS(JSBridge.class, "checkPreserve", "");
        });
    }

    static public void exitGame () {
        mMainActivity.runOnUiThread(()-> {
            mMainActivity.showTips(3);
        });
    }

    static public void writeLog(String logInfo) {
        // Writes nothing until LogUtil.init has opened the writer.
        LogUtil.writeLog(logInfo);
    }
}
