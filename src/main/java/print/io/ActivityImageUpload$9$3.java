package print.io;

import print.io.beans.ProductVariants;
import print.io.beans.productvariants.ProductVariant;

import unnamed.ApiCallback;
import unnamed.ImageUriValidator;
import unnamed.RestRequests;

class ActivityImageUpload$9$3 extends ApiCallback<ProductVariants> {
	
	final ActivityImageUpload$9 runnable;
	
	ActivityImageUpload$9$3(ActivityImageUpload$9 outer) {
		runnable = outer;
	}

	@Override
	public void onSuccess(ProductVariants productVariants) {
		if (ImageUriValidator.isNotEmpty(this.runnable.variantSku)) {
			this.runnable.activity.productVariant = ProductVariant.findBySku(productVariants.getProductVariants(), this.runnable.variantSku);
		} else {
			// Without a SKU the first variant is taken, so the response must hold at least one
			// variant.
			this.runnable.activity.productVariant = ((ProductVariant) productVariants.getProductVariants().get(0));
		}
		// Build info needs the chosen variant's SKU, so it is requested here rather than in run().
		RestRequests.loadProductBuildInfo(this.runnable.activity.productVariant.getSku(), this.runnable.activity.playbackController, this.runnable.activity, new ActivityImageUpload$9$3$1(this));
	}
}
