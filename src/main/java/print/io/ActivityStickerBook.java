/*
 * Loads the product, its variant and its build info, or takes them from the cart item being
 * edited, and builds one CustomizeProduct whose subimages are the rows, one per selected photo.
 * loadData sends the three requests as one BatchFetchCallback, and setupDesign runs only when all
 * three results are in. setupDesign matches the rows to selectedPhotos, sets the copy counts and
 * starts the downloads. Their callback calls showPhotos once every selected photo has reported,
 * and showPhotos waits on rowLatch before working out default crops. onClickOrder saves a preview
 * on a worker thread, drops the bitmaps and adds a CartItem.
 */
package print.io;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

import print.io.beans.CustomizeProduct;
import print.io.beans.CustomizeProductOverlay;
import print.io.beans.CustomizeProductSubimage;
import print.io.beans.GenericPhoto;
import print.io.beans.Product;
import print.io.beans.ProductVariants;
import print.io.beans.cart.CartItem;
import print.io.beans.productvariants.ProductBuildInfo;
import print.io.beans.productvariants.ProductBuildInfoResponse;
import print.io.beans.productvariants.ProductVariant;
import print.io.superactivities.SuperActivityCustomizeProduct;

import unnamed.AppUtils;
import unnamed.BatchFetchCallback;
import unnamed.BitmapResult;
import unnamed.CompositeImageSaver;
import unnamed.DialogUtil;
import unnamed.Logger;
import unnamed.RequestCallback;
import unnamed.RestRequests;
import unnamed.StringUtils;
import unnamed.SubimageAdapter;
import unnamed.SubimageEditDialog;

/**
 * Book-like products (sticker books, mini and tiny books, thick prints, magnetgram, metal magnets,
 * prints, coasters in a line): one row per chosen photo, cropped to the product's slot under its
 * overlay, with the number of copies of each. Adds the item to the cart, or replaces the edited one.
 */
public class ActivityStickerBook extends SuperActivityCustomizeProduct {
	private static final Logger logger = new Logger(ActivityStickerBook.class);

	private Product product;
	private ProductVariant productVariant;
	private ProductBuildInfoResponse productBuildInfoResponse;
	/**
	 * Kept so onPause can cancel a batch that is still running.
	 */
	private BatchFetchCallback batchRequest;
	/**
	 * Set once a design has been set up, so later resumes do not fetch data or rebuild the rows
	 * again.
	 */
	private boolean dataFetched;

