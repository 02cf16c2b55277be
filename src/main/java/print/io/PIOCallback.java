/*
 * Interface the host app implements to hear of cart count changes and completed orders.
 */
package print.io;

import print.io.beans.CallbackInfo;

/**
 * Host callback given to PIO.start: told of cart size changes and finished orders.
 */
public interface PIOCallback {

	void onCartChange(int cartItemsCount);

	void onOrderComplete(CallbackInfo callbackInfo);
}
