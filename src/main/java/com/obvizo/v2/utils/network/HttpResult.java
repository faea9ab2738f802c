package com.obvizo.v2.utils.network;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * What a request answered: its HTTP code (-1 when no connection could be made), its body and its
 * Last-Modified time.
 */
public class HttpResult {

    private final int mHTTPCode;
    private final byte[] mBody;
    private final long mLastModified;

    /**
     * @param lastModified Last-Modified in seconds, 0 when absent
     */
    public HttpResult(int httpCode, byte[] body, long lastModified)
    {
        mHTTPCode = httpCode;
        mBody = body;
        mLastModified = lastModified;
    }

    public int getHTTPCode()
    {
        return mHTTPCode;
    }

    public boolean is2XX()
    {
        return mHTTPCode >= 200 && mHTTPCode < 300;
    }

    /**
     * @return a stream over the body, null when there is none
     */
    public InputStream getDownloadStream()
    {
        return mBody != null ? new ByteArrayInputStream(mBody) : null;
    }

    /**
     * @return Last-Modified in seconds since the epoch, 0 when absent
     */
    public long getLastModifiedTimestamp()
    {
        return mLastModified;
    }
}
