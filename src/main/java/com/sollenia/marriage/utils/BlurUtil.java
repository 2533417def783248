package com.sollenia.marriage.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a picture: scales it down by scale, then runs three box blurs of the given radius (at
 * most 25) over it, which comes close to a gaussian blur.
 */
public class BlurUtil {

    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius, float scale) {
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap output = Bitmap.createScaledBitmap(bitmap, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        radius = Math.max(1, Math.min(radius, 25));
        int[] pixels = new int[width * height];
        output.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, radius, 1, width);
            boxBlur(buffer, pixels, height, width, radius, width, 1);
        }
        output.setPixels(pixels, 0, width, 0, 0, width, height);
        return output;
    }

    /**
     * Averages each line of length pixels over a window of 2 * radius + 1 pixels; step is the
     * distance between neighbours in a line, lineStep the distance between lines.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window);
                int next = in[start + clamp(i + radius + 1, length) * step];
                int prev = in[start + clamp(i - radius, length) * step];
                a += (next >>> 24) - (prev >>> 24);
                r += ((next >> 16) & 0xff) - ((prev >> 16) & 0xff);
                g += ((next >> 8) & 0xff) - ((prev >> 8) & 0xff);
                b += (next & 0xff) - (prev & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
