// Replacement for the REST library that HttpRetriever drives: a response body.
package com.belrito.rest;

public class Variant {

    private final byte[] rawData;

    /** rawData is null when there is no body. */
    public Variant(byte[] rawData) {
        this.rawData = rawData;
    }

    /** 0 when there is no body, 1 for raw bytes. */
    public int getType() {
        return rawData == null ? 0 : 1;
    }

    public byte[] getRawData() {
        return rawData;
    }
}
