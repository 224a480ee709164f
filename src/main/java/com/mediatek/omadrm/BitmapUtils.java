/*
 * Picks a power-of-two decode sample size and turns a decoded bitmap into a square of a given
 * side: the shorter side is scaled to fit and the centre is cropped. It also marks decode options
 * mutable, so that a decoded bitmap can be drawn on.
 */
package com.mediatek.omadrm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Sample sizes and square crops for decoded DRM thumbnails.
 */
public class BitmapUtils {

    /**
     * The largest power of two that keeps both sides at or above targetSize, so that the square
     * crop is never smaller than asked. 1 when targetSize or a side is not positive.
     */
    public static int computeSampleSizeLarger(int w, int h, int targetSize) {
        int sampleSize = 1;
        if (targetSize <= 0 || w <= 0 || h <= 0) {
            return sampleSize;
        }
        // Each doubling is tested before it is taken, so no side ever drops below targetSize. For
        // example, w=400, h=300 and target 100 give 2: 400/4 is still 100, but 300/4 is 75.
        while (w / (sampleSize * 2) >= targetSize && h / (sampleSize * 2) >= targetSize) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    public static void setOptionsMutable(BitmapFactory.Options options) {
        // A Canvas can only be built on a mutable bitmap, so a decode meant for drawing on, such
        // as the lock overlay, needs this first.
        options.inMutable = true;
    }

    /**
     * Scales the bitmap so that its shorter side is size and returns the centre square.
     */
    public static Bitmap resizeAndCropCenter(Bitmap bitmap, int size, boolean recycle) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w == size && h == size) {
            // The same object comes back here, and it is not recycled even when recycle is true.
            return bitmap;
        }
        // The scale fits the shorter side. For example, 200x150 to size 100 gives 0.667, so
        // 133x100 is drawn at x offset (100-133)/2 = -16.5, which cuts equal strips off the left
        // and right.
        float scale = (float) size / Math.min(w, h);
        // getConfig can be null for some bitmaps, so ARGB_8888 is the fallback.
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap target = Bitmap.createBitmap(size, size, config);
        Canvas canvas = new Canvas(target);
        canvas.translate((size - Math.round(scale * w)) / 2f, (size - Math.round(scale * h)) / 2f);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        // The source is recycled only after drawBitmap has read it.
        if (recycle) {
            bitmap.recycle();
        }
        return target;
    }
}
