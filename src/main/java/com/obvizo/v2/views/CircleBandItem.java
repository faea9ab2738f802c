/*
 * A single subsection button for the circle band, whose look is set by initUI. initUI gives the
 * background and title colour a pressed/selected variant and a normal variant, sets the title text
 * and font, and sizes the width to fit the title but not below a minimum dimension. CircleBand
 * reads that width to lay out the strip.
 */
package com.obvizo.v2.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obvizo.v2.R;

public class CircleBandItem extends Button {

    private static final String TAG = CircleBandItem.class.getSimpleName();

    @SuppressLint("NewApi")
    public CircleBandItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CircleBandItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleBandItem(Context context) {
        super(context);
    }
    
    public void initUI(int sectionIndex, int subsectionIndex, String title, Drawable backgroundOn, Drawable backgroundOff,
            int titleColorOn, int titleColorOff, int titleSize, Typeface titleTypeface) {

        // StateListDrawable matches entries in the order they are added, so pressed and selected
        // are checked before the empty set, which matches any state.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_pressed }, backgroundOn);
        states.addState(new int[] { android.R.attr.state_selected }, backgroundOn);
        states.addState(new int[] { }, backgroundOff);
        setBackgroundDrawable(states);
        
        // Title colours follow the background rules: the on colour for pressed or selected, the
        // off colour otherwise.
        ColorStateList csl = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_selected}, 
                new int[]{}
            },
            new int[] {
                titleColorOn,
                titleColorOn,
                titleColorOff
            }
        );
            
        setTextColor(csl);
        setText(title);
        setTypeface(titleTypeface);
        // The one-argument setTextSize takes scaled-pixel units.
        setTextSize(titleSize);
        setLines(1);
        
        Resources res = getResources();
        int padding = res.getDimensionPixelSize(R.dimen.common_padding);
        setPadding(padding, padding, padding, padding);
        
        int minWidth = res.getDimensionPixelSize(R.dimen.circlebanditem_minwidth);
        // Measured after the typeface and size are set, because getPaint reflects them. Example: a
        // 150 px title with 16 px padding gives 182; with a 200 px minimum the width becomes 200.
        int width = (int) getPaint().measureText(title) + 2*padding;
        if (width <= minWidth) width = minWidth;
        setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
        
    }
}
