/*
 * Binds recommended-user records to swipe cards for a BaseCardAdapter card stack. The adapter
 * keeps its own list, which callers grow with addItems and which getCount and getItemAt read.
 * bindView fills one card view from the item at an index. It looks up server config and the
 * logged-in user's details through two services the constructor fetches from the activity. Every
 * visibility that bindView touches is set on each call, so rebinding a view that showed another
 * user carries over none of that user's flags.
 */
package com.sollenia.marriage.like;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineMarryUserDetailInfo;
import com.sollenia.marriage.bean.OnlineMarryUserInfo;
import com.sollenia.marriage.services.config.ConfigService;
import com.sollenia.marriage.services.login.LoginService;
import com.sollenia.marriage.utils.PickerUtils;
import com.sollenia.marriage.widgets.TagGroupView;
import com.sollenia.marriage.widgets.swipecard.BaseCardAdapter;

import java.util.ArrayList;
import java.util.List;

public class CardItemAdapter extends BaseCardAdapter<OnlineMarryUserInfo> {

    /**
     * Backing list for getCount and getItemAt. It changes only through addItems, or through
     * callers mutating the list that getItems hands out, since that method returns this same
     * instance.
     */
    private List<OnlineMarryUserInfo> items;

    private ConfigService configService;

    private LoginService loginService;

    public CardItemAdapter(Activity activity) {
        UIUtils.dip2px(320);
        items = new ArrayList<>();
        // Both services are fetched from the activity by string key and cast. bindView calls them
        // on every card, so they must be non-null by then.
        configService = (ConfigService) activity.getSystemService("service_config");
        loginService = (LoginService) activity.getSystemService("login_srv");
    }

    public void addItems(List<OnlineMarryUserInfo> userInfoList) {
        // Appends in order with no de-duplication; passing a null list throws.
        items.addAll(userInfoList);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_recommend_user_item;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the live list rather than a copy, so changes made through it alter what the adapter
     * counts and binds.
     */
    public List<OnlineMarryUserInfo> getItems() {
        return items;
    }

    @Override
    public void bindView(int i, View view) {
        // An index outside 0 to getCount() - 1 throws IndexOutOfBoundsException here.
        OnlineMarryUserInfo info = getItemAt(i);
        TextView tvUserName = (TextView) view.findViewById(R.id.tv_name);
        TextView tvLocation = (TextView) view.findViewById(R.id.tv_location);
        TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
        TextView tvAuthDesc = (TextView) view.findViewById(R.id.tv_auth_desc);
        ImageView ivPhoto = (ImageView) view.findViewById(R.id.iv_photo);
        ImageView ivAuthIcon = (ImageView) view.findViewById(R.id.iv_auth_icon);
        TagGroupView tagGroup = (TagGroupView) view.findViewById(R.id.tv_taggroupview);
        TextView tvAlbumNumber = (TextView) view.findViewById(R.id.tv_album_number);
        TextView tvLv = (TextView) view.findViewById(R.id.tv_lv);
        ImageView tvFang = (ImageView) view.findViewById(R.id.tv_fang);
        ImageView tvCar = (ImageView) view.findViewById(R.id.tv_cheliang);
        ImageView tvEdu = (ImageView) view.findViewById(R.id.tv_xueli);
        ImageView tvTrue = (ImageView) view.findViewById(R.id.tv_zhenren);
        TextView tvLocationTip = (TextView) view.findViewById(R.id.tv_location_tip);
        ImageView ivAuth = (ImageView) view.findViewById(R.id.iv_auth);
        view.findViewById(R.id.rl_image);

        tvUserName.setText(info.nickName);
        ImageFetcher.getInstance().display(info.headPhoto, ivPhoto, R.drawable.banner_default);
        tvAlbumNumber.setText(info.pictureNum + "");
        tvLv.setText("Lv." + info.levelNum);

        // the city is only shown when the server config enables it
        if (!TextUtils.isEmpty(configService.getConfig().switches) && configService.getConfig().switches.contains("showCity")) {
            if (TextUtils.isEmpty(info.liveCity)) {
                tvLocation.setVisibility(View.GONE);
                tvLocationTip.setVisibility(View.GONE);
            } else {
                tvLocation.setText(info.liveCity);
                tvLocation.setVisibility(View.VISIBLE);

                OnlineMarryUserDetailInfo userDetailInfo = loginService.getUserDetailInfo();
                // The tip shows only when the viewer's own city text contains the card user's city
                // as a substring. For example, a viewer city "Shanghai Pudong" and a card city
                // "Shanghai" show it, while the reverse does not.
                if (!TextUtils.isEmpty(userDetailInfo.liveCity) && userDetailInfo.liveCity.contains(info.liveCity)) {
                    tvLocationTip.setVisibility(View.VISIBLE);
                } else {
                    tvLocationTip.setVisibility(View.GONE);
                }
            }
        } else {
            tvLocation.setVisibility(View.GONE);
            tvLocationTip.setVisibility(View.GONE);
        }

        if (info.realNameAuth) {
            tvAuthDesc.setVisibility(View.VISIBLE);
        } else {
            tvAuthDesc.setVisibility(View.GONE);
        }

        // Only the exact status value 2 shows the icon; every other value hides it.
        if (info.authStatus == 2) {
            ivAuthIcon.setVisibility(View.VISIBLE);
        } else {
            ivAuthIcon.setVisibility(View.GONE);
        }

        // All four icons are hidden first, so the loop only has to turn on the ones present. Codes
        // other than 2, 3, 4 and 5 are ignored, and a repeated code is harmless.
        tvFang.setVisibility(View.GONE);
        tvCar.setVisibility(View.GONE);
        tvEdu.setVisibility(View.GONE);
        tvTrue.setVisibility(View.GONE);
        // show an icon for each verification the user has passed
        if (info.authenticationList != null) {
            for (int j = 0; j < info.authenticationList.size(); j++) {
                int type = info.authenticationList.get(j).authenticationType;
                if (type == 2) {
                    tvFang.setVisibility(View.VISIBLE);
                } else if (type == 3) {
                    tvCar.setVisibility(View.VISIBLE);
                } else if (type == 5) {
                    tvEdu.setVisibility(View.VISIBLE);
                } else if (type == 4) {
                    tvTrue.setVisibility(View.VISIBLE);
                }
            }
        }

        tagGroup.setCellTags(buildTags(info));
    }


    /**
     * Builds at most three tags in a fixed order: age with a 岁 suffix, height with cm, then a
     * constellation name. A zero or negative field is skipped, so a user with none of them gets an
     * empty list.
     */
    private List<TagGroupView.Cell> buildTags(OnlineMarryUserInfo info) {
        List<TagGroupView.Cell> cells = new ArrayList<TagGroupView.Cell>();

        if (info.age > 0) {

            cells.add(new TagGroupView.Cell(info.age + "岁"));
        }
        if (info.height > 0) {

            cells.add(new TagGroupView.Cell(info.height + "cm"));
        }
        if (info.constellation > 0) {

            // constellation is one-based: a value of 1 picks index 0 of the options. A value past
            // the list's size throws.
            cells.add(new TagGroupView.Cell(PickerUtils.getConstellationOptions(false).get(info.constellation - 1)));
        }

        return cells;
    }

    public OnlineMarryUserInfo getItemAt(int position) {
        return items.get(position);
    }
}
