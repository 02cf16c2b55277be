/*
 * Groups public constants in nested classes: a navigation flag, payment option codes, product ids,
 * a screen id and the staging and live API base addresses.
 */
package print.io;

public class PublicConstants {

	public static class Flags {
		/**
		 * 0x1 is a single bit, so it can be combined with other flags by bitwise OR.
		 */
		public final static int FLAG_GO_BACK_TO_FEATURED_PRODUCTS	= 0x1;
	}
	
	/**
	 * PAYMENT_OPTION_ALL is 255, which has the bits for both 1 and 2 set, so a bitwise test for
	 * either option succeeds against it.
	 */
	public static class PaymentOptions {
		/**
		 * PayPal payment option
		 */
		public static final int PAYMENT_OPTION_PAY_PAL = 1;
		/**
		 * Credit card payment option
		 */
		public static final int PAYMENT_OPTION_CREDIT_CARD = 2;
		/**
		 * All payment options
		 */
		public static final int PAYMENT_OPTION_ALL = 255;
	}
	
	/**
	 * Unlike the other groups, these ids are neither final nor initialized here, so they read 0
	 * until assigned. The routing in PIOActivity compares against whatever values they hold at
	 * call time.
	 */
	public static class ProductIds {
		public static int PRINTS;
		public static int POSTERS;
		public static int ACRYLIC_BLOCKS;
		public static int CALENDARS;
		public static int WALL_SKIN;
		public static int LAPTOP_SKINS;
		public static int PHONE_CASES;
		public static int SHOWER_CURTAINS;
		public static int MUGS;
		public static int METAL_MAGNETS;
		public static int MAGNETGRAM;
		public static int STICKERBOOKS;
		public static int FLEECE_BLANKETS;
		public static int DUVET_COVER;
		public static int FOLDED_CARDS;
		public static int FRAMED_PRINTS;
		public static int CANVAS_WRAPS;
		public static int COASTERS;
		public static int BEACH_BAGS;
		public static int T_SHIRTS;
		public static int PLAYING_CARDS;
		public static int MINIBOOKS;
		public static int TINYBOOKS;
		public static int WOVEN_BLANKETS;
		public static int CUBE_DECOR;
		public static int POSTCARDS;
		public static int FLAT_CARDS;
		public static int MINIBOOK_DELUXE;
		public static int ACRYLIC_PRINTS;
		public static int THICK_PRINTS;
		public static int WOOD_PRINTS;
		public static int THROW_PILLOWS;
		public static int TABLET_CASES;
		public static int METAL_PRINTS;
		public static int MOUSEPADS;
	}
	
	public static class ScreenIds {
		public static final int SCREEN_SHOPPING_CART = 1;
	}

	public static final String API_URL_STAGING = "http://staging.api.sdkvendor.example/api/";
	public static final String API_URL_LIVE = "https://api.sdkvendor.example/api/";
}
