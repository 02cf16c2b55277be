/*
 * Lets the user pick a model or size variant of a phone case, tablet case or blanket, then a build
 * option, and hands both on to photo selection. Each resume calls loadData, which on a worker
 * thread reads PRODUCT_ID and registers the product list and variant requests with one
 * BatchFetchCallback. Its success calls showLoadedData, which collects the distinct options of the
 * product's option type. addOptionViews then adds one tile per label, each tagged with a matching
 * variant. Tapping a tile loads build info for that variant's SKU into the grid, and tapping a
 * grid item starts photo selection with the product, SKU and option name.
 */
package print.io;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import print.io.beans.CountryCode;
import print.io.beans.Product;
import print.io.beans.ProductVariants;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductBuildInfoResponse;
import print.io.beans.productvariants.ProductVariant;
import print.io.imageloader.MyImageView;

import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.BatchFetchCallback;
import unnamed.DialogUtil;
import unnamed.ImageLoader;
import unnamed.Logger;
import unnamed.OptionsAdapter;
import unnamed.PriceFormatter;
import unnamed.RequestCallback;
import unnamed.RestRequests;

/**
 * Select type (every type that's available through the API) for the custom
 * phone case, tablet case or blanket. Based on user's selection of the type
 * and a build option, continues to photo selection with the selected variant.
 */
public class ActivityPhoneCaseGrid extends ActivitySideMenu {
	static final Logger log = new Logger(ActivityPhoneCaseGrid.class);

	/**
	 * Set by the product list callback; onSuccess checks that it is non-null, together with
	 * variants.
	 */
	Product product = null;
	private ProductVariant selectedVariant;
	ArrayList<ProductVariant> variants = null;
	/**
	 * Replaced on each variant tap; grid item positions index into its option list.
	 */
	private ProductBuildInfoResponse buildInfo;

	private GridView gridView;
	private int imageSize;
	private OptionsAdapter optionAdapter;

	/**
	 * Set in showLoadedData from the product id. It stays null for any other product, so
	 * equalsIgnoreCase(null) matches no option and no tiles appear.
	 */
	private String optionTypeName;

	/**
	 * Becomes true only in onSuccess, so a failed or cancelled load is retried on the next resume.
	 */
	boolean dataLoaded;
	BatchFetchCallback fetchTask;
	/**
	 * Last tapped tile, kept so its highlight can be cleared when another tile is tapped.
	 */
	private View selectedView;
	/**
	 * Reads the variant that addOptionViews stored as the tile's tag. The highlight is applied at
	 * once, while the grid and step 2 text change only when the build info response arrives.
	 * Tapping the same tile twice keeps its highlight.
	 */
	OnClickListener variantClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			selectedVariant = (ProductVariant) v.getTag();

			if (selectedVariant != null) {
				RestRequests.loadProductBuildInfo(selectedVariant.getSku(),
						ActivityPhoneCaseGrid.this, new RequestCallback<ProductBuildInfoResponse>() {
							@Override
							public void onResult(ProductBuildInfoResponse info) {
								buildInfo = info;
								findViewById(R.id.textview_step_2).setVisibility(View.VISIBLE);

								optionAdapter = new OptionsAdapter(ActivityPhoneCaseGrid.this,
										buildInfo.getOptions());
								gridView.setAdapter(optionAdapter);
							}
						});
			}

			AppUtils.setBackgroundResourceKeepPadding(v, R.drawable.bg_blue_phone_type);

