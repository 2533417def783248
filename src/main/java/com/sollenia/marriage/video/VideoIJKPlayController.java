/*
 * Adapts an IjkVideoView to the VideoPlayController contract. Commands go straight to the view,
 * and the view's player callbacks become the base class's status, buffering and error dispatches.
 * The constructor wires the listener fields into the view once. Listeners bound on the base class
 * later still get events, because dispatch looks them up at call time. The status codes used are 0
 * reset, 1 buffering, 2 prepared, 3 playing, 4 paused and 5 completed.
 */
package com.sollenia.marriage.video;

import com.sollenia.marriage.video.ijkplayer.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放控制器
 */

public class VideoIJKPlayController extends VideoPlayController {

    private IjkVideoView videoView;

    /**
     * The listener fields below are set by their initializers before this constructor body runs,
     * so they are non-null when handed to the view.
     */
    public VideoIJKPlayController(IjkVideoView videoView) {
        this.videoView = videoView;
        //设置缓存
        this.videoView.setDrawingCacheEnabled(true);
        //设置信息回调监听
        this.videoView.setOnInfoListener(infoListener);
        //设置视频缓存监听
        this.videoView.setOnBufferingListener(bufferingUpdateListener);
        //设置视频准备完成监听
        this.videoView.setOnPreparedListener(preparedListener);
        //设置视频播放完毕
        this.videoView.setOnCompletionListener(completionListener);
        //设置视频错误监听
        this.videoView.setOnErrorListener(errorListener);
    }

    @Override
    public void setDataSource(String url) {
        videoView.setVideoPath(url);
    }

    @Override
    public void start() {
        // Status 3 is reported as soon as start is requested, not from a player callback, so
        // calling start early can dispatch 3 before the prepared status 2 arrives.
        videoView.start();
        //播放中
        updateStatus(3);
    }

    @Override
    public void stop() {
        videoView.stopPlayback();
        //重置
        updateStatus(0);
    }

    @Override
    public void pause() {
        videoView.pause();
        //暂停
        updateStatus(4);
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public void seekTo(int time) {
        videoView.seekTo(time);
    }

    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Info code 701 maps to buffering status 1, and 702 maps back to playing status 3.
            // Other codes are ignored, and false is returned either way.
            switch (what){
                case 701:
                    //开始缓存
                    updateStatus(1);
                    break;
                case 702:
                    //缓存结束
                    updateStatus(3);
                    break;
            }
            return false;
        }
    };

    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // The integer percent widens to float for the base dispatcher.
            dispatchBufferingUpdate(percent);
        }
    };

    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            //准备完成
            updateStatus(2);
        }
    };

    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            //播放完毕
            updateStatus(5);
        }
    };

    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // Passes the raw codes unchanged to whatever error listener is bound at that moment.
            dispatchError(what, extra);
            return false;
        }
    };

}
