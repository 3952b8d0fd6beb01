/*
 * Loads images into ImageViews, serving them from an in-memory map of soft references keyed by
 * image id and starting a LoadImageTask when the bitmap is absent. loadImage tags the view with
 * the id, reuses an in-flight download's callback when one exists, and otherwise checks the list
 * view's load policy before starting a task. On completion, ImageViewCallback caches the bitmap
 * and clears the image's loading state. It shows the bitmap only if the view's tag still matches,
 * so a recycled list row does not get the wrong picture.
 */
package com.talvetra.gamesdk.http;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.trade.HandyListView;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {

	/**
	 * A no-argument Handler binds to the Looper of the thread that first loads this class.
	 */
	static Handler handler = new Handler();

	private static Log4Android logger = new Log4Android("ImageLoader");

	/**
	 * Soft references let the VM drop bitmaps under memory pressure; getBitmap then sees null and
	 * a reload follows.
	 */
	private static final Map<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();

	public static void loadImage(final Image image,
			final ImageView downloadImageView, HandyListView listView) {
		Bitmap bitmap = getBitmap(image.getImageId());
		// The tag is set before any async work so onBitmapLoaded can later tell whether this view
		// still wants this image.
		downloadImageView.setTag(image.getImageId());
		if (bitmap == null) {
			// Clears the previous bitmap so a reused view shows nothing rather than old content
			// while loading.
			downloadImageView.setImageBitmap(null);
			// A download is already running: redirect its callback to this view and return instead
			// of starting a second task.
			if (image.isImageLoading()) {
				ImageViewCallback callback = image.getImageCallback();
				if (callback != null) {
					logger.i("下载之前就开始了===");
					callback.setImageView(downloadImageView);
					return;
				}
			}

			// With no list view, or a policy not listed here, loading always proceeds. Easy while
			// scrolling loads only when the cache file already exists; Idle while scrolling loads
			// nothing.
			boolean needLoad = true;
			if (listView != null) {
				if (listView.getLoadPolicy() == HandyListView.DataLoadPolicy.Anytime) {
					needLoad = true;
				} else if (listView.getLoadPolicy() == HandyListView.DataLoadPolicy.Easy) {
					if (listView.isScrolling()) {
						needLoad = image.getCacheFile().exists();
					} else {
						needLoad = true;
					}
				} else if (listView.getLoadPolicy() == HandyListView.DataLoadPolicy.Idle) {
					if (listView.isScrolling()) {
						needLoad = false;
					} else {
						needLoad = true;
					}
				}
			}

			if (needLoad) {

				logger.i("下载图片====");
				
				LoadImageTask imageTask = new LoadImageTask(image);

				// Flag and callback are set before startLoad so a repeat call for the same image
				// sees the in-flight state.
				image.setImageLoading(true);
				image.setImageCallback(new ImageViewCallback(downloadImageView,
						image));
				imageTask.addCallback(image.getImageCallback());
				imageTask.startLoad();
			}

		} else {

			downloadImageView.setImageBitmap(bitmap);
		}
	}

	static Bitmap getBitmap(String imageid) {
		// Null both when the id was never cached and when the soft reference has been cleared.
		return bitmapCache.get(imageid) == null ? null : bitmapCache.get(imageid).get();
	}

	public static void releaseAll() {

		// Entries are copied and the map cleared first, so getBitmap returns null for every id
		// before any bitmap is recycled.
		Map<String, SoftReference<Bitmap>> copySet = new HashMap<String, SoftReference<Bitmap>>();
		copySet.putAll(bitmapCache);
		bitmapCache.clear();

		for (Map.Entry<String, SoftReference<Bitmap>> e : copySet.entrySet()) {
			Bitmap bitmap = e.getValue().get();
			if (bitmap != null) {
				bitmap.recycle();
			}
		}

	}

	static void putBitmap(String imageid, Bitmap bitmap) {

		// Null bitmaps are ignored, leaving any existing entry for that id in place.
		if (bitmap != null)
			bitmapCache.put(imageid, new SoftReference<Bitmap>(bitmap));

	}

	/**
	 * Bridges a task result to a view held through a weak reference, so a pending download does
	 * not keep the view alive.
	 */
	static class ImageViewCallback implements Callback {

		WeakReference<ImageView> imageViewRef = null;

		Image image = null;

		@Override
		public void callback(Object value) {
			this.onBitmapLoaded((Bitmap) value);
		}

		public ImageViewCallback(ImageView imageView, Image image) {
			this.imageViewRef = new WeakReference<ImageView>(imageView);
			this.image = image;
		}

		/**
		 * Replaces the target view when a later loadImage call arrives for an image that is still
		 * downloading.
		 */
		public void setImageView(ImageView imageView) {
			this.imageViewRef = new WeakReference<ImageView>(imageView);
		}

		public ImageView getImageView() {
			return this.imageViewRef != null ? this.imageViewRef.get() : null;
		}

		public void onBitmapLoaded(final Bitmap bitmap) {

			// State is cleared even when the bitmap is null, so the next loadImage call starts a
			// fresh attempt.
			this.image.setImageLoading(false);
			this.image.setImageCallback(null);

			if (bitmap != null) {
				ImageLoader.putBitmap(this.image.getImageId(), bitmap);
				final ImageView imageView = this.getImageView();
				// If the view has since been tagged for another image, the bitmap is still cached
				// but not shown; post runs setImageBitmap on the view's UI thread.
				if (imageView != null
						&& imageView.getTag().equals(this.image.getImageId())) {
					logger.i(imageView.getTag() + " --uuuu-----"
							+ this.image.getImageId());
					imageView.post(new Runnable() {
						@Override
						public void run() {
							logger.i("图片下载完成，刷新界面=000==");
							imageView.setImageBitmap(bitmap);
						}
					});
				}
			}

		}

	}
}
