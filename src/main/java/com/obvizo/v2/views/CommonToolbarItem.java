/*
 * Shared base for toolbar image buttons. It stores the action type each button stands for and has
 * static helpers that turn one base icon bitmap into the normal and selected variants configured
 * for a section. Subclasses call setType and both helpers from their own initUI, then decide which
 * variant each button state shows.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.UiUtils;

public abstract class CommonToolbarItem extends ImageButton {

    private static final String TAG = CommonToolbarItem.class.getSimpleName();

    /**
     * Set by subclasses in initUI through setType; null until then.
     */
    private ItemType mType;

    public void setType(ItemType type) {
        mType = type;
    }

    public ItemType getType() {
        return mType;
    }

    public CommonToolbarItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CommonToolbarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonToolbarItem(Context context) {
        super(context);
    }

    /**
     * Builds the selected icon. A texture bitmap is loaded only when a texture URL is configured;
     * otherwise null goes to UiUtils.createTexturedOrColoredBitmap along with the selected colour.
     */
    public static BitmapDrawable createToolbarIconOn(Bitmap base, int sectionIndex) {
        String iconSelectedTexture = Settings.getGbsettingsSectionDetailToolbarIconsSelectedtextureImageurl(sectionIndex);
        Bitmap textureBitmap = null;
        if (iconSelectedTexture != null) {
            textureBitmap = DataManager.instance().getSettingsBitmap(iconSelectedTexture);
        }
        int iconSelectedColor = Settings.getGbsettingsSectionDetailToolbarIconsSelectedcolor(sectionIndex);
        return new BitmapDrawable(GBApplication.getAppResources(), UiUtils.createTexturedOrColoredBitmap(base, textureBitmap, iconSelectedColor));
    }

    /**
     * Same steps as createToolbarIconOn, but with the normal texture and normal colour settings.
     */
    public static BitmapDrawable createToolbarIconOff(Bitmap base, int sectionIndex) {
        String iconNormalTexture = Settings.getGbsettingsSectionDetailToolbarIconsNormaltextureImageurl(sectionIndex);
        Bitmap textureBitmap = null;
        if (iconNormalTexture != null) {
            textureBitmap = DataManager.instance().getSettingsBitmap(iconNormalTexture);
        }
        int iconNormalColor = Settings.getGbsettingsSectionDetailToolbarIconsNormalcolor(sectionIndex);
        return new BitmapDrawable(GBApplication.getAppResources(), UiUtils.createTexturedOrColoredBitmap(base, textureBitmap, iconNormalColor));
    }

    /**
     * Actions a toolbar item can stand for; the subclasses switch on it to vary which icon the
     * item shows at rest or when selected.
     */
    public enum ItemType {
        SHARE,
        COMMENT,
        FONT_PLUS,
        FONT_MINUS,
        FAVORITE,
        LIKE,
        POCKET,
        DOWNLOAD
    }
}
