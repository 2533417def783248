package com.sollenia.marriage.bean;

import android.text.TextUtils;

/**
 * A picked or uploaded media entry of the publish grid and the album grid. type: 0 the "+"
 * placeholder, 1 image, 3 video, 4 voice. Two entries are equal when they hold the same local file.
 */
public class MediaUploadItem {

    public String localPath;
    public String coverPath;
    public String url;
    public String coverUrl;
    public String taskId;
    public String videoTaskId;
    public int type;
    public int contentType;
    public long duration;

    @Override
    public boolean equals(Object obj) {
        if (obj == null || MediaUploadItem.class != obj.getClass()) {
            return false;
        }
        MediaUploadItem other = (MediaUploadItem) obj;
        if (localPath == null) {
            return this == other;
        }
        return TextUtils.equals(localPath, other.localPath);
    }

    @Override
    public int hashCode() {
        return localPath == null ? System.identityHashCode(this) : localPath.hashCode();
    }
}
