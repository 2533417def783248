/*
 * Shows a paged list of system notices from the server as received chat bubbles. onViewCreatedImpl
 * starts the first load and sets up pull-to-refresh. onProcess sends the request with lastNoticeId
 * as the paging cursor and a page size of 20. onGet turns the result into UIMessage rows through
 * toUIMessages and places them in the adapter: the first page fills the empty list and scrolls to
 * its end, and each later page, pulled from the top, goes above the rows already shown.
 * lastNoticeId and hasMore carry the paging state from one request to the next.
 */
package com.sollenia.marriage.im;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineSystemMsgInfo;
import com.sollenia.marriage.bean.OnlineSystemMsgListInfo;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.utils.OnlineService;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SystemMessageFragment extends UIFragment {

    @AttachViewId(R.id.listview)
    ListView listView;

    @AttachViewId(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;

    private JJMessageListAdapter adapter;
    /**
     * Paging cursor sent as noticeId. It starts at "0" for the first request, and after each
     * non-empty page it becomes the noticeId of that page's last entry in server order.
     */
    private String lastNoticeId = "0";
    /**
     * Turns false once a page comes back with fewer than 20 entries; the refresh listener then
     * asks for nothing more.
     */
    private boolean hasMore = true;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_system_list, null);
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        OnlineSystemMsgListInfo dataInfo = (OnlineSystemMsgListInfo) result;
        List<UIMessage> messages = toUIMessages(dataInfo.noticeList);
        // The page is shown in the reverse of server order, so a server list [c, b, a] appears as
        // [a, b, c]. lastNoticeId below still reads the unreversed noticeList.
        Collections.reverse(messages);
        if (adapter.getCount() == 0) {
            adapter.addCollection(messages);
        } else {
            // On later pages the messages are inserted at index 0 from last to first, so the page
            // keeps its order on top. For example, [a, b, c] becomes [a, b, c, rows already shown].
            for (int i = messages.size() - 1; i >= 0; i--) {
                adapter.add(messages.get(i), 0);
            }
        }
        adapter.notifyDataSetChanged();
        // A page shorter than the requested 20 is taken as the last one, so pull-to-refresh is
        // switched off for the rest of this fragment's life.
        if (dataInfo.noticeList.size() < 20) {
            hasMore = false;
            swipeRefreshLayout.setEnabled(false);
        }
        swipeRefreshLayout.setRefreshing(false);
        if (adapter.getCount() > 0) {
            // An empty later page leaves the cursor as it was.
            if (!dataInfo.noticeList.isEmpty()) {
                lastNoticeId = dataInfo.noticeList.get(dataInfo.noticeList.size() - 1).noticeId;
            }
        } else {
            // Reached only when the list holds no rows at all after the load.
            getEmptyView().showEmpty("", "还没有系统发送的消息~");
        }
        // Type 1 is the first load started in onViewCreatedImpl, so the list jumps to its newest
        // row. Pages loaded by a refresh (type 2) keep the current scroll position.
        if (loadType == 1) {
            listView.smoothScrollToPosition(adapter.getCount() - 1);
        }
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... param) {
        super.onProcess(action, loadType, param);
        String url = OnlineService.buildUrl("user/getNoticeList");
        ArrayList<KeyValuePair> params = getParams();
        // The cursor tells the server where the previous page ended.
        params.add(new KeyValuePair("noticeId", lastNoticeId));
        params.add(new KeyValuePair("pageSize", "20"));
        DataAcquirer<OnlineSystemMsgListInfo> acquirer = new DataAcquirer<>();
        return acquirer.post(url, params, new OnlineSystemMsgListInfo());
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("系统消息");
        loadDefaultData(1);
        adapter = new JJMessageListAdapter(getContext());
        listView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Older pages are requested only when the list is scrolled to its top and the last
                // page was full.
                if (listView.getFirstVisiblePosition() == 0 && hasMore) {
                    loadDefaultData(2);
                }
            }
        });
    }

    /**
     * Builds one received SYSTEM text message per notice, in input order. addTime is parsed as
     * "yyyy-MM-dd HH:mm:ss". If parsing fails, the stack trace is printed and the sent time is
     * left unset, but the message is still added.
     */
    private List<UIMessage> toUIMessages(List<OnlineSystemMsgInfo> list) {
        List<UIMessage> messageList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            OnlineSystemMsgInfo msgInfo = list.get(i);
            UIMessage uiMessage = new UIMessage();
            TextMessage textMessage = new TextMessage(msgInfo.message);
            Message message = new Message();
            message.setContent(textMessage);
            message.setConversationType(Conversation.ConversationType.SYSTEM);
            message.setMessageDirection(Message.MessageDirection.RECEIVE);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                message.setSentTime(sdf.parse(msgInfo.addTime).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            uiMessage.setMessage(message);
            messageList.add(uiMessage);
        }
        return messageList;
    }

}
