/*
 * Holds one picture's id and url and carries them both as a Parcelable and through Java
 * serialization.
 */
package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One picture of an article's "images" list: its id and url.
 */
public class GBItemPhoto implements Parcelable, Serializable {

	private static final long serialVersionUID = 4127934658390129476L;

	private String id;
	private String url;

	public static final Parcelable.Creator<GBItemPhoto> CREATOR = new Parcelable.Creator<GBItemPhoto>() {
		@Override
		public GBItemPhoto createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the first string read becomes the id;
			// this must follow the order writeToParcel writes them in, or id and url swap.
			return new GBItemPhoto(source.readString(), source.readString());
		}

		@Override
		public GBItemPhoto[] newArray(int size) {
			return new GBItemPhoto[size];
		}
	};

	public GBItemPhoto(String id, String url) {
		this.id = id;
		this.url = url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(url);
	}

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}
}
