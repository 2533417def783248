/*
 * Shows the VIP purchase dialog: a looping carousel of benefit pages with dot indicators, a grid
 * of membership products, an optional invite-code box and a choice between two payment methods.
 * onViewCreatedImpl wires the click handlers and starts the product-list load (action 1). It also
 * reads the optional "inviteCode" and "index" arguments. onProcess runs the network request for
 * each action, and onGet/onFail apply the results to the views. Action 2 checks the invite code;
 * it starts after the product list arrives, or whenever the edited code reaches six characters.
 * The pay button hands the selected product, payType and code text to PayService, whose listener
 * (added in onViewCreatedImpl, removed in onDestroyImpl) drives the loading view and the result
 * dialog.
 */
package com.sollenia.marriage.modules;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineProductListInfo;
import com.sollenia.marriage.services.pay.OnPayResultListener;
import com.sollenia.marriage.services.pay.PayService;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.OnlineService;

import java.util.ArrayList;
import java.util.List;

public class MemberDialog extends BaseDialogFragment implements View.OnClickListener {

    @AttachViewId(R.id.gridview)
    GridView gridView;
    @AttachViewId(R.id.ll_indicator)
    LinearLayout indicatorLayout;
    @AttachViewId(R.id.viewpager)
    ViewPager viewPager;
    @AttachViewId(R.id.rl_invite)
    View inviteView;
    @AttachViewId(R.id.et_code)
    EditText codeEdit;
    @AttachViewId(R.id.tv_discount)
    TextView discountText;
    @AttachViewId(R.id.tv_go_pay)
    TextView goPayText;

    @AttachViewId(R.id.iv_ali_selector)
    ImageView aliSelector;
    @AttachViewId(R.id.iv_wx_selector)
    ImageView wxSelector;

    /**
     * Invite code from the arguments; only when it is non-empty does the dialog show the invite
     * box, attach the text watcher and run the code check after the product list loads.
     */
    private String inviteCode;
    /**
     * Carousel page to open on, from the "index" argument; it stays 0 when there are no arguments.
     */
    private int index;
    /**
     * Set when a code check succeeds or the edited code reaches six characters, and cleared on
     * failure or on any other length; grid taps refresh the coin text only while this flag and
     * inviteCode are both set.
     */
    private boolean discountLoaded = false;

    private MemberProductAdapter productAdapter;
    /**
     * Dismissed by MemberDialogTypeSelector once it has written payType.
     */
    DialogFragment typeDialog;
    /**
     * Set to 2 on every view creation; updatePayType treats any value other than 1 the same as 2.
     */
    int payType;    //1是微信，2是支付宝

    @SystemService("service_pay")
    PayService payService;

    /**
     * The three item arrays are read in parallel at carousel position modulo their length, so they
     * must keep the same order and size; itemBackgrounds.length also decides the dot count and
     * whether the pager loops.
     */
    private final int[] itemBackgrounds = {R.drawable.bg_member_item_1, R.drawable.bg_member_item_2, R.drawable.bg_member_item_3,
            R.drawable.bg_member_item_4, R.drawable.bg_member_item_5};

    private final String[] itemTitles = {"把握机会抓住缘分", "尊享会员专属标识", "随心所欲无限畅聊", "在线状态了然于心", "充多得多九币狂送"};

    private final String[] itemDescriptions = {"解锁喜欢我的，不错过每一个喜欢你的TA", "专属会员标识，彰显最贵身份", "自由沟通交流，随时了解对方",
            "查看对方状态，掌握每个时机", "充多少得多少，九九币十倍送您"};

