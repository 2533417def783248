/*
 * Shows URL images in a ViewPager and advances one page every three seconds on the main thread.
 * setImages and setOnBannerListener only store data. start builds a fresh adapter, returns to the
 * first page and schedules the nextPage Runnable, which posts itself again after every run until
 * the view is detached. Each page is an ImageView loaded through ImageFetcher with a default
 * drawable, and it reports its position when clicked.
 */
package com.sollenia.marriage.widgets.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solsabex.framework.utils.ImageFetcher;
import com.sollenia.marriage.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner of pictures loaded by URL that turns to the next one every few seconds.
 */
public class BannerView extends FrameLayout {

    private static final long DELAY_MILLIS = 3000;

    private final ViewPager viewPager;
    /**
     * A main-looper handler makes the timed page changes run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<String> images = new ArrayList<String>();
    private OnBannerListener bannerListener;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (images.size() > 1) {
                // The modulo wraps the banner around. With 4 images on page 3, (3 + 1) % 4 = 0
                // brings back the first picture. With one image or none, the page stays, but the
                // Runnable still reschedules itself.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % images.size(), true);
            }
            handler.postDelayed(this, DELAY_MILLIS);
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BannerView setImages(List<String> urls) {
        // The list is copied, so later changes to the caller's list don't reach the pager. New
        // images appear only after start builds a new adapter.
        images = new ArrayList<String>(urls);
        return this;
    }

    public BannerView setOnBannerListener(OnBannerListener listener) {
        this.bannerListener = listener;
        return this;
    }

    /**
     * Shows the pictures from the first one and starts turning them.
     */
    public void start() {
        viewPager.setAdapter(new BannerAdapter());
        viewPager.setCurrentItem(0, false);
        // Removing any pending run first keeps a single nextPage chain, so calling start twice
        // doesn't page twice as fast.
        handler.removeCallbacks(nextPage);
        handler.postDelayed(nextPage, DELAY_MILLIS);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the self-repeating Runnable when the view leaves the window. After reattaching,
        // paging resumes only when start is called again.
        handler.removeCallbacks(nextPage);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageFetcher.getInstance().display(images.get(position), imageView, R.drawable.banner_default);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bannerListener != null) {
                        // position is captured per page and indexes the list given to setImages.
                        bannerListener.onBannerClick(position);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
