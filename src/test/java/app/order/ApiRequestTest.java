/*
 * Exercises ApiRequest against a local HttpServer. The handler records the last method and body.
 * It answers /json with a nested object and status 201, /empty with an empty object, and any other
 * path with non-JSON text, always adding a repeated X-Two header. The tests cover the asynchronous
 * start with its main-thread callback, the synchronous performRequest for form posts and parse
 * fallbacks, and the status left when the port is closed.
 */
package app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    private HttpServer server;
    private String base;
    private String lastBody;
    private String lastMethod;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastMethod = exchange.getRequestMethod();
            lastBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            // The /json body holds a nested object so that the flattened field for "n" can be
            // checked as its JSON text.
            String body = path.equals("/json") ? "{\"a\":\"1\",\"n\":{\"x\":2}}" : path.equals("/empty") ? "{}" : "plain \"text\"";
            exchange.getResponseHeaders().add("X-Two", "a");
            exchange.getResponseHeaders().add("X-Two", "b");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(path.equals("/json") ? 201 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getFlattensJsonJoinsHeadersAndCallsBackOnMainThread() {
        ApiRequest request = new ApiRequest();
        request.prepareRequest(base + "json", new HashMap(), new HashMap(), null, "GET");
        final boolean[] called = {false};
        request.setCallback(() -> {
            called[0] = Looper.myLooper() == Looper.getMainLooper();
            return null;
        });
        request.start();
        // The callback is asserted to run on the main looper, so the loop idles that looper and
        // sleeps, for up to 100 rounds, until the callback has fired.
        for (int i = 0; i < 100 && !called[0]; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException e) { }
        }
        assertTrue(called[0]);
        assertEquals("GET", lastMethod);
        assertEquals(201, request.statusCode);
        assertEquals("{\"a\":\"1\",\"n\":{\"x\":2}}", request.responseBody);
        assertEquals("1", request.responseFields.get("a"));
        assertEquals("{\"x\":2}", request.responseFields.get("n"));
        // Header names are looked up in lower case, and repeated values are joined with "|*|".
        assertEquals("a|*|b", request.responseHeaders.get("x-two"));
    }

    @Test
    public void postSendsFormBodyAndNonJsonIsE44() throws Exception {
        Map params = new LinkedHashMap();
        params.put("a", "1");
        params.put("b", "x y");
        ApiRequest request = new ApiRequest();
        request.postRequest(base + "text", params, new HashMap(), null);
        request.performRequest();
        assertEquals("POST", lastMethod);
        // Parameters go out in LinkedHashMap order, and the space in "x y" arrives unencoded.
        assertEquals("a=1&b=x y", lastBody);
        assertEquals(200, request.statusCode);
        // A body that is not JSON is reported as status "e44" with the raw text as the error, both
        // in responseFields and in resultJson.
        assertEquals("e44", request.responseFields.get("status"));
        assertEquals("plain \"text\"", request.responseFields.get("error"));
        assertEquals("plain \"text\"", new JSONObject(request.resultJson).getString("error"));

        ApiRequest empty = new ApiRequest();
        empty.prepareRequest(base + "empty", new HashMap(), new HashMap(), null, "GET");
        empty.performRequest();
        // An empty JSON object parses without that fallback, so no status field appears.
        assertEquals(null, empty.responseFields.get("status"));
    }

    @Test
    public void closedPortLeavesMinus66() throws Exception {
        // Stopping the server first makes the connection fail, which ApiRequest reports as -66 in
        // both statusCode and the status field.
        server.stop(0);
        ApiRequest request = new ApiRequest();
        request.prepareRequest(base + "json", new HashMap(), new HashMap(), null, "GET");
        request.performRequest();
        assertEquals(-66, request.statusCode);
        assertEquals("-66", request.responseFields.get("status"));
    }
}
