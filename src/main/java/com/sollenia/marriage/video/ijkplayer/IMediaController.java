/*
 * Contract for an on-screen playback control bar: it drives playback through the bound
 * MediaPlayerControl and places itself against the anchor view.
 */
package com.sollenia.marriage.video.ijkplayer;

import android.view.View;
import android.widget.MediaController;

/*
    MediaController功能：
      1.绑定MediaPlayerControl,通过他去控制播放暂停等
      2.设置anchorview
 */
public interface IMediaController {

    //绑定播放控制
    void setMediaPlayer(MediaController.MediaPlayerControl player);

    //设置绑定anchorview的
    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    //显示controller
    void show();

    //显示controller有个超时
    void showWithTimeout(int timeout);

    boolean isShowing();

    //关闭controller
    void hide();
}
