/*
 * A full-screen, non-cancelable splash dialog showing one line of text: the current tip followed
 * by the loading percent, which every setter rebuilds through showText. When more than one tip is
 * set, a main-looper Runnable advances the tip every three seconds and reposts itself until
 * setTips replaces the list or destroy removes it.
 */
package demo;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.lantavia.cc.databinding.SplashDialogBinding;

/**
 * The splash window: the logo, and below it the tips text with the loading percent. Several tips
 * take turns.
 */
public class SplashDialog extends Dialog {
    private static final long TIP_INTERVAL_MS = 3000;
    private final SplashDialogBinding binding;
    /**
     * Bound to the main looper, so each rotation step runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String[] tips = new String[0];
    private int tipIndex = 0;
    private int percent = 0;
    private final Runnable nextTip = new Runnable() {
        @Override
        public void run() {
            // Wraps around: with three tips the index runs 0, 1, 2, 0. The Runnable is only posted
            // while more than one tip is set, so the modulus is never zero.
            tipIndex = (tipIndex + 1) % tips.length;
            showText();
            handler.postDelayed(this, TIP_INTERVAL_MS);
        }
    };

    public SplashDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        binding = SplashDialogBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setCancelable(false);
        showText();
    }

    public void showSplash() {
        show();
    }

    /** Closes the splash, then runs onGone. */
    public void dismissSplash(Runnable onGone) {
        destroy(true);
        onGone.run();
    }

    public void setPercent(int percent) {
        this.percent = percent;
        showText();
    }

    public void setTips(String[] tips) {
        // Removes any pending rotation first, so a new list never runs two rotation chains at
        // once.
        handler.removeCallbacks(nextTip);
        this.tips = tips;
        tipIndex = 0;
        showText();
        if (tips.length > 1) {
            handler.postDelayed(nextTip, TIP_INTERVAL_MS);
        }
    }

    public void setFontColor(int color) {
        binding.tipsView.setTextColor(color);
    }

    public void setBackgroundColor(int color) {
        binding.layout.setBackgroundColor(color);
    }

    public void showTextInfo(boolean isShow) {
        binding.tipsView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /** Stops the tips, and closes the splash when dismiss is set. */
    public void destroy(boolean dismiss) {
        handler.removeCallbacks(nextTip);
        if (dismiss) {
            dismiss();
        }
    }

    private void showText() {
        // With tips ["Tip one"] and percent 40 the text is "Tip one 40%"; with no tips it is just
        // "40%".
        String tip = tips.length > 0 ? tips[tipIndex] + " " : "";
        binding.tipsView.setText(tip + percent + "%");
    }
}
