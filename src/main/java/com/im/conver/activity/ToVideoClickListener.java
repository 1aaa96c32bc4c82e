/*
 * Click handler that opens the media picker with min 2, max 50 and request code 8. MainActivity
 * routes that code to ToVideoActivity with the whole result list.
 */
package com.im.conver.activity;

import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import com.im.conver.entity.PickerMediaParameter;

final class ToVideoClickListener implements View.OnClickListener {
   final ActivityResultLauncher launcher;

   ToVideoClickListener(ActivityResultLauncher launcher) {
      this.launcher = launcher;
   }

   @Override
   public final void onClick(View it) {
      this.launcher.launch((new PickerMediaParameter()).min(2).max(50).requestCode(8));
   }
}
