/*
 * Builds a row of two article tiles side by side, using a tile layout of its own with one subtitle
 * line. initUI sets up a horizontal LinearLayout inside the base cell's content area holding the
 * left InnerCell, a fixed-width spacer and the right InnerCell. Both halves get the same styling
 * and click listener, but the left is fixed to report 1 and the right 2. showBorders and refresh
 * forward to the halves, so initUI must run before them.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.adapters.VideosListGridUneAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBArticle;

public class ArticleListGridUneCell2 extends CommonCell {
    @SuppressWarnings("unused")
    private static final String TAG = ArticleListGridUneCell2.class.getSimpleName();

    /**
     * Created in initUI and dereferenced by showBorders and refresh.
     */
    private InnerCell leftCell;
    private InnerCell rightCell;

    public ArticleListGridUneCell2(Context context) {
        super(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ArticleListGridUneCell2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ArticleListGridUneCell2(Context context, AttributeSet attrs) {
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

        // The row gives the base cell no border, a plain separator and a 0 background, leaving the
        // visible look to the halves.
        super.initUI(c, 0, SettingsConstants.SeparatorType.PLAIN, 0, sectionIndex, 0);

        LinearLayout ll = new LinearLayout(c);
        ll.setOrientation(LinearLayout.HORIZONTAL);

        leftCell = new InnerCell(c);
        // The final argument fixes the value this half reports on click. The left half always gets
        // 1 and the right half 2, whatever article either shows.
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
                pListener,
                1);

        // Equal weights with WRAP_CONTENT split the leftover width evenly between the halves after
        // measuring. Example: a 600 px row with a 20 px spacer and halves wrapping to 150 px each
        // gives each half 140 px more, 290 px in all.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
        leftCell.setLayoutParams(llp);
        // Called only after the layout params are set, once per half.
        leftCell.addCommonPadding();

        ll.addView(leftCell);

        // The spacer is spacingBetween pixels wide and has no weight, so the gap never changes
        // with the row width.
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
                pListener,
                2);

        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
        rightCell.setLayoutParams(rlp);
        rightCell.addCommonPadding();

        ll.addView(rightCell);

        // Assumes cell_content in the base layout is a RelativeLayout; otherwise this cast throws.
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.cell_content);
        rl.addView(ll, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // 0 is transparent ARGB, so only the halves' backgrounds and the gap between them show.
        setBackgroundColor(0);
    }

    /**
     * Passes the same flags to both halves. This replaces the all-four-borders default each half
     * sets in its initUI, while the row's own base borders are left alone.
     */
    @Override
    public void showBorders(boolean l, boolean t, boolean r, boolean b) {
        leftCell.showBorders(l, t, r, b);
        rightCell.showBorders(l, t, r, b);
    }

    /**
     * A null article hides that half while its neighbour keeps its width.
     */
    public void refresh(GBArticle article1, GBArticle article2,
            Bitmap defaultIcon) {
        leftCell.refresh(article1, defaultIcon);
        rightCell.refresh(article2, defaultIcon);
    }

    public static class InnerCell extends CommonCell {
        @SuppressWarnings("unused")
        private static final String TAG = InnerCell.class.getSimpleName();

        /**
         * This layout differs from the single-tile one: it has a single article_subtitle line
         * instead of separate info and summary views.
         */
        private static final int ID = R.layout.article_list_5_gridune_cell_2;

        private TextView mTitle;
        private TextView mSubtitle;

        private boolean mShowInfos;
        private boolean mShowSummary;

        public ImageView mIcon;
        private int mCesureOffset;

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
                VideosListGridUneAdapter.GridUneListener pListener,
                int realPosition) {
            // Each half passes its real border colour, divider type and separator colour to the
            // base cell.
            super.initUI(c, borderColor, divider, separatorColor);

            // Every half starts with all four borders on, until the outer row's showBorders
            // overrides them.
            showBorders(true, true, true, true);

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

            mIcon.setVisibility(showThumb ? VISIBLE : GONE);
            // The background colour covers the whole half, not just an inner text container.
            setBackgroundColor(backgroundColor);
            // realPosition is captured once here, so a half keeps reporting the same number after
            // every refresh.
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pListener.onClickItem(realPosition);
                }
            });
        }

        public void refresh(GBArticle article, Bitmap defaultIcon) {
            // INVISIBLE keeps the half's weighted width, so its neighbour does not widen into the
            // empty slot.
            if (article == null) {
                setVisibility(INVISIBLE);
            } else {
                setVisibility(VISIBLE);
                mTitle.setText(article.getTitle());
                // Infos win over the summary when both flags are true, and the line is set GONE
                // when neither is set. A recycled half therefore never keeps the previous
                // article's choice.
                if (mShowInfos) {
                    mSubtitle.setText(article.formatSubtitle());
                    mSubtitle.setVisibility(VISIBLE);
                } else if (mShowSummary) {
                    mSubtitle.setText(article.getSummaryWithCesure(mCesureOffset));
                    mSubtitle.setVisibility(VISIBLE);
                } else {
                    mSubtitle.setVisibility(GONE);
                }
                DataManager.instance().loadItemImage(article.getThumbnail(), mIcon,
                        defaultIcon);
            }
        }
    }
}
