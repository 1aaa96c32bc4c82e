/*
 * Describes one request to the media picker as a Parcelable, built by chaining min, max and
 * requestCode on a fresh instance. For example, new PickerMediaParameter().max(9).requestCode(2)
 * asks for one to nine images. The Parcel constructor reads the fields in the same order
 * writeToParcel writes them.
 */
package com.im.conver.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the media picker offers: type (1 images, 2 videos, any other value audio), how many items
 * may be picked (min to max) and the request code the result comes back under.
 */
public class PickerMediaParameter implements Parcelable {

    /**
     * No setter changes it, so it stays 1 unless a Parcel brings another value.
     */
    private int type = 1;
    private int min = 1;
    private int max = 1;
    /**
     * Stays 0 until requestCode is called.
     */
    private int requestCode;

    public PickerMediaParameter() {
    }

    /**
     * Order must match writeToParcel: type, min, max, requestCode.
     */
    protected PickerMediaParameter(Parcel in) {
        type = in.readInt();
        min = in.readInt();
        max = in.readInt();
        requestCode = in.readInt();
    }

    /**
     * Stores the value as given and returns this for chaining.
     */
    public PickerMediaParameter min(int min) {
        this.min = min;
        return this;
    }

    public PickerMediaParameter max(int max) {
        this.max = max;
        return this;
    }

    public PickerMediaParameter requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public int getType() {
        return type;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(min);
        dest.writeInt(max);
        dest.writeInt(requestCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PickerMediaParameter> CREATOR = new Creator<PickerMediaParameter>() {
        @Override
        public PickerMediaParameter createFromParcel(Parcel in) {
            return new PickerMediaParameter(in);
        }

        @Override
        public PickerMediaParameter[] newArray(int size) {
            return new PickerMediaParameter[size];
        }
    };
}
