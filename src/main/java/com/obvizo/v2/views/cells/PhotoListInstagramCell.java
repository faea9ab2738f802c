/*
 * Shows one photo as a styled cell whose toolbar can toggle the photo's favorite state or share
 * it. initUI runs once per cell: it styles the title and date and builds the two toolbar items,
 * with this cell as their listener. refresh then binds a photo and an activity, and
 * notifyToolbarButtonClicked reads both back when an item is tapped. The favorite item's selected
 * state mirrors DataManager's favorites, so refresh and the click handler both set it from
 * isFavorite rather than flipping it.
 */
package com.obvizo.v2.views.cells;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.views.AbstractToolbar;
import com.obvizo.v2.views.CommonToolbarItem;
import com.obvizo.v2.views.PhotoInstagramToolbarItem;

/**
 * One photo of the "instagram" list: title and date in the section's fonts, the photo, and a
 * toolbar whose favorite item adds or removes the photo from the favorites and whose share item
 * sends the photo's url through the activity.
 */
public class PhotoListInstagramCell extends CommonCell implements AbstractToolbar.CommonToolbarListener {

    private static final String TAG = PhotoListInstagramCell.class.getSimpleName();

    private static final int ID = R.layout.photo_list_instagram_cell;

    private TextView mTitle;
    private TextView mDate;
    private ImageView mPhoto;
    private PhotoInstagramToolbarItem mFavorite;
    private PhotoInstagramToolbarItem mShare;

    private int mSectionIndex;
    private GBPhoto mItem;
    private Activity mActivity;

    public PhotoListInstagramCell(Context context) {
        super(context);
        // The subclass layout goes into mContent, which the CommonCell constructor has already
        // looked up, so this inflation must come after super.
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }

    public PhotoListInstagramCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }

    public PhotoListInstagramCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }

    public void initUI(Context c, int backgroundColor, int borderColor, int titleColor, int titleSize,
            String titleFontUrl, int dateColor, int dateSize, String dateFontUrl, int sectionIndex) {
        // NONE keeps the divider hidden whatever showDivider is later asked, so its colour is left
        // at 0.
        super.initUI(c, borderColor, SettingsConstants.SeparatorType.NONE, 0, sectionIndex, backgroundColor);
        addCommonPadding();
        // Kept for addFavorite, which files the favorite under this section index.
        mSectionIndex = sectionIndex;

        mTitle = (TextView) findViewById(R.id.photo_title);
        mTitle.setTextColor(titleColor);
        mTitle.setTextSize(titleSize);
        mTitle.setTypeface(DataManager.instance().getTypeface(titleFontUrl));

        mDate = (TextView) findViewById(R.id.photo_date);
        mDate.setTextColor(dateColor);
        mDate.setTextSize(dateSize);
        mDate.setTypeface(DataManager.instance().getTypeface(dateFontUrl));

        mPhoto = (ImageView) findViewById(R.id.photo_image);

        LinearLayout toolbar = (LinearLayout) findViewById(R.id.photo_toolbar);
        // Each item reports taps to notifyToolbarButtonClicked through this, and its ItemType is
        // how that method tells the two apart. The items are appended to the toolbar, so initUI is
        // meant to run only once per cell.
        mFavorite = new PhotoInstagramToolbarItem(c);
        mFavorite.initUI(c, sectionIndex, DataManager.instance().getBitmapFromResources(R.drawable.toolbar_favorite),
                this, CommonToolbarItem.ItemType.FAVORITE);
        toolbar.addView(mFavorite);
        mShare = new PhotoInstagramToolbarItem(c);
        mShare.initUI(c, sectionIndex, DataManager.instance().getBitmapFromResources(R.drawable.toolbar_share),
                this, CommonToolbarItem.ItemType.SHARE);
        toolbar.addView(mShare);
    }

    /**
     * activity is the one that starts the share chooser.
     */
    public void refresh(GBPhoto item, Bitmap defaultIcon, Activity activity) {
        // Both must be set before any toolbar tap, since the click handler uses mItem for
        // favorites and sharing and mActivity to start the chooser.
        mItem = item;
        mActivity = activity;
        mTitle.setText(item.getTitle());
        mDate.setText(item.getFormattedDate());
        // Recomputed on every refresh because a reused cell may still show the favorite state of
        // the photo it held before.
        mFavorite.setSelected(DataManager.instance().isFavorite(item));
        DataManager.instance().loadItemImage(item.getUrl(), mPhoto, defaultIcon);
    }

    /**
     * The list selects a row (outside touch mode) by selecting all its views: that must not reach
     * the favorite item, whose selected state means "is a favorite".
     */
    @Override
    public void dispatchSetSelected(boolean selected) {
    }

    @Override
    public void notifyToolbarButtonClicked(CommonToolbarItem item) {
        switch (item.getType()) {
            case FAVORITE:
                // The stored state, not the item's selected flag, decides between delete and add.
                // The flag is then read back from DataManager rather than inverted, so it always
                // matches what was stored.
                if (DataManager.instance().isFavorite(mItem)) {
                    DataManager.instance().deleteFavorite(mItem);
                } else {
                    DataManager.instance().addFavorite(mItem, mSectionIndex);
                }
                mFavorite.setSelected(DataManager.instance().isFavorite(mItem));
                break;
            case SHARE:
                // A plain-text send intent with the title as subject and the url as text. The
                // chooser lets the user pick the receiving app.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, mItem.getTitle());
                share.putExtra(Intent.EXTRA_TEXT, mItem.getUrl());
                mActivity.startActivity(Intent.createChooser(share, getResources().getString(R.string.share_chooser_title)));
                break;
            default:
                break;
        }
    }
}
