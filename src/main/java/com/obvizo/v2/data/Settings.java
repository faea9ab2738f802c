/*
 * Turns the settings tree into typed lookups. Each public getter passes a JSON pointer relative to
 * one section to a small converter (text, color, integer, opacity, kind), and each of these reads
 * through node() and gbsettings(). gbsettings() loads the tree lazily into one static field shared
 * by all threads and falls back to a missing node. Because of that, absent keys and out-of-range
 * indexes end in a missing node rather than an exception and produce the stated defaults. Two
 * helpers also gather texts by key from any JsonNode passed in.
 */
package com.obvizo.v2.data;

import android.graphics.Color;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reads the settings JSON that DataManager.getSettings() returns, kept in memory until
 * invalidateSettings(). Each getter reads the key path its name spells under
 * gbsettings.sections[sectionIndex] (see the layout in JOBS.md).
 *
 * An empty text counts as missing. Missing values give null for texts, 0 for colours and sizes,
 * 1 for opacities and the first constant for kinds. A subsection index of -1 means none.
 */
public final class Settings {
    private static final String TAG = Settings.class.getSimpleName();

    private static JsonNode settings = null;

    private Settings() {
    }

    /**
     * Drops the settings kept in memory, so the next getter reads them again from DataManager.
     */
    public static synchronized void invalidateSettings() {
        settings = null;
    }

    /**
     * Synchronized because items runnables read settings from worker threads.
     */
    private static synchronized JsonNode gbsettings() {
        // The tree is loaded once; when DataManager gives null, the field stays null and each call
        // tries again.
        if (settings == null) {
            settings = DataManager.instance().getSettings();
        }
        // With no settings, a missing node keeps every chained path() and at() call working,
        // because both return a missing node again, so each getter returns its default.
        return settings == null ? MissingNode.getInstance() : settings.path("gbsettings");
    }

    /** The node at a JSON pointer ("/navbar/title") under section i; a missing node when none. */
    private static JsonNode node(int i, String pointer) {
        // path(i) on the sections array gives a missing node for an index out of range, so section
        // 5 of a two-section tree reads as all defaults. at() then walks the pointer one step at a
        // time, for example "/navbar/title" reads navbar, then title.
        return gbsettings().path("sections").path(i).at(pointer);
    }

    private static String text(JsonNode n) {
        // Missing and JSON null become null; any other node goes through asText, so the number 12
        // becomes "12" and an object or array gives "", which the next line turns into null.
        String s = n.isMissingNode() || n.isNull() ? null : n.asText();
        return s == null || s.isEmpty() ? null : s;
    }

    private static String text(int i, String pointer) {
        return text(node(i, pointer));
    }

    private static int color(int i, String pointer) {
        String s = text(i, pointer);
        // A present text must be in a form Color.parseColor accepts, such as "#RRGGBB" or
        // "#AARRGGBB"; only a missing or empty value gives 0.
        return s == null ? 0 : Color.parseColor(s);
    }

    private static int integer(int i, String pointer) {
        // Missing and null nodes give 0; a number is cut to an int, so 14.7 gives 14.
        return node(i, pointer).asInt(0);
    }

    private static float opacity(int i, String pointer) {
        JsonNode n = node(i, pointer);
        // Only a missing or null node falls back to 1 (fully opaque); a value such as 0.5 gives
        // 0.5f.
        return n.isMissingNode() || n.isNull() ? 1f : (float) n.asDouble(1);
    }

    private static <E extends Enum<E>> E kind(Class<E> type, int i, String pointer) {
        String s = text(i, pointer);
        for (E e : type.getEnumConstants()) {
            // Case is ignored, so "circle" and "CIRCLE" both give CIRCLE; a null text matches no
            // constant.
            if (e.name().equalsIgnoreCase(s)) {
                return e;
            }
        }
        // A missing or unknown name gives the first constant, for example a navbar type "gradient"
        // gives PLAIN.
        return type.getEnumConstants()[0];
    }

    private static String subsection(int i, int j, String key) {
        // For i 2, j 0 and key "title", the pointer is "/subsections/0/title" under section 2; j
        // -1 returns null without a lookup.
        return j == -1 ? null : text(i, "/subsections/" + j + "/" + key);
    }

    /**
     * The app's language code, e.g. "us"; null while no settings can be read.
     */
    public static String getLang() {
        // lang sits directly under gbsettings and not inside a section, so it is read with
        // text(JsonNode) rather than a section pointer.
        return text(gbsettings().path("lang"));
    }

