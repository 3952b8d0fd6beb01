/*
 * Describes one image to load, keyed by an id that is either given directly or derived as the MD5
 * of its URL. It also carries the in-flight state ImageLoader uses to avoid duplicate downloads.
 * The loading flag and callback are set together when a download starts and cleared together when
 * it finishes. While they are set, a second request for the same image attaches its view to the
 * running callback. Equality and hashing use only the id, and the id also names the file in the
 * external cache directory.
 */
package com.talvetra.gamesdk.http;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.utils.StringUtils;

import java.io.File;

public class Image {

	public static final int TYPE_PHOTO = 1;
	public static final int TYPE_FEED = 2;

	private String urlString;
	private int imageType;

	private String imageId;

	private int width;
	private int height;

	private boolean urlAddress;

	/**
	 * True while a download for this image is running; set and cleared together with callback.
	 */
	boolean imageloading = false;

	ImageLoader.ImageViewCallback callback = null;

	/**
	 * When urlAddress is true the address is a URL and the id becomes its MD5 via setUrlString;
	 * otherwise the address is used as the id itself and urlString stays null.
	 */
	public Image(String imageAddress, boolean urlAddress) {
		this.urlAddress = urlAddress;
		if (urlAddress) {
			setUrlString(imageAddress);
		} else {
			this.imageId = imageAddress;
		}
	}

	String getUrlString() {
		return urlString;
	}

	/**
	 * Setting the URL always recomputes the id, so the two stay in step and two images with the
	 * same URL compare equal.
	 */
	void setUrlString(String urlString) {
		this.urlString = urlString;
		this.imageId = StringUtils.md5(urlString);
	}

	int getImageType() {
		return imageType;
	}

	void setImageType(int imageType) {
		this.imageType = imageType;
	}

	/**
	 * Never returns null; an unset id yields an empty string.
	 */
	String getImageId() {
		return this.imageId == null ? "" : this.imageId;
	}

	int getWidth() {
		return width;
	}

	void setWidth(int width) {
		this.width = width;
	}

	int getHeight() {
		return height;
	}

	void setHeight(int height) {
		this.height = height;
	}

	public String getLoadImageId() {
		return getImageId();
	}

	public boolean isImageLoading() {
		return imageloading;
	}

	public void setImageLoading(boolean loading) {
		this.imageloading = loading;
	}

	/**
	 * Hashes only imageId, matching equals, so images with the same id collide as keys regardless
	 * of size, type or callback.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((imageId == null) ? 0 : imageId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Image other = (Image) obj;
		if (imageId == null) {
			if (other.imageId != null)
				return false;
		} else if (!imageId.equals(other.imageId))
			return false;
		return true;
	}

	ImageLoader.ImageViewCallback getImageCallback() {
		return this.callback;
	}

	void setImageCallback(ImageLoader.ImageViewCallback callback) {
		this.callback = callback;
	}

	/**
	 * Files are bucketed into a subdirectory named after the id's first character, created on
	 * demand; e.g. id a3f9 maps to cacheDir/a/a3f9. The id must be non-empty for substring to
	 * succeed.
	 */
	File getCacheFile() {
		File file = new File(SDKKit.defaultkit().getContext()
				.getExternalCacheDir(), getImageId().substring(0, 1));
		if (!file.exists())
			file.mkdirs();
		return new File(file, getImageId());
	}

	public boolean isUrlAddress() {
		return urlAddress;
	}

}
