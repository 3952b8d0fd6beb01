/*
 * Coordinate holder: latitude, longitude and accuracy are fixed at construction, and only the
 * corrected flag can change afterwards.
 */
package com.talvetra.gamesdk.bean;

/**
 * 位置信息。corrected 为 true 表示坐标已经转换过，请求时以 loctype=1 发送。
 */
public class MDKLocation {

	private double latitude;

	private double longitude;

	/// 精度（米）
	private float accuracy;

	/**
	 * Starts false after construction and changes only through setCorrected.
	 */
	private boolean corrected;

	public MDKLocation(double latitude, double longitude, float accuracy) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public boolean isCorrected() {
		return corrected;
	}

	public void setCorrected(boolean corrected) {
		this.corrected = corrected;
	}

	@Override
	public String toString() {
		// Includes corrected, so log lines show whether the coordinates were already converted.
		return "MDKLocation [lat=" + latitude + ", lng=" + longitude + ", accuracy=" + accuracy
				+ ", corrected=" + corrected + "]";
	}
}
