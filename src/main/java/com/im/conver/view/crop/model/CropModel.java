/*
 * Describes the crop ratio choices as immutable values: an icon resource, whether the ratio is
 * fixed, and its X and Y parts. getModels builds the list in display order.
 */
package com.im.conver.view.crop.model;

import com.im.conver.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One choice of the crop bar: free, or a fixed aspect ratio X:Y, with its icon.
 */
public class CropModel {
    private final int icon;
    private final boolean fixAspectRatio;
    private final int aspectRatioX;
    private final int aspectRatioY;

    public CropModel(int icon, boolean fixAspectRatio, int aspectRatioX, int aspectRatioY) {
        this.icon = icon;
        this.fixAspectRatio = fixAspectRatio;
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
    }

    /**
     * Drawable res id of the icon.
     */
    public int getIcon() {
        return icon;
    }

    public boolean isFixAspectRatio() {
        return fixAspectRatio;
    }

    public int getAspectRatioX() {
        return aspectRatioX;
    }

    public int getAspectRatioY() {
        return aspectRatioY;
    }

    /**
     * The crop bar's choices, free first.
     */
    public static List<CropModel> getModels() {
        // A fresh list on every call, so one caller's changes don't reach another caller.
        List<CropModel> models = new ArrayList<>();
        // X and Y are 0 here, as the parts matter only when the ratio is fixed.
        models.add(new CropModel(R.drawable.ic_crop_free, false, 0, 0));
        models.add(new CropModel(R.drawable.ic_crop_1_1, true, 1, 1));
        // Each ratio and its swap are separate choices, for example 3:4 for portrait and 4:3 for
        // landscape.
        models.add(new CropModel(R.drawable.ic_crop_3_4, true, 3, 4));
        models.add(new CropModel(R.drawable.ic_crop_4_3, true, 4, 3));
        models.add(new CropModel(R.drawable.ic_crop_9_16, true, 9, 16));
        models.add(new CropModel(R.drawable.ic_crop_16_9, true, 16, 9));
        return models;
    }
}