    @Override
    protected int getWinsHorizontalMarginDp() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_go_pay:
                // Pays for the product currently marked in the grid, and passes the edit box's
                // text rather than inviteCode, so a code the user retyped is the one sent.
                OnlineProductListInfo.ProductInfo productInfo = productAdapter.getSelectedProduct();
                openPayFragment(productInfo, codeEdit.getText().toString());
                break;
            case R.id.iv_edit:
                codeEdit.requestFocus();
                break;
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.rl_pay_type_ali:
                // Both payment rows only store payType and refresh the radio icons; the value is
                // read when the pay button is pressed.
                payType = 2;
                updatePayType();
                break;
            case R.id.rl_pay_type_wechat:
                payType = 1;
                updatePayType();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Pairs with the addListener call at the end of onViewCreatedImpl, so the pay service
        // stops calling into this destroyed dialog.
        payService.getObserver().removeListener(payResultListener);
    }

    @Override
    public void onFail(int action, int loadType, BaseObject result, Object... params) {
        super.onFail(action, loadType, result, params);
        // A failed code check empties the coin text and clears discountLoaded, so later grid taps
        // do not write it back.
        if (action == 2) {
            discountText.setText("");
            discountLoaded = false;
        }
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        if (action == 1) {
            OnlineProductListInfo productListInfo = (OnlineProductListInfo) result;
            // setItems also preselects the last product, which is the one getSelectedProduct
            // returns for the coin text here.
            productAdapter.setItems(productListInfo.productList);
            discountText.setText("(双方各得" + productAdapter.getSelectedProduct().giveCoinNum + "九九币)");
            // Only a code that came in the arguments triggers the check after the list arrives.
            if (!TextUtils.isEmpty(inviteCode))
                loadData(2, 2);
        } else if (action == 2) {
            discountLoaded = true;
        }
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... params) {
        super.onProcess(action, loadType, params);
        if (action == 1) {
            String url = OnlineService.buildUrl("product/productList");
            List<KeyValuePair> paras = new ArrayList<KeyValuePair>();
            paras.add(new KeyValuePair("token", BaseApp.getUserInfo().token));
            paras.add(new KeyValuePair("productType", "2"));
            OnlineProductListInfo productListInfo = new DataAcquirer<OnlineProductListInfo>().post(
                    url, paras, new OnlineProductListInfo());
            return productListInfo;
        } else if (action == 2) {
            String url = OnlineService.buildUrl("user/checkInviteCode");
            List<KeyValuePair> paras = new ArrayList<KeyValuePair>();
            paras.add(new KeyValuePair("token", BaseApp.getUserInfo().token));
            // Reads the edit box rather than inviteCode, so a code the user has changed is the one
            // checked.
            paras.add(new KeyValuePair("inviteCode", codeEdit.getText().toString()));
            BaseObject commonResultInfo = new DataAcquirer<BaseObject>().post(
                    url, paras, new BaseObject());
            return commonResultInfo;
        }
        return null;
    }

    @Override
    public void onViewCreatedImpl(View mainView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(mainView, savedInstanceState);

        mainView.findViewById(R.id.iv_close).setOnClickListener(this);
        mainView.findViewById(R.id.tv_go_pay).setOnClickListener(this);
        mainView.findViewById(R.id.rl_pay_type_ali).setOnClickListener(this);
        mainView.findViewById(R.id.rl_pay_type_wechat).setOnClickListener(this);
        mainView.findViewById(R.id.iv_edit).setOnClickListener(this);

        productAdapter = new MemberProductAdapter(getActivity());
        gridView.setAdapter(productAdapter);
        // Starts the product-list request (action 1) right after the adapter is attached to the
        // grid.
        loadData(1, 1);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Moves the selection and redraws the grid, then refreshes the coin count only
                // when a code exists and its check is marked as loaded.
                productAdapter.selectPosition(position);
                if (!TextUtils.isEmpty(inviteCode) && discountLoaded) {
                    discountText.setText("(双方各得" + productAdapter.getSelectedProduct().giveCoinNum + "九九币)");
                }
            }
        });

        FocusPagerAdapter adapter = new FocusPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // Keeps three pages on each side of the current one alive instead of rebuilding them while
        // swiping.
        viewPager.setOffscreenPageLimit(3);
        // One dot per benefit page, whatever count the looping pager reports.
        showIndicators(itemBackgrounds.length);

        if (getArguments() != null) {
            inviteCode = getArguments().getString("inviteCode");
            index = getArguments().getInt("index", 0);
            if (!TextUtils.isEmpty(inviteCode)) {
                codeEdit.setText(inviteCode);
                inviteView.setVisibility(View.VISIBLE);
                // The watcher is attached only when a code arrived in the arguments, so a dialog
                // opened without one never runs the check.
                codeEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Exactly six characters starts a check and sets the flag at once; any
                        // other length clears the coin text and resets the button label to the
                        // selected product's price.
                        if (s.length() == 6) {
                            loadData(2, 2);
                            discountLoaded = true;
                        } else {
                            discountLoaded = false;
                            discountText.setText("");
                            goPayText.setText("立即开通VIP会员(" + productAdapter.getSelectedProduct().price + ")");
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Repeats the reset for codes shorter than six; codes longer than six are
                        // handled only by onTextChanged.
                        if (s.length() < 6) {
                            discountText.setText("");
                            goPayText.setText("立即开通VIP会员(" + productAdapter.getSelectedProduct().price + ")");
                        }
                    }
                });
            } else {
                inviteView.setVisibility(View.GONE);
            }
        }
        // The pager can show any position, while selectIndicator reduces index modulo the dot
        // count; for example, index 6 with five dots shows page 6 % 5 = 1 and highlights dot 1.
        viewPager.setCurrentItem(index, true);
        selectIndicator(index);
        // Every time the view is created, payment starts on value 2 (the ali row), and the icons
        // are drawn to match.
        payType = 2;
        updatePayType();
        // Registered here and removed in onDestroyImpl; while registered, it receives the status
        // and result of the payment started by the pay button.
        payService.getObserver().addListener(payResultListener);
    }

    /**
     * The outcome does not come back from this call; it arrives through payResultListener.
     */
    public void openPayFragment(OnlineProductListInfo.ProductInfo productInfo, String inviteCode) {
        payService.payProduct(getActivityIn(), productInfo, payType, inviteCode);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The position can be far beyond the page count; selectIndicator maps it back onto a
            // dot.
            selectIndicator(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Builds each carousel page on demand from the three arrays. With more than one background, it
     * reports Integer.MAX_VALUE pages so swiping never reaches an end. Each position shows item
     * position % 5; for example, position 7 shows item 2.
     */
    class FocusPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added to the container and returned as
            // the page's key object.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            if (itemBackgrounds.length == 1)
                return 1;
            else
                return Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(getActivityIn(), R.layout.layout_member_welfare_item, null);
            View layoutView = view.findViewById(R.id.rl_item_bg);
            TextView titleText = (TextView) view.findViewById(R.id.tv_title);
            TextView descText = (TextView) view.findViewById(R.id.tv_desc);

            // The modulo maps the endless position range back onto the five entries.
            layoutView.setBackgroundResource(itemBackgrounds[position % itemBackgrounds.length]);
            titleText.setText(itemTitles[position % itemTitles.length]);
            descText.setText(itemDescriptions[position % itemDescriptions.length]);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself serves as the key object, so identity comparison is enough.
            return view == object;
        }
    }

    /**
     * Rebuilds the dot row from scratch: it removes old dots, then adds count image views with 3dp
     * margins on each side, each marked selected until selectIndicator runs.
     */
    private void showIndicators(int count) {
        indicatorLayout.setVisibility(View.VISIBLE);
        indicatorLayout.removeAllViews();
        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ivParams.leftMargin = UIUtils.dip2px(3);
        ivParams.rightMargin = ivParams.leftMargin;
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setSelected(true);
            imageView.setImageResource(R.drawable.pager_hint_dot_v1);
            indicatorLayout.addView(imageView, ivParams);
        }
    }

    private void selectIndicator(int index) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            View view = indicatorLayout.getChildAt(i);
            // Taking the index modulo the child count lets raw pager positions map onto the dot
            // row.
            if (i == index % indicatorLayout.getChildCount()) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
    }

    OnPayResultListener payResultListener = new OnPayResultListener() {
        @Override
        public void onStatusChanged(int status) {
            // Status 0 shows the plain loading view, 2 and 3 show it with a payment-status query
            // message, and 1 and 4 bring the content back; any other value leaves the view as it
            // is.
            switch (status) {
                case 0:
                    getLoadingView().showLoading();
                    break;
                case 1:
                case 4:
                    showContent();
                    break;
                case 2:
                case 3:
                    getLoadingView().showLoading("正在查询支付状态");
                    break;
            }
        }

        @Override
        public void onPayFinished(boolean isSuccess) {
            // A successful payment closes this dialog before the result dialog opens; a failure
            // keeps it open beneath the result.
            if (isSuccess) {
                MemberDialog.this.dismiss();
            }
            showPayResult(isSuccess);
        }
    };

    /**
     * Drives the two radio icons from payType: 1 gives the icon_radio_s drawable to the wx
     * selector, and every other value gives it to the ali selector.
     */
    final void updatePayType() {
        if (payType == 1) {
            aliSelector.setImageResource(R.drawable.icon_radio_u);
            wxSelector.setImageResource(R.drawable.icon_radio_s);
        } else {
            aliSelector.setImageResource(R.drawable.icon_radio_s);
            wxSelector.setImageResource(R.drawable.icon_radio_u);
        }
    }

    private void showPayResult(boolean isSuccess) {
        // Builds the shared pay-result dialog through DialogUtils and shows it from this fragment;
        // its only callback dismisses the result dialog itself.
        DialogUtils.createPayResultDialog(getActivity(),
                isSuccess, new DialogFragment.OnDialogListener() {
                    @Override
                    public void onItemClick(DialogFragment<?> dialogFragment, int which) {
                        dialogFragment.dismiss();
                    }
                }).show(this);
    }
}
