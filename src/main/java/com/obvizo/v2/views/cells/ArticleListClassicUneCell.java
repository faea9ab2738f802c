/*
 * Renders an article list row that may be flagged as the une cell, whose thumbnail takes its own
 * set of dimensions. Like the classic cell, it shows a title, a subtitle of infos or a cut
 * summary, and a left or right thumbnail. Here, though, the thumbnail size comes from
 * getDimensions, based on the isUne flag and the format stored by initUI. Constructors inflate the
 * row layout into the cell_content view. initUI must run before refresh, getDimensions or the icon
 * size getters, since they read the views and fields it sets.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.GBLog;

public class ArticleListClassicUneCell extends CommonCell
{
    /**
     * Logging
     */
    private static final String TAG = ArticleListClassicUneCell.class.getSimpleName();

    /**
     * Layout id
     */
    private static final int ID = R.layout.article_list_2_classicune_cell;

    /**
     * UI Fields
     */
    private TextView mTitle;
    private TextView mSubtitle;
    private ImageView mIcon;
    /**
     * Set by initUI and read by getDimensions to choose between the une and the regular thumbnail
     * sizes.
     */
    boolean mIsUne;
    SettingsConstants.ThumbFormat mThumbFormat;

    /**
     * View states
     */
    private boolean mShowInfos;
    private boolean mShowSummary;

    /**
     * Summary length
     */
    private int mCesureOffset;

    /**
     * Creates the view
     */
    public ArticleListClassicUneCell(Context context)
    {
        super(context);

        // cell_content must already exist in the hierarchy when the super constructor returns,
        // because the row layout is attached inside it.
        final ViewGroup vg = (ViewGroup)findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(ID, vg, true);
    }

    public ArticleListClassicUneCell(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        final ViewGroup vg = (ViewGroup)findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(ID, vg, true);
    }

    public ArticleListClassicUneCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        final ViewGroup vg = (ViewGroup)findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(ID, vg, true);
    }

    /**
     * Initialize UI
     */
    public void initUI(Context c, boolean showInfos, boolean showSummary, boolean showThumb, Typeface titleTypeface, int titleFontSize,
            int titleFontColor, Typeface subTypeface, int subFontSize, int subFontColor, int backgroundColor, SettingsConstants.ThumbFormat format, SettingsConstants.ThumbPosition pos,
            int cesureOffset, int dividerColor, SettingsConstants.SeparatorType separatorType, int separatorColor, boolean isUne, int sectionIndex)
    {
        super.initUI(c, dividerColor, separatorType, separatorColor, sectionIndex, backgroundColor);
        // Cell padding
        addCommonPadding();

        // Layout id
        mTitle = (TextView)findViewById(R.id.article_title);
        mSubtitle = (TextView)findViewById(R.id.article_infos);
        if (pos == SettingsConstants.ThumbPosition.LEFT)
        {
            mIcon = (ImageView)findViewById(R.id.article_icon_left);
        }
        else
        {
            mIcon = (ImageView)findViewById(R.id.article_icon_right);
        }

        // Set the icon's visibility
        mIcon.setVisibility(ImageView.VISIBLE);

        // Set states
        mShowInfos = showInfos;
        mShowSummary = showSummary;
        mCesureOffset = cesureOffset;
        mIsUne = isUne;

        // mIsUne and mThumbFormat must both be stored before getDimensions is called a few lines
        // below, because it reads them.
        mThumbFormat = format;

        ViewGroup.LayoutParams params = mIcon.getLayoutParams();
        if (showThumb)
        {
            Point dimens = getDimensions();
            params.width = dimens.x;
            params.height = dimens.y;
            mIcon.setLayoutParams(params);
        }
        else
        {
            mIcon.setVisibility(ImageView.GONE);
        }

        // Set fonts
        mTitle.setTextColor(titleFontColor);
        mTitle.setTypeface(titleTypeface);
        mTitle.setTextSize(titleFontSize);

        mSubtitle.setTextColor(subFontColor);
        mSubtitle.setTypeface(subTypeface);
        mSubtitle.setTextSize(subFontSize);
    }

    /**
     * Get thumbnail dimensions depending on whether the cell is the "une" one
     *
     * @return Thumbnail dimensions
     */
    public Point getDimensions()
    {
        // These zero starting values are returned for any format other than SQUARE or WIDE, which
        // gives the icon a 0 by 0 size in initUI.
        int w = 0;
        int h = 0;

        // Example: an une cell with WIDE format gets the article_une_classic_une_icon_rectangle
        // width and height, while the same format on a regular cell gets
        // article_une_classic_icon_rectangle.
        if (mIsUne)
        {
            // If this runs before initUI, mThumbFormat is still null and the switch throws
            // NullPointerException.
            switch (mThumbFormat)
            {
                case SQUARE:
                {
                    w = getResources().getDimensionPixelSize(R.dimen.article_une_classic_une_icon_square_w);
                    h = getResources().getDimensionPixelSize(R.dimen.article_une_classic_une_icon_square_h);
                    break;
                }

                case WIDE:
                {
                    w = getResources().getDimensionPixelSize(R.dimen.article_une_classic_une_icon_rectangle_w);
                    h = getResources().getDimensionPixelSize(R.dimen.article_une_classic_une_icon_rectangle_h);
                    break;
                }

                default:
                {
                    break;
                }
            }
        }
        else
        {
            switch (mThumbFormat)
            {
                case SQUARE:
                {
                    w = getResources().getDimensionPixelSize(R.dimen.article_une_classic_icon_square_w);
                    h = getResources().getDimensionPixelSize(R.dimen.article_une_classic_icon_square_h);
                    break;
                }

                case WIDE:
                {
                    w = getResources().getDimensionPixelSize(R.dimen.article_une_classic_icon_rectangle_w);
                    h = getResources().getDimensionPixelSize(R.dimen.article_une_classic_icon_rectangle_h);
                    break;
                }

                default:
                {
                    break;
                }
            }
        }

        return new Point(w, h);
    }

    /**
     * Refreshes the view, called after data insertion
     */
    public void refresh(GBItem item, Bitmap defaultIcon)
    {
        // The item must be a GBArticle, or this cast throws ClassCastException.
        GBArticle article = (GBArticle)item;

        // Refresh texts
        mTitle.setText(article.getTitle());

        // Show infos
        if (mShowInfos)
        {
            mSubtitle.setText(article.formatSubtitle());
            mSubtitle.setVisibility(CommonCell.VISIBLE);
        }
        // Show summary
        else if (mShowSummary)
        {
            mSubtitle.setText(article.getSummaryWithCesure(mCesureOffset));
            mSubtitle.setVisibility(CommonCell.VISIBLE);
        }
        // Hide the subtitle
        else
        {
            mSubtitle.setVisibility(CommonCell.GONE);
        }

        // Start downloading the thumb
        GBLog.d(null, "!!! thumbnail = " + article.getThumbnail() + " & icon = " + mIcon);
        // Passes the thumbnail, the icon view picked in initUI and defaultIcon to DataManager,
        // which performs the load.
        DataManager.instance().loadItemImage(article.getThumbnail(), mIcon, defaultIcon);
    }

    /**
     * Method to get the icon width
     */
    public int getIconWidth()
    {
        // Returns the laid-out width, which is 0 until the view has been measured and laid out.
        // Before then, getDimensions gives the configured size.
        return mIcon.getWidth();
    }

    /**
     * Method to get the icon height
     */
    public int getIconHeight()
    {
        // Like getIconWidth, this is the laid-out height and reads 0 before layout.
        return mIcon.getHeight();
    }

}
