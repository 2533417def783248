/*
 * Shows an album of photo URLs passed in under "albums" and opens AlbumPreviewFragment at the
 * tapped photo. The list is read once in onCreateImpl, handed to the grid after the view is
 * created, and passed on with the tapped position under "index".
 */
package com.sollenia.marriage.user;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.solsabex.framework.annotation.AttachViewId;
import com.sollenia.marriage.R;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.profile.AlbumGridView;

import java.util.ArrayList;

public class UserAlbumListFragment extends UIFragment {

    private ArrayList<String> albums;
    @AttachViewId(R.id.album_list)
    AlbumGridView albumGrid;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Arguments are read without a null check, so the fragment needs a bundle with an "albums"
        // string list.
        albums = getArguments().getStringArrayList("albums");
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
        albumGrid.setAlbumList(albums);
        albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("albums", albums);
                bundle.putInt("index", position);
                // The whole list goes to the preview along with the tapped index, so the preview
                // receives every URL and not only the tapped one.
                showFragment(AlbumPreviewFragment.class, bundle);
            }
        });
    }
}
