/*
 * Shows a screen that lists the sizes of one product in two groups, square and rectangular, and
 * sends the chosen size on to photo selection. On resume, loadData reads the product id from the
 * launching intent and, on a background thread, registers two requests on one BatchFetchCallback:
 * one for the product list and one for the product's variants. The callback's onSuccess sets
 * dataLoaded and calls showLoadedData, which sorts the variants into the two groups and then calls
 * showVariants to build the tappable items. A tap records selectedVariant; openSelectPhotos then
 * starts photo selection with that variant's SKU, either straight away or after an information
 * dialog is dismissed. If an order comes back with RESULT_OK, this screen passes the result up and
 * closes.
 */
package print.io;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import print.io.beans.CountryCode;
import print.io.beans.Product;
import print.io.beans.ProductVariants;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductVariant;

import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.BatchFetchCallback;
import unnamed.DialogUtil;
import unnamed.InformationDialog;
import unnamed.Logger;
import unnamed.RequestCallback;
import unnamed.RestRequests;
import unnamed.StringUtils;

public class ActivityThickPrintGrid extends ActivitySideMenu {
	static final Logger log = new Logger(ActivityThickPrintGrid.class);

	/**
	 * Kept as a field so onPause can cancel a fetch that is still running.
	 */
	BatchFetchCallback fetchTask;
	/**
	 * Set by the product-list request callback; onSuccess checks that both this and
	 * productVariants are non-null.
	 */
	Product product = null;
	ArrayList<ProductVariant> productVariants;

	/**
	 * Both lists stay null until showLoadedData creates them, and showVariants reads them without
	 * a null check.
	 */
	private ArrayList<ProductVariant> squareVariants = null;
	private ArrayList<ProductVariant> rectangleVariants = null;

	private LinearLayout sectionOneLayout;
	private LinearLayout sectionTwoLayout;

	/**
	 * Set only in onSuccess, so later resumes skip the fetch once data has been shown.
	 */
	boolean dataLoaded;
	/**
	 * openSelectPhotos reads this to put the variant's SKU in the intent.
	 */
	private ProductVariant selectedVariant;

	/**
	 * One listener serves every item view in both sections.
	 */
	private OnClickListener variantClickListener = new OnClickListener() {
		// Remembers the highlighted item so that only one item shows the blue background at a
		// time.
		private View selectedView;
		// For THICK_PRINTS, photo selection starts only when the information dialog is dismissed.
		private InformationDialog.OnDismissListener photoSelectCallback = new InformationDialog.OnDismissListener() {
			@Override
			public void onDismissed() {
				openSelectPhotos();
			}
		};

		@Override
		public void onClick(View view) {
			// The tag is the variant bound in showVariants. For products other than the two
			// checked below, a tap only highlights the item.
			selectedVariant = (ProductVariant) view.getTag();
			AppUtils.setBackgroundResourceKeepPadding(view, R.drawable.bg_blue);
			// The check for the same view keeps the highlight when the item already selected is
			// tapped again.
			if (selectedView != null && selectedView != view) {
				selectedView.setBackgroundColor(Color.TRANSPARENT);
			}
			selectedView = view;
			if (selectedVariant != null) {
				if (product.getId() == PublicConstants.ProductIds.THICK_PRINTS) {
					// maxImages comes from the variant's count option, which showVariants parsed;
					// a count of "12" puts 12 in both messages.
					String aboutMessage = getString(R.string.number_prints_info, Integer.toString(
							selectedVariant.getMaxImages()));
					String shortMessage = getString(R.string.number_prints_info_pt2,
							selectedVariant.getMaxImages());
					DialogUtil.showInformationDialog(ActivityThickPrintGrid.this, shortMessage,
							aboutMessage, photoSelectCallback);
				} else if (product.getId() == PublicConstants.ProductIds.MAGNETGRAM) {
					openSelectPhotos();
				}
			}
		}
	};

