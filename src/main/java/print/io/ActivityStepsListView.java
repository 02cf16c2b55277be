/*
 * Lets the user pick a print type and then a size for one product, and passes the chosen variant
 * to the photo selection step. Each resume calls loadData, which fetches the product list and the
 * product's variants and options in one batch and, once the product is found, builds one tile per
 * Print Type value. Clicking a tile keeps the variants carrying that option value, sorts them by
 * the Print Size option and lists them. Clicking a row starts photo selection with the variant's
 * SKU and price. The product, productVariants and productOptions fields are shared by these steps
 * and are filled before any tile or row exists.
 */
package print.io;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import print.io.beans.Product;
import print.io.beans.ProductVariants;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductOption;
import print.io.beans.productvariants.ProductVariant;
import print.io.imageloader.MyImageView;

import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.BatchFetchCallback;
import unnamed.DialogUtil;
import unnamed.ImageLoader;
import unnamed.Logger;
import unnamed.RequestCallback;
import unnamed.RestRequests;
import unnamed.SizeAdapter;

public class ActivityStepsListView extends ActivitySideMenu{

	static final Logger LOG = new Logger(ActivityStepsListView.class);

	private ListView sizeListView;
	private SizeAdapter sizeAdapter;
	/**
	 * A quarter of the screen width, set in onCreate and passed to ImageLoader for tiles past the
	 * first two; a 1080-pixel screen gives 270.
	 */
	private int imageWidth;
	private View selectedView;
	Product product = null;

	/**
	 * True only after onSuccess has found the product and built the tiles; until then every
	 * onResume starts a new fetch.
	 */
	boolean dataLoaded;
	/**
	 * Assigned on the loader runnable; onPause cancels it while it is still running.
	 */
	BatchFetchCallback fetchTask;
	ArrayList<ProductVariant> productVariants;
	ArrayList<ProductOption> productOptions;

