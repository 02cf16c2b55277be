// Stand-in for the PayPal-internal callback LoginServiceConnection hands to the service; compiles only.
package unnamed;

public class LoginConnectedCallback {

	public LoginConnectedCallback(LoginServiceConnection connection) {
	}
}
