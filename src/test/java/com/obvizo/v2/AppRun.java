/*
 * Drives the app from launch through the splash, the root screen, a subsection tap and a photo
 * tap, printing what each screen shows rather than asserting it. Each step waits on the main
 * looper through TestSupport.waitFor until the next state appears. The root printout pairs each
 * visible thumbnail with its url by reading the grid fragment's item list alongside the row views.
 */
package com.obvizo.v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvizo.backend.BackendStub;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.activities.SplashscreenActivity;
import com.obvizo.v2.fragments.photos.PhotoListGrid;
import com.obvizo.v2.views.CommonNavbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app against the backend stub as a user would, and prints what its screens show: the
 * host's part only (launching, waiting, tapping, reading the views). Run with
 * {@code mvn -q test -Dtest=AppRun}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    /**
     * The four thumbnail views of a grid row in place order, so place i of row r is list item r *
     * 4 + i.
     */
    private static final int[] PHOTO_IDS = { R.id.photo_cell_1, R.id.photo_cell_2, R.id.photo_cell_3, R.id.photo_cell_4 };

    @Test
    public void run() throws Exception {
        // The stub must already be serving when the splash starts its init.
        BackendStub.start();
        // Only created, not yet started, so the first printSplash shows the state before the
        // splash begins its work.
        ActivityController<SplashscreenActivity> controller = Robolectric.buildActivity(SplashscreenActivity.class).create();
        SplashscreenActivity splash = controller.get();
        printSplash(splash);
        controller.start().resume().visible();
        // Stops waiting on any of three outcomes: the splash starts the next screen, it finishes,
        // or it shows its init-failed message.
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null || splash.isFinishing()
                || ((TextView) splash.findViewById(R.id.splash_message)).getText().toString()
                        .equals(splash.getString(R.string.splash_init_failed)));
        printSplash(splash);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Without a started activity there is no root screen to drive, so the run ends after the
        // splash printout.
        if (next == null) {
            return;
        }

        // The root is built from the intent the splash started, so any extras the splash put in it
        // reach the root.
        RootActivity root = Robolectric.buildActivity(RootActivity.class, next).setup().get();
        printRoot(root);

        ViewGroup band = root.findViewById(R.id.circle_band_container);
        // Child 2 is the second subsection, since child 1 is the separator between the two
        // buttons.
        Button city = (Button) band.getChildAt(2);
        System.out.println("\n>>> tap on subsection \"" + city.getText() + "\"");
        // The current fragment is kept so that the wait below can notice its replacement by
        // reference.
        PhotoListGrid before = content(root);
        city.performClick();
        TestSupport.waitFor(() -> content(root) != before);
        printRoot(root);

        ListView list = (ListView) root.findViewById(R.id.photo_list);
        // The first thumbnail of the first row, which is list item 0.
        View photo = list.getChildAt(0).findViewById(R.id.photo_cell_1);
        System.out.println("\n>>> tap on photo \"" + photo.getContentDescription() + "\"");
        photo.performClick();
        // Checking isShowing as well covers a dialog that has been created but is not shown yet.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The large image is the first child of the dialog's content view. Its bitmap size is
        // printed to show what was decoded.
        ImageView large = (ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("[photo shown large] \"" + large.getContentDescription() + "\" "
                + ((BitmapDrawable) large.getDrawable()).getBitmap().getWidth() + "x"
                + ((BitmapDrawable) large.getDrawable()).getBitmap().getHeight());
    }

    private static void printSplash(SplashscreenActivity splash) {
        ProgressBar progress = splash.findViewById(R.id.splash_progress);
        TextView message = splash.findViewById(R.id.splash_message);
        // isFinishing marks that the splash has handed over to the root screen.
        System.out.println("[splash] progress " + progress.getProgress() + "% \"" + message.getText() + "\""
                + (splash.isFinishing() ? " (finished, root screen started)" : ""));
    }

    private static PhotoListGrid content(RootActivity root) {
        // The cast holds only while the root's content is a grid.
        return (PhotoListGrid) root.getSupportFragmentManager().findFragmentById(R.id.root_content);
    }

    private static void printRoot(RootActivity root) throws InterruptedException {
        // Waits until the fragment has items and the list has laid out rows, so that the rows read
        // below exist.
        TestSupport.waitFor(() -> content(root) != null && !content(root).getListItems().isEmpty()
                && ((ListView) root.findViewById(R.id.photo_list)).getChildCount() > 0);
        CommonNavbar navbar = root.findViewById(R.id.root_navbar);
        System.out.println("[root] navbar title \"" + navbar.getTitle().getText() + "\"");
        ViewGroup band = root.findViewById(R.id.circle_band_container);
        StringBuilder subsections = new StringBuilder("[root] subsections:");
        for (int i = 0; i < band.getChildCount(); i++) {
            if (band.getChildAt(i) instanceof Button) {
                Button b = (Button) band.getChildAt(i);
                // The selected subsection is printed in brackets.
                subsections.append(" ").append(b.isSelected() ? "[" + b.getText() + "]" : b.getText());
            }
        }
        System.out.println(subsections);
        System.out.println("[root] content: " + content(root).getClass().getSimpleName() + ", "
                + content(root).getListItems().size() + " photos");
        ListView list = (ListView) root.findViewById(R.id.photo_list);
        for (int row = 0; row < list.getChildCount(); row++) {
            StringBuilder line = new StringBuilder("[root] row " + row + ":");
            for (int place = 0; place < PHOTO_IDS.length; place++) {
                View photo = list.getChildAt(row).findViewById(PHOTO_IDS[place]);
                // Places left over in a short last row are INVISIBLE, so they are skipped.
                if (photo.getVisibility() == View.VISIBLE) {
                    // row * 4 + place gives the item's index in the list: for example, row 1,
                    // place 2 is item 6.
                    line.append(" \"").append(photo.getContentDescription()).append("\" ")
                            .append(content(root).getListItems().get(row * 4 + place).getUrl());
                }
            }
            System.out.println(line);
        }
    }
}
