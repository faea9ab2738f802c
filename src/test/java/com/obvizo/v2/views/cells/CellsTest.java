/*
 * Renders the app's article cells, the slideshow pager adapter and the search results adapter
 * inside a Robolectric FragmentActivity. The articles are built from JSON through GBItemFactory.
 * Each cell is configured with initUI, which takes fonts, sizes, colours, thumbnail format and
 * position, and separator settings, and is then filled with refresh. The test reads texts,
 * visibilities, sizes and background colours back through the layouts' view ids. The two-article
 * cells report clicked positions into the shared clicks list. The adapter test sets a view as
 * content and waits until the pager or list has created its children before inspecting them.
 */
package com.obvizo.v2.views.cells;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.TestSupport;
import com.obvizo.v2.activities.StartTest;
import com.obvizo.v2.adapters.ArticlesListSlideShowCellAdapter;
import com.obvizo.v2.adapters.ResultSearchListAdapter;
import com.obvizo.v2.data.SettingsConstants.SeparatorType;
import com.obvizo.v2.data.SettingsConstants.ThumbFormat;
import com.obvizo.v2.data.SettingsConstants.ThumbPosition;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBItemFactory;
import com.obvizo.v2.utils.UiUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Jobs 12 and 13: the article cells and the slideshow and search adapters, with the app's layouts. */
@RunWith(RobolectricTestRunner.class)
public class CellsTest {

