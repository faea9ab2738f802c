/*
 * Lays photos out four to a row, with each list row a PhotoListClassicCell that receives its slice
 * of the grid's items. Row count and slices are both derived from photoListGrid.getListItems(), so
 * they follow that list whenever the list view asks again. Photo taps from a cell come back
 * through onClickPhoto and are forwarded to the grid.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.photos.PhotoListGrid;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.CommonCell;
import com.obvizo.v2.views.cells.PhotoListClassicCell;

public class PhotoListGridAdapter extends BaseAdapter implements PhotoListClassicCell.PhotoClickListener {

    private Context c;
    private final PhotoListGrid photoListGrid;
    private Bitmap mDefaultIcon;
    private int mCellBackgroundColor;
    private int mBorderColor;


    public PhotoListGridAdapter(PhotoListGrid photoListGrid, Context c, int sectionIndex) {
        this.photoListGrid = photoListGrid;
        this.c = c;
        mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionIndex);
        float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionIndex);
        mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
        mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionIndex));
        mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionIndex);
    }


    // One row per four photos, the last row may be partial
    public int getCount() {
        // Rounds up: 10 photos give (10 + 3) / 4 = 3 rows, 8 photos give 2, and an empty list
        // gives 0.
        return (photoListGrid.getListItems().size() + 3) / 4;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 gets its own view type, so a recycled first-row cell is only reused for row 0 and
        // the type passed to initUI stays correct.
        return (position == 0) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        PhotoListClassicCell photoListClassicCell = null;
        if (v == null) {
            photoListClassicCell = new PhotoListClassicCell(c);
            photoListClassicCell.initUI(c, this,
                    mCellBackgroundColor, mBorderColor, getItemViewType(position));
            v = photoListClassicCell;
        }
        GBLog.d(null, "! POSITION = " + position);
        ((CommonCell) v).showBorders(true, position == 0, true, position == getCount() -1);

        // Slice for this row, clamped to the list size. Row 2 of 10 photos gives start 8 and end
        // 12, which is cut to 10, so the row gets subList(8, 10).
        int start = position * 4;
        int end = position * 4 + 4;
        if (photoListGrid.getListItems().size() <= end) {
            end = photoListGrid.getListItems().size();
        }
        
        ((PhotoListClassicCell) v).refresh(photoListGrid.getListItems().subList(start, end), mDefaultIcon, position);
        return v;
    }

    @Override
    public void onClickPhoto(int position) {
        photoListGrid.clickPhoto(position);
    }


}
