/*
 * Shows one print product's detail screen and routes the user into the creation flow that fits
 * that product. On each resume, loadProductData fetches the product list, its variants and a
 * shipping estimate together on a background thread. Once all three are present, it fills the
 * prices, image pager, description, list details and shipping lines, builds the photo-selection
 * intent and schedules a pulse on both create buttons. The create button then leads to one of
 * three places: an email signup for coming-soon products, a dialog or choice view before photo
 * selection, or an options screen picked by product id. A scroll listener shows a second, sticky
 * create bar once the images scroll out of view.
 */
package print.io;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import print.io.beans.Product;
import print.io.beans.ProductImage;
import print.io.beans.ProductInfo;
import print.io.beans.ProductVariants;
import print.io.beans.productvariants.ProductVariant;
import print.io.beans.productvariants.ShipPriceEstimate;
import print.io.network.RestClient;
import print.io.view.CustomScrollView;

import unnamed.AnalyticsEvent;
import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.BatchFetchCallback;
import unnamed.DialogUtil;
import unnamed.EmailPopupDialog;
import unnamed.InformationDialog;
import unnamed.Logger;
import unnamed.PriceFormatter;
import unnamed.ProductImagesPagerAdapter;
import unnamed.RequestCallback;
import unnamed.RestRequests;