    /**
     * The same default typeface is passed for both titles and texts in every initUI call.
     */
    private static final Typeface T = Typeface.DEFAULT;
    private FragmentActivity c;
    private GBArticle a1;
    private GBArticle a2;
    /**
     * Positions reported by the two-article cells when one of their halves is clicked; the
     * assertions at the end of the first test check their order.
     */
    private final ArrayList<Integer> clicks = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        StartTest.runSplash(null);
        c = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a1 = (GBArticle) item("article", "a1", "Spring opening");
        a2 = (GBArticle) item("article", "a2", "Night walk");
    }

    private static GBItem item(String type, String id, String title) throws Exception {
        // Every item has the same author, date and summary; only type, id, title and the id-based
        // thumbnail URL differ.
        return GBItemFactory.createItem(new JSONObject().put("type", type).put("id", id).put("title", title)
                .put("author", "Ann").put("date", "2026-11-05 09:00:00").put("summary", "The gallery opens its spring rooms.")
                .put("thumbnail", "http://localhost:18765/images/" + id + "_t.png"));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Converts a dimension resource to pixels, for comparison with layout params.
     */
    private int px(int dimen) {
        return c.getResources().getDimensionPixelSize(dimen);
    }

    @Test
    public void articleCellsFillFromAnArticle() throws Exception {
        ArticleListClassicCell classic = new ArticleListClassicCell(c);
        classic.initUI(c, true, false, true, T, 16, Color.RED, T, 12, Color.BLUE, Color.WHITE, ThumbFormat.SQUARE,
                ThumbPosition.RIGHT, 10, Color.GRAY, SeparatorType.PLAIN, Color.GRAY, 0);
        classic.refresh(a1, null);
        assertEquals("Spring opening", text(classic, R.id.article_title));
        assertEquals(a1.formatSubtitle(), text(classic, R.id.article_infos));
        // mIcon points at whichever icon view the RIGHT position selected.
        assertSame(classic.findViewById(R.id.article_icon_right), classic.mIcon);
        assertEquals(View.VISIBLE, classic.mIcon.getVisibility());
        assertEquals(View.GONE, classic.findViewById(R.id.article_icon_left).getVisibility());
        // The SQUARE format sets the icon width to the square dimension.
        assertEquals(px(R.dimen.article_classic_icon_square_w), classic.mIcon.getLayoutParams().width);

        ArticleListClassicUneCell une = new ArticleListClassicUneCell(c);
        une.initUI(c, false, true, true, T, 16, Color.RED, T, 12, Color.BLUE, Color.WHITE, ThumbFormat.WIDE,
                ThumbPosition.LEFT, 10, Color.GRAY, SeparatorType.PLAIN, Color.GRAY, true, 0);
        une.refresh(a1, null);
        // The info line holds the summary as cut by getSummaryWithCesure(10), not the subtitle.
        assertEquals(a1.getSummaryWithCesure(10), text(une, R.id.article_infos));
        // getDimensions returns the WIDE thumbnail's width and height in pixels.
        assertEquals(new Point(px(R.dimen.article_une_classic_une_icon_rectangle_w), px(R.dimen.article_une_classic_une_icon_rectangle_h)),
                une.getDimensions());

        ArticleListGridCell grid = new ArticleListGridCell(c);
        grid.initUI(c, true, false, false, T, 16, Color.RED, T, 12, Color.BLUE, Color.WHITE, 10, Color.GRAY);
        grid.refresh(a1, null);
        assertEquals(a1.formatSubtitle(), text(grid, R.id.article_infos));
        // With these flags the grid cell hides its summary and thumbnail. The white text backdrop
        // and grey left border come from the colour arguments.
        assertEquals(View.GONE, grid.findViewById(R.id.article_summary).getVisibility());
        assertEquals(View.GONE, grid.findViewById(R.id.article_icon).getVisibility());
        assertEquals(Color.WHITE, ((ColorDrawable) grid.findViewById(R.id.cell_content_text).getBackground()).getColor());
        assertEquals(Color.GRAY, ((ColorDrawable) grid.findViewById(R.id.cell_border_left).getBackground()).getColor());

        ArticleListGridCell2 grid2 = new ArticleListGridCell2(c);
        grid2.initUI(c, false, true, true, 10, T, 16, Color.RED, T, 12, Color.BLUE, Color.WHITE, Color.GRAY,
                SeparatorType.PLAIN, Color.GRAY, 4, clicks::add, 0);
        grid2.refresh(a1, null, null, 4, 5);
        // The first child of cell_content is the row holding the two halves, at indexes 0 and 2.
        ViewGroup halves = (ViewGroup) ((ViewGroup) grid2.findViewById(R.id.cell_content)).getChildAt(0);
        assertEquals(a1.getSummaryWithCesure(10), text(halves.getChildAt(0), R.id.article_summary));
        // With no second article, the second half is INVISIBLE rather than GONE, so it still takes
        // up its space.
        assertEquals(View.INVISIBLE, halves.getChildAt(2).getVisibility());
        halves.getChildAt(0).performClick();

        ArticleListGridUneCell1 une1 = new ArticleListGridUneCell1(c);
        une1.initUI(c, false, false, true, 10, T, 16, Color.RED, T, 12, Color.BLUE, Color.WHITE, Color.GRAY,
                SeparatorType.PLAIN, Color.GRAY, 0);
        une1.refresh(a2, null);
        assertEquals("Night walk", text(une1, R.id.article_title));
        // With these flags the subtitle is hidden.
        assertEquals(View.GONE, une1.findViewById(R.id.article_subtitle).getVisibility());

        ArticleListGridUneCell2 une2 = new ArticleListGridUneCell2(c);
        une2.initUI(c, true, false, true, 10, T, 16, Color.RED, T, 12, Color.BLUE, Color.WHITE, Color.GRAY,
                SeparatorType.PLAIN, Color.GRAY, 4, clicks::add, 0);
        une2.refresh(a1, a2, null);
        halves = (ViewGroup) ((ViewGroup) une2.findViewById(R.id.cell_content)).getChildAt(0);
        // The second half shows a2, the second article passed to refresh.
        assertEquals(a2.formatSubtitle(), text(halves.getChildAt(2), R.id.article_subtitle));
        halves.getChildAt(2).performClick();
        // The log holds grid2's first-half click followed by une2's second-half click.
        assertEquals(Arrays.asList(4, 2), clicks);
    }

    @Test
    public void slideshowPagerAndSearchList() throws Exception {
        ArticlesListSlideShowCellAdapter slides = new ArticlesListSlideShowCellAdapter(c.getSupportFragmentManager(), 0);
        slides.refresh(Arrays.asList((GBItem) a1, a2));
        ViewPager pager = new ViewPager(c);
        pager.setAdapter(slides);
        c.setContentView(pager);
        // The adapter takes the fragment manager, and the test polls until both pages exist as
        // children before reading them.
        TestSupport.waitFor(() -> pager.getChildCount() == 2);
        View page = pager.getChildAt(0);
        assertEquals("Spring opening", text(page, R.id.article_title));
        assertEquals(Color.WHITE, ((TextView) page.findViewById(R.id.article_title)).getCurrentTextColor());
        // The title is white over a black backdrop at 0.6 opacity behind the comment area.
        assertEquals(UiUtils.addOpacity(Color.BLACK, 0.6f), ((ColorDrawable) page.findViewById(R.id.rl_comment).getBackground()).getColor());
        // Refreshing with the order reversed rebinds the same page view, which now shows a2's
        // title.
        slides.refresh(Arrays.asList((GBItem) a2, a1));
        assertEquals("Night walk", text(page, R.id.article_title));

        GBItem photo = item("photo", "p1", "Lake");
        // The results mix three item types: article, sound and photo.
        ArrayList<GBItem> results = new ArrayList<GBItem>(Arrays.asList(a1, item("sound", "s1", "Harbour sounds"), photo));
        ListView list = new ListView(c);
        list.setAdapter(new ResultSearchListAdapter(results, c, 0));
        c.setContentView(list);
        TestSupport.waitFor(() -> list.getChildCount() == 3);
        assertEquals("Spring opening", text(list.getChildAt(0), R.id.result_title));
        assertEquals(a1.formatSubtitle(), text(list.getChildAt(0), R.id.result_subtitle));
        // A photo's subtitle is its posted-on string, not formatSubtitle.
        assertEquals(photo.getPostedOnString(), text(list.getChildAt(2), R.id.result_subtitle));
        // Every row but the last shows the divider; only the last row shows the bottom border
        // instead.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.common_cell_divider).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.common_cell_border_bottom).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.common_cell_divider).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.common_cell_border_bottom).getVisibility());
    }
}
