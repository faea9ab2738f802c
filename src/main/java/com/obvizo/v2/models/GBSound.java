/*
 * Models a sound item: on top of the GBItem header it holds a summary, a length, download, stream
 * and purchase links, body content, comment data, three thumbnails, a favorite count and a photo
 * list. It is built either from a JSON object or from a Parcel through CREATOR. In the Parcel
 * case, GBItem's constructor calls the overridden getFromParcel, which reads the header and then
 * these fields in the order writeToParcel writes them. Display code fills a localized subtitle
 * with the date, and tag substitution fills [CONTENT] before handing the string to GBItem for the
 * header tags.
 */
package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvizo.v2.data.Languages;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class GBSound extends GBItem {
	
	private static final long serialVersionUID = 63160726530977009L;
	
	private static final String TAG = GBSound.class.getSimpleName();

	/**
	 * JSON keys of the sound attributes
	 */
	public static final String SOUND_SUMMARY = "summary"; 
	public static final String SOUND_LENGTH = "length";
	public static final String SOUND_DOWNLOADURL = "downloadUrl";
	public static final String SOUND_STREAMURL = "streamUrl";
	public static final String SOUND_PURCHASEURL = "purchaseUrl";
	public static final String SOUND_CONTENT = "content";
	public static final String SOUND_NBCOMMENTS = "nbcomments";
	public static final String SOUND_COMMENTSENABLED = "commentsEnabled";
	public static final String SOUND_COMMENTSURL = "commentsUrl";
	public static final String SOUND_COMMENTSPOSTURL = "commentsPostUrl";
	public static final String SOUND_THUMBNAIL = "thumbnail";
	public static final String SOUND_SMALLTHUMBNAIL = "smallThumbnail";
	public static final String SOUND_LARGETHUMBNAIL = "largeThumbnail";
	public static final String SOUND_NBFAVORITINGS = "nbFavoritings";
	
	private String summary;
	private int length;
	private String downloadUrl;
	private String streamUrl;
	private String purchaseUrl;
	private String content;
	private int nbcomments;
	private boolean commentsEnabled;
	private String commentsUrl;
	private String commentsPostUrl;
	private String thumbnail;
	private String smallThumbnail;
	private String largeThumbnail;
	private int nbFavoritings;
	
	/**
	 * Set only by getFromParcel, not by the JSON constructor, so it is null on a sound built from
	 * JSON. After a parcel round trip, that null list becomes an empty one.
	 */
	private List<GBItemPhoto> images;

	/**
	 * Required by the Parcelable contract; createFromParcel goes through the protected Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<GBSound> CREATOR = new Parcelable.Creator<GBSound>() {
		@Override
		public GBSound createFromParcel(Parcel source) {
			return new GBSound(source);
		}

		@Override
		public GBSound[] newArray(int size) {
			return new GBSound[size];
		}
	};

	/**
	 * Missing keys give null for the strings, 0 for length and the two counts, and false for
	 * commentsEnabled.
	 */
	public GBSound(JSONObject o) {
		super(o);
		this.commentsEnabled = o.optBoolean(SOUND_COMMENTSENABLED);
		this.commentsUrl = o.optString(SOUND_COMMENTSURL, null);
		this.commentsPostUrl = o.optString(SOUND_COMMENTSPOSTURL, null);
		this.content = o.optString(SOUND_CONTENT, null);
		this.downloadUrl = o.optString(SOUND_DOWNLOADURL, null);
		this.length = o.optInt(SOUND_LENGTH);
		this.nbFavoritings = o.optInt(SOUND_NBFAVORITINGS);
		this.nbcomments = o.optInt(SOUND_NBCOMMENTS);
		this.purchaseUrl = o.optString(SOUND_PURCHASEURL, null);
		this.streamUrl = o.optString(SOUND_STREAMURL, null);
		this.summary = o.optString(SOUND_SUMMARY, null);
		this.thumbnail = o.optString(SOUND_THUMBNAIL, null);
		this.smallThumbnail = o.optString(SOUND_SMALLTHUMBNAIL, null);
		this.largeThumbnail = o.optString(SOUND_LARGETHUMBNAIL, null);
	}
	
	/**
	 * GBItem's constructor calls getFromParcel, which dispatches to the override below, so these
	 * fields are filled during superclass construction. Field initializers in this class would run
	 * afterwards and overwrite them.
	 */
	protected GBSound(Parcel source) {
		super(source);
	}
	
	@Override
	public void getFromParcel(Parcel in) {
		// The order used here, not the field declaration order, is the wire format: comment flag
		// and links, content, download link, length, favorites, comment count, then the remaining
		// strings and the photos. It must match writeToParcel step for step.
		super.getFromParcel(in);
		this.commentsEnabled = in.readByte() == 1;
		this.commentsUrl = in.readString();
		this.commentsPostUrl = in.readString();
		// Content is a length followed by raw bytes in the platform default charset, mirroring the
		// write side. A null content is the length -1 alone.
		int size = in.readInt();
		byte[] b = size < 0 ? null : new byte[size];
		if (b != null) in.readByteArray(b);
		this.content = b == null ? null : new String(b);
		this.downloadUrl = in.readString();
		this.length = in.readInt();
		this.nbFavoritings = in.readInt();
		this.nbcomments = in.readInt();
		this.purchaseUrl = in.readString();
		this.streamUrl = in.readString();
		this.summary = in.readString();
		this.thumbnail = in.readString();
		this.smallThumbnail = in.readString();
		this.largeThumbnail = in.readString();
		// A list written as null, as happens for a sound built from JSON, comes back null and is
		// replaced by an empty list.
		this.images = in.createTypedArrayList(GBItemPhoto.CREATOR);
		if (images == null)
			images = new ArrayList<GBItemPhoto>();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the header through GBItem first, then each field in the same order getFromParcel
		// reads it. A content length of -1 marks null content.
		super.writeToParcel(dest, flags);
		dest.writeByte((byte) (commentsEnabled ? 1 : 0));
		dest.writeString(commentsUrl);
		dest.writeString(commentsPostUrl);
		byte[] b = content == null ? null : content.getBytes();
		dest.writeInt(b == null ? -1 : b.length);
		if (b != null) dest.writeByteArray(b);
		dest.writeString(downloadUrl);
		dest.writeInt(length);
		dest.writeInt(nbFavoritings);
		dest.writeInt(nbcomments);
		dest.writeString(purchaseUrl);
		dest.writeString(streamUrl);
		dest.writeString(summary);
		dest.writeString(thumbnail);
		dest.writeString(smallThumbnail);
		dest.writeString(largeThumbnail);
		dest.writeTypedList(images);
	}

	/**
	 * Only [DATE] is filled; it becomes empty text when the date does not parse.
	 */
	public String formatSubtitle() {
		return Languages.getSoundSubtitle().replaceAll("\\[DATE\\]", getFormattedDate());
	}
	
	/*OVERRIDE*/
	@Override
	public String replaceTagsInString(String s){
		// quoteReplacement keeps any $ or \ in the content literal instead of letting them be read
		// as group references. Without content, [CONTENT] stays.
		return super.replaceTagsInString(getContent() == null ? s : s.replaceAll(Pattern.quote("[CONTENT]"), Matcher.quoteReplacement(getContent())));
	}
	
	@Override
	public int describeContents() {
		// Returns 0, overriding the 1 that GBItem returns.
		return 0;
	}

	public boolean isCommentsEnabled() {
		return commentsEnabled;
	}

	public String getCommentsUrl() {
		return commentsUrl;
	}

	public String getContent() {
		return content;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	/**
	 * The raw length value from the JSON, or 0 when the key is absent.
	 */
	public int getLength() {
		return length;
	}

	public int getNbFavoritings() {
		return nbFavoritings;
	}

	public int getNbcomments() {
		return nbcomments;
	}

	public String getPurchaseUrl() {
		return purchaseUrl;
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public String getSummary() {
		return summary;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getSmallThumbnail() {
		return smallThumbnail;
	}

	public List<GBItemPhoto> getImages() {
		return images;
	}

	@Override
	public GBItemType getItemType() {
		// Lets callers tell a sound apart from other GBItem subclasses without instanceof checks.
		return GBItemType.SOUND;
	}
}
