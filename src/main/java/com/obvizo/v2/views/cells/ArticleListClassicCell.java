/*
 * Renders one row of an article list: a title, an optional subtitle, and a thumbnail placed left
 * or right. The subtitle holds either the formatted infos or a cut summary. Each constructor
 * inflates the row layout into the mContent container inherited from CommonCell. initUI must run
 * once before refresh, because it looks up the views and stores the display flags that refresh
 * reads. refresh can then be called for each article bound to the cell.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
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

public class ArticleListClassicCell extends CommonCell
{
    /**
     * Logging
     */
    private static final String TAG = ArticleListClassicCell.class.getSimpleName();

    /**
     * Layout id
     */
    private static final int ID = R.layout.article_list_1_classic_cell;

    /**
     * UI Fields
     */
    protected TextView mTitle;
    protected TextView mSubtitle;
    /**
     * Holds whichever of the left or right icon views initUI picked from the thumbnail position.
     */
    public ImageView mIcon;

    /**
     * View states
     */
    protected boolean mShowInfos;
    protected boolean mShowSummary;

    /**
     * Summary length
     */
    protected int mCesureOffset;

    /**
     * Creates the view
     */
    public ArticleListClassicCell(Context context)
    {
        super(context);

        LayoutInflater.from(context).inflate(ID, mContent, true);
    }

    public ArticleListClassicCell(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }

    public ArticleListClassicCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }

    /**
     * Initialize UI
     */
    public void initUI(Context c, boolean showInfos, boolean showSummary, boolean showThumb, Typeface titleTypeface, int titleFontSize,
            int titleFontColor, Typeface subTypeface, int subFontSize, int subFontColor, int backgroundColor, SettingsConstants.ThumbFormat format, SettingsConstants.ThumbPosition pos,
            int cesureOffset, int dividerColor, SettingsConstants.SeparatorType separatorType, int separatorColor, int sectionIndex)
    {
        super.initUI(c, dividerColor, separatorType, separatorColor, sectionIndex, backgroundColor);
        // Cell padding
        addCommonPadding();

        // Layout id
        mTitle = (TextView)findViewById(R.id.article_title);
        mSubtitle = (TextView)findViewById(R.id.article_infos);
        // Any position other than LEFT, including null, selects the right-hand icon view.
        if (pos == SettingsConstants.ThumbPosition.LEFT)
        {
            mIcon = (ImageView)findViewById(R.id.article_icon_left);
        }
        else
        {
            mIcon = (ImageView)findViewById(R.id.article_icon_right);
        }

        // Set states
        mShowInfos = showInfos;
        mShowSummary = showSummary;
        mCesureOffset = cesureOffset;

        ViewGroup.LayoutParams params = mIcon.getLayoutParams();
        // When showThumb is false, the icon's visibility and size are left as the inflated layout
        // defines them.
        if (showThumb)
        {
            // Set icon's visibility
            mIcon.setVisibility(ImageView.VISIBLE);

            // Set icon's ratio
            switch (format)
            {
                case SQUARE:
                    params.width = getResources().getDimensionPixelSize(R.dimen.article_classic_icon_square_w);
                    params.height = getResources().getDimensionPixelSize(R.dimen.article_classic_icon_square_h);
                    break;

                case WIDE:
                    params.width = getResources().getDimensionPixelSize(R.dimen.article_classic_icon_rectangle_w);
                    params.height = getResources().getDimensionPixelSize(R.dimen.article_classic_icon_rectangle_h);
                    break;

                default:
                    break;
            }

            mIcon.setLayoutParams(params);
        }

        // Set fonts
        mTitle.setTextColor(titleFontColor);
        mTitle.setTypeface(titleTypeface);
        // setTextSize with a plain number is interpreted in scaled pixels, so these sizes follow
        // the user's text scale setting.
        mTitle.setTextSize(titleFontSize);

        mSubtitle.setTextColor(subFontColor);
        mSubtitle.setTypeface(subTypeface);
        mSubtitle.setTextSize(subFontSize);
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
        DataManager.instance().loadItemImage(article.getThumbnail(), mIcon, defaultIcon);
    }
}
