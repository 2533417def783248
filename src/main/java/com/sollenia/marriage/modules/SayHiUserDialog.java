/*
 * A dialog that sends one greeting to a batch of suggested users at once. On creation it loads a
 * user list (action 1) into a grid and picks a random configured greeting. The user can reload the
 * list, choose another greeting in a nested greeting dialog, or submit. Submitting (action 2)
 * posts the greeting with the ids of all users in the grid. An empty list or a successful send
 * both record the current time under say_hi and notify the listener with a null greeting.
 * onProcess and onGet dispatch on the same action numbers.
 */
package com.sollenia.marriage.modules;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineConfigInfo;
import com.sollenia.marriage.bean.OnlineMarryUserInfo;
import com.sollenia.marriage.bean.OnlineUserListInfo;
import com.sollenia.marriage.services.config.ConfigService;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.utils.UMengUtils;
import com.sollenia.marriage.widgets.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SayHiUserDialog extends BaseDialogFragment implements View.OnClickListener {

    @AttachViewId(R.id.gridview)
    GridView userGrid;
    private UserAdapter adapter;
    @SystemService("service_config")
    ConfigService configService;
    /**
     * The greeting to send. It is filled at start by pickRandomGreeting, replaced when the nested
     * dialog reports success, and stays null if the config has no greetings.
     */
    private OnlineConfigInfo.GreetingInfo greeting;
    private DialogUtils.SayHiListener listener;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_set_hi) {
            // The nested dialog reports a greeting through this callback. Only a successful report
            // replaces the current one, and the nested dialog is closed either way.
            DialogFragment dialog = DialogUtils.createSayHiDialog(getActivityIn(), new DialogUtils.SayHiListener() {
                @Override
                public void onGreetingSent(DialogFragment dialog, boolean success, OnlineConfigInfo.GreetingInfo greetingInfo) {
                    if (success) {
                        greeting = greetingInfo;
                    }
                    dialog.finish();
                }
            });
            // The nested dialog is shown on this dialog's parent fragment, so it can open as its
            // own dialog.
            dialog.show((BaseUIFragment) getParent());
            UMengUtils.onEvent("client_Marryu99_MainPage_SayHi_click");
        } else if (id == R.id.tv_change) {
            // Fetches a new batch of users for the grid. The reply replaces the adapter items in
            // onGet.
            loadData(1, 2);
        } else if (id == R.id.iv_delete) {
            dismiss();
        } else if (id == R.id.tv_submit) {
            // Sends to every user now in the grid. Nothing is sent until greeting is set by
            // pickRandomGreeting or by the nested dialog.
            if (greeting == null) {
                ToastUtils.showShort(getActivityIn(), "请先设置招呼语");
                return;
            }
            loadData(2, 2);
        }
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        if (action == 1) {
            OnlineUserListInfo userListInfo = (OnlineUserListInfo) result;
            // With no users to greet, the dialog records say_hi as if it had finished and closes.
            // The listener receives success with a null greeting.
            if (userListInfo.userList.size() == 0) {
                AppPreferences.putLong("say_hi", System.currentTimeMillis());
                if (listener != null) {
                    listener.onGreetingSent(SayHiUserDialog.this, true, null);
                }
                finish();
            } else {
                adapter.setItems(userListInfo.userList);
            }
        } else {
            ToastUtils.showShort(getActivityIn(), "打招呼成功!");
            dismiss();
            // Stores the send time under say_hi. The same key is written when the list comes back
            // empty.
            AppPreferences.putLong("say_hi", System.currentTimeMillis());
            if (listener != null) {
                listener.onGreetingSent(SayHiUserDialog.this, true, null);
            }
        }
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... params) {
        super.onProcess(action, loadType, params);
        // action 2 submits the greeting. Any other value loads the user list.
        if (action == 2) {
            String url = OnlineService.buildUrl("user/sayHelloNew");
            ArrayList<KeyValuePair> kvs = new ArrayList<>();
            kvs.add(new KeyValuePair("token", BaseApp.getUserInfo().token));
            kvs.add(new KeyValuePair("message", greeting.message));
            // collectUserIds takes the ids from the adapter's current items. After tv_change, this
            // means the latest loaded batch.
            kvs.add(new KeyValuePair("userIds", collectUserIds()));
            return new DataAcquirer<BaseObject>().post(url, kvs, new BaseObject());
        } else {
            String url = OnlineService.buildUrl("user/sayHelloUser");
            ArrayList<KeyValuePair> kvs = new ArrayList<>();
            kvs.add(new KeyValuePair("token", BaseApp.getUserInfo().token));
            return (BaseObject) new DataAcquirer<OnlineUserListInfo>().post(url, kvs, new OnlineUserListInfo());
        }
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        adapter = new UserAdapter(getActivityIn());
        userGrid.setAdapter(adapter);
        // Action 1 loads the user list. It is also the default branch in onProcess.
        loadData(1, 2);
        view.findViewById(R.id.tv_set_hi).setOnClickListener(this);
        view.findViewById(R.id.tv_change).setOnClickListener(this);
        view.findViewById(R.id.iv_delete).setOnClickListener(this);
        view.findViewById(R.id.tv_submit).setOnClickListener(this);

        // Chooses the initial greeting, so submit can work without opening the greeting picker.
        pickRandomGreeting();
    }

    /**
     * Joins the userId of every grid item with commas. Ids 11 and 12 give "11,12". With no items
     * or a null list, the result is an empty string, because the trailing-comma removal runs only
     * on a non-empty buffer.
     */
    private String collectUserIds() {
        StringBuffer sb = new StringBuffer();
        if (adapter.getItems() != null) {
            for (int i = 0; i < adapter.getItems().size(); i++) {
                sb.append(adapter.getItem(i).userId);
                sb.append(",");
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }


    class UserAdapter extends SingleTypeAdapter<OnlineMarryUserInfo> {

        public UserAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row already carries its holder in its tag, so inflation and view lookups
            // happen only for new rows.
            if (contentView == null) {
                contentView = View.inflate(SayHiUserDialog.this.getActivityIn(), R.layout.layout_hi_user_item, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) contentView.findViewById(R.id.text);
                holder.avatar = (ImageView) contentView.findViewById(R.id.image);
                holder.matchScoreText = (TextView) contentView.findViewById(R.id.tv_match_score);
                contentView.setTag(holder);
            } else {
                holder = (ViewHolder) contentView.getTag();
            }
            OnlineMarryUserInfo userInfo = getItem(position);
            // Loads the avatar with rounded corners of 4dp, shown as default_user until the image
            // is available.
            ImageFetcher.getInstance().display(userInfo.headPhoto,
                    new RoundedBitmapDisplayer(holder.avatar, UIUtils.dip2px(4.0F)), R.drawable.default_user);
            holder.nameText.setText(userInfo.age + "岁");
            holder.matchScoreText.setText("匹配度:" + userInfo.matchScore + "%");
            return contentView;
        }
    }

    class ViewHolder {
        TextView nameText;
        ImageView avatar;
        TextView matchScoreText;
    }

    private void pickRandomGreeting() {
        if (configService.getConfig() != null) {
            List<OnlineConfigInfo.GreetingInfo> greetings = configService.getConfig().greetings;
            if (greetings.size() != 0) {
                // Picks a random entry. The size check keeps nextInt away from a bound of 0, which
                // would throw.
                greeting = greetings.get(new Random().nextInt(greetings.size()));
            }
        }
    }

    /**
     * Optional. Both completion paths in onGet check for null before calling it.
     */
    public void setListener(DialogUtils.SayHiListener listener) {
        this.listener = listener;
    }
}
