/*
 * Parcelable pair of a permission bit mask and an id. They start at 0 and an empty id until the
 * setters fill them.
 */
package com.talvetra.gamesdk.trade;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pay permissions from the server's "mask" (a binary digit string, parsed base 2), plus the
 * recommendation id sent back as recpay_id. The pay methods reset both after each pay.
 */
class Ploy implements Parcelable {

	private int permission = 0;
	private String id = "";

	public void setPermission(int permission) {
		this.permission = permission;
	}

	/**
	 * bit is a position counted from the lowest bit (0), as the heartbeat log mask is read.
	 */
	public boolean isAllow(int bit) {
		// Permission 5 (binary 101) allows bits 0 and 2 and refuses bit 1. A bit of 32 or more
		// wraps, because an int shift uses only its low five bits.
		return ((permission >> bit) & 1) == 1;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order must match createFromParcel: permission first, then id.
		dest.writeInt(permission);
		dest.writeString(id);
	}

	public static final Parcelable.Creator<Ploy> CREATOR = new Parcelable.Creator<Ploy>() {
		@Override
		public Ploy createFromParcel(Parcel source) {
			Ploy ploy = new Ploy();
			ploy.permission = source.readInt();
			// A null id written by setId(null) comes back as null.
			ploy.id = source.readString();
			return ploy;
		}

		@Override
		public Ploy[] newArray(int size) {
			return new Ploy[size];
		}
	};
}
