/*
 * Shows how complete the current user's profile is. It counts filled fields in three groups
 * (basic, detailed, mate standard) plus the personal signature, then shows each group's count and
 * an overall percentage. It also lists basic-info tags and gifts, and opens an editor fragment for
 * each group. Data comes from LoginService when the view is created and is replaced whenever
 * onUserInfoChange delivers a new detail object. The screen is rebound after the WeChat lookup
 * finishes, because the stored WeChat value counts toward basic info. Each bind recomputes every
 * count from userDetail.
 */
package com.sollenia.marriage.profile;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.AccuracGridView;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UiThreadHandler;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineGiftInfo;
import com.sollenia.marriage.bean.OnlineMarryUserDetailInfo;
import com.sollenia.marriage.bean.OnlineWechatInfo;
import com.sollenia.marriage.bean.UserItem;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.services.login.LoginService;
import com.sollenia.marriage.user.GiftAdapter;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.utils.PickerUtils;
import com.sollenia.marriage.widgets.TagGroupView;

import java.util.ArrayList;
import java.util.List;

/**
 * 完善资料
 */
public class PerfectInfoDetailFragment extends UIFragment implements View.OnClickListener {

    @AttachViewId(R.id.pb_progressbar)
    ProgressBar progressBar;
    @AttachViewId(R.id.tv_progress)
    TextView progressText;
    @AttachViewId(R.id.tv_basics)
    TextView basicsText;
    @AttachViewId(R.id.tag_group)
    TagGroupView tagGroup;
    @AttachViewId(R.id.tv_sign)
    TextView signText;
    @AttachViewId(R.id.tv_detail)
    TextView detailText;
    @AttachViewId(R.id.tv_standard)
    TextView standardText;
    @AttachViewId(R.id.gift_gridview)
    AccuracGridView giftGridView;
    @AttachViewId(R.id.tv_desc)
    TextView descText;

    @SystemService("login_srv")
    LoginService loginService;

    /**
     * Detail object of the logged-in user; null until LoginService has one, and replaced on every
     * onUserInfoChange. Binding only happens while it is non-null.
     */
    private OnlineMarryUserDetailInfo userDetail;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_perfect_info_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        view.findViewById(R.id.tv_basics_edit).setOnClickListener(this);
        view.findViewById(R.id.tv_sign_edit).setOnClickListener(this);
        view.findViewById(R.id.tv_detail_edit).setOnClickListener(this);
        view.findViewById(R.id.tv_standard_edit).setOnClickListener(this);
        // Binds at once if cached details exist; otherwise the screen stays unbound until
        // onUserInfoChange or a WeChat reply arrives while userDetail is non-null.
        userDetail = loginService.getUserDetailInfo();
        if (userDetail != null) {
            bindUserInfo();
        }

