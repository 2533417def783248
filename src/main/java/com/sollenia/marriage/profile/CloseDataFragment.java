/*
 * Lets the user pick one reason from a fixed list and, after a confirmation dialog, posts it to
 * the user/closeInfo endpoint. The "cancel" argument read in onCreateImpl changes only the titles,
 * the intro text and the dialog wording; both modes send the same request. Row taps in
 * ReasonAdapter write closeReason, and the title-bar button refuses to continue while it is empty.
 * A confirmed dialog calls loadDefaultData(2), whose request onProcess builds. onGet treats any
 * result it receives as success: it logs the user out and closes the screen.
 */
package com.sollenia.marriage.profile;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ToastUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.services.login.LoginService;
import com.sollenia.marriage.services.login.LogoutListener;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.OnlineService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CloseDataFragment extends UIFragment{

    @AttachViewId(R.id.tv_title)
    TextView titleView;

    @AttachViewId(R.id.listview)
    ListView listView;

    @SystemService("login_srv")
    LoginService loginService;

    /**
     * Text of the selected row, copied as is from reasons; it is null until a row is tapped, and
     * onProcess sends it as closeInfoReason.
     */
    private String closeReason;

    // true when the account is being cancelled, false when only the profile is closed
    private boolean isCancel;

    /**
     * These display strings are also the values sent to the server, so editing one changes what is
     * submitted. Entries must stay distinct because ReasonAdapter marks the selected row by string
     * equality.
     */
    private String[] reasons = new String[]{"已经在月老台找到伴侣了", "通过其他方式找到伴侣了",
            "被婚托、酒托骚扰", "没有心仪的对象", "其他"};

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);

        // Without arguments isCancel keeps its default false and the screen acts as a profile
        // close; Bundle.getBoolean also returns false when the "cancel" key is missing.
        if(getArguments() != null){
            isCancel = getArguments().getBoolean("cancel");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_close_data, null);
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);

        // The result is not inspected: any call that reaches here shows the success toast, logs
        // out with a listener that does nothing, and finishes the fragment.
        ToastUtils.showShort(getActivity(), "操作成功");

        loginService.logout(new LogoutListener() {});
        finish();
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... ps) {
        super.onProcess(action, loadType, ps);

        String url = OnlineService.buildUrl("user/closeInfo");
        ArrayList<KeyValuePair> params = getParams();
        // In the normal flow closeReason is non-empty here, because the title-bar button only
        // opens the confirmation dialog after the empty check.
        params.add(new KeyValuePair("closeInfoReason", closeReason));

        return new DataAcquirer<BaseObject>().post(url, params, new BaseObject());
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        if(isCancel) {
            getTitleBar().setTitle("账号注销");
            titleView.setText("账号注销后将会清除所有个人数据，请您选择注销的理由，我们会在15个工作日内为您注销账号。");
        }else {
            getTitleBar().setTitle("关闭资料");
        }

        getTitleBar().setRightText("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No dialog and no request until a row has been chosen; TextUtils.isEmpty also
                // covers the initial null.
                if(TextUtils.isEmpty(closeReason)) {
                    ToastUtils.showShort(getActivity(), "请选择理由");
                }else {
                    showCloseDialog();
                }
            }
        });

        List<String> reasonList = Arrays.asList(reasons);
        ReasonAdapter adapter = new ReasonAdapter(getActivity());
        adapter.setItems(reasonList);
        listView.setAdapter(adapter);
    }

    /**
     * Both branches build the same one-button message dialog and differ only in title and message.
     * which 0 (confirm) dismisses and starts loadDefaultData(2); any other value only dismisses.
     */
    private void showCloseDialog() {
        if(isCancel) {
            DialogUtils.createMessageDialog(getActivity(), "账号注销",
                    "确定", "", "账号注销后将清除所有数据，确定要注销账号吗？", new DialogFragment.OnDialogListener(){
                        @Override
                        public void onItemClick(DialogFragment<?> dialog, int which) {
                            dialog.dismiss();
                            // 0 is the confirm button
                            if (which == 0) {
                                loadDefaultData(2);
                            }
                        }
                    }).show(this);
        } else {
            DialogUtils.createMessageDialog(getActivity(), "关闭资料",
                    "确定", "", "关闭资料后别人将无法搜索到您，确定要关闭资料吗？", new DialogFragment.OnDialogListener(){
                        @Override
                        public void onItemClick(DialogFragment<?> dialog, int which) {
                            dialog.dismiss();
                            if (which == 0) {
                                loadDefaultData(2);
                            }
                        }
                    }).show(this);
        }
    }

    /**
     * Selection state lives in the fragment's closeReason, not in the adapter, and each getView
     * call inflates a new row.
     */
    class ReasonAdapter extends SingleTypeAdapter<String> {

        public ReasonAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            convertView = View.inflate(CloseDataFragment.this.getContext(), R.layout.layout_close_reason_item, null);
            TextView titleView = (TextView)convertView.findViewById(R.id.tv_title);
            titleView.setText(getItem(position));
            ImageView iconView = (ImageView)convertView.findViewById(R.id.iv_icon);
            // Only the row whose text equals closeReason shows a selected icon. For example, after
            // tapping the third row, that row's icon is selected and the other four are not.
            if(TextUtils.equals(closeReason, getItem(position))){
                iconView.setSelected(true);
            }else {
                iconView.setSelected(false);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeReason = getItem(position);

                    // Redraws every row, so the previously selected icon is cleared and the new
                    // one is set.
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }
}
