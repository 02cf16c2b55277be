package unnamed;

import java.security.GeneralSecurityException;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;

/**
 * A factory for HTTP clients with common settings and configuration.
 */
public class HttpClientFactory {

	private static final String TAG = HttpClientFactory.class.getSimpleName();

	public static eldc createAsyncClient(int networkTimeout, boolean isTrustAll, boolean useSslPinning, String userAgent) {

		new StringBuilder().append("Creating async client.").append("  networkTimeout=").append(networkTimeout).append(", isTrustAll=").append(isTrustAll)
				.append(", useSslPinning=").append(useSslPinning).append(", userAgent=").append(userAgent);

		eldc asyncHttpClient = new eldc();
		asyncHttpClient.a(networkTimeout);
		asyncHttpClient.a(userAgent);

		HttpParams params = asyncHttpClient.a().getParams();
		// The expect-continue handshake stays on unless isTrustAll is set.
		params.setParameter("http.protocol.expect-continue", !isTrustAll);

		// Pinning applies only when isTrustAll is false; isTrustAll takes precedence over
		// useSslPinning.
		try {
			if (isTrustAll) {
				asyncHttpClient.a(SSLSocketFactory.getSocketFactory());
			} else if (useSslPinning) {
				asyncHttpClient.a(new PinningSocketFactory());
			} else {
				asyncHttpClient.a(SSLSocketFactory.getSocketFactory());
			}
		} catch (GeneralSecurityException e) {
			// Socket factory setup failures are rethrown unchecked, so callers have no checked
			// exception to handle.
			throw new RuntimeException(e);
		}

		return asyncHttpClient;
	}
}
