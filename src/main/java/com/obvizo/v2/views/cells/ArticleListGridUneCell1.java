/*
 * Renders a single article tile whose one subtitle line shows either the formatted subtitle or the
 * shortened summary. The constructors inflate the tile layout into the base cell's content area.
 * initUI stores the display flags and styles the title, subtitle and thumbnail. refresh then fills
 * these from an item that must be a GBArticle, so initUI has to run first.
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

public class ArticleListGridUneCell1 extends CommonCell {
    @SuppressWarnings("unused")
    private static final String TAG = ArticleListGridUneCell1.class.getSimpleName();

    /**
     * Inflated by every constructor into cell_content; initUI's id lookups rely on it.
     */
    private static final int ID = R.layout.article_list_5_gridune_cell_1;

    private TextView mTitle;
    private TextView mSubtitle;

    /**
     * Only one subtitle view exists, so these two flags decide in refresh which text fills it.
     */
    private boolean mShowInfos;
    private boolean mShowSummary;

    public ImageView mIcon;
    private int mCesureOffset;

    public ArticleListGridUneCell1(Context context) {
        super(context);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(ID, vg, true);
    }

    public ArticleListGridUneCell1(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(ID, vg, true);
    }

    @SuppressWarnings("unused")
    public ArticleListGridUneCell1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(ID, vg, true);
    }

    public void initUI(Context c,
            boolean showInfos,
            boolean showSummary,
            boolean showThumb,
            int cesureOffset,
            Typeface titleTypeface,
            int titleSize,
            int titleColor,
            Typeface subtitleTypeface,
            int subtitleSize,
            int subtitleColor,
            int backgroundColor,
            int borderColor,
            SettingsConstants.SeparatorType divider,
            int separatorColor,
            int sectionIndex) {

        // The section index and background colour go to the base cell here, rather than being
        // painted onto a child view as in ArticleListGridCell.
        super.initUI(c, borderColor, divider, separatorColor, sectionIndex, backgroundColor);

        mTitle = (TextView) findViewById(R.id.article_title);
        mSubtitle = (TextView) findViewById(R.id.article_subtitle);
        mIcon = (ImageView) findViewById(R.id.article_icon);

        mShowInfos = showInfos;
        mShowSummary = showSummary;
        mCesureOffset = cesureOffset;

        mTitle.setTextColor(titleColor);
        mTitle.setTypeface(titleTypeface);
        mTitle.setTextSize(titleSize);

        mSubtitle.setTextColor(subtitleColor);
        mSubtitle.setTypeface(subtitleTypeface);
        mSubtitle.setTextSize(subtitleSize);

        // Thumbnail visibility is fixed here; refresh still loads an image into the view even when
        // it is hidden.
        mIcon.setVisibility(showThumb ? VISIBLE : GONE);
    }

    /**
     * The item must be a non-null GBArticle. The cast throws ClassCastException for any other
     * GBItem type, and a null item reaches getTitle.
     */
    public void refresh(GBItem item, Bitmap defaultIcon) {
        GBArticle article = (GBArticle) item;
        mTitle.setText(article.getTitle());
        // Infos take priority over the summary. Example: with showInfos false and showSummary
        // true, the line shows getSummaryWithCesure(mCesureOffset); with both false, it is GONE.
        if (mShowInfos) {
            mSubtitle.setText(article.formatSubtitle());
            mSubtitle.setVisibility(VISIBLE);
        } else if (mShowSummary) {
            mSubtitle.setText(article.getSummaryWithCesure(mCesureOffset));
            mSubtitle.setVisibility(VISIBLE);
        } else {
            mSubtitle.setVisibility(GONE);
        }
        DataManager.instance().loadItemImage(article.getThumbnail(), mIcon, defaultIcon);
    }
}
