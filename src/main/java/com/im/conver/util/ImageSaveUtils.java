/*
 * Turns pictures into saved files for the tools: it re-encodes or scales one picture, joins
 * several into a tall JPEG, or packs bitmaps into a PDF. Each writer names a fresh file in App's
 * save folder through newPath unless the caller gave a path, writes it and passes it to
 * MediaLoader.scanFile so galleries see it. Failures return null instead of throwing, so callers
 * need only a null check. Decoding and drawing run on the calling thread; SplicingActivity calls
 * saveSpliced from a worker thread.
 */
package com.im.conver.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.im.conver.App;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Writes the tools' pictures and PDFs as new files. Each save returns the written file's path, or
 * null when it fails.
 */
public final class ImageSaveUtils {

    private ImageSaveUtils() {
    }

    /**
     * Re-encodes the picture at srcPath into destPath in format, at full quality.
     */
    public static String save(String srcPath, String destPath, Bitmap.CompressFormat format) {
        // A scale of 1 skips scaling, and quality 100 is the top of the 0-100 range; PNG ignores
        // quality.
        return saveCompressed(srcPath, 1f, format, 100, destPath);
    }

    /**
     * Decodes srcPath, scales it by scale and writes it to destPath in format at quality (0-100).
     */
    public static String saveCompressed(String srcPath, float scale, Bitmap.CompressFormat format,
                                        float quality, String destPath) {
        // A file that does not decode gives null here, and write then returns null.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        if (bitmap != null && scale != 1f) {
            // Sizes are rounded and kept at 1 px or more: 1001 x 600 at 0.5 becomes 501 x 300, and
            // 1 x 1 at 0.3 stays 1 x 1.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        // The cast drops any fraction, so 85.9 becomes 85.
        return write(bitmap, format, (int) quality, destPath);
    }

    /**
     * Saves a cropped picture as a new PNG in the save folder.
     */
    public static String saveCropped(Context context, Bitmap bitmap) {
        // Same as saveBitmap: the bitmap is written as it is, at full quality.
        return saveBitmap(context, bitmap);
    }

    /**
     * Saves a drawn picture as a new PNG in the save folder.
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        return write(bitmap, Bitmap.CompressFormat.PNG, 100, newPath(".png"));
    }

    /**
     * Joins the pictures top to bottom into one JPEG: each is scaled to the first one's width, so
     * the height is the sum of the scaled heights.
     */
    public static String saveSpliced(List<String> paths) {
        // The first pass reads only the bounds of each file, so no full picture is held yet.
        int width = 0;
        int height = 0;
        int[] heights = new int[paths.size()];
        for (int i = 0; i < paths.size(); i++) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(paths.get(i), options);
            // Any picture that does not decode fails the whole join.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            if (i == 0) {
                width = options.outWidth;
            }
            // E.g. with a first picture of 1080 x 1920, a second of 540 x 960 is scaled to 1080
            // wide, so its height is 960 * 1080 / 540 = 1920 and the total is 3840.
            heights[i] = Math.max(1, Math.round(options.outHeight * (float) width / options.outWidth));
            height += heights[i];
        }
        // Only an empty list gets here, with width and height 0, which createBitmap would not
        // accept.
        if (height == 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // A white underlay makes transparent parts come out white, since a JPEG keeps no alpha.
        canvas.drawColor(Color.WHITE);
        // Marked opaque so write does not copy the picture onto white a second time.
        result.setHasAlpha(false);
        // Filtering smooths the scaling of each picture into its slot.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        int top = 0;
        for (int i = 0; i < paths.size(); i++) {
            // The second pass decodes one full picture at a time and recycles it after drawing, so
            // at most one source is held beside the result.
            Bitmap bitmap = BitmapFactory.decodeFile(paths.get(i));
            if (bitmap == null) {
                return null;
            }
            // A null source rectangle draws the whole picture into its slot, stretched to width x
            // heights[i].
            canvas.drawBitmap(bitmap, null, new Rect(0, top, width, top + heights[i]), paint);
            bitmap.recycle();
            top += heights[i];
        }
        return write(result, Bitmap.CompressFormat.JPEG, 100, newPath(".jpg"));
    }

    /**
     * Writes one PDF with a page per bitmap, in list order, each page the bitmap's size in points.
     * Null bitmaps (pictures that did not decode) are left out.
     */
    public static String saveBitmapsToPdf(List<Bitmap> bitmaps) {
        // The name is taken before drawing, so each call writes its own file.
        String path = newPath(".pdf");
        try (PDDocument document = new PDDocument()) {
            for (Bitmap bitmap : bitmaps) {
                if (bitmap == null) {
                    continue;
                }
                // One pixel becomes one point, so a 1080 x 1920 bitmap gives a 1080 x 1920 pt
                // page.
                PDPage page = new PDPage(new PDRectangle(bitmap.getWidth(), bitmap.getHeight()));
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    // Each bitmap is encoded as a JPEG into the document and drawn over its whole
                    // page from the lower left corner.
                    content.drawImage(JPEGFactory.createFromImage(document, bitmap), 0, 0,
                            bitmap.getWidth(), bitmap.getHeight());
                }
            }
            // Saved once after all pages are added; try-with-resources then closes the document,
            // also on failure.
            document.save(AdSdkUtils.createFile(path));
        } catch (IOException e) {
            // An IOException from any page or from saving gives null, and nothing is scanned.
            return null;
        }
        MediaLoader.scanFile(App.getContext(), path);
        return path;
    }

    private static String newPath(String extension) {
        // The running number from generateFileName keeps names apart within one millisecond.
        return App.getContext().getSaveDir() + "/" + AdSdkUtils.generateFileName() + extension;
    }

    /**
     * Compresses bitmap into path and lets the media scanner know of it. A JPEG has no alpha, so
     * a picture with transparency is put on white first.
     */
    private static String write(Bitmap bitmap, Bitmap.CompressFormat format, int quality, String path) {
        if (bitmap == null) {
            return null;
        }
        // Only a JPEG of a bitmap with alpha takes this branch; PNG and WebP keep their
        // transparency.
        if (format == Bitmap.CompressFormat.JPEG && bitmap.hasAlpha()) {
            Bitmap opaque = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(opaque);
            canvas.drawColor(Color.WHITE);
            // Drawn at 0,0 with no paint, so the copy matches the source pixel for pixel over
            // white.
            canvas.drawBitmap(bitmap, 0, 0, null);
            bitmap = opaque;
        }
        try (OutputStream out = new FileOutputStream(AdSdkUtils.createFile(path))) {
            // compress returning false also gives null; the try still closes the stream.
            if (!bitmap.compress(format, quality, out)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        // Reached only after a complete write, so a failed write is never scanned.
        MediaLoader.scanFile(App.getContext(), path);
        return path;
    }
}
