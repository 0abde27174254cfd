/*
 * Runs the network clients against a local HTTP server that each test starts on a free port and
 * stops afterwards. The server records every request as its method plus the decoded query, or the
 * body when there is no query, and answers 404 for /missing, a non-JSON body for /text, and fixed
 * JSON otherwise. The tests compare the result code and data each client reports, along with what
 * the server received.
 */
package com.welrano.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.welrano.WelraNoPlatform;
import com.welrano.utils.PTNetworkUtil;
import com.welrano.utils.network.HttpCallBack;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {

	private HttpServer server;
	private String base;
	private final List<String> received = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		WelraNoPlatform.init(RuntimeEnvironment.getApplication());
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			// The handler runs on a server thread while the test reads on its own, so received is
			// guarded.
			synchronized (received) {
				// GET params arrive in the query and POST params in the body. Either way the
				// decoded record reads like "POST name=a b&c".
				received.add(exchange.getRequestMethod() + " " + URLDecoder.decode(query == null ? body : query, "UTF-8"));
			}
			String path = exchange.getRequestURI().getPath();
			int status = path.equals("/missing") ? 404 : 200;
			// The JSON answer carries ret -104, data.user_id 7 and code 0. The default client
			// reports ret as its code, while the URL-connection client reports 0 and hands back
			// the whole body as data.
			String answer = path.equals("/text") ? "not json" : "{\"ret\":-104,\"data\":{\"user_id\":\"7\"},\"code\":0}";
			byte[] bytes = answer.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private PTResponse.PTResult send(PTNetworkClient client, String path, String method) throws Exception {
		// The callback arrives on another thread, so send waits up to 15 seconds for the first
		// result and returns null on timeout.
		final BlockingQueue<PTResponse.PTResult> results = new ArrayBlockingQueue<PTResponse.PTResult>(2);
		PTRequest request = new PTRequest();
		request.setRequestAddress(base + path);
		if (method != null) {
			request.setRequestMethod(method);
		}
		// The value holds a space and an ampersand, which the client must encode so that the
		// server decodes it back to "a b&c".
		request.addParam("name", "a b&c");
		request.setResponse(new PTResponse() {
			@Override
			public void onResponse(PTResult result) {
				results.add(result);
			}
		});
		client.connect(request);
		return results.poll(15, TimeUnit.SECONDS);
	}

	@Test
	public void defaultClientReadsRetAndDataAndMapsFailures() throws Exception {
		PTResponse.PTResult ok = send(PTNetworkClientFactory.newClient(), "/api", null);
		assertEquals(-104, ok.getCode());
		assertEquals("7", ok.getData().getString("user_id"));
		assertEquals("POST name=a b&c", received.get(0));

		PTNetworkClient client = PTNetworkClientFactory.newClient();
		for (int i = 0; i < 3; i++) { // one client: each answer gives its pooled connection back
			PTResponse.PTResult missing = send(client, "/missing", null);
			// An HTTP 404 is reported as code 4 with no data.
			assertEquals(4, missing.getCode());
			assertNull(missing.getData());
		}

		// A body that is not JSON gives code 6, the same as for the URL-connection client below.
		assertEquals(6, send(PTNetworkClientFactory.newClient(), "/text", null).getCode());
	}

	@Test
	public void urlConnectionClientGetsWithParamsAndKeepsWholeBody() throws Exception {
		PTResponse.PTResult result = send(new PTNetworkClientURLConnection(), "/bi", "GET");
		assertEquals(0, result.getCode());
		assertEquals(-104, result.getData().getInt("ret"));
		assertEquals("GET name=a b&c", received.get(0));
		assertEquals(6, send(new PTNetworkClientURLConnection(), "/text", "GET").getCode());
	}

	@Test
	public void networkUtilPostsFormAndCallsBackOnce() throws Exception {
		final List<String> calls = new ArrayList<String>();
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("token", "x=1");
		PTNetworkUtil.init(RuntimeEnvironment.getApplication()).URL(base + "/text").POST(params, new HttpCallBack<String>() {
			public void onFailure(String error) {
				calls.add("failure");
			}

			public void onSuccess(String body) {
				calls.add(body);
			}
		});
		// The callbacks are posted to the main looper, so the loop keeps idling it until a call
		// arrives or 15 seconds pass.
		long end = System.currentTimeMillis() + 15000;
		while (calls.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Waiting and idling once more lets any second callback land in calls. The assertion then
		// requires exactly one call, a success carrying the raw body.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[not json]", calls.toString());
		// The value "x=1" must be encoded in the form, so that the decoded record reads
		// "token=x=1".
		assertEquals("POST token=x=1", received.get(0));
	}
}
