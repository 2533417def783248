/*
 * Holds one status listener, one buffering listener and one error listener, and forwards player
 * events to them. Subclasses implement the playback commands and call updateStatus or the dispatch
 * methods from their player callbacks. Each slot holds a single listener, so a later setter call
 * replaces the earlier one, and setting null turns that event off.
 */
package com.sollenia.marriage.video;

import com.sollenia.marriage.video.observer.PlayBufferingListener;
import com.sollenia.marriage.video.observer.PlayErrorListener;
import com.sollenia.marriage.video.observer.PlayStatusChangeListener;

/**
 * 视频播放控制器，更新播放状态，更新缓存，错误信息监听绑定
 */

public abstract class VideoPlayController {

    //更新视频播放状态
    private PlayStatusChangeListener statusChangeListener;

    //更新缓存
    private PlayBufferingListener bufferingListener;

    //错误异常监听绑定
    private PlayErrorListener errorListener;

    public void setStatusChangeListener(PlayStatusChangeListener playStatusChangeListener) {
        this.statusChangeListener = playStatusChangeListener;
    }

    /**
     * 更新播放状态
     *
     * @param status 播放状态
     */
    protected void updateStatus(int status) {
        // Goes through the public dispatchStatus, so subclasses and outside callers reach the
        // listener by the same null-checked path.
        dispatchStatus(status);
    }

    public abstract void setDataSource(String path);

    /**
     * 播放视频
     */
    public abstract void start();

    /**
     * 停止播放
     */
    public abstract void stop();

    /**
     * 播放暂停
     */
    public abstract void pause();

    /**
     * 是否正在播放
     *
     * @return 是否正在播放
     */
    public abstract boolean isPlaying();

    /**
     * 跳转到指定位置
     *
     * @param position 目标位置
     */
    public abstract void seekTo(int position);

    //绑定更新视频缓存监听
    public void setBufferingListener(PlayBufferingListener bufferingListener) {
        this.bufferingListener = bufferingListener;
    }

    //绑定错误异常监听
    public void setErrorListener(PlayErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * 更新事件
     *
     * @param status 播放状态
     */
    public void dispatchStatus(int status) {
        // With no listener set, the status is dropped rather than queued, so a listener bound
        // later never sees earlier states.
        if (statusChangeListener != null) {
            statusChangeListener.onStatusChange(status);
        }
    }

    /**
     * 更新缓存
     *
     * @param percent 缓存进度
     */
    public void dispatchBufferingUpdate(float percent) {
        // The same drop-when-unset rule applies to buffering progress.
        if (bufferingListener != null) {
            bufferingListener.onBuffering(percent);
        }
    }

    /**
     * 错误异常信息绑定
     *
     * @param what  error
     * @param extra errorExtra
     */
    public void dispatchError(int what, int extra) {
        if (errorListener != null) {
            errorListener.onError(what, extra);
        }
    }
}
