/*
 * Lets the user pick one photo from an album fetched from the server, reports the chosen photo URL
 * to a listener and then closes. onProcess posts the base parameters to the album endpoint and
 * returns an OnlineAlbumListInfo. onGet extracts each photo URL into the grid, or shows the empty
 * message when there are no photos. The listener must be set through setOnAlbumSelectListener
 * before a tap for the choice to be delivered.
 */
package com.sollenia.marriage.user;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineAlbumListInfo;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.profile.AlbumGridView;
import com.sollenia.marriage.utils.OnlineService;

import java.util.ArrayList;
import java.util.List;

public class AlbumSelectFragment extends UIFragment {
    /**
     * Optional; when it is null, a tap still closes the page without reporting anything.
     */
    private OnAlbumSelectListener listener;
    @AttachViewId(R.id.album_list)
    AlbumGridView albumGrid;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View root = View.inflate(getActivity(), R.layout.layout_user_album_list, null);
        return root;
    }

    @Override
    public void onViewCreatedImpl(View root, Bundle savedInstanceState) {
        super.onViewCreatedImpl(root, savedInstanceState);
        getTitleBar().setTitle("Ta的相册");
        albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the URL list that onGet gave the grid, so it follows the
                // order of the server's albums.
                String url = albumGrid.getAlbumList().get(position);
                if (listener != null) {
                    listener.onAlbumSelected(url);
                }
                // Closes whether or not a listener received the URL.
                finish();
            }
        });
        // The load starts after the click listener is attached.
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... data) {
        super.onProcess(action, loadType, data);
        String url= OnlineService.buildUrl("userAlbum/userAlbumList");
        // Request parameters come from getParams in the base fragment; no extra keys are added
        // here.
        ArrayList<KeyValuePair> params=getParams();
        return new DataAcquirer<OnlineAlbumListInfo>().post(url, params, new OnlineAlbumListInfo());
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        OnlineAlbumListInfo albumInfo = (OnlineAlbumListInfo) result;
        // A non-empty result is mapped to its photo URLs in order; for example, three entries give
        // a three-URL list whose indices match the positions used by the click handler.
        if(albumInfo.albums.size()>0){
            List<String> albums = new ArrayList<>();
            for(int i =0; i< albumInfo.albums.size(); i++){
                albums.add(albumInfo.albums.get(i).photoUrl);
            }
            albumGrid.setAlbumList(albums);
        }else {
            // The grid keeps whatever list it already had when the result is empty.
            getEmptyView().showEmpty("","还没有上传照片~");
        }
    }

    public void setOnAlbumSelectListener(OnAlbumSelectListener listener) {
        this.listener = listener;
    }

    public interface OnAlbumSelectListener {
        void onAlbumSelected(String url);
    }
}
