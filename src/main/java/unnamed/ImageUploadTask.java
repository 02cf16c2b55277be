package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.Constants;
import print.io.PublicConstants.ProductIds;
import print.io.beans.CustomizeProduct;
import print.io.beans.CustomizeProductOverlay;
import print.io.beans.CustomizeProductSubimage;
import print.io.beans.cart.CartItem;
import print.io.beans.productvariants.Image;
import print.io.beans.productvariants.OrderItem;
import print.io.beans.productvariants.ProductVariant;
import print.io.beans.restresult.FileUploadResult;
import print.io.beans.restresult.FileUploadResult.FileUploadStatusCode;
import print.io.network.RestClient;

/**
 * Builds order items by uploading every subimage photo and product preview, then pairing the
 * returned URLs with image-manipulation JSON. Any subimage upload failure or cancellation makes
 * the result null.
 */
public class ImageUploadTask extends
		AsyncTask<String, Integer, ArrayList<OrderItem>> {

	private Context context;
	private ArrayList<CartItem> cartItems;

	private int totalCount = 0;
	/**
	 * Starts at 1 and is incremented after each published update, so it runs one ahead of the
	 * finished uploads.
	 */
	private int progress = 1;

	private File storageDir;
	private String sku;
	private ProductVariant productVariant;

	private Handler progressHandler;
	private int messageWhat;

	private Handler errorHandler;

	/**
	 * One-based positions, read by buildOrderItems and attachProgressHandler.
	 */
	public int resumeProductIndex = 1;
	public int resumeSubimageIndex = 1;

	public int getProgress() {
		return progress;
	}

	/**
	 * Returns the number of copies the subimage should have printed for the
	 * product
	 */
	private int getCopies(CartItem cartItem, CustomizeProduct product) {
		// Split products hold one subimage each, so get(0) is that product's own subimage
		// quantity. Single coasters (type 1) always get 4 copies; all other products get 1.
		if (cartItem.getProductId() == ProductIds.STICKERBOOKS || // stickerbooks
				cartItem.getProductId() == ProductIds.MINIBOOKS || // minibooks
				cartItem.getProductId() == ProductIds.TINYBOOKS || // tinybooks
				cartItem.getProductId() == ProductIds.THICK_PRINTS || // thick
																		// prints
				cartItem.getProductId() == ProductIds.MAGNETGRAM || // magnetgrams
				(cartItem.getProductId() == ProductIds.COASTERS && cartItem
						.getProductType() == 4)) // coasters
			return product.getSubimages().get(0).quantity;
		else if (cartItem.getProductId() == ProductIds.COASTERS
				&& cartItem.getProductType() == 1) // coasters singles
			return 4;
		else
			return 1;
	}

	/**
	 * For assembly-line products, splits the first product into one product
	 * per subimage.
	 */
	private ArrayList<CustomizeProduct> splitProductsPerSubimage(
			CartItem cartItem) {
		// Only the first customize product is split; any further products of the item are not
		// returned in this branch. Overlay objects are shared by reference between the split
		// products, not copied.
		if (cartItem.getProductId() == ProductIds.STICKERBOOKS || // stickerbooks
				cartItem.getProductId() == ProductIds.MINIBOOKS || // minibooks
				cartItem.getProductId() == ProductIds.TINYBOOKS || // tinybooks
				cartItem.getProductId() == ProductIds.THICK_PRINTS || // thick
																		// prints
				cartItem.getProductId() == ProductIds.MAGNETGRAM || // magnetgrams
				(cartItem.getProductId() == ProductIds.COASTERS && cartItem
						.getProductType() == 4)) { // coasters line

			ArrayList<CustomizeProduct> splitProducts = new ArrayList<CustomizeProduct>();

			final CustomizeProduct originalProduct = cartItem
					.getCustomizeProducts().get(0);

			for (CustomizeProductSubimage subimage : originalProduct
					.getSubimages()) {
				CustomizeProduct newProduct = new CustomizeProduct(
						originalProduct.getId(),
						originalProduct.getPrintWidth(),
						originalProduct.getPrintHeight(),
						originalProduct.getBackgroundUrl(),
						originalProduct.getProductInfoImage(),
						originalProduct.getProductInfoDesign());
				newProduct.setGlobalScale(originalProduct.getGlobalScale());

				// add overlays to new product
				for (final CustomizeProductOverlay overlay : originalProduct
						.getOverlays()) {
					newProduct.getOverlays().add(overlay);
				}

				// add subimage to new product
				newProduct.getSubimages().add(subimage);

				// add new product to splitProducts
				splitProducts.add(newProduct);

			}

			return splitProducts;
		}

		// by default, return the original products as is
		return cartItem.getCustomizeProducts();
	}

	/**
	 * Metal magnets and prints are split up into one cart item per subimage;
	 * all other cart items are kept as they are.
	 */
	private List<CartItem> expandCartItems(List<CartItem> originalList) {
		// Each subimage becomes its own cart item, with the subimage quantity as item quantity and
		// the variant price as unit price. Only the first customize product is expanded.
		List<CartItem> newList = new ArrayList<CartItem>();

		for (CartItem item : originalList) {

			// metal magnets and prints
			if (item.getProductId() == ProductIds.METAL_MAGNETS
					|| item.getProductId() == ProductIds.PRINTS) {
				final CustomizeProduct originalProduct = item
						.getCustomizeProducts().get(0);

				for (CustomizeProductSubimage subimage : originalProduct
						.getSubimages()) {
					CustomizeProduct newProduct = new CustomizeProduct(
							originalProduct.getId(),
							originalProduct.getPrintWidth(),
							originalProduct.getPrintHeight(),
							originalProduct.getBackgroundUrl(),
							originalProduct.getProductInfoImage(),
							originalProduct.getProductInfoDesign());
					newProduct.setGlobalScale(originalProduct.getGlobalScale());

					// add overlays to new product
					for (final CustomizeProductOverlay overlay : originalProduct
							.getOverlays()) {
						newProduct.getOverlays().add(overlay);
					}

					// add subimage to new product
					newProduct.getSubimages().add(subimage);

					ArrayList<CustomizeProduct> prods = new ArrayList<CustomizeProduct>();
					prods.add(newProduct);

					for (int i = 0; i < 1; i++)
						newList.add(new CartItem(item.getProductId(), item
								.getProductName(), item.getProductImage(),
								subimage.quantity, item.getProductVariant()
										.getPriceInfo().getPrice(), prods, item
										.getProduct(), item.getProductVariant(),
								item.getSelectedColor(), item
										.getSelectedMaterialType(), item
										.getProductType()));
				}
			} else
				newList.add(item);

		}

		return newList;
	}

	/**
	 * Builds an image manipulation JSON object for a solid color canvas of the
	 * given size, converted to jpg.
	 */
	private JSONObject buildCanvasJson(String color, int width, int height) {
		try {
			JSONObject imgManip = new JSONObject();

			/*
			 * Canvas.
			 */
			imgManip.put("name", "canvas");

			JSONObject settingsjson = new JSONObject();

			settingsjson.put("height", Integer.toString(height));
			settingsjson.put("width", Integer.toString(width));

			// The color arrives as "#" plus eight hex digits; substring(3) drops the "#" and the
			// alpha byte, so "#ffff0000" becomes "#ff0000". An empty string leaves the canvas
			// without a color setting.
			if (!color.equals(""))
				settingsjson.put("color",
						"#" + color.substring(3, color.length()));

			imgManip.put("settings", settingsjson);

			JSONArray imgManipChain = new JSONArray();

			JSONObject writejson = new JSONObject();
			JSONObject writeargjson = new JSONObject();
			writeargjson.put("format", "jpg");

			writejson.put("args", writeargjson);
			writejson.put("name", "convert");
			imgManipChain.put(writejson);

			imgManip.put("commands", imgManipChain);

			return imgManip;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after a JSONException; callers get null.
		return null;
	}

	/**
	 * Uploads the image specified by path, with the ability to retry. Returns
	 * the result of the last upload attempt.
	 */
	private FileUploadResult uploadImageWithRetry(String path) {
		FileUploadResult fileUploadResult = null;
		AppLog.debug("UploadImagesTask", "Uploading image... (URL: " + path + ")");

		// try the upload 3 times max
		final int MAX_UPLOAD_RETRIES = 3;

		// Up to three attempts, with a one second pause after each failed one. A missing file
		// stops at once since retrying cannot help, and so does an interrupt during the pause. A
		// final failure also sends an empty message 0 to errorHandler.
		int count = 0;
		while (count++ < MAX_UPLOAD_RETRIES) {
			fileUploadResult = RestClient.uploadImage(path, context);
			if (fileUploadResult.isSuccessful()) {
				AppLog.debug("UploadImagesTask",
						"Image has been uploaded successfully");
				break;
			}
			// If file does not exist anymore, there is no point
			// retrying
			if (fileUploadResult.getStatusCode() == FileUploadStatusCode.UPLOAD_FAILED_FILED_DOES_NOT_EXIST) {
				break;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}

		// if PhotoUpload failed, send a message to error handler
		if (!fileUploadResult.isSuccessful() && errorHandler != null)
			errorHandler.sendEmptyMessage(0);

		return fileUploadResult;
	}

	protected ArrayList<OrderItem> buildOrderItems(String... args) {
		// totalCount is summed in onPreExecute; with no subimages there is nothing to build and
		// the result is null.
		if (totalCount == 0)
			return null;

		ArrayList<OrderItem> orderItems = new ArrayList<OrderItem>();

		// onPreExecute counts from the unexpanded cart items; the expanded list is used only here.
		List<CartItem> newCartItems = expandCartItems(this.cartItems);

		for (CartItem cartItem : newCartItems) {

			// resume position is reset to first product, first subimage
			resumeProductIndex = 1;
			resumeSubimageIndex = 1;

			ArrayList<Image> images = new ArrayList<Image>();
			int imageIndex = 0;
			ArrayList<CustomizeProduct> splitProducts = splitProductsPerSubimage(cartItem);

			for (int i = resumeProductIndex - 1; i < splitProducts.size(); i++) {
				CustomizeProduct product = splitProducts.get(i);

				ArrayList<CustomizeProductSubimage> subimages = product
						.getSubimages();

				for (int j = resumeSubimageIndex - 1; j < subimages.size(); j++) {

					CustomizeProductSubimage subimage = subimages.get(j);

					// Cancellation is checked before every upload, after each product and once at
					// the end; each check zeroes the counters so later progress messages read 0 of
					// 0.
					if (isCancelled()) {
						progress = 0;
						totalCount = 0;
						return null;
					}

					if (storageDir == null)
						AppLog.error("UploadImagesTask", "storageDir==null");
					if (subimage == null)
						AppLog.error("UploadImagesTask",
								"customizeProductSubimage==null");
					else if (subimage.photoData == null)
						AppLog.error("UploadImagesTask",
								"customizeProductSubimage.photoData==null");
					// without them there is no cached file to upload: fail like a failed upload
					if (storageDir == null || subimage == null || subimage.photoData == null)
						return null;

					// Expects each photo cached as <storageDir>/<photo id>.jpg.
					FileUploadResult fileUploadResult = uploadImageWithRetry(storageDir
							.getAbsolutePath()
							+ File.separatorChar
							+ subimage.photoData.getId() + ".jpg");

					if (!fileUploadResult.isSuccessful())
						return null; // fail the whole thing if any image
										// fails to upload

					// publish progress
					publishProgress(progress);
					// Incremented after publishing, so the first update reports 1.
					progress++;

					subimage.photoData
							.setUploadedImageUrl(fileUploadResult.getUrl());
				}

				if (isCancelled()) {
					progress = 0;
					totalCount = 0;
					return null;
				}

				// get product preview path and upload product preview
				String productPreviewInfoImagePath = "";
				// A path containing the saved-images path is a local file and must be uploaded;
				// anything else is used as the URL directly. A failed preview upload leaves an
				// empty path rather than failing the item.
				if (cartItem.getProductImage().contains(Constants.PREF_SAVED_IMAGES_PATH)) {
					Log.d("UploadImagesTask",
							"Uploading product preview image");
					FileUploadResult fileUploadResult = uploadImageWithRetry(cartItem
							.getProductImage());

					if (fileUploadResult.isSuccessful()) {
						productPreviewInfoImagePath = fileUploadResult.getUrl();
					}
				} else {
					productPreviewInfoImagePath = cartItem.getProductImage();
				}

				// build the image manipulation for the product
				String canvasColorHex = cartItem.getSelectedColor() == -2 ? ""
						: "#"
								+ Integer.toHexString(cartItem
										.getSelectedColor());
				// canvasColorHex is empty when the selected color is -2, otherwise "#" plus the
				// color's hex digits.
				JSONObject imgManip = product.exportImgManip(canvasColorHex,
						cartItem.getProductId());

				// add in copies
				for (int k = 0; k < getCopies(cartItem, product); k++) {
					// All copies share the same preview and manipulation JSON and get consecutive
					// indices.
					images.add(new Image(imageIndex++,
							productPreviewInfoImagePath, imgManip.toString(),
							""));
				}

				// add a solid background image for single-product throw
				// pillows
				if (cartItem.getProductId() == ProductIds.THROW_PILLOWS
						&& cartItem.getCustomizeProducts().size() == 1) {

					AppLog.debug("UploadImagesTask",
							"Throw pillows uploading solid background");
					// Added only when the cart item has exactly one customize product, using the
					// same color string and the product's print size.
					images.add(new Image(imageIndex,
							productPreviewInfoImagePath, buildCanvasJson(
									canvasColorHex, product.getPrintWidth(),
									product.getPrintHeight()).toString(), ""));
				}
			}

			// create an orderItem with the cart item's quantity and the
			// variant's sku
			productVariant = cartItem.getProductVariant();
			// Cart items without a variant produce no order item, so their uploads are not used.
			if (productVariant != null) {
				sku = productVariant.getSku();
				final OrderItem orderItem = new OrderItem(
						cartItem.getQuantity(), sku, -1, images);
				orderItems.add(orderItem);
			}
		}

		if (isCancelled()) {
			progress = 0;
			totalCount = 0;
			return null;
		}

		// Debug dump of every order item and its images.
		Log.i("UploadImagesTask", "----------Order items");
		for (int i = 0; i < orderItems.size(); i++) {
			Log.i("UploadImagesTask", "----------Order " + i + ".   Qty: "
					+ orderItems.get(i).getQuantity() + "   Sku: "
					+ orderItems.get(i).getSku());

			for (Image image : orderItems.get(i).getImages()) {
				Log.i("UploadImagesTask",
						"-------------Image url: " + image.getUrl()
								+ "   Index: " + image.getIndex()
								+ "    ThumbnailUrl: "
								+ image.getThumbnailUrl());
			}
		}

		return orderItems;
	}

	/**
	 * Indices are one-based; buildOrderItems resets both to 1 at the start of each cart item.
	 */
	public void setResumePosition(int productIndex, int subimageIndex) {
		resumeProductIndex = productIndex;
		resumeSubimageIndex = subimageIndex;
	}

	public ImageUploadTask(ArrayList<CartItem> cartItems, Context context) {
		this.cartItems = cartItems;
		this.context = context;
	}

	public void attachProgressHandler(int messageWhat, Handler progressHandler) {
		this.messageWhat = messageWhat;
		this.progressHandler = progressHandler;
		// Progress is seeded from the resume position; a subimage index other than 1 overrides the
		// product index.
		if (resumeProductIndex != 1)
			progress = resumeProductIndex;
		if (resumeSubimageIndex != 1)
			progress = resumeSubimageIndex;

		// Sends the current progress right away so the new handler starts in sync.
		sendProgressMessage();
	}

	public void setErrorHandler(Handler errorHandler) {
		this.errorHandler = errorHandler;
	}

	private void sendProgressMessage() {
		if (progressHandler != null) {
			final Message message = new Message();
			message.what = messageWhat;
			// arg1 is clamped to arg2 because progress can run one past totalCount.
			message.arg1 = progress;
			message.arg2 = totalCount;

			// Limit the progress value to the total count
			if (message.arg1 > message.arg2)
				message.arg1 = message.arg2;

			progressHandler.sendMessage(message);
		}
	}

	@Override
	protected void onPreExecute() {
		// Counts subimages of the unexpanded cart items, skipping null products. Runs before
		// doInBackground.
		for (CartItem item : cartItems) {
			for (CustomizeProduct product : item.getCustomizeProducts()) {
				if (product != null)
					totalCount += product.getSubimages().size();
			}
		}

		// get the directory we cache images to.
		storageDir = context
				.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Zeroing here makes any later progress message read 0 of 0.
		progress = 0;
		totalCount = 0;
	}

	@Override
	protected ArrayList<OrderItem> doInBackground(String... params) {
		return buildOrderItems(params);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		reportProgress(values);
	}

	/**
	 * args[0] is only logged; the handler message uses the current progress field.
	 */
	protected void reportProgress(Integer... args) {
		AppLog.debug("UploadImagesTask", "current:" + args[0] + ", total:"
				+ totalCount);

		sendProgressMessage();
	}
}
