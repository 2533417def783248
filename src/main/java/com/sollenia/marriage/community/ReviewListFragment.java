/*
 * Shows a paged list of reply notices, fetched with the cursor lastId at 20 per request, and opens
 * a post's detail screen when a row is tapped. loadDefaultData drives onProcess, which posts the
 * cursor, and onGet, which advances lastId and hasMore and fills NoticeAdapter. Each row shows the
 * replier's avatar, name and reply above a preview of the post. The preview holds the post's text
 * and, depending on dynamicType, either its first picture or its audio. Tapping a row passes the
 * post to DynamicDetailFragment with mode 2 if the signed-in user wrote it and 3 otherwise.
 */
package com.sollenia.marriage.community;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.LoadMoreListView;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineDynamicNoticeListInfo;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.widgets.AudioView;
import com.sollenia.marriage.widgets.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class ReviewListFragment extends UIFragment {

    @AttachViewId(R.id.listview)
    LoadMoreListView listView;

    private NoticeAdapter adapter;

    /**
     * Cursor sent as "id", "0" for the first page. Nothing here resets it, so the list only moves
     * forward.
     */
    private String lastId = "0";
    /**
     * Set again on every non-empty page and cleared by an empty one. The last-item listener checks
     * it before loading more.
     */
    private boolean hasMore = true;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_review_list, null);
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        OnlineDynamicNoticeListInfo noticeListInfo = (OnlineDynamicNoticeListInfo) result;
        if (noticeListInfo.notices.size() > 0) {
            // Example: a page whose last notice has id "88" sets lastId to "88", so the next
            // request sends id 88.
            lastId = noticeListInfo.notices.get(noticeListInfo.notices.size() - 1).noticeId;
            hasMore = true;
        } else {
            hasMore = false;
        }
        // Replace versus append depends on the adapter being empty, not on the loadType. Any load
        // that arrives while items are shown is appended.
        if (adapter.getCount() == 0) {
            adapter.setItems(noticeListInfo.notices);
        } else {
            adapter.addItems(noticeListInfo.notices);
        }
        // The empty view appears only if nothing has been loaded at all.
        if (adapter.getCount() == 0) {
            getEmptyView().showEmpty("", "TA还没有回复哦 ~");
        }
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... objects) {
        super.onProcess(action, loadType, objects);
        String url = OnlineService.buildUrl("dynamic/dynamicNotice");
        ArrayList<KeyValuePair> params = getParams();
        // The page size is fixed at 20. A short page still leaves hasMore true, so one more
        // request is made and ends paging only when it comes back empty.
        params.add(new KeyValuePair("pageSize", "20"));
        params.add(new KeyValuePair("id", lastId));
        return new DataAcquirer<OnlineDynamicNoticeListInfo>().post(url, params, new OnlineDynamicNoticeListInfo());
    }

    @Override
    public void onViewCreatedImpl(View rootView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(rootView, savedInstanceState);

        getTitleBar().setTitle("消息列表");
        adapter = new NoticeAdapter(getActivity());
        listView.setAdapter(adapter);

        // Load type 1 for the first page, though onGet decides replace versus append by itself.
        loadDefaultData(1);

        // Loads further pages with load type 2 while hasMore is true.
        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (hasMore) {
                    loadDefaultData(2);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The notice's post is passed to the detail screen as a Serializable under
                // "dynamicInfo".
                bundle.putSerializable("dynamicInfo", adapter.getItem(position).item);
                if (TextUtils.equals(adapter.getItem(position).item.userId, BaseApp.getUserInfo().userId)) {
                    bundle.putInt("mode", 2);
                } else {
                    bundle.putInt("mode", 3);
                }
                DynamicDetailFragment detailFragment = BaseUIFragment.newFragment(getActivity(), DynamicDetailFragment.class);
                detailFragment.setArguments(bundle);
                showFragment(detailFragment);
            }
        });
    }

    /**
     * Row views looked up once per inflated row and kept in the view's tag.
     */
    class ViewHolder {
        ImageView headView;
        TextView userName;
        TextView reviewContent;
        TextView dynamicContent;
        ImageView mediaView;
        AudioView audioView;
        View bottomBar;
    }

    class NoticeAdapter extends SingleTypeAdapter<OnlineDynamicNoticeListInfo.OnlineDynamicNoticeInfo> {

        public NoticeAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.layout_review_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.audioView = convertView.findViewById(R.id.av_audio);
                viewHolder.dynamicContent = convertView.findViewById(R.id.tv_dynamic_content);
                viewHolder.headView = convertView.findViewById(R.id.iv_head);
                viewHolder.reviewContent = convertView.findViewById(R.id.tv_review_content);
                viewHolder.mediaView = convertView.findViewById(R.id.iv_dynamic_media);
                viewHolder.bottomBar = convertView.findViewById(R.id.rl_bottom);
                viewHolder.userName = convertView.findViewById(R.id.tv_user_name);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // notice.review and notice.item are read without null checks, so every notice needs
            // both.
            OnlineDynamicNoticeListInfo.OnlineDynamicNoticeInfo notice = getItem(position);
            viewHolder.reviewContent.setText(notice.review.content);
            viewHolder.dynamicContent.setText(notice.item.text);
            viewHolder.userName.setText(notice.review.userName);

            ImageFetcher.getInstance().display(notice.review.headPhoto,
                    new RoundedBitmapDisplayer(viewHolder.headView, UIUtils.dip2px(90)), R.drawable.default_user);
            // dynamic types: 1 text only, 2 and 3 with pictures, 4 audio
            switch (notice.item.dynamicType) {
                // A type outside 1 to 4 matches no case, leaving the visibility from whatever item
                // this recycled view showed before.
                case 4:
                    viewHolder.mediaView.setVisibility(View.GONE);
                    viewHolder.audioView.setVisibility(View.VISIBLE);
                    viewHolder.audioView.setData(notice.item.audio);
                    viewHolder.audioView.setDuration(notice.item.duration);
                    break;
                case 3:
                    viewHolder.mediaView.setVisibility(View.VISIBLE);
                    viewHolder.audioView.setVisibility(View.GONE);

                    // Shows the first picture, or an empty path when the list is null or empty.
                    ImageFetcher.getInstance().display((notice.item.pictures != null && notice.item.pictures.size() > 0) ? notice.item.pictures.get(0) : "",
                            new RoundedBitmapDisplayer(viewHolder.mediaView, UIUtils.dip2px(10)),
                            R.drawable.banner_default);
                    break;
                // Type 2 is handled the same way as type 3.
                case 2:
                    viewHolder.audioView.setVisibility(View.GONE);
                    viewHolder.mediaView.setVisibility(View.VISIBLE);
                    ImageFetcher.getInstance().display((notice.item.pictures != null && notice.item.pictures.size() > 0) ? notice.item.pictures.get(0) : "",
                            new RoundedBitmapDisplayer(viewHolder.mediaView, UIUtils.dip2px(10)),
                            R.drawable.banner_default);
                    break;
                case 1:
                    viewHolder.mediaView.setVisibility(View.GONE);
                    viewHolder.audioView.setVisibility(View.GONE);
                    break;
            }
            // The bottom bar is hidden only when the post has neither text nor audio, for example
            // a post with pictures only.
            if (TextUtils.isEmpty(notice.item.text) && TextUtils.isEmpty(notice.item.audio)) {
                viewHolder.bottomBar.setVisibility(View.GONE);
            } else {
                viewHolder.bottomBar.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }
}
