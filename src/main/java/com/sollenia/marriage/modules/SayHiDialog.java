/*
 * A greeting picker dialog. It shows one greeting from the configured list in an editable field,
 * starting at a random entry. A refresh button steps through the list and wraps around. When the
 * field is not empty and the list is not empty, the send button gives the greeting at the current
 * index to the listener set through setListener. onProcess can post the field's text to the
 * sayHello endpoint.
 */
package com.sollenia.marriage.modules;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.BaseApp;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineConfigInfo;
import com.sollenia.marriage.services.config.ConfigService;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.OnlineService;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SayHiDialog extends BaseDialogFragment {

    @AttachViewId(R.id.et_edit)
    TextView messageEdit;
    @SystemService("service_config")
    ConfigService configService;
    /**
     * Index into greetings. It is set randomly at start and advanced by refresh, and it stays
     * within 0 to size-1 while the list is not empty.
     */
    private int currentIndex = 0;
    private DialogUtils.SayHiListener listener;

    /**
     * Starts empty and stays empty when the config service has no config. The guards on send,
     * refresh display and showCurrentGreeting all cover that case.
     */
    List<OnlineConfigInfo.GreetingInfo> greetings = new ArrayList<>();


    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... params) {
        super.onProcess(action, loadType, params);
        String url = OnlineService.buildUrl("user/sayHello");
        ArrayList<KeyValuePair> kvs = new ArrayList<>();
        kvs.add(new KeyValuePair("token", BaseApp.getUserInfo().token));
        kvs.add(new KeyValuePair("message", messageEdit.getText().toString()));
        return new DataAcquirer<BaseObject>().post(url, kvs, new BaseObject());
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Pans the activity window when the keyboard opens instead of resizing it, so the text
        // field stays visible above the keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        TextView sendText = view.findViewById(R.id.tv_send);
        TextView refreshText = view.findViewById(R.id.iv_refresh);
        if (configService.getConfig() != null) {
            greetings = configService.getConfig().greetings;
        }
        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(messageEdit.getText().toString()) || greetings.isEmpty()) {
                    return;
                }
                if (listener != null) {
                    // Passes the greeting at currentIndex, not the typed text. The typed text and the
                    // greeting list only decide whether sending happens at all.
                    listener.onGreetingSent(SayHiDialog.this, true, greetings.get(currentIndex));
                }
            }
        });
        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps to the next greeting and wraps at the end. With 3 greetings, index 2
                // becomes 3, which equals the size, and resets to 0.
                currentIndex++;
                if (currentIndex == greetings.size()) {
                    currentIndex = 0;
                }
                showCurrentGreeting();
            }
        });
        if (greetings.size() != 0) {
            // nextInt would throw on a bound of 0, so a random start is chosen only when the list
            // has entries. Otherwise the index stays 0.
            currentIndex = new Random().nextInt(greetings.size());
        }
        showCurrentGreeting();
    }

    /**
     * 显示问候语
     */
    private void showCurrentGreeting() {
        if (greetings.size() != 0) {
            // Replaces anything the user typed with the greeting's text.
            messageEdit.setText(greetings.get(currentIndex).message);
        }
    }

    @Override
    protected int getWinsHorizontalMarginDp() {
        return 0;
    }

    /**
     * Must be set before send is tapped. Without a listener, send does nothing.
     */
    public void setListener(DialogUtils.SayHiListener listener) {
        this.listener = listener;
    }
}
