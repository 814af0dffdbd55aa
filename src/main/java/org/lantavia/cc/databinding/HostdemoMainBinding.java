/*
 * Wraps the hostdemo_main layout so callers get its root and open-game button as typed fields
 * instead of looking them up by id. Both inflate overloads inflate the layout and pass the root to
 * bind, which checks that the button exists before building the instance.
 */
package org.lantavia.cc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.lantavia.cc.R;

public final class HostdemoMainBinding implements ViewBinding {
  @NonNull
  private final AbsoluteLayout rootView;

  @NonNull
  public final Button btnOpengame;

  private HostdemoMainBinding(@NonNull AbsoluteLayout rootView, @NonNull Button btnOpengame) {
    this.rootView = rootView;
    this.btnOpengame = btnOpengame;
  }

  @Override
  @NonNull
  public AbsoluteLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HostdemoMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HostdemoMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false gives the root layout params from the parent
    // without adding it; a true flag with a null parent fails on the addView call.
    View root = inflater.inflate(R.layout.hostdemo_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostdemoMainBinding bind(@NonNull View rootView) {
    int id;
    // The id is stored before each lookup, so breaking out leaves the missing view's id for the
    // error message.
    missingId: {
      id = R.id.btn_opengame;
      Button btnOpengame = ViewBindings.findChildViewById(rootView, id);
      if (btnOpengame == null) {
        break missingId;
      }

      // The cast is unchecked; a root that is not an AbsoluteLayout throws ClassCastException
      // here.
      return new HostdemoMainBinding((AbsoluteLayout) rootView, btnOpengame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
