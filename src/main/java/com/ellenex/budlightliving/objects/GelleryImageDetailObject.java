/*
 * Plain holder for one gallery image: the name of its folder and the image's path, both null until
 * their setters run.
 */
package com.ellenex.budlightliving.objects;

/**
 * One image of a local gallery folder (bucket).
 */
public class GelleryImageDetailObject {

	private String bucketName;
	private String bucketImagePath;

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getBucketImagePath() {
		return bucketImagePath;
	}

	public void setBucketImagePath(String bucketImagePath) {
		this.bucketImagePath = bucketImagePath;
	}
}
