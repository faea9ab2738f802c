/*
 * Backs a list of search results with ResultSearchCell rows. The constructor turns the section's
 * font URLs into typefaces and reads sizes, colors, background opacity, default thumbnail, border
 * and separator settings once. New cells get that styling through initUI. Every cell, new or
 * recycled, then gets its item, border flags and divider for its position. With no getItemViewType
 * override, all rows share one view type, so any recycled cell can serve any position.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.ResultSearchCell;

import java.util.ArrayList;

public class ResultSearchListAdapter extends BaseAdapter {

    private ArrayList<GBItem> items;
    private Context c;

    private Typeface mTitleTypeface;
    private int mTitleSize;
    private int mTitleColor;
    private Typeface mSubtitleTypeface;
    private int mSubtitleSize;
    private int mSubtitleColor;
    private int mCellBackgroundColor;
    private Bitmap mDefaultIcon;
    private int mBorderColor;

    private SettingsConstants.SeparatorType mDividerType;

    private int mDividerColor;

    public ResultSearchListAdapter(ArrayList<GBItem> items, Context c, int sectionIndex) {
        // The caller's list is kept, not copied, so changes to it show up on the next getCount and
        // getView calls.
        this.items = items;
        this.c = c;


        // Typefaces are resolved here, once per adapter, rather than once per cell.
        mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(sectionIndex));
        mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(sectionIndex);
        mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(sectionIndex);

        mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(sectionIndex));
        mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(sectionIndex);
        mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(sectionIndex);

        mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionIndex);
        float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionIndex);
        mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
        mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionIndex));
        mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionIndex);

        mDividerType = Settings.getGbsettingsSectionsSeparatortype(sectionIndex);
        mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(sectionIndex);


    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        // Returns null for every position; rows are looked up by position in items instead.
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            ResultSearchCell resultSearchCell = new ResultSearchCell(c);
            resultSearchCell.initUI(c, mTitleTypeface, mTitleSize,
                    mTitleColor,
                    mSubtitleTypeface,
                    mSubtitleSize,
                    mSubtitleColor,
                    mCellBackgroundColor,
                    mBorderColor,
                    mDividerType,
                    mDividerColor);
            v = resultSearchCell;
        }

        ((ResultSearchCell) v).refresh(items.get(position), mDefaultIcon);
        ((ResultSearchCell) v).showBorders(true, position == 0, true, position == items.size() - 1);
        ((ResultSearchCell) v).showDivider(position != items.size() - 1);

        return v;
    }

}
