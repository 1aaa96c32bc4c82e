/*
 * Builds a 200 by 200 gradient picture and opens the mosaic and brush screens on it. Seek bars and
 * the doodle view are driven with made-up touch events, and after saving each output column is
 * compared with the source. The GIF tests build small pictures and set the speed on its own
 * screen. The result is passed back by hand, and the order is changed through the strip's drag
 * callback. The export is decoded with Glide's StandardGifDecoder to check frame count, width,
 * delays and colours. Fields carry the source bitmap, the picture list for the GIF screen, and the
 * screen and doodle view the helpers act on. setUp resets ads with vip mode on.
 */
package com.im.conver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.im.conver.activity.BrushActivity;
import com.im.conver.activity.MosaicActivity;
import com.im.conver.activity.ToGifActivity;
import com.im.conver.activity.ToGifSpeedActivity;
import com.im.conver.entity.MediaModel;
import com.im.conver.util.gif.GifExporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

/** Mosaic and doodle save the drawn picture; pictures to GIF, with its speed screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawTest {

    /**
     * Red is x and green is y, so no two pixels share a colour and any block average or paint
     * shows up as a difference.
     */
    private final Bitmap src = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
    private final ArrayList<MediaModel> pictures = new ArrayList<>();
    private String path;
    private Activity screen;
    private View doodle;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAds(true);
        // Index i maps to x = i % 200 and y = i / 200, covering all 40000 pixels: i = 401 is (1,
        // 2), coloured rgb(1, 2, 128).
        for (int i = 0; i < 40000; i++) {
            src.setPixel(i % 200, i / 200, Color.rgb(i % 200, i / 200, 128));
        }
        path = png(src, "draw.png");
    }

    private static String png(Bitmap bitmap, String name) throws Exception {
        // Saved as lossless PNG in the cache directory, so the screen loads exactly these pixels.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static void touch(View v, float x0, float x1, float y) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Action 0 is ACTION_DOWN, placed at x0; MOVE and UP go to x1 on the same y, which
            // draws one straight line.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == 0 ? x0 : x1, y, 0));
        }
    }

    private void openDoodle(int container) {
        ViewGroup box = screen.findViewById(container);
        // stroke needs the doodle's laid-out size, so the wait lasts until its first child has a
        // width.
        TestSupport.waitFor(() -> box.getChildCount() > 0 && box.getChildAt(0).getWidth() > 0);
        doodle = box.getChildAt(0);
        TestSupport.waitFor(() -> true);
    }

    /** Taps the bar at fraction of its width; gives its progress. */
    private int bar(int id, float fraction) {
        SeekBar bar = screen.findViewById(id);
        // With down and up at the same x, the thumb jumps to that point. y = 5 keeps the touch
        // inside the bar's height.
        touch(bar, bar.getWidth() * fraction, bar.getWidth() * fraction, 5);
        return bar.getProgress();
    }

    /** A stroke along picture row y from x0 to x1. */
    private void stroke(int x0, int x1, int y) {
        // Assumes the picture is scaled to fit the view with its aspect ratio kept and centred. s
        // is the smaller ratio, and the leftover space is split evenly on each side. A 1080 by
        // 1500 view gives s = 5.4, tx = 0 and a top offset of 210, so row 100 lands at y = 750.
        float s = Math.min(doodle.getWidth() / 200f, doodle.getHeight() / 200f);
        float tx = (doodle.getWidth() - 200 * s) / 2;
        touch(doodle, tx + x0 * s, tx + x1 * s, (doodle.getHeight() - 200 * s) / 2 + y * s);
    }

    private Bitmap save() {
        screen.findViewById(R.id.top_bar_right_text).performClick();
        TestSupport.waitFor(screen::isFinishing);
        // Exactly one file must be in the save directory.
        File[] saved = new File(App.getContext().getSaveDir()).listFiles();
        assertEquals(1, saved.length);
        return BitmapFactory.decodeFile(saved[0].getPath());
    }

    /** How many rows of column x differ from the source, all within half+1 of row y. */
    private int changed(Bitmap out, int x, int y, int half) {
        int n = 0;
        for (int row = 0; row < 200; row++) {
            // A row counts when its pixel differs from the source. Any such row farther than half
            // + 1 from y fails at once, so paint must stay within the stroke width plus one pixel.
            if (out.getPixel(x, row) != src.getPixel(x, row)) {
                assertTrue("row " + row, Math.abs(row - y) <= half + 1);
                n++;
            }
        }
        return n;
    }

    @Test
    public void mosaicAndEraserSave() throws Exception {
        MosaicActivity.launcher.launch(RuntimeEnvironment.getApplication(), path);
        screen = Robolectric.buildActivity(MosaicActivity.class, TestSupport.nextStarted()).setup().get();
        openDoodle(R.id.doodle_container);
        // The test takes the stroke width in picture pixels as the bar's progress plus 10.
        int mosaic = bar(R.id.sb_mosaic, 0.5f) + 10;
        stroke(20, 180, 100);
        screen.findViewById(R.id.rb_moasic_e).performClick();
        SeekBar sizeBar = screen.findViewById(R.id.sb_mosaic);
        // The eraser has its own size starting at 0, and going back to mosaic restores the
        // mosaic's size.
        assertEquals(0, sizeBar.getProgress());
        int eraser = bar(R.id.sb_mosaic, 0.3f) + 10;
        screen.findViewById(R.id.rb_moasic).performClick();
        assertEquals(mosaic - 10, sizeBar.getProgress());
        screen.findViewById(R.id.rb_moasic_e).performClick();
        // The eraser runs over the right half of the mosaic line, from x = 100 to the edge.
        stroke(100, 200, 100);
        Bitmap out = save();
        // Blocks of 20 px, each the picture's colour at its centre.
        assertEquals(mosaic, changed(out, 33, 100, mosaic / 2), 2);
        // x / 20 * 20 + 10 is the centre column of x's block, so x = 33 gives 30. Row 110 is the
        // centre of the block holding row 100. The loop stops half an eraser width before x = 100,
        // where erasing starts.
        for (int x = 21; x < 99 - eraser / 2; x++) {
            assertEquals(src.getPixel(x / 20 * 20 + 10, 110), out.getPixel(x, 100));
        }
        // Erased: only the mosaic's edges outside the eraser's width are left.
        assertEquals(mosaic - eraser, changed(out, 150, 100, mosaic / 2), 3);
        // At the centre of the erased part the pixel is back to the source colour.
        assertEquals(src.getPixel(150, 100), out.getPixel(150, 100));
    }

    @Test
    public void brushAndEraserSave() throws Exception {
        BrushActivity.Companion.start(RuntimeEnvironment.getApplication(), path);
        screen = Robolectric.buildActivity(BrushActivity.class, TestSupport.nextStarted()).setup().get();
        openDoodle(R.id.fl_doodle);
        ((RecyclerView) screen.findViewById(R.id.recycler_color)).findViewHolderForAdapterPosition(3).itemView.performClick();
        // The test takes alpha as progress plus 55, so even the bar's low end paints visibly.
        int alpha = bar(R.id.sb_opacity, 0.5f) + 55;
        int brush = bar(R.id.sb_brush, 0.4f) + 10;
        stroke(20, 180, 60);
        screen.findViewById(R.id.rb_brush_e).performClick();
        // Erasing from x = 100 leaves column 150 as in the source while column 60 keeps the brush.
        stroke(100, 200, 60);
        Bitmap out = save();
        assertEquals(brush, changed(out, 60, 60, brush / 2), 2);
        // #FE1D1D at the bar's opacity over the picture.
        int c = out.getPixel(60, 60);
        int s = src.getPixel(60, 60);
        // k = 0, 8 and 16 pick blue, green and red. Each channel is a source-over blend: (brush ×
        // alpha + source × (255 − alpha)) / 255. With alpha 155 over source red 60 this gives
        // (254×155 + 60×100)/255 ≈ 177.9.
        for (int k = 0; k < 24; k += 8) {
            assertEquals(((0xFE1D1D >> k & 255) * alpha + (s >> k & 255) * (255 - alpha)) / 255f, c >> k & 255, 2);
        }
        assertEquals(src.getPixel(150, 60), out.getPixel(150, 60));
    }

    private static StandardGifDecoder read(String path) throws Exception {
        // BitmapPoolAdapter keeps no pool, so every frame comes from a newly made bitmap.
        StandardGifDecoder gif = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()));
        // read returns the decoder status, and 0 is its OK status; anything else fails here.
        assertEquals(0, gif.read(Files.readAllBytes(new File(path).toPath())));
        return gif;
    }

    private ToGifActivity open() {
        ToGifActivity.launcher.start(RuntimeEnvironment.getApplication(), pictures);
        return Robolectric.buildActivity(ToGifActivity.class, TestSupport.nextStarted()).setup().get();
    }

    /** Exports; checks the GIF's width and each frame's delay, colour and black corner. */
    private static void export(Activity screen, int delay, int width, int... colors) throws Exception {
        screen.findViewById(R.id.top_bar_right_text).performClick();
        TestSupport.waitFor(screen::isFinishing);
        // The only file written to the save directory is taken as the GIF.
        StandardGifDecoder gif = read(new File(App.getContext().getSaveDir()).listFiles()[0].getPath());
        assertEquals(colors.length, gif.getFrameCount());
        assertEquals(width, gif.getWidth());
        for (int i = 0; i < colors.length; i++) {
            // The decoder starts before the first frame, so advance must come before each
            // getNextFrame.
            gif.advance();
            Bitmap frame = gif.getNextFrame();
            assertEquals(delay, gif.getDelay(i));
            assertEquals(colors[i], frame.getPixel(width - 5, 70));
            assertEquals(Color.BLACK, frame.getPixel(5, 5));
        }
    }

    @Test
    public void gifWithSpeedAndReorder() throws Exception {
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        // Widths 120, 100 and 80, all 80 high, coloured red, green and blue.
        for (int i = 0, w = 120; i < 3; i++, w -= 20) {
            pictures.add(new MediaModel(TestSupport.picture(i + ".png", w, 80, colors[i], Bitmap.CompressFormat.PNG), 0, "", w, 80));
        }
        ToGifActivity screen = open();
        screen.findViewById(R.id.qib_speed).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        ToGifSpeedActivity speed = Robolectric.buildActivity(ToGifSpeedActivity.class, request).setup().get();
        TextView time = speed.findViewById(R.id.tv_time);
        // The starting total of 00:03 is three pictures at 1000 ms each, the bar's step 3.
        assertEquals("00:03", time.getText().toString());
        View bar = speed.findViewById(R.id.rsb_speed);
        // Bar steps 0, 7, 1: 250 ms + 250 ms a step, times three pictures.
        String[] totals = {"00:01", "00:06", "00:02"};
        for (int i = 0; i < 3; i++) {
            // Step k sits at k/7 of the bar's width. Step 7 gives 2000 ms × 3 = 6 s; step 1 gives
            // 500 ms × 3 = 1.5 s, shown as 00:02. Step 1 is left set, which is why the export
            // expects a 500 ms delay.
            float x = bar.getWidth() * new int[]{0, 7, 1}[i] / 7f;
            touch(bar, x, x, 20);
            assertEquals(totals[i], time.getText().toString());
        }
        speed.findViewById(R.id.top_bar_right_text).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(speed).getResultCode());
        // The speed screen's result is handed to the GIF screen with receiveResult, since the two
        // controllers are built separately.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(speed).getResultIntent());

        // Drag the first picture onto the last, then export.
        RecyclerView strip = screen.findViewById(R.id.recycler_gif);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        // The strip's ItemTouchHelper is its first item decoration. Its private mCallback is read
        // by reflection so the drag can be driven without touch events.
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) callback.get(strip.getItemDecorationAt(0));
        RecyclerView.ViewHolder first = strip.findViewHolderForAdapterPosition(0);
        // Moving item 0 onto position 2 leaves green, blue, red, the order the export checks.
        // clearView then ends the drag as a real release would.
        drag.onMove(strip, first, strip.findViewHolderForAdapterPosition(2));
        drag.clearView(strip, first);
        TestSupport.waitFor(() -> true);
        export(screen, 500, 100, Color.GREEN, Color.BLUE, Color.RED);
    }

    @Test
    public void gifKeepsEveryPixelAndFailsOnBadPicture() throws Exception {
        // Noise in the palette's own colours fills the LZW table many times over.
        Bitmap noise = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        // A fixed seed gives the same noise on every run.
        Random random = new Random(1);
        for (int i = 0; i < 30000; i++) {
            // Red and blue take 6 values and green takes 7 (0, 42, 85, 127, 170, 212, 255). That
            // is 6 × 7 × 6 = 252 colours, within a 256-entry palette, so a lossless frame is
            // possible.
            noise.setPixel(i % 300, i / 300, Color.rgb(random.nextInt(6) * 51, random.nextInt(7) * 255 / 6,
                    random.nextInt(6) * 51));
        }
        String path = png(noise, "noise.png");
        pictures.add(new MediaModel(path, 0, "", 0, 0));
        StandardGifDecoder gif = read(GifExporter.export(pictures, 250, 0, 0));
        assertEquals(250, gif.getDelay(0));
        gif.advance();
        // sameAs compares size, config and every pixel, so one changed pixel fails.
        assertTrue(noise.sameAs(gif.getNextFrame()));
        // A picture that cannot be read: the tip, and the screen stays without its progress dialog.
        pictures.add(new MediaModel(path + ".gone", 0, "", 0, 0));
        screen = open();
        screen.findViewById(R.id.top_bar_right_text).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        // getShownDialogs lists dialogs in the order shown, so index 0 is the one shown first.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        assertFalse(screen.isFinishing());
    }
}
