// Stand-in for the certificate-pinning socket factory HttpClientFactory builds; compiles only, pins nothing.
package unnamed;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class PinningSocketFactory extends SSLSocketFactory {

	public PinningSocketFactory() throws GeneralSecurityException {
		super((KeyStore) null);
	}
}
