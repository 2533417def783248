/*
 * Playback contract: hand over a song, pause, and expose the observer that broadcasts player
 * events.
 */
package com.sollenia.marriage.services.music;

import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.service.BaseService;
import com.solsabex.framework.service.audio.PlayerBusServiceObserver;

public interface MusicPlayerService extends BaseService {

	public void play(Song song) throws Exception;
	//暂停
	public void pause() throws Exception;

	public PlayerBusServiceObserver getObserver();

}
