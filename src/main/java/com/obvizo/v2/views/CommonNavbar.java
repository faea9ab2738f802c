/*
 * Renders a section's navigation bar: a background, a title, and containers for left and right
 * buttons, all styled from that section's settings. The constructors only inflate the layout.
 * initUI must run before any other method, because it looks up the child views that the button,
 * toolbar and getter methods use. The title is an image when the settings give a title image URL.
 * Otherwise it is styled text whose content depends on the category template and the subsection.
 * Callers then add buttons or a toolbar, and addToolbar can hide both title views.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class CommonNavbar extends RelativeLayout {

    private static final String TAG = CommonNavbar.class.getSimpleName();

    private static final int ID = R.layout.common_navbar;

    /**
     * Child views found in initUI; all are null until it runs.
     */
    private ImageView mBackground;
    private TextView mTitle;
    private ImageView mTitleImage;
    private LinearLayout mButtonsLeftContainer;
    private LinearLayout mButtonsRightContainer;

    public CommonNavbar(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ID, this, true);
    }

    public CommonNavbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ID, this, true);
    }

    public CommonNavbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(ID, this, true);
    }

    public void initUI(Context context, int sectionIndex, int subsectionIndex) {

        mBackground = (ImageView) findViewById(R.id.template_navbar_banner);
        mTitle = (TextView) findViewById(R.id.template_navbar_title);
        mTitleImage = (ImageView) findViewById(R.id.template_navbar_title_image);
        mButtonsLeftContainer = (LinearLayout) findViewById(R.id.template_navbar_buttons_left);
        mButtonsRightContainer = (LinearLayout) findViewById(R.id.template_navbar_buttons_right);
        
        // The navbar type picks an overlay image drawn over the background; any other type shows
        // only the background.
        SettingsConstants.NavbarType type = Settings.getGbsettingsSectionsNavbarType(sectionIndex);

        // Background
        int backgroundColor = Settings.getGbsettingsSectionsNavbarBackgroundcolor(sectionIndex);
        String backgroundImage = Settings.getGbsettingsSectionsNavbarBackgroundimageImageUrl(sectionIndex);
        // The configured image or colour goes in the view's background, leaving its image slot
        // free for the type overlay set below.
        mBackground.setBackgroundDrawable(DataManager.getDefaultDrawable(backgroundImage, backgroundColor));
        switch (type) {
            case LINEAR:
                mBackground.setImageResource(R.drawable.navbartypelinear_retina);
                break;
            case RADIAL:
                mBackground.setImageResource(R.drawable.navbartyperadial_retina);
                break;
            case APPLE:
                mBackground.setImageResource(R.drawable.navbartypeapple_retina);
                break;
            default:
                break;
        }

        // Title
        String titleImageUrl = Settings.getGbsettingsSectionsNavbarTitleimageImageUrl(sectionIndex);
        // A null or empty URL means there is no title image, so the text title is used instead.
        if (titleImageUrl != null && !"".equals(titleImageUrl)) {
            // INVISIBLE rather than GONE keeps the hidden view's space in the layout.
            mTitle.setVisibility(View.INVISIBLE);
            mTitleImage.setVisibility(View.VISIBLE);
            mTitleImage.setImageDrawable(DataManager.instance().getSettingsDrawable(titleImageUrl));
        } else {
            mTitle.setVisibility(View.VISIBLE);
            mTitleImage.setVisibility(View.INVISIBLE);

            int titleColor = Settings.getGbsettingsSectionsNavbarTitlefontColor(sectionIndex);
            String fontUrl = Settings.getGbsettingsSectionsNavbarTitlefontUrl(sectionIndex);
            int fontSize = Settings.getGbsettingsSectionsNavbarTitlefontSize(sectionIndex);
            int shadowColor = Settings.getGbsettingsSectionsNavbarTitlefontShadowColor(sectionIndex);
            float shadowX = Settings.getGbsettingsSectionsNavbarTitlefontShadowOrientationleft(sectionIndex);
            float shadowY = Settings.getGbsettingsSectionsNavbarTitlefontShadowOrientationtop(sectionIndex);
            float shadowRadius = Settings.getGbsettingsSectionsNavbarTitlefontShadowSize(sectionIndex);
            mTitle.setTypeface(DataManager.instance().getTypeface(fontUrl));
            mTitle.setTextColor(titleColor);
            mTitle.setTextSize(fontSize);
            // setShadowLayer takes the radius first, then the horizontal and vertical offsets,
            // then the colour.
            mTitle.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);

            String title;
            // The subsection title replaces the navbar title only for the LIST template with
            // subsections enabled and a subsection index other than -1.
            if ((Settings.getGbsettingsSectionsCategoriesTemplate(sectionIndex) == SettingsConstants.CategoryTemplate.LIST)
                    && Settings.getGbsettingsSectionsSubsectionsEnabled(sectionIndex) && (subsectionIndex != -1)) {
                title = Settings.getGbsettingsSectionsSubsectionsTitle(sectionIndex, subsectionIndex);
            } else {
                title = Settings.getGbsettingsSectionsNavbarTitle(sectionIndex);
            }
            mTitle.setText(title);
        }
    }

    /**
     * Buttons are appended in call order, and the click listener is attached after the button is
     * added; initUI must already have found the container.
     */
    public void addRightButton(CommonNavbarButton button, OnClickListener clickListener) {
        mButtonsRightContainer.addView(button);
        button.setOnClickListener(clickListener);
    }

    public void addLeftButton(CommonNavbarButton button, OnClickListener clickListener) {
        mButtonsLeftContainer.addView(button);
        button.setOnClickListener(clickListener);
    }

    /**
     * Clears only the left side; right buttons and any added toolbar stay.
     */
    public void removeLeftButtons() {
        mButtonsLeftContainer.removeAllViews();
    }

    /**
     * Uses GONE, unlike initUI's INVISIBLE, so hidden title views give up their space. The toolbar
     * goes into the right container after any buttons already there.
     */
    public void addToolbar(AbstractToolbar toolbar, boolean isTitleVisible, boolean isTitleImageVisible) {
        mTitle.setVisibility(isTitleVisible ? View.VISIBLE : View.GONE);
        mTitleImage.setVisibility(isTitleImageVisible ? View.VISIBLE : View.GONE);
        mButtonsRightContainer.addView(toolbar);
    }

    public TextView getTitle() {
        return mTitle;
    }

    public ImageView getTitleImage() {
        return mTitleImage;
    }
}
