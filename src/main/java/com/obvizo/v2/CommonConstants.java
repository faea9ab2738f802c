/*
 * Holds the app-wide cache names, preference keys, intent extra keys, request paths, link regexes
 * and date formatters that other code reads. Several values are read from app resources through
 * GBApplication when the class is first initialized, so those resources must be reachable at that
 * point. Date handling goes through CommonFormater, which builds its DateFormat lazily with a
 * locale chosen from Settings.getLang(). DateTag pairs a bracketed placeholder with one of these
 * formatters.
 */
package com.obvizo.v2;

import com.obvizo.v2.data.Settings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class CommonConstants {
	
	private static final String TAG = CommonConstants.class.getSimpleName();
	
	/**
	 * Folder names under which the cached settings and language data are kept.
	 */
	public static final String SETTINGS_CACHE_FOLDER = "settings";
	public static final String LANGUAGES_CACHE_FOLDER = "languages";
	
	/**
	 * The settings document and its timestamp are cached under separate names, so one can be
	 * checked without loading the other.
	 */
	public static final String SETTINGS_CACHE_NAME = "settings_json";
	public static final String SETTINGS_TIMESTAMP_CACHE_NAME = "settings_timestamp";

	/**
	 * Paired suffixes: one names a cached language document, the other its timestamp entry.
	 */
	public static final String LANGUAGES_CACHE_SUFFIX = "_json";
	public static final String LANGUAGES_TIMESTAMP_CACHE_SUFFIX = "_timestamp";

	public static final String USER_PREFS_LANGUAGE_TIMESTAMP_KEY = "GB_LANGUAGES_TIMESTAMP";
	public static final String USER_PREFS_SETTINGS_KEY = "GB_SETTINGS";
	public static final String USER_PREFS_SETTINGS_TIMESTAMP_KEY = "GB_SETTINGS_TIMESTAMP";

	public static final String HTML_FILES_URL_KEY = "sectionUrl";

	/**
	 * Intent extra keys; SECTION_ID is also set on the notification intent by the push message
	 * service.
	 */
	public static final String IS_NOTIFICATION = "isNotification";
	public static final String SECTION_ID = "sectionId";
	public static final String SECTION_INDEX = "sectionIndex";
	
	/**
	 * Same value as GCMIntentService.URL, so either constant reads the url extra that service puts
	 * on its notification intent.
	 */
	public static final String URL = "url";

	/**
	 * Key for the size of the default text.
	 */
	public static final String TEXTSIZE = "textSize";
	
	/**
	 * Boolean to choose if the app must use Bug Sense or not (for Debug).
	 */
	public static final boolean USES_BUG_SENSE = GBApplication.getAppResources().getBoolean(R.bool.use_bugsense);
	
	/**
	 * Bug Sense API key.
	 */
	public static final String BUG_SENSE_API_KEY = GBApplication.getAppContext().getString(R.string.bugsense_apikey);

	/**
	 * Base URL this Application send its requests to.
	 */
	public static final String BASE_URL = GBApplication.getAppContext().getString(R.string.base_url);

	/**
	 * Time base transition Swipe
	 */
	public static final int SWIPE_DURATION = 300;

	
	/**
	 * The Social Networks sharing preferences.
	 */
	public static String SOCIAL_NETWORK_SHARED_PREFERENCES = "GB_social_network_preferences";
	/**
	 * These preference names are not final, so code can reassign them at runtime.
	 */
	public static String STAT_SHARED_PREFERENCES = "GB_stat_preferences";
	public static String FACEBOOK_SHARED_PREFERENCES = "facebook_had_been_logged";
	public static String TWITTER_SHARED_PREFERENCES = "twitter_had_been_logged";
	public static String TUMBLR_SHARED_PREFERENCES = "tumblr_had_been_logged";
	public static String LINKEDIN_SHARED_PREFERENCES = "linkedin_had_been_logged";

	/**
	 * Read from an integer resource once, at class initialization.
	 */
	public static final int NB_AUTHENT_RETRY = GBApplication.getAppResources().getInteger(R.integer.nb_connection_retry);

	
	/**
	 * In a regex replacement, $1 is capture group 1, so the matched text becomes both the href and
	 * the link text, e.g. "abc.com" becomes <a href="abc.com">abc.com</a>.
	 */
	public static final String EVENT_URL_REPLACEMENT = "<a href=\"$1\">$1</a>";
	
	/**
	 * Each tag is a placeholder such as "[HOUR]" paired with the formatter used to render a date
	 * in its place.
	 */
	public enum DateTag {
		
		/**
		 * The only tag built without an explicit formatter; its formatter is chosen from the app
		 * language.
		 */
		DATE("[DATE]"),
		HOUR(DATE_OUTPUT_FORMATTER_HHmm, "[HOUR]"),
		DATETXT2(DATE_OUTPUT_FORMATTER_ddMMMMyyyy, "[DATETXT2]"),
		DATETXT4(DATE_OUTPUT_FORMATTER_ddMMyyyy, "[DATETXT4]"),
		DATETXT5(DATE_OUTPUT_FORMATTER_ddMM, "[DATETXT5]"),
		DATETXT6(DATE_OUTPUT_FORMATTER_MMyyyy, "[DATETXT6]"),
		DATETXT7(DATE_OUTPUT_FORMATTER_MMMMyyyy, "[DATETXT7]"),
		DATETXT8(DATE_OUTPUT_FORMATTER_ddMMMM, "[DATETXT8]");		
		
		public final String tag;
		public final CommonFormater formater; 

		/**
		 * Tags that always use the given formatter, whatever the language.
		 */
		private DateTag(CommonFormater f, String tag) {
			this.tag = tag;
			this.formater = f;
		}
		
		// Will set the correct Formater depending on the language of the App
		private DateTag(String tag) {
			this.tag = tag;
			
			// Runs once, when the enum is initialized, so DATE keeps this formatter even if the
			// language changes later: "jp" gives year/month/day, "de" the long form with " Uhr",
			// anything else day/month/year.
			if (Settings.getLang().contentEquals("jp")) {
				this.formater = DATE_OUTPUT_FORMATTER_yyyyMMdd;
			} else if (Settings.getLang().contentEquals("de")) {
				this.formater = DATE_OUTPUT_FORMATTER_ddMMMMyyyy_HHmmUhr;
			} else {
				this.formater = DATE_OUTPUT_FORMATTER_ddMMyyyy;
			}
		}
	}
	
	/**
	 * Wraps a SimpleDateFormat pattern and creates the DateFormat only on first use.
	 */
	public static class CommonFormater {

		public String mPattern;
		DateFormat mFormat;
		
		/**
		 * Maps the app's two-letter language codes to locales; any other code, including null,
		 * falls back to Locale.US, e.g. "no" gives no_NO and "xx" gives en_US.
		 */
		public Locale getLocale(String language)
		{
			if ("us".equals(language)) return Locale.US;
			else if ("fr".equals(language)) return Locale.FRANCE;
			else if ("it".equals(language)) return Locale.ITALY;
			else if ("no".equals(language)) return new Locale("no", "NO");
			else if ("es".equals(language)) return new Locale("es", "ES");
			else if ("nl".equals(language)) return new Locale("nl", "NL");
			else if ("de".equals(language)) return Locale.GERMANY;
			else if ("jp".equals(language)) return Locale.JAPAN;
			else if ("pt".equals(language)) return new Locale("pt", "PT");
			return Locale.US;
		}
		
		public CommonFormater(String template) {
			mPattern = template;
		}
		
		/**
		 * The locale is fixed by the first call; every later call returns the same instance,
		 * shared by all callers of this formatter. A "MMMM" pattern first used while the language
		 * is "fr" keeps printing French month names after a switch to "de".
		 */
		public DateFormat getDateFormat() {
			if (mFormat == null) {
				mFormat = new SimpleDateFormat(mPattern, getLocale(Settings.getLang()));
			}
			
			return mFormat;
		}
	}
	
	/**
	 * All the app formaters for date parsing
	 */
	public static CommonFormater DATE_INPUT_FORMATTER_GMT1 = new CommonFormater("yyyy'-'MM'-'dd'T'HH':'mm':'ssZ");
	public static CommonFormater DATE_INPUT_FORMATTER_GMT2 = new CommonFormater("yyyy'-'MM'-'dd' 'HH':'mm':'ss");
	public static CommonFormater DATE_INPUT_FORMATTER_WITHOUT_HOURS = new CommonFormater("yyyy'-'MM'-'dd");
	
	
	/**
	 * Output patterns; text in single quotes is printed literally.
	 */
	public static CommonFormater DATE_OUTPUT_FORMATTER_ddMMyyyy = new CommonFormater("dd'/'MM'/'yyyy");
	/**
	 * German long form ending in the literal " Uhr", chosen by DateTag.DATE when the language is
	 * "de".
	 */
	public static CommonFormater DATE_OUTPUT_FORMATTER_ddMMMMyyyy_HHmmUhr = new CommonFormater("dd'. 'MMMM' 'yyyy', 'HH':'mm' Uhr'");
	public static CommonFormater DATE_OUTPUT_FORMATTER_yyyyMMdd = new CommonFormater("yyyy'/'MM'/'dd");
	
	public static CommonFormater DATE_OUTPUT_FORMATTER_HHmm = new CommonFormater("HH':'mm");
	/**
	 * 12-hour clock with the locale's AM/PM marker and no space before it.
	 */
	public static CommonFormater DATE_OUTPUT_FORMATTER_hmmaa = new CommonFormater("h':'mmaa");	
	public static CommonFormater DATE_OUTPUT_FORMATTER_ddMMMMyyyy = new CommonFormater("dd' 'MMMM' 'yyyy");
	public static CommonFormater DATE_OUTPUT_FORMATTER_ddMM = new CommonFormater("dd'/'MM");
	public static CommonFormater DATE_OUTPUT_FORMATTER_MMyyyy = new CommonFormater("MM'/'yyyy");
	public static CommonFormater DATE_OUTPUT_FORMATTER_MMMMyyyy = new CommonFormater("MMMM' 'yyyy");
	public static CommonFormater DATE_OUTPUT_FORMATTER_ddMMMM = new CommonFormater("dd' 'MMMM");
	public static CommonFormater DATE_OUTPUT_FORMATTER_EEEE = new CommonFormater("EEEE");

	/**
	 * Unquoted separators still print literally, because SimpleDateFormat reserves only letters as
	 * pattern symbols.
	 */
	public static CommonFormater DATE_OUTPUT_FORMATTER_ddMMyy_HHmm = new CommonFormater("dd/MM/yy HH:mm");
	public static CommonFormater DATE_OUTPUT_FORMATTER_EEEEddMMMMyy = new CommonFormater("EEEE dd MMMM yyyy");
	public static CommonFormater DATE_OUTPUT_FORMATTER_EEEEMMMMddyy_EN = new CommonFormater("EEEE, MMMM dd yyyy");
	
	public static CommonFormater DATE_OUTPUT_FORMATTER_mmss = new CommonFormater("mm:ss");
	public static CommonFormater DATE_OUTPUT_FORMATTER_HHmmss = new CommonFormater("HH:mm:ss");

	public static CommonFormater DATE_OUTPUT_FORMATTER_yyyyMMdd_HHmm = new CommonFormater("yyyy/MM/dd HH:mm");
	
	/**
	 * Built during class initialization from the fields above, so it must stay below their
	 * declarations or its elements would be null. It holds the objects themselves: reassigning one
	 * of those non-final fields later does not change this array.
	 */
	public final static CommonFormater[] FORMATERS = new CommonFormater[] {
		CommonConstants.DATE_INPUT_FORMATTER_GMT1,
		CommonConstants.DATE_INPUT_FORMATTER_GMT2,
		CommonConstants.DATE_OUTPUT_FORMATTER_ddMMyyyy,
		CommonConstants.DATE_OUTPUT_FORMATTER_HHmm,
		CommonConstants.DATE_OUTPUT_FORMATTER_ddMMMMyyyy,
		CommonConstants.DATE_OUTPUT_FORMATTER_ddMM,
		CommonConstants.DATE_OUTPUT_FORMATTER_MMyyyy,
		CommonConstants.DATE_OUTPUT_FORMATTER_MMMMyyyy,
		CommonConstants.DATE_OUTPUT_FORMATTER_ddMMMM,
		CommonConstants.DATE_OUTPUT_FORMATTER_EEEE,
		CommonConstants.DATE_INPUT_FORMATTER_WITHOUT_HOURS
	};
	
	/**
	 * Social Share constants
	 */
	
	// Basic URL
	public static final String URL_REGEX = "([-a-zA-Z0-9@:%_\\+.~#?&//=]{2,256}\\.[a-z]{2,4}\\b(\\/?[-a-zA-Z0-9@:%_\\+.~#?&//=]*)?)";
	public static final String URL_REGEX_MATHEW = "(([hH][tT][tT][pP][sS]?):\\/\\/|[wW][wW][wW])[^ ,'\">\\]\\)<>?«»“”‘’\\n\\r]*[^\\. ,'\">\\]\\)«»“”‘’\\n\\r]";
	/**
	 * Like URL_REGEX but requires a leading space; the space is part of the match but not of group
	 * 1.
	 */
	public static final String URL_REGEX_WITH_SPACE = " ([-a-zA-Z0-9@:%_\\+.~#?&//=]{2,256}\\.[a-z]{2,4}\\b(\\/?[-a-zA-Z0-9@:%_\\+.~#?&//=]*)?)";
	// Twitter only
	public static final String TWITTER_AUTHOR_REGEX = "@([a-zA-Z0-9_]+)";
	/**
	 * In both regexes group 1 is the name without the leading @ or #.
	 */
	public static final String TWITTER_HASHTAG_REGEX = "#([a-zA-Z0-9_-]+)";
	//Replacements
	public static final String TWITTER_URL_REPLACEMENT = "<a href=\"$1\">$1</a>";
	/**
	 * The author link uses the name from group 1; in the hashtag link %23 is the URL-encoded '#'.
	 */
	public static final String TWITTER_AUTHOR_REPLACEMENT = "<a href=\"https://twitter.com/#!/$1\">@$1</a>";
	public static final String TWITTER_HASHTAG_REPLACEMENT = "<a href=\"https://twitter.com/#!/search/%23$1\">#$1</a>";

	
	public static final String SHARED_PREF_TEXTFONT_SIZE = "GB_TEXT_FONT_SIZE";
	
	/**
	 * Adx platforms
	 */
	public static final String ADS_TYPE_MOBFOX = "mobfox";
	public static final String ADS_TYPE_MOBPARTNER = "mobpartner";
	public static final String ADS_TYPE_ADMOB = "admob";
	public static final String ADS_TYPE_SMAATO = "smaato";
	public static final String ADS_TYPE_SWELEN = "swelen";
	public static final String ADS_TYPE_DFP = "dfp";
	public static final String ADS_TYPE_INTERNAL = "internal";
	public static final String ADS_TYPE_SOFIALYS = "sofialys";
	public static final String ADS_TYPE_SMART = "smart";

	public static final String ADS_GET_INTERNAL_IMAGE_URL = "imageUrl";
	public static final String ADS_GET_INTERNAL_LINK_URL = "linkUrl";
	public static final String ADS_GET_INTERNAL_CAMPAIGNS = "campains";

	public static final String ADS_GET_BANNER = "banner";
	public static final String ADS_GET_SPLASH = "splash";

	/**
	 * Navigation bar back button style names.
	 */
	public static final String NAVBAR_BACK_BUTTON_TYPE_NORMAL = "button-back";
	public static final String NAVBAR_BACK_BUTTON_TYPE_CHEVRON = "button-back-chevron";
	public static final String NAVBAR_BACK_BUTTON_TYPE_TRIANGLE = "button-back-triangle";
	public static final String NAVBAR_BACK_BUTTON_TYPE_ARROW = "button-back-arrow";

	/**
	 * Request paths and parameter names for the language, token, settings and ad-settings
	 * requests.
	 */
	public static final String GET_LANGUAGE_SHORT_URL = "/apps/getLanguage";
	public static final String GET_LANGUAGE_PARAM_LG = "lg";
	public static final String GET_PLATFORM_PARAM_SETTINGS = "platform";
	public static final String GET_TOKEN_SHORT_URL = "/apps/getToken";
	public static final String GET_SETTINGS_SHORT_URL = "/apps/getSettings";
	
	public static final String GET_INTERNAL_ADS_SHORT_URL = "/apps/getAdSettings";

}
