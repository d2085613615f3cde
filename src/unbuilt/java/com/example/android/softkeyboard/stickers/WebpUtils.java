/*
 * Turns still images and animated WebP files into 512x512 WebP sticker bytes, and reads the VP8X
 * header to get a WebP's canvas size and animation flag. Still images go through toStickerWebp.
 * Animated ones go through encodeAnimatedSticker, which pulls each frame, duration and hash
 * through the native wrapper, re-encodes the frame and gives the buffers back to the native
 * encoder. The header readers share isExtendedWebp, which consumes the first 16 bytes and leaves
 * the stream at the VP8X chunk size.
 */
package com.example.android.softkeyboard.stickers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class WebpUtils {

    static {
        // Native methods such as getFrameDuration need this library loaded before any call. If it
        // cannot be found, the class fails to load.
        System.loadLibrary("webp_wrap");
    }

    /**
     * Bits in the VP8X flags byte. isAnimated tests animationFlag; the last mask holds all five.
     */
    static byte animationFlag = 0x2;
    static byte xmpFlag = 0x4;
    static byte exifFlag = 0x8;
    static byte alphaFlag = 0x10;
    static byte iccProfileFlag = 0x20;
    static byte featureFlagsMask = 0x3E;

    // duration of the given frame
    public static final native int getFrameDuration(byte[] src,
                                                    long size,
                                                    int frameNo);

    public static Bitmap toSquareBitmap(Bitmap bitmap, int size) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // For a 300x200 bitmap: newSize is 300, xPos is 0 and yPos is 50, so the image is centred
        // vertically, then scaled to size by size; false means no filtering.
        int newSize = Math.max(width, height);

        int xPos = (newSize - width) / 2;
        int yPos = (newSize - height) / 2;

        Bitmap output = Bitmap.createBitmap(newSize, newSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(bitmap, xPos, yPos, null);
        return Bitmap.createScaledBitmap(output, size, size, false);
    }

    private static byte[] compressToWebp(Bitmap bitmap, int frameNo, int maxQuality) {

        int decrementBy = 1;
        // With maxQuality 10, (5*frameNo)%2 is 1 for odd frames and 0 for even ones, so the
        // quality alternates between 9 and 10. It never drops below 5.
        int quality = Math.max(5, maxQuality - ((decrementBy * 5) * frameNo) % 2);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.WEBP, quality, stream);
        return stream.toByteArray();
    }

    public static int[] readWebpSize(File webp) throws IOException {

        BufferedInputStream stream = new BufferedInputStream(new FileInputStream(webp));

        // A WebP without a VP8X chunk gives {0, 0}, which isValidSticker rejects.
        if (!isExtendedWebp(stream)) {
            stream.close();
            return new int[]{0, 0};
        }

        // skip chunk size, flags and reserved bytes
        stream.skip(8);

        // read three bytes to get width
        byte[] widthBytes = new byte[3];
        stream.read(widthBytes, 0, 3);

        // read three bytes for height
        byte[] heightBytes = new byte[3];
        stream.read(heightBytes, 0, 3);

        // Each field is a 24-bit little-endian value holding the size minus one. For example,
        // bytes FF 01 00 give 511, and adding one gives 512.
        int width = (widthBytes[0] & 255) | ((widthBytes[1] & 255) << 8) | ((widthBytes[2] & 255) << 16);
        int height = (heightBytes[0] & 255) | ((heightBytes[1] & 255) << 8) | ((heightBytes[2] & 255) << 16);

        width += 1;
        height += 1;

        stream.close();

        return new int[]{width, height};
    }

    public static byte[] readFileBytes(File file) throws IOException {

        // The array is sized from the file length and filled with a single read.
        int size = (int) file.length();
        byte[] bytes = new byte[size];

        BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));

        buf.read(bytes, 0, size);
        buf.close();

        return bytes;
    }

    public static boolean isExtendedWebp(BufferedInputStream buf) throws IOException {

        buf.skip(12); // skip the RIFF header

        byte[] chunkBytes = new byte[4];
        buf.read(chunkBytes, 0, 4);

        // The bytes are decoded with the platform default charset. The stream is left just after
        // the fourCC, at the chunk size field.
        String chunkExtendedWebp = new String(chunkBytes);
        if (!chunkExtendedWebp.equals("VP8X")) {
            return false;
        }
        return true;
    }

    public static boolean isAnimated(File file) throws IOException {

        BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
        if (!isExtendedWebp(buf)) {
            buf.close();
            return false;
        }

        buf.skip(4); // skip to bits containing animation bytes

        byte[] animationByte = new byte[2];
        buf.read(animationByte, 0, 2);

        buf.close();
        // The first byte read is the VP8X flags byte, and only the animation bit is tested.
        return (animationByte[0] & animationFlag) != 0;
    }

    public static boolean isValidSticker(File webp) throws IOException {

        int[] size = readWebpSize(webp);
        int width = size[0];
        int height = size[1];

        // Integer division means the file must be under 490 KiB, that is at most 501759 bytes. A
        // file without VP8X fails the 512 check.
        return (webp.length() / 1024) < 490 && width == 512 && height == 512;
    }

    public static byte[] encodeAnimatedSticker(File file, ProgressCallback callback) throws IOException {

        byte[] contents = readFileBytes(file);
        // An empty file, a frame count of -1 or an empty frame is logged to Crashlytics and raises
        // IOException.
        if (contents.length == 0) {
            FirebaseCrashlytics.getInstance().log("Contents: " + contents);
            FirebaseCrashlytics.getInstance().recordException(new Exception("Sticker file length 0"));
            throw new IOException();
        }

        int frameCount = webpwrap.WebpWrap.getFrameCount(contents, contents.length);
        if (frameCount == -1) {
            FirebaseCrashlytics.getInstance().log("Contents: " + contents);
            FirebaseCrashlytics.getInstance().recordException(new Exception("Frame count -1"));
            throw new IOException();
        }

        // native buffers holding the encoded frames, their sizes, durations and hashes
        webpwrap.FrameBuffer frameBuffer = webpwrap.WebpWrap.newFrameBuffer(frameCount);
        webpwrap.FrameSizeBuffer frameSizeBuffer = webpwrap.WebpWrap.newFrameSizeBuffer(frameCount);
        webpwrap.IntValueBuffer durationMillis = webpwrap.WebpWrap.newIntBuffer(frameCount);
        webpwrap.IntValueBuffer hashes = webpwrap.WebpWrap.newIntBuffer(frameCount);

        // Native calls take 1-based frame numbers, while the buffers are indexed from 0 with i -
        // 1.
        for (int i = 1; i <= frameCount; i++) {

            // int[] arrays are passed by reference so the native side can write into them
            int[] logicalFrameSize = new int[]{0};
            int[] scratchSize = new int[]{1};

            byte[] frameBytes = webpwrap.WebpWrap.getFrame(contents, contents.length, logicalFrameSize, scratchSize, i);
            int hash = webpwrap.WebpWrap.getFrameHash(contents, contents.length, i);
            int duration = getFrameDuration(contents, contents.length, i);

            if (frameBytes.length == 0) {
                FirebaseCrashlytics.getInstance().log("Contents: " + contents);
                FirebaseCrashlytics.getInstance().log("Frame count: " + frameCount);
                FirebaseCrashlytics.getInstance().recordException(new Exception("Sticker frame length 0"));
                throw new IOException();
            }

            Bitmap frame = BitmapFactory.decodeByteArray(frameBytes, 0, frameBytes.length);
            if (frame == null) {
                throw new IOException("Sticker frame " + i + " cannot be decoded");
            }
            // The frame is shrunk to a 128 square, then scaled up to 512, so the output is 512x512
            // with 128-pixel detail.
            Bitmap square = WebpUtils.toSquareBitmap(WebpUtils.toSquareBitmap(frame, 128), 512);

            // the compression quality depends on the frame number
            byte[] stickerBytes = WebpUtils.compressToWebp(square, i, 10);

            webpwrap.WebpWrap.setFrame(frameBuffer, i - 1, stickerBytes, stickerBytes.length);
            webpwrap.WebpWrap.setFrameSize(frameSizeBuffer, i - 1, stickerBytes.length);
            webpwrap.WebpWrap.setValue(durationMillis, i - 1, duration);
            webpwrap.WebpWrap.setValue(hashes, i - 1, hash);
            // For example, frame 3 of 12 reports 25, and the last frame always reports 100.
            callback.onProgress((int) (((float) i / frameCount) * 100));
        }

        int[] stickerSizeBuffer = new int[]{0};
        int[] loopSleepTime = new int[]{0};

        // The per-frame durations and hashes are passed along with the frames to the native
        // encoder.
        return webpwrap.WebpWrap.encodeAnimatedWebp(frameBuffer, frameSizeBuffer, stickerSizeBuffer, loopSleepTime, frameCount, durationMillis, hashes);
    }

    public static byte[] toStickerWebp(File file) throws IOException {

        byte[] contents = readFileBytes(file);

        Bitmap bitmap = BitmapFactory.decodeByteArray(contents, 0, contents.length);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + file + " as an image");
        }
        // Any format that BitmapFactory can decode is accepted, and it is re-encoded at quality
        // 100.
        Bitmap square = toSquareBitmap(bitmap, 512);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        square.compress(Bitmap.CompressFormat.WEBP, 100, stream);
        return stream.toByteArray();
    }

    public interface ProgressCallback {

        void onProgress(int progress);
    }
}
