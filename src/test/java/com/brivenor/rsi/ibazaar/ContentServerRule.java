/*
 * JUnit rule that starts a ContentServer on stubs/content before each test and, after it, stops
 * the server and clears any process-wide ResponseCache a test installed. Tests can stop the server
 * early to get an outage, install the main-thread guard, and poll with waitFor while background
 * work finishes.
 */
package com.brivenor.rsi.ibazaar;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.NetworkOnMainThreadException;
import android.os.Looper;

import contentserver.ContentServer;

import java.io.File;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/** Runs the content server stand-in (stubs/) on the port the app's listoff_url names. */
public class ContentServerRule extends ExternalResource {

	private ContentServer server;

	@Override
	protected void before() throws Exception {
		// Reading the port from the app's own resource keeps the server and the app in agreement;
		// a URL with no port gives -1.
		int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.listoff_url)).getPort();
		server = new ContentServer(port, new File("stubs/content"));
	}

	@Override
	protected void after() {
		stop();
		// ResponseCache is global to the JVM, so leaving the guard installed would carry over into
		// later tests.
		ResponseCache.setDefault(null);
	}

	/** Refuses, as Android does, an HttpURLConnection request made on the main thread. */
	void refuseNetworkOnMainThread() {
		// HttpURLConnection asks the default ResponseCache before each request, so get acts as a
		// hook on every request. Returning null lets the request go to the network, and the null
		// from put stores nothing.
		ResponseCache.setDefault(new ResponseCache() {
			@Override
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				if (Looper.myLooper() == Looper.getMainLooper())
					throw new NetworkOnMainThreadException();
				return null;
			}

			@Override
			public CacheRequest put(URI uri, URLConnection connection) {
				return null;
			}
		});
	}

	void stop() {
		if (server != null) {
			server.stop();
		}
		// Setting the field to null makes stop idempotent, so a test's early stop and the rule's
		// after can both call it.
		server = null;
	}

	/** Runs the main looper until the condition holds, for at most 20 s. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 1000 rounds of a 20 ms sleep give the 20 s cap. Idling the main looper in each round
		// lets callbacks posted to the main thread by background work run.
		for (int i = 0; i < 1000; i++) {
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		fail("still waiting after 20 s");
	}
}
