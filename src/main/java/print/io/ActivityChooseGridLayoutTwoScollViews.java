/*
 * Lets the user pick two build options for a product variant, one from each of two rows of tiles,
 * and then hands the choice on to the photo-selection step. On resume, unless data is already
 * loaded, a background task reads the product ID and variant SKU from the intent and batches three
 * requests that fill product, productVariant and buildInfo. Only when all three are set does it
 * show the price title and build the tiles. Each tap highlights its tile and writes the option
 * name into one slot of optionNames. Once both rows have a choice, an intent with the product, SKU
 * and chosen names is started. A batch still running is cancelled on pause.
 */
package print.io;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import print.io.beans.ConvertedCurrency;
import print.io.beans.Product;
import print.io.beans.ProductVariants;
import print.io.beans.productvariants.ProductBuildInfoResponse;
import print.io.beans.productvariants.ProductBuildOption;
import print.io.beans.productvariants.ProductVariant;
import print.io.imageloader.MyImageView;

import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.BatchFetchCallback;
import unnamed.DialogUtil;
import unnamed.ImageLoader;
import unnamed.Logger;
import unnamed.PriceFormatter;
import unnamed.RequestCallback;
import unnamed.RestRequests;
import unnamed.StringUtils;

public class ActivityChooseGridLayoutTwoScollViews extends ActivitySideMenu {

	final static Logger logger = new Logger(ActivityChooseGridLayoutTwoScollViews.class);

	private LinearLayout shapeLayoutOne;
	private LinearLayout shapeLayoutTwo;
	/**
	 * Tile currently highlighted in the first row; null until the user taps one, and reset to null
	 * whenever loaded data is shown again.
	 */
	private View selectedShapeView;
	/**
	 * Tile currently highlighted in the second row, with the same null and reset rules as the
	 * first row's.
	 */
	private View selectedColorView;
	/**
	 * Two slots: index 0 holds the first row's option name and index 1 the second row's; both
	 * start as the first option's name, and slot 1 becomes empty after the solid background tile
	 * is tapped.
	 */
	private ArrayList<String> optionNames;
	/**
	 * Pixel size passed to the image loader for every option tile.
	 */
	private int optionImageSize;
	private TextView stepTwoText;
	private TextView stepThreeText;
	/**
	 * Kept so onPause can cancel the requests while they are still running.
	 */
	BatchFetchCallback batchRequest;
	/**
	 * Set only after all three results arrive, so later resumes skip refetching; it stays false
	 * after a failed, cancelled or incomplete batch, letting the next resume try again.
	 */
	boolean dataFetched;

	Product product = null;
	ProductVariant productVariant;
	ProductBuildInfoResponse buildInfo;

	private View.OnClickListener shapeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Clears the previous tile's highlight, so at most one tile per row looks selected.
			if (selectedShapeView != null) {
				selectedShapeView.setBackgroundColor(Color.TRANSPARENT);
			}
			selectedShapeView = view;
			AppUtils.setBackgroundResourceKeepPadding(selectedShapeView, R.drawable.bg_blue_phone_type);
			// In step-by-step mode the step-three views stay hidden until a first-row tile is
			// tapped.
			if (PIO.isStepByStep()) {
				setStepViewsVisible(true);
			}

