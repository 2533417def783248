/*
 * A GridView that shows album thumbnails for a list of MediaUploadItem entries and, in edit mode,
 * a delete button on each cell. Every constructor calls setupAdapter, so the adapter exists before
 * any setter runs. setAlbumList and setAlbumMediaList replace the contents of one list kept for
 * the life of the view and then notify the adapter, and getAlbumList and getAlbumCount read that
 * same list back. A tap on a delete button is only reported to the OnImageDeleteListener, so the
 * grid changes only when the caller removes the entry, for example with removeItem.
 */
package com.sollenia.marriage.profile;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.utils.ImageFetcher;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.MediaUploadItem;

import java.util.ArrayList;
import java.util.List;

public class AlbumGridView extends GridView {

    /**
     * The list is cleared and refilled in place and never reassigned, so it stays the same object
     * that setupAdapter passed to the adapter.
     */
    private List<MediaUploadItem> mediaItems = new ArrayList<MediaUploadItem>();
    private AlbumAdapter adapter;
    private boolean editMode;
    private OnImageDeleteListener deleteListener;

    public AlbumGridView(Context context) {
        super(context);
        setupAdapter();
    }


    public int getAlbumCount() {
        return mediaItems.size();
    }

    /**
     * Returns the url of each item in order. For an item of content type 3 this is still its url,
     * not the cover shown in the grid.
     */
    public List<String> getAlbumList() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < mediaItems.size(); i++) {
            list.add(mediaItems.get(i).url);
        }
        return list;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Wraps each string in a new MediaUploadItem with only url set. The new list is built in full
     * before the old contents are cleared, and an empty input leaves an empty grid.
     */
    public void setAlbumList(List<String> list) {
        List<MediaUploadItem> mediaUploadItems = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            MediaUploadItem mediaUploadItem = new MediaUploadItem();
            mediaUploadItem.url = list.get(i);
            mediaUploadItems.add(mediaUploadItem);
        }
        mediaItems.clear();
        mediaItems.addAll(mediaUploadItems);
        adapter.notifyDataSetChanged();
    }

    public void setAlbumMediaList(List<MediaUploadItem> mediaUploadItems) {
        mediaItems.clear();
        mediaItems.addAll(mediaUploadItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only stores the flag. Cells already on screen show or hide their delete button the next time
     * the adapter binds them, for example after a data change notification.
     */
    public void setEdit(boolean edit) {
        editMode = edit;
    }

    public void setOnImageDeleteListener(OnImageDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    private void setupAdapter() {
        // Lets the grid take part in nested scrolling when it sits inside a scrolling parent.
        ViewCompat.setNestedScrollingEnabled(this, true);
        adapter = new AlbumAdapter(getContext());
        adapter.setItems(mediaItems);
        setAdapter(adapter);
    }

    public AlbumGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupAdapter();
    }

    /**
     * position must be within 0 to getAlbumCount() - 1, or List.remove throws
     * IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        mediaItems.remove(position);
        adapter.notifyDataSetChanged();
    }

    public AlbumGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupAdapter();
    }

    public interface OnImageDeleteListener {
        void onImageDelete(int position, MediaUploadItem mediaItem);
    }

    class ViewHolder {
        ImageView albumImage;
        ImageView deleteButton;
    }

    class AlbumAdapter extends SingleTypeAdapter<MediaUploadItem> {

        public AlbumAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The holder is stored as the view's tag, so a recycled cell skips the findViewById
            // lookups.
            final ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(AlbumGridView.this.getContext(), R.layout.layout_album_base, null);
                viewHolder = new ViewHolder();
                viewHolder.albumImage = (ImageView) convertView.findViewById(R.id.album_image);
                viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // content type 3 shows the cover image instead of the item url
            if (getItem(position).contentType == 3) {
                ImageFetcher.getInstance()
                        .display(getItem(position).coverUrl, viewHolder.albumImage, R.drawable.icon_album_nodata);
            } else {
                ImageFetcher.getInstance()
                        .display(getItem(position).url, viewHolder.albumImage, R.drawable.icon_album_nodata);
            }
            viewHolder.deleteButton.setVisibility(editMode ? VISIBLE : GONE);
            // A new listener is set on every bind, so a recycled cell reports its current position
            // and item rather than those of the row it first showed.
            viewHolder.deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        deleteListener.onImageDelete(position, getItem(position));
                    }
                }
            });
            return convertView;
        }

    }
}
