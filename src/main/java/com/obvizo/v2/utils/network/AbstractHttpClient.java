package com.obvizo.v2.utils.network;

import android.util.Pair;

import java.util.Map;

/**
 * An HTTP client with parameters shared by all its requests.
 */
public abstract class AbstractHttpClient {

    public static class HTTPParams {
        /** Login and password sent as Basic auth with every request; null for none */
        public Pair<String, String> BASIC_AUTH;
    }

    private HTTPParams mParams = new HTTPParams();

    public HTTPParams getParams()
    {
        return mParams;
    }

    public void setParams(HTTPParams params)
    {
        mParams = params;
    }

    /**
     * @param params query parameters, may be null
     * @return the result, never null: a failed connection gives a non-2XX result
     */
    public abstract HttpResult get(String url, Map<String, String> params);
}
