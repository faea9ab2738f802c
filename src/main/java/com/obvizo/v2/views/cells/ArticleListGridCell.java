/*
 * Renders one article as a single grid tile. A constructor inflates the tile layout into the base
 * cell's content area. initUI then fixes the tile height, chooses which text lines and thumbnail
 * show, and applies fonts, colours and the four border strips. refresh fills the views from an
 * article, so initUI must run before it because the view fields are only looked up there.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBArticle;

public class ArticleListGridCell extends CommonCell {
    @SuppressWarnings("unused")
    private static final String TAG = ArticleListGridCell.class.getSimpleName();

    /**
     * Inflated by every constructor into the base cell's cell_content group; the id lookups in
     * initUI depend on this layout being in place.
     */
    private static final int ID = R.layout.article_list_3_grid_cell;

    private TextView mTitle;
    private TextView mInfos;
    private TextView mSummary;
    private ImageView mIcon;

    /**
     * Kept so that refresh can pass it to getSummaryWithCesure without taking any styling
     * arguments itself.
     */
    private int mCesureOffset;

    public ArticleListGridCell(Context context) {
        super(context);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(ID, vg, true);
    }

    public ArticleListGridCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(ID, vg, true);
    }

    @SuppressWarnings("unused")
    public ArticleListGridCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(ID, vg, true);
    }

    public void initUI(Context c,
            boolean showInfos,
            boolean showSummary,
            boolean showThumb,
            Typeface titleTypeface,
            int titleSize,
            int titleColor,
            Typeface subtitleTypeface,
            int subtitleSize,
            int subtitleColor,
            int backgroundColor,
            int cesureOffset,
            int borderColor) {

        // The base cell gets the border colour with a plain separator and a 0 separator colour.
        // The four border strips are also painted directly at the end of this method.
        super.initUI(c, borderColor, SettingsConstants.SeparatorType.PLAIN, 0);

        // Tiles with a thumbnail use the taller dimension resource. AbsListView.LayoutParams is
        // the type an AbsListView child needs, so the tile can sit directly in a list or grid.
        int cellHeight = c.getResources().getDimensionPixelSize(
                showThumb ? R.dimen.article_grid_cell_h
                        : R.dimen.article_grid_cell_nothumb_h);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                LayoutParams.MATCH_PARENT, cellHeight);
        setLayoutParams(lp);

        mTitle = (TextView) findViewById(R.id.article_title);
        mInfos = (TextView) findViewById(R.id.article_infos);
        // Visibility is decided only here. refresh still sets text on hidden lines, so showing a
        // hidden line later means calling initUI again.
        mInfos.setVisibility(showInfos ? VISIBLE : GONE);
        mSummary = (TextView) findViewById(R.id.article_summary);
        mSummary.setVisibility(showSummary ? VISIBLE : GONE);
        mIcon = (ImageView) findViewById(R.id.article_icon);
        mIcon.setVisibility(showThumb ? VISIBLE : GONE);

        mCesureOffset = cesureOffset;

        // The background goes on the text container child, not on the whole cell.
        findViewById(R.id.cell_content_text).setBackgroundColor(backgroundColor);

        mTitle.setTextColor(titleColor);
        mTitle.setTypeface(titleTypeface);
        mTitle.setTextSize(titleSize);

        mInfos.setTextColor(subtitleColor);
        mInfos.setTypeface(subtitleTypeface);
        mInfos.setTextSize(subtitleSize);
        mSummary.setTextColor(subtitleColor);
        mSummary.setTypeface(subtitleTypeface);
        mSummary.setTextSize(subtitleSize);

        findViewById(R.id.cell_border_top).setBackgroundColor(borderColor);
        findViewById(R.id.cell_border_left).setBackgroundColor(borderColor);
        findViewById(R.id.cell_border_right).setBackgroundColor(borderColor);
        findViewById(R.id.cell_border_bottom).setBackgroundColor(borderColor);
    }

    /**
     * Sets title, formatted subtitle and shortened summary, whatever their visibility. The
     * thumbnail goes through the shared DataManager loader with defaultIcon passed along.
     */
    public void refresh(GBArticle article, Bitmap defaultIcon) {
        mTitle.setText(article.getTitle());
        mInfos.setText(article.formatSubtitle());
        mSummary.setText(article.getSummaryWithCesure(mCesureOffset));
        DataManager.instance().loadItemImage(article.getThumbnail(), mIcon, defaultIcon);
    }
}
