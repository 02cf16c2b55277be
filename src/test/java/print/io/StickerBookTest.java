/*
 * Exercises the sticker book screen for sticker books, prints and coasters, opened on photos
 * through DesignTestCase. openBook starts the screen, and showRows waits until each row has its
 * photo loaded. row and copies read the rows' quantities, and order saves to the cart and checks
 * the result. The tests check how quantities move when one row is raised, what the cart item then
 * holds and costs, what leaving a design asks and deletes, and how editing a cart item replaces
 * it.
 */
package print.io;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;

import print.io.beans.CustomizeProductSubimage;
import print.io.beans.cart.CartItem;

public class StickerBookTest extends DesignTestCase {

	/**
	 * Set by openBook or openNext and read by showRows, row and copies; showRows must run after
	 * book is set and before the other helpers.
	 */
	private ActivityStickerBook book;
	private ListView rows;

	private void openBook(int productId, String sku, String... photos) throws Exception {
		book = startWithPhotos(ActivityStickerBook.class, productId, sku, photos);
		showRows(photos.length);
	}

	/** Waits until every row has its photo and the first shows it cropped. */
	private void showRows(int count) throws Exception {
		rows = (ListView) book.findViewById(R.id.listview_stickerbook);
		waitUntil(() -> {
			boolean loaded = rows.getAdapter() != null && rows.getAdapter().getCount() == count && row(0).bitmap != null;
			for (int i = 0; loaded && i < count; i++) {
				loaded = row(i).fullBitmap != null;
			}
			return loaded;
		});
	}

	private CustomizeProductSubimage row(int i) {
		return (CustomizeProductSubimage) rows.getAdapter().getItem(i);
	}

