/*
 * Click handler that opens the media picker with min 2, max 9 and request code 6. MainActivity
 * routes that code to SplicingActivity with the whole result list.
 */
package com.im.conver.activity;

import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import com.im.conver.entity.PickerMediaParameter;

final class SplicingClickListener implements View.OnClickListener {
   final ActivityResultLauncher launcher;

   SplicingClickListener(ActivityResultLauncher launcher) {
      this.launcher = launcher;
   }

   @Override
   public final void onClick(View it) {
      this.launcher.launch((new PickerMediaParameter()).min(2).max(9).requestCode(6));
   }
}