			// The tag is the option's index in buildInfo's options, set when the tile was built.
			int optionIndex = (Integer) view.getTag();
			String selectedOptionName = buildInfo.getOptions().get(optionIndex).getName();
			optionNames.set(0, selectedOptionName);
			proceedIfBothSelected();
		}
	};

	private View.OnClickListener colorClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (selectedColorView != null) {
				selectedColorView.setBackgroundColor(Color.TRANSPARENT);
			}

			selectedColorView = v;

			AppUtils.setBackgroundResourceKeepPadding(selectedColorView, R.drawable.bg_blue_phone_type);

			// Tags are option indexes, except on the solid background tile, which is tagged -1.
			int optionIndex = (Integer) v.getTag();

			// A tag of -1 stores an empty name, which proceedIfBothSelected then drops from the names
			// sent on.
			if(optionIndex >= 0) {
				String selectedOptionName = buildInfo.getOptions().get(optionIndex).getName();
				optionNames.set(1, selectedOptionName);
			} else {
				optionNames.set(1, "");
			}


			proceedIfBothSelected();
		}
	};


	/**
	 * Shows or hides the step-three text and the two views after it together.
	 */
	private void setStepViewsVisible(boolean visible) {
		AppUtils.setViewsVisible(visible, findViewById(R.id.textview_step_3), findViewById(R.id.view_dummy_4), findViewById(R.id.layout_choose_shape_2));
	}

	private void loadData() {
		// Data loaded by an earlier resume is kept, so coming back to this screen neither
		// refetches nor clears the chosen tiles.
		if (dataFetched) {
			return;
		}
		AppUtils.startThread(new Runnable() {
			int productId;
			String productVariantSku;

			@Override
			public void run() {
				waitForLocaleLoad();
				productId = getIntent().getIntExtra("PRODUCT_ID", -1);
				// -1 is the default for a missing extra, so a missing ID finishes the activity.
				if (productId == -1) {
					logger.error("Product ID must be defined for this activity.");
					finish();
					return;
				}
				productVariantSku = getIntent().getStringExtra("PRODUCT_VARIANT_SKU");
				if (StringUtils.isEmpty(productVariantSku)) {
					logger.error("Product variant SKU must be defined.");
					finish();
					return;
				}
				// Each request below only stores its own result in a field; checking the results
				// and building the screen happen in this callback's onSuccess.
				batchRequest = new BatchFetchCallback(ActivityChooseGridLayoutTwoScollViews.this) {

					@Override
					public void onSuccess() {
						// If any of the three fields is still null, nothing is shown and
						// dataFetched stays false, so the next resume fetches again.
						if (product == null || productVariant == null || buildInfo == null) {
							logger.error("Something was not fetched by batch API call.");
							return;
						}
						logger.info("Data fatched successfully.");
						dataFetched = true;
						// showLoadedData must run first, because it creates optionNames, which
						// the tile click listeners built next write into.
						showLoadedData();
						showBuildOptions();
					}

					@Override
					public void onFailure() {
						finish();
					}
				};
				RestRequests.loadAllProducts(batchRequest, ActivityChooseGridLayoutTwoScollViews.this, new RequestCallback<ArrayList<Product>>() {
					@Override
					public void onResult(ArrayList<Product> products) {
						product = Product.findById(products, productId);
					}
				});
				RestRequests.loadProductVariants(productId, batchRequest, ActivityChooseGridLayoutTwoScollViews.this, new RequestCallback<ProductVariants>() {
					@Override
					public void onResult(ProductVariants productVariants) {
						productVariant = ProductVariant.findBySku(productVariants.getProductVariants(), productVariantSku);
					}
				});
				RestRequests.loadProductBuildInfo(productVariantSku, batchRequest, ActivityChooseGridLayoutTwoScollViews.this, new RequestCallback<ProductBuildInfoResponse>() {
					@Override
					public void onResult(ProductBuildInfoResponse response) {
						buildInfo = response;
					}
				});
				// Started only after all three requests have been attached to the batch.
				batchRequest.execute();

			}
		});
	}

	final void showLoadedData() {

		AnalyticsTracker.getInstance(this).trackScreen("Steps - Choose Grid Layout Two ScrollViews:" + product.getName());
		// Throw pillows replace the step-two and step-three labels with their own HTML strings;
		// other products keep the layout's text.
		if (product.getId() == PublicConstants.ProductIds.THROW_PILLOWS) {
			Spanned step2 = Html.fromHtml(getResources().getString(R.string.step_2_throw_pillow));
			Spanned step3 = Html.fromHtml(getResources().getString(R.string.step_3_throw_pillow));
			stepTwoText.setText(step2);
			stepThreeText.setText(step3);
		}

		// Both slots start with the first option's name, which relies on buildInfo having at least
		// one option.
		String shapeName = buildInfo.getOptions().get(0).getName();
		optionNames = AppUtils.toArrayList(shapeName, shapeName);

		// A fresh load clears both choices, so a tile must be tapped in each row again before
		// anything proceeds.
		selectedShapeView = null;
		selectedColorView = null;

		// The price arrives through the intent with an optional currency code; a missing price is
		// shown as 0.
		String selectedCanvasPriceCurrencyCode = this.getIntent().getStringExtra("selected_canvas_price_currency_code");

		// A missing code, or one equal to the current currency ignoring case, is formatted
		// directly; otherwise the amount is converted by a request, and the title is set only when
		// that result arrives.
		if (selectedCanvasPriceCurrencyCode == null || selectedCanvasPriceCurrencyCode.equalsIgnoreCase(this.getCurrency().getCode())) {
			setTitleText(PriceFormatter.formatPrice(this.getCurrency(), this.getIntent().getDoubleExtra("selected_canvas_price", 0)));
		} else {
			String basePriceString = PriceFormatter.formatAmount(this.getIntent().getDoubleExtra("selected_canvas_price", 0));
			RestRequests.convertCurrency(selectedCanvasPriceCurrencyCode, this.getCurrency().getCode(), basePriceString, this, new RequestCallback<ConvertedCurrency>() {
				@Override
				public void onResult(ConvertedCurrency convertedCurrency) {
					setTitleText(PriceFormatter.formatPrice(ActivityChooseGridLayoutTwoScollViews.this.getCurrency(), convertedCurrency.getPrice()));
				}
			});
		}


	}

	final void showBuildOptions() {
		// Clearing both rows first makes a repeated call rebuild the tiles rather than add more.
		shapeLayoutOne.removeAllViews();
		shapeLayoutTwo.removeAllViews();
		ArrayList<ProductBuildOption> options = buildInfo.getOptions();
		View shape;
		// First row: one tile per option, tagged with its index and wired to the shape listener.
		for (int i = 0; i < options.size(); i++) {
			shape = inflater.inflate(R.layout.grid_phone_case, shapeLayoutOne, false);
			MyImageView img = (MyImageView) shape.findViewById(R.id.imageview_phone_case);
			TextView txt = (TextView) shape.findViewById(R.id.textview_phone_photos_count);
			img.setLoadingView(shape.findViewById(R.id.progress));

			ImageLoader.loadImage(ActivityChooseGridLayoutTwoScollViews.this, options.get(i).getImageUrl(), img, R.drawable.icon_iphone, optionImageSize, null);

			// The label uses the image layer count of the option's first space: 3 gives "3
			// photos", while 1 and 0 both use the singular word.
			int layerCount = options.get(i).getProductBuildInfoSpaces().get(0).getImageLayerCount();
			if (layerCount > 1) {
				txt.setText(layerCount + " " + getResources().getString(R.string.photos));
			} else {
				txt.setText(layerCount + " " + getResources().getString(R.string.photo));
			}

			shape.setTag(i);
			shape.setOnClickListener(shapeClickListener);
			shapeLayoutOne.addView(shape);

		}

		// The second row opens with a solid background tile that shows a local image with no
		// loader, so its progress view is hidden; tag -1 marks it as naming no option.
		shape = inflater.inflate(R.layout.grid_phone_case, shapeLayoutTwo, false);

		MyImageView img = (MyImageView) shape.findViewById(R.id.imageview_phone_case);
		TextView txt = (TextView) shape.findViewById(R.id.textview_phone_photos_count);

		shape.findViewById(R.id.progress).setVisibility(View.GONE);
		((ImageView) shape.findViewById(R.id.imageview_phone_case)).setImageResource(R.drawable.throw_pillow_solid);
		txt.setText(R.string.solid_background);


		shape.setTag(-1);
		shape.setOnClickListener(colorClickListener);
		shapeLayoutTwo.addView(shape);

		// Then the same options as the first row, tagged by index but wired to the second row's
		// listener.
		for (int i = 0; i < options.size(); i++) {
			shape = inflater.inflate(R.layout.grid_phone_case, shapeLayoutTwo, false);

			img = (MyImageView) shape.findViewById(R.id.imageview_phone_case);
			txt = (TextView) shape.findViewById(R.id.textview_phone_photos_count);

			img.setLoadingView(shape.findViewById(R.id.progress));
			ImageLoader.loadImage(ActivityChooseGridLayoutTwoScollViews.this, options.get(i).getImageUrl(), img, R.drawable.icon_iphone, optionImageSize, null);

			int layerCount = options.get(i).getProductBuildInfoSpaces().get(0).getImageLayerCount();
			if (layerCount > 1) {
				txt.setText(layerCount + " " + getResources().getString(R.string.photos));
			} else {
				txt.setText(layerCount + " " + getResources().getString(R.string.photo));
			}

			shape.setTag(i);
			shape.setOnClickListener(colorClickListener);
			shapeLayoutTwo.addView(shape);
		}

	}

	/**
	 * Runs after every tap but acts only once both rows have a chosen tile; each later tap starts
	 * the next step again with the updated names.
	 */
	private void proceedIfBothSelected() {
		if (selectedColorView != null && selectedShapeView != null ) {
			// a copy keeps both slots of optionNames for later selections
			ArrayList<String> selectedOptionNames = new ArrayList<String>(optionNames);
			// Example: option "A" in row one with the solid tile gives ["A", ""], sent on as
			// ["A"]; with option "B" in row two the list stays ["A", "B"].
			if(StringUtils.isEmpty(selectedOptionNames.get(1))) {
				selectedOptionNames.remove(1);
			}

			Intent reviewIntent = new Intent();
			// For throw pillows, the variant's own price and the current currency code are passed
			// on under the same keys this screen reads for its title, along with a selected_color
			// of -1.
			if (product.getId() == PublicConstants.ProductIds.THROW_PILLOWS) {
				reviewIntent.putExtra("selected_color", -1);
				reviewIntent.putExtra("selected_canvas_price", productVariant.getPriceInfo().getPrice());
				reviewIntent.putExtra("selected_canvas_price_currency_code", getCurrency().getCode());
			}
			reviewIntent.putExtra("PRODUCT_ID", product.getId());
			reviewIntent.putExtra("PRODUCT_VARIANT_SKU", productVariant.getSku());
			reviewIntent.putExtra("PRODUCT_BUILD_OPTION_NAMES", selectedOptionNames);
			PIOActivity.startOrSkipSelectPhotosActivity(this, reviewIntent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes RESULT_OK up and closes this screen when the order request reports success.
		if (requestCode == Constants.REQUEST_CODE_ORDER && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Slides the screen out to the right when going back.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void onClickBack(View view) {
		onBackPressed();
	}

	@Override
	public void onClickHelp(View view) {
		// The help text depends on the product, so help does nothing while product is still null.
		if (product == null) {
			return;
		}
		String titleText = getString(R.string.canvas_title);
		String helpText = getString(R.string.help_text_canvas_choose_options_2);

		if (product.getId() == PublicConstants.ProductIds.THROW_PILLOWS) {
			titleText = getString(R.string.throw_pillow_title);
			helpText = getString(R.string.help_product_throw_pillow_3_4);
		}

		DialogUtil.showHelpDialog(this, helpText, titleText);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_grid_layout_two_scoll_views);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// screen width / number of columns
		optionImageSize = AppUtils.getScreenWidth(this) / 3;

		titleView = (TextView) findViewById(R.id.textview_price);
		stepTwoText = (TextView) findViewById(R.id.textview_step_2);
		stepThreeText = (TextView) findViewById(R.id.textview_step_3);

		findViewById(R.id.layout_help).setVisibility(View.GONE);
		// In step-by-step mode the step-three views start hidden; the first tap in row one shows
		// them.
		if (PIO.isStepByStep()) {
			setStepViewsVisible(false);
		}

		shapeLayoutOne = (LinearLayout) findViewById(R.id.linearlayout_choose_shape_1);
		shapeLayoutTwo = (LinearLayout) findViewById(R.id.linearlayout_choose_shape_2);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels requests still in flight when the screen leaves the foreground; dataFetched is
		// then still false, so onResume starts a new batch.
		if (batchRequest != null && batchRequest.isRunning()) {
			batchRequest.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

}
