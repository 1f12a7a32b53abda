/*
 * Parses XSI answers into a DOM tree. It either checks for the server's error element or turns the
 * missed, received and placed groups into CallLogData entries. Each entry's fields come from the
 * first descendant element with each name, and a missing element reads as null. Any failure while
 * reading call logs, including a bad time, is rewrapped as one XsiException.
 */
package com.belrito.android.xsilibrary.parser;

import com.belrito.android.xsilibrary.core.CallLogData;
import com.belrito.android.xsilibrary.core.CallLogInfo;
import com.belrito.android.xsilibrary.exception.XsiException;
import com.belrito.android.xsilibrary.exception.XsiRequestException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.Reader;
import java.time.OffsetDateTime;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the XML answers of the XSI server.
 */
public class XsiParser {

    /**
     * Creates a new factory and builder for each parse.
     */
    private static Document parse(Reader reader) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(reader));
    }

    /**
     * Throws the server's ErrorInfo answer as an XsiRequestException; other XML passes. What is
     * not XML fails with the parser's exception.
     */
    public void checkXsiResponse(Reader reader) throws Exception {
        Element root = parse(reader).getDocumentElement();
        if ("ErrorInfo".equals(root.getTagName())) {
            throw new XsiRequestException(text(root, "summary"));
        }
    }

    /** Reads CallLogs or EnhancedCallLogs; the entries of the latter are marked enhanced. */
    public CallLogData parseCallLogs(Reader reader) throws XsiException {
        CallLogData data = new CallLogData();
        try {
            Element root = parse(reader).getDocumentElement();
            // Any other root name, such as CallLogs, yields entries marked not enhanced.
            boolean enhanced = "EnhancedCallLogs".equals(root.getTagName());
            addCallLogs(data, root, "missed", CallLogInfo.TYPE_MISSED, enhanced);
            addCallLogs(data, root, "received", CallLogInfo.TYPE_RECEIVED, enhanced);
            addCallLogs(data, root, "placed", CallLogInfo.TYPE_PLACED, enhanced);
        } catch (Exception e) {
            // Catches everything, including a missing or badly formatted time, so callers see one
            // exception type. Only the cause's message is kept.
            throw new XsiException("Invalid call logs: " + e.getMessage());
        }
        return data;
    }

    private static void addCallLogs(CallLogData data, Element root, String group, int type, boolean enhanced) {
        // getElementsByTagName searches all descendants, so a group nested at any depth is found.
        NodeList groups = root.getElementsByTagName(group);
        for (int i = 0; i < groups.getLength(); i++) {
            NodeList entries = ((Element) groups.item(i)).getElementsByTagName("callLogsEntry");
            for (int j = 0; j < entries.getLength(); j++) {
                Element entry = (Element) entries.item(j);
                // The time must be ISO-8601 with an offset. A missing time element passes null,
                // which makes the parse throw and ends the whole read.
                Date time = Date.from(OffsetDateTime.parse(text(entry, "time")).toInstant());
                data.add(new CallLogInfo(text(entry, "callLogId"), type, text(entry, "name"),
                        text(entry, "phoneNumber"), time, text(entry, "redirectingName"), enhanced));
            }
        }
    }

    /**
     * Searches descendants, not only children, so a deeper element with that name counts; the
     * first in document order wins.
     */
    private static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }
}
