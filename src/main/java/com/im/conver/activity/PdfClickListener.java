/*
 * Click handler that opens the media picker with max 100 and request code 1. MainActivity's result
 * callback sends that code to PdfActivity with the whole result list.
 */
package com.im.conver.activity;

import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import com.im.conver.entity.PickerMediaParameter;

final class PdfClickListener implements View.OnClickListener {
   final ActivityResultLauncher launcher;

   PdfClickListener(ActivityResultLauncher launcher) {
      this.launcher = launcher;
   }

   @Override
   public final void onClick(View it) {
      this.launcher.launch((new PickerMediaParameter()).max(100).requestCode(1));
   }
}
