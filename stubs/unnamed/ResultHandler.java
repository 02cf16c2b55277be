// Stand-in for the PayPal-internal handler of request errors the unnamed/ delay tasks call; compiles only.
package unnamed;

import android.app.Activity;

public class ResultHandler {

	public static void handleError(Activity activity, RequestError error, int first, int second, int third) {
	}
}
