/*
 * Loads a Bitmap for one Image, trying the on-disk cache file first and otherwise downloading from
 * the image's URL string. After a download, the result is written back to the cache file as a
 * JPEG. startLoad hands the task to one of three static DiscardOldestExecutor pools that all
 * instances share. Every path through run, including failures, ends by passing the bitmap to
 * callBack, and that bitmap is null when nothing could be loaded.
 */
package com.talvetra.gamesdk.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.log.Log4Android;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoadImageTask extends CallbackTask<Bitmap> {
	private static DiscardOldestExecutor cachedPool = new DiscardOldestExecutor(10, 10);
	private static DiscardOldestExecutor mobilePool = new DiscardOldestExecutor(2, 2);
	private static DiscardOldestExecutor wifiPool = new DiscardOldestExecutor(3, 3);

	private Log4Android log = new Log4Android();
	/**
	 * Supplies the cache file, URL string and type that run and startLoad use; it is set only by
	 * the package-private constructor.
	 */
	Image image = null;

	LoadImageTask(Image image) {
		this.image = image;
	}

	public void run() {
		Bitmap bitmap = null;

		try {

			File cacheFile = image.getCacheFile();

			// If the cache file exists but decodes to null, the task falls through to a download,
			// and the download then overwrites that file.
			if (cacheFile.exists()) {

				bitmap = loadCachedBitmap(cacheFile);
			}
			if (bitmap == null) {
				// All three branches download the same URL string; if the image is not a URL
				// address, a photo or a feed, bitmap stays null and no cache file is written.
				if (image.isUrlAddress()) {
					bitmap = downloadBitmap(image.getUrlString());
				} else if (image.getImageType() == Image.TYPE_PHOTO) {
					bitmap = downloadBitmap(image.getUrlString());
				} else if (image.getImageType() == Image.TYPE_FEED) {
					bitmap = downloadBitmap(image.getUrlString());
				}
				if (bitmap != null) {
					OutputStream os = new FileOutputStream(cacheFile);
					// The image is re-encoded as JPEG at quality 85 whatever format the server
					// sent, so later cache hits decode this JPEG.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
					os.close();
				}
			}
		} catch (Throwable t) {
			// If writing the cache fails after a good download, bitmap still holds the downloaded
			// image, and finally delivers it.
			t.printStackTrace();
		} finally {
			log.i(bitmap + "  bitmap======");
			callBack(bitmap);
		}

	}

	/**
	 * Reads the whole body into memory in 4096-byte chunks and decodes it; an empty body returns
	 * null, exceptions go back to run, and the connection is always disconnected.
	 */
	static Bitmap downloadBitmap(String urlString) throws Throwable {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			// The values are in milliseconds: 150000 ms is a 150 s connect timeout and 600000 ms
			// is a 600 s read timeout.
			conn.setConnectTimeout(150000);
			conn.setReadTimeout(600000);
			conn.setRequestMethod("GET");
			InputStream is = conn.getInputStream();
			byte[] arr = null;
			try {
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				is.close();
				arr = outStream.toByteArray();
				if (arr != null && arr.length > 0) {
					return BitmapFactory.decodeByteArray(arr, 0, arr.length);
				} else {
					return null;
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Throwable t) {
			throw t;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

	}

	// Cached images use the large pool; downloads use a pool sized by network type.
	void startLoad() {
		if (image.getCacheFile().exists()) {
			cachedPool.execute(this);
		} else {
			if (SDKKit.isWifi()) {
				wifiPool.execute(this);
			} else {
				mobilePool.execute(this);
			}
		}

	}

	/**
	 * Returns null for a missing file; BitmapFactory.decodeFile also returns null when the file
	 * can't be decoded.
	 */
	static Bitmap loadCachedBitmap(File imageFile) throws IOException {
		if (!imageFile.exists()) {
			return null;
		} else {
			return BitmapFactory.decodeFile(imageFile.getPath());
		}
	}

}
