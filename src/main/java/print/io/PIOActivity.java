/*
 * Routes a launch request into the product ordering screens, deciding at each step whether to show
 * or skip product details, product options and photo selection, based on settings read from PIO.
 * startAppropriateActivity picks the entry point, and startOrSkipProductDetails maps a product id
 * to its options screen. startOrSkipOptionsActivity and startOrSkipSelectPhotosActivity then
 * bypass later screens when the app supplies a SKU or its own images. A single Intent is
 * retargeted and passed along, collecting skip flags as it goes, so later screens receive every
 * extra set earlier. Ordering screens are started with REQUEST_CODE_ORDER, and onActivityResult
 * turns a successful result into the shopping cart and closes this activity.
 */
package print.io;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.os.Bundle;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import print.io.beans.GenericPhoto;
import print.io.beans.cart.CartItem;

import unnamed.AppUtils;
import unnamed.CartItemClipboard;
import unnamed.StringUtils;

/**
 * onCreate forwards straight to another screen; this activity stays on the stack only while an
 * ordering screen it started for a result is open, so that onActivityResult can react.
 */
public class PIOActivity extends android.app.Activity {

	/**
	 * Takes a mutable Intent that may already carry PRODUCT_ID. The same object is retargeted with
	 * setClass and started, so any extras the caller set travel on to whichever screen is chosen.
	 */
	protected static void startOrSkipProductDetails(final Activity activity, final Intent intent) {
		if (!PIO.isSkipProductDetails()) {
			// default behavior
			intent.setClass(activity, ActivityProductDetails.class);
			activity.startActivityForResult(intent, Constants.REQUEST_CODE_ORDER);
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		else {	// skip product details

			// The app-level id is only the fallback, and an id already in the Intent wins: app id
			// 5 with extra 7 gives 7. If the extra exists but is not an int, getIntExtra yields
			// -1, which reaches the not-supported toast unless some ProductIds field equals -1.
			int productId = PIO.getProductIdFromApp();
			if (intent.hasExtra("PRODUCT_ID")) {
				productId = intent.getIntExtra("PRODUCT_ID", -1);
			}
			// Written back so the next screen reads the resolved id even when it came only from
			// the app setting.
			intent.putExtra("PRODUCT_ID", productId);
			intent.putExtra("PRODUCT_DETAILS_SKIPPED", true);

			// supported products
			if (productId == PublicConstants.ProductIds.STICKERBOOKS ||
				productId == PublicConstants.ProductIds.MINIBOOKS ||
				productId == PublicConstants.ProductIds.TINYBOOKS ||
				productId == PublicConstants.ProductIds.METAL_MAGNETS ||
				productId == PublicConstants.ProductIds.COASTERS ||
				productId == PublicConstants.ProductIds.PHONE_CASES ||
				productId == PublicConstants.ProductIds.TABLET_CASES ||
				productId == PublicConstants.ProductIds.FLEECE_BLANKETS ||
				productId == PublicConstants.ProductIds.WOVEN_BLANKETS ||
				productId == PublicConstants.ProductIds.THICK_PRINTS ||
				productId == PublicConstants.ProductIds.MAGNETGRAM ||
				productId == PublicConstants.ProductIds.ACRYLIC_PRINTS ||
				productId == PublicConstants.ProductIds.METAL_PRINTS ||
				productId == PublicConstants.ProductIds.CANVAS_WRAPS ||
				productId == PublicConstants.ProductIds.FRAMED_PRINTS ||
				productId == PublicConstants.ProductIds.WOOD_PRINTS ||
				productId == PublicConstants.ProductIds.SHOWER_CURTAINS ||
				productId == PublicConstants.ProductIds.MOUSEPADS ||
				productId == PublicConstants.ProductIds.BEACH_BAGS ||
				productId == PublicConstants.ProductIds.THROW_PILLOWS ||
				productId == PublicConstants.ProductIds.PRINTS ||
				productId == PublicConstants.ProductIds.ACRYLIC_BLOCKS) {

				// stickerbooks
				if (productId == PublicConstants.ProductIds.STICKERBOOKS) {
					intent.setClass(activity, ActivityStickerbooksType.class);
					startOrSkipOptionsActivity(activity, intent);
				}
				
				// skip product options; go right to select photos
				else if (productId == PublicConstants.ProductIds.MINIBOOKS ||
						 productId == PublicConstants.ProductIds.TINYBOOKS) {
					// Mini and tiny books have no options screen, so the skip flag is set here
					// rather than by startOrSkipOptionsActivity.
					intent.putExtra("PRODUCT_OPTIONS_SKIPPED", true);
					startOrSkipSelectPhotosActivity(activity, intent);
				}
				
				// skip product options; go right to select photos
				else if (productId == PublicConstants.ProductIds.METAL_MAGNETS) {
					intent.putExtra("PRODUCT_OPTIONS_SKIPPED", true);
					startOrSkipSelectPhotosActivity(activity, intent);
				}
				
				// skip product options; go right to select photos
				else if (productId == PublicConstants.ProductIds.COASTERS) {
					intent.putExtra("PRODUCT_OPTIONS_SKIPPED", true);
					// Stored so that skipSelectPhotosActivity can choose the next screen from the
					// Intent when no cart item is on the clipboard.
					intent.putExtra("product_coasters_type", PIO.getCoastersType());
					startOrSkipSelectPhotosActivity(activity, intent);
				}
					
				// phone cases
				else if (productId == PublicConstants.ProductIds.PHONE_CASES) {
					// Phone cases, tablet cases and both blanket types use the same grid screen
					// class; only the PRODUCT_ID extra differs between them.
					intent.setClass(activity, ActivityPhoneCaseGrid.class);
					startOrSkipOptionsActivity(activity, intent);
				}
					
				// tablet cases
				else if (productId == PublicConstants.ProductIds.TABLET_CASES) {
					intent.setClass(activity, ActivityPhoneCaseGrid.class);
					startOrSkipOptionsActivity(activity, intent);
				}
				
				// fleece blankets
				else if (productId == PublicConstants.ProductIds.FLEECE_BLANKETS) {
					intent.setClass(activity, ActivityPhoneCaseGrid.class);
					startOrSkipOptionsActivity(activity, intent);
				}
				
				// woven blankets
				else if (productId == PublicConstants.ProductIds.WOVEN_BLANKETS) {
					intent.setClass(activity, ActivityPhoneCaseGrid.class);
					startOrSkipOptionsActivity(activity, intent);
				}
					
				// thick prints
				else if (productId == PublicConstants.ProductIds.THICK_PRINTS ||
						 productId == PublicConstants.ProductIds.MAGNETGRAM) {
					intent.setClass(activity, ActivityThickPrintGrid.class);
					startOrSkipOptionsActivity(activity, intent);
				}
					
				// canvas wraps, acrylic prints, metal prints, framed prints, wood prints
				else if (productId == PublicConstants.ProductIds.ACRYLIC_PRINTS ||
						 productId == PublicConstants.ProductIds.METAL_PRINTS ||
						 productId == PublicConstants.ProductIds.CANVAS_WRAPS ||
						 productId == PublicConstants.ProductIds.FRAMED_PRINTS ||
						 productId == PublicConstants.ProductIds.WOOD_PRINTS) {
					intent.setClass(activity, ActivityCanvasWrapsGrid.class);
					startOrSkipOptionsActivity(activity, intent);
				}
				
				// shower curtains, mousepads, beach bags
				else if (productId == PublicConstants.ProductIds.SHOWER_CURTAINS ||
						 productId == PublicConstants.ProductIds.MOUSEPADS ||
						 productId == PublicConstants.ProductIds.BEACH_BAGS) {
					intent.setClass(activity, ActivityChooseGridLayout.class);
					startOrSkipOptionsActivity(activity, intent);
				}
				
				// throw pillows
				else if (productId == PublicConstants.ProductIds.THROW_PILLOWS) {
					intent.setClass(activity, ActivityThrowPillowGrid.class);
					startOrSkipOptionsActivity(activity, intent);
				}
				
				// acrylic blocks
				else if (productId == PublicConstants.ProductIds.ACRYLIC_BLOCKS) {
					intent.setClass(activity, ActivityAcrylicBlocksGrid.class);
					startOrSkipOptionsActivity(activity, intent);
				}
				
				// prints
				else if (productId == PublicConstants.ProductIds.PRINTS) {
					intent.setClass(activity, ActivityStepsListView.class);
					startOrSkipOptionsActivity(activity, intent);
				}
			}
			
			// else show error message
			else {
				// Reached for any id outside the list above; no screen is started, so the caller
				// stays where it is.
				Toast.makeText(activity, R.string.product_not_supported, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Precondition: the caller must already have set the Intent's target class, because the
	 * non-skip branch starts the Intent as is. When the app supplies a SKU that
	 * StringUtils.isValid accepts, the options screen is bypassed and the SKU is forwarded as
	 * PRODUCT_VARIANT_SKU.
	 */
	protected static void startOrSkipOptionsActivity(final Activity activity, final Intent intent) {
		final String sku = PIO.getProductSkuFromApp();
		final boolean notEmpty = StringUtils.isValid(sku);

		// if sku is provided; skip product options
		if (notEmpty) {
			intent.putExtra("PRODUCT_OPTIONS_SKIPPED", true);
			
			// pass the product variant sku on to the next activity
			intent.putExtra("PRODUCT_VARIANT_SKU", PIO.getProductSkuFromApp());
			startOrSkipSelectPhotosActivity(activity, intent);
		}
		// else start product options activity
		else {
			activity.startActivityForResult(intent, Constants.REQUEST_CODE_ORDER);
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	/**
	 * When photo sources are disabled, the picker is replaced by images the app provides through
	 * PIO.getImageUris. Otherwise ActivityImageUpload is started with the same Intent, replacing
	 * whatever class was set before.
	 */
	protected static void startOrSkipSelectPhotosActivity(final Activity activity, final Intent intent) {
		if (PIO.isPhotosourcesDisabled()) {
			skipSelectPhotosActivity(activity, intent);
		}
		else {
			intent.setClass(activity, ActivityImageUpload.class);
			activity.startActivityForResult(intent, Constants.REQUEST_CODE_ORDER);
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	/**
	 * Chooses the screen that follows photo selection. A CartItem on the clipboard takes priority
	 * over the Intent, so the product id and type come from that item whenever one is present.
	 */
	private static void skipSelectPhotosActivity(final Activity activity, final Intent intent) {
		final CartItem cartItem = CartItemClipboard.clipboardItem;
		// 0 and -1 are the values kept when neither the clipboard nor the Intent supplies them.
		int productId = 0;
		int productCoastersType = -1;
		Intent nextIntent = null;
		
		if (cartItem != null) {
			productId = cartItem.getProductId();
			productCoastersType = cartItem.getProductType();
		}
		else {
			if (intent.hasExtra("PRODUCT_ID")) {
				productId = intent.getIntExtra("PRODUCT_ID", -1);
			}
			productCoastersType = intent.getIntExtra("product_coasters_type", -1);
		}

		if (AppUtils.isPrintProduct(productId)) {
			nextIntent = new Intent(activity, ActivityCustomizeProduct.class);
		}
		else if (AppUtils.isBookProduct(productId)) {
			nextIntent = new Intent(activity, ActivityStickerBook.class);
		}
		else if (productId == PublicConstants.ProductIds.COASTERS) {
			// Coaster type 4 goes to the sticker book screen and type 1 to the customize screen.
			// Any other type, including the default -1, leaves nextIntent null.
			if (productCoastersType == 4) {
				nextIntent = new Intent(activity, ActivityStickerBook.class);
			}
			else if (productCoastersType == 1) {
				nextIntent = new Intent(activity, ActivityCustomizeProduct.class);
			}
		}
		
		// With no next screen chosen, nothing is started. Otherwise all extras are copied first,
		// so PRODUCT_ID, the skip flags and any SKU reach the next screen.
		if (nextIntent != null) {
			// copy extras
			nextIntent.putExtras(intent);

			// add photos
			final Bundle photos = new Bundle();
			// The Bundle is keyed by URI, so a repeated URI overwrites its earlier entry, and
			// entries rejected by StringUtils.isValid use no index. For example, [a, x, b] where x
			// is rejected gives a index 0 and b index 1, while [a, a] leaves one entry for a with
			// index 1.
			final ArrayList<String> sourceUris = PIO.getImageUris();
			if (sourceUris != null) {
				int i = 0;
				for (String sourceUri: sourceUris) {
					if (!StringUtils.isValid(sourceUri)) {
						continue;
					}

					photos.putParcelable(sourceUri, new GenericPhoto(sourceUri, sourceUri, 0, 0, 160, i));
					i++;
				}
			}
			// Attached even when empty, which happens if PIO.getImageUris returns null.
			nextIntent.putExtra("photos", photos);

			activity.startActivityForResult(nextIntent, Constants.REQUEST_CODE_ORDER);
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	/**
	 * Entry routing in fixed priority. A jump-to-screen value other than -1 opens the cart;
	 * otherwise an app product id other than -1 starts the product flow; otherwise the featured
	 * products home opens. For example, jump -1 with product id 3 runs the product flow.
	 */
	protected static void startAppropriateActivity(final Activity activity) {
		// start to cart
		if (PIO.getJumpToScreen() != -1) {
			final Intent intent = new Intent(activity, ActivityShoppingCart.class);
			// CLEAR_TOP combined with SINGLE_TOP reuses a cart instance already in the task and
			// removes the activities above it, instead of stacking a second copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
			// The cart and home paths expect no result, so the launcher is closed right away.
			activity.finish();
		}
		
		// start with a specific product id
		else if (PIO.getProductIdFromApp() != -1) {
			final Intent intent = new Intent();
			intent.putExtra("PRODUCT_ID", PIO.getProductIdFromApp());
			// The launcher is not finished on this path, because the ordering screens are started
			// for a result on it.
			startOrSkipProductDetails(activity, intent);
		}
		
		// start at home
		else {
			final Intent intent = new Intent(activity, ActivityFeaturedProducts.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
			activity.finish();
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			PackageInfo info = getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
			}
		} catch (NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}
		
		applyAppearFromRightTransition();

		// Without a launch Intent there is nothing to route, so the activity closes.
		if (getIntent() != null) {
			startAppropriateActivity(this);
		}
		else {
			finish();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// PIO activity? finish and show cart
		if (requestCode == Constants.REQUEST_CODE_ORDER) {
			if (resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent(this, ActivityShoppingCart.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
			finish();
		}
	}
	
	private void applyAppearFromRightTransition() {
		if (PIO.isSdkAppearsFromRight()) {
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
}
