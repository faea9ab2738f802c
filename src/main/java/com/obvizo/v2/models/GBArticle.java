/*
 * Models an article item: on top of the shared header that GBItem parses and parcels, it holds a
 * comment count, comment links, body content, a thumbnail, a summary and a list of photos. An
 * instance is built either from a JSON object or from a Parcel through CREATOR. In the Parcel
 * case, GBItem's constructor calls the overridden getFromParcel, which reads the header and then
 * these fields in the same order writeToParcel wrote them. Display code gets a shortened one-line
 * summary, a subtitle built from a localized template, and tag substitution where [CONTENT] is
 * filled before the header tags.
 */
package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvizo.v2.data.Languages;
import com.obvizo.v2.utils.GBLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONObject;

public class GBArticle extends GBItem {
	
	private static final long serialVersionUID = -5641738061932200301L;
	private static final String TAG = GBArticle.class.getSimpleName();

	/**
	 * JSON keys of the article attributes
	 */
	public static final String ARTICLE_NBCOMMENTS = "nbcomments";
	public static final String ARTICLE_COMMENTSENABLED = "commentsEnabled";
	public static final String ARTICLE_COMMENTSURL = "commentsUrl";
	public static final String ARTICLE_COMMENTSPOSTURL = "commentsPostUrl";
	public static final String ARTICLE_CONTENT = "content";
	public static final String ARTICLE_THUMBNAIL = "thumbnail";
	public static final String ARTICLE_SUMMARY = "summary";
	public static final String ARTICLE_IMAGES = "images";

	private int nbComments;
	private boolean commentsEnabled;
	private String commentsUrl;
	private String commentsPostUrl;
	private String content;
	private String thumbnail;
	private String summary;
	/**
	 * Photos parsed from the images array; both constructors leave this list non-null, though it
	 * may be empty.
	 */
	private List<GBItemPhoto> images;

	/**
	 * Required by the Parcelable contract; createFromParcel goes through the private Parcel
	 * constructor below.
	 */
	public static final Parcelable.Creator<GBArticle> CREATOR = new Parcelable.Creator<GBArticle>() {
		@Override
		public GBArticle createFromParcel(Parcel source) {
			return new GBArticle(source);
		}

		@Override
		public GBArticle[] newArray(int size) {
			return new GBArticle[size];
		}
	};

	/**
	 * GBItem's constructor calls getFromParcel, which dispatches to the override below, so these
	 * fields are filled while the superclass is still being built. A field initializer added to
	 * this class would run afterwards and overwrite the value read from the parcel.
	 */
	private GBArticle(Parcel source) {
		super(source);
	}

	@Override
	public void getFromParcel(Parcel in) {
		// Header fields come first, then the fields below in exactly the order writeToParcel
		// writes them; changing one side without the other shifts every later read.
		super.getFromParcel(in);
		nbComments = in.readInt();
		commentsEnabled = in.readByte() == 1;
		commentsUrl = in.readString();
		commentsPostUrl = in.readString();
		// Content travels as a length and then raw bytes, encoded and decoded with the platform
		// default charset on both sides. A null content travels as the length -1 alone.
		int size = in.readInt();
		byte[] b = size < 0 ? null : new byte[size];
		if (b != null) in.readByteArray(b);
		content = b == null ? null : new String(b);
		thumbnail = in.readString();
		summary = in.readString();
		// A list written as null comes back null, so it is replaced to keep getImages non-null.
		images = in.createTypedArrayList(GBItemPhoto.CREATOR);
		if (images == null)
			images = new ArrayList<GBItemPhoto>();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(nbComments);
		dest.writeByte((byte) (commentsEnabled ? 1 : 0));
		dest.writeString(commentsUrl);
		dest.writeString(commentsPostUrl);
		byte[] b = content == null ? null : content.getBytes();
		dest.writeInt(b == null ? -1 : b.length);
		if (b != null) dest.writeByteArray(b);
		dest.writeString(thumbnail);
		dest.writeString(summary);
		dest.writeTypedList(images);
	}

	/**
	 * Missing keys give 0, false or null, and an absent images array gives an empty list. Entries
	 * of images that are not objects are skipped, and each kept entry yields a photo from its id
	 * and url, either of which may be null.
	 */
	public GBArticle(JSONObject o) {
		super(o);
		this.nbComments = o.optInt(ARTICLE_NBCOMMENTS);
		this.commentsEnabled = o.optBoolean(ARTICLE_COMMENTSENABLED);
		this.commentsUrl = o.optString(ARTICLE_COMMENTSURL, null);
		this.commentsPostUrl = o.optString(ARTICLE_COMMENTSPOSTURL, null);
		this.content = o.optString(ARTICLE_CONTENT, null);
		this.thumbnail = o.optString(ARTICLE_THUMBNAIL, null);
		this.summary = o.optString(ARTICLE_SUMMARY, null);
		this.images = new ArrayList<GBItemPhoto>();
		JSONArray imgs = o.optJSONArray(ARTICLE_IMAGES);
		if (imgs != null) {
			for (int i = 0; i < imgs.length(); i++) {
				JSONObject img = imgs.optJSONObject(i);
				if (img != null) {
					String url = img.optString("url", null);
					String id = img.optString("id", null);
					images.add(new GBItemPhoto(id, url));
				}
			}
		}
	}

	public int getNbComments() {
		return nbComments;
	}

	public boolean isCommentsEnabled() {
		return commentsEnabled;
	}

	public String getCommentsUrl() {
		return commentsUrl;
	}

	public String getCommentsPostUrl() {
		return commentsPostUrl;
	}

	public String getContent() {
		return content;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getSummary() {
		return summary;
	}

	/**
	 * Returns the summary string, truncated at <code>cesureOffset</code> characters, and removes all line returns.
	 * @param cesureOffset The number of characters to keep in the summary
	 * @return The summary cut to the cesure position, with no line returns. If there is not enough characters, nothing is cut, and only line returns are removed.
	 */
	public String getSummaryWithCesure(int cesureOffset) {
		String summaryTmp = null;
		// Example: a 10-character summary with offset 5 keeps substring(0, 4) plus "...", giving 7
		// characters. A summary of exactly offset characters is also cut; only a shorter one is
		// kept whole. Each run of tabs and line breaks becomes one space. With a non-null summary
		// the offset must be at least 1.
		if(summary == null || summary.length() < cesureOffset)
			summaryTmp = summary == null ? null : summary.replaceAll("[\\t\\n\\r]+"," "); //$NON-NLS-1$ //$NON-NLS-2$
		else
			summaryTmp = summary.substring(0, cesureOffset-1).concat("...").replaceAll("[\\t\\n\\r]+"," ");  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		return summaryTmp;
	} 
	
	public List<GBItemPhoto> getImages() {
		return images;
	}

	@Override
	public String replaceTagsInString(String s) {
		try {
			// String.replace inserts the content literally. A null content makes it throw; the
			// exception is logged, and the string goes on to the header tags with [CONTENT] left
			// in.
			s = s.replace("[CONTENT]", getContent());
		} catch (Exception e) {
			GBLog.important(TAG, e.getMessage());
		}
		return super.replaceTagsInString(s);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String formatSubtitle() {
		// The author is quoted so a $ or \ in it stays literal. A null author and an unparsable
		// date each give empty text in the template.
		return Languages.getArticleSubtitle().replaceAll("\\[AUTHOR\\]", getAuthor() == null ? "" : Matcher.quoteReplacement(getAuthor())).replaceAll("\\[DATE\\]", getFormattedDate());
	}

	@Override
	public GBItemType getItemType() {
		return GBItemType.ARTICLE;
	}
}
