/*
 * Tests the handoff from the splash to the root screen, and the root screen's navbar, band and
 * content for a normal start and for pushed sections. runSplash, also used by PushTest, resets the
 * app, runs the splash until it finishes and returns the intent it started. root builds the root
 * activity from that intent. The expected titles, counts and colours are those of the sections the
 * backend stub serves.
 */
package com.obvizo.v2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GCMIntentService;
import com.obvizo.v2.R;
import com.obvizo.v2.TestSupport;
import com.obvizo.v2.fragments.photos.PhotoListGrid;
import com.obvizo.v2.fragments.photos.PhotoListInstagram;
import com.obvizo.v2.views.CommonNavbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the splash opens the root screen, which shows the section's navbar, band and content. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Resets the app, runs the splash as the launcher does and returns the intent it starts. */
    public static Intent runSplash(Intent launch) throws Exception {
        TestSupport.reset();
        // setup() runs the lifecycle through resume, so the splash starts its work as it would on
        // a device.
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class, launch).setup().get();
        // After the splash finishes, getNextStartedActivity returns the intent it started, or null
        // if it started none.
        TestSupport.waitFor(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity();
    }

    private static RootActivity root(Intent launch) throws Exception {
        return Robolectric.buildActivity(RootActivity.class, runSplash(launch)).setup().get();
    }

    private static String title(RootActivity root) {
        return ((CommonNavbar) root.findViewById(R.id.root_navbar)).getTitle().getText().toString();
    }

    @Test
    public void rootShowsFirstSectionWithCircleBandAndSubsectionContent() throws Exception {
        // A null launch intent starts the app as the launcher would, with no pushed extras.
        RootActivity root = root(null);
        TextView title = ((CommonNavbar) root.findViewById(R.id.root_navbar)).getTitle();
        assertEquals("Photos", title.getText().toString());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        ImageView banner = root.findViewById(R.id.template_navbar_banner);
        // getCreatedFromResId tells which drawable resource the banner image was made from.
        assertEquals(R.drawable.navbartypelinear_retina, shadowOf(banner.getDrawable()).getCreatedFromResId());

        ViewGroup band = root.findViewById(R.id.circle_band_container);
        assertEquals(View.VISIBLE, root.findViewById(R.id.root_circle_band).getVisibility());
        assertEquals(3, band.getChildCount()); // two subsections and their separator
        assertEquals("Nature", ((TextView) band.getChildAt(0)).getText().toString());
        // The first subsection starts selected, and its grid must hold exactly these two photos.
        assertTrue(band.getChildAt(0).isSelected());
        TestSupport.waitFor(() -> photos(root).equals("Meadow Glacier "));

        // Child 2 is the second subsection button. The tap must move the selection at once, while
        // the grid's items change later.
        band.getChildAt(2).performClick();
        assertTrue(band.getChildAt(2).isSelected());
        assertFalse(band.getChildAt(0).isSelected());
        TestSupport.waitFor(() -> photos(root).equals("Avenue Subway "));
        assertEquals("Photos", title(root));
    }

    private static String photos(RootActivity root) {
        PhotoListGrid grid = (PhotoListGrid) root.getSupportFragmentManager().findFragmentById(R.id.root_content);
        StringBuilder titles = new StringBuilder();
        // Joining the titles with a trailing space gives one string to compare.
        grid.getListItems().forEach(item -> titles.append(item.getTitle()).append(' '));
        return titles.toString();
    }

    @Test
    public void pushedSectionAndUrlAreOpened() throws Exception {
        Intent push = new Intent();
        push.putExtra(CommonConstants.SECTION_ID, "2");
        RootActivity root = root(push);
        // Pushed section 2 has no subsection band and shows an image title in the navbar, and its
        // content is an instagram list.
        assertEquals(View.GONE, root.findViewById(R.id.root_circle_band).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.template_navbar_title_image).getVisibility());
        assertTrue(root.getSupportFragmentManager().findFragmentById(R.id.root_content) instanceof PhotoListInstagram);

        // An html section has no content screen; its navbar is the plain colour.
        push.putExtra(CommonConstants.SECTION_ID, "3");
        // With a pushed url, the root must open that url as well as show the section.
        push.putExtra(GCMIntentService.URL, "http://localhost:18765/html/about.html");
        root = root(push);
        assertEquals("About", title(root));
        ColorDrawable background = (ColorDrawable) root.findViewById(R.id.template_navbar_banner).getBackground();
        assertEquals(Color.parseColor("#333333"), background.getColor());
        assertNull(root.getSupportFragmentManager().findFragmentById(R.id.root_content));
        // The url goes out as an ACTION_VIEW intent with the url as its data.
        Intent view = shadowOf(root).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost:18765/html/about.html", view.getDataString());
    }
}
