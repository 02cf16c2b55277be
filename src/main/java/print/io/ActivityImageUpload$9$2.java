package print.io;

import java.util.ArrayList;

import print.io.beans.Product;

import unnamed.ApiCallback;

class ActivityImageUpload$9$2 extends ApiCallback<ArrayList<Product>> {
	
	final ActivityImageUpload$9 runnable;
	
	ActivityImageUpload$9$2(ActivityImageUpload$9 outer) {
		runnable = outer;
	}

	@Override
	public void onSuccess(ArrayList<Product> result) {
		// May be null when no product matches; onBatchSuccess checks for that.
		this.runnable.activity.product = Product.findById(result, this.runnable.productId);
	}
}
