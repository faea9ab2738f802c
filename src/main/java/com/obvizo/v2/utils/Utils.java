package com.obvizo.v2.utils;

import com.obvizo.v2.CommonConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Date;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     *
     * @return the text, or null when the stream is null or cannot be read
     */
    public static String getTextFromStream(InputStream in)
    {
        byte[] data = getBinaryFromStream(in);
        return data != null ? new String(data, StandardCharsets.UTF_8) : null;
    }

    /**
     * Reads the whole stream and closes it.
     *
     * @return the bytes, or null when the stream is null or cannot be read
     */
    public static byte[] getBinaryFromStream(InputStream in)
    {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            GBLog.e(TAG, "Stream impossible to read", e);
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                GBLog.w(TAG, "Stream impossible to close");
            }
        }
    }

    /**
     * Parses a date with the first of the formatters that can read it (DateFormat.parse(String),
     * which may leave text over at the end).
     *
     * @return the date, or null when the text is null or no formatter parses it
     */
    public static Date parseDate(String text, CommonConstants.CommonFormater[] formatters)
    {
        if (text == null) {
            return null;
        }
        for (CommonConstants.CommonFormater formatter : formatters) {
            try {
                return formatter.getDateFormat().parse(text);
            } catch (ParseException e) {
                // Try the next one
            }
        }
        GBLog.d(TAG, "No formatter parses date " + text);
        return null;
    }
}
