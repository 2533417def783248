/*
 * Download listener that reports the total size once and then the running byte count to an
 * optional HttpHelper.ProgressListener, stopping the transfer when the reported total is negative.
 */
package com.solsabex.framework.utils;

import com.solsabex.framework.network.listener.FileHttpListener;

/**
 * 带进度回调的文件下载监听
 */
final class HttpHelper$1 extends FileHttpListener {
    private long totalBytes;
    private long bytesRead;
    HttpHelper.ProgressListener progressListener;

    @Override
    public boolean onStart(long begin, long total) {
        // A negative total, meaning no usable length was reported, returns false before the
        // listener hears about it.
        totalBytes = total;
        if (totalBytes < 0) {
            return false;
        }
        if (progressListener != null) {
            progressListener.onTotalSize(totalBytes);
        }
        return super.onStart(begin, total);
    }

    @Override
    public boolean onData(byte[] data, int offset, int len) {
        if (totalBytes < 0) {
            return false;
        }
        boolean needUpdate = super.onData(data, offset, len);
        if (needUpdate) {
            bytesRead += len;
            if (progressListener != null) {
                progressListener.onProgress(bytesRead, totalBytes);
            }
        }
        // True is returned after a chunk the superclass did not accept, so such a chunk does not
        // stop the transfer.
        return true;
    }

    protected HttpHelper$1() {
        super(null);
    }
}
