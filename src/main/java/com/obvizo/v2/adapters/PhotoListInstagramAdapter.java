/*
 * Shows one PhotoListInstagramCell per photo in photoListInstagram's list. The constructor reads
 * the section's colors, default thumbnail, border color, and title and date font settings once.
 * Those settings go into initUI only when a new cell is created. getView then refreshes every
 * cell, new or recycled, with the photo at its position. Fonts are passed on as URLs, and the
 * section index goes along with them.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.photos.PhotoListInstagram;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.CommonCell;
import com.obvizo.v2.views.cells.PhotoListInstagramCell;

public class PhotoListInstagramAdapter extends BaseAdapter {

    private Context c;
    private final PhotoListInstagram photoListInstagram;
    private Bitmap mDefaultIcon;
    private int mCellBackgroundColor;
    private int mTitleSize;
    private int mTitleColor;
    private String mTitleFontUrl;
    private int mDateSize;
    private int mDateColor;
    private String mDateFontUrl;
    private int mBorderColor;
    private int mSectionIndex;

    public PhotoListInstagramAdapter(PhotoListInstagram photoListInstagram, Context c, int sectionIndex) {
        this.photoListInstagram = photoListInstagram;
        this.c = c;
        // The background color is read, then replaced by the same color with the section's list
        // opacity applied.
        mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionIndex);
        float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionIndex);
        mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
        mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionIndex));
        mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionIndex);

        mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(sectionIndex);
        mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(sectionIndex);
        mTitleFontUrl = Settings.getGbsettingsSectionsTitlefontUrl(sectionIndex);

        mDateSize = Settings.getGbsettingsSectionsDatefontSize(sectionIndex);
        mDateColor = Settings.getGbsettingsSectionsDatefontColor(sectionIndex);
        mDateFontUrl = Settings.getGbsettingsSectionsDatefontUrl(sectionIndex);


        mSectionIndex = sectionIndex;
    }


    public int getCount() {
        // Read live from the fragment's list, so the count and getView stay in step with it.
        return photoListInstagram.getListItems().size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The first row has its own view type, so a cell made for position 0 is only recycled into
        // position 0.
        return (position == 0) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        PhotoListInstagramCell photoListInstagramCell = null;
        if (v == null) {
            photoListInstagramCell = new PhotoListInstagramCell(c);
            photoListInstagramCell.initUI(c,
                    mCellBackgroundColor, mBorderColor, mTitleColor, mTitleSize,
                    mTitleFontUrl, mDateColor, mDateSize, mDateFontUrl, mSectionIndex);
            v = photoListInstagramCell;
        }
        ((CommonCell) v).showBorders(true, position == 0, true, position == photoListInstagram.getListItems().size() - 1);

        ((PhotoListInstagramCell) v).refresh((GBPhoto) photoListInstagram.getListItems().get(position), mDefaultIcon, photoListInstagram.getActivity());
        return v;
    }

}
