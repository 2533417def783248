/*
 * Shows a user's gift leaderboard: the totals, a ranked list of senders and, for a logged-in
 * viewer, their own standing and a send-gift button. The profile owner's OnlineMarryUserDetailInfo
 * and a first OnlineGiftRankListInfo arrive in the arguments, and updateView renders them once the
 * view exists. onProcess posts to gift/giftRank for the owner. onGet stores the new list, redraws
 * the screen and notifies any OnGiftSendListener. Sending a gift from the dialog asks for a reload
 * through loadDefaultData.
 */
package com.sollenia.marriage.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineGiftRankListInfo;
import com.sollenia.marriage.bean.OnlineGiftRankListInfo.GiftRankInfo;
import com.sollenia.marriage.bean.OnlineMarryUserDetailInfo;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.widgets.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class GiftRankFragment extends UIFragment {

    /**
     * Called from onGet with each ranking fetched here. The ranking passed in through the
     * arguments is not reported.
     */
    public interface OnGiftSendListener{
        void onRankLoaded(OnlineGiftRankListInfo rankList);
    }

    @AttachViewId(R.id.tv_count)
    TextView countView;

    @AttachViewId(R.id.listview)
    ListView listView;

    @AttachViewId(R.id.iv_head)
    ImageView headView;

    @AttachViewId(R.id.tv_name)
    TextView nameView;

    @AttachViewId(R.id.tv_desc)
    TextView descView;

    @AttachViewId(R.id.tv_send)
    TextView sendView;

    @AttachViewId(R.id.ll_bottom)
    View bottomLayout;

    private OnlineMarryUserDetailInfo userInfo;
    private OnlineGiftRankListInfo rankInfo;

    private GiftRankAdapter adapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(0);

        // "giftRank" must be present, because updateView reads rankInfo fields without a null
        // check once the view is created.
        rankInfo = (OnlineGiftRankListInfo) getArguments().getSerializable("giftRank");
        userInfo = (OnlineMarryUserDetailInfo) getArguments().getSerializable("userInfo");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_gift_rank,null);
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        // The fetched list fully replaces the one from the arguments before the screen is redrawn.
        rankInfo = (OnlineGiftRankListInfo) result;
        updateView();

        if(sendListener != null){
            sendListener.onRankLoaded(rankInfo);
        }
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... params) {
        String url = OnlineService.buildUrl("gift/giftRank");
        DataAcquirer<OnlineGiftRankListInfo> da = new DataAcquirer<>();
        ArrayList<KeyValuePair> pairs = getParams();
        // Asks for the ranking of the profile owner (userInfo), not the logged-in viewer, on top
        // of the shared parameters from getParams().
        pairs.add(new KeyValuePair("userId",userInfo.userId));
        OnlineGiftRankListInfo item = da.post(url, pairs,new OnlineGiftRankListInfo());
        return item;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("礼物榜");
        adapter = new GiftRankAdapter(getActivity());
        listView.setAdapter(adapter);
        updateView();
    }

    private void updateView(){
        // For example, totalCoin 120 and userCount 4 give "共收获120心动值 4人送礼".
        countView.setText("共收获"+rankInfo.totalCoin+"心动值 "+rankInfo.userCount+"人送礼");
        // With no login token the viewer has no rank and no sending row, so the whole bottom bar
        // is hidden.
        if(TextUtils.isEmpty(getToken())){
            bottomLayout.setVisibility(View.GONE);
        }else {

            ImageFetcher.getInstance().display(getUserItem().headPhoto, new RoundedBitmapDisplayer(headView, UIUtils.dip2px(90)), R.drawable.default_user);
            nameView.setText(getUserItem().nickname);
            GiftRankInfo myRank = getCurrentUserRank();

            if(myRank != null){
                // The place is the entry's list index plus one, so a viewer at index 0 reads
                // "第1名". The server's list order is taken as the ranking, as in the adapter.
                descView.setText(myRank.coin+"心动值 第"+(rankInfo.giftRankList.indexOf(myRank) + 1)+"名");
            }else{
                descView.setText("0心动值 未上榜" );
            }

            // On the viewer's own page the bottom bar is hidden, so the send button shows only for
            // other users.
            if(TextUtils.equals(getUserItem().userId,userInfo.userId)){
                bottomLayout.setVisibility(View.GONE);
            }
        }


        // The listener is set again on every redraw and replaces the previous one.
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // A missing config counts as not blocked. When blocked, head authentication is
                // shown instead of the gift dialog.
                if (getConfig() != null && getConfig().isSendGiftBlocked()) {
                    showHeadAuth();

                } else {
                    DialogUtils.createGiftDialog(getActivity(), userInfo.userId, userInfo.nickName,
                            new DialogUtils.OnSendGiftListener() {
                                @Override
                                public void onGiftSent() {
                                    // After a gift is sent, the ranking is requested again so the
                                    // totals and this viewer's place can refresh.
                                    loadDefaultData(2);
                                }
                            }).show(GiftRankFragment.this);

                }
            }
        });

        adapter.setItems(rankInfo.giftRankList);
    }

    /**
     * Linear search that returns the first entry whose sender id equals the logged-in user's id.
     * Returns null when rankInfo is null or no entry matches.
     */
    private GiftRankInfo getCurrentUserRank(){
        if(rankInfo != null){
            for(int i=0;i<rankInfo.giftRankList.size();++i){
                if(TextUtils.equals(getUserItem().userId,rankInfo.giftRankList.get(i).fromUserId)){
                    return rankInfo.giftRankList.get(i);
                }
            }
        }

        return null;
    }

    class GiftRankAdapter extends SingleTypeAdapter<GiftRankInfo> {

        public GiftRankAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if(convertView == null){
               convertView = View.inflate(getActivity(), R.layout.layout_gift_rank_item,null);
                holder = new ViewHolder();
                holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
                holder.headView = (ImageView) convertView.findViewById(R.id.iv_head);
                holder.rankView = (ImageView) convertView.findViewById(R.id.iv_rank);
                holder.indexView = (TextView) convertView.findViewById(R.id.tv_index);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            GiftRankInfo rankInfo = getItem(position);
            // The first three positions show rank icons 1–3 instead of a number. Both views'
            // visibility is set in each branch because rows are recycled.
            if(position < 3){
                holder.indexView.setVisibility(View.GONE);
                if(position == 0){
                    holder.rankView.setImageResource(R.drawable.icon_gift_1);
                }else if(position == 1){
                    holder.rankView.setImageResource(R.drawable.icon_gift_2);
                }else if(position == 2){
                    holder.rankView.setImageResource(R.drawable.icon_gift_3);
                }
                holder.rankView.setVisibility(View.VISIBLE);
            }else{
                holder.indexView.setVisibility(View.VISIBLE);
                // Positions are zero-based, so position 3 displays "4".
                holder.indexView.setText(""+(position+1));
                holder.rankView.setVisibility(View.GONE);
            }
            holder.nameView.setText(rankInfo.fromUserName);
            ImageFetcher.getInstance().display(rankInfo.fromUserHead, new RoundedBitmapDisplayer(holder.headView, UIUtils.dip2px(90)) ,R.drawable.default_user);
            holder.descView.setText(rankInfo.coin + "心动值");
            return convertView;
        }
    }

    class ViewHolder{
        public TextView indexView;
        public ImageView headView;
        public TextView nameView;
        public TextView descView;
        public ImageView rankView;
    }
    /**
     * Set by the host. While null, onGet notifies no one.
     */
    private OnGiftSendListener sendListener;

    public void setOnGiftSendListener(OnGiftSendListener listener){
        this.sendListener = listener;
    }
}
