/*
 * Hosts the registration data pages (sex, birthday, place, nickname) in a pager moved by a Next
 * button. Each press asks the current page's hasPairs. If it passes, that page's pairs are
 * appended to the shared params list and the pager moves on. On the last page, loadDefaultData(2)
 * starts the load, and onProcess posts every gathered pair to user/updateUserBaseInfo. onGet then
 * reloads the user detail, reports success to the caller and closes this screen.
 */
package com.sollenia.marriage.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.adapter.SimplePagerAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ToastUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.widgets.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class RegisterDataFragment extends UIFragment {

    @AttachViewId(R.id.viewpager)
    NoScrollViewPager viewPager;
    @AttachViewId(R.id.tv_next)
    TextView nextButton;
    /**
     * Gathers the pairs from every finished page in the order the pages were passed. The whole
     * list is the POST body sent from onProcess.
     */
    private ArrayList<KeyValuePair> params;
    private SimplePagerAdapter pagerAdapter;

    public RegisterDataFragment() {
        // Filled when the fragment is built, so goNext can append to it before any view exists.
        params = getParams();
    }

    @Override
    public String[] getFriendIds(Bundle args) {
        return new String[]{"main_refresh", "dynamic_refresh"};
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(1);
        // The second call leaves the fragment not slideable.
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_register_data, null);
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        // Runs after the upload returns. The user detail is refreshed before the caller is told
        // the result and this screen finishes.
        loadUserDetail();
        callSceneResult(true, null);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Swallows the back key, so the user cannot leave registration before the last page
            // uploads.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... args) {
        super.onProcess(action, loadType, args);
        String url = OnlineService.buildUrl("user/updateUserBaseInfo");
        DataAcquirer<BaseObject> ac = new DataAcquirer<>();
        // Posts the params list built up by goNext and returns the parsed result to the framework,
        // which then calls onGet.
        return ac.post(url, params, new BaseObject());
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        pagerAdapter = new SimplePagerAdapter(getChildFragmentManager());
        // Page order is set by the order of these adds. The last one added (nickname) is the page
        // that triggers the upload.
        List<RegisterBaseDataFragment> fragments = new ArrayList<>();
        fragments.add(BaseUIFragment.newFragment(getActivity(), RegisterDataSexFragment.class));
        fragments.add(BaseUIFragment.newFragment(getActivity(), RegisterDataBirthdayFragment.class));
        fragments.add(BaseUIFragment.newFragment(getActivity(), RegisterDataPlaceFragment.class));
        fragments.add(BaseUIFragment.newFragment(getActivity(), RegisterDataNameFragment.class));
        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });
    }

    private void goNext() {
        int position = viewPager.getCurrentItem();
        // Casts the adapter item back to the data page type so its pairs can be checked and read.
        RegisterBaseDataFragment dataFragment = (RegisterBaseDataFragment) pagerAdapter.getItem(position);
        if (dataFragment.hasPairs()) {
            params.addAll(dataFragment.getPairs());
            // With four pages, getCount() - 1 is 3. So pressing Next on the nickname page uploads,
            // and pressing it on any earlier page moves forward by one.
            if (position == pagerAdapter.getCount() - 1) {
                loadDefaultData(2);
            } else {
                viewPager.setCurrentItem(position + 1);
            }
        } else {
            // Shown when the current page reports no usable data, and the pager stays where it is.
            ToastUtils.showShort(getActivity(), "请先完善资料");
        }
    }
}
