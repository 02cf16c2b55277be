// Stand-in for the PayPal-internal request error that ResultCallback2 receives; compiles only.
package unnamed;

public class RequestError {
}
