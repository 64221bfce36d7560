// Stand-in for the Simple Facebook library (com.sromku.simple.fb): the callbacks of a photos request.
package com.sromku.simple.fb.listeners;

import java.util.List;

import com.sromku.simple.fb.entities.Photo;

/**
 * Receives the result of SimpleFacebook.getPhotos; every callback does nothing unless overridden.
 */
public class OnPhotosListener {

	public void onThinking() {
	}

	public void onException(Throwable throwable) {
	}

	public void onFail(String reason) {
	}

	public void onComplete(List<Photo> response) {
	}
}
