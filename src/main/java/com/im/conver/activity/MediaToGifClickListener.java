package com.im.conver.activity;

import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import com.im.conver.entity.PickerMediaParameter;

/**
 * Click handler that opens the media picker with min 2, max 50 and request code 9. MainActivity
 * routes that code to ToGifActivity with the whole result list.
 */
final class MediaToGifClickListener implements View.OnClickListener {
   final ActivityResultLauncher launcher;

   MediaToGifClickListener(ActivityResultLauncher launcher) {
      this.launcher = launcher;
   }

   @Override
   public final void onClick(View it) {
      this.launcher.launch((new PickerMediaParameter()).min(2).max(50).requestCode(9));
   }
}
