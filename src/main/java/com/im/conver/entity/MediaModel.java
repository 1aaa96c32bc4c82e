/*
 * Carries one media item between the loader, the picker and the tool screens as an immutable value
 * that can travel in an Intent as a Parcelable. The Parcel constructor reads the five fields back
 * in exactly the order writeToParcel writes them. equals and hashCode use the same five fields, so
 * equal models hash alike in sets and maps.
 */
package com.im.conver.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * One picked media file: its path, kind (flag 0 image, 1 audio, any other value video), duration
 * text and pixel size. Two models are equal when all of these are.
 */
public class MediaModel implements Parcelable {

    /**
     * May be null; equals and hashCode accept that through Objects.equals and Objects.hash.
     */
    private final String path;
    private final int flag;
    /**
     * Text such as "00:05" from MediaLoader.formatDuration; empty for images.
     */
    private final String duration;
    /**
     * Pixel size; MediaLoader leaves it 0 where the query has no size column, as for audio.
     */
    private final int width;
    private final int height;

    public MediaModel(String path, int flag, String duration, int width, int height) {
        this.path = path;
        this.flag = flag;
        this.duration = duration;
        this.width = width;
        this.height = height;
    }

    protected MediaModel(Parcel in) {
        // Reading order must stay path, flag, duration, width, height to match writeToParcel, or
        // fields would take each other's values.
        this(in.readString(), in.readInt(), in.readString(), in.readInt(), in.readInt());
    }

    public String getPath() {
        return path;
    }

    public int getFlag() {
        return flag;
    }

    public String getDuration() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaModel)) {
            return false;
        }
        MediaModel that = (MediaModel) o;
        return flag == that.flag && width == that.width && height == that.height
                && Objects.equals(path, that.path) && Objects.equals(duration, that.duration);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, flag, duration, width, height);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(flag);
        dest.writeString(duration);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild models from a Parcel, e.g. for getParcelableArrayListExtra.
     */
    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };
}
