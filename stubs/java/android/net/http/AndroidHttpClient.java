/*
 * Stand-in for Android's own android.net.http.AndroidHttpClient, which left the platform and
 * which no registry serves. It holds only what Utils.checkIfURLExists calls and hands the
 * request on to Apache httpclient 4.5.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public final class AndroidHttpClient {

	private final DefaultHttpClient client = new DefaultHttpClient();

	/**
	 * userAgent is ignored in this stub, unlike Android's AndroidHttpClient, which sets it as the
	 * User-Agent of its requests.
	 */
	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient();
	}

	public HttpParams getParams() {
		return client.getParams();
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	public void close() {
		client.getConnectionManager().shutdown();
	}
}
