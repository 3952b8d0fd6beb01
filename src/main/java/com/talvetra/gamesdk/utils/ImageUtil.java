/*
 * Loads a bitmap in two passes: a header-only pass sets a power-of-two downsample, then an exact
 * scale makes the decoded image fit the bounds.
 */
package com.talvetra.gamesdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ImageUtil {

	/**
	 * Decodes the file scaled down, keeping its aspect ratio, to fit within maxWidth x maxHeight
	 * (never scaled up). Null if the file cannot be decoded.
	 */
	public static Bitmap loadResizedImage(File file, int maxWidth, int maxHeight) {
		if (file == null || maxWidth <= 0 || maxHeight <= 0) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only the header is read and no pixels are allocated; the
		// size is left in outWidth and outHeight.
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Finds the largest power-of-two sample that keeps both sides at or above the bounds. E.g.
		// 4000x3000 into 1000x1000 gives 2, because 4 would bring the height down to 750.
		while (opts.outWidth / (sample * 2) >= maxWidth && opts.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		// Fresh Options, so that inJustDecodeBounds does not carry over into the real decode.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		if (bitmap == null) {
			return null;
		}
		// Continuing the example, 2000x1500 gives min(0.5, 0.667) = 0.5, which becomes 1000x750.
		float scale = Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight());
		if (scale >= 1f) {
			return bitmap;
		}
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
		// createScaledBitmap can return its input, so the source is recycled only when a new
		// bitmap came back.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}
