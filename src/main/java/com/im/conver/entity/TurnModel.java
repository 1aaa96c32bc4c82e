/*
 * Pairs each transition type of the photo movie library with the drawable shown for it, and lists
 * all seven for the to-video screen. getTurnModel builds a new list on every call, so a caller may
 * change its copy freely.
 */
package com.im.conver.entity;

import com.hw.photomovie.PhotoMovieFactory.PhotoMovieType;
import com.im.conver.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One transition of the to-video screen's grid: its movie type and icon.
 */
public class TurnModel {

    private final PhotoMovieType type;
    /**
     * A drawable resource id.
     */
    private final int icon;

    public TurnModel(PhotoMovieType type, int icon) {
        this.type = type;
        this.icon = icon;
    }

    public PhotoMovieType getType() {
        return type;
    }

    public int getIcon() {
        return icon;
    }

    /**
     * The transitions in grid order; the first is the screen's default, VERTICAL_TRANS.
     */
    public static List<TurnModel> getTurnModel() {
        // The order here is the grid order; moving an entry moves it on screen and can change
        // which one comes first.
        List<TurnModel> list = new ArrayList<>();
        list.add(new TurnModel(PhotoMovieType.VERTICAL_TRANS, R.drawable.icon_turn_vertical));
        list.add(new TurnModel(PhotoMovieType.HORIZONTAL_TRANS, R.drawable.icon_turn_horizontal));
        list.add(new TurnModel(PhotoMovieType.GRADIENT, R.drawable.icon_turn_gradient));
        list.add(new TurnModel(PhotoMovieType.SCALE, R.drawable.icon_turn_scale));
        list.add(new TurnModel(PhotoMovieType.SCALE_TRANS, R.drawable.icon_turn_scale_trans));
        list.add(new TurnModel(PhotoMovieType.WINDOW, R.drawable.icon_turn_window));
        list.add(new TurnModel(PhotoMovieType.THAW, R.drawable.icon_turn_thaw));
        return list;
    }
}
