package com.sollenia.marriage.utils;

/**
 * Download of a new app package.
 */
public class PackageUpdateTask {

    /**
     * Progress of the download, in percent from 0 to 100.
     */
    public interface OnUpdateProgressListener {

        void onProgress(int progress);

        void onSuccess();

        void onStart();

        void onFailed();
    }
}
