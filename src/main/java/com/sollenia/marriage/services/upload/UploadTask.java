/*
 * Describes one upload job with a type, a file path or raw bytes, and a random UUID id that the
 * constructor assigns.
 */
package com.sollenia.marriage.services.upload;

import java.io.File;
import java.util.UUID;

/**
 * 上传任务
 */
public class UploadTask {

    /** 上传任务ID,唯一标示 */
    private String id = "";
    /** 上传任务类型 */
    private int type = 1;
    /** 需要上传的文件路径 */
    public String filePath;
    /** 数据内容 */
    public byte[] data;

    public UploadTask(int type, String path) {
        super();
        this.type = type;
        this.filePath = path;
        this.id = UUID.randomUUID().toString();
    }

    public String getId() {
        return this.id;
    }

    public int getType() {
        return this.type;
    }

    /**
     * 是否缺少源文件
     */
    public boolean isMissingSource() {
        String path = this.filePath;
        // True only when the file is unusable and data is null, so in-memory bytes alone are
        // enough to upload.
        return (path == null || !new File(path).exists()) && data == null;
    }
}
