/*
 * Lists the acrylic block variants of one product in two sections, split by thickness, and sends
 * the tapped variant on to a grid layout chooser. On each resume, loadData starts a worker thread
 * that waits for the locale and reads PRODUCT_ID from the intent. That thread then batches two
 * requests, one for the product list and one for the product's variants. When both results are
 * stored, showLoadedData sorts the variants into 3/4-inch and 1-inch lists, and showVariants
 * builds one tile per variant. Tapping a tile stores it in selectedVariant and opens the chooser;
 * an OK result from the chooser is passed back up and this screen closes.
 */
package print.io;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import print.io.beans.CountryCode;
import print.io.beans.Product;
import print.io.beans.ProductVariants;
import print.io.beans.productvariants.Option;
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
import unnamed.StringUtils;

public class ActivityAcrylicBlocksGrid extends ActivitySideMenu {

	static final Logger logger = new Logger(ActivityAcrylicBlocksGrid.class);

	private LinearLayout sectionOne;
	private TextView sectionOneTitle;
	private LinearLayout sectionOneContainer;
	/**
	 * The 1-inch and 3/4-inch variant lists, built again on every showLoadedData call.
	 */
	private ArrayList<ProductVariant> thickVariants1;
	private ArrayList<ProductVariant> thickVariants34;

	private LinearLayout sectionTwo;
	private TextView sectionTwoTitle;
	private LinearLayout sectionTwoContainer;

	private ProductVariant selectedVariant;
	private View.OnClickListener itemClickListener;
	/**
	 * Tile image width in pixels, a third of the screen width, set in onCreate.
	 */
	private int imageWidth;

	/**
	 * Kept so onPause can cancel a load that is still running.
	 */
	BatchFetchCallback batchTask;
	/**
	 * Becomes true only after a batch stores both results, so later resumes skip the fetch; a load
	 * cancelled in onPause leaves it false, so it runs again.
	 */
	boolean dataLoaded;
	/**
	 * product and variants are filled by the two request callbacks and reset to null before each
	 * batch, so onSuccess can tell whether each result arrived.
	 */
	Product product = null;
	ArrayList<ProductVariant> variants;

	private void loadData() {
		if (dataLoaded)
			return;

		AppUtils.startThread(new Runnable() {
			int productId;

			@Override
			public void run() {
				// This blocks the worker thread, not the UI thread, until locale loading is done.
				waitForLocaleLoad();
				productId = getIntent().getIntExtra("PRODUCT_ID", -1);
				// -1 is the default when the extra is missing; without a product id the screen
				// closes.
				if (productId == -1) {
					logger.warn("Product ID must be defined for this activity.");
					finish();
					return;
				}

				product = null;
				variants = null;
				batchTask = new BatchFetchCallback(ActivityAcrylicBlocksGrid.this) {
					@Override
					public void onSuccess() {
						// A null field means that request stored nothing, so nothing is shown and
						// dataLoaded stays false.
						if (product == null || variants == null) {
							logger.warn("Something was not fetched by batch API call.");
							return;
						}
						logger.info("Data fatched successfully.");
						dataLoaded = true;
						showLoadedData();
					}

					@Override
					public void onFailure() {
						// A failed batch closes the screen instead of showing partial data.
						ActivityAcrylicBlocksGrid.this.finish();
					}
				};

				RestRequests.loadAllProducts(batchTask, ActivityAcrylicBlocksGrid.this, new RequestCallback<ArrayList<Product>>() {
					@Override
					public void onResult(ArrayList<Product> response) {
						// Keeps only the product with the requested id from the full product list.
						product = Product.findById(response, productId);
					}
				});

				RestRequests.loadProductVariants(productId, batchTask, ActivityAcrylicBlocksGrid.this, new RequestCallback<ProductVariants>() {
					@Override
					public void onResult(ProductVariants response) {
						variants = response.getProductVariants();
					}
				});

				batchTask.execute();
			}
		});
	}

