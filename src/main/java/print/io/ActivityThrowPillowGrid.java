/*
 * Shows the throw-pillow variants of one product as a two-column grid grouped by pillow type, then
 * hands the tapped variant to a layout chooser. On resume, loadData reads PRODUCT_ID from the
 * intent on a started thread. It then runs one batch request that fills product, productVariants
 * and productOptions. Once all three are set, showLoadedData buckets variants by their "Pillow
 * Type" option, and showVariants rebuilds mainLayout with a header and a grid for each type. A tap
 * stores the variant in selectedVariant and opens the chooser; a successful order from it closes
 * this screen as well, while onPause cancels a running batch.
 */
package print.io;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import print.io.beans.CountryCode;
import print.io.beans.Product;
import print.io.beans.ProductVariants;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductOption;
import print.io.beans.productvariants.ProductVariant;
import print.io.imageloader.MyImageView;
import print.io.view.TextViewFontLight;

import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.BatchFetchCallback;
import unnamed.DialogUtil;
import unnamed.ImageLoader;
import unnamed.Logger;
import unnamed.RequestCallback;
import unnamed.RestRequests;
import unnamed.StringUtils;

public class ActivityThrowPillowGrid extends ActivitySideMenu 
{
	final static Logger log = new Logger(ActivityThrowPillowGrid.class);
	Product product = null;
	BatchFetchCallback dataRequest;
	ArrayList<ProductVariant> productVariants;
	ArrayList<ProductOption> productOptions;
	/**
	 * Keyed by each value of the "Pillow Type" product option; each list keeps the order in which
	 * variants appear in productVariants.
	 */
	private HashMap<String, ArrayList<ProductVariant>> variantsByPillowType;
	private LinearLayout mainLayout;
	/**
	 * A quarter of the screen width, set in onCreate and passed to the image loader as the size
	 * for each pillow image.
	 */
	private int columnWidth;
	private ProductVariant selectedVariant;
	/**
	 * Set only when the batch returns all three pieces of data; while true, loadData returns
	 * without fetching.
	 */
	boolean dataLoaded;

