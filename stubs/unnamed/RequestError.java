// Stand-in for the PayPal-internal request error that RequestResultCallback receives; compiles only.
package unnamed;

public class RequestError {
}
