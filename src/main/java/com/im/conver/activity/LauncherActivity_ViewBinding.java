/*
 * Binds LauncherActivity's splash container: the constructor finds splash_container in the given
 * source view as a FrameLayout and stores it in mSplashContainer. unbind does nothing.
 */
package com.im.conver.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.conver.R;

public class LauncherActivity_ViewBinding implements Unbinder {
  public LauncherActivity_ViewBinding(LauncherActivity activity, View source) {
    activity.mSplashContainer = Utils.findRequiredViewAsType(source, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
  }
}
