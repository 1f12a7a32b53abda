/*
 * Sends XSI HTTP requests through REST Manager objects and turns their asynchronous callbacks into
 * blocking calls that return a body or throw. get, put, post, delete and postUVSRoom fetch a
 * pooled Manager from getRestManager, keyed by scheme, credentials, user agent and host, then call
 * sendRequest. sendRequest waits on a semaphore until the callback stores either a response body
 * or an exception in a RequestResult. getConfigAsHttpEntity instead builds a one-off Manager with
 * authentication 1 and releases it after its single request. Pooled managers live until release()
 * releases and clears them, and the network availability calls are forwarded to each pooled
 * manager.
 */
package com.belrito.android.xsilibrary.http;

import com.belrito.android.utils.Log;
import com.belrito.android.xsilibrary.XsiListener;
import com.belrito.android.xsilibrary.exception.HttpXsiException;
import com.belrito.android.xsilibrary.exception.UnauthorizedXsiException;
import com.belrito.android.xsilibrary.exception.XsiRequestException;
import com.belrito.android.xsilibrary.parser.XsiParser;
import com.belrito.rest.IResultCallback;
import com.belrito.rest.Manager;
import com.belrito.rest.Settings;
import com.belrito.rest.Variant;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class HttpRetriever {

    private static final String TAG = HttpRetriever.class.getSimpleName();

    /**
     * createManager multiplies this by 1000, so the request timeout handed to Settings is 20000.
     */
    private static final int HTTP_SOCKET_TIMEOUT_SECONDS = 20;
    private final String userAgent;
    private final boolean allowAllHttpsCertificates;
    private final XsiListener listener;

    /**
     * Maps each calcRequestKey string to its Manager. It is only touched inside synchronized
     * methods, so it needs no concurrent map.
     */
    private final Map<String, Manager> restPool = new HashMap<String, Manager>();

    public HttpRetriever(String userAgent, boolean allowAllHttpsCertificates, XsiListener listener) {
        this.userAgent = userAgent;
        this.allowAllHttpsCertificates = allowAllHttpsCertificates;
        this.listener = listener;
    }

    /**
     * Only pooled managers are released here. Later calls to getRestManager build fresh ones,
     * because the pool is emptied.
     */
    public synchronized void release() {
        for (Manager rest : restPool.values())
            rest.release();
        restPool.clear();
    }

    public synchronized void networkAvailable() {
        for (Manager rest : restPool.values())
            rest.networkAvailable();
    }

    public synchronized void networkUnavailable() {
        for (Manager rest : restPool.values())
            rest.networkUnavailable();
    }

    /**
     * Succeeds when java.net.URL can parse the string with a known protocol. No connection is
     * attempted.
     */
    public static boolean isValidURL(String location) {
        boolean result = false;

        try {
            new URL(location);
            result = true;
        } catch (MalformedURLException e) {
            // Do nothing
        }

        return result;
    }

    private static String getUrlFile(String url) {
        String result = null;

        try {
            URL _url = new URL(url);
            result = _url.getFile();
        } catch (Exception e) {
            Log.e(TAG, "Failed to get path and query from url", e);
        }

        return result;
    }

    private static String calcRequestKey(String url, String username, String password,
            String userAgent) {
        String result = null;

        try {
            URL _url = new URL(url);
            String host = _url.getHost();
            int port = _url.getPort();
            String scheme = _url.getProtocol();

            if (port != -1)
                host += ":" + port;

            result = scheme + "://" + username + ":" + password + ":" + userAgent + "@" + host;
        } catch (Exception e) {
            Log.e(TAG, "Failed to calculate key", e);
        }

        return result;
    }

    public Reader get(String location, String username, String password, String bwProtocolVersion) throws HttpXsiException, XsiRequestException {

        Log.d(TAG, location);

        // First try to get a Manager instance  (also check if location ok)
        Manager rest = getRestManager(location, username, password, userAgent);
        // A null rest, from an unparsable location or a failed Manager construction, makes
        // sendRequest throw HttpXsiException 400. Method code 1 is the same one
        // getConfigAsHttpEntity uses.
        byte[] response = sendRequest(rest, 1, location, null, bwProtocolVersion, null);

        Reader result = null;
        if (response != null)
        {
            // InputStreamReader without a charset decodes with the platform default charset.
            result = new InputStreamReader(new ByteArrayInputStream(response));
        }

        return result;
    }

    /**
     * The Manager is not pooled and uses authentication 1 where pooled ones use 0, so it is
     * released in the finally block on both success and failure.
     */
    public Reader getConfigAsHttpEntity(String url, String username, String password)
            throws HttpXsiException, XsiRequestException {

        Log.d(TAG, url);


        Reader result = null;

        // Create a manager
        Manager rest = createManager(url, username, password, userAgent,
                allowAllHttpsCertificates, 1);

        // If createManager failed, null is returned without an exception, unlike the pooled
        // methods, which get a 400 from sendRequest.
        if (rest != null) {
            try {
                byte[] response = sendRequest(rest, 1, url, null, null, null);

                if (response != null) {
                    result = new InputStreamReader(new ByteArrayInputStream(response));
                }

            } catch (HttpXsiException e) {
                throw e;
            } catch (XsiRequestException e) {
                throw e;
            } finally {
                rest.release();
            }
        }


        return result;
    }

    /**
     * Sends method code 5. It returns true whenever sendRequest returns without throwing, whatever
     * the body. Exceptions other than the two declared ones are logged and yield false.
     */
    public boolean delete(String location, String username, String password, String bwProtocolVersion) throws HttpXsiException, XsiRequestException {

        Log.d(TAG, location);

        boolean result = false;

        try {
            Manager rest = getRestManager(location, username, password, userAgent);
            sendRequest(rest, 5, location, null, bwProtocolVersion, null);
            result = true;
        } catch (HttpXsiException e) {
            throw e;
        } catch (XsiRequestException e) {
            throw e;
        } catch (Exception e) {
            Log.e(Log.getTagClient(this.getClass()), "", e);
        }

        return result;
    }

    public Reader put(String location, String username, String password, String body, String bwProtocolVersion) throws HttpXsiException, XsiRequestException {

        Log.d(TAG, location);

        Manager rest = getRestManager(location, username, password, userAgent);

        // Method code 4 makes sendRequest attach the XML content type to the body.
        byte[] response = sendRequest(rest, 4, location, body, bwProtocolVersion, null);

        Reader result = null;
        if (response != null)
        {
            result = new InputStreamReader(new ByteArrayInputStream(response));
        }

        return result;
    }

    public Reader post(String location, String username, String password,
            String body, String bwProtocolVersion) throws HttpXsiException, XsiRequestException {
        Log.d(TAG, location);

        Manager rest = getRestManager(location, username, password, userAgent);

        // Method code 3, like put, sends the body as XML.
        byte[] response = sendRequest(rest, 3, location, body, bwProtocolVersion,
                null);

        Reader result = null;
        if (response != null)
        {
            result = new InputStreamReader(new ByteArrayInputStream(response));
        }

        return result;
    }

    /**
     * The response body is discarded. The callback copies the response headers into httpHeaders,
     * and the value stored under the exact lowercase key "location" is returned, or null if that
     * key is missing.
     */
    public String postUVSRoom(String location, String username, String password,
            String body, String bwProtocolVersion) throws HttpXsiException, XsiRequestException {
        Log.d(TAG, location);

        Map<String, String> httpHeaders = new HashMap<String, String>();
        Manager rest = getRestManager(location, username, password, userAgent);

        sendRequest(rest, 3, location, body, bwProtocolVersion, httpHeaders);
        String result = httpHeaders.get("location");

        return result;
    }

    /**
     * The host and port are built the same way as in calcRequestKey. SSL is enabled only when the
     * scheme is exactly "https". Any exception is logged and yields null.
     */
    private static Manager createManager(String url, String username, String password,
            String userAgent, boolean ignoreSslErrors, int authentication) {
        Manager result = null;

        try {
            Settings settings = new Settings();

            URL _url = new URL(url);
            String host = _url.getHost();
            int port = _url.getPort();
            String scheme = _url.getProtocol();

            if (port != -1)
                host += ":" + port;

            settings.setDomain(host);
            settings.setUserName(username);
            settings.setPassword(password);
            settings.setUserAgent(userAgent);
            settings.setSslEnabled(scheme.equals("https"));
            settings.setServiceDiscoveryType(0);
            settings.setResponseType(4);
            settings.setIgnoreSslErrors(ignoreSslErrors);
            settings.setAuthentication(authentication);
            settings.setRequestTimeout(HTTP_SOCKET_TIMEOUT_SECONDS * 1000);
            settings.setReuseConnection(true);
            result = new Manager(settings);
        } catch (Exception e) {
            Log.e(TAG, "Error instantiating REST  Manager", e);

        }

        return result;
    }

    /**
     * Being synchronized keeps two threads with the same key from each creating a Manager. A
     * failed creation is not cached, so the next call tries again.
     */
    private synchronized Manager getRestManager(String url, String username, String password,
            String userAgent) {
        Manager result = null;
        String key = calcRequestKey(url, username, password, userAgent);

        if (key != null) {
            result = restPool.get(key);
            if (result == null) {
                result = createManager(url, username, password, userAgent,
                        allowAllHttpsCertificates, 0);
                if (result != null)
                    restPool.put(key, result);
            }
        }

        return result;
    }

    private byte[] sendRequest(Manager rest, int method, String location, String body,
            String bwProtocolVersion, final Map<String, String> httpHeaders) throws HttpXsiException,
            XsiRequestException {

        // Written by the callback thread and read after the second acquire. A semaphore release
        // happens-before the following acquire, so the fields are visible without volatile.
        final RequestResult response = new RequestResult();
        byte[] result = null;
        String file = getUrlFile(location);
        if ((file == null) || (rest == null)) {
            throw new HttpXsiException(400, "Bad request");
        }

        String contentType = null;
        HashMap<String, String> headers = null;

        // Set up the semaphore for the asynchronous bridge
        final Semaphore lock = new Semaphore(1);

        // Without a protocol version, headers stays null and no extra header is sent.
        if (bwProtocolVersion != null) {
            headers = new HashMap<String, String>();
            headers.put("X-BroadWorks-Protocol-Version", bwProtocolVersion);
        }

        try {
            if (method == 3 || method == 4) {
                contentType = "application/xml; charset=UTF-8";
            }

            lock.acquire();

            boolean success = rest.sendRequest(file, headers, body, contentType, method,
                new IResultCallback() {
                    @Override
                    public void onRequestFinished(int errorCode, Variant data, int code, Map<String, String> headers) {

                        // A nonzero errorCode is converted to an exception here, and the caller
                        // rethrows it after waking.
                        if (errorCode != 0) {
                            response.m_exception = handleErrorCode(errorCode, data);

                        } else {
                            try {
                                // A Variant of type 0 is treated as having no body, so the caller
                                // gets null.
                                response.m_response = data.getType() == 0 ? null : data.getRawData();

                                // Headers are copied only when the caller passed a map
                                // (postUVSRoom). Any exception here is swallowed, leaving the
                                // result as whatever was set before it.
                                if (httpHeaders != null)
                                    httpHeaders.putAll(headers);
                            } catch (Exception e) {
                                // Do nothing
                            }
                        }

                        lock.release();
                    }

                    // Tries to decode the error payload as text. The permit is released by the
                    // caller after this returns, so the waiting thread never wakes before the
                    // exception is stored.
                    private Exception handleErrorCode(int errorCode, Variant errorMessage) {
                        Exception except = null;
                        String message = null;

                        Log.e(TAG, errorCode + " " + errorMessage);

                        try {
                            message = new String(errorMessage.getRawData());
                        } catch (Exception e) {
                            // Do nothing
                        }

                        // Error code 3 means the credentials were rejected
                        if (3 == errorCode) {
                            // The listener is told before the exception reaches the caller.
                            reportUnauthorized();
                            except = new UnauthorizedXsiException();
                        } else if (message != null) {
                            // The message is run through XsiParser. If checkXsiResponse throws
                            // XsiRequestException, that exception is kept. If it passes, or
                            // parsing fails some other way, an HttpXsiException carrying errorCode
                            // and the text is built.
                            try {
                                Reader reader = new StringReader(message);
                                XsiParser parser = new XsiParser();
                                parser.checkXsiResponse(reader);
                                except = new HttpXsiException(errorCode, message);
                            } catch (XsiRequestException e) {
                                except = e;
                            } catch (Exception e) {
                                except = new HttpXsiException(errorCode, message);
                            }
                        } else {
                            // There is no readable payload, so only the code is kept, with a
                            // generic message.
                            except = new HttpXsiException(errorCode, "Network error");
                        }

                        return except;
                    }
                });

            // When the manager reports failure while the permit is still held, the permit is
            // handed back so the next acquire does not wait for a callback. Both RequestResult
            // fields then stay null and the method returns null.
            if (!success && lock.availablePermits() == 0)
                lock.release();

            lock.acquire();

            // Declared exception types are rethrown as they are. Anything else is logged and
            // wrapped with code -1.
            if (response.m_exception != null) {
                if (response.m_exception instanceof HttpXsiException)
                    throw (HttpXsiException) response.m_exception;
                else if (response.m_exception instanceof XsiRequestException)
                    throw (XsiRequestException) response.m_exception;
                else {
                    Log.e(TAG, "request failed", response.m_exception);
                    throw new HttpXsiException(-1, response.m_exception.getMessage());
                }
            } else {
                result = response.m_response;
            }

        } catch (InterruptedException e) {
            // Restores the interrupt flag that acquire cleared before reporting the interruption
            // as an HttpXsiException.
            Thread.currentThread().interrupt();
            throw new HttpXsiException(-1, "Interrupted");
        }

        return result;
    }

    /**
     * Called from the callback thread. It locks this retriever, and the listener is optional.
     */
    private synchronized void reportUnauthorized() {
        if (listener != null)
            listener.onAuthenticationFailed();
    }

    /**
     * Holds exactly one outcome per request: a body, which may be null, or an exception.
     */
    private static class RequestResult {
        byte[] m_response = null;
        Exception  m_exception = null;
    }
}
