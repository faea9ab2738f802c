/*
 * Each getter looks up one key in the language JSON. The JSON is loaded on first use from
 * DataManager for the language that Settings reports, then kept in one static field shared by all
 * callers until it is invalidated. Locking on the class keeps loading and reading in step with
 * invalidateLanguage.
 */
package com.obvizo.v2.data;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * The texts of the app's language (Settings.getLang()) from DataManager.getLanguage, kept in
 * memory until invalidateLanguage(). A missing text gives "".
 */
public final class Languages {
    private static final String TAG = Languages.class.getSimpleName();

    private static JsonNode language = null;

    private Languages() {
    }

    /**
     * Drops the texts kept in memory, so the next getter reads them again from DataManager.
     */
    public static synchronized void invalidateLanguage() {
        language = null;
    }

    private static synchronized String text(String key) {
        if (language == null) {
            // When this yields null, the field stays null and every later call tries the load
            // again.
            language = DataManager.instance().getLanguage(Settings.getLang());
        }
        // path gives a missing node for an absent key and never null, and asText("") turns that
        // into "". For example, a language with no "agoNow" key makes getAgoNow() return "".
        return language == null ? "" : language.path(key).asText("");
    }

    public static String getArticleSubtitle() { return text("articleSubtitle"); }

    public static String getSoundSubtitle() { return text("soundSubtitle"); }

    public static String getPostedOn() { return text("postedOn"); }

    public static String getAgoNow() { return text("agoNow"); }

    public static String getAgoSeconds() { return text("agoSeconds"); }

    public static String getAgoOneMinute() { return text("agoOneMinute"); }

    public static String getAgoMinutes() { return text("agoMinutes"); }

    public static String getAgoOneHour() { return text("agoOneHour"); }

    public static String getAgoHours() { return text("agoHours"); }

    public static String getAgoYesterday() { return text("agoYesterday"); }

    public static String getAgoDays() { return text("agoDays"); }

    public static String getAgoOneMonth() { return text("agoOneMonth"); }

    public static String getAgoMonths() { return text("agoMonths"); }

    public static String getAgoOneYear() { return text("agoOneYear"); }

    public static String getAgoYears() { return text("agoYears"); }
}
