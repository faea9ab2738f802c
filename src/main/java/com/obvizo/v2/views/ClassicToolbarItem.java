/*
 * Sets up an image button for the classic toolbar from a base icon bitmap and the section's icon
 * settings. initUI records the item type and builds coloured on and off icons through the
 * CommonToolbarItem helpers. It maps them to the selected, disabled and default states: FAVORITE
 * and LIKE rest on a dimmed off icon, and every other type rests on the on icon. The item takes a
 * weighted share of its row's width and forwards clicks to the toolbar listener when one is given.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obvizo.v2.R;
import com.obvizo.v2.utils.UiUtils;

public class ClassicToolbarItem extends CommonToolbarItem {

    @SuppressWarnings("unused")
    private static final String TAG = ClassicToolbarItem.class.getSimpleName();

    public ClassicToolbarItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ClassicToolbarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassicToolbarItem(Context context) {
        super(context);
    }

    public void initUI(int sectionIndex, Context context, Bitmap base, AbstractToolbar.CommonToolbarListener listener, ItemType type) {
        setType(type);

        // Padding is vertical only; FIT_CENTER fits and centres the icon in the remaining space.
        int verticalPadding = getResources().getDimensionPixelOffset(R.dimen.article_detail_toolbar_icon_padding);
        setPadding(0, verticalPadding, 0, verticalPadding);
        setScaleType(ScaleType.FIT_CENTER);
        // Resource 0 removes the ImageButton's default background, leaving only the icon.
        setBackgroundResource(0);

        BitmapDrawable iconOn = createToolbarIconOn(base, sectionIndex);
        BitmapDrawable iconOff = createToolbarIconOff(base, sectionIndex);

        StateListDrawable states = new StateListDrawable();
        // Order matters: selected is checked first, then disabled, then the fallback, so a
        // selected item shows the on icon even when it is disabled.
        states.addState(new int[] { android.R.attr.state_selected }, iconOn);
        states.addState(new int[] { -android.R.attr.state_enabled }, new BitmapDrawable(getResources(), UiUtils.adjustOpacity(iconOff.getBitmap(), 125)));

        // The fallback sets the resting look. FAVORITE and LIKE rest on the same off icon, passed
        // through adjustOpacity with 125, that the disabled state uses until they are selected.
        // Other types rest on the on icon.
        switch (type) {
            case FAVORITE:
                states.addState(new int[] {}, new BitmapDrawable(getResources(), UiUtils.adjustOpacity(iconOff.getBitmap(), 125)));
                break;
            case LIKE:
                states.addState(new int[] {}, new BitmapDrawable(getResources(), UiUtils.adjustOpacity(iconOff.getBitmap(), 125)));
                break;
            default:
                states.addState(new int[] {}, iconOn);
                break;
        }

        setImageDrawable(states);
        // A weight of 1 lets the item share its row's spare width with any other weighted
        // siblings.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
        if (listener != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets the item itself, so it can read getType to tell which
                    // action was clicked.
                    listener.notifyToolbarButtonClicked(ClassicToolbarItem.this);
                }
            });
        }
    }

}