			if (selectedView != null && selectedView != v) {
				selectedView.setBackgroundColor(Color.TRANSPARENT);
			}
			selectedView = v;
		}
	};
	private TextView step1Text;
	private TextView step2Text;

	/**
	 * For each option, scans every variant for an option with the current type name that equals
	 * it, and adds a tile unless one with the same label already exists. Tiles follow the order of
	 * the list passed in.
	 */
	private void addOptionViews(ArrayList<Option> options) {
		LinearLayout imagesCon = (LinearLayout) findViewById(R.id.linearlayout_photos);
		if(product.getId() == PublicConstants.ProductIds.FLEECE_BLANKETS || product.getId() == PublicConstants.ProductIds.WOVEN_BLANKETS) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			imagesCon.setLayoutParams(lp);
		}
		View firstOption = null;

		for (int j = 0; j < options.size(); j++) {
			// Phone type
			Option phoneType = options.get(j);

			if (variants != null) {
				// Example: if two variants both carry the same model option, the first adds a tile
				// and is stored as its tag. The second is found by the label check below and
				// skipped.
				for (ProductVariant variant : variants) {
					for (Option option : variant.getOptions()) {
						// add image view to grid
						if (option.getName().equalsIgnoreCase(optionTypeName)) {
							if (option.equals(phoneType)) {
								boolean alreadyAdded = false;

								// add option view to layout, if not already exists.						
								for (int i = 0; i < imagesCon.getChildCount(); i++) {

									// compare strings
									String selectedOptionText;
									// The duplicate check compares against shown labels, using the
									// cm value only for blankets outside the US.
									if((product.getId() == PublicConstants.ProductIds.FLEECE_BLANKETS || product.getId() == PublicConstants.ProductIds.WOVEN_BLANKETS)
											&& !CountryCode.US.equalsCode(getCountry().getCode()))
										selectedOptionText = phoneType.getCmValue();
									else
										selectedOptionText = phoneType.getValue(); //Inches	
									
									TextView textView = (TextView) imagesCon.getChildAt(i).findViewById(R.id.textview_phone_type);
									// Case-insensitive match against the label of each tile
									// already added.
									if (selectedOptionText.equalsIgnoreCase(textView.getText().toString())) {
										alreadyAdded = true;
										break;
									}
								}

								if (!alreadyAdded) {

									View optionView = inflater.inflate(R.layout.item_phone_case,imagesCon, false);
									MyImageView iv = (MyImageView) optionView.findViewById(R.id.imageview_phone_case);
									
									ImageLoader.loadImage(this, phoneType.getImageUrl(), iv, R.drawable.icon_iphone, imageSize,null);
									if(product.getId() == PublicConstants.ProductIds.FLEECE_BLANKETS || product.getId() == PublicConstants.ProductIds.WOVEN_BLANKETS) {
										TextView canvasPrice = (TextView) optionView.findViewById(R.id.textview_canvas_wrap_price);
										canvasPrice.setVisibility(View.VISIBLE);
										// The price shown is that of the variant that first
										// produced this tile, in variant list order.
										canvasPrice.setText(PriceFormatter.formatPrice(getCurrency(), 
												variant.getPriceInfo().getPrice()));

										TextView blanketSize = (TextView) optionView.findViewById(R.id.textview_phone_type);
										String displayText;
										if(CountryCode.US.equalsCode(getCountry().getCode()))
											displayText = phoneType.getValue();
										else
											displayText = phoneType.getCmValue();
										blanketSize.setText(displayText);
									} else {
										TextView tv = (TextView) optionView.findViewById(R.id.textview_phone_type);
										tv.setText(phoneType.getValue());
									}

									// Read back by variantClickListener when the tile is tapped.
									optionView.setTag(variant);
									optionView.setOnClickListener(variantClickListener);

									imagesCon.addView(optionView);

									if (firstOption == null) {
										firstOption = optionView;
									}
								}
								// Leaves only the loop over this variant's options; later variants
								// are still scanned, and the label check stops duplicates.
								break;
							}
						}
					}
				}
			}

		}

		// When not step by step, the first tile is tapped in code so build options load without
		// user input.
		if (firstOption != null && !PIO.isStepByStep()) {
			variantClickListener.onClick(firstOption);
		}
	}

	private void loadData() {
		// onResume calls this each time; after a successful load it returns at once.
		if (dataLoaded) {
			return;
		}

		AppUtils.startThread(new Runnable() {
			int productId;

			@Override
			public void run() {
				waitForLocaleLoad();

				// A default of -1 means the extra was missing, and the activity closes.
				productId = getIntent().getIntExtra("PRODUCT_ID", -1);
				if (productId == -1) {
					log.error("Product ID must be defined for this activity.");
					finish();
					return;
				}

				fetchTask = new BatchFetchCallback(ActivityPhoneCaseGrid.this) {
					@Override
					public void onSuccess() {
						// If the product id matched no product, or the variants did not arrive,
						// the load stops here and dataLoaded stays false.
						if (product == null || variants == null) {
							log.error("Something was not fetched by batch API call.");
							return;
						}

						log.info("Data fatched successfully.");

						// mark data as loaded
						dataLoaded = true;

						showLoadedData();
					}

					@Override
					public void onFailure() {
						// Any failure of the batch closes the activity.
						finish();
					}
				};

				RestRequests.loadAllProducts(fetchTask, 
						ActivityPhoneCaseGrid.this, new RequestCallback<ArrayList<Product>>() {
					@Override
					public void onResult(ArrayList<Product> products) {
						// May set null when no product has this id; onSuccess then aborts.
						product = Product.findById(products, productId);
					}
				});

				RestRequests.loadProductVariants(productId, fetchTask, ActivityPhoneCaseGrid.this, new RequestCallback<ProductVariants>() {
					@Override
					public void onResult(ProductVariants response) {
						variants = response.getProductVariants();
					}
				});

				// Both requests are registered with fetchTask before it runs, so onSuccess
				// fires only after the product list and the variants have both returned.
				fetchTask.execute();

			}
		});
	}

	/**
	 * Called only from onSuccess, so product and variants are both non-null here. It sets the step
	 * texts and optionTypeName for the product, then builds the option list for addOptionViews.
	 */
	protected void showLoadedData() {
		AnalyticsTracker.getInstance(ActivityPhoneCaseGrid.this).trackScreen("Steps - Phone Case Grid:" + product.getName());

		setTitleText(product.getPriceInfo().getFormattedPrice());

		if (product.getId() == PublicConstants.ProductIds.PHONE_CASES) {
			Spanned textValue = Html.fromHtml(getResources().getString(R.string.step_1_phone));
			step1Text.setText(textValue);
			optionTypeName = "Phone Model for Case";
		} else if (product.getId() == PublicConstants.ProductIds.TABLET_CASES) {
			Spanned textValue = Html.fromHtml(getResources().getString(R.string.step_1_tablet));
			step1Text.setText(textValue);
			optionTypeName = "Tablet Model for Case";
		} else if (product.getId() == PublicConstants.ProductIds.FLEECE_BLANKETS || product.getId() == PublicConstants.ProductIds.WOVEN_BLANKETS) {
			Spanned step1Text_ = Html.fromHtml(getResources().getString(R.string.step_1_flece_blanket));
			Spanned step2Text_ = Html.fromHtml(getResources().getString(R.string.step_2_flece_blanket));
			step1Text.setText(step1Text_);
			step2Text.setText(step2Text_);
			
			// Blankets hide the price title and overlay buttons and show the info icon.
			findViewById(R.id.textview_price).setVisibility(View.INVISIBLE);
			findViewById(R.id.overlay_buttons_id).setVisibility(View.GONE);
			findViewById(R.id.imageview_info).setVisibility(View.VISIBLE);

			optionTypeName = "Blanket Size";
		}

		// populate phone type list
		ArrayList<Option> options = new ArrayList<Option>();

		for (ProductVariant var : variants) {
			for (Option opt : var.getOptions()) {
				// contains uses Option equality, so an option shared by several variants is listed
				// once.
				if (opt.getName().equalsIgnoreCase(optionTypeName) && !options.contains(opt)) {
					options.add(opt);
				}
			}
		}

		// The sort order decides the tile order, and so which tile is tapped in code when not step
		// by step.
		Collections.sort(options);

		addOptionViews(options);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// When the order flow reports success, this screen passes RESULT_OK back and closes too.
		if (requestCode == Constants.REQUEST_CODE_ORDER && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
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

	@Override
	public void onClickHelp(View v) {
		// Does nothing until the product has loaded. For a product id outside the four listed, txt
		// and title are passed as null.
		if (product != null) {
			String txt = null;
			String title = null;
			int id = product.getId();
			if(id == PublicConstants.ProductIds.WOVEN_BLANKETS) {
				txt = getString(R.string.help_product_woven_blanket_1_2);
				title = getString(R.string.woven_blanket_title);
			} else if(id == PublicConstants.ProductIds.TABLET_CASES) {
				txt = getString(R.string.help_product_tablet_cases_1_2);
				title = getString(R.string.tablet_case_title);
			} else if(id == PublicConstants.ProductIds.PHONE_CASES) {
				txt = getString(R.string.help_product_phone_case_1_2);
				title = getString(R.string.phone_case_title);
			} else if(id == PublicConstants.ProductIds.FLEECE_BLANKETS) {
				txt = getString(R.string.help_product_fleece_blanket_1_2);
				title = getString(R.string.fleece_blanket_title);
			}			
			DialogUtil.showHelpDialog(this, txt, title);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_phone_case_grid);

		// A quarter of the screen width, used as the size for each tile image load.
		imageSize = AppUtils.getScreenWidth(this)/ 4;

		titleView = (TextView) findViewById(R.id.textview_price);
		step1Text = (TextView) findViewById(R.id.textview_step_1);
		step2Text = (TextView) findViewById(R.id.textview_step_2);


		gridView = (GridView) this.findViewById(R.id.gridview_phone_case);

		// hide help layout
		findViewById(R.id.layout_help).setVisibility(View.GONE);

		// The grid gets an adapter only in the build info callback, so by the time an item is
		// tapped, selectedVariant and buildInfo have been set.
		gridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("selected_color", -1);
				intent.putExtra("PRODUCT_ID", product.getId());
				intent.putExtra("PRODUCT_VARIANT_SKU", selectedVariant.getSku());

				// Only the name of the tapped build option is sent, as a one-element list.
				ArrayList<String> optionList = AppUtils.toArrayList(new String[] { buildInfo.getOptions().get(position).getName() });
				intent.putExtra("PRODUCT_BUILD_OPTION_NAMES", optionList);

				if(product.getId() == PublicConstants.ProductIds.FLEECE_BLANKETS || product.getId() == PublicConstants.ProductIds.WOVEN_BLANKETS) {
					// Blankets also carry the selected variant's price and the currency code.
					intent.putExtra("selected_canvas_price", selectedVariant.getPriceInfo().getPrice());
					intent.putExtra("selected_canvas_price_currency_code", getCurrency().getCode());
				}

				PIOActivity.startOrSkipSelectPhotosActivity(ActivityPhoneCaseGrid.this, intent);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Cancelling leaves dataLoaded false, so the next onResume starts the load again.
		if (fetchTask != null && fetchTask.isRunning()) {
			fetchTask.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();

	}
}
