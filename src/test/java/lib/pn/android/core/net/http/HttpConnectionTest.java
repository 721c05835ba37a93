/*
 * These tests run the HTTP client against a local server that is started before each test and
 * stopped after it. Callbacks from the client's threads go into a Recorder queue, and the test
 * thread waits on them by name. The tests cover cookie handling across requests, a closed port,
 * decoding an image, a queued download with progress, a 404, cancelling, and a server that answers
 * the size request but fails the download. HttpManager is a singleton shared by all tests, which
 * is why settings changed here are put back.
 */
package lib.pn.android.core.net.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	private String base;
	/**
	 * 120 KiB, which is 122880 bytes, gives room for at least one progress callback before the
	 * download completes.
	 */
	private final byte[] big = new byte[120 * 1024];
	private final Recorder recorder = new Recorder();

	/** Keeps every callback in arrival order, for the test thread to wait on */
	static class Recorder implements HttpCallback {
		/**
		 * The queue keeps each callback as a pair of its name and its value.
		 */
		final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();

		private void add(String name, Object value) {
			events.add(new Object[] {name, value});
		}

		/**
		 * Each poll waits up to 20 seconds, and events with other names are dropped as it goes, so
		 * a test can skip over callbacks it does not check; an empty wait fails the test.
		 */
		Object await(String name) throws InterruptedException {
			Object[] event;
			while ((event = events.poll(20, TimeUnit.SECONDS)) != null)
				if (event[0].equals(name))
					return event[1];
			throw new AssertionError("no " + name + " callback in time");
		}

		public void onConnectionStart(String url) { add("start", url); }
		public void onConnectionSuccess(Object response) { add("success", response); }
		public void onConnectionResponse(HttpResponseWithUrl url) { add("response", url); }
		public void onSystemError(Exception e) { add("error", e); }
		public void onConnectionFailed(String url) { add("failed", url); }
		public void onDownloadPrepare(String url) { add("prepare", url); }
		public void onDownloadStart(String url) { add("dlstart", url); }
		/**
		 * Only the bytes still left are recorded, so a progress check compares one number.
		 */
		public void onDownloading(DownloadQueue queue) { add("downloading", queue.getTotalBytesLeft()); }
		public void onDownloadCompleted(DownloadedFileInfo file) { add("completed", file); }
		public void onDownloadCancel(DownloadedFileInfo file) { add("cancel", file); }
		public void onDownloadFailed(DownloadedFileInfo file) { add("dlfailed", file); }
	}

	private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	@Before
	public void startServer() throws IOException {
		// The fixed seed of 7 gives the download body the same bytes on every run.
		new Random(7).nextBytes(big);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);

		// Port 0 lets the system pick a free port, and base is then built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			String cookie = exchange.getRequestHeaders().getFirst("Cookie");
			// Every /echo reply sets a session cookie, and the body echoes the method, the request
			// body and the Cookie header sent.
			exchange.getResponseHeaders().add("Set-Cookie", "session=abc; Path=/");
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			reply(exchange, 200, (exchange.getRequestMethod() + " " + body + " " + cookie).getBytes("UTF-8"));
		});
		server.createContext("/image.png", exchange -> reply(exchange, 200, png.toByteArray()));
		server.createContext("/big.bin", exchange -> reply(exchange, 200, big));
		server.createContext("/missing", exchange -> reply(exchange, 404, new byte[0]));
		AtomicInteger calls = new AtomicInteger();
		// The counter makes the first request succeed with 200 and every later one return 404.
		server.createContext("/once", exchange -> reply(exchange, calls.getAndIncrement() == 0 ? 200 : 404, "gone".getBytes("UTF-8")));
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private HttpConnection connection() {
		return new HttpConnection(new HttpHandler(recorder), 10000);
	}

	@Test
	public void requestsReachTheServerAndKeepCookies() throws Exception {
		connection().get(base + "/echo");
		// The first GET has no cookie yet, so only its prefix is checked.
		assertTrue(((String) recorder.await("success")).startsWith("GET "));
		// The cookie from the reply is now in the shared manager, and the later requests send it
		// back.
		assertEquals("abc", HttpManager.getInstance().getCookiesManager().getCookie("session").getValue());

		connection().post(base + "/echo", "a=1");
		// The server's reply has no newline, so the trailing "\n" comes from how the client builds
		// the response text.
		assertEquals("POST a=1 session=abc\n", recorder.await("success"));
		connection().put(base + "/echo", "b=2");
		assertEquals("PUT b=2 session=abc\n", recorder.await("success"));
		connection().delete(base + "/echo");
		// DELETE sends no body, which leaves two spaces between the method and the cookie.
		assertEquals("DELETE  session=abc\n", recorder.await("success"));
		assertNull(HttpManager.getInstance().getCookiesManager().getCookie("other"));
	}

	@Test
	public void closedPortEndsInSystemError() throws Exception {
		// Binding port 0 and closing the socket at once gives a port with no listener.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = socket.getLocalPort();
		socket.close();
		connection().get("http://127.0.0.1:" + port + "/");
		assertTrue(recorder.await("error") instanceof IOException);

		// Adding to the download queue already contacts the server, so the error shows up before
		// any download starts.
		connection().addDownloadQueue("http://127.0.0.1:" + port + "/f", new File(tmp.getRoot(), "f").getPath());
		assertTrue(recorder.await("error") instanceof IOException);
		HttpManager.getInstance().startDownloads();
		// The failed entry was never queued, so starting downloads brings no callback within a
		// second.
		assertNull(recorder.events.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void getImageGivesABitmap() throws Exception {
		connection().getImage(base + "/image.png");
		Bitmap bitmap = (Bitmap) recorder.await("success");
		assertEquals(3, bitmap.getWidth());
		assertEquals(2, bitmap.getHeight());
	}

	@Test
	public void downloadsQueuedFiles() throws Exception {
		File target = new File(tmp.getRoot(), "big.bin");
		connection().addDownloadQueue(base + "/big.bin", target.getPath());
		assertEquals(base + "/big.bin", recorder.await("prepare"));
		// One connection at a time makes the progress steps predictable; the static setting goes
		// back to 3 in finally, so later tests are not left with 1.
		HttpManager.setMaxConnection(1);
		try {
			HttpManager.getInstance().startDownloads();
			// The first progress report must show 122880 − 51200 = 71680 bytes left, which is 50
			// KiB read.
			assertEquals(big.length - 50 * 1024L, recorder.await("downloading"));
			DownloadedFileInfo info = (DownloadedFileInfo) recorder.await("completed");
			assertEquals(big.length, info.getOriginalFileSize());
			assertEquals(big.length, info.getDownloadedSize());
			assertArrayEquals(big, Files.readAllBytes(target.toPath()));
		} finally {
			HttpManager.setMaxConnection(3);
		}
	}

	@Test
	public void missingFileFailsAndQueuedDownloadCanBeCancelled() throws Exception {
		connection().addDownloadQueue(base + "/missing", new File(tmp.getRoot(), "m").getPath());
		// A 404 while queuing is reported through onConnectionFailed with the URL.
		assertEquals(base + "/missing", recorder.await("failed"));

		// The query string makes this URL different from any other test's download, while the
		// server still serves /big.bin.
		String url = base + "/big.bin?cancel";
		connection().addDownloadQueue(url, new File(tmp.getRoot(), "c.bin").getPath());
		assertEquals(url, recorder.await("prepare"));
		DownloadQueue queue = HttpManager.getInstance().getQueue();
		// The queued entry already knows the full size before startDownloads, because it was sized
		// when it was added.
		assertEquals(big.length, queue.findInfoByUrl(url).getOriginalFileSize());
		HttpManager.getInstance().cancelDownload(url);
		// After cancelDownload the entry is gone from the queue, and starting downloads afterwards
		// brings no callback.
		assertNull(queue.findInfoByUrl(url));
		HttpManager.getInstance().startDownloads();
		assertNull(recorder.events.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void errorStatusAfterSizingKeepsTheTarget() throws Exception {
		File target = tmp.newFile("kept.txt");
		Files.write(target.toPath(), "old".getBytes("UTF-8"));
		// /once gives 200 for the size request made while queuing and 404 for the download itself.
		connection().addDownloadQueue(base + "/once", target.getPath());
		HttpManager.getInstance().startDownloads();
		// The value passed to onDownloadFailed compares equal to the target File.
		assertEquals(target, recorder.await("dlfailed"));
		assertNull(recorder.events.poll(1, TimeUnit.SECONDS));
		// The failed download leaves the existing file's "old" content untouched.
		assertEquals("old", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
	}
}
