/*
 * Checks the home screen's tool buttons through the media picker. A content provider in the test
 * stands in for MediaStore and answers image, video and audio queries from lists in memory. For
 * each button the test checks the picker's min and max and taps the grid. It then passes the
 * picker's result back to home and checks which tool is started and with what paths. Other tests
 * cover the selection limits with their tips, and the storage-access prompt with its round trip
 * through settings. setUp registers the provider and builds a new MainActivity for every test.
 */
package com.im.conver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.net.Uri;
import android.os.Process;
import android.provider.*;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.im.conver.activity.*;
import com.im.conver.entity.*;
import com.im.conver.loginAndVip.ui.MineActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    /** MediaStore for the test: each table's _data column, newest first. */
    public static class Media extends ContentProvider {
        /**
         * Paths per table URI; video, audio and images stay in separate lists.
         */
        final Map<Uri, List<String>> rows = new HashMap<>();

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues v) {
            // Adding at index 0 keeps the newest first: adding a then b gives [b, a].
            rows.computeIfAbsent(uri, k -> new ArrayList<>()).add(0, v.getAsString(MediaStore.MediaColumns.DATA));
            return uri;
        }
        @Override public Cursor query(Uri uri, String[] cols, String s, String[] a, String o) {
            // Selection, arguments and sort order are ignored. Rows only fill _data, and if _data
            // is not among the requested columns the rows stay empty.
            MatrixCursor cursor = new MatrixCursor(cols);
            for (String path : rows.getOrDefault(uri, List.of())) cursor.newRow().add(MediaStore.MediaColumns.DATA, path);
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.resetAds(true);
        ShadowEnvironment.addExternalDir("sdcard"); // Environment.isExternalStorageManager reads it
        // Registered under MediaStore's own authority, so the picker's queries on the images URI
        // reach this provider.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void add(Uri uri, String path) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DATA, path);
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, v);
    }

    private static void allFilesAccess(int mode) {
        AppOpsManager ops = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        // Sets the all-files-access app op for this app's uid and package.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), "com.im.conver", mode);
    }

    /** Taps a home button and opens the picker it asks for. */
    private IntentForResult tap(int button) {
        main.findViewById(button).performClick();
        // A start for result is also recorded as a plain start. Removing that record here means
        // the next nextStarted call returns the tool screen, not the picker.
        TestSupport.nextStarted();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private static PickerMediaActivity open(IntentForResult asked) {
        return Robolectric.buildActivity(PickerMediaActivity.class, asked.intent).setup().get();
    }

    private static RecyclerView grid(PickerMediaActivity picker) {
        RecyclerView grid = picker.findViewById(R.id.recycler_picker_media);
        // Waits until the grid has laid out at least one item.
        TestSupport.waitFor(() -> grid.getChildCount() > 0);
        return grid;
    }

    /** Taps the grid items, then "下一步". */
    private static void pick(PickerMediaActivity picker, RecyclerView grid, int... positions) {
        // getChildAt counts laid-out children, so positions match items only while every item is
        // on screen.
        for (int p : positions) grid.getChildAt(p).performClick();
        picker.findViewById(R.id.top_bar_right_text).performClick();
    }

    /** The shown view with this text, or null. */
    private static View shown(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Only the first match is checked, and a match that is not shown counts as none.
        return found.isEmpty() || !found.get(0).isShown() ? null : found.get(0);
    }

    private static View tip(String text) {
        return shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private static List<String> paths(List<MediaModel> list) {
        return list.stream().map(MediaModel::getPath).collect(Collectors.toList());
    }

    private static List<String> picked(PickerMediaActivity picker) {
        // The picker finishes with result code 1000, and the list travels in the same extra name
        // the request used for its options.
        assertEquals(1000, shadowOf(picker).getResultCode());
        return paths(shadowOf(picker).getResultIntent().getParcelableArrayListExtra("PickerMediaOptions"));
    }

    @Test
    public void eachButtonPicksAndOpensItsTool() throws Exception {
        String a = TestSupport.picture("a.png", 40, 30, Color.RED, Bitmap.CompressFormat.PNG);
        String b = TestSupport.picture("b.jpg", 40, 30, Color.BLUE, Bitmap.CompressFormat.JPEG);
        add(IMAGES, a);
        add(IMAGES, b);
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/v.mp4");
        add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/s.mp3");
        // button, tool, min, max; tools taking the whole list get both pictures in tap order
        Object[][] jobs = {
                {R.id.pdfButton, PdfActivity.class, 1, 100},
                {R.id.transformButton, TransformActivity.class, 1, 1},
                {R.id.compressButton, CompressActivity.class, 1, 1},
                {R.id.mosaicButton, MosaicActivity.class, 1, 1},
                {R.id.brushButton, BrushActivity.class, 1, 1},
                {R.id.splicingButton, SplicingActivity.class, 2, 9},
                {R.id.cropButton, CropActivity.class, 1, 1},
                {R.id.toVideoButton, ToVideoActivity.class, 2, 50},
                {R.id.toGifButton, ToGifActivity.class, 2, 50},
        };
        for (Object[] job : jobs) {
            IntentForResult asked = tap((int) job[0]);
            PickerMediaParameter parameter = asked.intent.getParcelableExtra("PickerMediaOptions");
            assertEquals(job[2] + "-" + job[3], parameter.getMin() + "-" + parameter.getMax());
            PickerMediaActivity picker = open(asked);
            RecyclerView grid = grid(picker);
            assertEquals(2, grid.getAdapter().getItemCount()); // b, a: pictures only, newest first
            // A max above 1 means the tool takes the whole list. Positions 1 then 0 are a then b,
            // so the tool gets [a, b].
            boolean whole = (int) job[3] > 1;
            pick(picker, grid, whole ? new int[]{1, 0} : new int[]{1});
            // Passing the result back to home is what makes it start the tool.
            shadowOf(main).receiveResult(asked.intent, shadowOf(picker).getResultCode(),
                    shadowOf(picker).getResultIntent());

            Intent tool = TestSupport.nextStarted();
            assertEquals(((Class<?>) job[1]).getName(), tool.getComponent().getClassName());
            if (whole) {
                assertEquals(List.of(a, b), paths(tool.getParcelableArrayListExtra("Picture")));
            } else {
                assertEquals(a, tool.getStringExtra("Picture"));
            }
        }
        main.findViewById(R.id.mineButton).performClick();
        assertEquals(MineActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void pickerKeepsTheSelectionWithinMinAndMax() {
        for (int i = 0; i < 10; i++) {
            // Ten images; with the newest first, position 0 is 9.png.
            add(IMAGES, "/sdcard/" + i + ".png");
        }
        // splicing: 2 to 9
        PickerMediaActivity picker = open(tap(R.id.splicingButton));
        RecyclerView grid = grid(picker);
        // No positions: this only presses 下一步 with nothing picked.
        pick(picker, grid);
        assertNotNull(tip("请选择图片"));
        pick(picker, grid, 0);
        assertNotNull(tip("最少2张图片"));
        assertFalse(picker.isFinishing());
        // Taps the other nine on top of the one already picked; the tenth is refused with the tip,
        // which leaves nine.
        for (int i = 1; i < 10; i++) grid.getChildAt(i).performClick();
        assertNotNull(tip("最多9张图片"));
        pick(picker, grid);
        assertEquals(9, picked(picker).size());

        // one picture: another tap swaps the selection
        picker = open(tap(R.id.cropButton));
        // With a max of 1, the second tap replaces the first, so position 1, 8.png, is what
        // remains.
        pick(picker, grid(picker), 0, 1);
        assertEquals(List.of("/sdcard/8.png"), picked(picker));
    }

    @Test
    public void deniedAccessOffersSettingsAndReloadsOnReturn() {
        add(IMAGES, "/sdcard/0.png");
        // Access is denied before the picker opens, so it shows the prompt instead of the grid.
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        PickerMediaActivity picker = open(tap(R.id.cropButton));
        View root = picker.getWindow().getDecorView();
        assertNotNull(shown(root, "未授予访问存储权限，无法访问本地图片！"));
        shown(root, "去授权").performClick();

        IntentForResult settings = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());
        // The settings screen must be asked for with request code 1025.
        assertEquals(1025, settings.requestCode);
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // A result of 0 with no data: the picker checks access again on return and reloads,
        // without reading the result.
        shadowOf(picker).receiveResult(settings.intent, 0, null);
        assertEquals(1, grid(picker).getAdapter().getItemCount());
        // Once the grid is loaded the prompt's 去授权 button is no longer shown.
        assertNull(shown(root, "去授权"));
    }
}
