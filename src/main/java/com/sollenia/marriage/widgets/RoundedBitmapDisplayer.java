/*
 * Shows a loaded bitmap in an ImageView as a centre-cropped square with rounded corners,
 * optionally turned gray first. display() wraps the bitmap in a RoundedDrawable, which paints
 * through a BitmapShader. Each bounds change recomputes the shader matrix so that the bitmap,
 * minus an inset on each side, fills the bounds minus the same inset. draw() then fills a
 * rounded-rectangle path with that shader.
 */
package com.sollenia.marriage.widgets;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.solsabex.framework.imageloader.base.LoadedFrom;
import com.solsabex.framework.imageloader.base.displayer.ImageDisplayer;

/**
 * Displays bitmap in {@link ImageView} cropped as round rectangle.
 */
public class RoundedBitmapDisplayer extends ImageDisplayer {

    /**
     * Becomes the radius of the top two corners; cornerRadiusY sets the bottom two.
     */
    protected final int cornerRadiusX;
    protected final int cornerRadiusY;
    /**
     * Pixels trimmed from every side of both the bitmap and the drawable bounds.
     */
    protected final int borderInset;

    protected boolean grayscale;

    public RoundedBitmapDisplayer(ImageView imageView, int radius) {
        this(imageView, radius, radius, 0, false);
    }

    public RoundedBitmapDisplayer(ImageView imageView, int radiusX, int radiusY, int borderInset) {
        this(imageView, radiusX, radiusY, borderInset, false);
    }

    public RoundedBitmapDisplayer(ImageView imageView, int radiusX, int radiusY, int borderInset, boolean grayscale) {
        super(imageView.getContext(), imageView);
        this.cornerRadiusX = radiusX;
        this.cornerRadiusY = radiusY;
        this.borderInset = borderInset;
        this.grayscale = grayscale;
    }

    @Override
    public void display(Bitmap bitmap, LoadedFrom from) {
        if (!grayscale) {
            imageView.setImageDrawable(new RoundedDrawable(bitmap, cornerRadiusX, cornerRadiusY, borderInset));
        } else {
            bitmap = toGrayscale(bitmap);
            // A null or recycled grayscale result is not shown, leaving the view unchanged.
            if (bitmap != null && !bitmap.isRecycled()) {
                imageView.setImageDrawable(new RoundedDrawable(bitmap, cornerRadiusX, cornerRadiusY, borderInset));
            }
        }
    }

    public static class RoundedDrawable extends Drawable {
        protected final BitmapShader shader;
        protected final float radiusX;
        protected final float radiusY;
        protected final int inset;
        protected final RectF sourceRect;
        protected final RectF innerRect = new RectF();
        protected final Paint paint;

        private Path path;

        /**
         * Width-to-height ratio of the crop; at 1 the bitmap is cut to a centred square.
         */
        private int aspectRatio = 1;

        public RoundedDrawable(Bitmap bitmap, int radiusX, int radiusY, int inset) {
            this.radiusX = radiusX;
            this.radiusY = radiusY;
            this.inset = inset;

            // Example: a 200x100 bitmap has ratio 2, so a 100x100 square is cut from x offset 50;
            // a 100x200 bitmap takes the else branch and is cut from y offset 50.
            if ((float) bitmap.getWidth() / bitmap.getHeight() > aspectRatio) {
                int height = bitmap.getHeight();
                int width = height * aspectRatio;
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, 0, width, height);
            } else {
                int width = bitmap.getWidth();
                int height = width / aspectRatio;
                bitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - height) / 2, width, height);
            }
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            // Measured on the cropped square, not the original bitmap.
            sourceRect = new RectF(inset, inset, bitmap.getWidth() - inset, bitmap.getHeight() - inset);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            path = new Path();
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);

            // innerRect starts empty, so until the first bounds change draw() paints nothing.
            innerRect.set(inset, inset, bounds.width() - inset, bounds.height() - inset);

            Matrix matrix = new Matrix();
            // FILL scales each axis separately, so a non-square view stretches the square crop.
            matrix.setRectToRect(sourceRect, innerRect, Matrix.ScaleToFit.FILL);
            shader.setLocalMatrix(matrix);
        }

        @Override
        public void draw(Canvas canvas) {
            path.reset();
            // addRoundRect reads x/y radius pairs for top-left, top-right, bottom-right and
            // bottom-left, so radiusX rounds the top corners and radiusY the bottom ones, each
            // circularly.
            path.addRoundRect(innerRect, new float[] {
                    radiusX, radiusX, radiusX, radiusX, radiusY, radiusY, radiusY, radiusY
            }, Path.Direction.CCW);
            canvas.drawPath(path, paint);
        }

        @Override
        public int getOpacity() {
            // Pixels outside the rounded path stay transparent.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }
    }

    /**
     * Returns a grayscale copy of the bitmap.
     */
    private Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        // Saturation 0 makes every pixel gray as the original is drawn into a new ARGB_4444 bitmap
        // of the same size.
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }
}
