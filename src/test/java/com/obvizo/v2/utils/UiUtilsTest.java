/*
 * Checks two UiUtils colour helpers on small bitmaps. addOpacity swaps only the alpha byte of a
 * colour. createTexturedOrColoredBitmap paints a base image's shape with a plain colour or a tiled
 * texture and keeps each pixel's alpha.
 */
package com.obvizo.v2.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UiUtilsTest {

    @Test
    public void addOpacityReplacesAlphaOnly() {
        // A factor of 0.5 gives 0x80, which is 127.5 rounded up to 128.
        assertEquals(0x80123456, UiUtils.addOpacity(0xFF123456, 0.5f));
        assertEquals(0x00123456, UiUtils.addOpacity(0xFF123456, 0f));
        // The old alpha is discarded: 1 gives 0xFF even from a fully transparent colour.
        assertEquals(0xFF123456, UiUtils.addOpacity(0x00123456, 1f));
    }

    @Test
    public void texturedOrColoredKeepsTheBaseShape() {
        // Opaque on the first row, transparent at (0,1), half transparent at (1,1)
        Bitmap base = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        // With a stride of 3, row 0 gets the three black pixels and row 1 gets 0, 0x80000000, 0.
        base.setPixels(new int[] {Color.BLACK, Color.BLACK, Color.BLACK, 0, 0x80000000, 0}, 0, 3, 0, 0, 3, 2);
        Bitmap texture = Bitmap.createBitmap(new int[] {Color.RED, Color.GREEN}, 2, 1, Bitmap.Config.ARGB_8888);

        Bitmap colored = UiUtils.createTexturedOrColoredBitmap(base, null, Color.BLUE);
        assertEquals(3, colored.getWidth());
        assertEquals(2, colored.getHeight());
        assertEquals(Color.BLUE, colored.getPixel(2, 0));
        assertEquals(0, Color.alpha(colored.getPixel(0, 1)));
        // The half-transparent base pixel passes its 0x80 alpha on to the blue result.
        assertEquals(0x80, Color.alpha(colored.getPixel(1, 1)));
        // The colour's own alpha counts too
        assertEquals(0x40, Color.alpha(UiUtils.createTexturedOrColoredBitmap(base, null, 0x400000FF).getPixel(0, 0)));

        // The texture wins over the colour and is tiled
        Bitmap textured = UiUtils.createTexturedOrColoredBitmap(base, texture, Color.BLUE);
        assertEquals(Color.RED, textured.getPixel(0, 0));
        assertEquals(Color.GREEN, textured.getPixel(1, 0));
        // The texture is 2 pixels wide, so x = 2 wraps back to its red pixel.
        assertEquals(Color.RED, textured.getPixel(2, 0));
        assertEquals(0, Color.alpha(textured.getPixel(0, 1)));
    }
}
