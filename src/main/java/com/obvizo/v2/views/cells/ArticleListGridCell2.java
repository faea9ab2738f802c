/*
 * Builds one grid row that holds two article tiles side by side. initUI gives the row a fixed
 * height and puts a horizontal LinearLayout into the base cell's content area. That layout holds
 * the left InnerCell, a fixed-width spacer and the right InnerCell, each half styled with the same
 * settings and sharing one click listener. showBorders and refresh only forward to the two halves,
 * so initUI must run before either. Each half remembers the position given in its last refresh and
 * reports it to the listener when tapped.
 */
package com.obvizo.v2.views.cells;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.adapters.VideosListGridUneAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBArticle;

public class ArticleListGridCell2 extends CommonCell {
    @SuppressWarnings("unused")
    private static final String TAG = ArticleListGridCell2.class.getSimpleName();

    /**
     * Both halves are created in initUI. showBorders and refresh dereference them, so they fail if
     * called before initUI.
     */
    private InnerCell leftCell;
    private InnerCell rightCell;

    public ArticleListGridCell2(Context context) {
        super(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ArticleListGridCell2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ArticleListGridCell2(Context context, AttributeSet attrs) {
        super(context, attrs);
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
            int spacingBetween,
            VideosListGridUneAdapter.GridUneListener pListener,
            int sectionIndex) {

        // The row gives the base cell no border, a plain separator, no separator colour and a 0
        // background. All visible styling is left to the two InnerCells.
        super.initUI(c, 0, SettingsConstants.SeparatorType.PLAIN, 0, sectionIndex, 0);

        // Same height rule as the single tile: the taller dimension is used when thumbnails are
        // shown.
        int cellHeight = c.getResources().getDimensionPixelSize(
                showThumb ? R.dimen.article_grid_cell_h
                        : R.dimen.article_grid_cell_nothumb_h);
        AbsListView.LayoutParams lpGlobal = new AbsListView.LayoutParams(
                LayoutParams.MATCH_PARENT, cellHeight);
        setLayoutParams(lpGlobal);

        // Children are added in order left cell, spacer, right cell, which gives their
        // left-to-right placement.
        LinearLayout ll = new LinearLayout(c);
        ll.setOrientation(LinearLayout.HORIZONTAL);

        leftCell = new InnerCell(c);
        leftCell.initUI(c,
                showInfos,
                showSummary,
                showThumb,
                cesureOffset,
                titleTypeface,
                titleSize,
                titleColor,
                subtitleTypeface,
                subtitleSize,
                subtitleColor,
                backgroundColor,
                borderColor,
                divider,
                separatorColor,
                pListener);

        // Both halves have WRAP_CONTENT width with weight 1, so the width left after measuring is
        // split equally between them. Example: a 700 px row with a 20 px spacer and halves
        // wrapping to 200 px each leaves 280 px, so each half ends at 340 px.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
        leftCell.setLayoutParams(llp);

        ll.addView(leftCell);

        // The spacer is spacingBetween pixels wide and has no weight, so it never grows. A value
        // of 0 makes the halves touch.
        View spacer = new View(c);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(spacingBetween,
                LayoutParams.MATCH_PARENT);
        spacer.setLayoutParams(lp);

        ll.addView(spacer);

        rightCell = new InnerCell(c);
        rightCell.initUI(c,
                showInfos,
                showSummary,
                showThumb,
                cesureOffset,
                titleTypeface,
                titleSize,
                titleColor,
                subtitleTypeface,
                subtitleSize,
                subtitleColor,
                backgroundColor,
                borderColor,
                divider,
                separatorColor,
                pListener);

        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
        rightCell.setLayoutParams(rlp);

        ll.addView(rightCell);

        // Assumes the base cell's cell_content view is a RelativeLayout; any other type makes this
        // cast throw.
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.cell_content);
        rl.addView(ll, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // A colour of 0 is fully transparent ARGB, so only the halves' own backgrounds and the
        // spacer gap show through.
        setBackgroundColor(0);
    }

    /**
     * The same four flags go to both halves, so a border never appears on one half alone. super is
     * not called, so the row's own base-cell borders stay as initUI left them.
     */
    @Override
    public void showBorders(boolean l, boolean t, boolean r, boolean b) {
        leftCell.showBorders(l, t, r, b);
        rightCell.showBorders(l, t, r, b);
    }

    /**
     * Either article may be null, which hides that half. Each position is stored in its half and
     * is the value the listener receives when that half is clicked.
     */
    public void refresh(GBArticle article1, GBArticle article2, Bitmap defaultIcon,
            int leftPosition, int rightPosition) {
        leftCell.refresh(article1, defaultIcon, leftPosition);
        rightCell.refresh(article2, defaultIcon, rightPosition);
    }

    /**
     * One half of the row. It inflates the same tile layout as ArticleListGridCell, but it picks
     * which text line to show for each article in refresh rather than once in initUI.
     */
    public static class InnerCell extends CommonCell {
        @SuppressWarnings("unused")
        private static final String TAG = InnerCell.class.getSimpleName();

        private static final int ID = R.layout.article_list_3_grid_cell;

        private TextView mTitle;
        private TextView mInfo;
        private TextView mSubtitle;

        /**
         * Kept because refresh decides per article which of the two text lines is visible.
         */
        private boolean mShowInfos;
        private boolean mShowSummary;

        public ImageView mIcon;
        private int mCesureOffset;

        /**
         * Position from the last refresh with a non-null article. The click listener reports it,
         * and it is 0 until such a refresh.
         */
        private int mPosition;

        public InnerCell(Context context) {
            super(context);
            ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
            LayoutInflater.from(context).inflate(ID, vg, true);
        }

        public InnerCell(Context context, AttributeSet attrs) {
            super(context, attrs);
            ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
            LayoutInflater.from(context).inflate(ID, vg, true);
        }

        public InnerCell(Context context, AttributeSet attrs, int defStyle) {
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
                VideosListGridUneAdapter.GridUneListener pListener) {
            // Unlike the outer row, each half passes its real border colour, divider type and
            // separator colour to the base cell.
            super.initUI(c, borderColor, divider, separatorColor);

            mTitle = (TextView) findViewById(R.id.article_title);
            mInfo = (TextView) findViewById(R.id.article_infos);
            mSubtitle = (TextView) findViewById(R.id.article_summary);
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

            mInfo.setTextColor(subtitleColor);
            mInfo.setTypeface(subtitleTypeface);
            mInfo.setTextSize(subtitleSize);

            // Only the thumbnail's visibility is fixed here; the info and summary lines are
            // switched in refresh.
            mIcon.setVisibility(showThumb ? VISIBLE : GONE);

            findViewById(R.id.cell_content_text).setBackgroundColor(backgroundColor);

            // The listener reads mPosition at click time, not when it is created. After a refresh
            // gives a recycled half a new position, taps report the new value.
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pListener.onClickItem(mPosition);
                }
            });

            findViewById(R.id.cell_border_top).setBackgroundColor(borderColor);
            findViewById(R.id.cell_border_left).setBackgroundColor(borderColor);
            findViewById(R.id.cell_border_right).setBackgroundColor(borderColor);
            findViewById(R.id.cell_border_bottom).setBackgroundColor(borderColor);
        }

        public void refresh(GBArticle article, Bitmap defaultIcon,
                int position) {
            // A null article makes the half INVISIBLE rather than GONE. It keeps its weighted
            // width, so the other half does not stretch across the row. mPosition is left
            // unchanged here.
            if (article == null) {
                setVisibility(INVISIBLE);
            } else {
                setVisibility(VISIBLE);
                mPosition = position;
                mTitle.setText(article.getTitle());
                // The info line wins over the summary: with showInfos and showSummary both true,
                // only the formatted subtitle shows. The unused line is set GONE each time so a
                // recycled cell cannot keep the previous choice.
                if (mShowInfos) {
                    mInfo.setText(article.formatSubtitle());
                    mInfo.setVisibility(VISIBLE);
                    mSubtitle.setVisibility(GONE);
                } else if (mShowSummary) {
                    mSubtitle.setText(article.getSummaryWithCesure(mCesureOffset));
                    mSubtitle.setVisibility(VISIBLE);
                    mInfo.setVisibility(GONE);
                } else {
                    mInfo.setVisibility(GONE);
                    mSubtitle.setVisibility(GONE);
                }
                DataManager.instance().loadItemImage(article.getThumbnail(), mIcon,
                        defaultIcon);
            }
        }
    }
}
