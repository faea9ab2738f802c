/*
 * Binds a search result of any item type to one cell with a thumbnail, a title and a subtitle.
 * initUI styles the two text views and finds the icon, once per cell. refresh, called for each
 * item, picks the thumbnail and subtitle from the item's concrete type and then sets all three
 * views.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.models.GBSound;

/**
 * One search result: the item's thumbnail (the default icon when it has none), its title and a
 * subtitle (the article or sound subtitle, else the "posted on" text).
 */
public class ResultSearchCell extends CommonCell {

    private static final String TAG = ResultSearchCell.class.getSimpleName();

    private static final int ID = R.layout.result_search_cell;

    private TextView mTitle;
    private TextView mSubtitle;
    private ImageView mIcon;

    public ResultSearchCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }

    public ResultSearchCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }

    public ResultSearchCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }

    public void initUI(Context c, Typeface titleTypeface, int titleSize, int titleColor,
            Typeface subtitleTypeface, int subtitleSize, int subtitleColor, int backgroundColor,
            int borderColor, SettingsConstants.SeparatorType dividerType, int dividerColor) {
        // The caller's divider type decides whether showDivider can ever display the divider,
        // since only PLAIN lets it show.
        super.initUI(c, borderColor, dividerType, dividerColor, -1, backgroundColor);
        addCommonPadding();

        mTitle = (TextView) findViewById(R.id.result_title);
        mTitle.setTypeface(titleTypeface);
        mTitle.setTextSize(titleSize);
        mTitle.setTextColor(titleColor);

        mSubtitle = (TextView) findViewById(R.id.result_subtitle);
        mSubtitle.setTypeface(subtitleTypeface);
        mSubtitle.setTextSize(subtitleSize);
        mSubtitle.setTextColor(subtitleColor);

        mIcon = (ImageView) findViewById(R.id.result_icon);
    }

    public void refresh(GBItem item, Bitmap defaultIcon) {
        // Starts as null so that an item type with no thumbnail falls through to the default icon.
        String thumbnail = null;
        String subtitle;
        // Articles and sounds each supply both a thumbnail and a formatted subtitle of their own.
        if (item instanceof GBArticle) {
            thumbnail = ((GBArticle) item).getThumbnail();
            subtitle = ((GBArticle) item).formatSubtitle();
        } else if (item instanceof GBSound) {
            thumbnail = ((GBSound) item).getThumbnail();
            subtitle = ((GBSound) item).formatSubtitle();
        } else {
            // A photo has a thumbnail but no subtitle, and any other item keeps a null thumbnail.
            // Both get the posted-on text as their subtitle.
            if (item instanceof GBPhoto) {
                thumbnail = ((GBPhoto) item).getThumbnail();
            }
            subtitle = item.getPostedOnString();
        }
        mTitle.setText(item.getTitle());
        mSubtitle.setText(subtitle);
        // A null thumbnail shows the default icon.
        DataManager.instance().loadItemImage(thumbnail, mIcon, defaultIcon);
    }
}
