/*
 * Lets the user manage their own album: it loads the picture list, adds chosen photos, deletes
 * pictures from an editable grid, and shows an empty-state label when nothing is left. Loading
 * keeps albumInfo (the server records) and the grid's URL list in the same order, so a grid
 * position also indexes albumInfo.albums for delete requests. Adding sends all chosen photo paths
 * in one request and then reloads the album, while deleting removes the record and its cell in
 * place. Tapping a cell opens the preview screen at that index.
 */
package com.sollenia.marriage.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.MediaUploadItem;
import com.sollenia.marriage.bean.OnlineAlbumListInfo;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.modules.ChoosePhotoDialog;
import com.sollenia.marriage.user.AlbumPreviewFragment;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.OnlineService;

import java.util.ArrayList;
import java.util.List;

public class PerfectInfoAlbumFragment extends UIFragment {
	
	@AttachViewId(R.id.album_list)
	AlbumGridView albumGrid;
	@AttachViewId(R.id.tv_uploader)
	TextView uploaderText;
	@AttachViewId(R.id.tv_empty)
	TextView emptyText;
	/**
	 * Set by each album load and trimmed by removeAlbumItem; it must stay index-aligned with the
	 * grid.
	 */
	private OnlineAlbumListInfo albumInfo;

	private void showPhotoChooser() {
		// The chooser allows at most 9 minus the current count, so 4 pictures leave room for 5
		// more.
		ChoosePhotoDialog photoDialog = (ChoosePhotoDialog) DialogUtils.createUploadPhotoDialog(getActivity(), 1, 9 - albumGrid.getAlbumCount(),
				new DialogUtils.OnUploadPhotoListener() {

					@Override
					public void onPhotosSelected(List<String> photoPaths) {
						if (photoPaths != null && photoPaths.size() > 0) {
							// Paths are joined with "|" and the trailing separator is then
							// dropped, so ["a","b"] gives "a|b|" and then "a|b". The joined string
							// becomes args[0] of action 2.
							StringBuffer paths = new StringBuffer();
							for (int i = 0; i < photoPaths.size(); i++) {
								paths.append(photoPaths.get(i));
								paths.append("|");
							}
							
							if (paths.length() > 0) {
								paths.deleteCharAt(paths.length()-1);
							}
							
							loadData(2, 2, paths.toString());
						}
					}


					@Override
					public void onPhotoUploaded(MediaUploadItem item) {
						
					}
				});
		photoDialog.show(this);
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.layout_album_list, null);
	}

	@Override
	public void onGet(int action, int loadType, BaseObject result, Object... params) {
		super.onGet(action, loadType, result, params);
		// Action 1 loads the album. Action 2 adds photos and then reloads it. Action 3 deletes one
		// picture and removes it and its cell locally at the position in params[1], without reloading.
		if (action == 1) {
			albumInfo = (OnlineAlbumListInfo) result;
			showAlbums();
		} else if (action == 2) {
			loadData(1, 2);
		} else if (action == 3) {
			Integer position = (Integer) params[1];
			removeAlbumItem(position);
		}
	}

	@Override
	public BaseObject onProcess(int action, int loadType, Object... args) {
		super.onProcess(action, loadType, args);
		if (action == 1) {
			String url = OnlineService.buildUrl("userAlbum/userAlbumList");
			ArrayList<KeyValuePair> params = getParams();

			DataAcquirer<OnlineAlbumListInfo> acquirer = new DataAcquirer<OnlineAlbumListInfo>();
			OnlineAlbumListInfo albumListInfo = acquirer.post(url, params, new OnlineAlbumListInfo());

			return albumListInfo;
		} else if (action == 2) {
			String url = OnlineService.buildUrl("userAlbum/addUserAlbum");
			ArrayList<KeyValuePair> params = getParams();

			// All chosen paths travel in this single pictureUrl value.
			params.add(new KeyValuePair("pictureUrl", (String) args[0]));

			DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
			BaseObject mobjectInfo = acquirer.post(url, params, new BaseObject());

			return mobjectInfo;
		} else if (action == 3) {
			String url = OnlineService.buildUrl("userAlbum/deleteUserAlbum");
			ArrayList<KeyValuePair> params = getParams();

			params.add(new KeyValuePair("albumId", (String) args[0]));

			DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
			BaseObject baseObject = acquirer.post(url, params, new BaseObject());

			return baseObject;
		}

		return null;
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);

		uploaderText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPhotoChooser();
			}
		});

		// Edit mode lets grid cells report deletions through the listener below.
		albumGrid.setEdit(true);
		albumGrid.setOnImageDeleteListener(new AlbumGridView.OnImageDeleteListener() {

			@Override
			public void onImageDelete(int position, MediaUploadItem uploadItem) {
				// Looks up the id by grid position, relying on showAlbums having built the grid in
				// albumInfo order; the position goes along as the second argument so onGet can
				// remove the same row.
				String albumId = albumInfo.albums.get(position).albumId;
				loadData(3, 2, albumId, position);
			}
		});

		albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle args = new Bundle();
				// The preview receives the grid's current URL list and the tapped index.
				args.putSerializable("albums", (ArrayList) albumGrid.getAlbumList());
				args.putInt("index", position);
				showFragment(AlbumPreviewFragment.class, args);
			}
		});
		
		loadData(1, 1);
	}

	private void removeAlbumItem(int position) {
		albumInfo.albums.remove(position);
		albumGrid.removeItem(position);
		// The empty label appears only when the last picture is removed; the records and the grid
		// shrink together.
		if (albumInfo.albums.size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
		}
	}

	private void showAlbums() {
		// With no records, the grid is not given a new list and only the empty label is shown.
		// Otherwise URLs are copied in record order, which keeps positions aligned for deletes.
		if (albumInfo.albums.size() > 0) {
			List<String> albums = new ArrayList<String>();
			
			for (int i = 0; i < albumInfo.albums.size(); i++) {
				String picUrl = albumInfo.albums.get(i).photoUrl;
				albums.add(picUrl);
			}
			
			albumGrid.setAlbumList(albums);
			emptyText.setVisibility(View.GONE);
		} else {
			emptyText.setVisibility(View.VISIBLE);
		}
	}

}
