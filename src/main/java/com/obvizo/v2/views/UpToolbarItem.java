/*
 * Builds a navbar-style toolbar button that layers a state-dependent icon over a rounded, tinted
 * background. initUI is called once after construction. It picks the background shape and the
 * spacing to the right of the button from Type. It then tints the shape with the section's color
 * or texture at the section's configured opacity and derives pressed and disabled variants. The
 * icon uses a second StateListDrawable built from CommonToolbarItem's on and off icons, and clicks
 * are forwarded to the listener. Layout params are replaced at the end, so any params set before
 * initUI are lost.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.UiUtils;

/**
 * Toolbar button for the Toolbar
 */
public class UpToolbarItem extends CommonToolbarItem
{
    /**
     * Logging
     */
    private static final String TAG = UpToolbarItem.class.getSimpleName();

    /**
     * Button type
     */
    public enum Type
    {
        ROUNDED, ROUNDED_LEFT, ROUNDED_RIGHT, ROUNDED_NONE
    }

    public UpToolbarItem(Context context)
    {
        super(context);
    }

    public UpToolbarItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public UpToolbarItem(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Initializes the UI
     */
    public void initUI(Context c, int pSectionIndex, Bitmap backgroundTexture, int backgroundColor,
            Bitmap icon, Type type, AbstractToolbar.CommonToolbarListener l, ItemType itemType)
    {
        // Initialization
        Resources res = GBApplication.getAppResources();
        // Unlike the other toolbar items, this one draws a tinted rounded background and takes the
        // navbar button size. Both type and itemType are switched on, so neither may be null.
        setPadding(0, 0, 0, 0);
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // Set dimensions
        int buttonWidth = res.getDimensionPixelOffset(R.dimen.navbar_button_toolbar_width);
        // The size comes from navbar dimensions rather than from the icon. With CENTER_INSIDE, an
        // icon larger than the button is scaled down but a smaller one is never enlarged.
        int buttonHeight = res.getDimensionPixelOffset(R.dimen.navbar_button_height);

        // Set button type
        setType(itemType);

        // Set initial rounded background icon
        int drawable = 0;
        int divider = 0;
        // ROUNDED and ROUNDED_RIGHT are followed by the medium gap and ROUNDED_LEFT by the small
        // one. ROUNDED_NONE falls to the default branch with the small gap.
        switch (type)
        {
            case ROUNDED:
                drawable = R.drawable.navbarbuttonrounded_retina_small;
                divider = res.getDimensionPixelSize(R.dimen.navbar_button_space_medium);
                break;

            case ROUNDED_LEFT:
                drawable = R.drawable.navbarbuttonroundedleft_retina;
                divider = res.getDimensionPixelSize(R.dimen.navbar_button_space_small);
                break;

            case ROUNDED_RIGHT:
                drawable = R.drawable.navbarbuttonroundedright_retina;
                divider = res.getDimensionPixelSize(R.dimen.navbar_button_space_medium);
                break;

            default:
                drawable = R.drawable.navbarbuttonroundednone_retina;
                divider = res.getDimensionPixelSize(R.dimen.navbar_button_space_small);
                break;
        }

        // Set rounded background
        int backgroundColorWithOpacity = UiUtils.addOpacity(backgroundColor, Settings.getGbsettingsSectionsNavbarButtonbackgroundopacity(pSectionIndex));
        Bitmap bg = UiUtils.createTexturedOrColoredBitmap(BitmapFactory.decodeResource(res, drawable),
                backgroundTexture, backgroundColorWithOpacity);
        BitmapDrawable bgNormal = new BitmapDrawable(getResources(), bg);
        BitmapDrawable bgPressed = new BitmapDrawable(getResources(), UiUtils.createPressedBitmap(bg));
        // Background states are checked in order. Pressed wins even over disabled, and the empty
        // set covers every remaining state.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, bgPressed);
        states.addState(new int[] {-android.R.attr.state_enabled}, new BitmapDrawable(getResources(), UiUtils.createDisabledBitmap(bg)));
        states.addState(new int[] {}, bgNormal);
        setBackgroundDrawable(states);

        Drawable iconSelected = createToolbarIconOn(icon, pSectionIndex);
        BitmapDrawable iconNormal = createToolbarIconOff(icon, pSectionIndex);
        StateListDrawable iconStates = new StateListDrawable();
        iconStates.addState(new int[] {android.R.attr.state_selected}, iconSelected);
        // The icon reacts to selection rather than to pressing. Its disabled look comes from
        // createDisabledBitmap, not from the opacity adjustment that FAVORITE and LIKE use at
        // rest.
        iconStates.addState(new int[] {-android.R.attr.state_enabled}, new BitmapDrawable(getResources(), UiUtils.createDisabledBitmap(iconNormal.getBitmap())));
        // Types other than FAVORITE and LIKE show the on icon in every state except disabled, so
        // selecting them changes nothing visible.
        switch (itemType)
        {
            case FAVORITE:
                iconStates.addState(new int[] {}, new BitmapDrawable(getResources(), UiUtils.adjustOpacity(iconNormal.getBitmap(), 125)));
                break;

            case LIKE:
                iconStates.addState(new int[] {}, new BitmapDrawable(getResources(), UiUtils.adjustOpacity(iconNormal.getBitmap(), 125)));
                break;

            default:
                iconStates.addState(new int[] {}, iconSelected);
                break;
        }
        setImageDrawable(iconStates);

        if (l != null)
        {
            setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    l.notifyToolbarButtonClicked(UpToolbarItem.this);
                }
            });
        }

        ViewGroup.MarginLayoutParams mlp = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        // Only the right margin is set, which creates the gap chosen above between this button and
        // whatever follows it in the row.
        mlp.setMargins(0, 0, divider, 0);
        setLayoutParams(mlp);
    }
}
