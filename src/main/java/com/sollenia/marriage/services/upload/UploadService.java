package com.sollenia.marriage.services.upload;

import com.solsabex.framework.service.BaseService;

/**
 * 上传接口
 */
public interface UploadService extends BaseService {

    /**
     * 上传
     * @param task 上传任务
     * @param listener 监听接口
     */
    void upload(final UploadTask task, UploadListener listener);

}
