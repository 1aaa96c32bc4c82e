/*
 * Robolectric tests of the picture tool screens. Each test opens a screen from the intent its
 * static starter or launcher builds, sets options through its views, and taps the top bar's right
 * button. It then waits for the screen to finish and checks the one new file in the save directory
 * for type, size and sample pixels. Opened controllers are kept in screens, so that save and
 * tearDown can destroy them. tearDown also logs out, since some tests log in a VIP user on the
 * shared singleton. Input pictures come from TestSupport.picture, whose black top-left quarter
 * lets pixel checks tell position and orientation.
 */
package com.im.conver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.conver.activity.CompressActivity;
import com.im.conver.activity.CropActivity;
import com.im.conver.activity.PdfActivity;
import com.im.conver.activity.SplicingActivity;
import com.im.conver.activity.TransformActivity;
import com.im.conver.entity.MediaModel;
import com.im.conver.loginAndVip.model.User;
import com.im.conver.util.UserManager;
import com.jaygoo.widget.RangeSeekBar;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The picture tools: format conversion, compress, crop, splice and PDF, each saved from its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * Controllers opened since the last close; close destroys them in order and empties the list.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.resetAds(true);
    }

    @After
    public void tearDown() {
        close();
        // Logging out keeps a VIP login from one test out of the singleton the next test starts
        // with.
        UserManager.getInstance().logout();
    }

    /** Destroyed screens leave EventBus, so none of them takes a later screen's ad-closed event. */
    private void close() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
    }

    /** Opens the screen from the intent its starter built. */
    private <T extends Activity> T open(Class<T> type, Runnable starter) {
        // The starter must start exactly one activity. If it starts none, nextStarted gives null
        // and the screen opens with a default intent.
        starter.run();
        ActivityController<T> controller = Robolectric.buildActivity(type, TestSupport.nextStarted()).setup();
        screens.add(controller);
        return controller.get();
    }

    private static List<File> saved() {
        // The array is copied into a new list so that save can call removeAll on it.
        return new ArrayList<>(Arrays.asList(new File(App.getContext().getSaveDir()).listFiles()));
    }

    /**
     * Taps the top bar's right button and returns the one new file, once the screen closed; then
     * destroys it, as Android would before the next screen of its kind.
     */
    private File save(Activity screen, String toast) {
        List<File> before = saved();
        screen.findViewById(R.id.top_bar_right_text).performClick();
        // Finishing marks the save as done; waitFor keeps running the main looper, so the save's
        // callbacks and toast arrive meanwhile.
        TestSupport.waitFor(screen::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        List<File> after = saved();
        // Files present before the tap are removed, so leftovers from earlier loop rounds don't
        // count and exactly one new file must remain.
        after.removeAll(before);
        assertEquals(1, after.size());
        // Destroying here lets the next round of a loop open the same screen type fresh.
        close();
        return after.get(0);
    }

    private static Bitmap decode(File file, String type, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // decodeFile fills options.outMimeType, so type and size are compared in one message, e.g.
        // "image/jpeg 300x200". A file that does not decode gives a null bitmap and throws on
        // getWidth.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        assertEquals("image/" + type + " " + width + "x" + height,
                options.outMimeType + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
        return bitmap;
    }

    /** Red 400x300 PNG, green 300x500 JPEG, blue 200x100 PNG. */
    private static ArrayList<MediaModel> pictures() throws Exception {
        ArrayList<MediaModel> pictures = new ArrayList<>();
        // Each row holds width, height and colour. Index 1 is written as JPEG and the others as
        // PNG, so the inputs are mixed in both size and format.
        int[][] sizes = {{400, 300, Color.RED}, {300, 500, Color.GREEN}, {200, 100, Color.BLUE}};
        for (int i = 0; i < 3; i++) {
            Bitmap.CompressFormat format = i == 1 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
            // The width and height given to MediaModel match the file;
            // pdfHasAPagePerPictureInOrder compares page sizes against them.
            pictures.add(new MediaModel(TestSupport.picture("p" + i, sizes[i][0], sizes[i][1], sizes[i][2], format),
                    0, "", sizes[i][0], sizes[i][1]));
        }
        return pictures;
    }

    /** The first text under view, depth first. */
    private static String text(View view) {
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        // The search stops at the first TextView found, children in order, so for a dialog this is
        // whatever text comes first in its tree.
        for (int i = 0; text == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text = text(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    @Test
    public void transformExportsPngAsJpgAndWebp() throws Exception {
        // In vip mode the export needs a logged-in VIP user.
        UserManager.getInstance().login(new User("1", "u", "u"));
        UserManager.getInstance().setVip(true);
        String png = TestSupport.picture("t.png", 300, 200, Color.RED, Bitmap.CompressFormat.PNG);
        int[] buttons = {R.id.rb_transform_jpg, R.id.rb_transform_webp};
        String[] types = {"jpeg", "webp"};
        for (int i = 0; i < 2; i++) {
            // Each round opens a new screen on the same PNG and chooses a different target format.
            TransformActivity screen = open(TransformActivity.class, () -> TransformActivity.launcher.start(App.getContext(), png));
            screen.findViewById(buttons[i]).performClick();
            Bitmap bitmap = decode(save(screen, "导出成功~"), types[i], 300, 200);
            // In a 300x200 picture the black quarter is x < 75, y < 50. (10, 10) is black and
            // (200, 150) red, so a red difference above 200 shows the picture came through
            // unflipped.
            assertTrue(Color.red(bitmap.getPixel(200, 150)) - Color.red(bitmap.getPixel(10, 10)) > 200);
        }
    }

    @Test
    public void transformRefusesTheSourceFormat() throws Exception {
        // Each case gives the file name, its encoding, the button for the same format and the
        // expected message: the original is already that format. "r.JPEG" shows that an upper-case
        // .JPEG name counts as JPG too.
        Object[][] cases = {
                {"r.png", Bitmap.CompressFormat.PNG, R.id.rb_transform_png, "原图是PNG格式，不需要转换"},
                {"r.jpg", Bitmap.CompressFormat.JPEG, R.id.rb_transform_jpg, "原图是JPG格式，不需要转换"},
                {"r.JPEG", Bitmap.CompressFormat.JPEG, R.id.rb_transform_jpg, "原图是JPG格式，不需要转换"},
                {"r.webp", Bitmap.CompressFormat.WEBP, R.id.rb_transform_webp, "原图是WEBP格式，不需要转换"},
        };
        for (Object[] c : cases) {
            String path = TestSupport.picture((String) c[0], 40, 40, Color.RED, (Bitmap.CompressFormat) c[1]);
            TransformActivity screen = open(TransformActivity.class, () -> TransformActivity.launcher.start(App.getContext(), path));
            screen.findViewById((int) c[2]).performClick();
            screen.findViewById(R.id.top_bar_right_text).performClick();
            // Pending main-looper work is run so that the refusal dialog exists before it is read.
            ShadowLooper.idleMainLooper();
            assertEquals(c[3], text(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
            assertFalse(screen.isFinishing());
            // Every file in the save directory is counted, not only new ones, so none may exist at
            // all.
            assertEquals(0, saved().size());
        }
    }

    @Test
    public void unreadablePictureFailsAndKeepsTheScreen() throws Exception {
        UserManager.getInstance().login(new User("1", "u", "u"));
        UserManager.getInstance().setVip(true);
        File broken = new File(App.getContext().getCacheDir(), "broken.png");
        // Three bytes with a .png name cannot be decoded as a picture.
        java.nio.file.Files.write(broken.toPath(), new byte[]{1, 2, 3});
        String path = broken.getPath();
        ArrayList<MediaModel> pictures = pictures();
        // Only the middle picture of the splice is broken; one bad input among good ones is enough
        // to fail.
        pictures.set(1, new MediaModel(path, 0, "", 300, 500));
        Activity[] screens = {
                open(TransformActivity.class, () -> TransformActivity.launcher.start(App.getContext(), path)),
                open(CompressActivity.class, () -> CompressActivity.starter.start(App.getContext(), path)),
                open(SplicingActivity.class, () -> SplicingActivity.starter.start(App.getContext(), pictures)),
        };
        screens[0].findViewById(R.id.rb_transform_jpg).performClick();
        for (Activity screen : screens) {
            // The previous dialog is remembered, so the wait only ends on a new dialog whose text
            // ends in the word for failed.
            Dialog before = ShadowDialog.getLatestDialog();
            screen.findViewById(R.id.top_bar_right_text).performClick();
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before
                    && text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).endsWith("失败"));
            assertFalse(screen.isFinishing());
        }
        // A null latest toast means no toast was shown during the test, so no failure also
        // reported success.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals(0, saved().size());
    }

    @Test
    public void compressSavesAtTheBarsQuality() throws Exception {
        String jpg = TestSupport.picture("c.jpg", 800, 600, Color.BLUE, Bitmap.CompressFormat.JPEG);
        long last = Long.MAX_VALUE;
        // 90 and then 20: the lower quality must give the smaller file.
        int[] qualities = {90, 20};
        for (int i = 0; i < 2; i++) {
            CompressActivity screen = open(CompressActivity.class, () -> CompressActivity.starter.start(App.getContext(), jpg));
            ((RangeSeekBar) screen.findViewById(R.id.rsb_compress)).setProgress(qualities[i]);
            File file = save(screen, "保存成功~");
            decode(file, "jpeg", 800, 600);
            ByteArrayOutputStream expected = new ByteArrayOutputStream();
            // The decoded source is re-encoded as JPEG at the same quality to get the expected
            // byte count, so the saved file must come from exactly that re-encoding.
            BitmapFactory.decodeFile(jpg).compress(Bitmap.CompressFormat.JPEG, qualities[i], expected);
            assertEquals(expected.size(), file.length());
            // last starts at Long.MAX_VALUE, so the first round always passes this check.
            assertTrue(file.length() < last);
            last = file.length();
        }
    }

    @Test
    public void cropSavesTheWindow() throws Exception {
        String jpg = TestSupport.picture("k.jpg", 800, 600, Color.GREEN, Bitmap.CompressFormat.JPEG);
        // Items of the crop bar: 0 free, 1 1:1, 5 16:9; free is dragged from the right edge to 5/8.
        int[][] cases = {{1, 600, 600}, {5, 800, 450}, {0, 500, 600}};
        for (int[] c : cases) {
            CropActivity screen = open(CropActivity.class, () -> CropActivity.starter.start(App.getContext(), jpg));
            View crop = screen.findViewById(R.id.crop_image);
            // The wait ends once the crop view has a layout width and has been laid out at it,
            // since item clicks and touches act against its size.
            TestSupport.waitFor(() -> crop.getLayoutParams().width > 0 && crop.getWidth() == crop.getLayoutParams().width);
            ((RecyclerView) screen.findViewById(R.id.recycler_crop)).getChildAt(c[0]).performClick();
            if (c[0] == 0) {
                long t = SystemClock.uptimeMillis();
                float y = crop.getHeight() / 2f;
                // A drag at mid-height from the right edge (x = width - 1) to 5/8 of the width. On
                // the 800-wide picture this narrows the free window to 500 x 600.
                crop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, crop.getWidth() - 1, y, 0));
                crop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, crop.getWidth() * 5 / 8f, y, 0));
                crop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, crop.getWidth() * 5 / 8f, y, 0));
            }
            // Crops save as PNG in picture pixels: 1:1 gives 600x600, 16:9 gives 800x450, free
            // gives 500x600.
            Bitmap bitmap = decode(save(screen, "保存成功~"), "png", c[1], c[2]);
            if (c[0] == 1) {
                // Centred: the black quarter (x < 200) ends at 100 in the crop.
                assertTrue(Color.green(bitmap.getPixel(50, 10)) < 40);
                // Crop x 150 is source x 250, past the black block's 200, so it is green.
                assertTrue(Color.green(bitmap.getPixel(150, 10)) > 200);
            }
        }
    }

    @Test
    public void spliceJoinsAtTheFirstWidth() throws Exception {
        ArrayList<MediaModel> pictures = pictures();
        SplicingActivity screen = open(SplicingActivity.class, () -> SplicingActivity.starter.start(App.getContext(), pictures));
        // At the first width, 400: 300 + 667 + 200.
        Bitmap bitmap = decode(save(screen, "保存成功~"), "jpeg", 400, 1167);
        // After scaling to width 400, red takes rows 0..299, green 300..966 and blue 967..1166.
        // Each check samples the middle of its band at x = 300, clear of the black quarters, which
        // end at x = 100.
        assertTrue(Color.red(bitmap.getPixel(300, 150)) > 240);
        assertTrue(Color.green(bitmap.getPixel(300, 633)) > 240);
        assertTrue(Color.blue(bitmap.getPixel(300, 1067)) > 240);
    }

    @Test
    public void pdfHasAPagePerPictureInOrder() throws Exception {
        ArrayList<MediaModel> pictures = pictures();
        PdfActivity screen = open(PdfActivity.class, () -> PdfActivity.launcher.launch(App.getContext(), pictures));
        try (PDDocument document = PDDocument.load(save(screen, "导出成功~"))) {
            // One page per picture, in list order, each page's media box being the picture's size:
            // 400x300, 300x500, 200x100.
            assertEquals(3, document.getNumberOfPages());
            for (int i = 0; i < 3; i++) {
                PDRectangle box = document.getPage(i).getMediaBox();
                assertEquals(pictures.get(i).getWidth() + "x" + pictures.get(i).getHeight(),
                        (int) box.getWidth() + "x" + (int) box.getHeight());
            }
        }
    }

    @Test
    public void pdfWithoutPicturesCloses() {
        // With an empty list the screen already finishes during setup, so nothing is saved.
        assertTrue(open(PdfActivity.class, () -> PdfActivity.launcher.launch(App.getContext(), new ArrayList<>())).isFinishing());
    }
}
