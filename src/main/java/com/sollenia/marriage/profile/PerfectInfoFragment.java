/*
 * Hosts the profile completion screen. It has a header with name, ID, follower count and head
 * photo, and a two-page ViewPager (details, album) whose tab highlights follow the current page.
 * After the view is created it binds cached user details or asks LoginService to refresh them,
 * then requests the head-photo authentication status. A chosen photo is posted for authentication,
 * and on success the status is requested again. An approved photo that differs from the stored
 * head photo triggers a user detail reload. onUserInfoChange rebinds the header whenever new
 * details are delivered.
 */
package com.sollenia.marriage.profile;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.adapter.SimplePagerAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UiThreadHandler;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.MediaUploadItem;
import com.sollenia.marriage.bean.OnlineAuthStatusInfo;
import com.sollenia.marriage.bean.OnlineMarryUserDetailInfo;
import com.sollenia.marriage.bean.UserItem;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.modules.ChoosePhotoDialog;
import com.sollenia.marriage.services.login.LoginService;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PerfectInfoFragment extends UIFragment implements View.OnClickListener {

    @AttachViewId(R.id.viewpager)
    ViewPager viewPager;
    @AttachViewId(R.id.tv_info)
    TextView infoTab;
    @AttachViewId(R.id.iv_info)
    View infoIndicator;
    @AttachViewId(R.id.tv_album)
    TextView albumTab;
    @AttachViewId(R.id.iv_album)
    View albumIndicator;
    @AttachViewId(R.id.tv_name)
    TextView nameText;
    @AttachViewId(R.id.tv_identify)
    TextView identifyText;
    @AttachViewId(R.id.tv_auth_status)
    TextView authStatusText;
    @AttachViewId(R.id.iv_head)
    ImageView headImage;
    @AttachViewId(R.id.tv_follows)
    TextView followsText;

    @SystemService("login_srv")
    LoginService loginService;

    /**
     * Current user details; null until LoginService has them, and replaced on every
     * onUserInfoChange.
     */
    private OnlineMarryUserDetailInfo userDetail;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

        setSlideable(true);
        setTitleStyle(1);
        setStatusBarEnabled(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_perfect_info, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The order of this list fixes the page indexes: 0 is the details page and 1 the album
        // page. selectTab, onClick and the page listener all rely on these indexes.
        SimplePagerAdapter adapter = new SimplePagerAdapter(getChildFragmentManager());
        List<BaseUIFragment> list = new ArrayList<>();
        PerfectInfoDetailFragment detailFragment =
                BaseUIFragment.newFragment(getActivity(), PerfectInfoDetailFragment.class);
        PerfectInfoAlbumFragment albumFragment =
                BaseUIFragment.newFragment(getActivity(), PerfectInfoAlbumFragment.class);
        list.add(detailFragment);
        list.add(albumFragment);
        adapter.setFragments(list);
        viewPager.setAdapter(adapter);
        // The listener keeps tab highlighting in sync for swipes and for the setCurrentItem calls
        // in onClick. The info tab is selected by hand because the initial page is not reported
        // through onPageSelected.
        viewPager.addOnPageChangeListener(pageChangeListener);
        infoTab.setSelected(true);
        view.findViewById(R.id.rl_album).setOnClickListener(this);
        view.findViewById(R.id.rl_info).setOnClickListener(this);
        view.findViewById(R.id.tv_select_album).setOnClickListener(this);
        view.findViewById(R.id.iv_name_edit).setOnClickListener(this);
        view.findViewById(R.id.iv_back).setOnClickListener(this);

        userDetail = loginService.getUserDetailInfo();
        // Without cached details only a refresh is requested; the header is filled later, when
        // onUserInfoChange supplies details.
        if (userDetail == null) {
            loginService.refreshUserDetailInfo();
        } else {
            bindUserInfo();
        }
        // The auth status is requested on every view creation, whether or not details were cached.
        loadData(CONTEXT_GET_AUTH_STATUS, 2);
    }

    /**
     * Needs a non-null userDetail. An empty nick name shows a placeholder instead, and the like
     * count is formatted through StringUtils.formatDecimal.
     */
    private void bindUserInfo() {
        if (TextUtils.isEmpty(userDetail.nickName)) {
            nameText.setText("\u672a\u586b\u5199");
        } else {
            nameText.setText(userDetail.nickName);
        }
        identifyText.setText("ID:" + userDetail.userId);
        followsText.setText(StringUtils.formatDecimal(userDetail.likeUserNum));
    }

    /**
     * Position 0 highlights the info tab and shows its indicator; any other position selects the
     * album tab, so only the two pages are handled.
     */
    private void selectTab(int position) {
        if (position == 0) {
            infoTab.setSelected(true);
            albumTab.setSelected(false);
            infoIndicator.setVisibility(View.VISIBLE);
            albumIndicator.setVisibility(View.GONE);
        } else {
            infoTab.setSelected(false);
            albumTab.setSelected(true);
            infoIndicator.setVisibility(View.GONE);
            albumIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_info:
                // Scrolls smoothly to the page; the tab highlight itself is updated by the page
                // listener.
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.rl_album:
                viewPager.setCurrentItem(1, true);
                break;
            case R.id.tv_select_album:
                ChoosePhotoDialog dialog = (ChoosePhotoDialog) DialogUtils.createUploadPhotoDialog(getActivity(), 2,
                        1, new DialogUtils.OnUploadPhotoListener() {
                            @Override
                            public void onPhotoUploaded(MediaUploadItem item) {

                            }

                            @Override
                            public void onPhotosSelected(List<String> filePaths) {
                                // Only the first selected path is used. It becomes params[0],
                                // which onProcess posts as the pictureUrl parameter;
                                // onPhotoUploaded does nothing, so uploads start only from this
                                // callback.
                                if (filePaths != null && filePaths.size() > 0) {
                                    loadData(CONTEXT_UPLOAD_PHOTO, 2, filePaths.get(0));
                                }
                            }
                        });
                dialog.show(this);
                break;
            case R.id.iv_name_edit:
                // 姓名
                EditSignFragment signFragment = BaseUIFragment.newFragment(
                        getActivity(), EditSignFragment.class);
                Bundle bundle = new Bundle();
                // The same EditSignFragment opens with type 1 from PerfectInfoDetailFragment; type
                // 2 here tells the name edit apart.
                bundle.putInt("type", 2);
                signFragment.setArguments(bundle);
                showFragment(signFragment);
                break;
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Action codes shared by loadData, onProcess and onGet; they must stay distinct because both
     * handlers branch on them.
     */
    private static final int CONTEXT_GET_AUTH_STATUS = 1;
    private static final int CONTEXT_UPLOAD_PHOTO = 2;

    @Override
    public BaseObject onProcess(int action, int loadType, Object... params) {
        super.onProcess(action, loadType, params);
        // Dispatches on the action. Any other action returns null.
        if (action == CONTEXT_GET_AUTH_STATUS) {
            // The status query sends only the common getParams values plus authenticationType "7",
            // the same type the upload sends.
            final String url = OnlineService.buildUrl("/user/userAuthenticationStatus");
            ArrayList<KeyValuePair> pairs = getParams();
            pairs.add(new KeyValuePair("authenticationType", "7"));
            DataAcquirer<OnlineAuthStatusInfo> acquirer = new DataAcquirer<>();
            OnlineAuthStatusInfo authStatusInfo = acquirer.post(url, pairs, new OnlineAuthStatusInfo());
            return authStatusInfo;
        } else if (action == CONTEXT_UPLOAD_PHOTO) {
            // The chosen path is sent as pictureUrl. The BaseObject reply is only a success
            // signal: onGet ignores its content and requests the status again.
            final String url = OnlineService.buildUrl("user/headPhotoAuthentication");
            ArrayList<KeyValuePair> pairs = getParams();
            pairs.add(new KeyValuePair("pictureUrl", (String) params[0]));
            pairs.add(new KeyValuePair("authenticationType", "7"));
            DataAcquirer<BaseObject> acquirer = new DataAcquirer<>();
            BaseObject obj = acquirer.post(url, pairs, new BaseObject());
            return obj;
        }
        return null;
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        if (action == CONTEXT_GET_AUTH_STATUS) {
            // The cast holds because the status branch of onProcess always returns an
            // OnlineAuthStatusInfo.
            showAuthStatus((OnlineAuthStatusInfo) result);
        } else if (action == CONTEXT_UPLOAD_PHOTO) {
            // 上传成功， 刷新一下认证状态
            loadData(CONTEXT_GET_AUTH_STATUS, 2);
        }
    }

    @Override
    public void onUserInfoChange(UserItem userItem) {
        super.onUserInfoChange(userItem);
        userDetail = userItem.detailInfo;
        // Stores the new details, then posts the header rebind through UiThreadHandler.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                bindUserInfo();
            }
        });
    }

    private void showAuthStatus(OnlineAuthStatusInfo data) {
        // The authenticated picture is drawn first even when its URL is empty; in that case the
        // else branch below falls back to the stored head photo.
        ImageFetcher.getInstance().display(data.pictureUrl, headImage, 0);
        // Example: a non-empty URL with status 0 shows the pending text, status 1 hides the label,
        // and any other status, such as 2, shows the failure text.
        if (!TextUtils.isEmpty(data.pictureUrl)) {
            // 显示审核
            if (data.status == 0) {
                // 审核中
                authStatusText.setText("\u5ba1\u6838\u4e2d");
                authStatusText.setVisibility(View.VISIBLE);
            } else if (data.status == 1) {
                // 审核成功
                authStatusText.setVisibility(View.GONE);
                // 如果用户头像更新了， 重新拉取一下数据
                if (userDetail == null || !TextUtils.equals(userDetail.headPhoto, data.pictureUrl)) {
                    loadUserDetail();
                }
            } else {
                // 审核失败
                authStatusText.setText("\u5ba1\u6838\u5931\u8d25");
                authStatusText.setVisibility(View.VISIBLE);
            }
        } else {
            // 不显示认证
            authStatusText.setVisibility(View.GONE);
            if (userDetail != null) {
                ImageFetcher.getInstance().display(userDetail.headPhoto, headImage, 0);
            }
        }
    }
}
