// Stand-in for RongCloud IM written for this project: an ImageView that shows a portrait from an
// address (file, content or resource addresses at once, http(s) ones loaded in the background).
package io.rong.imkit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncImageView extends ImageView {
    private String shown;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the image at url, or defaultResId (nothing when 0) while loading, on failure and for null. */
    public void setAvatar(final String url, final int defaultResId) {
        shown = url;
        if (defaultResId != 0) {
            setImageResource(defaultResId);
        } else {
            setImageDrawable(null);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            try {
                InputStream in = getContext().getContentResolver().openInputStream(Uri.parse(url));
                setImageBitmap(BitmapFactory.decodeStream(in));
                in.close();
            } catch (Exception ignored) {
            }
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(10000);
                    InputStream in = connection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    connection.disconnect();
                } catch (Exception ignored) {
                }
                final Bitmap loaded = bitmap;
                if (loaded != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (url.equals(shown)) {
                                setImageBitmap(loaded);
                            }
                        }
                    });
                }
            }
        }, "rong-avatar").start();
    }
}
