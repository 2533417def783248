/*
 * Shows the user's invite progress as two reached/target counts, plus a list of invited users or
 * an empty view when there are none. onViewCreatedImpl calls loadDefaultData(1). onProcess posts
 * to "user/userInviteData" with the base params, and onGet casts the response, stores it in
 * inviteInfo and redraws through updateViews. A share button logs an analytics event and opens the
 * invite share dialog over this fragment.
 */
package com.sollenia.marriage.normal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineInviteActivityInfo;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.utils.UMengUtils;

public class InviteActivityFragment extends UIFragment {

    /**
     * Null until the first onGet arrives. While it is null, updateViews leaves the views
     * untouched.
     */
    private OnlineInviteActivityInfo inviteInfo;

    @AttachViewId(R.id.tv_reister_num)
    TextView registerNumView;

    @AttachViewId(R.id.tv_auth_num)
    TextView authNumView;

    @AttachViewId(R.id.listview)
    ListView userListView;

    @AttachViewId(R.id.tv_empty)
    View emptyView;

    /**
     * Formats each counter as "(reached/target)". For example, inviteReact 2 and inviteTarget 5
     * give "(2/5)". Each call builds a fresh adapter. An empty user list hides the ListView and
     * shows the empty view instead.
     */
    private void updateViews() {
        if (inviteInfo != null) {
            registerNumView.setText("(" + inviteInfo.inviteReact + "/" + inviteInfo.inviteTarget + ")");
            authNumView.setText("(" + inviteInfo.checkReact + "/" + inviteInfo.checkTarget + ")");
            if (inviteInfo.userList.size() > 0) {
                UserAdapter adapter = new UserAdapter(getActivity());
                adapter.setItems(inviteInfo.userList);
                userListView.setAdapter(adapter);
            } else {
                userListView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_invite_activity, null);
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        // The cast matches the OnlineInviteActivityInfo instance that onProcess passes to
        // acquirer.post as the result object.
        inviteInfo = (OnlineInviteActivityInfo) result;
        updateViews();
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... params) {
        super.onProcess(action, loadType, params);
        String url = OnlineService.buildUrl("user/userInviteData");
        DataAcquirer<OnlineInviteActivityInfo> acquirer = new DataAcquirer<>();
        return acquirer.post(url, getParams(), new OnlineInviteActivityInfo());
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("邀请好友");
        // The share event is logged before the dialog is shown, so it counts taps rather than
        // completed shares.
        view.findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMengUtils.onEvent("client_Marryu99_TrueNamePage_InvShare_click");
                DialogUtils.createInviteShareDialog(getActivity()).show(InviteActivityFragment.this);
            }
        });
        loadDefaultData(1);
        // Logged on every view creation, so recreating the view counts again.
        UMengUtils.onEvent("client_Marryu99_TrueNamePage_InvShare_trigger");
    }

    class UserAdapter extends SingleTypeAdapter<OnlineInviteActivityInfo.UserStatus> {

        public UserAdapter(Context context) {
            super(context);
        }

        /**
         * View-holder pattern: the row is inflated and its two TextViews are looked up only when
         * there is no recycled view. A recycled row reuses the holder stored in its tag, so no
         * lookups happen while scrolling.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.layout_inviet_activity_user, null);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.mobileView = (TextView) convertView.findViewById(R.id.tv_mobile);
                viewHolder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.statusView.setText(getItem(i).status);
            viewHolder.mobileView.setText(getItem(i).mobile);
            return convertView;
        }
    }

    class ViewHolder {
        TextView mobileView;
        TextView statusView;
    }

}
