package com.belrito.android.xsilibrary.exception;

/**
 * An ErrorInfo answer of the XSI server; the message is its summary.
 */
public class XsiRequestException extends XsiException {

    public XsiRequestException(String summary) {
        super(summary);
    }
}
