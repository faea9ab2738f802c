package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A photo of a feed: GBItem's "url" is the photo itself, "thumbnail" its small picture.
 */
public class GBPhoto extends GBItem {

	private static final long serialVersionUID = 2950310847614529183L;

	public static final String PHOTO_THUMBNAIL = "thumbnail";

	private String thumbnail;

	public static final Parcelable.Creator<GBPhoto> CREATOR = new Parcelable.Creator<GBPhoto>() {
		@Override
		public GBPhoto createFromParcel(Parcel source) {
			return new GBPhoto(source);
		}

		@Override
		public GBPhoto[] newArray(int size) {
			return new GBPhoto[size];
		}
	};

	public GBPhoto(JSONObject o) {
		super(o);
		this.thumbnail = o.optString(PHOTO_THUMBNAIL, null);
	}

	/**
	 * The base constructor reads the fields through getFromParcel, so they have no initializers.
	 */
	private GBPhoto(Parcel source) {
		super(source);
	}

	@Override
	public void getFromParcel(Parcel in) {
		super.getFromParcel(in);
		thumbnail = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(thumbnail);
	}

	public String getThumbnail() {
		return thumbnail;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public GBItemType getItemType() {
		return GBItemType.PHOTO;
	}
}
