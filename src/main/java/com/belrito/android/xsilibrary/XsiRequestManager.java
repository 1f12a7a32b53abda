/*
 * Builds the XSI directories URLs for the call-log services and sends GET or DELETE requests
 * through the shared HTTP retriever, with the user and password settings. Reads return parsed
 * CallLogData. Deletes target all logs, one type or one entry. Every failure reaches the caller as
 * an XsiException.
 */
package com.belrito.android.xsilibrary;

import com.belrito.android.xsilibrary.core.CallLogData;
import com.belrito.android.xsilibrary.core.CallLogInfo;
import com.belrito.android.xsilibrary.exception.XsiException;
import com.belrito.android.xsilibrary.http.HttpRetriever;
import com.belrito.android.xsilibrary.parser.XsiParser;

import org.belrito.common.application.ClientCommonApplication;

/**
 * The call-log requests of the XSI server. The xsi_url, xsi_user and xsi_password settings are
 * read at each call.
 */
public class XsiRequestManager {

    private final ClientCommonApplication app;
    private final HttpRetriever httpRetriever;

    public XsiRequestManager(ClientCommonApplication app, HttpRetriever httpRetriever) {
        this.app = app;
        this.httpRetriever = httpRetriever;
    }

    /**
     * With xsi_url S and xsi_user U this gives "S/user/U/directories/", to which the service path
     * is appended.
     */
    private String directoriesUrl() {
        return app.getSetting("xsi_url") + "/user/" + app.getSetting("xsi_user") + "/directories/";
    }

    /**
     * Any code other than 32 or 64 maps to Placed, so an unknown type is never rejected here.
     */
    private static String typeName(int type) {
        return type == CallLogInfo.TYPE_MISSED ? "Missed" : type == CallLogInfo.TYPE_RECEIVED ? "Received" : "Placed";
    }

    /**
     * The retriever's answer goes straight to a fresh parser, and parse errors surface as
     * XsiException.
     */
    private CallLogData getCallLogs(String directory) throws XsiException {
        return new XsiParser().parseCallLogs(httpRetriever.get(directoriesUrl() + directory,
                app.getSetting("xsi_user"), app.getSetting("xsi_password"), null));
    }

    private void delete(String path) throws XsiException {
        httpRetriever.delete(directoriesUrl() + path, app.getSetting("xsi_user"), app.getSetting("xsi_password"), null);
    }

    public CallLogData getCallLogServiceRequest() throws XsiException {
        return getCallLogs("CallLogs");
    }

    public CallLogData getEnhancedCallLogRequest() throws XsiException {
        return getCallLogs("EnhancedCallLogs");
    }

    public void deleteCallLogRequest() throws XsiException {
        delete("CallLogs");
    }

    public void deleteAllEnhancedCallLogRequest() throws XsiException {
        delete("EnhancedCallLogs");
    }

    /** Deletes one type of the enhanced call logs: 32 missed, 64 received, 128 placed. */
    public void deleteEnhancedCallLogRequest(int type) throws XsiException {
        delete("EnhancedCallLogs/" + typeName(type));
    }

    /**
     * An enhanced received entry with id 7 deletes EnhancedCallLogs/Received/7 under the
     * directories URL.
     */
    public void deleteUserCallLogRequest(CallLogInfo callLog) throws XsiException {
        delete((callLog.isEnhanced() ? "EnhancedCallLogs/" : "CallLogs/") + typeName(callLog.getType()) + "/"
                + callLog.getCallLogId());
    }
}
