// Replacement for the REST library that HttpRetriever drives: the callback of one request.
package com.belrito.rest;

import java.util.Map;

public interface IResultCallback {

    /**
     * errorCode: 0 on success, 3 when the server answered 401, 1 when no connection could be
     * made, else the failing HTTP status (data holds the body). code is the HTTP status; the
     * header names are lower-case.
     */
    void onRequestFinished(int errorCode, Variant data, int code, Map<String, String> headers);
}
