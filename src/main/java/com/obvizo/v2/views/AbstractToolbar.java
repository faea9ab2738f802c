package com.obvizo.v2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base of the toolbars that hold CommonToolbarItems, as CommonNavbar.addToolbar takes them. The
 * items tell the toolbar's listener about their clicks.
 */
public abstract class AbstractToolbar extends LinearLayout {

    /**
     * Told which item of a toolbar was clicked; the item's getType() says what it stands for.
     */
    public interface CommonToolbarListener {
        void notifyToolbarButtonClicked(CommonToolbarItem item);
    }

    public AbstractToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AbstractToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractToolbar(Context context) {
        super(context);
    }
}
