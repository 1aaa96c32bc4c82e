/*
 * Lets the user choose the per-picture frame interval and returns it to the caller. It reads
 * "Picture" and "Speed" from its intent and previews the pictures with the same handler-driven
 * playback as the GIF screen. It shows the total duration as speed times picture count. Moving the
 * RangeSeekBar repaints its eight step markers; releasing it sets speed to 250 ms plus 250 ms per
 * whole step. The done button returns speed with RESULT_OK, and the back button finishes without
 * setting a result.
 */
package com.im.conver.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.im.conver.R;
import com.im.conver.ViewIds;
import com.im.conver.ad.AdActivity;
import com.im.conver.entity.MediaModel;
import com.im.conver.util.MediaLoader;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.jaygoo.widget.SeekBar;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.ArrayList;
import java.util.HashMap;

public final class ToGifSpeedActivity extends AdActivity {

    /**
     * Used by the GIF screen to build the intent for its result launcher.
     */
    public static final Launcher launcher = new Launcher();

    /**
     * Bound to the main looper so ticks may update the preview view directly.
     */
    private final PlayHandler playHandler = new PlayHandler();
    /**
     * Non-empty once initViews continues past its empty check; playback indexes into it.
     */
    private ArrayList<MediaModel> pictureList;
    private int playPosition;
    /**
     * Milliseconds per picture. Starts at 1000, takes the caller's value in initViews, and
     * afterwards changes only in onStopTrackingTouch.
     */
    private long speed = 1000;
    private HashMap viewCache;

    // Shows the pictures one after another while the play button is selected.
    private final class PlayHandler extends Handler {
        public PlayHandler() {
            super(Looper.getMainLooper());
        }

        /**
         * Message code 0 is the only one used; removeMessages(0) in the play listener cancels it.
         */
        public final void scheduleNext() {
            sendEmptyMessageDelayed(0, speed);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Wraps to 0 after the last picture, the same as the GIF screen.
            playPosition++;
            if (playPosition >= pictureList.size()) {
                playPosition = 0;
            }
            RequestBuilder<Drawable> request = Glide.with(activityContext).load(pictureList.get(playPosition).getPath());
            request.placeholder(((ImageView) findViewCached(ViewIds.iv_gif)).getDrawable())
                    .into(((ImageView) findViewCached(ViewIds.iv_gif)));
            if (((QMUIAlphaImageButton) findViewCached(ViewIds.qib_play)).isSelected()) {
                scheduleNext();
            }
        }
    }

    public static final class Launcher {

        private Launcher() {
        }

        /**
         * Packs the list and current speed under the keys initViews reads.
         */
        public final Intent createIntent(Context context, ArrayList<MediaModel> picture, long speed) {
            Intent intent = new Intent(context, ToGifSpeedActivity.class);
            intent.putExtra("Picture", picture);
            intent.putExtra("Speed", speed);
            return intent;
        }
    }


    // Marks one step per started unit of progress with the thumb drawable and fills the rest of the 8 steps with the step drawable.
    private final void updateStepsDrawable(float progress) {
        // Progress 2.5 gives 3 thumbs, and any value of 7 or more gives 8. A negative value still
        // gives 1.
        int thumbCount;
        if (progress < 1) {
            thumbCount = 1;
        } else if (progress < 2) {
            thumbCount = 2;
        } else if (progress < 3) {
            thumbCount = 3;
        } else if (progress < 4) {
            thumbCount = 4;
        } else if (progress < 5) {
            thumbCount = 5;
        } else if (progress < 6) {
            thumbCount = 6;
        } else if (progress < 7) {
            thumbCount = 7;
        } else {
            thumbCount = 8;
        }
        ArrayList arrayList = new ArrayList();
        for (int index = 0; index < thumbCount; index++) {
            arrayList.add(Integer.valueOf(R.drawable.rsb_thumb));
        }
        // Pads with step drawables so the list always holds eight entries, one per step.
        if (arrayList.size() < 8) {
            for (int size = arrayList.size(); size < 8; size++) {
                arrayList.add(Integer.valueOf(R.drawable.rsb_step));
            }
        }
        ((RangeSeekBar) findViewCached(ViewIds.rsb_speed))
                .setStepsDrawable(arrayList);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_to_gif_speed;
    }

