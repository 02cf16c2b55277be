/*
 * Builds an AsyncHttpClient with the given timeout and user agent and picks its SSL socket
 * factory. The pinning factory is used only when trust-all is off and pinning is on; every other
 * case uses the default factory. The expect-continue handshake is turned on exactly when trust-all
 * is off.
 */
package unnamed;

import com.loopj.android.http.AsyncHttpClient;

import java.security.GeneralSecurityException;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;

/**
 * A factory for HTTP clients with common settings and configuration.
 */
public class HttpClientFactory {

	private static final String TAG = HttpClientFactory.class.getSimpleName();

	public static AsyncHttpClient createAsyncClient(int networkTimeout, boolean isTrustAll, boolean useSslPinning, String userAgent) {

		new StringBuilder().append("Creating async client.").append("  networkTimeout=").append(networkTimeout).append(", isTrustAll=").append(isTrustAll)
				.append(", useSslPinning=").append(useSslPinning).append(", userAgent=").append(userAgent);

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setTimeout(networkTimeout);
		asyncHttpClient.setUserAgent(userAgent);

		HttpParams params = asyncHttpClient.getHttpClient().getParams();
		params.setParameter("http.protocol.expect-continue", !isTrustAll);

		try {
			if (isTrustAll) {
				asyncHttpClient.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
			} else if (useSslPinning) {
				asyncHttpClient.setSSLSocketFactory(new PinningSocketFactory());
			} else {
				asyncHttpClient.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
			}
		} catch (GeneralSecurityException e) {
			// Turns the checked security failure from setting up the socket factory into an
			// unchecked one, so callers need not declare it.
			throw new RuntimeException(e);
		}

		return asyncHttpClient;
	}
}
