/*
 * Builds a toolbar image button for the swipe toolbar whose icon follows its selected and enabled
 * states. After construction through any View constructor, initUI is called once. It gets on and
 * off icons from one bitmap through CommonToolbarItem and orders them in a StateListDrawable. It
 * then applies square layout params taken from the swipe toolbar dimensions and forwards clicks to
 * the listener.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvizo.v2.R;
import com.obvizo.v2.utils.UiUtils;

/**
 *
 * Swipe toolbar button
 *
 */
public class ToolbarSwipeItem extends CommonToolbarItem
{
    /**
     * Constructor
     */
    public ToolbarSwipeItem(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Constructor
     */
    public ToolbarSwipeItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Constructor
     */
    public ToolbarSwipeItem(Context context)
    {
        super(context);
    }

    /**
     * Initializes the UI of the button
     */
    public void initUI(int pSectionIndex, Context c, Bitmap icon, AbstractToolbar.CommonToolbarListener l, ItemType t)
    {
        setType(t);

        final int padding = getResources().getDimensionPixelOffset(R.dimen.article_detail_toolbar_icon_padding);
        setPadding(padding, padding, padding, padding);
        setScaleType(ImageView.ScaleType.FIT_CENTER);
        setBackgroundResource(0);

        BitmapDrawable iconSelected = createToolbarIconOn(icon, pSectionIndex);
        BitmapDrawable iconNormal = createToolbarIconOff(icon, pSectionIndex);

        // Entries are matched in the order they are added. Selected is checked before disabled, so
        // a selected and disabled button still shows the on icon, and the empty set at the end
        // matches everything else.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_selected}, iconSelected);
        states.addState(new int[] {-android.R.attr.state_enabled}, new BitmapDrawable(getResources(), UiUtils.adjustOpacity(iconNormal.getBitmap(), 125)));
        // At rest, FAVORITE and LIKE fall back to the opacity-adjusted off icon. All other types
        // fall back to the on icon, so they look selected at all times unless disabled.
        switch (t)
        {
            case FAVORITE:
                states.addState(new int[] {}, new BitmapDrawable(getResources(), UiUtils.adjustOpacity(iconNormal.getBitmap(), 125)));
                break;

            case LIKE:
                states.addState(new int[] {}, new BitmapDrawable(getResources(), UiUtils.adjustOpacity(iconNormal.getBitmap(), 125)));
                break;

            default:
                states.addState(new int[] {}, iconSelected);
                break;
        }

        setImageDrawable(states);

        final int size = getResources().getDimensionPixelSize(R.dimen.article_detail_toolbar_swipe_icon_size);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        // FONT_MINUS and FONT_PLUS keep a zero top margin; all other types take the swipe toolbar
        // top margin.
        if ((t != ItemType.FONT_MINUS) && (t != ItemType.FONT_PLUS))
        {
            lp.topMargin = getResources().getDimensionPixelOffset(R.dimen.article_detail_toolbar_swipe_icon_margin_top);
        }
        setLayoutParams(lp);

        // If the listener is null the view gets no click handler and taps have no effect from
        // here.
        if (l != null)
        {
            setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    l.notifyToolbarButtonClicked(ToolbarSwipeItem.this);
                }
            });
        }
    }
}
