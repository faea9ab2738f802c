/*
 * Sets up a square image button for the photo cell toolbar. initUI stores the type and derives a
 * pressed-look on icon and a plain off icon from the base bitmap through the CommonToolbarItem
 * helpers. It maps them to the pressed, disabled, selected and default states. FAVORITE shows the
 * plain off icon when selected and an opacity-adjusted copy at rest. Clicks go to the toolbar
 * listener when one is given.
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

public class PhotoInstagramToolbarItem extends CommonToolbarItem {

    private static final String TAG = PhotoInstagramToolbarItem.class.getSimpleName();
    
    public PhotoInstagramToolbarItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PhotoInstagramToolbarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoInstagramToolbarItem(Context context) {
        super(context);
    }

    public void initUI(Context context, int sectionIndex, Bitmap base, AbstractToolbar.CommonToolbarListener listener, ItemType type) {
        setType(type);
        
        // No padding, and CENTER_INSIDE centres the icon in the fixed square, shrinking it only
        // when it is larger.
        setPadding(0, 0, 0, 0);
        setScaleType(ScaleType.CENTER_INSIDE);
        setBackgroundResource(0);

        // The on icon is the selected-colour icon passed through UiUtils.createPressedBitmap.
        BitmapDrawable iconOn = new BitmapDrawable(getResources(), UiUtils.createPressedBitmap(createToolbarIconOn(base, sectionIndex).getBitmap()));
        BitmapDrawable iconOff = createToolbarIconOff(base, sectionIndex);

        StateListDrawable states = new StateListDrawable();
        // Pressed is checked first, so a touch shows the on icon even on a selected item.
        states.addState(new int[] { android.R.attr.state_pressed }, iconOn);
        // A disabled item shows the off icon passed through UiUtils.createDisabledBitmap, and this
        // entry is checked before the selected one.
        states.addState(new int[] { -android.R.attr.state_enabled }, new BitmapDrawable(getResources(), UiUtils.createDisabledBitmap(iconOff.getBitmap())));

        // FAVORITE shows the off icon when selected and, at rest, that icon passed through
        // adjustOpacity with 125. Other types show the on icon when selected and the off icon at
        // rest.
        switch (type) {
            case FAVORITE:
                states.addState(new int[] { android.R.attr.state_selected }, iconOff);
                states.addState(new int[] {}, new BitmapDrawable(getResources(), UiUtils.adjustOpacity(iconOff.getBitmap(), 125)));
                break;
            default:
                states.addState(new int[] { android.R.attr.state_selected }, iconOn);
                states.addState(new int[] {}, iconOff);
                break;
        }

        setImageDrawable(states);
        // Width and height both come from the toolbar height dimension, so the button is square.
        int btnSize = getResources().getDimensionPixelOffset(R.dimen.photo_cell_instagram_toolbar_height);
        setLayoutParams(new LinearLayout.LayoutParams(btnSize, btnSize));
        if (listener != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.notifyToolbarButtonClicked(PhotoInstagramToolbarItem.this);
                }
            });
        }
    }    
}