        // 拉取微信信息
        loadDefaultData(CONTEXT_GET_WECHAT);
    }

    /**
     * Rebuilds every counter, the tag list and the gift adapter from local variables on each call,
     * so repeated calls after the WeChat reply or a user change never accumulate. Callers invoke
     * it only with a non-null userDetail.
     */
    private void bindUserInfo() {
        // 高亮描述中的128
        String desc = descText.getText().toString();
        // Colors the first occurrence of "128" in the layout-supplied description; the end index
        // index + 3 is the length of that substring.
        int index = desc.indexOf("128");
        SpannableString s = new SpannableString(desc);
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_main)), index, index + 3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        descText.setText(s);
        // 个性签名
        signText.setText(userDetail.introduction);

        // 基本资料
        List<TagGroupView.Cell> cells = new ArrayList<>();
        // Eight checks feed this counter, matching the /8 denominator shown below. Only age,
        // height, education, income and marital status also produce a tag cell; home city, WeChat
        // and name just count.
        int basics = 0;
        if (userDetail.age > 0) {
            // 年龄
            basics++;
            TagGroupView.Cell cell1 = new TagGroupView.Cell(userDetail.age + "\u5c81");
            cells.add(cell1);
        }
        if (userDetail.height > 0) {
            // 身高
            basics++;
            TagGroupView.Cell cell2 = new TagGroupView.Cell(userDetail.height + "cm");
            cells.add(cell2);
        }
        if (userDetail.education > 0) {
            // 学历
            basics++;
            TagGroupView.Cell cell3 = new TagGroupView.Cell(
                    PickerUtils.getEducationOptions().get(userDetail.education - 1));
            cells.add(cell3);
        }
        if (userDetail.yearIncome > 0) {
            basics++;
            // 月收入
            TagGroupView.Cell cell4 = new TagGroupView.Cell(
                    PickerUtils.getIncomeOptions(false).get(userDetail.yearIncome - 1));
            cells.add(cell4);
        }

        if (!TextUtils.isEmpty(userDetail.idCardCity)) {
            basics++;
            // 故乡
        }
        if (userDetail.marryStatus > 0) {
            // 婚史
            basics++;
            TagGroupView.Cell cell5 = new TagGroupView.Cell(
                    PickerUtils.getMaritalStatusOptions(false).get(userDetail.marryStatus - 1));
            cells.add(cell5);
        }
        // WeChat is read from the current user item rather than userDetail; onGet fills that
        // field, which is why the WeChat reply triggers a rebind.
        if (!TextUtils.isEmpty(getUserItem().wechat)) {
            basics++;
            // 微信
        }
        if (!TextUtils.isEmpty(userDetail.nickName)) {
            basics++;
            // 姓名
        }
        basicsText.setText("\u57fa\u672c\u8d44\u6599(" + basics + "/8)");

        // 详细资料
        int detail = 0;
        // Eight fields feed this counter, matching the /8 shown; none of them adds a tag cell.
        if (userDetail.houseCar > 0) {
            // 房车
            detail++;
        }
        if (!TextUtils.isEmpty(userDetail.nation)) {
            // 民族
            detail++;
        }
        if (!TextUtils.isEmpty(userDetail.zodiac)) {
            // 生肖
            detail++;
        }
        if (userDetail.constellation > 0) {
            // 星座
            detail++;
        }
        if (!TextUtils.isEmpty(userDetail.bloodType)) {
            // 血型
            detail++;
        }
        if (userDetail.hasChildren > 0) {
            // 子女情况
            detail++;
        }
        if (userDetail.housePlan > 0) {
            // 买房计划
            detail++;
        }
        if (userDetail.carPlan > 0) {
            // 买车计划
            detail++;
        }
        detailText.setText("\u8be6\u7ec6\u8d44\u6599(" + detail + "/8)");

        // 择偶标准
        int standard = 0;
        // A missing mate-selection object leaves the standard count at 0; otherwise each of the
        // ten positive fields adds one, matching the /10 shown.
        if (userDetail.userMateSelection != null) {
            if (userDetail.userMateSelection.startAge > 0) {
                standard++;
            }
            if (userDetail.userMateSelection.startHeight > 0) {
                standard++;
            }
            if (userDetail.userMateSelection.yearIncome > 0) {
                standard++;
            }
            if (userDetail.userMateSelection.education > 0) {
                standard++;
            }
            if (userDetail.userMateSelection.marryStatus > 0) {
                standard++;
            }
            if (userDetail.userMateSelection.liveCityId > 0) {
                standard++;
            }
            if (userDetail.userMateSelection.idCardCityId > 0) {
                standard++;
            }
            if (userDetail.userMateSelection.house > 0) {
                standard++;
            }
            if (userDetail.userMateSelection.hasChildren > 0) {
                standard++;
            }
            if (userDetail.userMateSelection.car > 0) {
                standard++;
            }
        }
        standardText.setText("\u62e9\u5076\u6807\u51c6(" + standard + "/10)");

        // 完成度计算
        int totalComplete = basics + detail + standard;
        // 26 is 8 basic + 8 detail + 10 standard, and a non-empty signature adds one to both the
        // done count and the total. Example: 5 basic, 3 detail, 4 standard and a signature give 13
        // of 27, and 13*100/27 in integer division shows 48%; without the signature it is
        // 12*100/26 = 46%.
        int totalCount = 26;
        if (!TextUtils.isEmpty(userDetail.introduction)) {
            totalComplete++;
            totalCount = 27;
        }
        progressBar.setMax(totalCount);
        progressBar.setProgress(totalComplete);
        progressText.setText((totalComplete * 100 / totalCount) + "%");

        // 标签列表
        tagGroup.setCellTags(cells);

        // 礼物列表
        List<OnlineGiftInfo> list = userDetail.giftList;
        // A fresh GiftAdapter is built on every bind and replaces the previous one in the grid.
        SingleTypeAdapter<OnlineGiftInfo> adapter = new GiftAdapter(getActivity());
        adapter.setItems(list);
        giftGridView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Each edit link opens its own editor. The signature editor is the same EditSignFragment
        // that PerfectInfoFragment opens for the name, told apart by the "type" argument: 1 here
        // and 2 there.
        switch (v.getId()) {
            case R.id.tv_basics_edit:
                showFragment(BaseUIFragment.newFragment(getActivity(), BasicsEditFragment.class));
                break;
            case R.id.tv_sign_edit:
                // 个性签名
                EditSignFragment signFragment = BaseUIFragment.newFragment(
                        getActivity(), EditSignFragment.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                signFragment.setArguments(bundle);
                showFragment(signFragment);
                break;
            case R.id.tv_detail_edit:
                showFragment(BaseUIFragment.newFragment(getActivity(), DetailInfoFragment.class));
                break;
            case R.id.tv_standard_edit:
                showFragment(BaseUIFragment.newFragment(getActivity(), StandardInfoFragment.class));
                break;
        }
    }

    /**
     * Action code passed to loadDefaultData in onViewCreatedImpl; onProcess ignores the action, so
     * this value does not change the request.
     */
    private static final int CONTEXT_GET_WECHAT = 2;

    /**
     * Every load in this fragment posts the WeChat request whatever the action.
     * CONTEXT_GET_WECHAT is the only load started here.
     */
    @Override
    public BaseObject onProcess(int action, int loadType, Object... params) {
        super.onProcess(action, loadType, params);
        // The request identifies the user by the current user item's userId, appended to the
        // common parameters returned by getParams.
        final String url = OnlineService.buildUrl("user/getUserWeixin");
        ArrayList<KeyValuePair> pairs = getParams();
        pairs.add(new KeyValuePair("userId", getUserItem().userId));
        DataAcquirer<OnlineWechatInfo> acquirer = new DataAcquirer<>();
        OnlineWechatInfo wechatInfo = acquirer.post(url, pairs, new OnlineWechatInfo());
        return wechatInfo;
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        // 更新微信
        OnlineWechatInfo info = (OnlineWechatInfo) result;
        // The result is cast to OnlineWechatInfo because onProcess only ever returns that type.
        // The value is written to the current user and persisted, then the screen is rebound so
        // the basic count includes it.
        getUserItem().wechat = info.wechat;
        loginService.saveCurrentUser();
        if (userDetail != null) {
            bindUserInfo();
        }
    }

    @Override
    public void onFail(int action, int loadType, BaseObject result, Object... params) {
        // A failed WeChat lookup only switches to the content view; the basic count keeps using
        // whatever WeChat value the user item already holds.
        showContent();
    }

    @Override
    public void onUserInfoChange(UserItem userItem) {
        super.onUserInfoChange(userItem);
        // userDetail is replaced on the calling thread, but the bind is posted through
        // UiThreadHandler and checks for null when it runs, so a user item without details skips
        // binding.
        userDetail = userItem.detailInfo;
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (userDetail != null) {
                    bindUserInfo();
                }
            }
        });
    }
}
