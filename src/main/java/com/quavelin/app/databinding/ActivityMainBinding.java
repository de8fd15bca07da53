/*
 * Inflates the main screen's layout and looks up its five child views once, so callers use fields
 * instead of repeated findViewById calls. The root view must be a FrameLayout, or the cast in
 * inflate fails.
 */
package com.quavelin.app.databinding;

import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.quavelin.app.R;

/**
 * View binding of res/layout/activity_main.xml, as Android's build generates it.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnRetry;

  @NonNull
  public final LinearLayout containerError;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final WebView webView;

  private ActivityMainBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    this.btnRetry = rootView.findViewById(R.id.btnRetry);
    this.containerError = rootView.findViewById(R.id.containerError);
    this.progressBar = rootView.findViewById(R.id.progressBar);
    this.swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
    this.webView = rootView.findViewById(R.id.webView);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToRoot false returns the layout's own root, unattached, so the
    // caller decides where it goes.
    return new ActivityMainBinding((FrameLayout) inflater.inflate(R.layout.activity_main, null, false));
  }
}
