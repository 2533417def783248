/*
 * Builds bitmaps for sharing. createQRCode renders text as a QR code through ZXing,
 * createViewBitmap draws a view as laid out, and saveBitmap writes any bitmap as a JPEG under a
 * timestamped name in DirContext's image folder.
 */
package com.sollenia.marriage.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * QR codes (ZXing) and pictures of views.
 */
public class QRCodeUtil {

    private static final int QR_SIZE = 400;

    /**
     * @return a black on white QR code of the text, or null when it can't be encoded
     */
    public static Bitmap createQRCode(String text) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // The quiet zone is one module wide instead of ZXing's default of four, so the symbol
            // fills more of the square.
            hints.put(EncodeHintType.MARGIN, 1);
            // The matrix is at least 400 by 400, so its width and height are read back rather than
            // assumed.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Rows are stored one after another, so pixel (x, y) goes to index y * width +
                    // x. In a 400-wide matrix, (3, 2) lands at 803.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Draws the view as it is laid out now.
     */
    public static Bitmap createViewBitmap(View view) {
        // A view that has not been laid out has width or height 0, which Bitmap.createBitmap
        // rejects, so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the picture as a JPEG in the app's image folder.
     *
     * @return the file written
     */
    public static File saveBitmap(Bitmap bitmap) throws IOException {
        File file = new File(DirContext.getImageDir(), "qrcode_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Quality 100 is the highest JPEG setting. The stream is closed in finally even if
            // compress or flush throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
        return file;
    }
}
