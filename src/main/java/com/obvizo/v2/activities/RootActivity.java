package com.obvizo.v2.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GCMIntentService;
import com.obvizo.v2.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.photos.PhotoListGrid;
import com.obvizo.v2.fragments.photos.PhotoListInstagram;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.CircleBand;
import com.obvizo.v2.views.CommonNavbar;

/**
 * Shows one section: its navbar, its circle band of subsections when the section uses the circle
 * template, and the content fragment that its template names. The section is the one whose id
 * came in the SECTION_ID extra, else the first; a url extra is opened in a browser.
 */
public class RootActivity extends FragmentActivity {

    private static final String TAG = RootActivity.class.getSimpleName();

    /**
     * Told by the circle band which subsection was picked.
     */
    public interface SubsectionChangeListener {
        void notifyChangeSubsection(int subsectionIndex);
    }

    private int mSectionIndex;

    // A class can't implement its own nested interface (cyclic inheritance), so the band gets this.
    private final SubsectionChangeListener mSubsectionListener = new SubsectionChangeListener() {
        @Override
        public void notifyChangeSubsection(int subsectionIndex) {
            showContent(subsectionIndex);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The navbar stands in for the title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.root);

        mSectionIndex = 0;
        String sectionId = getIntent().getStringExtra(CommonConstants.SECTION_ID);
        if (sectionId != null && Settings.getGbsettingsSectionsIndex(sectionId) != -1) {
            mSectionIndex = Settings.getGbsettingsSectionsIndex(sectionId);
        }

        int subsectionIndex = -1;
        if (Settings.getGbsettingsSectionsCategoriesTemplate(mSectionIndex) == SettingsConstants.CategoryTemplate.CIRCLE
                && Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionIndex)
                && Settings.getGbsettingsSectionsSubsectionsCount(mSectionIndex) > 0) {
            subsectionIndex = 0;
            CircleBand band = (CircleBand) findViewById(R.id.root_circle_band);
            band.setVisibility(View.VISIBLE);
            band.initUI(this, mSectionIndex, mSubsectionListener);
            band.selectSubsection(subsectionIndex);
        }

        ((CommonNavbar) findViewById(R.id.root_navbar)).initUI(this, mSectionIndex, subsectionIndex);
        showContent(subsectionIndex);

        String url = getIntent().getStringExtra(GCMIntentService.URL);
        if (url != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * Puts the section's content fragment for that subsection (-1: the section's own content) in
     * place of the one shown; a template without a fragment leaves the content empty.
     */
    private void showContent(int subsectionIndex) {
        String template = Settings.getGbsettingsSectionsTemplate(mSectionIndex);
        Fragment content = null;
        if ("PhotoListGrid".equals(template)) {
            content = PhotoListGrid.newInstance(mSectionIndex, subsectionIndex);
        } else if ("PhotoListInstagram".equals(template)) {
            content = PhotoListInstagram.newInstance(mSectionIndex, subsectionIndex);
        } else {
            GBLog.i(TAG, "No content screen for template " + template);
        }

        if (content != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.root_content, content).commit();
        }
    }
}
