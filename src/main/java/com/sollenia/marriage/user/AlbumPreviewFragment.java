/*
 * Shows a full-screen, swipeable preview of album images passed in through the fragment arguments.
 * onCreateImpl reads the image list, the starting index and a local flag. onViewCreatedImpl adds a
 * page listener that keeps the "n/total" title in step with the pager. It then attaches an adapter
 * that builds one black-backed ImageView per page and loads either a remote URL or a file path,
 * depending on the flag. Tapping any image closes the fragment.
 */
package com.sollenia.marriage.user;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.utils.ImageFetcher;
import com.sollenia.marriage.R;
import com.sollenia.marriage.main.UIFragment;

import java.util.ArrayList;

public class AlbumPreviewFragment extends UIFragment {

    @AttachViewId(R.id.viewpager)
    ViewPager pager;
    
    private ArrayList<String> albums = new ArrayList<String>();
    
    private int index;
    
    private boolean local;
    
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        
        // The keys "albums", "index" and "local" must match what the opener puts in the Bundle.
        // index is the zero-based page to show first.
        albums = (ArrayList<String>) getArguments().getSerializable("albums");
        index = getArguments().getInt("index");
        local = getArguments().getBoolean("local");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_album_preview,null);
    }
    
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // index + 1 is added as a number before the string concatenation starts, so index 2 of 5
        // images gives "3/5".
        getTitleBar().setTitle(index + 1+"/"+albums.size());
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                index = position;
                getTitleBar().setTitle(index + 1+"/"+albums.size());
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        FocusPagerAdapter adapter = new FocusPagerAdapter();
        pager.setAdapter(adapter);
        // Jumps to the starting image only after the adapter is set, because the pager has no
        // pages before that.
        pager.setCurrentItem(index);
    }

    class FocusPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is the ImageView itself, as returned by instantiateItem.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            ImageView view = new ImageView(getActivity());
            view.setBackgroundColor(Color.BLACK);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String url = albums.get(position);
            if(!local){
                ImageFetcher.getInstance().display(url, view, 0);
            }else{
                ImageFetcher.getInstance().display("file://"+url, view, R.drawable.banner_default);
            }
            container.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT		));
            view.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    finish();
                    
                }
            });

            return view;
        }
    }
}
