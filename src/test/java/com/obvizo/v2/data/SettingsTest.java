/*
 * Tests the static Settings getters and the Languages texts over JSON saved through DataManager.
 * setUp stores two sections: the first sets many nested fields, and the second has only an id, so
 * its getters show the defaults. Values stay cached after each read, so a new save only shows up
 * after invalidateSettings or invalidateLanguage. The collector helpers are tested on a free-form
 * tree with nested objects and arrays.
 */
package com.obvizo.v2.data;

import static org.junit.Assert.*;

import android.graphics.Color;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvizo.v2.TestSupport;
import com.obvizo.v2.data.SettingsConstants.CategoryTemplate;
import com.obvizo.v2.data.SettingsConstants.NavbarType;
import com.obvizo.v2.data.SettingsConstants.SeparatorType;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Swaps single quotes for double quotes so that JSON can be written inside Java strings
     * without escaping. As a result, no text value in these fixtures can contain an apostrophe.
     */
    private static JsonNode json(String s) throws Exception {
        return new ObjectMapper().readTree(s.replace('\'', '"'));
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Section 0, with id 7, fills colors, fonts, enums, opacity, subsections and an empty
        // texture URL. Section 1, with id 8, carries nothing else.
        DataManager.instance().saveSettings(json("{'gbsettings': {'lang': 'us', 'sections': ["
                + "{'id': '7', 'subsectionsEnabled': true, 'subsections': [{'title': 'A', 'contentUrl': 'u'},"
                + " {'title': '', 'contentUrl': 'v'}], 'titleFont': {'size': 16, 'color': '#FF0000'},"
                + " 'separatorType': 'none', 'listBackgroundOpacity': 0.5, 'categories': {'template': 'circle'},"
                + " 'navbar': {'type': 'radial', 'titleFont': {'shadow': {'orientationLeft': 2}}},"
                + " 'detail': {'toolbar': {'icons': {'selectedColor': '#00FF00', 'normalTexture': {'imageUrl': ''}}}}},"
                + "{'id': '8'}]}}"));
    }

    @Test
    public void gettersReadTheirPathWithDefaults() {
        assertEquals("us", Settings.getLang());
        assertEquals(2, Settings.getGbsettingsSectionsCount());
        // Looks a section up by its id: "8" is at position 1, and an unknown id gives -1.
        assertEquals(1, Settings.getGbsettingsSectionsIndex("8"));
        assertEquals(-1, Settings.getGbsettingsSectionsIndex("9"));

        // The color strings are parsed into Android color ints, so #FF0000 matches Color.RED and
        // #00FF00 matches Color.GREEN.
        assertEquals(Color.RED, Settings.getGbsettingsSectionsTitlefontColor(0));
        assertEquals(16, Settings.getGbsettingsSectionsTitlefontSize(0));
        assertEquals(Color.GREEN, Settings.getGbsettingsSectionDetailToolbarIconsSelectedcolor(0));
        assertEquals(2, Settings.getGbsettingsSectionsNavbarTitlefontShadowOrientationleft(0));
        assertEquals(0.5f, Settings.getGbsettingsSectionsListbackgroundopacity(0), 0);
        assertEquals(SeparatorType.NONE, Settings.getGbsettingsSectionsSeparatortype(0));
        assertEquals(NavbarType.RADIAL, Settings.getGbsettingsSectionsNavbarType(0));
        assertEquals(CategoryTemplate.CIRCLE, Settings.getGbsettingsSectionsCategoriesTemplate(0));
        // An empty string is read back as null, not as an empty text.
        assertNull("empty text", Settings.getGbsettingsSectionDetailToolbarIconsNormaltextureImageurl(0));

        // Section 1 shows the fallbacks: color 0, size 0, opacity 1, separator PLAIN, template
        // LIST and a null navbar title.
        assertEquals(0, Settings.getGbsettingsSectionsTitlefontColor(1));
        assertEquals(0, Settings.getGbsettingsSectionsTitlefontSize(1));
        assertEquals(1f, Settings.getGbsettingsSectionsListbackgroundopacity(1), 0);
        assertEquals(SeparatorType.PLAIN, Settings.getGbsettingsSectionsSeparatortype(1));
        assertEquals(CategoryTemplate.LIST, Settings.getGbsettingsSectionsCategoriesTemplate(1));
        assertNull(Settings.getGbsettingsSectionsNavbarTitle(1));
    }

    @Test
    public void subsectionMinusOneIsNone() {
        assertTrue(Settings.getGbsettingsSectionsSubsectionsEnabled(0));
        assertFalse(Settings.getGbsettingsSectionsSubsectionsEnabled(1));
        assertEquals(2, Settings.getGbsettingsSectionsSubsectionsCount(0));
        assertEquals(0, Settings.getGbsettingsSectionsSubsectionsCount(1));
        assertEquals("A", Settings.getGbsettingsSectionsSubsectionsTitle(0, 0));
        // An empty subsection title gives null, while the content URL of that same subsection is
        // still returned.
        assertNull(Settings.getGbsettingsSectionsSubsectionsTitle(0, 1));
        assertEquals("v", Settings.getGbsettingsSectionsSubsectionsContentUrl(0, 1));
        // A subsection index of -1 gives null for both title and URL rather than failing.
        assertNull(Settings.getGbsettingsSectionsSubsectionsTitle(0, -1));
        assertNull(Settings.getGbsettingsSectionsSubsectionsContentUrl(0, -1));
    }

    @Test
    public void settingsAreKeptUntilInvalidated() throws Exception {
        assertEquals("us", Settings.getLang());
        DataManager.instance().saveSettings(json("{'gbsettings': {'lang': 'de'}}"));
        // The language saved just before is not yet visible, because the earlier read is still
        // cached.
        assertEquals("us", Settings.getLang());
        Settings.invalidateSettings();
        assertEquals("de", Settings.getLang());
    }

    @Test
    public void collectorsFindTextsAnywhere() throws Exception {
        // Values sit at the top level, in nested objects and in arrays of objects. Empty strings
        // are dropped, and key d holds a plain string rather than an array, so f3 is not
        // collected.
        JsonNode n = json("{'imageUrl': 'x', 'a': {'imageUrl': 'y', 'b': [{'imageUrl': ''}, {'imageUrl': 'z'}]},"
                + " 'files': ['f1', ''], 'c': {'files': ['f2']}, 'd': [{'files': 'f3'}]}");
        Set<String> images = Settings.getStringValuesFromJson(n, "imageUrl");
        assertEquals(Set.of("x", "y", "z"), images);
        // Adding to the result works, so the returned set is modifiable.
        images.add("w");
        assertEquals(Set.of("f1", "f2"), Settings.getArrayStringValuesFromJson(n, "files"));
    }

    @Test
    public void languageTextsOfTheSettingsLanguage() throws Exception {
        // Texts are saved for us and de. The getters use the language named in the settings, and a
        // key absent from the texts gives an empty string.
        DataManager.instance().saveLanguage(json("{'agoNow': 'now', 'agoDays': '[X] days ago'}"), "us");
        DataManager.instance().saveLanguage(json("{'agoNow': 'jetzt'}"), "de");
        assertEquals("now", Languages.getAgoNow());
        assertEquals("[X] days ago", Languages.getAgoDays());
        assertEquals("", Languages.getAgoYears());

        DataManager.instance().saveSettings(json("{'gbsettings': {'lang': 'de'}}"));
        Settings.invalidateSettings();
        // The settings now say de, but the cached us texts remain until invalidateLanguage forces
        // a new read.
        assertEquals("now", Languages.getAgoNow());
        Languages.invalidateLanguage();
        assertEquals("jetzt", Languages.getAgoNow());
    }
}