	private CustomizeProduct customizeProduct;
	private ArrayList<CustomizeProductSubimage> subimages;
	private SubimageAdapter adapter;
	private ListView listView;
	/**
	 * Starts at 1 and is handed to SubimageAdapter; showPhotos's worker thread waits on it before
	 * working out crops, which need the product's global scale.
	 */
	private final CountDownLatch rowLatch = new CountDownLatch(1);
	/**
	 * -1 unless the intent names a cart position. It is passed to addToCart and reset to -1 right
	 * afterwards.
	 */
	private int cartItemPosition;
	/**
	 * For coasters this holds the set size from the intent or PIO; for every other product
	 * setupDesign forces it to 1.
	 */
	private int productType;
	// Books have a fixed number of copies; metal magnets and prints order each photo on its own.
	private boolean fixedTotal;
	/**
	 * Counts download callbacks whether they succeed or fail, so one failure does not leave the
	 * progress indicator on screen.
	 */
	private int downloadedImageCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker_book);

		listView = (ListView) findViewById(R.id.listview_stickerbook);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				editSubimage(subimages.get(position));
			}
		});
		// The add-photos button is hidden when PIO disables photo sources.
		AppUtils.setViewsVisible(!PIO.isPhotosourcesDisabled(), findViewById(R.id.button_add_photos));
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!dataFetched) {
			loadData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// A cancelled batch leaves dataFetched false, so the next onResume calls loadData again
		// from the start.
		if (batchRequest != null && batchRequest.isRunning()) {
			batchRequest.cancel();
		}
	}

	private void loadData() {
		// An edited cart item already holds the product, the variant and the design, so no
		// requests are needed.
		if (cartItem != null) {
			dataFetched = true;
			setupDesign();
			return;
		}

		// Runs on a worker thread so that waitForLocaleLoad and the request setup stay off the UI
		// thread.
		AppUtils.startThread(new Runnable() {
			@Override
			public void run() {
				waitForLocaleLoad();
				final int productId = getIntent().getIntExtra("PRODUCT_ID", -1);
				// A missing PRODUCT_ID comes back as -1; the screen logs the problem and closes.
				if (productId == -1) {
					logger.error("Product ID must be defined for this activity.");
					finish();
					return;
				}
				// Without a SKU (photo sources skipped) the first variant is used.
				final String sku = getIntent().getStringExtra("PRODUCT_VARIANT_SKU");

				batchRequest = new BatchFetchCallback(ActivityStickerBook.this) {
					@Override
					public void onSuccess() {
						// A SKU with no matching variant leaves productVariant null, so build info
						// is never requested and this branch only logs. The screen then stays
						// without a design.
						if (product != null && productVariant != null && productBuildInfoResponse != null) {
							dataFetched = true;
							setupDesign();
						} else {
							logger.error("Something was not fetched by batch API call.");
						}
					}

					@Override
					public void onFailure() {
						finish();
					}
				};

				RestRequests.loadAllProducts(batchRequest, ActivityStickerBook.this, new RequestCallback<ArrayList<Product>>() {
					@Override
					public void onResult(ArrayList<Product> data) {
						product = Product.findById(data, productId);
					}
				});

				// The build info needs the variant's SKU, so it is asked for once the variants are in.
				RestRequests.loadProductVariants(productId, batchRequest, ActivityStickerBook.this, new RequestCallback<ProductVariants>() {
					@Override
					public void onResult(ProductVariants data) {
						ArrayList<ProductVariant> variants = data.getProductVariants();
						// A null or empty SKU takes the first variant; findBySku may return null,
						// which the next line checks.
						productVariant = StringUtils.isEmpty(sku) ? variants.get(0) : ProductVariant.findBySku(variants, sku);
						if (productVariant != null) {
							RestRequests.loadProductBuildInfo(productVariant.getSku(), batchRequest, ActivityStickerBook.this, new RequestCallback<ProductBuildInfoResponse>() {
								@Override
								public void onResult(ProductBuildInfoResponse data) {
									productBuildInfoResponse = data;
								}
							});
						}
					}
				});

				// Runs only after all three callbacks are registered with the batch.
				batchRequest.execute();
			}
		});
	}

	/**
	 * Builds the design (or takes the edited item's), gives it one row per chosen photo and starts
	 * the photo downloads.
	 */
	private void setupDesign() {
		cartItemPosition = getIntent().getIntExtra("cart_item_position", -1);
		isEditing = getIntent().getBooleanExtra("com.picture.app.edit", false);
		isPreview = getIntent().getBooleanExtra("com.picture.app.preview", false);

		if (cartItem != null) {
			product = cartItem.getProduct();
			productVariant = cartItem.getProductVariant();
			productType = cartItem.getProductType();
			// The edited item's first CustomizeProduct is used; items made on this screen hold
			// only one.
			customizeProduct = cartItem.getCustomizeProducts().get(0);
		} else {
			productType = getIntent().getIntExtra("product_coasters_type", PIO.getCoastersType());
			// Only the first CustomizeProduct made from the build info is kept.
			customizeProduct = AppUtils.createCustomizeProducts(product.getId(), productVariant, productBuildInfoResponse, getIntent().getStringArrayListExtra("PRODUCT_BUILD_OPTION_NAMES"), productType).get(0);
			// The rows are the photos, not the template's slots; every row draws the overlay.
			customizeProduct.getSubimages().clear();
			if (customizeProduct.getOverlays().isEmpty()) {
				// With no overlay in the template, one is made from the design's overlay image
				// URL. This keeps overlay 0 present, which onClickOrder relies on when it clears
				// that bitmap.
				customizeProduct.getOverlays().add(new CustomizeProductOverlay(customizeProduct.getProductInfoDesign().getOverlayImageUrl()));
			}
		}
		if (product.getId() != PublicConstants.ProductIds.COASTERS) {
			productType = 1;
		}
		// fixedTotal is false only for metal magnets and prints.
		fixedTotal = product.getId() != PublicConstants.ProductIds.METAL_MAGNETS && product.getId() != PublicConstants.ProductIds.PRINTS;
		// Coasters in a line come four to a set, as their type says.
		int maxCopies = product.getId() == PublicConstants.ProductIds.COASTERS ? productType : productVariant.getMaxImages();

		subimages = customizeProduct.getSubimages();
		adapter = new SubimageAdapter(this, customizeProduct, subimages, AppUtils.getScreenWidth(this), rowLatch);

		// Rows of photos no longer chosen go; each newly chosen photo gets a row.
		boolean changed = false;
		// Removal goes through the iterator so the list can change while it is walked. Rows with
		// no photo, or whose photo is no longer selected, are dropped.
		for (Iterator<CustomizeProductSubimage> it = subimages.iterator(); it.hasNext();) {
			CustomizeProductSubimage subimage = it.next();
			if (subimage.photoData == null || findPhoto(subimage.photoData.getId()) == null) {
				it.remove();
				changed = true;
			}
		}
		ProductBuildInfo slot = customizeProduct.getProductInfoImage();
		for (GenericPhoto photo : selectedPhotos.values()) {
			// With 10 photos selected and maxCopies 8, only the first 8 in selectedPhotos' order
			// get rows; products without a fixed total take every photo.
			if (fixedTotal && subimages.size() == maxCopies) {
				break;
			}
			if (findSubimage(photo.getId()) == null) {
				// Every new row covers the template's image slot rectangle.
				CustomizeProductSubimage subimage = new CustomizeProductSubimage(slot.getX1(), slot.getY1(), slot.getX2(), slot.getY2());
				subimage.photoData = photo;
				subimages.add(subimage);
				changed = true;
			}
		}
		// A changed book spreads its copies evenly again.
		if (changed && fixedTotal && !subimages.isEmpty()) {
			for (CustomizeProductSubimage subimage : subimages) {
				// This is rounded-up division: maxCopies 8 over 3 rows gives (8+2)/3 = 3 each, 9
				// in total, before normalizeQuantities is given the target of 8.
				subimage.quantity = (maxCopies + subimages.size() - 1) / subimages.size();
			}
			adapter.normalizeQuantities(maxCopies);
		}
		listView.setAdapter(adapter);

		// The count starts again at zero for each download round, because the callback below
		// compares it with the number of selected photos.
		downloadedImageCount = 0;
		showProgress();
		setResultCallback(new ImageDownloadCallback() {
			@Override
			public void onResult(boolean success) {
				downloadedImageCount++;
				if (downloadedImageCount == getSelectedPhotoCount()) {
					dismissProgress();
					showPhotos();
				}
			}
		});
		loadSelectedPhotos();
	}

	private GenericPhoto findPhoto(int photoId) {
		for (GenericPhoto photo : selectedPhotos.values()) {
			if (photo.getId() == photoId) {
				return photo;
			}
		}
		return null;
	}

	private CustomizeProductSubimage findSubimage(int photoId) {
		for (CustomizeProductSubimage subimage : subimages) {
			if (subimage.photoData.getId() == photoId) {
				return subimage;
			}
		}
		return null;
	}

	/**
	 * Gives each row its downloaded photo. Once the first row is measured (the product's scale is
	 * known then), a photo without a crop yet covers its slot, centred.
	 */
	private void showPhotos() {
		for (PhotoViewHolder holder : getImageViews()) {
			// Rows are matched to download holders by photo id. Only a BitmapResult drawable is
			// taken; the photo's width and height are replaced with the bitmap's, and the cached
			// row bitmap is cleared so the row draws again.
			CustomizeProductSubimage subimage = findSubimage(holder.photo.getId());
			if (subimage != null && holder.image.getDrawable() instanceof BitmapResult) {
				BitmapResult result = (BitmapResult) holder.image.getDrawable();
				subimage.fullBitmap = result.getBitmap();
				subimage.bitmapManagerScale = result.getScale();
				subimage.photoData.setWidth(subimage.fullBitmap.getWidth());
				subimage.photoData.setHeight(subimage.fullBitmap.getHeight());
				subimage.bitmap = null;
			}
		}

		// await blocks, so the wait happens on a worker thread; the crops are then worked out on
		// the UI thread.
		AppUtils.startThread(new Runnable() {
			@Override
			public void run() {
				try {
					rowLatch.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						float globalScale = customizeProduct.getGlobalScale();
						for (CustomizeProductSubimage subimage : subimages) {
							// Only rows with a downloaded photo and no crop yet get one, so crops
							// the user has already made are left alone.
							if (subimage.fullBitmap != null && !subimage.isMatrixInitialized) {
								float slotWidth = (subimage.right - subimage.left) * globalScale;
								float slotHeight = (subimage.bottom - subimage.top) * globalScale;
								int width = subimage.fullBitmap.getWidth();
								int height = subimage.fullBitmap.getHeight();
								// This scale makes the photo cover the slot. A 300×200 slot with a
								// 600×600 photo gives max(0.5, 0.333) = 0.5, so the photo is
								// 300×300, shifted by (0, −50) and cut 50 px at the top and the
								// bottom.
								float scale = Math.max(slotWidth / width, slotHeight / height);
								subimage.matrix = new Matrix();
								subimage.matrix.setScale(scale, scale);
								subimage.matrix.postTranslate((slotWidth - width * scale) / 2, (slotHeight - height * scale) / 2);
								subimage.isMatrixInitialized = true;
							}
						}
						adapter.notifyDataSetChanged();
					}
				});
			}
		});
	}

	private void editSubimage(CustomizeProductSubimage subimage) {
		// A row whose photo hasn't downloaded yet can't be edited.
		if (subimage.fullBitmap == null) {
			return;
		}
		SubimageEditDialog dialog = new SubimageEditDialog();
		dialog.setCallback(new SubimageEditDialog.OnSubimageEditListener() {
			@Override
			public void onSubimageChanged(CustomizeProductSubimage edited) {
				// The row draws itself again through the new crop.
				edited.bitmap = null;
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onReset() {
				adapter.notifyDataSetChanged();
			}
		});
		dialog.setup(subimage, customizeProduct.getGlobalScale(), false, -2);
		dialog.show(getSupportFragmentManager(), null);
	}

	public void onClickQuantityPlus(View v) {
		changeQuantity(listView.getPositionForView(v), 1);
	}

	public void onClickQuantityMinus(View v) {
		changeQuantity(listView.getPositionForView(v), -1);
	}

	/**
	 * Every photo keeps at least one copy. In a book the total stays at the maximum: the copy comes
	 * from the photo with the most copies, or goes to the one with the fewest.
	 */
	private void changeQuantity(int position, int delta) {
		CustomizeProductSubimage subimage = subimages.get(position);
		// A change that would leave this photo with fewer than 1 copy is ignored.
		if (subimage.quantity + delta < 1) {
			return;
		}
		if (fixedTotal) {
			CustomizeProductSubimage other = null;
			for (CustomizeProductSubimage s : subimages) {
				// The test keeps the largest other quantity for +1 and the smallest for −1, and on
				// a tie keeps the first found. With [3, 3, 2], + on the third row takes the copy
				// from the first row, giving [2, 3, 3].
				if (s != subimage && (other == null || delta * (s.quantity - other.quantity) > 0)) {
					other = s;
				}
			}
			// A book with one row has nobody to trade with, so its count can't change; nor can a
			// change that would leave the other row below 1.
			if (other == null || other.quantity - delta < 1) {
				return;
			}
			other.quantity -= delta;
		}
		subimage.quantity += delta;
		adapter.notifyDataSetChanged();
	}

	public void onClickAddPhotos(View v) {
		addMorePhotos();
	}

	public void onClickBack(View v) {
		onBackPressed();
	}

	public void onClickOrder(View v) {
		// Does nothing until at least one row exists.
		if (subimages == null || subimages.isEmpty()) {
			return;
		}
		for (CustomizeProductSubimage subimage : subimages) {
			// Every row needs its downloaded photo before the order goes ahead.
			if (subimage.fullBitmap == null) {
				DialogUtil.showMessage(this, getString(R.string.image_not_ready_popup));
				return;
			}
		}

		// The first row is the item's picture in the cart.
		final Bitmap preview = subimages.get(0).bitmap;
		showProgress();
		AppUtils.startThread(new Runnable() {
			@Override
			public void run() {
				final String previewPath;
				try {
					previewPath = CompositeImageSaver.save(preview, product.getId(), "");
				} catch (IOException e) {
					e.printStackTrace();
					// On the worker thread the progress indicator is dismissed through the async
					// method, and the message is posted to the UI thread.
					dismissProgressAsync();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtil.showMessage(ActivityStickerBook.this, getString(R.string.problem_saving_preview));
						}
					});
					return;
				}

				// The cart keeps the design, not its pictures.
				for (CustomizeProductSubimage subimage : subimages) {
					subimage.bitmap = null;
					subimage.fullBitmap = null;
				}
				// Overlay 0 loses its bitmap too, along with the rows above.
				customizeProduct.getOverlays().get(0).bitmap = null;

				// Prints and metal magnets (no fixed total) are ordered and billed per copy.
				double price = productVariant.getPriceInfo().getPrice();
				if (!fixedTotal) {
					int copies = 0;
					for (CustomizeProductSubimage subimage : subimages) {
						copies += subimage.quantity;
					}
					price *= copies;
				}
				ArrayList<CustomizeProduct> customizeProducts = new ArrayList<CustomizeProduct>();
				customizeProducts.add(customizeProduct);
				// The cart item's quantity is always 1; the copies live in the rows.
				CartItem item = new CartItem(product.getId(), product.getName(), previewPath, 1, price, customizeProducts, product, productVariant, -2, -1, productType);
				// Resetting the position afterwards means a second order from this screen adds a
				// new item instead of replacing the same one.
				addToCart(item, cartItemPosition);
				cartItemPosition = -1;

				dismissProgress();
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}
}
