package com.obvizo.v2.views.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvizo.v2.R;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Base of every list cell: a content area (cell_content, a RelativeLayout that the subclasses
 * inflate their own layout into) framed by four borders, with a divider under it. Borders and
 * divider are hidden until showBorders and showDivider ask for them.
 */
public class CommonCell extends LinearLayout {

    private static final String TAG = CommonCell.class.getSimpleName();

    private static final int ID = R.layout.common_cell;

    protected RelativeLayout mContent;

    private View mBorderLeft;
    private View mBorderTop;
    private View mBorderRight;
    private View mBorderBottom;
    private View mDivider;

    private SettingsConstants.SeparatorType mSeparatorType;

    public CommonCell(Context context) {
        super(context);
        init(context);
    }

    public CommonCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(ID, this, true);
        mContent = (RelativeLayout) findViewById(R.id.cell_content);
        mBorderLeft = findViewById(R.id.common_cell_border_left);
        mBorderTop = findViewById(R.id.common_cell_border_top);
        mBorderRight = findViewById(R.id.common_cell_border_right);
        mBorderBottom = findViewById(R.id.common_cell_border_bottom);
        mDivider = findViewById(R.id.common_cell_divider);
    }

    /**
     * Colours the borders, and the divider when the separator type is PLAIN (NONE never shows
     * it).
     */
    public void initUI(Context c, int borderColor, SettingsConstants.SeparatorType separatorType, int separatorColor) {
        mBorderLeft.setBackgroundColor(borderColor);
        mBorderTop.setBackgroundColor(borderColor);
        mBorderRight.setBackgroundColor(borderColor);
        mBorderBottom.setBackgroundColor(borderColor);
        mSeparatorType = separatorType;
        mDivider.setBackgroundColor(separatorColor);
    }

    /**
     * Same as above, and fills the content area with backgroundColor.
     */
    public void initUI(Context c, int borderColor, SettingsConstants.SeparatorType separatorType, int separatorColor,
            int sectionIndex, int backgroundColor) {
        initUI(c, borderColor, separatorType, separatorColor);
        mContent.setBackgroundColor(backgroundColor);
    }

    public void addCommonPadding() {
        int padding = getResources().getDimensionPixelSize(R.dimen.common_padding);
        mContent.setPadding(padding, padding, padding, padding);
    }

    public void showBorders(boolean l, boolean t, boolean r, boolean b) {
        mBorderLeft.setVisibility(l ? VISIBLE : GONE);
        mBorderTop.setVisibility(t ? VISIBLE : GONE);
        mBorderRight.setVisibility(r ? VISIBLE : GONE);
        mBorderBottom.setVisibility(b ? VISIBLE : GONE);
    }

    public void showDivider(boolean show) {
        boolean plain = mSeparatorType == SettingsConstants.SeparatorType.PLAIN;
        mDivider.setVisibility(show && plain ? VISIBLE : GONE);
    }
}