    @Override
    protected void initViews() {
        // A missing list becomes an empty one, so the empty check below finishes the screen before
        // get(0) could fail.
        ArrayList<MediaModel> parcelableArrayListExtra = getIntent().getParcelableArrayListExtra("Picture");
        if (parcelableArrayListExtra == null) {
            parcelableArrayListExtra = new ArrayList<>();
        }
        pictureList = parcelableArrayListExtra;
        if (pictureList.isEmpty()) {
            finish();
            return;
        }
        // If the caller sent no speed, the default of 1000 stays.
        speed = getIntent().getLongExtra("Speed", speed);
        ((QMUITopBarLayout) findViewCached(ViewIds.topbar)).setTitle("变速");
        ((QMUITopBarLayout) findViewCached(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        ((QMUITopBarLayout) findViewCached(ViewIds.topbar)).addRightTextButton("完成", R.id.top_bar_right_text).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public final void onClick(View view) {
                        Intent intent = new Intent();
                        // The caller reads the "Speed" key.
                        intent.putExtra("Speed", speed);
                        // The result must be set before finish() for the caller's launcher to
                        // receive it.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
        // Shows the first picture as the static preview; playPosition stays 0.
        RequestBuilder<Drawable> request = Glide.with(activityContext).load(pictureList.get(0).getPath());
        request.into(((ImageView) findViewCached(ViewIds.iv_gif)));
        ((QMUIAlphaImageButton) findViewCached(ViewIds.qib_play)).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.qib_play)).setSelected(!((QMUIAlphaImageButton) findViewCached(ViewIds.qib_play)).isSelected());
                if (((QMUIAlphaImageButton) findViewCached(ViewIds.qib_play)).isSelected()) {
                    playHandler.scheduleNext();
                    ((QMUIAlphaImageButton) findViewCached(ViewIds.qib_play)).setImageResource(R.mipmap.ic_pause);
                } else {
                    playHandler.removeMessages(0);
                    ((QMUIAlphaImageButton) findViewCached(ViewIds.qib_play)).setImageResource(R.mipmap.ic_play);
                }
            }
        });
        TextView textView = (TextView) findViewCached(ViewIds.tv_time);
        // The total is speed times the picture count: at 1000 ms and 4 pictures, 4000 ms goes to
        // formatDuration.
        textView.setText(MediaLoader.formatDuration(speed * ((long) pictureList.size())));
        ((RangeSeekBar) findViewCached(ViewIds.rsb_speed)).setOnRangeChangedListener(new OnRangeChangedListener() {

            @Override
            public void onRangeChanged(RangeSeekBar rangeSeekBar, float leftValue, float rightValue, boolean isFromUser) {
                // Steps are redrawn on every change. Speed itself is recalculated only in onStopTrackingTouch().
                updateStepsDrawable(leftValue);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar rangeSeekBar, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar rangeSeekBar, boolean isLeft) {
                // every step of the slider adds 250 ms per picture
                long step = 250;
                SeekBar leftSeekBar = ((RangeSeekBar) findViewCached(ViewIds.rsb_speed)).getLeftSeekBar();
                // getProgress() is truncated to whole steps: progress 3.6 becomes 3, giving 250 +
                // 3 × 250 = 1000 ms.
                speed = step + ((long) leftSeekBar.getProgress()) * step;
                TextView textView = (TextView) findViewCached(ViewIds.tv_time);
                // Refreshes the total for the new speed, for example 1000 ms × 4 pictures = 4000
                // ms.
                textView.setText(MediaLoader.formatDuration(speed * ((long) pictureList.size())));
            }
        });
        ((RangeSeekBar) findViewCached(ViewIds.rsb_speed)).setProgress(3);
    }

    /**
     * Each id calls findViewById only once. A null result is stored but looks like a miss, so it
     * is searched again.
     */
    public View findViewCached(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view == null) {
            View findViewById = findViewById(i);
            this.viewCache.put(i, findViewById);
            return findViewById;
        }
        return view;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses performClick so the listener cancels the pending tick and resets the icon when the
        // screen loses focus.
        if (((QMUIAlphaImageButton) findViewCached(ViewIds.qib_play)).isSelected()) {
            ((QMUIAlphaImageButton) findViewCached(ViewIds.qib_play)).performClick();
        }
    }

}
