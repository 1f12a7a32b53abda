// Stand-in for the XSI server: the call-log directories of one user, loaded from an XML data file
// (call-logs.xml beside this file), served as CallLogs and EnhancedCallLogs, deleted all, by type
// or one by one, behind Basic credentials. Only the JDK is needed:
//   java stubs/com/belrito/xsi/XsiServer.java <port> <user> <password> <call-logs.xml>
package com.belrito.xsi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class XsiServer implements HttpHandler {

    private static final Pattern PATH = Pattern.compile(
            ".*/user/([^/]+)/directories/(CallLogs|EnhancedCallLogs)(?:/(Missed|Received|Placed)(?:/([^/]+))?)?");

    private final String user;
    private final String authorization;
    private final Document callLogs;
    private final HttpServer server;

    /** Port 0 takes a free one. */
    public XsiServer(int port, String user, String password, File data) throws Exception {
        this.user = user;
        this.authorization = "Basic " + Base64.getEncoder()
                .encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        this.callLogs = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data);
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        XsiServer server = new XsiServer(Integer.parseInt(args[0]), args[1], args[2], new File(args[3]));
        System.out.println("XSI stand-in on http://127.0.0.1:" + server.getPort() + "/xsi-actions/v2.0 for " + args[1]);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
        String method = exchange.getRequestMethod();
        try {
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                answer(exchange, 401, error("Authentication failed", 110));
            } else if (!path.matches() || !user.equals(path.group(1))) {
                answer(exchange, 404, error("Unknown path " + exchange.getRequestURI().getPath(), 4008));
            } else if ("GET".equals(method) && path.group(3) == null) {
                callLogs.renameNode(callLogs.getDocumentElement(), null, path.group(2));
                StringWriter xml = new StringWriter();
                TransformerFactory.newInstance().newTransformer().transform(new DOMSource(callLogs), new StreamResult(xml));
                answer(exchange, 200, xml.toString());
            } else if ("DELETE".equals(method)) {
                List<Element> entries = entries(path.group(3), path.group(4));
                if (path.group(4) != null && entries.isEmpty()) {
                    answer(exchange, 404, error("Unknown call log " + path.group(4), 4008));
                } else {
                    for (Element entry : entries)
                        entry.getParentNode().removeChild(entry);
                    answer(exchange, 200, null);
                }
            } else {
                answer(exchange, 404, error("Unknown request " + method + " " + exchange.getRequestURI().getPath(), 4008));
            }
        } catch (Exception e) {
            answer(exchange, 500, error(String.valueOf(e), 1000));
        }
    }

    /** The entries of one type (or all, for null), or the one with that id. */
    private List<Element> entries(String type, String callLogId) {
        List<Element> result = new ArrayList<Element>();
        NodeList entries = callLogs.getElementsByTagName("callLogsEntry");
        for (int i = 0; i < entries.getLength(); i++) {
            Element entry = (Element) entries.item(i);
            if ((type == null || type.equalsIgnoreCase(((Element) entry.getParentNode()).getTagName()))
                    && (callLogId == null || callLogId.equals(entry.getElementsByTagName("callLogId").item(0).getTextContent())))
                result.add(entry);
        }
        return result;
    }

    private static String error(String summary, int errorCode) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ErrorInfo><summary>" + summary.replace("&", "&amp;").replace("<", "&lt;")
                + "</summary><errorCode>" + errorCode + "</errorCode></ErrorInfo>";
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
