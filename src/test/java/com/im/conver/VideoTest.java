/*
 * Robolectric tests of the pictures-to-video screen. open starts ToVideoActivity with a red and a
 * blue picture through its companion start. export taps save, waits until the screen finishes and
 * returns the single mp4 in the save directory. jcodec's FrameGrab reads the movie back, and
 * centres turns each frame's colour at one point into a letter. The order of pictures and the
 * shape of a transition can then be checked as a string. shown reads the live preview by drawing
 * the texture view into a bitmap.
 */
package com.im.conver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.im.conver.activity.ToVideoActivity;
import com.im.conver.entity.MediaModel;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Before
    public void setUp() {
        TestSupport.resetAds(true);
    }

    @Test
    public void exportsThePicturesAsAnMp4() throws Exception {
        // An empty list makes the screen finish at once.
        ToVideoActivity empty = open(new ArrayList<>());
        assertTrue(empty.isFinishing());

        ToVideoActivity activity = open(pictures());
        View texture = activity.findViewById(ViewIds.texture_view);
        // Export waits until the preview shows the first, red picture in its middle.
        TestSupport.waitFor(() -> shown(texture) == 'r');

        File movie = export(activity);
        assertEquals("导出成功", ShadowToast.getTextOfLatestToast());
        // A finished export sets RESULT_OK, writes into the app's save directory and registers the
        // file with the media scanner.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(new File(App.getContext().getSaveDir()), movie.getParentFile());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(movie.getAbsolutePath()));
        FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(movie));
        Size size = grab.getVideoTrack().getMeta().getVideoCodecMeta().getSize();
        // The movie is 1080x1920 whatever the input sizes; (540, 960) is its centre.
        assertEquals("1080x1920", size.getWidth() + "x" + size.getHeight());
        String centres = centres(grab, 540, 960);
        // Starting red and ending blue shows the pictures appear in list order.
        assertEquals('r', centres.charAt(0));
        assertEquals('b', centres.charAt(centres.length() - 1));
    }

    @Test
    public void chosenTransitionReachesTheMovie() throws Exception {
        ToVideoActivity activity = open(pictures());
        RecyclerView grid = activity.findViewById(ViewIds.recycler_turn);
        // HORIZONTAL_TRANS, then WINDOW.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        grid.findViewHolderForAdapterPosition(5).itemView.performClick();

        File movie = export(activity);
        String centres = centres(FrameGrab.createFrameGrab(NIOUtils.readableChannel(movie)), 540, 960);
        // (1000, 1000) lies 80 px from the right edge at about mid-height. A fresh grab is opened
        // because centres reads the first one to its end.
        String sides = centres(FrameGrab.createFrameGrab(NIOUtils.readableChannel(movie)), 1000, 1000);
        // A window opening from the middle: the next picture in the middle while the side still
        // shows the first, which neither slide (the default vertical nor horizontal) gives.
        boolean window = false;
        for (int i = 0; i < centres.length(); i++) {
            // A single frame with blue in the middle and red at the side is enough.
            window |= centres.charAt(i) == 'b' && sides.charAt(i) == 'r';
        }
        assertTrue(centres + " " + sides, window);
    }

    private static ArrayList<MediaModel> pictures() throws Exception {
        ArrayList<MediaModel> list = new ArrayList<>();
        list.add(new MediaModel(TestSupport.picture("a.jpg", 400, 300, Color.RED, Bitmap.CompressFormat.JPEG),
                0, null, 400, 300));
        list.add(new MediaModel(TestSupport.picture("b.png", 300, 500, Color.BLUE, Bitmap.CompressFormat.PNG),
                0, null, 300, 500));
        return list;
    }

    private static ToVideoActivity open(ArrayList<MediaModel> list) {
        ToVideoActivity.Companion.start(RuntimeEnvironment.getApplication(), list);
        return Robolectric.buildActivity(ToVideoActivity.class, TestSupport.nextStarted()).setup().get();
    }

    private static File export(ToVideoActivity activity) {
        activity.findViewById(R.id.top_bar_right_text).performClick();
        TestSupport.waitFor(activity::isFinishing);
        File[] files = new File(App.getContext().getSaveDir()).listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, files.length);
        return files[0];
    }

    /** The colour in the middle of the view as drawn: 'r'ed, 'b'lue or other. */
    private static char shown(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int c = bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
        // The thresholds leave room for filtering: red above 200 with blue below 60 counts as red,
        // the reverse as blue, and anything else as '-'.
        return Color.red(c) > 200 && Color.blue(c) < 60 ? 'r' : Color.blue(c) > 200 && Color.red(c) < 60 ? 'b' : '-';
    }

    /** The colour at (x, y) of each frame, as 'r'ed, 'b'lue or other, from the chroma planes. */
    private static String centres(FrameGrab grab, int x, int y) throws Exception {
        StringBuilder colours = new StringBuilder();
        // getNativeFrame returns null after the last frame, which ends the loop and leaves the
        // grab used up.
        for (Picture frame; (frame = grab.getNativeFrame()) != null; ) {
            // The colour planes are indexed at half the coordinates in both directions, so (540,
            // 960) reads index 480 * planeWidth + 270.
            int i = y / 2 * frame.getPlaneWidth(1) + x / 2;
            int u = frame.getPlaneData(1)[i];
            int v = frame.getPlaneData(2)[i];
            // The samples are signed around 0: high V with negative U is taken as red, and high U
            // with negative V as blue.
            colours.append(v > 60 && u < 0 ? 'r' : u > 60 && v < 0 ? 'b' : '-');
        }
        return colours.toString();
    }
}
