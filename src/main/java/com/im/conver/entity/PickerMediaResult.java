/*
 * Hands the picker's outcome back to the screen that opened it, which can match it to its own
 * request by requestCode.
 */
package com.im.conver.entity;

import java.util.ArrayList;

/**
 * What the media picker returned: the request code it was opened with, whether anything was
 * picked and the picked items.
 */
public class PickerMediaResult {

    private final int requestCode;
    private final boolean picker;
    /**
     * Stored as given, so the caller and this result share the same list.
     */
    private final ArrayList<MediaModel> resultData;

    public PickerMediaResult(int requestCode, boolean picker, ArrayList<MediaModel> resultData) {
        this.requestCode = requestCode;
        this.picker = picker;
        this.resultData = resultData;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public boolean isPicker() {
        return picker;
    }

    public ArrayList<MediaModel> getResultData() {
        return resultData;
    }
}
