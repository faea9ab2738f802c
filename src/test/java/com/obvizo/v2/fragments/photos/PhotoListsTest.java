/*
 * Runs the splash start and then hosts the photo fragments in a bare FragmentActivity to check the
 * rows built from the stub's feeds. The show helper adds a fragment to the content view and polls
 * until the photo list exists and holds at least one row. The grid test checks cell layout and the
 * large-photo dialog. The instagram test checks a cell's texts, its favorite toggle, which goes
 * through DataManager, and the share chooser.
 */
package com.obvizo.v2.fragments.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.TestSupport;
import com.obvizo.v2.activities.StartTest;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.views.CommonToolbarItem;
import com.obvizo.v2.views.PhotoInstagramToolbarItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 3 and 4: the photo grid and the photo "instagram" list, filled from the stub's feeds. */
@RunWith(RobolectricTestRunner.class)
public class PhotoListsTest {

    /**
     * A new activity is built and taken through setup for each test, so fragments from an earlier
     * test are never present.
     */
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        StartTest.runSplash(null);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * The commit is asynchronous and the rows arrive later, so the helper waits both for the list
     * view to exist and for its first child.
     */
    private ListView show(Fragment fragment) throws Exception {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        TestSupport.waitFor(() -> activity.findViewById(R.id.photo_list) != null
                && ((ListView) activity.findViewById(R.id.photo_list)).getChildCount() > 0);
        return activity.findViewById(R.id.photo_list);
    }

    @Test
    public void gridShowsFourPhotosARowAndATapShowsThePhotoLarge() throws Exception {
        PhotoListGrid grid = PhotoListGrid.newInstance(0, -1);
        ListView list = show(grid);
        // Six photos at four cells per row give two rows: row 0 is full, and row 1 shows two cells
        // and keeps the other two invisible, so the layout is preserved.
        assertEquals(6, grid.getListItems().size());
        assertEquals(2, list.getChildCount());
        int[] places = { R.id.photo_cell_1, R.id.photo_cell_2, R.id.photo_cell_3, R.id.photo_cell_4 };
        for (int place = 0; place < 4; place++) {
            assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(places[place]).getVisibility());
            assertEquals(place < 2 ? View.VISIBLE : View.INVISIBLE, list.getChildAt(1).findViewById(places[place]).getVisibility());
        }
        // The first cell of row 1 is the fifth photo.
        assertEquals("Dunes", list.getChildAt(1).findViewById(places[0]).getContentDescription());

        // Tapping the sixth photo opens a dialog whose content view's first child is the large
        // image.
        list.getChildAt(1).findViewById(places[1]).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView large = (ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Harbour", large.getContentDescription());
        assertTrue(large.getDrawable() != null);
        // A tap on the large image dismisses the dialog.
        large.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void instagramCellsShowPhotosWithFavoriteAndShare() throws Exception {
        PhotoListInstagram instagram = PhotoListInstagram.newInstance(1, -1);
        View cell = show(instagram).getChildAt(0);
        GBItem photo = instagram.getListItems().get(0);
        assertEquals("Morning light", ((TextView) cell.findViewById(R.id.photo_title)).getText().toString());
        // The expected date comes from the model's own formatting, so this check does not depend
        // on the date format.
        assertEquals(photo.getFormattedDate(), ((TextView) cell.findViewById(R.id.photo_date)).getText().toString());
        assertTrue(((ImageView) cell.findViewById(R.id.photo_image)).getDrawable() != null);

        ViewGroup toolbar = cell.findViewById(R.id.photo_toolbar);
        PhotoInstagramToolbarItem favorite = (PhotoInstagramToolbarItem) toolbar.getChildAt(0);
        PhotoInstagramToolbarItem share = (PhotoInstagramToolbarItem) toolbar.getChildAt(1);
        // The first toolbar child is the favorite item and the second is share.
        assertEquals(CommonToolbarItem.ItemType.FAVORITE, favorite.getType());
        assertFalse(favorite.isSelected());
        // Each click toggles both the DataManager favorite and the item's selected state. After
        // one click the favorites hold exactly this photo, and a second click removes it.
        favorite.performClick();
        assertTrue(DataManager.instance().isFavorite(photo));
        assertTrue(favorite.isSelected());
        assertEquals(1, DataManager.instance().getFavorites().size());
        favorite.performClick();
        assertFalse(DataManager.instance().isFavorite(photo));
        assertFalse(favorite.isSelected());

        share.performClick();
        // Share starts a chooser that wraps an ACTION_SEND intent whose text is the photo's image
        // URL.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://localhost:18765/images/i1.png", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
