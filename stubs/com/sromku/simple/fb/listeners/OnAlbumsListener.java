// Stand-in for the Simple Facebook library (com.sromku.simple.fb): the callbacks of an albums request.
package com.sromku.simple.fb.listeners;

import java.util.List;

import com.sromku.simple.fb.entities.Album;

/**
 * Receives the result of SimpleFacebook.getAlbums; every callback does nothing unless overridden.
 */
public class OnAlbumsListener {

	public void onThinking() {
	}

	public void onException(Throwable throwable) {
	}

	public void onFail(String reason) {
	}

	public void onComplete(List<Album> response) {
	}
}
