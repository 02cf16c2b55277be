package print.io;

import unnamed.BatchFetchCallback;

class ActivityImageUpload$9$1 extends BatchFetchCallback {
	
	final ActivityImageUpload$9 runnable;
	
	ActivityImageUpload$9$1(ActivityImageUpload$9 outer, ActivitySideMenu mainActivity) {
		super (mainActivity);
		runnable = outer;
	}

	@Override
	public void onBatchSuccess() {
        // All three fields are filled by the separate request callbacks; loading starts only when
        // every one arrived, otherwise the error is logged and the screen stays.
        if ((this.runnable.activity.product != null) && (this.runnable.activity.productVariant != null) && (this.runnable.activity.productBuildInfo != null)) {
            ActivityImageUpload.logger.info("Data fatched successfully.");

            this.runnable.activity.loading = true;
            this.runnable.activity.updatePicasaButton();
          }
        else ActivityImageUpload.logger.error("Something was not fetched by batch API call.");
	}

	@Override
	public void onBatchFailure() {
		// A failed batch closes the screen.
		runnable.activity.finish();
	}
}
