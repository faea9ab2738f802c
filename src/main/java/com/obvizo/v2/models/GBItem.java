package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Super class of the different public page's element's type. This super object store and get header for all elements
 */
public abstract class GBItem implements Parcelable, Serializable {
	
	private static final long serialVersionUID = -8823482920128714100L;
	private static final String TAG = GBItem.class.getSimpleName();

	/**
	 * JSON keys of the element's header attributes
	 */
	public static final String ID = "id"; //$NON-NLS-1$
	public static final String TYPE = "type"; //$NON-NLS-1$
	public static final String TITLE = "title"; //$NON-NLS-1$
	public static final String URL = "url"; //$NON-NLS-1$
	public static final String CATEGORIES = "categories"; //$NON-NLS-1$
	public static final String DATE = "date"; //$NON-NLS-1$
	public static final String AUTHOR = "author"; //$NON-NLS-1$
	public static final String SUBTYPE = "subtype"; //$NON-NLS-1$
	
	public enum GBItemType {
		ARTICLE, PHOTO, VIDEO, SOUND, COMMENT, EVENT, LINK, SOUNDCLOUD, STATUS, TWITTER, LIVE 
	}
	
	/**
	 * Element's header attributes 
	 */
	protected String id;
	protected String type;
	protected String title;
	protected String url;
	protected String[] categories;
	protected String date;
	protected String author;
	protected String subtype;
	
	/** The id as received, without the type prefix **/
	protected String unformattedId;

	/**
	 * Fields are filled in order until the first missing required key. A missing "id" or "type" is
	 * only logged, and the fields after it stay null. The stored id joins type and raw id, so type
	 * "article" with id "12" gives "article12".
	 */
	public GBItem(JSONObject o) {
		try {
			unformattedId = o.getString(ID);
			this.id = o.getString(TYPE) + o.getString(ID);
			this.type = o.getString(TYPE);
			// optString turns an explicit JSON null into the text "null", so the title is checked
			// with isNull first.
			this.title = !o.isNull(TITLE) ? o.optString(TITLE, null) : null;
			GBLog.d(TAG, "Title " + title); //$NON-NLS-1$
			// Unlike the other optional fields, url defaults to an empty string.
			this.url = o.optString(URL, ""); //$NON-NLS-1$
			JSONArray cats = o.optJSONArray(CATEGORIES);
			if (cats != null) {
				this.categories = new String[cats.length()];
				for (int i = 0; i < cats.length(); i++) {
					this.categories[i] = cats.getString(i);
				}
			}
			this.date = o.optString(DATE, null);
			this.author = o.optString(AUTHOR, null);
			this.subtype = o.optString(SUBTYPE, null);
		} catch (JSONException e) {
			GBLog.e(TAG, "Error while parsing JSON", e); //$NON-NLS-1$
		}
	}
	
	/**
	 * Read order must match writeToParcel exactly, and subclasses read their own fields after this
	 * call.
	 */
	public void getFromParcel(Parcel in) {
		this.id = in.readString();
		this.type = in.readString();
		this.title = in.readString();
		this.url = in.readString();
		this.categories = in.createStringArray();
		this.date = in.readString();
		this.author = in.readString();
		this.subtype = in.readString();
		this.unformattedId = in.readString();
	}
	
	/**
	 * getFromParcel is overridable, so subclass reading runs here, before subclass field
	 * initializers.
	 */
	public GBItem(Parcel in) {
		getFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 1;
	}

