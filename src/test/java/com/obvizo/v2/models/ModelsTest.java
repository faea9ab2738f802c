/*
 * Tests the item models built from JSON. It covers the factory that picks a class by type, round
 * trips through a Parcel and through DiskCache, subtitles and tag replacement, cutting the
 * summary, and the "ago" and date texts. setUp resets state and loads the us settings and texts
 * that ship in the app, because those texts and date formats feed the expected strings. The
 * helpers build JSON with single quotes, replace an article's date, copy items through a Parcel or
 * the disk, and switch the settings language.
 */
package com.obvizo.v2.models;

import static org.junit.Assert.*;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.TestSupport;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.DiskCache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    /**
     * The content holds $1 and the summary holds an escaped newline. This checks that dollar signs
     * come through literally and that the newline counts as one character.
     */
    private static final String ARTICLE = "{'type': 'article', 'id': '12', 'title': 'Spring', 'author': 'Ann',"
            + " 'date': '2026-12-01 10:00:00', 'summary': 'abcdefghij\\nklmnopqrs', 'content': 'Body $1',"
            + " 'nbcomments': 2, 'commentsEnabled': true, 'images': [{'id': 'i1', 'url': 'u1'}]}";
    private static final String SOUND = "{'type': 'sound', 'id': '5', 'title': 'Harbour',"
            + " 'date': '2026-12-01 10:00:00', 'content': 'Gulls $5', 'length': 95}";

    private static JSONObject json(String s) throws Exception {
        return new JSONObject(s.replace('\'', '"'));
    }

    private static GBArticle article(String date) throws Exception {
        // put overwrites only the date and keeps every other field of the fixture.
        return new GBArticle(json(ARTICLE).put("date", date));
    }

    private static <T extends Parcelable> T parcel(T item, Parcelable.Creator<T> creator) {
        Parcel p = Parcel.obtain();
        item.writeToParcel(p, 0);
        // Rewinds to the start before reading; otherwise the creator would read from the end of
        // the written data.
        p.setDataPosition(0);
        return creator.createFromParcel(p);
    }

    @SuppressWarnings("unchecked")
    private static <T> T disk(T item) {
        // Saves the item under the key "item" and reads it back from the items cache, cast to the
        // caller's type.
        DiskCache cache = new DiskCache("items");
        cache.saveObject(item, "item");
        return (T) cache.getObject("item");
    }

    private static void lang(String lang) throws Exception {
        // Saves settings that contain only a language and then invalidates the cache, so the date
        // formatting reads the new language at once.
        DataManager.instance().saveSettings(new ObjectMapper().readTree("{\"gbsettings\": {\"lang\": \"" + lang + "\"}}"));
        Settings.invalidateSettings();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        new DiskCache("settings").initCache(); // the "us" settings and texts that ship in the app
    }

    @Test
    public void factoryBuildsByType() throws Exception {
        GBItem a = GBItemFactory.createItem(json(ARTICLE));
        assertTrue(a instanceof GBArticle);
        // The id is prefixed with the type, so "article" plus "12" gives "article12", while
        // getUnformattedId returns "12".
        assertEquals("article12", a.getId());
        assertTrue(GBItemFactory.createItem(json(SOUND)) instanceof GBSound);
        GBItem p = GBItemFactory.createItem(json("{'type': 'photo', 'id': '1', 'url': 'big', 'thumbnail': 'small'}"));
        assertEquals(GBItem.GBItemType.PHOTO, p.getItemType());
        assertEquals("small", ((GBPhoto) p).getThumbnail());
        GBItem c = GBItemFactory.createItem(json("{'type': 'comment', 'id': '1', 'content': 'Hi'}"));
        assertEquals("Hi", ((GBComment) c).getContent());
        // A type the factory does not handle yields null.
        assertNull(GBItemFactory.createItem(json("{'type': 'video', 'id': '1'}")));
    }

    @Test
    public void parcelAndDiskRoundTrips() throws Exception {
        GBArticle a = new GBArticle(json(ARTICLE));
        for (GBArticle copy : new GBArticle[] {parcel(a, GBArticle.CREATOR), disk(a)}) {
            assertEquals("article12", copy.getId());
            assertEquals("12", copy.getUnformattedId());
            assertEquals("Body $1", copy.getContent());
            assertEquals(2, copy.getNbComments());
            assertTrue(copy.isCommentsEnabled());
            assertEquals("u1", copy.getImages().get(0).getUrl());
            assertEquals("i1", copy.getImages().get(0).getId());
        }
        GBSound s = new GBSound(json(SOUND));
        // A sound without images has null before parceling but an empty list afterwards.
        assertNull(s.getImages());
        GBSound ps = parcel(s, GBSound.CREATOR);
        assertTrue(ps.getImages().isEmpty());
        assertEquals(95, ps.getLength());
        assertEquals("Gulls $5", disk(s).getContent());

        GBPhoto p = new GBPhoto(json("{'type': 'photo', 'id': '1', 'url': 'big', 'thumbnail': 'small'}"));
        assertEquals("small", parcel(p, GBPhoto.CREATOR).getThumbnail());
        assertEquals("big", disk(p).getUrl());
        GBComment c = new GBComment(json("{'type': 'comment', 'id': '1', 'content': 'Hi'}"));
        assertEquals("Hi", parcel(c, GBComment.CREATOR).getContent());

        // An article without content keeps a null content through the Parcel, alongside its
        // summary.
        GBArticle bare = new GBArticle(json("{'type': 'article', 'id': '3', 'summary': 'S'}"));
        assertNull(parcel(bare, GBArticle.CREATOR).getContent());
        assertEquals("S", parcel(bare, GBArticle.CREATOR).getSummary());
        assertNull(parcel(new GBSound(json("{'type': 'sound', 'id': '6', 'length': 7}")), GBSound.CREATOR).getContent());
    }

    @Test
    public void subtitlesAndTags() throws Exception {
        GBArticle a = new GBArticle(json(ARTICLE));
        // The subtitle is "By", then the author, then the day/month/year date from the us
        // settings. Sounds get the date alone.
        assertEquals("By Ann, 01/12/2026", a.formatSubtitle());
        assertEquals("Posted on 01/12/2026", a.getPostedOnString());
        GBSound s = new GBSound(json(SOUND));
        assertEquals("01/12/2026", s.formatSubtitle());

        // [AUTEUR] is replaced by the author just like [AUTHOR].
        assertEquals("Spring|Ann|Ann|01/12/2026|10:00|Body $1",
                a.replaceTagsInString("[TITLE]|[AUTHOR]|[AUTEUR]|[DATE]|[HOUR]|[CONTENT]"));
        assertEquals("Gulls $5 Harbour", s.replaceTagsInString("[CONTENT] [TITLE]"));
        GBArticle empty = new GBArticle(json("{'type': 'article', 'id': '3', 'title': 'T', 'author': 'A'}"));
        // Missing content and date leave their tags in place, while a missing title or author is
        // replaced by an empty string, as the next cases show.
        assertEquals("[CONTENT] T [DATE]", empty.replaceTagsInString("[CONTENT] [TITLE] [DATE]"));

        // The author holds $1 and a backslash, and both appear unchanged in the subtitle and in
        // the tag output.
        GBArticle paid = new GBArticle(json(ARTICLE).put("author", "Bo $1 \\"));
        assertEquals("By Bo $1 \\, 01/12/2026", paid.formatSubtitle());
        assertEquals("Bo $1 \\|Bo $1 \\", paid.replaceTagsInString("[AUTHOR]|[AUTEUR]"));
        GBArticle anonymous = new GBArticle(json("{'type': 'article', 'id': '4'}"));
        assertEquals("By , ", anonymous.formatSubtitle());
        assertEquals("|", anonymous.replaceTagsInString("[TITLE]|[AUTHOR]"));
        assertEquals("[CONTENT] ", new GBSound(json("{'type': 'sound', 'id': '6'}")).replaceTagsInString("[CONTENT] [TITLE]"));
    }

    @Test
    public void summaryIsCutAtCesure() throws Exception {
        GBArticle a = new GBArticle(json(ARTICLE));
        // The summary is 20 characters, with the newline shown as a space. A limit of 10 keeps 9
        // characters plus "...", a limit of 20 keeps 19 plus "...", and a limit of 21 returns it
        // whole.
        assertEquals("abcdefghi...", a.getSummaryWithCesure(10));
        assertEquals("abcdefghij klmnopqr...", a.getSummaryWithCesure(20));
        assertEquals("abcdefghij klmnopqrs", a.getSummaryWithCesure(21));
    }

    @Test
    public void agoTextsByBucket() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // Offsets are in seconds and become milliseconds below. -600 lies ten minutes ahead and
        // gives "now", 7500 seconds is two hours five minutes and gives "2 hours ago", and 100
        // days gives "3 months ago".
        long day = 24 * 3600;
        long[] ago = {-600, 90, 7500, 3 * day, 10 * day, 100 * day, 800 * day};
        Date threeDays = new Date(now - 3 * day * 1000);
        String[] expected = {"now", "one minute ago", "2 hours ago",
                new SimpleDateFormat("EEEE", Locale.US).format(f.parse(f.format(threeDays))),
                "10 days ago", "3 months ago", "more than a year ago"};
        for (int i = 0; i < ago.length; i++) {
            assertEquals(expected[i], article(f.format(new Date(now - ago[i] * 1000))).getAgoString());
        }
        // A date that cannot be parsed gives an empty "ago" text and an empty formatted date.
        assertEquals("", article("soon").getAgoString());
    }

    @Test
    public void datesFollowTheLanguage() throws Exception {
        GBArticle a = new GBArticle(json(ARTICLE));
        assertEquals("01/12/2026", a.getFormattedDate());
        assertEquals("", article("soon").getFormattedDate());
        // Each language switch changes the formatted date of the same article, and the formatter
        // writes month names in the chosen language.
        lang("jp");
        assertEquals("2026/12/01", a.getFormattedDate());
        lang("de");
        assertEquals("01. Dezember 2026, 10:00 Uhr", a.getFormattedDate());
        lang("es");
        assertEquals("diciembre 2026", new CommonConstants.CommonFormater("MMMM yyyy").getDateFormat().format(a.getDateObject()));
    }
}
