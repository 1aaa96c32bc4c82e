/*
 * Queries MediaStore on a new background thread for one kind of media, newest first by DATE_ADDED.
 * It builds MediaModel items from the path, duration and size columns and hands the list to a
 * callback posted to the main looper. The three public loaders differ only in URI, flag and
 * columns, and load takes the first requested column as the path, so each caller lists DATA first.
 * scanFile, used by ImageSaveUtils after every write, and saveFile make exported files visible.
 */
package com.im.conver.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.im.conver.App;
import com.im.conver.entity.MediaModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads the device's images, videos and audio from MediaStore, newest first, and makes exported
 * files visible to other apps.
 */
public final class MediaLoader {

    /**
     * Receives a loaded list on the main thread.
     */
    public interface MediaCallback {
        /**
         * Called once per load, with an empty list when nothing matches.
         */
        void onLoaded(ArrayList<MediaModel> list);
    }

    private MediaLoader() {
    }

    /** Images, as flag 0 with their pixel size. */
    public static void loadImages(Context context, MediaCallback callback) {
        // No duration column is requested, and flag 0 skips reading one.
        load(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 0, callback, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT);
    }

    /** Audio, as flag 1 with its duration text. */
    public static void loadAudios(Context context, MediaCallback callback) {
        // Audio requests no width or height columns, so its models carry 0 x 0.
        load(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1, callback, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION);
    }

    /** Videos, as flag 2 with their duration text and pixel size. */
    public static void loadVideos(Context context, MediaCallback callback) {
        load(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 2, callback, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.DURATION);
    }

    private static void load(Context context, Uri uri, int flag, MediaCallback callback, String... columns) {
        // Only the application context's resolver is kept by the thread.
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        new Thread(() -> {
            ArrayList<MediaModel> list = new ArrayList<>();
            // try-with-resources closes the cursor; a null cursor yields an empty list.
            try (Cursor cursor = resolver.query(uri, columns, null, null,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
                while (cursor != null && cursor.moveToNext()) {
                    // For audio and video, the duration is read through the video column name and
                    // formatted; a missing column reads as 0, giving "00:00".
                    String duration = flag == 0 ? ""
                            : formatDuration(read(cursor, MediaStore.Video.Media.DURATION));
                    // Column 0 is the path because each loader passes DATA first.
                    list.add(new MediaModel(cursor.getString(0), flag, duration,
                            (int) read(cursor, MediaStore.MediaColumns.WIDTH),
                            (int) read(cursor, MediaStore.MediaColumns.HEIGHT)));
                }
            }
            // The callback runs on the main thread, so it may touch views.
            new Handler(Looper.getMainLooper()).post(() -> callback.onLoaded(list));
        }).start();
    }

    /** The column's number, 0 when the query has no such column. */
    private static long read(Cursor cursor, String column) {
        // getColumnIndex gives -1 for a column not in the projection, which reads as 0.
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }

    /**
     * Milliseconds as "mm:ss" (5000 gives "00:05"), rounded to the nearest second, with hours in
     * front ("h:mm:ss") from one hour on.
     */
    public static String formatDuration(long ms) {
        // Adding 500 rounds to the nearest second: 499 ms gives "00:00", 500 ms gives "00:01".
        long seconds = (ms + 500) / 1000;
        if (seconds >= 3600) {
            // E.g. 3,725,000 ms is 3725 s, shown as "1:02:05".
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        // Below an hour, minutes run up to 59: 3,599,000 ms gives "59:59".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Shows an exported file in the gallery: copies it into the save folder if it lies elsewhere,
     * then has the media scanner index it.
     */
    public static void saveFile(Context context, String path) {
        File source = new File(path);
        File target = new File(App.getContext().getSaveDir(), source.getName());
        // A file already in the save folder is only scanned, not copied onto itself.
        if (!target.getAbsolutePath().equals(source.getAbsolutePath())) {
            try (InputStream in = new FileInputStream(source);
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KiB blocks until read reports the end.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // A failed copy falls back to scanning the original file.
                target = source;
            }
        }
        scanFile(context, target.getAbsolutePath());
    }

    /** Has the media scanner index a written file so other apps see it. */
    public static void scanFile(Context context, String path) {
        // No MIME types or callback are given, so the scanner infers the type from the file and
        // nothing is notified when it finishes.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
