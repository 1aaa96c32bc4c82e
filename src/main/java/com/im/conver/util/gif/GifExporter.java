/*
 * Turns a list of picture files into one animated GIF saved under the app's save folder. export
 * settles the frame size and writes the header and global palette once. For each picture it then
 * decodes at a reduced sample size, scales to the exact frame size, maps every pixel to a palette
 * index and LZW-compresses the indices as one frame. The trailer byte ends the file. The pixel,
 * index and code-table buffers are made once and reused for every frame, which works because
 * writeLzw clears every table entry it set.
 */
package com.im.conver.util.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.im.conver.App;
import com.im.conver.entity.MediaModel;
import com.im.conver.util.AdSdkUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Writes pictures as one looping GIF89a: one frame per picture, colours mapped to a fixed
 * 6×7×6 palette, LZW-compressed.
 */
public final class GifExporter {

    /**
     * These are the two codes just above the 256 palette indices: CLEAR resets the decoder's table
     * and END closes a frame's data, so new table entries start at 258.
     */
    private static final int CLEAR = 256;
    private static final int END = 257;

    private GifExporter() {
    }

    /**
     * Encodes the pictures in list order, each shown for delayMs, at width×height (the first
     * picture's own size when either is 0). Returns the new file's path, or null on failure.
     */
    public static String export(ArrayList<MediaModel> images, int delayMs, int width, int height) {
        if (images == null || images.isEmpty()) {
            return null;
        }
        if (width <= 0 || height <= 0) {
            BitmapFactory.Options bounds = readBounds(images.get(0).getPath());
            width = bounds.outWidth;
            height = bounds.outHeight;
            if (width <= 0 || height <= 0) {
                return null;
            }
        }
        File file = AdSdkUtils.createFile(App.getContext().getSaveDir() + File.separator
                + AdSdkUtils.generateFileName() + ".gif");
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            writeHeader(out, width, height);
            int[] argb = new int[width * height];
            byte[] indices = new byte[width * height];
            // Indexed by a 12-bit prefix code and an 8-bit pixel, so 4096 × 256 slots. Since real
            // codes start at 258, 0 can mark an empty slot.
            short[] table = new short[4096 << 8];
            for (MediaModel image : images) {
                Bitmap bitmap = decode(image.getPath(), width, height);
                // One unreadable picture fails the whole export, and the catch below deletes the
                // partial file.
                if (bitmap == null) {
                    throw new IOException("Cannot decode " + image.getPath());
                }
                // Sampling only gets near the frame size, and pictures of another shape are
                // stretched, not letterboxed, to fill the frame.
                if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    bitmap.recycle();
                    bitmap = scaled;
                }
                bitmap.getPixels(argb, 0, width, 0, 0, width, height);
                bitmap.recycle();
                writeFrame(out, argb, width, height, delayMs / 10, indices, table);
            }
            out.write(0x3B);
        } catch (IOException e) {
            file.delete();
            return null;
        }
        return file.getAbsolutePath();
    }

    private static BitmapFactory.Options readBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * Decodes with the largest power-of-two sample that still leaves at least width×height.
     */
    private static Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options options = readBounds(path);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Example: a 4000×3000 file for a 1000×750 frame goes 1→2→4, stopping because 4000 / 8 =
        // 500 is below 1000, so it decodes at 1000×750. A source smaller than the frame keeps
        // sample 1.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Header, screen descriptor, the global palette and the endless-loop extension.
     */
    static void writeHeader(OutputStream out, int width, int height) throws IOException {
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(out, width);
        writeShort(out, height);
        // Global table of 256 entries, 8 bits per colour.
        out.write(0xF7);
        // Background colour index 0 and no pixel aspect ratio.
        out.write(0);
        out.write(0);
        for (int i = 0; i < 256; i++) {
            // Index (r * 7 + g) * 6 + b; the last 4 entries are unused black.
            boolean used = i < 252;
            // Index to channels is r = i / 42, g = i / 6 % 7, b = i % 6, each stretched to 0..255.
            // For example, 251 gives r 5, g 6, b 5, which is white.
            out.write(used ? i / 42 * 255 / 5 : 0);
            out.write(used ? i / 6 % 7 * 255 / 6 : 0);
            out.write(used ? i % 6 * 255 / 5 : 0);
        }
        // Application extension with an 11-byte identifier, then a 3-byte sub-block holding id 1
        // and loop count 0 (repeat forever), then the terminator.
        out.write(new byte[]{0x21, (byte) 0xFF, 0x0B});
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        out.write(new byte[]{3, 1, 0, 0, 0});
    }

    /**
     * One frame: control extension with the delay in 1/100 s, image descriptor and LZW data.
     */
    static void writeFrame(OutputStream out, int[] argb, int width, int height, int delayCs,
                           byte[] indices, short[] table) throws IOException {
        // Graphic control extension with 4 data bytes. Packed field 0 means no transparency and no
        // disposal method.
        out.write(new byte[]{0x21, (byte) 0xF9, 4, 0});
        writeShort(out, delayCs);
        // Transparent index and the extension's terminator come first, then 0x2C starts the image
        // descriptor placed at left 0, top 0.
        out.write(new byte[]{0, 0, 0x2C, 0, 0, 0, 0});
        writeShort(out, width);
        writeShort(out, height);
        out.write(0);
        int count = width * height;
        for (int i = 0; i < count; i++) {
            int c = argb[i];
            int a = c >>> 24;
            // Transparent parts are shown over white.
            int r = ((c >> 16 & 0xFF) * a + 255 * (255 - a)) / 255;
            int g = ((c >> 8 & 0xFF) * a + 255 * (255 - a)) / 255;
            int b = ((c & 0xFF) * a + 255 * (255 - a)) / 255;
            // Each channel rounds to the nearest palette level: (v * 5 + 127) / 255 for 6 levels,
            // (v * 6 + 127) / 255 for 7. Example: opaque (128, 128, 128) gives r 3, g 3, b 3 and
            // index (3 * 7 + 3) * 6 + 3 = 147. The highest index reached is 251.
            indices[i] = (byte) ((((r * 5 + 127) / 255) * 7 + (g * 6 + 127) / 255) * 6 + (b * 5 + 127) / 255);
        }
        writeLzw(out, indices, count, table);
    }

    /**
     * Variable-width LZW with 8-bit minimum code size. table holds the code for (prefix, pixel)
     * at prefix << 8 | pixel, 0 when absent; it is left all 0 again on return.
     */
    private static void writeLzw(OutputStream out, byte[] indices, int count, short[] table) throws IOException {
        // Minimum code size byte, so codes begin 9 bits wide.
        out.write(8);
        BitWriter bits = new BitWriter(out);
        int[] keys = new int[4096];
        int keyCount = 0;
        int codeSize = 9;
        int nextCode = END + 1;
        bits.write(CLEAR, codeSize);
        int prefix = indices[0] & 0xFF;
        for (int i = 1; i < count; i++) {
            int pixel = indices[i] & 0xFF;
            int key = prefix << 8 | pixel;
            // The string prefix + pixel is already known, so its code becomes the new prefix and
            // nothing is written yet.
            if (table[key] != 0) {
                prefix = table[key];
                continue;
            }
            // The longest known string ends here: emit its code, then record that string plus this
            // pixel.
            bits.write(prefix, codeSize);
            // The decoder widens one code later than it adds an entry, so widen before adding.
            if (nextCode == 1 << codeSize && codeSize < 12) {
                codeSize++;
            }
            // Once code 4095 is taken the table is full. A CLEAR at 12 bits restarts at 9 bits and
            // code 258, and only the slots listed in keys are zeroed, not the whole million-entry
            // table.
            if (nextCode < 4096) {
                table[key] = (short) nextCode++;
                keys[keyCount++] = key;
            } else {
                bits.write(CLEAR, codeSize);
                for (int j = 0; j < keyCount; j++) {
                    table[keys[j]] = 0;
                }
                keyCount = 0;
                codeSize = 9;
                nextCode = END + 1;
            }
            prefix = pixel;
        }
        // Flush the last string, widening as in the loop so that END goes out at the width the
        // decoder then expects.
        bits.write(prefix, codeSize);
        if (nextCode == 1 << codeSize && codeSize < 12) {
            codeSize++;
        }
        bits.write(END, codeSize);
        bits.finish();
        for (int j = 0; j < keyCount; j++) {
            table[keys[j]] = 0;
        }
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xFF);
        out.write(value >> 8 & 0xFF);
    }

    /**
     * Packs codes least significant bit first into data sub-blocks of up to 255 bytes.
     */
    private static final class BitWriter {
        private final OutputStream out;
        private final byte[] block = new byte[255];
        private int blockSize;
        private int buffer;
        private int bitCount;

        BitWriter(OutputStream out) {
            this.out = out;
        }

        void write(int code, int size) throws IOException {
            // bitCount stays below 8 between calls and codes are at most 12 bits, so the buffer
            // never holds more than 19 bits.
            buffer |= code << bitCount;
            bitCount += size;
            while (bitCount >= 8) {
                put(buffer & 0xFF);
                buffer >>>= 8;
                bitCount -= 8;
            }
        }

        private void put(int b) throws IOException {
            block[blockSize++] = (byte) b;
            if (blockSize == block.length) {
                flushBlock();
            }
        }

        private void flushBlock() throws IOException {
            // Each sub-block is a length byte followed by that many data bytes.
            out.write(blockSize);
            out.write(block, 0, blockSize);
            blockSize = 0;
        }

        /**
         * Writes the last partial byte, the last block and the block terminator.
         */
        void finish() throws IOException {
            if (bitCount > 0) {
                put(buffer & 0xFF);
                buffer = 0;
                bitCount = 0;
            }
            if (blockSize > 0) {
                flushBlock();
            }
            out.write(0);
        }
    }
}
