package com.obvizo.v2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button of the navbar's left or right container (see CommonNavbar.addLeftButton and
 * addRightButton).
 */
public class CommonNavbarButton extends Button {

    public CommonNavbarButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CommonNavbarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonNavbarButton(Context context) {
        super(context);
    }
}
