// Stand-in for the async HTTP client HttpClientFactory configures (its obfuscated name kept); compiles only.
package unnamed;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;

public class eldc {

	// Stands in for the wrapped Apache HttpClient, which this Android build no longer carries.
	public interface Client {
		HttpParams getParams();
	}

	public void a(int timeout) {
	}

	public void a(String userAgent) {
	}

	public Client a() {
		return null;
	}

	public void a(SSLSocketFactory socketFactory) {
	}
}
