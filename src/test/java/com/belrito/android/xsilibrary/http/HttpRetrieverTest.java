/*
 * Drives HttpRetriever against a com.sun.net.httpserver server bound to a loopback port the system
 * picks, with one retriever shared by all calls of a test. One handler serves every path. It
 * records the method, Content-Type and body of the latest request in lastRequest and answers 200
 * with "answer to <METHOD>". For /error, /broken, /unavailable and /denied it answers 404, 500,
 * 503 or 401 instead. The retriever's third constructor argument is a callback that counts
 * authentication failures, which the 401 case checks. After each test the retriever is released
 * before the server stops.
 */
package com.belrito.android.xsilibrary.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belrito.android.xsilibrary.exception.HttpXsiException;
import com.belrito.android.xsilibrary.exception.UnauthorizedXsiException;
import com.belrito.android.xsilibrary.exception.XsiRequestException;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** HttpRetriever as a library, against a small local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class HttpRetrieverTest {

    private HttpServer server;
    private String base;
    /**
     * Written by the server's handler and read by the test after the call returns, in the form
     * "METHOD content-type body", e.g. "PUT application/xml; charset=UTF-8 <a/>".
     */
    private String lastRequest;
    /**
     * JUnit builds a new test instance for each test method, so this counter starts at 0 in every
     * test.
     */
    private int authenticationFailures;
    /**
     * The lambda bumps the field of this instance, so failures are counted per test.
     */
    private final HttpRetriever retriever = new HttpRetriever("test-agent", false, () -> authenticationFailures++);

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, read back when base is built. A backlog of 0
        // takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The request body is read in full before the answer is sent, so bodies sent by PUT
            // and POST appear in the record.
            lastRequest = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int status = 200;
            String body = "answer to " + exchange.getRequestMethod();
            if (path.equals("/error")) {
                status = 404;
                body = "<ErrorInfo><summary>No such user</summary><errorCode>4008</errorCode></ErrorInfo>";
            } else if (path.equals("/broken")) {
                status = 500;
                body = "broken";
            } else if (path.equals("/unavailable")) {
                status = 503;
                body = "<html><body>Service unavailable</body></html>";
            } else if (path.equals("/denied")) {
                // A 401 keeps the default "answer to <METHOD>" body.
                status = 401;
            }
            // Every answer, errors included, carries this Location header. postUVSRoom's test
            // reads it from a 200 answer.
            exchange.getResponseHeaders().set("Location", "http://rooms.example/room/7");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count, so the Content-Length
            // matches what is written.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Runs after every test, passing or failing, so the retriever is released before the
        // server goes away.
        retriever.release();
        server.stop(0);
    }

    /**
     * Reads only the first line, since every answer body here is a single line.
     */
    private static String read(Reader reader) throws Exception {
        return new BufferedReader(reader).readLine();
    }

    @Test
    public void putAndPostSendTheBodyWithItsContentType() throws Exception {
        // The content type checked is the one the retriever itself puts on the XML body; the last
        // argument is passed as null.
        assertEquals("answer to PUT", read(retriever.put(base + "/a", "u", "p", "<a/>", null)));
        assertEquals("PUT application/xml; charset=UTF-8 <a/>", lastRequest);
        assertEquals("answer to POST", read(retriever.post(base + "/a", "u", "p", "<b/>", null)));
        assertEquals("POST application/xml; charset=UTF-8 <b/>", lastRequest);
    }

    @Test
    public void postUVSRoomReturnsTheLocationHeader() throws Exception {
        // The result is the Location header of the answer, not its body.
        assertEquals("http://rooms.example/room/7", retriever.postUVSRoom(base + "/rooms", "u", "p", "<room/>", "19.0"));
    }

    @Test
    public void getConfigAsHttpEntityReadsTheBody() throws Exception {
        assertEquals("answer to GET", read(retriever.getConfigAsHttpEntity(base + "/config.xml", "u", "p")));
    }

    @Test
    public void failingAnswersBecomeExceptions() throws Exception {
        // Each failing status maps to its own outcome. A 404 with an ErrorInfo body yields
        // XsiRequestException carrying the summary text. 500 and 503 yield HttpXsiException with
        // the status. 401 yields UnauthorizedXsiException after the failure callback has run
        // exactly once.
        try {
            retriever.get(base + "/error", "u", "p", null);
            fail();
        } catch (XsiRequestException e) {
            assertEquals("No such user", e.getMessage());
        }
        try {
            retriever.delete(base + "/broken", "u", "p", null);
            fail();
        } catch (HttpXsiException e) {
            assertEquals(500, e.getStatusCode());
        }
        try {
            retriever.delete(base + "/unavailable", "u", "p", null);
            fail();
        } catch (HttpXsiException e) {
            assertEquals(503, e.getStatusCode());
        }
        try {
            retriever.get(base + "/denied", "u", "p", null);
            fail();
        } catch (UnauthorizedXsiException e) {
            assertEquals(1, authenticationFailures);
        }
    }

    @Test
    public void requestsFailWhileTheNetworkIsUnavailable() throws Exception {
        // delete gives true on a 200 answer.
        assertTrue(retriever.delete(base + "/a", "u", "p", null));
        // While the network is marked unavailable, delete throws HttpXsiException with "Network
        // error". After networkAvailable() the same call succeeds again.
        retriever.networkUnavailable();
        try {
            retriever.delete(base + "/a", "u", "p", null);
            fail();
        } catch (HttpXsiException e) {
            assertEquals("Network error", e.getMessage());
        }
        retriever.networkAvailable();
        assertTrue(retriever.delete(base + "/a", "u", "p", null));
    }
}
