/*
 * Builds a horizontally scrolling strip of subsection buttons for one section, styled from that
 * section's settings. The constructors only inflate the layout, so initUI must be called next.
 * initUI finds the container, creates one CircleBandItem per subsection with one-pixel separators
 * between them, and stretches the items to fill the screen when together they are narrower than
 * it. Clicking an item selects it, deselects the other buttons and reports its index to the
 * listener given to initUI. selectSubsection selects an item from code, and the click handler
 * reuses the on and off backgrounds that initUI builds.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.GBLog;

import java.util.ArrayList;
import java.util.List;

public class CircleBand extends HorizontalScrollView {

    private static final String TAG = CircleBand.class.getSimpleName();
    private static final int ID = R.layout.circle_band;

    private static final int BORDER_WIDTH = 1;

    private LinearLayout container;
    /**
     * Selected and normal backgrounds, assigned in initUI and reused by CircleClickListener when
     * it rebuilds each button's state list.
     */
    private Drawable drawableBackgroundOn, drawableBackgroundOff;

    /**
     * One entry per subsection in index order, so a subsection index maps straight to its item;
     * null until initUI runs.
     */
    private List<CircleBandItem> mItems;

    public CircleBand(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(ID, this, true);
    }

    public CircleBand(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ID, this, true);
    }

    public CircleBand(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ID, this, true);
    }

    /**
     * Must run once after inflation: it assigns container, both backgrounds and mItems, which the
     * click listener and selectSubsection rely on.
     */
    public void initUI(Context context, int sectionIndex, RootActivity.SubsectionChangeListener listener) {
        container = (LinearLayout) findViewById(R.id.circle_band_container);
        // Turns off the fading edges that a HorizontalScrollView draws at its scroll ends.
        this.setFadingEdgeLength(0);

        // Retrieve UI informations
        int borderColor = Settings.getGbsettingsSectionsCategoriesCircleBordercolor(sectionIndex);
        int backgroundColorOff = Settings.getGbsettingsSectionsCategoriesCircleNormalbackgroundcolor(sectionIndex);
        String backgroundImageOff = Settings.getGbsettingsSectionsCategoriesCircleNormalbackgroundimageImageurl(sectionIndex);
        drawableBackgroundOff = DataManager.getDefaultDrawable(backgroundImageOff, backgroundColorOff);
        int backgroundColorOn = Settings.getGbsettingsSectionsCategoriesCircleSelectedbackgroundcolor(sectionIndex);
        String backgroundImageOn = Settings.getGbsettingsSectionsCategoriesCircleSelectedbackgroundimageImageurl(sectionIndex);
        drawableBackgroundOn = DataManager.getDefaultDrawable(backgroundImageOn, backgroundColorOn);

        int titleColorOn = Settings.getGbsettingsSectionsCategoriesCircleTitleselectedcolor(sectionIndex);
        int titleColorOff = Settings.getGbsettingsSectionsCategoriesCircleTitlefontColor(sectionIndex);
        int titleSize = Settings.getGbsettingsSectionsCategoriesCircleTitlefontSize(sectionIndex);
        Typeface titleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsCategoriesCircleTitlefontUrl(sectionIndex));

        // Cell generation
        int nbCategories = Settings.getGbsettingsSectionsSubsectionsCount(sectionIndex);
        mItems = new ArrayList<CircleBandItem>(nbCategories);
        CircleBandItem item;
        // Running total in pixels of item widths plus separators, compared with the screen width
        // after the loop.
        int widthItemsSum = 0;

        for (int i = 0; i < nbCategories; i++) {
            String title = Settings.getGbsettingsSectionsSubsectionsTitle(sectionIndex, i);
            item = new CircleBandItem(context);
            item.initUI(sectionIndex, i, title, drawableBackgroundOn, drawableBackgroundOff,
                    titleColorOn, titleColorOff, titleSize, titleTypeface);
            // Reads the width that CircleBandItem.initUI computed from the title text, so the
            // item's initUI must run before this line.
            widthItemsSum += item.getLayoutParams().width;
            // Each listener captures its own index i, and that index is what gets reported on
            // click.
            item.setOnClickListener(new CircleClickListener(i, listener));
            container.addView(item);
            mItems.add(item);

            // Separators go only between items, so n items get n-1 separators; each adds one pixel
            // to the total, matching BORDER_WIDTH.
            if (i < nbCategories - 1) {
                widthItemsSum++;
                // Add separator
                final View border = new View(context);
                border.setLayoutParams(new LinearLayout.LayoutParams(BORDER_WIDTH, LinearLayout.LayoutParams.MATCH_PARENT));
                border.setBackgroundColor(borderColor);
                container.addView(border);
            }
        }

        int screenWidth = GBApplication.getAppResources().getDisplayMetrics().widthPixels;
        // When the strip is narrower than the screen, the spare width is spread over the items so
        // they fill it; a wider strip keeps its measured widths and scrolls.
        if (widthItemsSum < screenWidth) {
            int delta = screenWidth - widthItemsSum;
            // Example: screen 1080 and items 200, 250, 300 plus two separators give 752, so delta
            // is 328 and adding is 109.
            int adding = delta / mItems.size();
            // Target total for the items alone, leaving room for the separators; in the example
            // this is 1080 - 2 = 1078.
            widthItemsSum = screenWidth - (mItems.size()-1)*BORDER_WIDTH;
            int widthItems = 0;
            for (int i=0; i<mItems.size(); i++) {
                item = mItems.get(i);
                int width = item.getLayoutParams().width + adding;
                if (i == nbCategories-1) {
                    // In the example the first two items become 309 and 359, and the last gets
                    // 1078 - 668 = 410, taking the pixel lost to integer division.
                    width = widthItemsSum-widthItems; // To avoid integer approximations problems
                }
                widthItems += width;
                // Replaces the params set in CircleBandItem.initUI and keeps the full height.
                item.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /*
     * Manage selection from code
     */
    public void selectSubsection(int subsectionIndex) {
        // Any failure, such as an index outside the list or a call before initUI, is caught and
        // only logged. Only this item's selected flag is set; other items keep theirs.
        try { 
            mItems.get(subsectionIndex).setSelected(true);
        } catch (Exception e) {
            GBLog.w(TAG, "Impossible to select category " + subsectionIndex);
        }
    }

    /*
     * Manage selection, when click event detected
     */
    private class CircleClickListener implements OnClickListener {

        /**
         * Index reported to the listener when this item is clicked; fixed when initUI creates the
         * listener.
         */
        int mSubsectionIndex;
        RootActivity.SubsectionChangeListener mListener;

        public CircleClickListener(int subsectionIndex, RootActivity.SubsectionChangeListener listener) {
            mSubsectionIndex = subsectionIndex;
            mListener = listener;
        }

        @Override
        public void onClick(View v) {
            // The instanceof Button check skips the plain separator views, so only the items are
            // touched.
            for (int i = 0; i < container.getChildCount(); i++) {
                final View view = container.getChildAt(i);
                if (view instanceof Button) {
                    // Only the clicked item stays selected, so it alone shows the on background
                    // and title colour.
                    view.setSelected(v == view);

                    // A new state list is built for each button; StateListDrawable uses the first
                    // matching entry, so pressed or selected show the on background and anything
                    // else the off one.
                    StateListDrawable states = new StateListDrawable();
                    states.addState(new int[] { android.R.attr.state_pressed }, drawableBackgroundOn);
                    states.addState(new int[] { android.R.attr.state_selected }, drawableBackgroundOn);
                    states.addState(new int[] { }, drawableBackgroundOff);
                    view.setBackgroundDrawable(states);
                }
            }
            // The listener is notified after the visual update, with the index fixed at creation.
            mListener.notifyChangeSubsection(mSubsectionIndex);
        }
    }
}
