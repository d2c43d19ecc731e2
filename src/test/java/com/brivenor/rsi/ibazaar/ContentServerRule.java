package com.brivenor.rsi.ibazaar;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import contentserver.ContentServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/** Runs the content server stand-in (stubs/) on the port the app's listoff_url names. */
public class ContentServerRule extends ExternalResource {

	private ContentServer server;

	@Override
	protected void before() throws Exception {
		int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.listoff_url)).getPort();
		server = new ContentServer(port, new File("stubs/content"));
	}

	@Override
	protected void after() {
		stop();
	}

	void stop() {
		if (server != null) {
			server.stop();
		}
		server = null;
	}

	/** Runs the main looper until the condition holds, for at most 20 s. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		fail("still waiting after 20 s");
	}
}