	@Override 
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(type);
		dest.writeString(title);
		dest.writeString(url);
		dest.writeStringArray(categories);
		dest.writeString(date);
		dest.writeString(author);
		dest.writeString(subtype);
		dest.writeString(unformattedId);
		
	} 

	public String getId() {
		return id;
	}
	
	public String getUnformattedId() {
		return unformattedId;
	}
	
	public String getType() {
		return type;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getUrl() {
		return url;
	}
	
	public String[] getCategories() {
		return categories;
	}

	public String getDate() {
		return date;
	}

	/**
	 * Parses the item date
	 * 
	 * @return The parsed date OR null if it can't be parsed
	 */
	protected Date getDateObject() {
		return getDateObject(getDate());
	}
	
	/**
	 * Parses the given date string
	 * 
	 * @return The parsed date OR null if it can't be parsed
	 */
	public Date getDateObject(String date) {
		return Utils.parseDate(date, CommonConstants.FORMATERS);
	}

	/**
	 * Return date in the relevant format, depending of the language.
	 * If the date format goes wrong, it will return a blank string.
	 * @return The formatted date in a String
	 */
	public String getFormattedDate() {
		CommonConstants.CommonFormater formatter;
		if("jp".contentEquals(Settings.getLang())){
			formatter = CommonConstants.DATE_OUTPUT_FORMATTER_yyyyMMdd;
		}else if("de".contentEquals(Settings.getLang())){
			formatter = CommonConstants.DATE_OUTPUT_FORMATTER_ddMMMMyyyy_HHmmUhr;
		}else{
			formatter = CommonConstants.DATE_OUTPUT_FORMATTER_ddMMyyyy;
		}
		return getFormattedDate(formatter,getDate());
	}
	
	/**
	 * Returns an empty string, never null, when the date cannot be parsed or formatted.
	 */
	public String getFormattedDate(CommonConstants.CommonFormater formater, String date){
		String formatedDate = "";
		Date dateObject = getDateObject(date);
		if(dateObject == null){
			GBLog.e(TAG, "Date object doesn't exist");
		}else{
			try{
				formatedDate = formater.getDateFormat().format(dateObject);
			}catch(Exception e){
				GBLog.e(TAG, "Date impossible to format",e);
			}
		}
		return formatedDate;
	}

	public String getAuthor() {
		return author;
	}

	public String getSubtype() {
		return subtype;
	}
	
	public String getPostedOnString(){
		return Languages.getPostedOn().replace("[DATE]", getFormattedDate());
	}
	
	public String getAgoString(){
		String ago = "";
		int denominator = 1;
		if(getDateObject() == null){
			return ago;
		}else{
			// diff is in seconds, and a date in the future gives a negative diff and the "now"
			// text. Each bucket's denominator turns diff into the [X] count: 7500 seconds falls
			// under hours, and 7500/3600 gives 2. Between two and seven days the weekday name is
			// shown instead. Months are counted as 31 days.
			long diff = ((new Date()).getTime() - getDateObject().getTime())/1000;
			if (diff < 0) { ago = Languages.getAgoNow(); }
			else if (diff < (60)) 				{ ago = Languages.getAgoSeconds(); } 
			else if (diff < (2 * 60) ) 			{ ago = Languages.getAgoOneMinute(); } 
			else if (diff < (60 * 60)) 			{ ago = Languages.getAgoMinutes(); denominator = 60; }										 
			else if (diff < (2 * 60 * 60)) 			{ ago = Languages.getAgoOneHour(); } 
			else if (diff < (24 * 60 * 60)) 		{ ago = Languages.getAgoHours(); denominator = 60 * 60; } 							
			else if (diff < (2 * 24 * 60 * 60)) 		{ ago = Languages.getAgoYesterday(); } 
			else if (diff < (7 * 24 * 60 * 60)) 		{ ago = CommonConstants.DATE_OUTPUT_FORMATTER_EEEE.getDateFormat().format(getDateObject()); } 
			else if (diff < (31 * 24 * 60 * 60))		{ ago = Languages.getAgoDays(); denominator = 24 * 60 * 60; } 
			else if (diff < (62 * 24 * 60 * 60)) 		{ ago = Languages.getAgoOneMonth(); } 							
			else if (diff < (372 * 24 * 60 * 60)) 		{ ago = Languages.getAgoMonths(); denominator = 31 * 24 * 60 * 60; }
			else if (diff < (730 * 24 * 60 * 60)) 		{ ago = Languages.getAgoOneYear(); } 							
			else 								{ ago = Languages.getAgoYears(); }
			
			// Pattern.quote is needed because brackets are regex metacharacters.
			ago = ago.replaceAll(Pattern.quote("[X]"), String.valueOf((int)(diff/denominator)));
		}
		
		return ago;
		
	}
		
	public abstract GBItemType getItemType();
	
	/**
	 * Replaces the item tags (title, dates, ago, author) in the given string
	 */
	public String replaceTagsInString(String s){
		// Date tags are replaced only when the date parses; otherwise they stay in the string.
		// Both [AUTHOR] and [AUTEUR] are filled with the author, taken literally. A missing title
		// or author gives an empty text.
		String author = getAuthor() == null ? "" : Matcher.quoteReplacement(getAuthor());
		String replaced = s.replace("[TITLE]", title == null ? "" : title);
		if (getDateObject() != null){
			for (CommonConstants.DateTag d : CommonConstants.DateTag.values()) {
				replaced = replaced.replaceAll(Pattern.quote(d.tag), 
						d.formater.getDateFormat().format(getDateObject()));					
			}
		}
		return replaced
				.replaceAll(Pattern.quote("[AGO]"), getAgoString())
				.replaceAll(Pattern.quote("[AUTHOR]"), author)
				.replaceAll(Pattern.quote("[AUTEUR]"), author);
	}
	
	@Override
	public String toString() {
		return "ID " + this.id +
				",TYPE " + this.type +
				",TITLE " + this.title + 
				",URL " + this.url + 
				",CATEGORIES " + Arrays.toString(this.categories) +
				",DATE " + this.date + 
				",AUTHOR " + this.author +
				",SUBTYPE " + this.subtype + " ";
	}
}
