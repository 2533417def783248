package com.sollenia.marriage.services.upload;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.solsabex.framework.service.action.IOHandlerService;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UiThreadHandler;
import com.sollenia.marriage.bean.OnlineUploadInfo;

import org.json.JSONObject;

import java.net.URI;

/**
 * Uploads through the Qiniu SDK: an upload token from requestUploadInfo, then the file or the
 * data to Qiniu; the listener gets the file's address, domainName + "/" + key. The listener is
 * called on the UI thread. With the setting marriage.api.host, uploads go to
 * that server.
 */
public abstract class QNUploadServiceImpl implements UploadService {

    private UploadManager uploadManager;

    public abstract String getUploadUrl();

    public abstract String getTokenUrl();

    /**
     * Asks the server for an upload token and the domain of uploaded files; runs off the UI
     * thread.
     */
    public abstract OnlineUploadInfo requestUploadInfo(UploadTask task);

    private synchronized UploadManager getUploadManager() {
        if (uploadManager == null) {
            Configuration.Builder builder = new Configuration.Builder();
            // The setting that points the app at another server (see OnlineService) takes the uploads
            // too, as form uploads to its /upload whatever the file's size.
            String host = System.getProperty("marriage.api.host");
            if (host != null) {
                builder.zone(new FixedZone(new String[]{URI.create(host).getAuthority() + "/upload"}))
                        .useHttps(false).putThreshhold(Integer.MAX_VALUE);
            }
            uploadManager = new UploadManager(builder.build());
        }
        return uploadManager;
    }

    @Override
    public void upload(final UploadTask task, final UploadListener listener) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(task);
            }
        });
        if (task.isMissingSource()) {
            notifyFailure(task, listener, -1, "", "file not found: " + task.filePath);
            return;
        }
        ((IOHandlerService) BaseApp.getContext().getSystemService("srv_io_handler_network")).execute(new Runnable() {
            @Override
            public void run() {
                final OnlineUploadInfo uploadInfo = requestUploadInfo(task);
                if (uploadInfo == null || !uploadInfo.isAvailable()) {
                    notifyFailure(task, listener, uploadInfo == null ? -1 : uploadInfo.getErrorCode(),
                            uploadInfo == null ? "" : uploadInfo.getRawResult(),
                            uploadInfo == null ? "" : uploadInfo.getErrorDescription());
                    return;
                }
                UploadOptions options = new UploadOptions(null, null, false, new UpProgressHandler() {
                    @Override
                    public void progress(String key, final double percent) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(task, percent);
                            }
                        });
                    }
                }, null);
                UpCompletionHandler completionHandler = new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (info.isOK()) {
                            // with no key given, the storage names the file and answers its key
                            final String fileKey = response != null && response.has("key") ? response.optString("key") : key;
                            UiThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSuccess(task, uploadInfo.domainName + "/" + fileKey);
                                }
                            });
                        } else {
                            notifyFailure(task, listener, info.statusCode,
                                    response == null ? "" : response.toString(), info.error);
                        }
                    }
                };
                if (task.data != null) {
                    getUploadManager().put(task.data, null, uploadInfo.token, completionHandler, options);
                } else {
                    getUploadManager().put(task.filePath, null, uploadInfo.token, completionHandler, options);
                }
            }
        });
    }

    private void notifyFailure(final UploadTask task, final UploadListener listener, final int statusCode,
                               final String errorResponse, final String reason) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(task, statusCode, errorResponse, reason);
            }
        });
    }
}
