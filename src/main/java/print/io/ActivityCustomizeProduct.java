/*
 * Lets the user lay out selected photos on one or more product pages, then adds the finished
 * design to the cart. On every resume, loadProductData either reuses the cart item already set or
 * fetches the product, its variants and its build info together in one batch; only when all three
 * arrive does onProductDataLoaded build the page list, draw the first page and start the photo
 * downloads. When every photo has reported back, the photos may be placed at random. onClickOrder
 * steps through the pages. On the last page it waits, through previewLatch, for the preview saved
 * from page 0, then builds a CartItem. Page state, the selected colour and the intent flags are
 * shared by UI handlers and worker threads.
 */
package print.io;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.CountryCode;
import print.io.beans.CustomizeProduct;
import print.io.beans.CustomizeProductOverlay;
import print.io.beans.GenericPhoto;
import print.io.beans.Product;
import print.io.beans.ProductVariants;
import print.io.beans.cart.CartItem;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductBuildInfo;
import print.io.beans.productvariants.ProductBuildInfoResponse;
import print.io.beans.productvariants.ProductBuildInfoSpace;
import print.io.beans.productvariants.ProductVariant;
import print.io.superactivities.SuperActivityCustomizeProduct;
import print.io.view.CustomizeProductView;

import unnamed.AppLog;
import unnamed.AppUtils;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsTracker;
import unnamed.BatchFetchCallback;
import unnamed.CartItemClipboard;
import unnamed.CompositeImageSaver;
import unnamed.DialogHandle;
import unnamed.DialogUtil;
import unnamed.FacebookGraph;
import unnamed.HelpDialog;
import unnamed.InformationDialog;
import unnamed.Logger;
import unnamed.OptionsAdapter;
import unnamed.RequestCallback;
import unnamed.RestRequests;
import unnamed.ResultCallback;
import unnamed.StringUtils;

/**
 * Fields such as cartItem, customizeView, imageViews, isPreview, isEditing, isReadOnly and
 * fromCart are not declared here, so they come from SuperActivityCustomizeProduct.
 */
public class ActivityCustomizeProduct extends SuperActivityCustomizeProduct {
	private static final Logger logger = new Logger(ActivityCustomizeProduct.class);

	private ImageView cartImage;
	/**
	 * A new latch with a count of one is made on each saveProductPreview call and counted down
	 * once that save attempt ends, whether it succeeded or failed. On the last page, onClickOrder
	 * waits on it, so a latch made on page 0 is the one awaited later.
	 */
	private CountDownLatch previewLatch;
	private TextView nextEditText;
	/**
	 * Read from the intent extra "cart_item_position", with -1 as the default. It is passed to
	 * addToCart and then set back to -1, so one screen adds only one item at that position.
	 */
	private int cartItemPosition;
	/**
	 * Set when the tooltip fade runs, so onResume keeps the tooltip hidden when the screen comes
	 * back.
	 */
	private boolean doubleTapBalloonShown;
	private ArrayList<CustomizeProduct> customizeProducts;
	private TextView saveToCartText;
	private TextView currentPageText;
	/**
	 * pageCount is set from customizeProducts.size() in onProductDataLoaded. Page moves wrap
	 * around with modulo, so with 2 pages, index 1 + 1 gives (2 % 2) = 0.
	 */
	private int currentPageIndex, pageCount;
	private View tooltipLayout;
	private View editToolsLayout;
	private View productOptionsLayout;
	private CustomizeProduct customizeProduct;

	/**
	 * COLOR_NOT_SELECTED means no colour was chosen. A chosen colour goes to setupProduct and, in
	 * preview, can appear as hex text.
	 */
	private int selectedColor = Constants.COLOR_NOT_SELECTED;
	private int selectedMaterialType = -1;
	private TextView overlayItemCountText;
	/**
	 * Each download callback raises the count, whether it succeeded or not. Once the count equals
	 * getSelectedPhotoCount, the downloads are treated as finished, so one failed photo does not
	 * block the screen.
	 */
	private int downloadedImageCount = 0;
	private boolean someImagesFailed = false;
	/**
	 * Each dialog handle is non-null only while its dialog is on screen. This keeps at most one of
	 * each kind of dialog open, and each is cleared in its onDismissed.
	 */
	private DialogHandle productDownloadErrorDialog, photoDownloadErrorDialog;
	private String shareText;

	/**
	 * Runs on every onResume. The dataFetched guard makes the load happen once, but only after a
	 * load has succeeded.
	 */
	private void loadProductData() {
		if (dataFetched) {
			// Nothing to do here if data already fetched.
			return;
		}

		// An existing cart item already holds the product, variant and pages, so the screen is
		// built at once, without waiting for a network call.
		if (cartItem != null) {
			dataFetched = true;
			onProductDataLoaded();

			// The colour screen may hand back another variant of the product.
			RestRequests.loadProductVariants(cartItem.getProductId(), this, new RequestCallback<ProductVariants>() {
				@Override
				public void onResult(ProductVariants data) {
					productVariants = data.getProductVariants();
				}
			});

		} else {
			// The fetch is set up on a worker thread, after waitForLocaleLoad returns.
			AppUtils.startThread(new Runnable() {
				private String sku;
				private int productId;

				@Override
				public void run() {
					waitForLocaleLoad();
					// Both PRODUCT_ID and PRODUCT_VARIANT_SKU are required. If either is missing,
					// the activity finishes without making any request.
					productId = getIntent().getIntExtra("PRODUCT_ID", -1);
					if (productId == -1) {
						logger.error("Product ID must be defined for this activity.");
						finish();
						return;
					}

					sku = getIntent().getStringExtra("PRODUCT_VARIANT_SKU");
					if (StringUtils.isEmpty(sku)) {
						logger.error("Product variant SKU must be defined.");
						finish();
						return;
					}

					// Each request below fills one field. onSuccess goes on only if all three are
					// non-null. For example, a product id that is not in the product list leaves
					// product null, so only an error is logged and the screen stays empty.
					// onFailure finishes the activity.
					batchRequest = new BatchFetchCallback(ActivityCustomizeProduct.this) {
						@Override
						public void onSuccess() {
							if (product != null && productVariant != null && productBuildInfoResponse != null) {
								logger.info("Data fatched successfully.");
								dataFetched = true;
								onProductDataLoaded();
							} else {
								logger.error("Something was not fetched by batch API call.");
							}
						}

						@Override
						public void onFailure() {
							finish();
						}
					};

					// Load all the products.
					RestRequests.loadAllProducts(batchRequest, ActivityCustomizeProduct.this, new RequestCallback<ArrayList<Product>>() {
						@Override
						public void onResult(ArrayList<Product> data) {
							product = Product.findById(data, productId);
						}
					});

					// Load the product variants.
					RestRequests.loadProductVariants(productId, batchRequest, ActivityCustomizeProduct.this, new RequestCallback<ProductVariants>() {
						@Override
						public void onResult(ProductVariants data) {
							productVariants = data.getProductVariants();
							// productVariant is null when no variant has the requested SKU, and
							// onSuccess then treats the fetch as incomplete.
							productVariant = ProductVariant.findBySku(data.getProductVariants(), sku);
						}
					});

					// Load the product build info.
					RestRequests.loadProductBuildInfo(sku, batchRequest, ActivityCustomizeProduct.this, new RequestCallback<ProductBuildInfoResponse>() {
						@Override
						public void onResult(ProductBuildInfoResponse data) {
							productBuildInfoResponse = data;
						}
					});

					batchRequest.execute();
				}
			});
		}
	}

