/*
 * Abstraction over a view that renders video. Callers size and rotate it, and register
 * IRenderCallback objects to learn when its surface exists. The ISurfaceHolder passed to those
 * callbacks then attaches the surface to an IMediaPlayer.
 */
package com.sollenia.marriage.video.ijkplayer;

import android.support.annotation.NonNull;
import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface IRenderView {


    //获取renderview对应的view
    View getView();


    //设置显示比例
    void setAspectRatio(int aspectRatio);

    //设置旋转角度
    void setVideoRotation(int degree);

    /**
     * Takes the video's own pixel dimensions, which are separate from the window size set below.
     */
    void setVideoSize(int videoWidth, int videoHeight);

    //设置需要显示view的大小
    void setWindowSize(int width, int height);

    boolean isValid();

    //添加surface的回调
    void addRenderCallback(@NonNull IRenderView.IRenderCallback callback);

    //移除surface的回调
    void removeRenderCallback(@NonNull IRenderView.IRenderCallback callback);


    //surface持有者，可绑定到mediaplayer
    interface ISurfaceHolder {


        @NonNull
        IRenderView getRenderView();

        /**
         * Connects this holder's surface to the given player so that its frames draw into the
         * render view.
         */
        void bindToMediaPlayer(IMediaPlayer mp);
    }



    //surface的渲染回调
    interface IRenderCallback {

        void onSurfaceChanged(@NonNull ISurfaceHolder holder, int format, int w, int h);

        void onSurfaceSizeChanged(@NonNull ISurfaceHolder holder, int format, int w);

        void onSurfaceCreated(@NonNull ISurfaceHolder holder);

    }

}
