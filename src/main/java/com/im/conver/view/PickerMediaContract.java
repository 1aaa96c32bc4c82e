/*
 * Launches the media picker with its options and turns the activity's answer into a
 * PickerMediaResult that carries the request code back. The same extra key carries the options out
 * and the picked list back.
 */
package com.im.conver.view;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.im.conver.activity.PickerMediaActivity;
import com.im.conver.entity.MediaModel;
import com.im.conver.entity.PickerMediaParameter;
import com.im.conver.entity.PickerMediaResult;

import java.util.ArrayList;

/**
 * Opens PickerMediaActivity with a PickerMediaParameter and reads its answer: result code 1000
 * with the list under "PickerMediaOptions" means the user picked.
 */
public class PickerMediaContract extends ActivityResultContract<PickerMediaParameter, PickerMediaResult> {

    /**
     * Set by createIntent and read by parseResult, so one contract instance has to create the
     * intent before it parses the result.
     */
    private int requestCode;

    @Override
    public Intent createIntent(Context context, PickerMediaParameter input) {
        requestCode = input.getRequestCode();
        return new Intent(context, PickerMediaActivity.class).putExtra("PickerMediaOptions", input);
    }

    @Override
    public PickerMediaResult parseResult(int resultCode, Intent intent) {
        ArrayList<MediaModel> list = null;
        if (resultCode == 1000 && intent != null) {
            list = intent.getParcelableArrayListExtra("PickerMediaOptions");
        }
        // A cancel or any other result code gives success false and an empty list, never null.
        return new PickerMediaResult(requestCode, list != null, list == null ? new ArrayList<>() : list);
    }
}
