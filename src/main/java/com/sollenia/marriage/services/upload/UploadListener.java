package com.sollenia.marriage.services.upload;

/**
 * 上传监听接口
 */
public interface UploadListener {

    /**
     * 开始上传
     */
    void onStart(UploadTask task);

    /**
     * 进度
     */
    void onProgress(UploadTask task, double percent);

    /**
     * 失败
     */
    void onFailure(UploadTask task, int statusCode, String errorResponse, String reason);

    /**
     * 成功
     */
    void onSuccess(UploadTask task, String resp);

    /**
     * 异常
     */
    void onError(UploadTask task, int statusCode, String errorResponse, String reason);

}
