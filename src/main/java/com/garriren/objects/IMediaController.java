/*
 * Playback commands implemented by MediaController: loading and moving between songs, seeking,
 * toggling play, repeat and shuffle, and saving the song's position.
 */
package com.garriren.objects;

import com.garriren.data.dao.ISong;

public interface IMediaController {
	void play(ISong song);
	void play(String path, ISong song);
	void resume();
	void pause();
	void stop();
	void seekNext10s();
	void seekPrevious10s();
	void next();
	void previous();
	
	void seekTo(int progress);
	void playOption();
	void repeatOption();
	void shuffleOption();
	
	void saveStatus();
}
