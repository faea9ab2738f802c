/*
 * Builds a toolbar image button whose icon changes with its selected and enabled states, sized for
 * the Android toolbar layout. The caller constructs the view with one of the three View
 * constructors and then calls initUI once. initUI gets on and off icons from the same bitmap
 * through CommonToolbarItem and packs them into a StateListDrawable. It then sets fixed square
 * layout params and forwards clicks to the listener.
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
 * Android toolbar button
 *
 */
public class ToolbarAndroidItem extends CommonToolbarItem
{
    /**
     * Constructor
     */
    public ToolbarAndroidItem(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Constructor
     */
    public ToolbarAndroidItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Constructor
     */
    public ToolbarAndroidItem(Context context)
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

        // StateListDrawable uses the first entry whose states match, so the order of addState
        // calls matters. A button that is both selected and disabled shows the on icon, and the
        // empty state set added last catches every other state.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_selected}, iconSelected);
        states.addState(new int[] {-android.R.attr.state_enabled}, new BitmapDrawable(getResources(), UiUtils.adjustOpacity(iconNormal.getBitmap(), 125)));
        // Only FAVORITE and LIKE show an opacity-adjusted copy of the off icon at rest. Every
        // other type shows the on icon whether selected or not, so selection makes no visible
        // difference for them.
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

        final int size = getResources().getDimensionPixelSize(R.dimen.article_detail_toolbar_android_icon_size);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        // The font size buttons get no top margin; every other type is pushed down by the Android
        // toolbar margin dimension.
        if ((t != ItemType.FONT_MINUS) && (t != ItemType.FONT_PLUS))
        {
            lp.topMargin = getResources().getDimensionPixelOffset(R.dimen.article_detail_toolbar_android_icon_margin_top);
        }
        setLayoutParams(lp);

        // With a null listener no click handler is attached, so taps on this button report to no
        // one.
        if (l != null)
        {
            setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    l.notifyToolbarButtonClicked(ToolbarAndroidItem.this);
                }
            });
        }
    }
}
