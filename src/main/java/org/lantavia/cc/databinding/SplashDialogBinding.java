/*
 * Binds the splash_dialog layout to typed fields for its logo image and tips text, so callers need
 * no id lookups. The inflate overloads inflate the layout and hand the root to bind. Bind checks
 * the two child views in order and throws with the id of the first one missing.
 */
package org.lantavia.cc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.lantavia.cc.R;

public final class SplashDialogBinding implements ViewBinding {
  @NonNull
  private final PercentRelativeLayout rootView;

  /**
   * The same object as rootView under a public name, because bind fills it from the root itself.
   */
  @NonNull
  public final PercentRelativeLayout layout;

  @NonNull
  public final ImageView logoView;

  @NonNull
  public final TextView tipsView;

  private SplashDialogBinding(@NonNull PercentRelativeLayout rootView,
      @NonNull PercentRelativeLayout layout, @NonNull ImageView logoView,
      @NonNull TextView tipsView) {
    this.rootView = rootView;
    this.layout = layout;
    this.logoView = logoView;
    this.tipsView = tipsView;
  }

  @Override
  @NonNull
  public PercentRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root takes layout params from parent without being attached; a true flag with a null
    // parent fails on the addView call.
    View root = inflater.inflate(R.layout.splash_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashDialogBinding bind(@NonNull View rootView) {
    // This cast runs before any lookup, so a root of the wrong type throws ClassCastException
    // rather than the missing-view error.
    PercentRelativeLayout layout = (PercentRelativeLayout) rootView;

    int id;
    // id is reassigned before each lookup; if logoView is missing, the message names it and
    // tipsView is never searched.
    missingId: {
      id = R.id.logoView;
      ImageView logoView = ViewBindings.findChildViewById(rootView, id);
      if (logoView == null) {
        break missingId;
      }

      id = R.id.tipsView;
      TextView tipsView = ViewBindings.findChildViewById(rootView, id);
      if (tipsView == null) {
        break missingId;
      }

      return new SplashDialogBinding((PercentRelativeLayout) rootView, layout, logoView, tipsView);
    }
    // Turns the stored numeric id into its resource name, so the exception says which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
