package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A comment of a comments feed: GBItem's header (author, date, ...) and its "content".
 */
public class GBComment extends GBItem {

	private static final long serialVersionUID = -3308126754420981735L;

	public static final String COMMENT_CONTENT = "content";

	private String content;

	public static final Parcelable.Creator<GBComment> CREATOR = new Parcelable.Creator<GBComment>() {
		@Override
		public GBComment createFromParcel(Parcel source) {
			return new GBComment(source);
		}

		@Override
		public GBComment[] newArray(int size) {
			return new GBComment[size];
		}
	};

	public GBComment(JSONObject o) {
		super(o);
		this.content = o.optString(COMMENT_CONTENT, null);
	}

	/**
	 * The base constructor reads the fields through getFromParcel, so they have no initializers.
	 */
	private GBComment(Parcel source) {
		super(source);
	}

	@Override
	public void getFromParcel(Parcel in) {
		super.getFromParcel(in);
		content = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(content);
	}

	public String getContent() {
		return content;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public GBItemType getItemType() {
		return GBItemType.COMMENT;
	}
}
