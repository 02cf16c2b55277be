package print.io;

import print.io.beans.productvariants.ProductBuildInfoResponse;

import unnamed.ApiCallback;

class ActivityImageUpload$9$3$1 extends ApiCallback<ProductBuildInfoResponse> {
	
	final ActivityImageUpload$9$3 parent;
	
	ActivityImageUpload$9$3$1(ActivityImageUpload$9$3 parent) {
		this.parent = parent;
	}

	@Override
	public void onSuccess(ProductBuildInfoResponse productBuildInfoResponse) {
		// This is the last of the three fields onBatchSuccess requires before loading.
		this.parent.runnable.activity.productBuildInfo = productBuildInfoResponse;
	}
}
