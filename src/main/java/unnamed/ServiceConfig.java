/*
 * Contract for a remote service's base URL, key, secret, token and enabled flag.
 */
package unnamed;

public interface ServiceConfig {

    String getBaseUrl();
    String getApiKey();
    String getSecret();
    String getToken();

    boolean isEnabled();
}
