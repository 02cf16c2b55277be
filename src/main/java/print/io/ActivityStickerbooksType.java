/*
 * Lets the user choose a stickerbook type, one tile per product variant, and passes the chosen
 * variant to photo selection after an information dialog. Each resume calls loadData, which
 * fetches the product list and the product's variants in one batch. For the STICKERBOOKS product
 * with exactly one variant it skips the choice, goes straight to photo selection and closes
 * itself. Otherwise showVariants builds the tiles; a tile click stores the variant in
 * selectedVariant, highlights it and opens the dialog whose dismissal starts the next step.
 */
package print.io;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import print.io.beans.Product;
import print.io.beans.ProductVariants;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductVariant;
import print.io.imageloader.MyImageView;

import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.BatchFetchCallback;
import unnamed.DialogUtil;
import unnamed.InformationDialog;
import unnamed.Logger;
import unnamed.RequestCallback;
import unnamed.RestRequests;

public class ActivityStickerbooksType extends ActivitySideMenu{

	static final Logger LOG = new Logger(ActivityStickerbooksType.class);

	private View selectedView;
	Product product = null;

	boolean dataLoaded;
	BatchFetchCallback fetchTask;
	ArrayList<ProductVariant> productVariants;

	/**
	 * Last tile clicked; the dismiss callback reads it only when the dialog closes, so it is set
	 * before the dialog opens.
	 */
	private ProductVariant selectedVariant;

	private View.OnClickListener typeClickListener = new View.OnClickListener() {
		// Copies every extra this activity was started with, then adds the product id and SKU, so
		// values from the caller also reach the photo step.
		private InformationDialog.OnDismissListener photoLimitCallback = new InformationDialog.OnDismissListener() {
			@Override public void onDismissed() {
				Intent intent = new Intent();
				intent.putExtras(ActivityStickerbooksType.this.getIntent().getExtras());
				intent.putExtra("PRODUCT_ID", product.getId());
				intent.putExtra("PRODUCT_VARIANT_SKU", selectedVariant.getSku());
				PIOActivity.startOrSkipSelectPhotosActivity(ActivityStickerbooksType.this, intent);
			}
		};

		public void onClick(View v) {
			selectedVariant = (ProductVariant)v.getTag();
			// Resource 0 clears the previous highlight, which sits on the tile's image view rather
			// than on the whole tile.
			if(selectedView != null) AppUtils.setBackgroundResourceKeepPadding(selectedView, 0);
			selectedView = v.findViewById(R.id.imageview_image);
			AppUtils.setBackgroundResourceKeepPadding(selectedView, R.drawable.bg_blue_phone_type);

			// The title carries the product name and the variant's maximum image count.
			String title = getString(R.string.number_photo_info, product.getName(), selectedVariant.getMaxImages());
			String message = getString(R.string.number_photo_info_stickerbooks, "126");
			DialogUtil.showInformationDialog(ActivityStickerbooksType.this, message, title, photoLimitCallback);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stickerbooks_type);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An order completed further down closes this step as well and passes RESULT_OK to its
		// caller.
		if(requestCode == Constants.REQUEST_CODE_ORDER && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A cancelled batch leaves dataLoaded false, so the next onResume fetches again.
		if(fetchTask != null && fetchTask.isRunning()) fetchTask.cancel();
	}

	private void loadData() {
		// Once tiles are shown, returning from a later step does not refetch.
		if(dataLoaded) return;

		AppUtils.startThread(new Runnable() {
			int productId;
			ActivityStickerbooksType activity = ActivityStickerbooksType.this;

			public void run() {
				activity.waitForLocaleLoad();
				// A missing PRODUCT_ID extra reads as -1 and ends the activity.
				productId = activity.getIntent().getIntExtra("PRODUCT_ID", -1);
				if(productId == -1) {
					LOG.error("Product ID must be defined for this activity.");
					activity.finish();
					return;
				}
				activity.fetchTask = new BatchFetchCallback(activity){
					@Override
					public void onSuccess() {
						// Both the product and its variants must have arrived; if either is
						// missing the error is only logged and the screen stays empty.
						if(activity.product == null || activity.productVariants == null) {
							LOG.error("Something was not fetched by batch API call.");
							return;
						}
						LOG.info("Data fatched successfully.");
						// A stickerbook with a single variant skips the type selection
						if(productId == PublicConstants.ProductIds.STICKERBOOKS && activity.productVariants.size() == 1) {
							Intent i = new Intent();
							i.putExtra("PRODUCT_ID", activity.product.getId());
							i.putExtra("PRODUCT_VARIANT_SKU", activity.productVariants.get(0).getSku());
							PIOActivity.startOrSkipSelectPhotosActivity(activity, i);
							// Finishing here means going back from photo selection skips a screen
							// that would offer nothing to choose.
							activity.finish();
							return;
						}
						activity.dataLoaded = true;
						activity.showLoadedData();
					}

					@Override
					public void onFailure() {
						activity.finish();
					}
				};

				RestRequests.loadAllProducts(activity.fetchTask, activity, new RequestCallback<ArrayList<Product>>(){
					@Override
					public void onResult(ArrayList<Product> result) {
						activity.product = Product.findById(result, productId);
					}
				});

				RestRequests.loadProductVariants(productId, activity.fetchTask, activity, new RequestCallback<ProductVariants>() {
					@Override
					public void onResult(ProductVariants result) {
						activity.productVariants = result.getProductVariants();
					}
				});

				activity.fetchTask.execute();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

	final void showLoadedData() {
		AnalyticsTracker.getInstance(this)
		.trackScreen(new StringBuilder("Steps - Stickerbooks Type:").append(product.getName()).toString());
		showVariants();
	}

	private void showVariants() {
		LinearLayout linearLayoutOptions = (LinearLayout) findViewById(R.id.linearlayout_stickerbooks_types);
		linearLayoutOptions.removeAllViews();

		for(ProductVariant _pv: productVariants) {
			// Variants without options get no tile; the title and image come from the first option
			// only.
			if(!_pv.getOptions().isEmpty()) {
				Option option = _pv.getOptions().get(0);
				View itemView = inflater.inflate(R.layout.item_stickerbooks_type, linearLayoutOptions, false);
				TextView textViewTitle = (TextView) itemView.findViewById(R.id.textview_title);
				MyImageView imageViewImage = (MyImageView) itemView.findViewById(R.id.imageview_image);

				textViewTitle.setText(option.getValue());
				// One fixed value id selects the double stickerbook image; every other value shows
				// the single one.
				if(option.getValueId().equalsIgnoreCase("f021cfa331c14dd58903e90b86a3aef1")) {
					imageViewImage.setImageResource(R.drawable.stickerbook_double);
				} else {
					imageViewImage.setImageResource(R.drawable.stickerbook_single);
				}

				// The tag carries the variant to typeClickListener.
				itemView.setTag(_pv);
				itemView.setOnClickListener(typeClickListener);
				linearLayoutOptions.addView(itemView);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void onClickBack(View v) {
		onBackPressed();
	}

}