    /**
     * Every non-empty text under the key anywhere in the tree, as a new set the caller may change.
     */
    public static Set<String> getStringValuesFromJson(JsonNode node, String key) {
        Set<String> values = new LinkedHashSet<String>();
        // findValues gathers the key's values at any depth of the subtree; objects and arrays are
        // skipped by isValueNode, and the LinkedHashSet keeps first-seen order and drops
        // duplicates.
        for (JsonNode value : node.findValues(key)) {
            String s = value.isValueNode() ? text(value) : null;
            if (s != null) {
                values.add(s);
            }
        }
        return values;
    }

    /**
     * Every non-empty text inside the arrays found under the key anywhere in the tree.
     */
    public static Set<String> getArrayStringValuesFromJson(JsonNode node, String key) {
        Set<String> values = new LinkedHashSet<String>();
        for (JsonNode value : node.findValues(key)) {
            // Values under the key that are not arrays are ignored, and so are array elements that
            // are objects, arrays or empty texts.
            if (value.isArray()) {
                for (JsonNode element : value) {
                    String s = element.isValueNode() ? text(element) : null;
                    if (s != null) {
                        values.add(s);
                    }
                }
            }
        }
        return values;
    }

    /*
     * Sections
     */

    public static int getGbsettingsSectionsCount() {
        // size() of a missing node is 0, so this is 0 when no settings are loaded or there is no
        // sections array.
        return gbsettings().path("sections").size();
    }

    /**
     * @return the index of the section with that id, -1 if none
     */
    public static int getGbsettingsSectionsIndex(String id) {
        // The count is read again each round; with duplicate ids the first section wins, and a
        // null id always gives -1.
        for (int i = 0; i < getGbsettingsSectionsCount(); i++) {
            if (id != null && id.equals(getGbsettingsSectionsId(i))) {
                return i;
            }
        }
        return -1;
    }

    public static String getGbsettingsSectionsId(int i) { return text(i, "/id"); }

    public static String getGbsettingsSectionsTemplate(int i) { return text(i, "/template"); }

    public static String getGbsettingsSectionsContentUrl(int i) { return text(i, "/contentUrl"); }

    /**
     * A JSON true or the text "true" gives true; a missing value gives false.
     */
    public static boolean getGbsettingsSectionsSubsectionsEnabled(int i) { return node(i, "/subsectionsEnabled").asBoolean(false); }

    /**
     * Gives 0 when the section has no subsections array; RootActivity shows the circle band only
     * when this is above 0.
     */
    public static int getGbsettingsSectionsSubsectionsCount(int i) { return node(i, "/subsections").size(); }

    public static String getGbsettingsSectionsSubsectionsTitle(int i, int j) { return subsection(i, j, "title"); }

    public static String getGbsettingsSectionsSubsectionsContentUrl(int i, int j) { return subsection(i, j, "contentUrl"); }

    public static String getGbsettingsSectionsTitlefontUrl(int i) { return text(i, "/titleFont/urlFont"); }

    public static int getGbsettingsSectionsTitlefontSize(int i) { return integer(i, "/titleFont/size"); }

    public static int getGbsettingsSectionsTitlefontColor(int i) { return color(i, "/titleFont/color"); }

    public static String getGbsettingsSectionsSubtitlefontUrl(int i) { return text(i, "/subtitleFont/urlFont"); }

    public static int getGbsettingsSectionsSubtitlefontSize(int i) { return integer(i, "/subtitleFont/size"); }

    public static int getGbsettingsSectionsSubtitlefontColor(int i) { return color(i, "/subtitleFont/color"); }

    public static String getGbsettingsSectionsDatefontUrl(int i) { return text(i, "/dateFont/urlFont"); }

    public static int getGbsettingsSectionsDatefontSize(int i) { return integer(i, "/dateFont/size"); }

    public static int getGbsettingsSectionsDatefontColor(int i) { return color(i, "/dateFont/color"); }

    public static String getGbsettingsSectionsUnefontUrl(int i) { return text(i, "/uneFont/urlFont"); }

    public static int getGbsettingsSectionsUnefontSize(int i) { return integer(i, "/uneFont/size"); }

    public static int getGbsettingsSectionsUnefontColor(int i) { return color(i, "/uneFont/color"); }

    public static int getGbsettingsSectionsUnebackgroundcolor(int i) { return color(i, "/uneBackgroundColor"); }

    public static float getGbsettingsSectionsUneopacity(int i) { return opacity(i, "/uneOpacity"); }

    public static int getGbsettingsSectionsListbackgroundcolor(int i) { return color(i, "/listBackgroundColor"); }

    public static float getGbsettingsSectionsListbackgroundopacity(int i) { return opacity(i, "/listBackgroundOpacity"); }

    public static int getGbsettingsSectionsBordercolor(int i) { return color(i, "/borderColor"); }

    /**
     * A missing separatorType gives PLAIN, the first constant.
     */
    public static SettingsConstants.SeparatorType getGbsettingsSectionsSeparatortype(int i) { return kind(SettingsConstants.SeparatorType.class, i, "/separatorType"); }