	final void showLoadedData() {
		AnalyticsTracker.getInstance(this).trackScreen("Steps - Acrylic Blocks Grid:" + product.getName());

		if (PIO.isShowHelp())
			findViewById(R.id.imageview_info).setVisibility(View.VISIBLE);

		// US gets inch titles and other countries get metric titles; section one always holds
		// 3/4-inch blocks and section two 1-inch blocks.
		if (CountryCode.US.equalsCode(getCountry().getCode())) {
			sectionOneTitle.setText(R.string.thick_blocks_3_4);
			sectionTwoTitle.setText(R.string.thick_blocks_1);
		} else {
			sectionOneTitle.setText(R.string.thick_blocks_3_4_metric);
			sectionTwoTitle.setText(R.string.thick_blocks_1_metric);
		}

		thickVariants1 = new ArrayList<ProductVariant>();
		thickVariants34 = new ArrayList<ProductVariant>();

		// Each variant lands in at most one list, because the inner loop stops at the first
		// thickness option; any value other than 3/4 inch or 1 inch drops the variant. For
		// example, "1 Inch" matches ignoring case and goes to thickVariants1, shown in section
		// two.
		for (ProductVariant productVariant : variants) {
			for (Option option : productVariant.getOptions()) {
				if (option.getName().equalsIgnoreCase("Acrylic Block Thickness")) {
					if (option.getValue().equalsIgnoreCase("3/4 inch")) {
						thickVariants34.add(productVariant);
					} else if (option.getValue().equalsIgnoreCase("1 inch")) {
						thickVariants1.add(productVariant);
					}
					break;
				}
			}
		}

		showVariants();
	}