	/**
	 * Total copies the screen holds across all rows.
	 */
	private int copies() {
		int total = 0;
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			total += row(i).quantity;
		}
		return total;
	}

	/**
	 * Saving finishes the screen with RESULT_OK, and the item is in the cart once the screen is
	 * finishing.
	 */
	private void order() throws Exception {
		book.findViewById(R.id.textview_save_to_cart).performClick();
		waitUntil(() -> book.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
	}

	/**
	 * Sums the quantity of every subimage of the item's first customized product, giving the
	 * copies the cart holds.
	 */
	private static int copies(CartItem item) {
		int total = 0;
		for (CustomizeProductSubimage s : item.getCustomizeProducts().get(0).getSubimages()) {
			total += s.quantity;
		}
		return total;
	}

	@Test
	public void stickerBookPhotosReachCartAsOneItem() throws Exception {
		openBook(PublicConstants.ProductIds.STICKERBOOKS, "SKU-49-0", image("product_49"), image("product_43"), image("product_41"));
		// 63 stickers shared by three photos
		assertEquals(63, copies());
		assertEquals("Qty 21", ((TextView) rows.getChildAt(0).findViewById(R.id.textview_quantity)).getText().toString());

		// one more of the first: another photo gives one up, the book stays full
		click(rows.getChildAt(0), book.getString(R.string.quantity_plus));
		assertEquals(22, row(0).quantity);
		assertEquals(63, copies());

		// re-cropped through the edit dialog: the photo moves in its slot and the row is drawn again
		float[] before = new float[9], after = new float[9];
		row(0).matrix.getValues(before);
		Bitmap shown = row(0).bitmap;
		// Tapping the row opens the edit dialog. After the photo is moved and OK is pressed, the
		// row gets a new bitmap object, and its matrix must have moved right by more than one
		// pixel.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		moveInEditor(R.id.button_ok);
		waitUntil(() -> row(0).bitmap != null && row(0).bitmap != shown);
		row(0).matrix.getValues(after);
		assertTrue(after[Matrix.MTRANS_X] > before[Matrix.MTRANS_X] + 1);

		// back asks before leaving a new design
		book.onBackPressed();
		// Answering no closes the dialog and keeps the design open.
		assertEquals(book.getString(R.string.confirm_leaving_design), dialogText());
		dialog().findViewById(R.id.button_no).performClick();
		assertFalse(book.isFinishing());

		order();
		ArrayList<CartItem> items = PIO.getShoppingCart(book).getItems();
		// Three photos make one cart item of three subimages, with the 63 copies kept.
		assertEquals(1, items.size());
		assertEquals(PublicConstants.ProductIds.STICKERBOOKS, items.get(0).getProductId());
		assertEquals(3, items.get(0).getCustomizeProducts().get(0).getSubimages().size());
		assertEquals(63, copies(items.get(0)));
		returnResult(book, router);
		openNext(ActivityShoppingCart.class);

		// a new design left at once: its own photo's file goes, the one the cart's item uses stays
		openBook(PublicConstants.ProductIds.STICKERBOOKS, "SKU-49-0", image("product_49"), image("product_57"));
		book.onBackPressed();
		dialog().findViewById(R.id.button_yes).performClick();
		assertTrue(book.isFinishing());
		File pictures = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// Leaving removes only files no cart item uses: the cached product_49 file must exist, and
		// the product_57 one must not.
		for (int i = 0; i < 2; i++) {
			File cached = new File(pictures, row(i).photoData.getId() + ".jpg");
			assertEquals(row(i).photoData.getImageUrl().equals(image("product_49")), cached.exists());
		}
	}

	@Test
	public void printsComeInPickOrderAndAreBilledPerCopy() throws Exception {
		String[] photos = { image("product_49"), image("product_43"), image("product_41"), image("product_57"), image("product_42") };
		openBook(PublicConstants.ProductIds.PRINTS, "SKU-121-1-1", photos);
		// Rows follow the order in which the photos were given.
		for (int i = 0; i < photos.length; i++) {
			assertEquals(photos[i], row(i).photoData.getImageUrl());
		}
		click(rows.getChildAt(0), book.getString(R.string.quantity_plus));
		order();
		// each copy is printed and billed at the 5x7 matte price
		CartItem item = PIO.getShoppingCart(book).getItems().get(0);
		// Prints start at one copy each, so five photos and one raise give 6, billed at 0.84 a
		// copy: 5.04.
		assertEquals(6, copies(item));
		assertEquals(6 * 0.84, item.getPrice(), 0.001);
	}

	@Test
	public void coastersOfTypeFourKeepTheirTypeAndAreEditedFromCart() throws Exception {
		// one photo from the phone's storage, one from the web
		File taken = new File(app.getFilesDir(), "taken.jpg");
		try (FileOutputStream out = new FileOutputStream(taken)) {
			Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Coaster type 4 gives four copies over the two photos.
		PIO.setCoastersType(4);
		openBook(PublicConstants.ProductIds.COASTERS, "SKU-67-0", taken.getPath(), image("product_43"));
		assertEquals(4, copies());
		order();
		returnResult(book, router);
		ActivityShoppingCart cart = openNext(ActivityShoppingCart.class);
		CartItem item = PIO.getShoppingCart(cart).getItems().get(0);
		assertEquals(4, item.getProductType());

		ListView cartRows = (ListView) cart.findViewById(R.id.listview_shopping_cart);
		waitUntil(() -> cartRows.getChildCount() == 2); // the item and the footer
		// Plus raises the item's quantity to 2, and a clone of the item is then added as a second
		// item.
		cartRows.getChildAt(0).findViewById(R.id.button_plus).performClick();
		PIO.getShoppingCart(cart).addItem(item.clone());
		// Tapping the row's front reopens the first item's design in the sticker book.
		cartRows.getChildAt(0).findViewById(R.id.layout_front).performClick();
		book = openNext(ActivityStickerBook.class);
		showRows(2);
		// Row 1 goes from 2 to 3 and row 0 gives one up, so the total stays at 4.
		click(rows.getChildAt(1), book.getString(R.string.quantity_plus));
		assertEquals(3, row(1).quantity);
		assertEquals(4, copies());
		order();

		ArrayList<CartItem> items = PIO.getShoppingCart(book).getItems();
		assertEquals(2, items.size());
		// Saving replaces the first item with a new object that keeps its quantity of 2 and type
		// 4, while the clone at index 1 keeps 2 copies on row 1.
		assertNotSame(item, items.get(0));
		assertEquals(2, items.get(0).getQuantity());
		assertEquals(4, items.get(0).getProductType());
		assertEquals(3, items.get(0).getCustomizeProducts().get(0).getSubimages().get(1).quantity);
		assertEquals(2, items.get(1).getCustomizeProducts().get(0).getSubimages().get(1).quantity);
	}
}
