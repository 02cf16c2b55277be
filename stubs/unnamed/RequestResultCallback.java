// Stand-in for the PayPal-internal callback the unnamed/ delay tasks implement; compiles only.
package unnamed;

public interface RequestResultCallback {

	void proceed();

	void handleResult(RequestError error);
}
