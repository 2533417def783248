/*
 * Shows a home screen for visitors who are not logged in: a login button and a list of suggested
 * users. onProcess fetches the list with an empty-parameter POST to user/suggestUserNoLogin, and
 * onGet passes its users into HomeAdapter. HomeAdapter draws each user's photo, nickname and a
 * description line joined by dots. Tapping a row opens MarriageUserFragment for that user. The
 * back key must be pressed twice within two seconds to exit, and when the fragment becomes visible
 * while getUserItem() returns non-null, it asks MainActivity to show page 3.
 */
package com.sollenia.marriage.main;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.imageloader.base.displayer.RoundDisplayer;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UiThreadHandler;
import com.sollenia.marriage.App;
import com.sollenia.marriage.MainActivity;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineMarryUserInfo;
import com.sollenia.marriage.bean.OnlineUserListInfo;
import com.sollenia.marriage.user.MarriageUserFragment;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.utils.PickerUtils;
import com.sollenia.marriage.utils.UMengUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class ULHomeFragment extends UIFragment {

    @AttachViewId(R.id.listview)
    private ListView listView;
    @AttachViewId(R.id.home_login)
    private TextView homeLoginView;

    private HomeAdapter adapter;
    /**
     * Set by the first back press and cleared by a delayed task two seconds later; a second back
     * press while it is true exits the app.
     */
    private boolean exitPending = false;

    @Override
    public void onCreateImpl(Bundle b) {
        super.onCreateImpl(b);
        setStatusBarEnabled(false);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        homeLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UMengUtils.onEvent("client_Marryu99_UnLoginPage_Login_click");
                ULHomeFragment.this.callSceneResult(true, null);
            }
        });

        loadDefaultData(1);

        adapter = new HomeAdapter(getActivity());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's user comes from the adapter by list position, so it matches
                // what getView drew there.
                onUserClick(adapter.getItem(position));
            }
        });

        UMengUtils.onEvent("client_Marryu99_UnLoginPage_view");

    }

    /**
     * Opens the user's page sliding in from the right; the user travels as a Serializable under
     * the key marriage_info, so MarriageUserFragment must read that same key.
     */
    private void onUserClick(OnlineMarryUserInfo marryUserInfo) {
        MarriageUserFragment fragment = BaseUIFragment.newFragment(getActivity(),
                MarriageUserFragment.class);
        fragment.setAnimationType(AnimType.RIGHT_TO_LEFT);
        Bundle bundle = new Bundle();
        bundle.putSerializable("marriage_info", marryUserInfo);
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.layout_ul_home, null);
        return view;
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... args) {
        super.onProcess(action, loadType, args);
        String url = OnlineService.buildUrl("user/suggestUserNoLogin");
        DataAcquirer<OnlineUserListInfo> acquirer = new DataAcquirer<>();
        ArrayList<KeyValuePair> params = new ArrayList<>();
        OnlineUserListInfo result = acquirer.post(url, params, new OnlineUserListInfo());
        return result;
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        OnlineUserListInfo listInfo = (OnlineUserListInfo) result;
        adapter.setItems(listInfo.users);
    }

    class HomeAdapter extends SingleTypeAdapter<OnlineMarryUserInfo> {
        public HomeAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.layout_suggest_user_ul_item, null);
                viewHolder = new ViewHolder();
                viewHolder.bgImage = (ImageView) convertView.findViewById(R.id.user_bg);
                viewHolder.headImage = (ImageView) convertView.findViewById(R.id.user_head);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.user_name);
                viewHolder.descText = (TextView) convertView.findViewById(R.id.user_desc);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            OnlineMarryUserInfo listItemData = getItem(position);
            // The same headPhoto is drawn twice: as the background with placeholder 0, and clipped
            // round by RoundDisplayer with default_user as the fallback.
            ImageFetcher.getInstance().display(listItemData.headPhoto, viewHolder.bgImage, 0);
            ImageFetcher.getInstance().display(listItemData.headPhoto, new RoundDisplayer(viewHolder.headImage), R.drawable.default_user);
            viewHolder.nameText.setText(listItemData.nickName);

            // Each optional part is added only when set, and every part after age starts with a
            // middle dot; for example, age 28 and height 170 with nothing else give "28岁·170cm".
            StringBuffer descSB = new StringBuffer();
            if (listItemData.age > 0) {
                descSB.append(listItemData.age + "岁");
            }

            if (listItemData.height > 0) {
                descSB.append("·" + listItemData.height + "cm");
            }

            if (listItemData.expectMarryTime > 0) {
                // expectMarryTime is 1-based: a value of 1 picks the first entry of
                // getWithinYearOptions(false), and 3 picks the third.
                List<String> withinYearOptions = PickerUtils.getWithinYearOptions(false);
                descSB.append("·期待" + withinYearOptions.get(listItemData.expectMarryTime - 1) + "结婚");
            }

            if (!TextUtils.isEmpty(listItemData.occupation)) {
                descSB.append("·" + listItemData.occupation);
            }

            viewHolder.descText.setText(descSB);


            return convertView;
		}
	}

    /**
     * Caches the four child views of one row so recycled rows skip the lookups.
     */
    class ViewHolder {
        public ImageView bgImage;
        public ImageView headImage;
        public TextView nameText;
        public TextView descText;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (exitPending) {
                ((App) BaseApp.getContext()).exitApp();
                getActivity().finish();
            } else {
                // The toast is skipped when the activity is gone or finishing, but the pending
                // flag is still set.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Toast.makeText(getActivity(), "再按一次后退键退出程序", Toast.LENGTH_SHORT).show();
                }
                exitPending = true;
                // After 2000 ms the flag resets, so a second press more than two seconds later
                // only shows the toast again.
                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
            }
            return true;
        }
        return false;
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
        // Switches MainActivity to page 3 only when the fragment becomes visible and getUserItem()
        // is non-null; the host must be a MainActivity for the cast.
        if (visibleToUser && getUserItem() != null) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.showPage(3);
        }

    }
}
