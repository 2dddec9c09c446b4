/*
 * Runs HttpRequest against a loopback HttpServer and checks the answers the native side gets,
 * which NativeSdk.calls records as "httpRequestFinished ptr status code data" lines. The server
 * handler logs each request's method, X-A header and body into seen. It replies with BIG followed
 * by the echoed body, sends 404 on /none, and holds /slow until the hold latch opens. Requests
 * finish on other threads, so answer polls the recorded calls instead of reading them once.
 */
package com.qualerex.tool;

import static org.junit.Assert.*;

import com.qualerex.SdkReset;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import nativesdk.NativeSdk;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
	/**
	 * In UTF-8 BIG takes 1 + 600 * 2 = 1201 bytes, so the expected strings only match if no
	 * two-byte character is split where the reads meet.
	 */
	static final String BIG = "x" + "\u00e9".repeat(600); // 2-byte chars across the 1024-byte read chunks
	/**
	 * The server's handler threads add to this list while the test thread reads it, hence the
	 * copy-on-write list.
	 */
	final List<String> seen = new CopyOnWriteArrayList<>();
	/**
	 * Opened in tearDown so that no /slow handler stays blocked past its test.
	 */
	final CountDownLatch hold = new CountDownLatch(1);
	HttpServer srv;

	@Before
	public void setUp() throws Exception {
		SdkReset.init("QUALEREX");
		// Port 0 lets the system pick a free port, and backlog 0 takes the system default.
		srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		srv.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath(), body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			seen.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-A") + " " + body);
			try {
				// Blocking here keeps a request in flight so noAnswerAfterClose can close it
				// midway.
				if (path.equals("/slow")) hold.await();
			} catch (InterruptedException e) {
			}
			byte[] out = (BIG + body).getBytes("UTF-8");
			// The response is sent with a fixed length, and /none gets its 404 with the same body.
			ex.sendResponseHeaders(path.equals("/none") ? 404 : 200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		srv.start();
	}

	@After
	public void tearDown() {
		// Released before stop so that a handler still waiting on /slow can return.
		hold.countDown();
		srv.stop(0);
	}

	HttpRequest req(String path, String ptr) {
		// Absolute URLs are used as given, and paths are joined to the server's address.
		return HttpRequest.createHttpRequest(path.startsWith("http") ? path : "http://127.0.0.1:" + srv.getAddress().getPort() + path, ptr);
	}

	/**
	 * Scans a snapshot of the calls, then sleeps 20 ms, up to tries times; 500 tries gives about
	 * 10 s. Returns null if nothing matches.
	 */
	static String answer(String ptr, int tries) throws InterruptedException {
		for (int i = 0; i < tries; i++, Thread.sleep(20))
			for (String c : NativeSdk.calls.toArray(new String[0]))
				if (c.startsWith("httpRequestFinished " + ptr + " ")) return c;
		return null;
	}

	@Test // GET and POST for the native side, answered through httpRequestFinished
	public void getAndPostAnswerNativeSide() throws Exception {
		req("/a", "p1").get();
		assertEquals("httpRequestFinished p1 200 0 " + BIG, answer("p1", 500));
		HttpRequest r = req("/b", "p2");
		r.setRawHeader("X-A", "v");
		r.post("a=1&b=2");
		assertEquals("httpRequestFinished p2 200 0 " + BIG + "a=1&b=2", answer("p2", 500));
		// The GET sent no X-A header, so getFirst gives null, and its body is empty.
		assertEquals("[GET null , POST v a=1&b=2]", seen.toString());
	}

	@Test // An HTTP error status reports 99 with that status, an unknown host or a refused connection reports 3
	public void errorsReportTheirCodes() throws Exception {
		req("/none", "p3").get();
		// The 404 body is not passed on; the data field stays empty.
		assertEquals("httpRequestFinished p3 404 99 ", answer("p3", 500));
		// an empty label fails in the local resolver, so no DNS query leaves the machine
		req("http://no-such..host.invalid/", "p4").get();
		assertEquals("httpRequestFinished p4 200 3 ", answer("p4", 500));
		// Binding and then closing yields a loopback port with nothing listening, so the
		// connection is refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		req("http://127.0.0.1:" + closed.getLocalPort() + "/", "p6").get();
		assertEquals("httpRequestFinished p6 200 3 ", answer("p6", 500));
	}

	@Test // No answer reaches the native side once close() has returned
	public void noAnswerAfterClose() throws Exception {
		HttpRequest r = req("/slow", "p5");
		r.get();
		// Waits up to about 10 s until the server has received the request.
		for (int i = 0; i < 500 && seen.isEmpty(); i++) Thread.sleep(20);
		assertEquals(1, seen.size());
		r.close();
		hold.countDown();
		// Only about 1 s of polling, since the answer must never come.
		assertNull(answer("p5", 50));
	}
}
