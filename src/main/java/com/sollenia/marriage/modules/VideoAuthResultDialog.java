package com.sollenia.marriage.modules;

/**
 * 视频认证结果弹出框
 */
public class VideoAuthResultDialog extends BaseDialogFragment {
}