	/**
	 * Click listener for the print type options
	 */
	View.OnClickListener optionClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			showProgress();
			// The tag is the Option set in showPrintTypes; the size list is rebuilt only while the
			// inherited resumed flag is set, but the highlight below changes either way.
			final Option option = (Option) v.getTag();
			dismissProgress();
			if(resumed){
				if(option != null){
					loadVariantsForOption(option);
				} else {
					DialogUtil.showErrorDialog(ActivityStepsListView.this);
				}
			}
			// Marks the clicked tile and clears the previous one, so at most one tile is
			// highlighted; clicking the same tile again keeps its highlight.
			AppUtils.setBackgroundResourceKeepPadding(v, R.drawable.bg_blue_phone_type);
			if(selectedView != null && selectedView != v)
				selectedView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			selectedView = v;
		}
	};
	
	private AdapterView.OnItemClickListener sizeClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			view.setSelected(true);
			// Rows come from a SizeAdapter over the filtered variants, so the item at this
			// position is a ProductVariant.
			ProductVariant selectedVariant = (ProductVariant) parent.getItemAtPosition(position);
			openSelectPhotos(selectedVariant);
		}
	};

	/**
	 * Matches by the option's value string, not by its id, against every option of every fetched
	 * variant, then replaces the list's adapter.
	 */
	private void loadVariantsForOption(Option option) {
		ArrayList<ProductVariant> filteredVariants = new ArrayList<ProductVariant>();
		for(int i=0; i<productVariants.size(); i++) {
			for(Option _opt: productVariants.get(i).getOptions()) {
				if(_opt.getValue().equals(option.getValue())) {
					filteredVariants.add(productVariants.get(i));
				}
			}
		}
		// The sort key is the option id of the first value of the product option named Print Size,
		// case ignored; without such an option the filtered list keeps the fetched order.
		String sizeId = null;
		for(ProductOption _po: productOptions) {
			if(_po.getName().equalsIgnoreCase("Print Size")) {
				sizeId = _po.getValues().get(0).getOptionId();
				break;
			}
		}
		if(sizeId != null) {
			AppUtils.sortVariantsByOption(filteredVariants, sizeId);
		}
		sizeAdapter = new SizeAdapter(this, filteredVariants);
		sizeListView.setAdapter(sizeAdapter);
	}

	/**
	 * The fixed -2 and -1 fill the color and material keys; the price comes from the variant and
	 * the currency code from the inherited currency.
	 */
	private void openSelectPhotos(ProductVariant selectedVariant) {
		Intent intent = new Intent();
		intent.putExtra("selected_color", -2);
		intent.putExtra("selected_material_type", -1);
		intent.putExtra("PRODUCT_ID", product.getId());
		intent.putExtra("PRODUCT_VARIANT_SKU", selectedVariant.getSku());
		intent.putExtra("selected_canvas_price", selectedVariant.getPriceInfo().getPrice());
		intent.putExtra("selected_canvas_price_currency_code", getCurrency().getCode());
		PIOActivity.startOrSkipSelectPhotosActivity(this, intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_steps_listview);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		imageWidth = AppUtils.getScreenWidth(this) / 4;

		sizeListView = (ListView) findViewById(R.id.listview_choose_size);
		sizeListView.setOnItemClickListener(sizeClickListener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the order flow started further down returns success, this step closes too and
		// passes RESULT_OK on to its caller.
		if(requestCode == Constants.REQUEST_CODE_ORDER && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	private void loadData() {
		// Once data has been shown, returning from a later step neither refetches nor rebuilds the
		// tiles.
		if(dataLoaded) return;
		AppUtils.startThread(new Runnable() {
			int productId;
			ActivityStepsListView activity = ActivityStepsListView.this;

			public void run() {
				// Waits for the inherited locale load before reading the product id; a missing
				// PRODUCT_ID extra reads as -1 and ends the activity.
				activity.waitForLocaleLoad();
				productId = activity.getIntent().getIntExtra("PRODUCT_ID", -1);
				if(productId == -1) {
					LOG.error("Product ID must be defined for this activity.");
					activity.finish();
					return;
				}
				// Both requests below report into this batch; a null product only logs and leaves
				// the screen empty, while onFailure closes the activity.
				activity.fetchTask = new BatchFetchCallback(activity){
					@Override
					public void onSuccess() {
						if(activity.product == null) {
							LOG.error("Something was not fetched by batch API call.");
							return;
						}
						LOG.info("Data fatched successfully.");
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
						// Picks this activity's product from the full list; onSuccess checks
						// whether it was found.
						activity.product = Product.findById(result, productId);
					}
				});

				RestRequests.loadProductVariants(productId, activity.fetchTask, activity, new RequestCallback<ProductVariants>() {
					@Override
					public void onResult(ProductVariants result) {
						activity.productVariants = result.getProductVariants();
						activity.productOptions = result.getProductOptions();
					}
				});

				// Starts the batch only after both requests have been registered with it.
				activity.fetchTask.execute();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A cancelled batch never reaches onSuccess, so dataLoaded stays false and the next
		// onResume fetches again.
		if(fetchTask != null && fetchTask.isRunning()) fetchTask.cancel();
	}

	protected void showLoadedData() {
		AnalyticsTracker.getInstance(this)
		.trackScreen(new StringBuilder("Steps - Steps ListView:").append(product.getName()).toString());
		showPrintTypes();
	}

	private void showPrintTypes() {
		// Only the first product option named Print Type, case ignored, is used; the break ends
		// the scan there even when it has no values.
		LinearLayout linearLayoutOptions = (LinearLayout) findViewById(R.id.linearlayout_choose_shape);
		linearLayoutOptions.removeAllViews();

		View firstOption = null;
		for(ProductOption _po: productOptions) {
			if(_po.getName().equalsIgnoreCase("Print Type")) {
				if(_po.getValues() != null) {
					int count = 0;
					for(Option _opt: _po.getValues()) {
						final View itemView = inflater.inflate(R.layout.item_canvas_wrap_shape, linearLayoutOptions, false);
						final MyImageView imageViewThumbnail = (MyImageView) itemView.findViewById(R.id.imageview_shape);


						// count stops at 2, so the first value gets the glossy drawable, the
						// second the matte one and every later value an image loaded from its URL.
						switch (count) {
						case 0: imageViewThumbnail.setImageResource(R.drawable.bg_glossy); break;
						case 1: imageViewThumbnail.setImageResource(R.drawable.bg_matte); break;
						default: 
							ImageLoader.loadImage(this, _opt.getImageUrl(), imageViewThumbnail, R.drawable.placeholder_flag_new, imageWidth, null);
						}

						TextView textViewTitle = (TextView) itemView.findViewById(R.id.textview_shape);
						textViewTitle.setText(_opt.getValue());

						itemView.setTag(_opt);
						itemView.setOnClickListener(optionClickListener);
						linearLayoutOptions.addView(itemView);

						// The option preselected later is the last of the first two
						if(count < 2) {
							// With three values, the first and second pass the check, so
							// firstOption ends on the second, matte tile; with one value it is
							// that tile.
							firstOption = itemView;
							count++;
						}
					}
				}
				break;
			}
		}

		// Outside step-by-step mode the preselected tile is clicked in code, which loads its sizes
		// at once; in step-by-step mode the size list stays empty until the user picks a type.
		if(firstOption != null && !PIO.isStepByStep()) firstOption.performClick();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Reverse slide so going back looks like a return to the previous screen.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void onClickBack(View v) {
		onBackPressed();
	}

	@Override
	public void onClickHelp(View v) {
		// The canvas texts are defaults, kept for any product id not matched below.
		String title = getString(R.string.canvas_title);
		String info = getString(R.string.help_text_canvas_choose_options_1);
		// Help waits for the product, since its id selects the text.
		if (product == null) {
			return;
		}
		int productId = product.getId();
		if(productId==PublicConstants.ProductIds.PRINTS){
			title = getString(R.string.prints_title);
			info = getString(R.string.help_product_prints_1_2);
		}else if(productId==PublicConstants.ProductIds.WOOD_PRINTS){
			title = getString(R.string.wood_prints_title);
			info = getString(R.string.help_product_wood_prints_step_1_2);
		}else if(productId==PublicConstants.ProductIds.METAL_PRINTS){
			title = getString(R.string.metal_prints_title);
			info = getString(R.string.help_product_metal_prints_step_1_2);
		}else if(productId==PublicConstants.ProductIds.ACRYLIC_PRINTS){
			title = getString(R.string.acrylic_prints_title);
			info = getString(R.string.help_product_acrylic_print_1_2);
		}else if(productId==PublicConstants.ProductIds.FRAMED_PRINTS){
			title = getString(R.string.framed_prints_title);
			info = getString(R.string.help_product_frame_print_1_2);
		}

		DialogUtil.showHelpDialog(this, info, title);
	}

}
