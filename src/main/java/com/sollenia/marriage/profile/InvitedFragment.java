/*
 * Shows the signed-in user's invited users. The header total comes from the cached user stats, and
 * the list is fetched from the server. onViewCreatedImpl wires the views and starts the load.
 * onProcess posts the token to the invite endpoint and returns an OnlineInvitedList, and onGet
 * passes that list's users to the adapter. The list's empty view covers the case of no invitees.
 */
package com.sollenia.marriage.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineInvitedList;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.trade.TradeUserAdapter;
import com.sollenia.marriage.utils.OnlineService;

import java.util.ArrayList;

public class InvitedFragment extends UIFragment {

    /**
     * Assigned in onViewCreatedImpl and read by onGet, so it is null until the view has been
     * created.
     */
    private TradeUserAdapter adapter;
    private ListView invitedList;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(1);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View root = View.inflate(getContext(), R.layout.layout_invited, null);
        return root;
    }

    @Override
    public void onViewCreatedImpl(View root, Bundle savedInstanceState) {
        super.onViewCreatedImpl(root, savedInstanceState);
        root.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) root.findViewById(R.id.title);
        title.setText("我的邀请");
        TextView total = (TextView) root.findViewById(R.id.total);
        total.setTextSize(20.0f);
        // The count is turned into a string by concatenation, because setText with a bare int
        // would be taken as a resource id.
        total.setText("" + getUserItem().stats.invitedCount);
        root.findViewById(R.id.icon).setVisibility(View.GONE);

        invitedList = (ListView) root.findViewById(R.id.list);
        // Set before the adapter is attached, so the empty view shows while no users are loaded.
        invitedList.setEmptyView(root.findViewById(R.id.empty));
        invitedList.setAdapter(adapter = new TradeUserAdapter(getContext()));
        // Hides the per-row go button, so rows here are display only; setShowGo also refreshes the
        // list.
        adapter.setShowGo(false);
        // The load starts only after the adapter exists, since onGet writes into it.
        loadDefaultData(2);
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... params) {
        String url = OnlineService.buildUrl("/user/myInvite");
        ArrayList<KeyValuePair> kvs = new ArrayList<KeyValuePair>();
        kvs.add(new KeyValuePair("token", getToken()));
        // onGet casts the result to OnlineInvitedList, so the type built here must stay the same.
        return new DataAcquirer<OnlineInvitedList>().post(url, kvs, new OnlineInvitedList());
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        OnlineInvitedList list = (OnlineInvitedList) result;
        adapter.setItems(list.invitedUsers);
    }
}