    public static int getGbsettingsSectionsSeparatorcolor(int i) { return color(i, "/separatorColor"); }

    public static String getGbsettingsSectionsDefaultthumbImageUrl(int i) { return text(i, "/defaultThumb/imageUrl"); }

    /*
     * Navbar
     */

    public static SettingsConstants.NavbarType getGbsettingsSectionsNavbarType(int i) { return kind(SettingsConstants.NavbarType.class, i, "/navbar/type"); }

    public static String getGbsettingsSectionsNavbarTitle(int i) { return text(i, "/navbar/title"); }

    public static int getGbsettingsSectionsNavbarBackgroundcolor(int i) { return color(i, "/navbar/backgroundColor"); }

    public static String getGbsettingsSectionsNavbarBackgroundimageImageUrl(int i) { return text(i, "/navbar/backgroundImage/imageUrl"); }

    public static String getGbsettingsSectionsNavbarTitleimageImageUrl(int i) { return text(i, "/navbar/titleImage/imageUrl"); }

    public static String getGbsettingsSectionsNavbarTitlefontUrl(int i) { return text(i, "/navbar/titleFont/urlFont"); }

    public static int getGbsettingsSectionsNavbarTitlefontSize(int i) { return integer(i, "/navbar/titleFont/size"); }

    public static int getGbsettingsSectionsNavbarTitlefontColor(int i) { return color(i, "/navbar/titleFont/color"); }

    public static int getGbsettingsSectionsNavbarTitlefontShadowColor(int i) { return color(i, "/navbar/titleFont/shadow/color"); }

    public static int getGbsettingsSectionsNavbarTitlefontShadowSize(int i) { return integer(i, "/navbar/titleFont/shadow/size"); }

    public static int getGbsettingsSectionsNavbarTitlefontShadowOrientationleft(int i) { return integer(i, "/navbar/titleFont/shadow/orientationLeft"); }

    public static int getGbsettingsSectionsNavbarTitlefontShadowOrientationtop(int i) { return integer(i, "/navbar/titleFont/shadow/orientationTop"); }

    /**
     * As with every opacity here, a missing value gives 1.
     */
    public static float getGbsettingsSectionsNavbarButtonbackgroundopacity(int i) { return opacity(i, "/navbar/buttonBackgroundOpacity"); }

    /*
     * Categories
     */

    public static SettingsConstants.CategoryTemplate getGbsettingsSectionsCategoriesTemplate(int i) { return kind(SettingsConstants.CategoryTemplate.class, i, "/categories/template"); }

    public static int getGbsettingsSectionsCategoriesCircleBordercolor(int i) { return color(i, "/categories/circle/borderColor"); }

    public static int getGbsettingsSectionsCategoriesCircleNormalbackgroundcolor(int i) { return color(i, "/categories/circle/normalBackgroundColor"); }

    public static String getGbsettingsSectionsCategoriesCircleNormalbackgroundimageImageurl(int i) { return text(i, "/categories/circle/normalBackgroundImage/imageUrl"); }

    public static int getGbsettingsSectionsCategoriesCircleSelectedbackgroundcolor(int i) { return color(i, "/categories/circle/selectedBackgroundColor"); }

    public static String getGbsettingsSectionsCategoriesCircleSelectedbackgroundimageImageurl(int i) { return text(i, "/categories/circle/selectedBackgroundImage/imageUrl"); }

    public static int getGbsettingsSectionsCategoriesCircleTitleselectedcolor(int i) { return color(i, "/categories/circle/titleSelectedColor"); }

    public static String getGbsettingsSectionsCategoriesCircleTitlefontUrl(int i) { return text(i, "/categories/circle/titleFont/urlFont"); }

    public static int getGbsettingsSectionsCategoriesCircleTitlefontSize(int i) { return integer(i, "/categories/circle/titleFont/size"); }

    public static int getGbsettingsSectionsCategoriesCircleTitlefontColor(int i) { return color(i, "/categories/circle/titleFont/color"); }

    /*
     * Detail toolbar
     */

    public static int getGbsettingsSectionDetailToolbarIconsNormalcolor(int i) { return color(i, "/detail/toolbar/icons/normalColor"); }

    public static int getGbsettingsSectionDetailToolbarIconsSelectedcolor(int i) { return color(i, "/detail/toolbar/icons/selectedColor"); }

    public static String getGbsettingsSectionDetailToolbarIconsNormaltextureImageurl(int i) { return text(i, "/detail/toolbar/icons/normalTexture/imageUrl"); }

    public static String getGbsettingsSectionDetailToolbarIconsSelectedtextureImageurl(int i) { return text(i, "/detail/toolbar/icons/selectedTexture/imageUrl"); }
}