public class ActivityProductDetails extends ActivitySideMenu
{
	/**
	 * Both create buttons share the single pulseAnimation, so startPulseAfterDelay and stopPulse
	 * always act on this button and stickyCreateItButton together.
	 */
	private View createItButton;
	private View stickyCreateItButton;
	private View createItContainer;
	/**
	 * The sticky bar repeats the price and create button; the scroll listener in onCreate makes it
	 * visible only while the image pager is out of view.
	 */
	private View stickyCreateItContainer; 
	private View shippingInfoView;
	static final Logger LOG = new Logger(ActivityProductDetails.class);
	Product product;
	/**
	 * Holds the current batch of three requests so onPause can cancel it while it is running.
	 */
	BatchFetchCallback batchCall;
	ProductVariants productVariants;
	ShipPriceEstimate shipPriceEstimate;
	/**
	 * Set by onClickCreateIt only for products that open an options screen; the photo-flow
	 * products and unsupported ids never assign it.
	 */
	private Intent optionsIntent;
	/**
	 * Built only by preparePhotosIntent, and only for stickerbooks, minibooks, tinybooks, metal
	 * magnets and coasters; the photo-flow handlers below expect it to be non-null for those
	 * products.
	 */
	private Intent photosIntent;
	private View coastersDialog;
	private ViewPager imagePager;
	private LinearLayout imageIndicators;
	private TextView priceStartingAt;
	private TextView stickyPriceStartingAt;
	private TextView retailPrice;
	private TextView stickyRetailPrice;
	private CustomScrollView scrollView;
	private View itemDetailsView;
	/**
	 * Number of one-second sleeps before the pulse starts, so the pulse begins about five seconds
	 * after the product is shown.
	 */
	private final int maxPollCount = 5;
	private LinearLayout detailsContainer;
	/**
	 * Set only when all three fetched results are present; while it is false, every onResume
	 * starts a new fetch.
	 */
	boolean dataLoaded;
	private Animation pulseAnimation;
	/**
	 * Makes the scroll analytics event fire once per activity instance, on the first scroll
	 * change.
	 */
	private boolean scrollTracked;
	/**
	 * Reused by every scroll callback instead of allocating a rectangle each time.
	 */
	private Rect visibleRect = new Rect();
	/**
	 * Waits on a worker thread, then starts the pulse on the UI thread, because views may only be
	 * animated there. An interrupt only prints its trace and the loop carries on, so the delay is
	 * still about maxPollCount seconds. The resumed check skips the pulse if the activity left the
	 * foreground during the wait.
	 */
	private void startPulseAfterDelay()
	{
		AppUtils.startThread(new Runnable()
		{
			@Override
			public void run()
			{
				for(int i = 0; i < maxPollCount; i++)
				{
					// Sleep 1 second
					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if(ActivityProductDetails.this.resumed)
						{
							createItButton.startAnimation(pulseAnimation);
							stickyCreateItButton.startAnimation(pulseAnimation);
						}
					}
				});
			}
		});
	}
	
	/**
	 * Called first in onClickCreateIt, so any tap on create stops the pulse, even when the product
	 * is null or coming soon. Resetting pulseAnimation rewinds the shared instance for a later
	 * start.
	 */
	private void stopPulse()
	{	
		if(createItButton.getAnimation() != null)
		{
			createItButton.clearAnimation();
		}
		if(stickyCreateItButton.getAnimation() != null)
		{
			stickyCreateItButton.clearAnimation();
		}
		pulseAnimation.reset();
	}
	
	/**
	 * The arrival-days text comes from the estimate. Both price lines are filled only when a
	 * minimum price exists; otherwise those views keep their layout text. The arrival line at the
	 * end does not use the estimate at all and always formats
	 * Constants.NUMBER_OF_DAYS_TILL_ARRIVAL.
	 */
	private void showShipPriceEstimate(ShipPriceEstimate spes)
	{
		((TextView)shippingInfoView.findViewById(R.id.textview_shipping_info_arrival_text_fill)).setText(spes.getEstShipDays() + " " + getResources().getString(R.string.shipping_info_arrival_text));
		if(spes.getMinPrice() != null)
		{
			((TextView)shippingInfoView.findViewById(R.id.textview_shipping_info_price_text_fill)).setText(spes.getMinPrice().getFormattedPrice());
			((TextView)findViewById(R.id.textview_ship_cost)).setText(getResources().getString(R.string.est_ship_cost) + " " + PriceFormatter.formatPrice(getCurrency(), spes.getMinPrice().getPrice()));
		}

		// Let's have 10 days for arrival
		((TextView)findViewById(R.id.textview_arrival)).setText(getResources().getString(R.string.est_arrival) + " " + PriceFormatter.formatDaysToDelivery(Constants.NUMBER_OF_DAYS_TILL_ARRIVAL) + " " + getResources().getString(R.string.est_arrival_days));
	}
	
	/**
	 * Returns at once after a successful load, so only the first resume that completes all three
	 * fetches builds the UI. The work runs on a background thread, starting with
	 * waitForLocaleLoad, before any request is made.
	 */
	private void loadProductData()
	{
		if(dataLoaded)
		{
			return;
		}
		AppUtils.startThread(new Runnable()
		{
			int productId;
			@Override
			public void run()
			{
				waitForLocaleLoad();
				// Without a PRODUCT_ID extra the default of -1 is returned, which ends the
				// activity before any request is made.
				productId = getIntent().getIntExtra("PRODUCT_ID", -1);
				if(productId == -1)
				{
					LOG.error("Product ID must be defined for this activity.");
					ActivityProductDetails.this.finish();
					return;
				}
				else
				{
					// The three request callbacks below only store their results. onSuccess
					// checks that all three arrived before marking the data loaded. If any is
					// missing it only logs, so dataLoaded stays false and the next onResume
					// fetches again.
					batchCall = new BatchFetchCallback(ActivityProductDetails.this)
					{
						@Override
						public void onSuccess()
						{
							if(	ActivityProductDetails.this.product == null ||
								ActivityProductDetails.this.productVariants == null ||
								ActivityProductDetails.this.shipPriceEstimate == null)
							{
								LOG.error("Something was not fetched by batch API call.");
							}
							else
							{
								LOG.info("Data fatched successfully.");
								ActivityProductDetails.this.dataLoaded = true;
								// Order matters: the product UI and description go first, then
								// preparePhotosIntent, which needs productVariants, then the
								// shipping estimate.
								showProduct();
								preparePhotosIntent();
								showShipPriceEstimate(ActivityProductDetails.this.shipPriceEstimate);
							}
						}
						
						@Override
						public void onFailure()
						{
							// Any failed batch closes the screen instead of showing partial data.
							ActivityProductDetails.this.finish();
						}
					};
					// Fetch all products
					RestRequests.loadAllProducts(batchCall, ActivityProductDetails.this, new RequestCallback<ArrayList<Product>>()
					{
						@Override
						public void onResult(ArrayList<Product> products)
						{
							ActivityProductDetails.this.product = Product.findById(products, productId);
						}
					});
					// Fetch product variants
					RestRequests.loadProductVariants(productId, batchCall, ActivityProductDetails.this, new RequestCallback<ProductVariants>()
					{
						@Override
						public void onResult(ProductVariants result)
						{
							ActivityProductDetails.this.productVariants = result;
						}
					});
					// Fetch ship price estimate
					RestRequests.loadShipPriceEstimate(productId, batchCall, ActivityProductDetails.this, new RequestCallback<ShipPriceEstimate>()
					{
						@Override
						public void onResult(ShipPriceEstimate result)
						{
							ActivityProductDetails.this.shipPriceEstimate = result;
						}
					});
					// Do actual fetching
					batchCall.execute();
				}
			}
		});
	}
	
	/**
	 * Builds the collapsible description from the product's Text entries and appends one row for
	 * each string of each List entry to the item details view. Only detailsContainer is cleared
	 * first; listItemsContainer is not, so new rows are added after whatever it already holds.
	 */
	private void showDescriptionAndDetails()
	{
		detailsContainer.removeAllViews();
		View descriptionView = inflater.inflate(R.layout.item_product_details_description, detailsContainer, false);
		final LinearLayout introductionsContainer = (LinearLayout)descriptionView.findViewById(R.id.layout_content_items);
		
		TextView contentName = (TextView)descriptionView.findViewById(R.id.textview_content_name);
		contentName.setTextColor(getResources().getColor(R.color.product_details_header_1));
		contentName.setText(getString(R.string.description));
		
		// Counted first so the loop below can tell which Text entry is the last one.
		int paragraphsCount = 0;
		for(ProductInfo paragr : product.getInfo())
		{
			if(paragr.getContentType().equalsIgnoreCase("Text"))
			{
				paragraphsCount++;
			}
		}
		
		int i = 0;
		for(ProductInfo paragr : product.getInfo())
		{
			View introductionView;
			
			if(paragr.getContentType().equalsIgnoreCase("Text"))
			{
				introductionView = inflater.inflate(R.layout.item_product_details_introduction, introductionsContainer, false);
				// Every Text paragraph except the last gets a trailing newline as spacing, and
				// only the first content string of each entry is used. With three Text entries,
				// paragraphsCount is 3: i = 0 and 1 get "\n", while i = 2 equals paragraphsCount -
				// 1 and gets none.
				if(paragraphsCount - 1 == i)
				{
					((TextView)introductionView.findViewById(R.id.textview_introduction)).setText(paragr.getContent()[0]);
				}
				else
				{
					((TextView)introductionView.findViewById(R.id.textview_introduction)).setText(paragr.getContent()[0] + "\n");
				}
				
				introductionsContainer.addView(introductionView);
				i++;
			}
		}
		
		((ImageView)descriptionView.findViewById(R.id.imageview_plus_minus)).setTag(introductionsContainer);
		((ImageView)descriptionView.findViewById(R.id.imageview_plus_minus)).setId(1);

		// The plus/minus icon now carries the paragraphs container as its tag and id 1, which
		// onClickPlusMinus reads as the expanded state.
		detailsContainer.addView(descriptionView);
		
		itemDetailsView = findViewById(R.id.item_details);
		LinearLayout listItemsContainer = (LinearLayout)itemDetailsView.findViewById(R.id.layout_list_items);
		for(ProductInfo info : product.getInfo())
		{
			if(info.getContentType().equalsIgnoreCase("List"))
			{
				for(String str : info.getContent())
				{
					View listItem = inflater.inflate(R.layout.item_product_details_text, listItemsContainer, false);
					// A null key leaves the layout's key text in place; the content text is always
					// set.
					if(info.getKey() != null)
					{
						((TextView)listItem.findViewById(R.id.textview_details_key)).setText(info.getKey());
					}
					((TextView)listItem.findViewById(R.id.textview_details_content)).setText(str);
					listItemsContainer.addView(listItem);
				}
			}
		}
	}
	
	/**
	 * For the five photo-flow products, builds photosIntent from the first variant; other products
	 * get no intent. A stickerbook with more than one variant gets an explicit intent to
	 * ActivityStickerbooksType. Every other case gets an intent with no target class that carries
	 * the first variant's SKU. onClickCreateIt tells the two stickerbook cases apart by whether
	 * the intent has a component. It must run after productVariants is set, and get(0) needs at
	 * least one variant.
	 */
	final void preparePhotosIntent()
	{
		// Books, metal magnets and coasters need an intent for the photo selection flow
		if(product.getId() == PublicConstants.ProductIds.STICKERBOOKS ||
		   product.getId() == PublicConstants.ProductIds.MINIBOOKS ||
		   product.getId() == PublicConstants.ProductIds.TINYBOOKS ||
		   product.getId() == PublicConstants.ProductIds.METAL_MAGNETS ||
		   product.getId() == PublicConstants.ProductIds.COASTERS)
		{
			ProductVariant firstVariant = productVariants.getProductVariants().get(0);
			if(product.getId() == PublicConstants.ProductIds.STICKERBOOKS &&
			   productVariants.getProductVariants().size() > 1)
			{
				// We should go to stickerbooks types selection activity
				photosIntent = new Intent(this, ActivityStickerbooksType.class);
			}
			else
			{
				photosIntent = new Intent();
				photosIntent.putExtra("PRODUCT_VARIANT_SKU", firstVariant.getSku());
			}
			photosIntent.putExtra("PRODUCT_ID", product.getId());
			return;
		}
	}
	
	/**
	 * Runs from the batch onSuccess once product, variants and estimate are all present, and ends
	 * by building the description and scheduling the pulse.
	 */
	protected void showProduct()
	{	
		AnalyticsTracker.getInstance(this).trackScreen("Product Details:" + product.getName());
		((TextView)findViewById(R.id.textview_product_name)).setText(product.getName());

		// Metal magnets show a per-item price; every other product shows a starting-at price. Both
		// bars get the same text.
		String priceText = product.getId() == PublicConstants.ProductIds.METAL_MAGNETS ?
				getString(R.string.price_each, PriceFormatter.formatPrice(getCurrency(), product.getPriceInfo().getPrice()))
				: getString(R.string.starting_at, PriceFormatter.formatPrice(getCurrency(), product.getPriceInfo().getPrice()));
		
		priceStartingAt.setText(priceText);
		stickyPriceStartingAt.setText(priceText);
		if(product.getRetailPrice() != null)
		{
			retailPrice.setText(getString(R.string.retail_price, product.getRetailPrice().getFormattedPrice()));
			// OR-ing in the strike-through flag crosses out the retail price while keeping the
			// view's other paint flags.
			retailPrice.setPaintFlags(retailPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			retailPrice.setVisibility(View.VISIBLE);
			
			stickyRetailPrice.setText(getString(R.string.retail_price, product.getRetailPrice().getFormattedPrice()));
			stickyRetailPrice.setPaintFlags(stickyRetailPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			stickyRetailPrice.setVisibility(View.VISIBLE);
		}
		else
		{
			retailPrice.setVisibility(View.GONE);
			stickyRetailPrice.setVisibility(View.GONE);
		}
		
		imageIndicators.removeAllViews();
		// Counts one for each "AppDetails" type entry across all product images; that count
		// decides how many indicator dots are made.
		int appDetailsCount = 0;
		if(product != null)
		{
			for(ProductImage img : product.getProductImage())
			{
				for(String type : img.getTypes())
				{
					if(type.equalsIgnoreCase("AppDetails"))
					{
						appDetailsCount++;
					}
				}
			}
		}
		
		// Dots are drawn only for two or more such entries, with the first one selected. With one
		// or zero entries no dots exist, so the page listener below finds no children and does
		// nothing.
		if(appDetailsCount > 1)
		{
			for(int i = 0; i < appDetailsCount; i++)
			{
				View indicatorView = inflater.inflate(R.layout.item_indicator, imageIndicators, false);
				
				((ImageView)indicatorView.findViewById(R.id.imageview_indicator)).setBackgroundResource(R.drawable.icon_indicator_default);
				
				imageIndicators.addView(indicatorView);
			}
			if(imageIndicators.getChildCount() > 0)
			{
				((ImageView)imageIndicators.getChildAt(0).findViewById(R.id.imageview_indicator)).setBackgroundResource(R.drawable.icon_indicator_selected);
			}
		}
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		// The pager takes the full screen width and a height of five sevenths of it. For a width
		// of 1080 pixels: 1080 / 7.0 = 154.29, times 5 = 771.43, truncated to 771.
		imagePager.setLayoutParams(new RelativeLayout.LayoutParams(width, (int)(5.0f * (width / 7.0f))));

		ProductImagesPagerAdapter imagesAdapter = new ProductImagesPagerAdapter(this, product);
		imagePager.setAdapter(imagesAdapter);
		
		imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}
		
			public void onPageScrollStateChanged(int state)
			{
			}
		
			// Resets every dot to default and then selects the dot at the new page position, so
			// one dot is highlighted; the page position indexes the dots directly.
			public void onPageSelected(int position)
			{
				AnalyticsTracker.getInstance(ActivityProductDetails.this).track(new AnalyticsEvent("Product Details",
						 "Product Details - Swipe Image",
						 "Product Details - Swipe Image", 0));
				if(imageIndicators.getChildCount() > 0)
				{
					
					for(int i = 0; i < imageIndicators.getChildCount(); i++)
					{
						((ImageView)imageIndicators.getChildAt(i).findViewById(R.id.imageview_indicator)).setBackgroundResource(R.drawable.icon_indicator_default);
					}
					
					((ImageView)imageIndicators.getChildAt(position).findViewById(R.id.imageview_indicator)).setBackgroundResource(R.drawable.icon_indicator_selected);
				}
			}
		});
		
		showDescriptionAndDetails();
		startPulseAfterDelay();
	}

	/**
	 * Only an order result is handled. On RESULT_OK, the OK result is passed back to this screen's
	 * caller, the shopping cart is opened and this screen closes. Other request codes and results
	 * do nothing here beyond the call to super.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
			case Constants.REQUEST_CODE_ORDER:
			{
				if(resultCode == RESULT_OK)
				{
					setResult(RESULT_OK);
					onClickShoppingCart(null);
					finish();
				}
			}
			break;
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Replaces the default exit transition with a slide to the right.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Hides the coasters choice view if it was shown, then tags photosIntent with coaster type 4
	 * before photo selection starts. The coasters switch also calls it directly when
	 * PIO.getCoastersType returns 4.
	 */
	public void onClickAddMoreImages(View v)
	{
		if(coastersDialog != null)
		{
			coastersDialog.setVisibility(View.GONE);
		}
		
		photosIntent.putExtra("product_coasters_type", 4);
		PIOActivity.startOrSkipSelectPhotosActivity(this, photosIntent);
	}
	
	public void onClickBack(View v)
	{
		onBackPressed();
	}

	/**
	 * Stops the pulse, then does nothing until the product has loaded.
	 */
	public void onClickCreateIt(View v)
	{
		stopPulse();
		if(product == null)
		{
			return;
		}
		// Coming-soon products open an email dialog instead of a creation flow. A valid address is
		// sent on a background thread and closes the dialog; an invalid one shows a toast and
		// leaves the dialog open.
		if(product.isComingSoon())
		{
			final EmailPopupDialog popupEmail = new EmailPopupDialog();
			popupEmail.setListener(new EmailPopupDialog.OnEmailEnteredListener()
			{
				@Override
				public void onEmailEntered(String email)
				{
					if(AppUtils.isValidEmail(email))
					{
						AppUtils.startThread(RestClient.productReadyMail(ActivityProductDetails.this, email, product));
						popupEmail.dismiss();
					}
					else
					{
						Toast.makeText(getApplicationContext(),R.string.not_valid_mail, Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			popupEmail.show(getSupportFragmentManager(), ActivityProductDetails.class.getName());
			return;
		}
		int productId = product.getId();

		// The photo-flow products go to photo selection through photosIntent, some after a dialog.
		// This branch never assigns optionsIntent.
		if(product.getId() == PublicConstants.ProductIds.STICKERBOOKS ||
			product.getId() == PublicConstants.ProductIds.MINIBOOKS ||
			product.getId() == PublicConstants.ProductIds.TINYBOOKS ||
			product.getId() == PublicConstants.ProductIds.METAL_MAGNETS ||
			product.getId() == PublicConstants.ProductIds.COASTERS)
		{
			if(product.getId() == PublicConstants.ProductIds.STICKERBOOKS)
			{
				// photosIntent names ActivityStickerbooksType when there are several variants
				if(photosIntent.getComponent() != null)
					PIOActivity.startOrSkipOptionsActivity(this, photosIntent);
				else
					PIOActivity.startOrSkipSelectPhotosActivity(this, photosIntent);
			}
			else if(product.getId() == PublicConstants.ProductIds.MINIBOOKS ||
					product.getId() == PublicConstants.ProductIds.TINYBOOKS)
			{
				// Minibooks and tinybooks first show a photo-count dialog, with 100 and 72 passed
				// as the format arguments; photo selection starts only when that dialog is
				// dismissed.
				String photoCountText = "";
				
				if(product.getId() == PublicConstants.ProductIds.MINIBOOKS)
				{
					photoCountText = getString(R.string.number_photo_info, "Minibooks", "100");
				}
				else if(product.getId() == PublicConstants.ProductIds.TINYBOOKS)
				{
					photoCountText = getString(R.string.number_photo_info, "Tinybooks", "72");
				}
				DialogUtil.showInformationDialog(this,getString(R.string.number_photo_info_pt2),photoCountText,
				    new InformationDialog.OnDismissListener()
					{
						@Override
						public void onDismissed()
						{
							PIOActivity.startOrSkipSelectPhotosActivity(ActivityProductDetails.this, photosIntent);
						}
					});
			}
			else if(product.getId() == PublicConstants.ProductIds.METAL_MAGNETS)
			{
				// Metal magnets likewise start photo selection only after their information dialog
				// is dismissed.
				final String text = getString(R.string.metal_magnets_popup);
				DialogUtil.showInformationDialog(this, text, new InformationDialog.OnDismissListener()
				{
					@Override
					public void onDismissed()
					{
						PIOActivity.startOrSkipSelectPhotosActivity(ActivityProductDetails.this, photosIntent);					
					}
				});
			}
			else if(product.getId() == PublicConstants.ProductIds.COASTERS)
			{
				// Coaster types 1 and 4 go directly to the duplicate or distinct-images handler.
				// Any other value shows the coasters choice view, whose two options get their
				// labels and icons here each time before it is made visible.
				switch(PIO.getCoastersType())
				{
					case 1:
					{
						onClickDuplicate(v);
					}
					break;
					case 4:
					{
						onClickAddMoreImages(v);
					}
					break;
					default:
					{
						coastersDialog = findViewById(R.id.dialog_coasters);
						
						((TextView)coastersDialog.findViewById(R.id.textview_are_you_sure)).setText(getString(R.string.coaster_text));
						((TextView)coastersDialog.findViewById(R.id.textview_add_more_images)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_coaster_4_different, 0, 0);
						((TextView)coastersDialog.findViewById(R.id.textview_duplicate)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_coaster_4_duplicated, 0, 0);
						
						((TextView)coastersDialog.findViewById(R.id.textview_add_more_images)).setText(getString(R.string.coaster_4_different));
						((TextView)coastersDialog.findViewById(R.id.textview_duplicate)).setText(getString(R.string.coaster_1_duplicated));
						coastersDialog.setVisibility(View.VISIBLE);
					}
					break;
				}
			}
		}
		else if(productId == PublicConstants.ProductIds.PHONE_CASES ||
				productId == PublicConstants.ProductIds.TABLET_CASES ||
				productId == PublicConstants.ProductIds.FLEECE_BLANKETS ||
				productId == PublicConstants.ProductIds.WOVEN_BLANKETS)
		{
			// Use PhoneCase as default
			optionsIntent = new Intent(this, ActivityPhoneCaseGrid.class);
		}
		else if(productId == PublicConstants.ProductIds.THICK_PRINTS ||
				productId == PublicConstants.ProductIds.MAGNETGRAM)
		{
			optionsIntent = new Intent(this, ActivityThickPrintGrid.class);
		}
		else if(productId == PublicConstants.ProductIds.ACRYLIC_PRINTS ||
				productId == PublicConstants.ProductIds.METAL_PRINTS ||
				productId == PublicConstants.ProductIds.CANVAS_WRAPS ||
				productId == PublicConstants.ProductIds.FRAMED_PRINTS ||
				productId == PublicConstants.ProductIds.WOOD_PRINTS)
		{
			optionsIntent = new Intent(this, ActivityCanvasWrapsGrid.class);
		}
		else if(productId == PublicConstants.ProductIds.SHOWER_CURTAINS ||
				productId == PublicConstants.ProductIds.MOUSEPADS ||
				productId == PublicConstants.ProductIds.BEACH_BAGS)
		{
			// These products carry the first variant's SKU, its price and the current currency
			// code with the intent.
			optionsIntent = new Intent(this, ActivityChooseGridLayout.class);
			optionsIntent.putExtra("PRODUCT_VARIANT_SKU", productVariants.getProductVariants().get(0).getSku());
			optionsIntent.putExtra("selected_canvas_price", productVariants.getProductVariants().get(0).getPriceInfo().getPrice());
			optionsIntent.putExtra("selected_canvas_price_currency_code", getCurrency().getCode());
		}
		else if(productId == PublicConstants.ProductIds.THROW_PILLOWS)
		{
			optionsIntent = new Intent(this, ActivityThrowPillowGrid.class);
		}
		else if(productId == PublicConstants.ProductIds.ACRYLIC_BLOCKS)
		{
			optionsIntent = new Intent(this, ActivityAcrylicBlocksGrid.class);
		}
		else if(productId == PublicConstants.ProductIds.PRINTS)
		{
			optionsIntent = new Intent(this, ActivityStepsListView.class);
		}
		else
		{
			// An unsupported id only gets a toast.
			Toast.makeText(getApplicationContext(), R.string.product_not_supported, Toast.LENGTH_SHORT).show();
		}

		// Any intent built above gets the product id before startOrSkipOptionsActivity is called.
		if(optionsIntent != null)
		{
			optionsIntent.putExtra("PRODUCT_ID", productId);
			PIOActivity.startOrSkipOptionsActivity(this, optionsIntent);
		}
	}

	/**
	 * Mirrors onClickAddMoreImages but tags photosIntent with coaster type 1; the coasters switch
	 * also calls it directly for type 1.
	 */
	public void onClickDuplicate(View v)
	{
		if(coastersDialog != null)
		{
			coastersDialog.setVisibility(View.GONE);
		}
		photosIntent.putExtra("product_coasters_type", 1);
		PIOActivity.startOrSkipSelectPhotosActivity(this, photosIntent);
	}

	/**
	 * The view id doubles as the toggle state: 0 means collapsed, so show minus and expand;
	 * anything else collapses. showDescriptionAndDetails sets it to 1, so the first tap collapses the
	 * paragraphs.
	 */
	public void onClickPlusMinus(View v)
	{
		// The tag is the paragraphs container attached in showDescriptionAndDetails.
		LinearLayout introductionsContainer = (LinearLayout)v.getTag();
		if(v.getId() == 0)
		{
			((ImageView)v).setImageResource(R.drawable.btn_minus);
			v.setId(1);
			introductionsContainer.setVisibility(View.VISIBLE);
			return;
		}
		else
		{
			((ImageView)v).setImageResource(R.drawable.btn_plus);
			v.setId(0);
			introductionsContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds both create bars by the same child ids, with each lookup scoped to its own container,
	 * and sets up the scroll listener. Data loading waits for onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_details);
		
		imagePager = (ViewPager) findViewById(R.id.viewpager_product_images);
		imageIndicators = (LinearLayout)findViewById(R.id.layout_images_dot_indicators);
		scrollView = (CustomScrollView)findViewById(R.id.scroll_view_info);
		detailsContainer = (LinearLayout)findViewById(R.id.container_product_details);
		createItContainer = findViewById(R.id.container_create_it);
		priceStartingAt = (TextView)createItContainer.findViewById(R.id.textview_price_starting_at);
		retailPrice = (TextView)createItContainer.findViewById(R.id.textview_retail_price);
		createItButton = createItContainer.findViewById(R.id.button_create_it);
		stickyCreateItContainer = findViewById(R.id.container_create_it_sticky);
		stickyCreateItButton = stickyCreateItContainer.findViewById(R.id.button_create_it);
		stickyPriceStartingAt = (TextView)stickyCreateItContainer.findViewById(R.id.textview_price_starting_at);
		stickyRetailPrice = (TextView)stickyCreateItContainer.findViewById(R.id.textview_retail_price);
		
		// A single animation instance is loaded here and shared by both create buttons.
		pulseAnimation = AnimationUtils.loadAnimation(this, R.anim.pulse_anim);
		stickyCreateItButton.setBackgroundResource(R.drawable.btn_blue_light);
		
		shippingInfoView = findViewById(R.id.item_shipping_info);
		
		scrollView.setScrollViewChangedListener(new CustomScrollView.ScrollViewChangedListener() 
		{	
			@Override
			public void onScrollChanged(int t, int b, int ot, int ob) {
				if (!scrollTracked)
				{
					scrollTracked = true;
					AnalyticsTracker.getInstance(ActivityProductDetails.this).track(new AnalyticsEvent("Product Details",
																		 "Product Details - Scroll Down",
																		 "Product Details - Scroll Down", 0));
				}

				// getLocalVisibleRect returns false when no part of the image pager is on screen.
				// The sticky bar is shown then and hidden again as soon as any part of the pager
				// is visible.
				scrollView.getHitRect(visibleRect);
				if(!imagePager.getLocalVisibleRect(visibleRect))
				{
					//If scroll bar reaches product images it has to disappear.
					stickyCreateItContainer.setVisibility(View.VISIBLE);
				}
				else
				{
					stickyCreateItContainer.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Cancels a batch that is still running. Because dataLoaded is still false then, the next
	 * onResume starts the fetch over.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		if(batchCall != null && batchCall.isRunning())
		{
			batchCall.cancel();
		}
	}

	/**
	 * Fetching is retried on every resume until one load succeeds.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		loadProductData();
	}
}