	private View.OnClickListener variantClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			
			// The tag is the variant set in createPillowGrid. It must be stored before
			// openLayoutChooser, which reads it.
			selectedVariant = (ProductVariant) v.getTag();
			// The tapped item gets the blue selected background while its padding is kept.
			AppUtils.setBackgroundResourceKeepPadding(v, R.drawable.bg_blue_phone_type);
			openLayoutChooser();
			
		}
	};
	/**
	 * Weight sum 2, with every item weighted 1, makes each item half the row width, so a lone last
	 * item still takes only half.
	 */
	private LinearLayout createRow() 
	{
		LinearLayout linearLayout = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setLayoutParams(layoutParams);
		linearLayout.setWeightSum(2);
		return linearLayout;
	}
	/**
	 * Needs variantsByPillowType to be built first, which showLoadedData does just before calling
	 * this.
	 */
	private void showVariants() 
	{
		mainLayout.removeAllViews();
		
		TextViewFontLight descriptionText = new TextViewFontLight(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		descriptionText.setLayoutParams(layoutParams);
		descriptionText.setGravity(Gravity.CENTER);
		descriptionText.setPadding(0, AppUtils.dpToPx(this, 10), 0, AppUtils.dpToPx(this, 10));
		// The step text resource is parsed as HTML so its markup shows as styling.
		Spanned htmlText = Html.fromHtml(getResources().getString(
				R.string.step_1_throw_pillow));
		descriptionText.setTextColor(0xFF333333);
		descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.text_size_large));
		descriptionText.setText(htmlText);
		mainLayout.addView(descriptionText);
		// Only the first option named "Pillow Type" (case-insensitive) is used, and types appear
		// in the order that option lists its values.
		for(ProductOption option : productOptions)
		{
			if(option.getName().equalsIgnoreCase("Pillow Type"))
			{
				for(Option element : option.getValues())
				{
					mainLayout.addView(createSeparator());
					mainLayout.addView(createHeaderView(element.getValue()));
					ArrayList<ProductVariant> variantList = variantsByPillowType.get(element.getValue());
					mainLayout.addView(createPillowGrid(variantList));	
				}
				
				break;
			}
		}
		
	}
	
	private View createHeaderView(String title)
	{
		TextViewFontLight colorTitle = new TextViewFontLight(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = AppUtils.dpToPx(this, 6);
		colorTitle.setLayoutParams(layoutParams);
		colorTitle.setBackgroundColor(getResources().getColor(R.color.step_header_background));
		colorTitle.setGravity(Gravity.CENTER);
		colorTitle.setMinWidth(AppUtils.dpToPx(this, 160));
		colorTitle.setPadding(AppUtils.dpToPx(this, 20), AppUtils.dpToPx(this, 4),
				AppUtils.dpToPx(this, 20), AppUtils.dpToPx(this, 4));
		colorTitle.setTextColor(Color.WHITE);
		colorTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.text_size_normal));
		colorTitle.setText(title);
		return colorTitle;
	}
	/**
	 * A row is started at each even index and added to mainLayout after each odd index or after
	 * the last variant. For five variants, the rows hold indices 0-1 and 2-3, and a last row holds
	 * 4 alone. Rows are added to mainLayout during this call, so the returned layout, added next
	 * by showVariants, sits after them and gives the 30dp bottom margin.
	 */
	private View createPillowGrid(ArrayList<ProductVariant> variants)
	{
		LinearLayout parentLayout = new LinearLayout(this);
		LinearLayout.LayoutParams parentLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		parentLayout.setOrientation(LinearLayout.VERTICAL);
		parentLayoutParams.bottomMargin = AppUtils.dpToPx(this, 30);
		parentLayout.setLayoutParams(parentLayoutParams);
		LinearLayout row = null;
		// two items per row; rows go straight into the main layout
		for (int i = 0; i < variants.size(); i++) 
		{
			
			if (i % 2 == 0) 
			{
				row = createRow();
			}
			// Inflated with row as parent but not attached, so the params fit a LinearLayout; they
			// are replaced below by a zero-width, weight-1 param.
			View view = inflater.inflate(R.layout.grid_item_throw_pillow, row,
					false);
			MyImageView pillowImage = (MyImageView) view
					.findViewById(R.id.imageview_pillow);
			TextView pillowSize = (TextView) view
					.findViewById(R.id.textview_pillow_size);
			TextView pillowPrice = (TextView) view
					.findViewById(R.id.textview_pillow_price);
			pillowImage.setLoadingView(view.findViewById(R.id.progress));
			// Without a "Pillow Size" option, the image and size text stay as inflated, but the
			// price is still set.
			Option pillowSizeOption = findPillowSizeOption(variants.get(i));
			if (pillowSizeOption != null) {
				
				ImageLoader.loadImage(this,
						pillowSizeOption.getImageUrl(), pillowImage,
						ImageView.ScaleType.CENTER_CROP, R.drawable.icon_iphone,
						ImageView.ScaleType.CENTER_INSIDE, columnWidth,
						null);
				
				// US users, and sizes with no centimetre value, see the plain value; everyone else
				// sees the centimetre value.
				if (CountryCode.US.equalsCode(getCountry().getCode())
						|| StringUtils.isEmpty(pillowSizeOption
								.getCmValue())) {
					pillowSize.setText(pillowSizeOption.getValue());
				} else {
					pillowSize
							.setText(pillowSizeOption.getCmValue());
				}
			}
			pillowPrice.setText(variants.get(i).getPriceInfo()
					.getFormattedPrice());
			LinearLayout.LayoutParams layoutParamsGridItem = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			view.setLayoutParams(layoutParamsGridItem);
			// The tag carries the variant to variantClickListener.
			view.setTag(variants.get(i));
			view.setOnClickListener(variantClickListener);
			
			row.addView(view);
			if (i % 2 == 1 || i == variants.size() - 1) {
				mainLayout.addView(row);
			}
			
		}
		return parentLayout;
	}
	// fetches the product and its variants once, then builds the grid
	private void loadData()
	{
		if(dataLoaded)
		{
			return;
		}
		// waitForLocaleLoad, the intent read and the request setup all run on the started thread
		// rather than the caller's.
		AppUtils.startThread(new Runnable()
		{
			int productId;

			@Override
			public void run()
			{
				waitForLocaleLoad();
				productId = getIntent().getIntExtra("PRODUCT_ID", -1);
				// A missing PRODUCT_ID, read as the default -1, ends the activity before any
				// request is made.
				if (productId == -1)
				{
					log.error("Product ID must be defined for this activity.");
					finish();
					return;
				}
				// Both requests below join this batch; their callbacks fill the fields, and
				// onSuccess then checks that all three are non-null.
				dataRequest = new BatchFetchCallback(ActivityThrowPillowGrid.this)
				{
					@Override
					public void onSuccess()
					{
						// If any piece is missing, the screen stays as it is and dataLoaded stays
						// false, so the next onResume fetches again.
						if (product != null && productVariants != null && productOptions != null)
						{
							log.debug("Data fatched successfully.");
							dataLoaded = true;
							showLoadedData();
							return;
						}
						log.error("Something was not fetched by batch API call.");
					}

					@Override
					public void onFailure()
					{
						// A failed batch closes the screen.
						ActivityThrowPillowGrid.this.finish();
					}
				};
				RestRequests.loadAllProducts(dataRequest, ActivityThrowPillowGrid.this, new RequestCallback<ArrayList<Product>>()
				{
					@Override
					public void onResult(ArrayList<Product> products)
					{
						// If no product matches the ID, product stays null and onSuccess treats
						// the batch as incomplete.
						product = Product.findById(products, productId);
					}
				});
				RestRequests.loadProductVariants(productId, dataRequest, ActivityThrowPillowGrid.this, new RequestCallback<ProductVariants>()
				{
					@Override
					public void onResult(ProductVariants variants)
					{
						productVariants = variants.getProductVariants();
						productOptions = variants.getProductOptions();
					}
				});
				// Runs after both requests have been attached to dataRequest.
				dataRequest.execute();
			}
		});
	}
	/**
	 * Needs product and selectedVariant to be set; this holds from a grid tap, because the grid is
	 * only built after all data has loaded. REQUEST_CODE_ORDER is what onActivityResult checks
	 * for.
	 */
	private void openLayoutChooser()
	{
		Intent i = new Intent(this, ActivityChooseGridLayoutTwoScollViews.class);
		i.putExtra("PRODUCT_ID", product.getId());
		i.putExtra("PRODUCT_VARIANT_SKU", selectedVariant.getSku());
		i.putExtra("selected_canvas_price", selectedVariant.getPriceInfo().getPrice());
		i.putExtra("selected_canvas_price_currency_code", getCurrency().getCode());
		startActivityForResult(i, Constants.REQUEST_CODE_ORDER);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

	}
	private View createSeparator()
	{
		View v = new View(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		v.setLayoutParams(layoutParams);
		v.setBackgroundColor(getResources().getColor(R.color.step_separator));
		return v;
	}
	
	/**
	 * Returns the variant's first option named "Pillow Size", ignoring case, or null if it has
	 * none.
	 */
	public Option findPillowSizeOption(ProductVariant productVariant) 
	{
		for (Option option : productVariant.getOptions())
		{
			if (option.getName().equalsIgnoreCase("Pillow Size")) 
			{
				return option;
			}
		}
		return null;
	}

	/**
	 * Called from onSuccess once all data is present. It groups the variants, then rebuilds the
	 * screen.
	 */
	protected void showLoadedData() 
	{
		AnalyticsTracker.getInstance(this).trackScreen(
				"Steps - Throw Pillow Grid:"
						+ product.getName());
		// Every type value gets an empty list first, so showVariants finds a list, possibly empty,
		// for each header.
		variantsByPillowType = new HashMap<String, ArrayList<ProductVariant>>();
		for(ProductOption option : productOptions)
		{
			if(option.getName().equalsIgnoreCase("Pillow Type"))
			{
				for(Option element: option.getValues())
				{
					variantsByPillowType.put(element.getValue(), new ArrayList<ProductVariant>());
				}
				break;
			}
		}
		// Each variant goes into the list for its first "Pillow Type" option. A value with no
		// list, because it is absent from the product options, drops that variant from the grid.
		for(ProductVariant variant : productVariants)
		{
			for(Option option : variant.getOptions())
			{
				if(option.getName().equalsIgnoreCase("Pillow Type"))
				{
					ArrayList<ProductVariant> variantList = variantsByPillowType.get(option.getValue());
					if(variantList!=null)
					{
						variantList.add(variant);
					}
					
					break;
				}
			}
			
		}
		
		showVariants();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A completed order from the chooser closes this screen with RESULT_OK, so the result
		// passes on to whatever started it.
		if (requestCode == Constants.REQUEST_CODE_ORDER
				&& resultCode == RESULT_OK) 
		{
			setResult(RESULT_OK);
			finish();
		}
	}
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		// The slide runs opposite to the one used when opening the chooser.
		overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);
	}
	public void onClickBack(View view) 
	{
		onBackPressed();
	}
	@Override
	public void onClickHelp(View view) 
	{
		// The help button does nothing until the product has loaded.
		if (product == null)
		{
			return;
		}
		String helpTitle = getString(R.string.canvas_title);
		String helpText = getString(R.string.help_text_canvas_choose_options_2);
		// THROW_PILLOWS is set at runtime by Constants.ProductIdSetup.applyProductIds; any other
		// product keeps the canvas help text.
		if (product.getId() == PublicConstants.ProductIds.THROW_PILLOWS)
		{
			helpTitle = getString(R.string.throw_pillow_title);
			helpText = getString(R.string.help_product_throw_pillow_1_2);
		} 
		DialogUtil.showHelpDialog(this, helpText, helpTitle);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_throw_pillow_grid);
		columnWidth = AppUtils.getScreenWidth(this)/4;
		mainLayout = (LinearLayout) findViewById(R.id.linearLayoutMainScroll);
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		// cancel the pending fetch if it is still running
				if (dataRequest != null && dataRequest.isRunning()) 
				{
					dataRequest.cancel();
				}
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// Runs on every resume, so a batch cancelled in onPause or one that came back incomplete
		// is fetched again.
		loadData();

	}
	
}
