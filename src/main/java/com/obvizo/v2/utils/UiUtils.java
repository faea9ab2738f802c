package com.obvizo.v2.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.function.IntUnaryOperator;

/**
 * Colour and bitmap helpers for the views. Bitmaps are worked pixel by pixel (ARGB, not
 * premultiplied).
 */
public class UiUtils {

    /**
     * @param opacity 0 (transparent) to 1 (opaque)
     * @return color with its alpha replaced by round(opacity * 255)
     */
    public static int addOpacity(int color, float opacity)
    {
        return (Math.round(opacity * 255) << 24) | (color & 0x00FFFFFF);
    }

    /**
     * @return a mutable copy whose pixels' alpha is scaled by alpha / 255
     */
    public static Bitmap adjustOpacity(Bitmap bitmap, int alpha)
    {
        return transform(bitmap, p -> withAlpha(p, Color.alpha(p) * alpha / 255));
    }

    /**
     * @return a bitmap of base's size and shape (its alpha), filled with the texture tiled from
     * the top left corner, or with color when texture is null
     */
    public static Bitmap createTexturedOrColoredBitmap(Bitmap base, Bitmap texture, int color)
    {
        int width = base.getWidth();
        int height = base.getHeight();
        int[] pixels = new int[width * height];
        base.getPixels(pixels, 0, width, 0, 0, width, height);

        int[] tex = null;
        int texWidth = 0;
        int texHeight = 0;
        if (texture != null) {
            texWidth = texture.getWidth();
            texHeight = texture.getHeight();
            tex = new int[texWidth * texHeight];
            texture.getPixels(tex, 0, texWidth, 0, 0, texWidth, texHeight);
        }

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int fill = tex != null ? tex[(y % texHeight) * texWidth + x % texWidth] : color;
                pixels[i] = withAlpha(fill, Color.alpha(pixels[i]) * Color.alpha(fill) / 255);
            }
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * @return a darker copy, for the pressed state
     */
    public static Bitmap createPressedBitmap(Bitmap bitmap)
    {
        return transform(bitmap, p -> Color.argb(Color.alpha(p), Color.red(p) * 6 / 10,
                Color.green(p) * 6 / 10, Color.blue(p) * 6 / 10));
    }

    /**
     * @return a grey, half transparent copy, for the disabled state
     */
    public static Bitmap createDisabledBitmap(Bitmap bitmap)
    {
        return transform(bitmap, p -> {
            int grey = (Color.red(p) * 30 + Color.green(p) * 59 + Color.blue(p) * 11) / 100;
            return Color.argb(Color.alpha(p) / 2, grey, grey, grey);
        });
    }

    private static int withAlpha(int color, int alpha)
    {
        return (alpha << 24) | (color & 0x00FFFFFF);
    }

    private static Bitmap transform(Bitmap bitmap, IntUnaryOperator op)
    {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = op.applyAsInt(pixels[i]);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