	private void showVariants() {
		// Old tiles are cleared first so that a repeated call does not duplicate them.
		sectionOneContainer.removeAllViews();
		sectionTwoContainer.removeAllViews();

		// The 3/4-inch section is hidden when it has no variants.
		if (thickVariants34.size() != 0) {
			sectionOne.setVisibility(View.VISIBLE);
			for (int i = 0; i < thickVariants34.size(); i++) {
				Option option = findBlockSizeOption(thickVariants34.get(i));
				// A variant without a Block Size option gets no tile, because its image and label
				// come from that option.
				if (option == null) {
					continue;
				}
				View convertView = inflater.inflate(R.layout.grid_item_throw_pillow, sectionOneContainer, false);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// The margins are raw pixels, 10 on each side and 5 above and below; they are not
				// scaled by screen density.
				int margin = 10;
				int topGap = 5;
				params.leftMargin = margin;
				params.rightMargin = margin;
				params.topMargin = topGap;
				params.bottomMargin = topGap;

				convertView.setLayoutParams(params);
				MyImageView phonePreview = (MyImageView) convertView.findViewById(R.id.imageview_pillow);
				TextView modelName = (TextView) convertView.findViewById(R.id.textview_pillow_size);
				TextView priceView = (TextView) convertView.findViewById(R.id.textview_pillow_price);

				phonePreview.setLoadingView((ProgressBar) convertView.findViewById(R.id.progress));

				// The placeholder shows until the image, sized to imageWidth, loads.
				ImageLoader.loadImage(this, option.getImageUrl(), phonePreview, R.drawable.placeholder_flag_new, imageWidth, null);

				// The label uses the inch value for the US or when no cm value exists, and the cm
				// value otherwise.
				if (CountryCode.US.equalsCode(getCountry().getCode()) || StringUtils.isEmpty(option.getCmValue()))
					modelName.setText(option.getValue());
				else
					modelName.setText(option.getCmValue());

				priceView.setText(thickVariants34.get(i).getPriceInfo().getFormattedPrice());

				// The tag carries the variant to itemClickListener, which reads it back into
				// selectedVariant.
				convertView.setTag(thickVariants34.get(i));
				convertView.setOnClickListener(itemClickListener);
				sectionOneContainer.addView(convertView);
			}
		} else {
			sectionOne.setVisibility(View.GONE);
		}

		// Same tile building as section one, for the 1-inch variants.
		if (thickVariants1.size() != 0) {
			sectionTwo.setVisibility(View.VISIBLE);
			for (int i = 0; i < thickVariants1.size(); i++) {
				Option option = findBlockSizeOption(thickVariants1.get(i));
				if (option == null) {
					continue;
				}
				View convertView = inflater.inflate(R.layout.grid_item_throw_pillow, sectionTwoContainer, false);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				int margin = 10;
				int topGap = 5;
				params.leftMargin = margin;
				params.rightMargin = margin;
				params.topMargin = topGap;
				params.bottomMargin = topGap;
				convertView.setLayoutParams(params);

				MyImageView phonePreview = (MyImageView) convertView.findViewById(R.id.imageview_pillow);
				TextView modelName = (TextView) convertView.findViewById(R.id.textview_pillow_size);
				TextView priceView = (TextView) convertView.findViewById(R.id.textview_pillow_price);

				phonePreview.setLoadingView((ProgressBar) convertView.findViewById(R.id.progress));

				ImageLoader.loadImage(this, option.getImageUrl(), phonePreview, R.drawable.placeholder_flag_new, imageWidth, null);

				if (CountryCode.US.equalsCode(getCountry().getCode()) || StringUtils.isEmpty(option.getCmValue()))
					modelName.setText(option.getValue());
				else
					modelName.setText(option.getCmValue());
				priceView.setText(thickVariants1.get(i).getPriceInfo().getFormattedPrice());

				convertView.setTag(thickVariants1.get(i));
				convertView.setOnClickListener(itemClickListener);
				sectionTwoContainer.addView(convertView);
			}
		} else {
			sectionTwo.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the first option named Block Size, ignoring case, or null when there is none.
	 */
	public Option findBlockSizeOption(ProductVariant productVariant) {
		for (Option option : productVariant.getOptions()) {
			if (option.getName().equalsIgnoreCase("Block Size")) {
				return option;
			}
		}
		return null;
	}

	/**
	 * Requires product and selectedVariant to be set, which the item click does just before
	 * calling this. Its request code must match the one checked in onActivityResult.
	 */
	public void openLayoutChooser() {
		Intent intent = new Intent(this, ActivityChooseGridLayout.class);

		intent.putExtra("PRODUCT_ID", product.getId());
		intent.putExtra("PRODUCT_VARIANT_SKU", selectedVariant.getSku());
		intent.putExtra("selected_canvas_price", selectedVariant.getPriceInfo().getPrice());
		intent.putExtra("selected_canvas_price_currency_code", getCurrency().getCode());

		startActivityForResult(intent, Constants.REQUEST_CODE_ORDER);
		// The left slide going forward mirrors the right slide used when going back.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result from the chooser request passes up and closes this screen; any other
		// result leaves it open for another choice.
		if (requestCode == Constants.REQUEST_CODE_ORDER) {
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void onClickBack(View view) {
		onBackPressed();
	}

	@Override
	public void onClickHelp(View view) {
		DialogUtil.showHelpDialog(this, getString(R.string.pop_up_acrylic_block_1), getString(R.string.acrylic_block_title));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acrylic_blocks_grid);

		// A third of the screen width, so each tile image loads at roughly the size it is drawn.
		imageWidth = AppUtils.getScreenWidth(this) / 3;
		sectionOne = (LinearLayout) findViewById(R.id.linearlayout_section_1);
		sectionOneTitle = (TextView) findViewById(R.id.textview_section_1_title);
		sectionOneContainer = (LinearLayout) findViewById(R.id.linearlayout_section_1_product_variants);

		sectionTwo = (LinearLayout) findViewById(R.id.linearlayout_section_2);
		sectionTwoTitle = (TextView) findViewById(R.id.textview_section_2_title);
		sectionTwoContainer = (LinearLayout) findViewById(R.id.linearlayout_section_2_product_variants);

		itemClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Highlights the tapped tile while keeping its padding, then opens the chooser
				// with this variant.
				AppUtils.setBackgroundResourceKeepPadding(v, R.drawable.bg_blue_phone_type);
				selectedVariant = (ProductVariant) v.getTag();
				openLayoutChooser();
			}
		};
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels an unfinished load on leaving; dataLoaded is still false, so the next onResume
		// starts the load again.
		if (batchTask != null && batchTask.isRunning())
			batchTask.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading runs on each resume so that a cancelled load restarts, while dataLoaded stops a
		// second fetch after a success.
		loadData();
	}
}
