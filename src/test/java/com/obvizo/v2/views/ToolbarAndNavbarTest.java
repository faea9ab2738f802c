/*
 * Builds each toolbar item type and a CommonNavbar inside a bare Robolectric activity, after
 * running the splash flow in setUp. The first test moves items through selected and enabled states
 * with a helper that returns the drawable currently shown. It then checks that clicks reach the
 * shared listener in order. The second test checks the navbar's default title, button clicks,
 * removal of the left buttons, and that adding a toolbar hides the title text in favour of the
 * title image.
 */
package com.obvizo.v2.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.R;
import com.obvizo.v2.activities.StartTest;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.views.CommonToolbarItem.ItemType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 14 and 15: the toolbar items' state icons and clicks, and the navbar's buttons and toolbar. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarAndNavbarTest {

    /**
     * The host activity for every view, rebuilt before each test.
     */
    private Activity c;
    /**
     * Shared click log: toolbar items add themselves, and navbar buttons add "left" or "right".
     */
    private final List<Object> clicks = new ArrayList<Object>();

    @Before
    public void setUp() throws Exception {
        StartTest.runSplash(null);
        c = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Sets both states, then reads getCurrent, which is the drawable the state list picks for
     * them.
     */
    private static Drawable icon(CommonToolbarItem item, boolean selected, boolean enabled) {
        item.setSelected(selected);
        item.setEnabled(enabled);
        return item.getDrawable().getCurrent();
    }

    /**
     * Reads alpha at the centre pixel, which tells a faded icon from a full one. The cast requires
     * a BitmapDrawable.
     */
    private static int alpha(Drawable d) {
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return Color.alpha(b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
    }

    @Test
    public void toolbarItemsShowTheirStatesAndReportClicks() throws Exception {
        Bitmap base = DataManager.instance().getBitmapFromResources(R.drawable.toolbar_favorite);
        // The listener receives the clicked item, which the final assertion compares by identity.
        AbstractToolbar.CommonToolbarListener listener = clicks::add;
        ClassicToolbarItem classic = new ClassicToolbarItem(c);
        classic.initUI(0, c, base, listener, ItemType.FAVORITE);
        ToolbarAndroidItem android = new ToolbarAndroidItem(c);
        android.initUI(0, c, base, listener, ItemType.SHARE);
        ToolbarSwipeItem swipe = new ToolbarSwipeItem(c);
        swipe.initUI(0, c, base, listener, ItemType.LIKE);
        UpToolbarItem up = new UpToolbarItem(c);
        up.initUI(c, 0, null, Color.BLUE, base, UpToolbarItem.Type.ROUNDED, listener, ItemType.FAVORITE);
        PhotoInstagramToolbarItem photo = new PhotoInstagramToolbarItem(c);
        photo.initUI(c, 0, base, listener, ItemType.FAVORITE);

        // Favorite and like fade when not selected; share looks selected in both states.
        for (CommonToolbarItem item : Arrays.asList(classic, swipe, up, photo)) {
            assertNotSame(icon(item, true, true), icon(item, false, true));
            assertEquals(255, alpha(icon(item, true, true)));
            // A deselected icon has alpha 125 out of 255.
            assertEquals(125, alpha(icon(item, false, true)));
        }
        // For share, selection doesn't change the drawable, but disabling does.
        assertSame(icon(android, true, true), icon(android, false, true));
        assertNotSame(icon(android, false, true), icon(android, false, false));

        for (CommonToolbarItem item : Arrays.asList(classic, android, swipe, up, photo)) {
            // The last icon call left the share item disabled, and a disabled view ignores
            // performClick, so each item is enabled again first.
            item.setEnabled(true);
            item.performClick();
        }
        assertEquals(Arrays.asList(classic, android, swipe, up, photo), clicks);
    }

    @Test
    public void navbarButtonsAndToolbar() throws Exception {
        CommonNavbar navbar = new CommonNavbar(c);
        navbar.initUI(c, 0, -1);
        assertEquals("Photos", navbar.getTitle().getText().toString());
        CommonNavbarButton left = new CommonNavbarButton(c);
        CommonNavbarButton right = new CommonNavbarButton(c);
        navbar.addLeftButton(left, v -> clicks.add("left"));
        navbar.addRightButton(right, v -> clicks.add("right"));
        left.performClick();
        right.performClick();
        assertEquals(Arrays.asList("left", "right"), clicks);

        ViewGroup lefts = navbar.findViewById(R.id.template_navbar_buttons_left);
        ViewGroup rights = navbar.findViewById(R.id.template_navbar_buttons_right);
        navbar.removeLeftButtons();
        assertEquals(0, lefts.getChildCount());
        // removeLeftButtons empties only the left container; the right button stays.
        assertEquals(1, rights.getChildCount());

        AbstractToolbar toolbar = new AbstractToolbar(c) {
        };
        navbar.addToolbar(toolbar, false, true);
        // The toolbar is appended to the right container after the right button, at index 1.
        assertSame(toolbar, rights.getChildAt(1));
        // With these flags the text title is hidden and the title image is shown.
        assertEquals(View.GONE, navbar.getTitle().getVisibility());
        assertEquals(View.VISIBLE, navbar.getTitleImage().getVisibility());
    }
}
