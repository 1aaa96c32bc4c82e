/*
 * Click handler that opens the media picker it is given with request code 2. MainActivity's result
 * callback sends that code to TransformActivity with the first picked item's path.
 */
package com.im.conver.activity;

import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import com.im.conver.entity.PickerMediaParameter;

final class TransformClickListener implements View.OnClickListener {
   final ActivityResultLauncher launcher;

   TransformClickListener(ActivityResultLauncher launcher) {
      this.launcher = launcher;
   }

   @Override
   public final void onClick(View it) {
      this.launcher.launch((new PickerMediaParameter()).requestCode(2));
   }
}
