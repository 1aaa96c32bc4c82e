package com.im.conver.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.b.a;

import com.im.conver.R;

public class LauncherActivity_ViewBinding implements Unbinder {
  /**
   * Binds the splash_container view to mSplashContainer.
   */
  public LauncherActivity_ViewBinding(LauncherActivity activity, View source) {
    activity.mSplashContainer = a.c(source, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);
  }
}