	/**
	 * Picks the image by the inch label, ignoring case, so "2 Inch Square" and "2x2 inch" both get
	 * img_2x2; any other label leaves the image view unchanged.
	 */
	private void loadSizeImage(ImageView imageView, String size) {
		if (size.equalsIgnoreCase("2x2 inch") || size.equalsIgnoreCase("2 inch Square")) {
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.img_2x2));
		} else if (size.equalsIgnoreCase("2x3 inch")) {
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.img_2x3));
		} else if (size.equalsIgnoreCase("3x3 inch") || size.equalsIgnoreCase("3 inch Square")) {
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.img_3x3));
		} else if (size.equalsIgnoreCase("4x6 inch")) {
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.img_4x6));
		}
	}

	private void loadData() {
		if (dataLoaded) {
			return;
		}
		// All loading steps run inside this Runnable on the thread that AppUtils.startThread
		// starts.
		AppUtils.startThread(new Runnable() {
			int productId;

			public void run() {
				waitForLocaleLoad();
				productId = getIntent().getIntExtra("PRODUCT_ID", -1);
				// A missing PRODUCT_ID extra gives the default -1, and the screen closes.
				if (productId == -1) {
					log.warn("Product ID must be defined for this activity.");
					finish();
					return;
				}
				fetchTask = new BatchFetchCallback(ActivityThickPrintGrid.this) {
					@Override
					public void onSuccess() {
						// If either result is missing, dataLoaded stays false and nothing is
						// shown; the next onResume tries again.
						if (product == null || productVariants == null) {
							log.warn("Something was not fetched by batch API call.");
							return;
						}
						log.info("Data fatched successfully.");
						dataLoaded = true;
						showLoadedData();
					}

					@Override
					public void onFailure() {
						finish();
					}
				};
				RestRequests.loadAllProducts(fetchTask, ActivityThickPrintGrid.this,
						new RequestCallback<ArrayList<Product>>() {
					@Override
					public void onResult(ArrayList<Product> result) {
						// If no product has this id, product is left null and onSuccess stops
						// early.
						product = Product.findById(result, productId);
					}
				});
				RestRequests.loadProductVariants(productId, fetchTask, ActivityThickPrintGrid.this,
						new RequestCallback<ProductVariants>() {
					@Override
					public void onResult(ProductVariants result) {
						productVariants = result.getProductVariants();
					}
				});
				// Both requests are registered on fetchTask before it starts, so onSuccess follows
				// both of them.
				fetchTask.execute();
			}
		});
	}

	/**
	 * Both sections are built the same way and differ only in the variant list and the container
	 * they fill.
	 */
	private void showVariants() {
		// The variant lists exist only after showLoadedData has built them, so this must run
		// after it.
		if (squareVariants.isEmpty()) {
			sectionOneLayout.setVisibility(View.GONE);
		} else {
			sectionOneLayout.setVisibility(View.VISIBLE);
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearlayout_choose_size_set_squares);
			// Clearing the container first keeps items from being added twice if this runs again.
			linearLayout.removeAllViews();

			for (ProductVariant productVariant : squareVariants) {
				View view = inflater.inflate(R.layout.item_thick_prints, linearLayout, false);
				ImageView imageView = (ImageView) view.findViewById(R.id.imageview_thick_print);
				TextView size = (TextView) view.findViewById(R.id.textview_size_inch);
				TextView set = (TextView) view.findViewById(R.id.textview_set);

				for (Option option : productVariant.getOptions()) {
					if (option.getName().equalsIgnoreCase("Size")) {
						String sizeText;
						// US users, and variants with no cm value, see the inch label; other users
						// see the cm label, though the image is still picked by the inch label.
						if (CountryCode.US.equalsCode(getCountry().getCode()) ||
								StringUtils.isEmpty(option.getCmValue())) {
							sizeText = option.getValue();
						} else {
							sizeText = option.getCmValue();
						}
						loadSizeImage(imageView, option.getValue());
						size.setText(sizeText);
					} else if (option.getName().equalsIgnoreCase("Set Count") ||
							option.getName().equalsIgnoreCase("Count")) {
						set.setText(this.getString(R.string.set_of, option.getValue()));
						// The count is stored on the variant so the click listener can show it in
						// the dialog.
						productVariant.setMaxImages(Integer.parseInt(option.getValue()));
					}
				}

				// The click listener reads this tag back to learn which variant was tapped.
				view.setTag(productVariant);
				view.setOnClickListener(variantClickListener);
				linearLayout.addView(view);
			}
		}

		if (rectangleVariants.isEmpty()) {
			sectionTwoLayout.setVisibility(View.GONE);
		} else {
			sectionTwoLayout.setVisibility(View.VISIBLE);
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearlayout_choose_size_set_rectangles);
			linearLayout.removeAllViews();

			for (ProductVariant productVariant : rectangleVariants) {
				View view = inflater.inflate(R.layout.item_thick_prints, linearLayout, false);
				ImageView imageView = (ImageView) view.findViewById(R.id.imageview_thick_print);
				TextView size = (TextView) view.findViewById(R.id.textview_size_inch);
				TextView set = (TextView) view.findViewById(R.id.textview_set);

				for (Option option : productVariant.getOptions()) {
					if (option.getName().equalsIgnoreCase("Size")) {
						String sizeText;
						if (CountryCode.US.equalsCode(getCountry().getCode()) ||
								StringUtils.isEmpty(option.getCmValue())) {
							sizeText = option.getValue();
						} else {
							sizeText = option.getCmValue();
						}
						loadSizeImage(imageView, option.getValue());
						size.setText(sizeText);
					} else if (option.getName().equalsIgnoreCase("Set Count") ||
							option.getName().equalsIgnoreCase("Count")) {
						set.setText(this.getString(R.string.set_of, option.getValue()));
						productVariant.setMaxImages(Integer.parseInt(option.getValue()));
					}
				}

				view.setTag(productVariant);
				view.setOnClickListener(variantClickListener);
				linearLayout.addView(view);
			}
		}
	}
	/**
	 * Copies every extra from the launching intent, including PRODUCT_ID, and adds the SKU; it is
	 * called only after selectedVariant has been checked as non-null.
	 */
	private void openSelectPhotos() {
		Intent intent = new Intent();
		intent.putExtras(getIntent().getExtras());
		intent.putExtra("PRODUCT_VARIANT_SKU",selectedVariant.getSku());
		PIOActivity.startOrSkipSelectPhotosActivity(ActivityThickPrintGrid.this, intent);
	}

	/**
	 * Each variant is placed by its first Size option only; a variant with no Size option ends up
	 * in neither list.
	 */
	protected void showLoadedData() {
		AnalyticsTracker.getInstance(this).trackScreen("Steps - Thick Print Grid:" + product.getName());

		setTitleText(product.getPriceInfo().getFormattedPrice());
		squareVariants = new ArrayList<>();
		rectangleVariants = new ArrayList<>();

		for (ProductVariant productVariant : productVariants) {
			for (Option option : productVariant.getOptions()) {
				if (option.getName().equalsIgnoreCase("Size")) {
					if (product.getId() == PublicConstants.ProductIds.THICK_PRINTS) {
						// "4x6 inch" becomes "4x6", then ["4", "6"]; the sides differ, so it is
						// rectangular. "3x3 inch" is square.
						String[] value = option.getValue().split(" ")[0].split("x");
						if (Integer.parseInt(value[0]) == Integer.parseInt(value[1])) {
							squareVariants.add(productVariant);
						} else {
							rectangleVariants.add(productVariant);
						}
					} else {
						// Other products are sorted by the case-sensitive word "Square" in the
						// size label.
						if (option.getValue().contains("Square")) {
							squareVariants.add(productVariant);
						} else {
							rectangleVariants.add(productVariant);
						}
					}
					break;
				}
			}
		}
		showVariants();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A finished order is passed back to the screen that opened this one.
		if (requestCode == Constants.REQUEST_CODE_ORDER
				&& resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Slides the screens the opposite way when going back.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void onClickBack(View view) {
		onBackPressed();
	}

	@Override
	public void onClickHelp(View view) {
		// The help dialog is not shown until the product has loaded.
		if (product == null) {
			return;
		}
		// Products other than THICK_PRINTS and MAGNETGRAM get the canvas help text and title.
		String aboutMessage = this.getString(R.string.help_text_canvas_choose_options_2);
		String title = this.getString(R.string.canvas_title);
		int productId = product.getId();
		if (productId == PublicConstants.ProductIds.THICK_PRINTS) {
			aboutMessage = this.getString(R.string.help_product_thick_print_1_2);
			title = this.getString(R.string.thick_prints_title);
		} else if (productId == PublicConstants.ProductIds.MAGNETGRAM) {
			aboutMessage = this.getString(R.string.help_product_magnetgram_1_2);
			title = this.getString(R.string.magnetgram_title);
		}
		DialogUtil.showHelpDialog(this, aboutMessage, title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thick_print_grid);

		sectionOneLayout = (LinearLayout) findViewById(R.id.linearlayout_section_1);
		sectionTwoLayout = (LinearLayout) findViewById(R.id.linearlayout_section_2);

		// showLoadedData puts the product's formatted price here through setTitleText.
		titleView = (TextView) findViewById(R.id.textview_price);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A cancelled fetch leaves dataLoaded false, so the next onResume starts a new load.
		if (fetchTask != null && fetchTask.isRunning()) {
			fetchTask.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume and returns at once after the first successful load.
		loadData();
	}
}
