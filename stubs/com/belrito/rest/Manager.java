// Replacement for the REST library that HttpRetriever drives: real HTTP over HttpURLConnection,
// run on the caller's thread, the callback made before sendRequest returns.
package com.belrito.rest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class Manager {

    /** Method codes: 1 GET, 3 POST, 4 PUT, 5 DELETE. */
    private static final String[] METHODS = {null, "GET", null, "POST", "PUT", "DELETE"};

    private final Settings settings;
    private final Set<HttpURLConnection> connections = Collections.synchronizedSet(new HashSet<HttpURLConnection>());
    private volatile boolean networkUnavailable;

    public Manager(Settings settings) {
        this.settings = settings;
    }

    public boolean sendRequest(String file, Map<String, String> headers, String body, String contentType,
            int method, IResultCallback callback) {
        int errorCode = 1;
        int code = 0;
        byte[] data = null;
        Map<String, String> responseHeaders = new HashMap<String, String>();
        if (!networkUnavailable) {
            HttpURLConnection connection = null;
            try {
                connection = open(file);
                connections.add(connection);
                connection.setRequestMethod(METHODS[method]);
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet())
                        connection.setRequestProperty(header.getKey(), header.getValue());
                }
                if (body != null) {
                    connection.setDoOutput(true);
                    if (contentType != null)
                        connection.setRequestProperty("Content-Type", contentType);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                code = connection.getResponseCode();
                data = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    if (header.getKey() != null)
                        responseHeaders.put(header.getKey().toLowerCase(Locale.ROOT), header.getValue().get(0));
                }
                errorCode = code == 401 ? 3 : code >= 400 ? code : 0;
            } catch (IOException | GeneralSecurityException e) {
                data = null;
            } finally {
                if (connection != null) {
                    connections.remove(connection);
                    if (!settings.reuseConnection)
                        connection.disconnect();
                }
            }
        }
        callback.onRequestFinished(errorCode, new Variant(data), code, responseHeaders);
        return true;
    }

    private HttpURLConnection open(String file) throws IOException, GeneralSecurityException {
        URL url = new URL((settings.sslEnabled ? "https://" : "http://") + settings.domain + file);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (connection instanceof HttpsURLConnection && settings.ignoreSslErrors) {
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, new TrustManager[] {new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            ((HttpsURLConnection) connection).setSSLSocketFactory(ssl.getSocketFactory());
            ((HttpsURLConnection) connection).setHostnameVerifier((host, session) -> true);
        }
        connection.setConnectTimeout(settings.requestTimeout);
        connection.setReadTimeout(settings.requestTimeout);
        connection.setUseCaches(false);
        if (settings.userAgent != null)
            connection.setRequestProperty("User-Agent", settings.userAgent);
        if (settings.userName != null) {
            String credentials = settings.userName + ":" + (settings.password == null ? "" : settings.password);
            connection.setRequestProperty("Authorization",
                    "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        return connection;
    }

    /** The whole stream, or null when there is none or it is empty. */
    private static byte[] read(InputStream in) throws IOException {
        if (in == null)
            return null;
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            stream.transferTo(out);
            return out.size() == 0 ? null : out.toByteArray();
        }
    }

    /** Ends the requests still under way. */
    public void release() {
        synchronized (connections) {
            for (HttpURLConnection connection : connections)
                connection.disconnect();
            connections.clear();
        }
    }

    /** Until networkAvailable(), each request fails at once with errorCode 1. */
    public void networkUnavailable() {
        networkUnavailable = true;
    }

    public void networkAvailable() {
        networkUnavailable = false;
    }
}