	/**
	 * These fields are filled by either load path. batchRequest is kept so that onPause can cancel
	 * it, and dataFetched is set only after a successful load.
	 */
	Product product;
	ProductVariant productVariant;
	ArrayList<ProductVariant> productVariants;
	ProductBuildInfoResponse productBuildInfoResponse;
	BatchFetchCallback batchRequest;
	boolean dataFetched;

	/**
	 * Reads the mode flags from the intent every time it runs, so flags written into the intent
	 * later take effect only when this method runs again, for example after recreate().
	 */
	final void onProductDataLoaded() {
		Intent intent = getIntent();

		cartItemPosition = intent.getIntExtra("cart_item_position", -1);
		isEditing = intent.getBooleanExtra("com.picture.app.edit", false);
		isPreview = intent.getBooleanExtra("com.picture.app.preview", false);
		isReadOnly = intent.getBooleanExtra("com.picture.app.block_auto_arrange", false);

		// A screen opened from preview goes straight to the cart controls. Without this flag, the
		// controls are chosen per page by showCurrentPage.
		if (intent.getBooleanExtra("com.picture.app.created_from_preview", false)) {
			showSaveToCartControls();
		}

		// Copies the whole saved state out of the cart item, including the page list itself, so
		// edits change the list that the item holds.
		if (cartItem != null) {
			product = cartItem.getProduct();
			productVariant = cartItem.getProductVariant();
			customizeProducts = cartItem.getCustomizeProducts();
			selectedColor = cartItem.getSelectedColor();
			selectedMaterialType = cartItem.getSelectedMaterialType();
			customizeView.setProductPreviewBitmapUrl(cartItem.getProductImage());

			// Rebuilds the "photos" bundle from the stored JSON, keyed by photo name, with names
			// and JSON matched by index. An entry whose JSON does not parse is skipped, so the
			// bundle can hold fewer photos than names.
			if (getIntent().getBundleExtra("photos") == null) {
				Bundle b = new Bundle();

				for (int i = 0; i < cartItem.getSelectedPhotosNames().size(); i++) {
					try {
						JSONObject json = new JSONObject(cartItem.getSelectedPhotosJson().get(i));

						b.putParcelable(cartItem.getSelectedPhotosNames().get(i), new GenericPhoto(json));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				getIntent().putExtra("photos", b);
			}
		} else {
			// New design: the pages are built from the fetched build info and the option names in
			// the intent, with PIO.getCoastersType() as the default coaster type.
			selectedColor = intent.getIntExtra("selected_color", Constants.COLOR_NOT_SELECTED);
			selectedMaterialType = intent.getIntExtra("selected_material_type", -1);
			customizeProducts = AppUtils.createCustomizeProducts(product.getId(), productVariant, productBuildInfoResponse, intent.getStringArrayListExtra("PRODUCT_BUILD_OPTION_NAMES"), intent.getIntExtra("product_coasters_type", PIO.getCoastersType()));
		}

		// Always starts on the first page. pageCount then decides the page label and whether Next
		// or the cart controls are shown.
		currentPageIndex = 0;
		pageCount = customizeProducts.size();

		showCurrentPage();
		startPhotoDownloads();

		AnalyticsTracker.getInstance(this).trackScreen("Customize Product:" + product.getName());
	}

	/**
	 * In edit mode, the callback is set before loadSelectedPhotos, so no result can arrive unseen.
	 * Example: with 3 photos, one of which fails, the third callback brings the count to 3, closes
	 * the progress and shows the photo error dialog. Preview mode downloads nothing and only hides
	 * the tooltip.
	 */
	private void startPhotoDownloads() {
		if (!isPreview) {
			downloadedImageCount = 0;
			showProgress();

			setResultCallback(new ImageDownloadCallback() {
				@Override
				public void onResult(boolean success) {
					downloadedImageCount++;
					if (!success) {
						someImagesFailed = true;
					}
					Log.i("CustomizeProduct", "downloadedImages count:" + downloadedImageCount + " selectedPhotos count:" + getSelectedPhotoCount());
					if (downloadedImageCount == getSelectedPhotoCount()) {
						dismissProgress();
						scheduleTooltipFadeOut();
						onPhotosDownloaded();
					}
				}
			});

			loadSelectedPhotos();
		} else {
			tooltipLayout.setVisibility(View.GONE);
		}

		// Registered in both modes. The dialog is posted with runOnUiThread, and the null check
		// keeps repeated failures from stacking dialogs.
		customizeView.setDownloadFailInterface(new CustomizeProductView.DownloadFailListener() {
			@Override
			public void onDownloadFail() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (productDownloadErrorDialog == null) {
							productDownloadErrorDialog = DialogUtil.showInformationDialog(ActivityCustomizeProduct.this, getString(R.string.problem_downloading_product_details), new InformationDialog.OnDismissListener() {
								@Override
								public void onDismissed() {
									productDownloadErrorDialog = null;
								}
							});
						}
					}
				});
			}
		});
	}

	/**
	 * After the download error dialog, photos are placed only if there are photos to place and the
	 * screen is not read-only. A page with one subimage is always filled; otherwise
	 * PIO.isAutoArrange decides. The hint is shown only when not editing and fromCart is set, and
	 * fromCart is then cleared.
	 */
	private void onPhotosDownloaded() {
		if (someImagesFailed && photoDownloadErrorDialog == null) {
			photoDownloadErrorDialog = DialogUtil.showInformationDialog(this, getString(R.string.problem_downloading_some_photos), new InformationDialog.OnDismissListener() {
				@Override
				public void onDismissed() {
					photoDownloadErrorDialog = null;
				}
			});
		}

		boolean isPhotoSliderShown = imageViews.size() != 0;

		if (isPhotoSliderShown && !isReadOnly) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (customizeProduct.getSubimages().size() == 1) {
						arrangePhotosRandomly();
					} else if (PIO.isAutoArrange()) {
						arrangePhotosRandomly();
					} else {
						if (!isEditing && fromCart) {
							findViewById(R.id.layout_auto_arrange).setVisibility(View.VISIBLE);
						}
					}

					fromCart = false;
				}
			});
		}
	}

	/**
	 * A configured time of -1 turns the fade off. Otherwise the time is the postDelayed delay in
	 * milliseconds.
	 */
	private void scheduleTooltipFadeOut() {
		if (PIO.getDoubleTapBalloonVisibilityTime() != -1 && tooltipLayout != null) {
			// Fade out the tooltip after the configured delay.
			tooltipLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					doubleTapBalloonShown = true;
					AppUtils.fadeOut(ActivityCustomizeProduct.this, tooltipLayout);
				}
			}, PIO.getDoubleTapBalloonVisibilityTime());
		}
	}

	/**
	 * For each subimage i, marks i as highlighted and then saves the photo at order[i] into it.
	 * With 2 photos and 3 subimages, the order might be [1, 0, 1]. Afterwards the hint is hidden,
	 * which may also start the help video.
	 */
	private void arrangePhotosRandomly() {
		customizeView.fadeOut();

		ArrayList<Integer> photoOrder = getRandomPhotoOrder();

		for (int i = 0; i < customizeProduct.getSubimages().size(); i++) {
			PhotoViewHolder iv = imageViews.get(photoOrder.get(i));

			customizeView.setHighlightedSubimage(i);
			customizeView.saveSubimage(iv.image, iv);
		}

		hideAutoArrangeHint();
	}

	/**
	 * Returns a shuffled photo index for every subimage, repeating random
	 * photos when there are fewer photos than subimages.
	 */
	private ArrayList<Integer> getRandomPhotoOrder() {
		int subimgCount = customizeProduct.getSubimages().size();
		int photoCount = imageViews.size();

		// With no photos, the list comes back empty.
		ArrayList<Integer> order = new ArrayList<Integer>(Math.max(subimgCount, photoCount));

		if (photoCount <= 0) {
			return order;
		}

		// Example: 5 photos and 3 subimages. Shuffling might give [3, 0, 4, 1, 2], and trimming
		// leaves [3, 0, 4].
		for (int i = 0; i < photoCount; i++) {
			order.add(i);
		}

		Collections.shuffle(order);

		while (order.size() > subimgCount) {
			order.remove(order.size() - 1);
		}

		// Example: 2 photos and 4 subimages. The shuffle gives [1, 0], then padding copies random
		// entries already in the list, giving for example [1, 0, 0, 1].
		while (order.size() < subimgCount) {
			order.add(order.get((int) (Math.random() * order.size())));
		}

		return order;
	}

	/**
	 * The help video plays only while the "play_help_video" preference is true. onActivityResult
	 * clears it only when playback returns RESULT_OK.
	 */
	private void hideAutoArrangeHint() {
		findViewById(R.id.layout_auto_arrange).setVisibility(View.GONE);

		if (getAppPrefs().getBoolean("play_help_video", false)) {
			playHelpVideo();
		}
	}

	/**
	 * Cart state, used on the last page, or on any page once the screen was opened from preview.
	 * The Next/Edit label is removed with GONE.
	 */
	private void showSaveToCartControls() {
		saveToCartText.setVisibility(View.VISIBLE);
		cartImage.setVisibility(View.VISIBLE);
		overlayItemCountText.setVisibility(View.VISIBLE);
		setCartControlsEnabled(true);
		updateCartBadge();
		nextEditText.setVisibility(View.GONE);
	}

	/**
	 * The cart views are made INVISIBLE rather than GONE, so they keep their place in the layout
	 * while the Next label shows.
	 */
	private void showNextControls() {
		saveToCartText.setVisibility(View.INVISIBLE);
		cartImage.setVisibility(View.INVISIBLE);
		overlayItemCountText.setVisibility(View.INVISIBLE);
		setCartControlsEnabled(false);
		nextEditText.setText(R.string.next);
		nextEditText.setVisibility(View.VISIBLE);
	}

	/**
	 * Preview state: the same layout as Next, but the label reads Edit, and onClickOrder then
	 * leaves preview mode.
	 */
	private void showEditControls() {
		saveToCartText.setVisibility(View.INVISIBLE);
		cartImage.setVisibility(View.INVISIBLE);
		overlayItemCountText.setVisibility(View.INVISIBLE);
		setCartControlsEnabled(false);
		nextEditText.setText(R.string.edit);
		nextEditText.setVisibility(View.VISIBLE);
	}

	/**
	 * After the last page, this wraps back to page 0.
	 */
	private void showNextPage() {
		currentPageIndex = (currentPageIndex + 1) % pageCount;
		showCurrentPage();
	}

	/**
	 * onBackPressed calls this only when currentPageIndex is not 0, so the result is simply one
	 * less, for example 2 becomes 1.
	 */
	private void showPreviousPage() {
		currentPageIndex = (currentPageIndex - 1) % pageCount;
		showCurrentPage();
	}

	/**
	 * Only binds views here. Data loading waits for onResume, so every field that
	 * onProductDataLoaded uses is already bound.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customize_product);

		canvasLayout = (RelativeLayout) findViewById(R.id.root_layout);
		scrollView = (HorizontalScrollView) findViewById(R.id.layout_photos);
		container = (LinearLayout) findViewById(R.id.linearlayout_photos);
		selectedContainer = (LinearLayout) findViewById(R.id.layout_preview_details);
		currentPageText = (TextView) findViewById(R.id.textview_current_page);
		customizeView = (CustomizeProductView) findViewById(R.id.customize_product_view);
		editToolsLayout = findViewById(R.id.edit_tools);
		productOptionsLayout = findViewById(R.id.layout_product_options);
		saveToCartText = (TextView) findViewById(R.id.textview_save_to_cart);
		nextEditText = (TextView) findViewById(R.id.textview_next_edit);
		cartImage = (ImageView) findViewById(R.id.imageview_cart);
		overlayItemCountText = (TextView) findViewById(R.id.textview_overlay_num_items);
		tooltipLayout = findViewById(R.id.layout_tooltip);

		// The tab bar is shrunk to a height of 1 instead of being set GONE, so it stays in the
		// layout.
		if (!PIO.isShowOptionsInCustomize()) {
			// Collapse the tab bar.
			View vTabBar = findViewById(R.id.tab_bar);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vTabBar.getLayoutParams();
			lp.height = 1;
			vTabBar.setLayoutParams(lp);
		}
	}

	/**
	 * dataFetched stays false after a cancel, so the next onResume starts a new fetch.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (batchRequest != null && batchRequest.isRunning()) {
			batchRequest.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		loadProductData();

		if (doubleTapBalloonShown) {
			tooltipLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Puts all four tab buttons back into their unselected colours. Each tab handler calls this
	 * first, then styles its own button as selected.
	 */
	private void resetTabBar() {
		TextView buttonText = (TextView) findViewById(R.id.tab_bar).findViewById(R.id.textview_text);
		TextView buttonEffects = (TextView) findViewById(R.id.tab_bar).findViewById(R.id.textview_effects);
		TextView buttonLayout = (TextView) findViewById(R.id.tab_bar).findViewById(R.id.textview_layout);
		TextView buttonOptions = (TextView) findViewById(R.id.tab_bar).findViewById(R.id.textview_options);
		buttonText.setSelected(false);
		buttonEffects.setSelected(false);
		buttonLayout.setSelected(false);
		buttonOptions.setSelected(false);

		buttonText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_abc_blue, 0, 0);
		buttonText.setTextColor(getResources().getColor(R.color.blue_light));
		buttonText.setBackgroundResource(R.drawable.bg_selector_transparent);

		buttonEffects.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_effects_green2, 0, 0);
		buttonEffects.setTextColor(getResources().getColor(R.color.green));
		buttonEffects.setBackgroundResource(R.drawable.bg_selector_transparent);

		buttonOptions.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_options_purple2, 0, 0);
		buttonOptions.setTextColor(getResources().getColor(R.color.purple));
		buttonOptions.setBackgroundResource(R.drawable.bg_selector_transparent);

		buttonLayout.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_layout_red2, 0, 0);
		buttonLayout.setTextColor(getResources().getColor(R.color.orange));
		buttonLayout.setBackgroundResource(R.drawable.bg_selector_transparent);
	}

	/**
	 * The drawing cache is read on the calling thread, and the file is written on a worker thread.
	 * If an IOException occurs, the preview URL is left unchanged and a message is shown. The
	 * latch is counted down on both paths, so onClickOrder never waits forever.
	 */
	public void saveProductPreview(final String previewName) {
		customizeView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		customizeView.buildDrawingCache();
		final Bitmap bitmap = customizeView.getDrawingCache();

		previewLatch = new CountDownLatch(1);
		AppUtils.startThread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = CompositeImageSaver.save(bitmap, product.getId(), previewName);
					customizeView.setProductPreviewBitmapUrl(url);
				} catch (IOException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtil.showMessage(ActivityCustomizeProduct.this, getString(R.string.problem_saving_preview));
						}
					});
				}

				previewLatch.countDown();
			}
		});
	}

	/**
	 * Same rule as in onPhotosDownloaded, but without the read-only and fromCart checks. When a
	 * layout changes and auto-arrange is off, the hint is shown for any page with more than one
	 * subimage.
	 */
	private void autoArrangeIfNeeded() {
		boolean isPhotoSliderShown = imageViews.size() != 0;

		if (isPhotoSliderShown) {
			if (customizeProduct.getSubimages().size() != 1) {
				if (PIO.isAutoArrange()) {
					arrangePhotosRandomly();
				} else {
					findViewById(R.id.layout_auto_arrange).setVisibility(View.VISIBLE);
				}
			} else {
				arrangePhotosRandomly();
			}
		}
	}

	/**
	 * A new adapter is set each time the panel opens, but the click listener is attached only
	 * once, and it reads productBuildInfoResponse when clicked.
	 */
	private void showProductOptions(final View vLayoutButton) {
		GridView gvProductOptions = (GridView) findViewById(R.id.gridview_product_options);
		gvProductOptions.setAdapter(new OptionsAdapter(this, productBuildInfoResponse.getOptions()));
		productOptionsLayout.setVisibility(View.VISIBLE);

		if (gvProductOptions.getOnItemClickListener() == null) {
			gvProductOptions.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Only the first space of the chosen option is used. The IMAGE build info may
					// be null, while the DESIGN build info is required: without it, the click does
					// nothing.
					ProductBuildInfoSpace ps = productBuildInfoResponse.getOptions().get(position).getProductBuildInfoSpaces().get(0);

					ProductBuildInfo buildInfo = ps.getBuildInfoByType(ProductBuildInfo.ProductBuildInfoType.DESIGN);
					ProductBuildInfo imageBuildInfo = ps.getBuildInfoByType(ProductBuildInfo.ProductBuildInfoType.IMAGE);

					if (buildInfo != null) {
						CustomizeProduct cp = new CustomizeProduct("ID", buildInfo.getWidth(), buildInfo.getHeight(), buildInfo.getBackgroundImageUrl(), imageBuildInfo, buildInfo);
						cp.getSubimages().addAll(ps.createCustomizationSubimages());
						cp.getOverlays().add(new CustomizeProductOverlay(buildInfo.getOverlayImageUrl()));
						// The new layout replaces only the current page. The panel and tab are
						// then reset, and the pages are redrawn.
						customizeProducts.set(currentPageIndex, cp);

						productOptionsLayout.setVisibility(View.GONE);
						resetTabBar();
						vLayoutButton.setSelected(false);

						updateCustomizeProducts(customizeProducts);
					}
				}
			});
		}
	}

	/**
	 * If a clipboard item exists, it is given this same list, so later page changes show up there
	 * too.
	 */
	private void updateCustomizeProducts(ArrayList<CustomizeProduct> customizeProducts) {
		this.customizeProducts = customizeProducts;

		if (CartItemClipboard.clipboardItem != null) {
			CartItemClipboard.clipboardItem.setCustomizeProducts(this.customizeProducts);
		}

		showCurrentPage();
		autoArrangeIfNeeded();
	}

	/**
	 * Draws customizeProducts[currentPageIndex] and sets up the controls for preview or edit mode.
	 * In edit mode, the view fades in only when every subimage already holds a photo.
	 */
	public void showCurrentPage() {
		customizeProduct = customizeProducts.get(currentPageIndex);

		if (customizeProduct != null) {
			customizeView.setupProduct(canvasLayout, customizeProduct, !isPreview, selectedColor, selectedMaterialType);

			if (!isPreview) {
				customizeView.populateAllSubimages();

				if (customizeView.allSubimagesFilled()) {
					// Fade in the customize view after we populate all subimages.
					customizeView.fadeIn();
				}
			}
		}

		// Two pages are labelled front and back. More than two get a 1-based number, so index 2
		// shows page 3. A single page gets no label.
		if (pageCount == 2) {
			currentPageText.setText(currentPageIndex == 0 ? R.string.front_side : R.string.back_side);
			currentPageText.setVisibility(View.VISIBLE);
		} else if (pageCount > 2) {
			currentPageText.setText(getString(R.string.page_number, 1 + currentPageIndex));
			currentPageText.setVisibility(View.VISIBLE);
		} else {
			currentPageText.setVisibility(View.GONE);
		}

		// Preview mode hides the editing controls and fills a details panel of four title/value
		// pairs from the variant's options.
		if (isPreview) {
			scrollView.setVisibility(View.INVISIBLE);
			findViewById(R.id.imageview_help_circle).setVisibility(View.GONE);
			findViewById(R.id.imageview_info).setVisibility(View.GONE);
			tooltipLayout.setVisibility(View.GONE);
			findViewById(R.id.tab_bar).setVisibility(View.INVISIBLE);

			if (product.getId() != PublicConstants.ProductIds.SHOWER_CURTAINS && product.getId() != PublicConstants.ProductIds.MOUSEPADS && product.getId() != PublicConstants.ProductIds.COASTERS) {
				selectedContainer.findViewById(R.id.phone_and_grid_type_txt_view).setVisibility(View.VISIBLE);
				selectedContainer.findViewById(R.id.phone_and_grid_type_edit_text).setVisibility(View.VISIBLE);
			}

			if (product.getId() == PublicConstants.ProductIds.THROW_PILLOWS) {
			}

			selectedContainer.setVisibility(View.VISIBLE);

			// Look up the detail text views once.
			if (upLeftText == null) {
				upLeftText = (TextView) selectedContainer.findViewById(R.id.textview_up_left);
				upLeftTitle = (TextView) selectedContainer.findViewById(R.id.textview_up_left_title);
				upRightText = (TextView) selectedContainer.findViewById(R.id.textview_up_right);
				upRightTitle = (TextView) selectedContainer.findViewById(R.id.textview_up_right_title);
				downLeftText = (TextView) selectedContainer.findViewById(R.id.textview_down_left);
				downLeftTitle = (TextView) selectedContainer.findViewById(R.id.textview_down_left_title);
				downRightText = (TextView) selectedContainer.findViewById(R.id.textview_down_right);
				downRightTitle = (TextView) selectedContainer.findViewById(R.id.textview_down_right_title);
			}

			// The three names are matched case-insensitively against the variant option names.
			// product1 goes to up-left, product2 to down-left and product3 to down-right. For
			// framed prints, for example, the option "Frame Color" fills down-right.
			String product1, product2, product3;

			if (product != null) {
				ProductVariant v = productVariant;
				int id = product.getId();

				if (id == PublicConstants.ProductIds.PHONE_CASES) {
					product1 = "Phone Model for Case";
					product2 = "";
					product3 = "Case Style";
				} else if (id == PublicConstants.ProductIds.TABLET_CASES) {
					product1 = "Tablet Model for Case";
					product2 = "";
					product3 = "Case Style";
				} else if (id == PublicConstants.ProductIds.CANVAS_WRAPS) {
					product1 = "Shape";
					product2 = "Canvas Size";
					product3 = "Wrap Type";
					upLeftTitle.setText(R.string.device_type_canvas);
					downLeftTitle.setText(R.string.canvas_size);
					downRightTitle.setText(R.string.canvas_wrap_type);
				} else if (id == PublicConstants.ProductIds.FRAMED_PRINTS) {
					product1 = "Print Type";
					product2 = "Print Size";
					product3 = "Frame Color";
					upLeftTitle.setText(R.string.device_type_framed_prints);
					downLeftTitle.setText(R.string.framed_prints_size);
					downRightTitle.setText(R.string.framed_prints_wrap_type);
				} else if (id == PublicConstants.ProductIds.METAL_PRINTS) {
					product1 = "Shape";
					product2 = "Metal Print Size";
					product3 = "";
					upLeftTitle.setText(R.string.device_type_metal_prints);
					downLeftTitle.setText(R.string.metal_prints_size);
					downRightTitle.setText(R.string.secret_message);
				} else if (id == PublicConstants.ProductIds.ACRYLIC_PRINTS) {
					product1 = "Shape";
					product2 = "Print Size";
					product3 = "Thickness";
					upLeftTitle.setText(R.string.device_type_acrylic_prints);
					downLeftTitle.setText(R.string.acrylic_prints_size);
					downRightTitle.setText(R.string.acrylic_prints__wrap_type);
				} else if (id == PublicConstants.ProductIds.WOVEN_BLANKETS || id == PublicConstants.ProductIds.FLEECE_BLANKETS) {
					product1 = "Blanket Size";
					product2 = "";
					product3 = "";
					upLeftTitle.setText(R.string.device_type_flece_blanket);
					downLeftTitle.setText(R.string.flece_blankets_color);
					downRightTitle.setText(R.string.secret_message);
				} else if (id == PublicConstants.ProductIds.SHOWER_CURTAINS) {
					product1 = "";
					product2 = "";
					product3 = "";
					downLeftTitle.setText(R.string.shower_curtain_color);
					downRightTitle.setText(R.string.grid_type);
				} else if (id == PublicConstants.ProductIds.MOUSEPADS) {
					product1 = "";
					product2 = "";
					product3 = "";
					downLeftTitle.setText(R.string.secret_message);
					downRightTitle.setText(R.string.grid_type);
					downLeftText.setText(R.string.we_love_you);
				} else if (id == PublicConstants.ProductIds.THROW_PILLOWS) {
					product1 = "Pillow Type";
					product2 = "";
					product3 = "Pillow Size";
					upLeftTitle.setText(R.string.throw_pillow_type);
					downLeftTitle.setText(R.string.background_color);
					downRightTitle.setText(R.string.throw_pillow_size);
				} else if (id == PublicConstants.ProductIds.ACRYLIC_BLOCKS) {
					product1 = "Acrylic Block Thickness";
					product2 = "Block Size";
					product3 = "";
					upLeftTitle.setText(R.string.device_type_acrylic_blocks);
					downLeftTitle.setText(R.string.acrylic_prints_size);
					downRightTitle.setText(R.string.secret_message);
				} else if (id == PublicConstants.ProductIds.WOOD_PRINTS) {
					product1 = "Shape";
					product2 = "Wood Size";
					product3 = "";
					upLeftTitle.setText(R.string.device_type_wood_prints);
					downLeftTitle.setText(R.string.wood_prints_size);
					downRightTitle.setText(R.string.secret_message);
				} else if (id == PublicConstants.ProductIds.BEACH_BAGS) {
					product1 = "Bag Size";
					product2 = "";
					product3 = "";
					upLeftTitle.setText(R.string.beach_bag_size);
					downLeftTitle.setText(R.string.background_color);
					downRightTitle.setText(R.string.secret_message);

					findViewById(R.id.case_type_edit_text_layout).setVisibility(View.GONE);
					findViewById(R.id.case_color_edit_text_layout).setVisibility(View.GONE);
				} else if (id == PublicConstants.ProductIds.COASTERS) {
					product1 = "";
					product2 = "";
					product3 = "";
					downLeftTitle.setText(R.string.secret_message);
					downRightTitle.setText(R.string.grid_type);
					downLeftText.setText(R.string.we_love_you);
				} else {
					product1 = "";
					product2 = "";
					product3 = "";
				}

				// Shower curtains, mousepads and coasters skip option matching. Their down-right
				// slot gets the image count further down.
				if (product.getId() != PublicConstants.ProductIds.SHOWER_CURTAINS && product.getId() != PublicConstants.ProductIds.MOUSEPADS && product.getId() != PublicConstants.ProductIds.COASTERS) {
					if (v != null) {
						for (Option ov : v.getOptions()) {
							if (ov.getName().equalsIgnoreCase(product1)) {
								if (id == PublicConstants.ProductIds.WOVEN_BLANKETS || id == PublicConstants.ProductIds.FLEECE_BLANKETS || id == PublicConstants.ProductIds.BEACH_BAGS || id == PublicConstants.ProductIds.ACRYLIC_BLOCKS) {
									// Blankets, beach bags and acrylic blocks show the cm value
									// outside the US, even when it is empty.
									upLeftText.setText(CountryCode.US.equalsCode(getCountry().getCode()) ? ov.getValue() : ov.getCmValue());
								} else {
									upLeftText.setText(ov.getValue());
								}
							} else if (ov.getName().equalsIgnoreCase(product2)) {
								// The second option falls back to the plain value when no cm value
								// exists, whatever the country.
								if (CountryCode.US.equalsCode(getCountry().getCode()) || StringUtils.isEmpty(ov.getCmValue())) {
									downLeftText.setText(ov.getValue());
								} else {
									downLeftText.setText(ov.getCmValue());
								}
							} else if (ov.getName().equalsIgnoreCase(product3)) {
								if (id == PublicConstants.ProductIds.THROW_PILLOWS) {
									downRightText.setText(CountryCode.US.equalsCode(getCountry().getCode()) ? ov.getValue() : ov.getCmValue());
								} else {
									downRightText.setText(ov.getValue());
								}
							}
						}
					}

					// With no third option name, down-right shows a fixed text instead of an
					// option value.
					if (StringUtils.isEmpty(product3)) {
						downRightText.setText(R.string.we_love_you);
					}
				}

				// With no second option, a chosen colour is shown as lowercase hex with alpha, for
				// example -65536 becomes "#ffff0000". This can replace text set above.
				if (StringUtils.isEmpty(product2) && selectedColor != Constants.COLOR_NOT_SELECTED) {
					downLeftText.setText("#" + Integer.toHexString(selectedColor));
				}
			}

			// Set number of images.
			if (customizeProduct != null && customizeProduct.getSubimages() != null) {
				// The count goes down-right for the three products without options, and up-right
				// for all others. Only exactly 1 takes the singular string, so 0 uses the plural.
				if (product.getId() == PublicConstants.ProductIds.SHOWER_CURTAINS || product.getId() == PublicConstants.ProductIds.MOUSEPADS || product.getId() == PublicConstants.ProductIds.COASTERS) {
					if (customizeProduct.getSubimages().size() == 1) {
						downRightText.setText(customizeProduct.getSubimages().size() + " " + getString(R.string.image));
					} else {
						downRightText.setText(customizeProduct.getSubimages().size() + " " + getString(R.string.images));
					}
				} else {
					if (customizeProduct.getSubimages().size() == 1) {
						upRightText.setText(customizeProduct.getSubimages().size() + " " + getString(R.string.image));
					} else {
						upRightText.setText(customizeProduct.getSubimages().size() + " " + getString(R.string.images));
					}
				}
			}

			// Preview always ends with the Edit label, and onClickOrder turns that into edit mode.
			showEditControls();

			// Only these product families set the info text, and other products leave it
			// unchanged.
			if (product.getId() == PublicConstants.ProductIds.BEACH_BAGS) {
				findViewById(R.id.textview_info_text).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.textview_info_text)).setText(R.string.beach_bag_customize_info_text);
			} else if (product.getId() == PublicConstants.ProductIds.PHONE_CASES || product.getId() == PublicConstants.ProductIds.TABLET_CASES) {
				findViewById(R.id.textview_info_text).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.textview_info_text)).setText(R.string.phone_tablet_customize_info_text);
			} else if (product.getId() == PublicConstants.ProductIds.CANVAS_WRAPS) {
				findViewById(R.id.textview_info_text).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.textview_info_text)).setText(R.string.dotted_line);
			}

		} else {
			// The photo strip and help button follow the PIO settings.
			AppUtils.setViewsVisible(PIO.isShowPhotosInCustomize(), scrollView);

			selectedContainer.setVisibility(View.GONE);
			AppUtils.setViewsVisible(!PIO.isHelpButtonHiddenInCustomizeProduct(), findViewById(R.id.imageview_help_circle));

			findViewById(R.id.imageview_info).setVisibility(View.VISIBLE);

			// The cart controls are set first, then replaced by Next on every page but the last.
			// With 2 pages, index 0 shows Next and index 1 shows the cart controls.
			showSaveToCartControls();

			findViewById(R.id.tab_bar).setVisibility(View.VISIBLE);

			if (currentPageIndex < pageCount - 1) {
				showNextControls();
			}

			if (product.getId() == PublicConstants.ProductIds.CANVAS_WRAPS) {
				findViewById(R.id.textview_info_text).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.textview_info_text)).setText(R.string.dotted_line);
			} else if (product.getId() == PublicConstants.ProductIds.PHONE_CASES || product.getId() == PublicConstants.ProductIds.TABLET_CASES) {
				findViewById(R.id.textview_info_text).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.textview_info_text)).setText(R.string.phone_tablet_customize_info_text);
			} else if (product.getId() == PublicConstants.ProductIds.BEACH_BAGS) {
				findViewById(R.id.textview_info_text).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.textview_info_text)).setText(R.string.beach_bag_customize_info_text);
			}
		}
	}

	/**
	 * Started for a result, so that onActivityResult can tell when playback finished with
	 * RESULT_OK.
	 */
	public void playHelpVideo() {
		Intent intent = new Intent(ActivityCustomizeProduct.this, ActivityAnimatedHelp.class);
		intent.putExtra("video_to_play", "android.resource://" + getPackageName() + "/" + R.raw.customize_help_video);
		startActivityForResult(intent, Constants.REQUEST_VIDEO_PLAYBACK);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == Constants.REQUEST_VIDEO_PLAYBACK) {
			if (resultCode == RESULT_OK) {
				// A finished playback stops the video from starting again on its own from
				// hideAutoArrangeHint.
				getAppPrefs().edit().putBoolean("play_help_video", false).commit();
			}
		} else if (requestCode == Constants.REQUEST_CHANGE_COLOR_FROM_CUSTOMIZE && resultCode == RESULT_OK) {
			// These flags are read only by onProductDataLoaded, so they take effect the next time
			// it runs. Here the page is simply redrawn with the new colour and material.
			getIntent().putExtra("com.picture.app.block_auto_arrange", true);
			getIntent().putExtra("com.picture.app.created_from_preview", true);
			getIntent().putExtra("com.picture.app.preview", false);
			selectedColor = data.getIntExtra("selected_color", Constants.COLOR_NOT_SELECTED);
			selectedMaterialType = data.getIntExtra("selected_material_type", -1);

			// The variant changes only when a SKU comes back. It is looked up in the
			// productVariants list loaded by either load path.
			if (StringUtils.isNotEmpty(data.getStringExtra("PRODUCT_VARIANT_SKU"))) {
				productVariant = ProductVariant.findBySku(productVariants, data.getStringExtra("PRODUCT_VARIANT_SKU"));
			}

			if (customizeProducts.size() > currentPageIndex) {
				customizeProducts.set(currentPageIndex, customizeProduct);
			} else {
				customizeProducts.add(customizeProduct);
			}

			showCurrentPage();
		}
	}

	@Override
	public void onBackPressed() {
		// Setting fromCart here lets a later photo-download pass show the auto-arrange hint.
		fromCart = true;

		// On any page after the first, Back goes to the previous page instead of leaving.
		if (currentPageIndex != 0) {
			showPreviousPage();
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	public void onClickBack(View v) {
		// The preview bitmap stays until the screen goes: leaving may still be cancelled.
		onBackPressed();
	}

	/**
	 * Only these six products open the colour/style screen. They pass along the current variant,
	 * colour, material and the price extras, and the result comes back as
	 * REQUEST_CHANGE_COLOR_FROM_CUSTOMIZE. Other products get a toast.
	 */
	public void onClickChangeBackground(View v) {
		AnalyticsTracker.getInstance(this).track(new AnalyticsEvent("Customization Screen Buttons", "Customize Screen - Change Background", "Customize Screen - Change Background", 0L));

		resetTabBar();
		editToolsLayout.setVisibility(View.GONE);
		productOptionsLayout.setVisibility(View.GONE);

		if (product.getId() == PublicConstants.ProductIds.PHONE_CASES || product.getId() == PublicConstants.ProductIds.TABLET_CASES || product.getId() == PublicConstants.ProductIds.WOVEN_BLANKETS || product.getId() == PublicConstants.ProductIds.FLEECE_BLANKETS || product.getId() == PublicConstants.ProductIds.SHOWER_CURTAINS || product.getId() == PublicConstants.ProductIds.THROW_PILLOWS) {
			Intent intent = new Intent(ActivityCustomizeProduct.this, ActivityCaseColorStyle.class);
			intent.putExtra("PRODUCT_ID", product.getId());
			intent.putExtra("PRODUCT_VARIANT_SKU", productVariant.getSku());
			intent.putExtra("selected_color", selectedColor);
			intent.putExtra("selected_material_type", selectedMaterialType);
			intent.putExtra("selected_canvas_price", getIntent().getDoubleExtra("selected_canvas_price", 0));
			intent.putExtra("selected_canvas_price_currency_code", getIntent().getStringExtra("selected_canvas_price_currency_code"));
			startActivityForResult(intent, Constants.REQUEST_CHANGE_COLOR_FROM_CUSTOMIZE);
		} else {
			Toast.makeText(getApplicationContext(), R.string.feature_not_available, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only marks the tab as selected and shows a toast: no panel opens.
	 */
	public void onClickEditTools(View v) {
		AnalyticsTracker.getInstance(this).track(new AnalyticsEvent("Customization Screen Buttons", "Customize Screen - Effects", "Customize Screen - Effects", 0L));

		resetTabBar();
		v.setSelected(true);
		((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_effects_white2, 0, 0);
		((TextView) v).setTextColor(Color.WHITE);
		((TextView) v).setBackgroundColor(getResources().getColor(R.color.green));
		Toast.makeText(getApplicationContext(), R.string.coming_soon, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Confirming the help dialog plays the video, and cancelling does nothing.
	 */
	@Override
	public void onClickHelp(View v) {
		AnalyticsTracker.getInstance(this).track(new AnalyticsEvent("Customization Screen Buttons", "Customize Screen - Help", "Customize Screen - Help", 0L));

		DialogUtil.showHelpDialog(this, getString(R.string.help_text_canvas_customize), null, true, new HelpDialog.Callback() {
			@Override
			public void onConfirm() {
				playHelpVideo();
			}

			@Override
			public void onCancel() {
			}
		});
	}

	public void onClickInfo(View v) {
		playHelpVideo();
	}

	/**
	 * Toggles the options panel. Build info is fetched only when it is missing, which is always
	 * the case on the cart-item path. Without a productVariant, only the tab styling changes.
	 */
	public void onClickLayout(final View vLayoutButton) {
		AnalyticsTracker.getInstance(this).track(new AnalyticsEvent("Customization Screen Buttons", "Customize Screen - Layout", "Customize Screen - Layout", 0L));

		resetTabBar();
		editToolsLayout.setVisibility(View.GONE);

		if (productOptionsLayout.isShown()) {
			vLayoutButton.setSelected(false);
			productOptionsLayout.setVisibility(View.GONE);
		} else {
			vLayoutButton.setSelected(true);
			((TextView) vLayoutButton).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_layout, 0, 0);
			((TextView) vLayoutButton).setTextColor(Color.WHITE);
			((TextView) vLayoutButton).setBackgroundColor(getResources().getColor(R.color.orange));

			if (productVariant != null) {
				if (productBuildInfoResponse == null) {
					RestRequests.loadProductBuildInfo(productVariant.getSku(), this, new RequestCallback<ProductBuildInfoResponse>() {
						@Override
						public void onResult(ProductBuildInfoResponse data) {
							productBuildInfoResponse = data;
							showProductOptions(vLayoutButton);
						}
					});
				} else {
					showProductOptions(vLayoutButton);
				}
			}
		}
	}

	/**
	 * Closing the hint this way may still start the help video through hideAutoArrangeHint.
	 */
	public void onClickManualDragDrop(View v) {
		AnalyticsTracker.getInstance(this).track(new AnalyticsEvent("Customization Screen Buttons", "Customize Screen - Manual Drag and Drop", "Customize Screen - Manual Drag and Drop", 0L));

		hideAutoArrangeHint();
	}

	public void onClickNo(View v) {
		findViewById(R.id.dialog_want_to_share).setVisibility(View.GONE);
	}

	/**
	 * Toggles the edit tools panel, and always closes the options panel first.
	 */
	public void onClickOptions(View v) {
		AnalyticsTracker.getInstance(this).track(new AnalyticsEvent("Customization Screen Buttons", "Customize Screen - Options", "Customize Screen - Options", 0L));

		resetTabBar();
		productOptionsLayout.setVisibility(View.GONE);

		if (editToolsLayout.isShown()) {
			v.setSelected(false);
			editToolsLayout.setVisibility(View.GONE);
		} else {
			v.setSelected(true);
			((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_options_white2, 0, 0);
			((TextView) v).setTextColor(Color.WHITE);
			((TextView) v).setBackgroundColor(getResources().getColor(R.color.purple));
			editToolsLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * In preview, rewrites the intent flags to editing mode, frees the preview bitmap and calls
	 * recreate(), so onProductDataLoaded reads the new flags. In edit mode, each page must be full
	 * before moving on. Example with 3 pages: the first tap saves a preview and moves to page 1,
	 * the second moves to page 2, and the third waits for page 0's preview and adds the item.
	 */
	@SuppressLint("NewApi")
	public void onClickOrder(View v) {
		if (isPreview) {
			getIntent().putExtra("com.picture.app.preview", false);
			getIntent().putExtra("com.picture.app.edit", true);
			getIntent().putExtra("com.picture.app.block_auto_arrange", true);
			getIntent().putExtra("com.picture.app.created_from_preview", true);

			if (customizeView.getProductBitmap() != null) {
				customizeView.getProductBitmap().recycle();
			}

			recreate();
		} else {
			if (!customizeView.allSubimagesFilled()) {
				DialogUtil.showMessage(this, getString(R.string.complete_design));
				return;
			}

			if (currentPageIndex < pageCount - 1) {
				if (currentPageIndex == 0) {
					saveProductPreview("");
				}

				showNextPage();
			} else {
				// A single-page product has not saved a preview yet, so it saves one here before
				// waiting.
				if (currentPageIndex == 0) {
					saveProductPreview("");
				}

				// Progress is shown only while the save is still running.
				if (previewLatch.getCount() != 0) {
					showProgress();
				}

				AppUtils.startThread(new Runnable() {
					@Override
					public void run() {
						try {
							previewLatch.await();

							// Without a saved preview the item is not added; the alert tells why.
							if (customizeView.getProductPreviewBitmapUrl() == null) {
								dismissProgress();
								return;
							}

							AppLog.debug("JSON pre");
							AppLog.debug("JSON:\n" + customizeView.getCustomizeProduct().getDebugString());
							AppLog.debug("JSON done");

							// The current page is taken back from the view and written into the
							// list before the item is built. The item has quantity 1 and the
							// variant's price.
							customizeView.recycleBitmaps();

							customizeProduct = customizeView.getCustomizeProduct();

							if (customizeProducts.size() > currentPageIndex) {
								customizeProducts.set(currentPageIndex, customizeProduct);
							} else {
								customizeProducts.add(customizeProduct);
							}

							CartItem cartItem = new CartItem(product.getId(), product.getName(), customizeView.getProductPreviewBitmapUrl(), 1, productVariant.getPriceInfo().getPrice(), customizeProducts, product, productVariant, selectedColor, selectedMaterialType, 1);

							// cartItemPosition comes from the intent, with -1 as the default. The
							// activity then finishes with RESULT_OK.
							addToCart(cartItem, cartItemPosition);
							cartItemPosition = -1;
							dismissProgress();
							setResult(RESULT_OK);
							finish();
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						} catch (InterruptedException e) {
							dismissProgress();
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	/**
	 * The snapshot is taken at tap time. It is saved with the "_wall" suffix on a worker thread,
	 * and the wall screen starts on the UI thread with the print size of the current page. If an
	 * IOException occurs, nothing opens.
	 */
	public void onClickPreviewWall(View v) {
		customizeView.buildDrawingCache();
		final Bitmap bitmap = customizeView.getDrawingCache();

		// The wall screen gets the page as it looks now and its print size.
		AppUtils.startThread(new Runnable() {
			@Override
			public void run() {
				try {
					final Intent intent = new Intent(ActivityCustomizeProduct.this, ActivityPreviewOnWall.class);
					intent.putExtra("preview_path", CompositeImageSaver.save(bitmap, product.getId(), "_wall"));
					intent.putExtra("print_width", customizeProduct.getPrintWidth());
					intent.putExtra("print_height", customizeProduct.getPrintHeight());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Also reached from onClickRandomize, which passes null because the view is not used.
	 */
	public void onClickRandomAutoArrange(View v) {
		AnalyticsTracker.getInstance(this).track(new AnalyticsEvent("Customization Screen Buttons", "Customize Screen - Auto Random Arrange", "Customize Screen - Auto Random Arrange", 0L));

		arrangePhotosRandomly();
	}

	/**
	 * Closes both panels before shuffling, so the arranged page is not covered.
	 */
	public void onClickRandomize(View v) {
		AnalyticsTracker.getInstance(this).track(new AnalyticsEvent("Customization Screen Buttons", "Customize Screen - Shuffle", "Customize Screen - Shuffle", 0L));

		resetTabBar();
		editToolsLayout.setVisibility(View.GONE);
		productOptionsLayout.setVisibility(View.GONE);

		onClickRandomAutoArrange(null);
	}

	/**
	 * Only resets the tab bar and closes both panels.
	 */
	public void onClickRotate(View v) {
		resetTabBar();
		editToolsLayout.setVisibility(View.GONE);
		productOptionsLayout.setVisibility(View.GONE);
	}

	/**
	 * Marks the tab as selected and shows a toast: no text tool opens.
	 */
	public void onClickText(View v) {
		AnalyticsTracker.getInstance(this).track(new AnalyticsEvent("Customization Screen Buttons", "Customize Screen - Text", "Customize Screen - Text", 0L));

		resetTabBar();
		editToolsLayout.setVisibility(View.GONE);
		productOptionsLayout.setVisibility(View.GONE);

		v.setSelected(true);
		((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_abc_white2, 0, 0);
		((TextView) v).setTextColor(Color.WHITE);
		((TextView) v).setBackgroundColor(getResources().getColor(R.color.blue_light));
		Toast.makeText(getApplicationContext(), R.string.coming_soon, Toast.LENGTH_SHORT).show();
	}

	public void onClickTextTool(View v) {
		resetTabBar();
		editToolsLayout.setVisibility(View.GONE);
		productOptionsLayout.setVisibility(View.GONE);
		Toast.makeText(getApplicationContext(), R.string.add_text_coming_soon, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Wraps to the first page after the last one.
	 */
	public void onClickViewNextPage(View v) {
		showNextPage();
	}

	/**
	 * The share result is ignored: whether or not it succeeds, the dialog closes and onClickOrder
	 * runs as if Order had been tapped.
	 */
	public void onClickYes(View v) {
		FacebookGraph.share(this, shareText, Session.getActiveSession(), new ResultCallback() {
			@Override
			public void onResult(boolean success, String errorMessage) {
				findViewById(R.id.dialog_want_to_share).setVisibility(View.GONE);
				onClickOrder(null);
			}
		});
	}
}
