package print.io;

import unnamed.ImageUriValidator;
import unnamed.RestRequests;

class ActivityImageUpload$9 implements Runnable {
	int productId;
	String variantSku;
	final ActivityImageUpload activity;
	ActivityImageUpload$9(ActivityImageUpload upload) {
		activity=upload;
	}
	@Override
	public void run() {
		this.activity.prepareLoading();
		// When product options were skipped, a missing SKU is allowed and the first variant is
		// used later.
		final boolean isMxSelected = this.activity.getIntent().getBooleanExtra("PRODUCT_OPTIONS_SKIPPED", false);
		this.productId = this.activity.getIntent().getIntExtra("PRODUCT_ID", -1);
		// -1 is the default returned when PRODUCT_ID is absent.
		if (this.productId == -1) {
			ActivityImageUpload.logger.error("Product ID must be defined for this activity.");
			this.activity.finish();
			return;
		}
		this.variantSku = this.activity.getIntent().getStringExtra("PRODUCT_VARIANT_SKU");
		if (!isMxSelected && ImageUriValidator.isEmpty(this.variantSku)) {
			ActivityImageUpload.logger.error("Product variant SKU must be defined.");
			this.activity.finish();
			return;
		}
		// The batch callback must exist before the requests that register with it; execute() runs
		// last, after all requests are queued.
		this.activity.playbackController = new ActivityImageUpload$9$1(this, this.activity);
		RestRequests.loadAllProducts(this.activity.playbackController, this.activity, new ActivityImageUpload$9$2(this));
		RestRequests.loadProductVariants(this.productId, this.activity.playbackController, this.activity, new ActivityImageUpload$9$3(this));
		this.activity.playbackController.execute();
	}
}
