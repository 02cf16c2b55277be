/*
 * Holds app-wide values: preference names, a storage path, time spans, activity request codes and
 * product IDs. Request codes such as REQUEST_CODE_ORDER let onActivityResult handlers tell their
 * results apart. ProductIdSetup.applyProductIds writes the product IDs into
 * PublicConstants.ProductIds, and several of them differ between live or live-testing builds and
 * other builds.
 */
package print.io;

import android.os.Environment;

import java.util.ArrayList;

public class Constants 
{
	public static final int ADDRESS_VERIFICATION_SCORE_CONSTANT = 88;
	public static final String SHARED_PREFERENCES = "com.picture.app.prefs";
	public static final String TAG_SIDEBAR_HOR_OFFSET = "tag_sidebar_hor_offset";
	public static final String TAG_DB_INIT = "tag_db_init";

    public static final int NUMBER_OF_DAYS_TILL_ARRIVAL = 10;
	/**
	 * PRINT_IO and PRODUCT_LAYOUT_IMAGES are declared below, but as constant strings they are
	 * inlined, so their order does not matter. The external storage path is read once, when the
	 * class initialises.
	 */
	public static final String PREF_SAVED_IMAGES_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/" + Constants.PRINT_IO + "/" + Constants.PRODUCT_LAYOUT_IMAGES;

	public static final String PRINT_IO = "PrintIO";
	public static final String PRODUCT_LAYOUT_IMAGES = "ProductLayoutImages";
	/**
	 * The long literal in the last factor makes the final multiply long. 30*24*60*60 gives
	 * 2,592,000 as an int, and times 1000L gives 2,592,000,000, which is past the int maximum of
	 * 2,147,483,647.
	 */
	public static final long NUMBER_OF_MILIS_IN_30_DAYS = 30 * 24 * 60 * 60 * 1000L;
	public static final int REQUEST_CHANGE_COLOR_FROM_CUSTOMIZE = 1;

	/**
	 * ActivityThrowPillowGrid matches REQUEST_CODE_ORDER against the request code passed back to
	 * onActivityResult, so each code here must be distinct from the others.
	 */
	public static final int REQUEST_CODE_ADDRESS = 0xAAAA;
	public static final int REQUEST_CODE_PICK_ADDRESS_FROM_CONTACTS = 0xAAAC;

	public static final int REQUEST_CODE_CHANGE_COUNTRY = 0xFFFF;
	public static final int REQUEST_CODE_CHANGE_CURRENCY = 0xEEEE;
	public static final int PIO_SDK_VERSION = 116;

	public static final int REQUEST_CODE_CHECKOUT = 0xCCCC;

	public static final int REQUEST_VIDEO_PLAYBACK = 0xDDDD;
	public static final int REQUEST_CODE_ORDER = 0xBBBB;

	/**
	 * Not final and has no initializer, so it is null until something assigns it.
	 */
	public static ArrayList<Integer> SUPPORTED_PRODUCTS;

	public static final int COLOR_NOT_SELECTED = -2;
	public static final boolean PREF_PLAY_VIDEO_DEFAULT_VALUE = false;
	public static final boolean PREF_PLAY_HELP_VIDEO_DEFAULT_VALUE = false;
	
	public static class ProductIdSetup
	{
		
		// several product IDs differ between the live and the development environments
		public static void applyProductIds()
		{
			// Every ID is assigned on each call. A conditional ID takes its first value when PIO
			// reports a live or live-testing build; for example, THROW_PILLOWS becomes 93 there
			// and 94 otherwise. This must run before code compares against these IDs, such as
			// onClickHelp in ActivityThrowPillowGrid.
			PublicConstants.ProductIds.POSTERS = 39;
			PublicConstants.ProductIds.PHONE_CASES = 57;
			PublicConstants.ProductIds.POSTCARDS = 44;
			PublicConstants.ProductIds.CANVAS_WRAPS = 43;
			PublicConstants.ProductIds.T_SHIRTS = 40;
			PublicConstants.ProductIds.FRAMED_PRINTS = 41;
			PublicConstants.ProductIds.CALENDARS = 59;
			// The live and live-testing flags are read again for each conditional ID, so all of
			// them follow the build state at the time of the call.
			PublicConstants.ProductIds.COASTERS = (PIO.isLiveApplication() || PIO.isLiveTestingApplication()) ? 79 : 67 ;
			PublicConstants.ProductIds.CUBE_DECOR = (PIO.isLiveApplication() || PIO.isLiveTestingApplication()) ? 87 : 88 ;
			PublicConstants.ProductIds.DUVET_COVER = (PIO.isLiveApplication() || PIO.isLiveTestingApplication()) ? 81 : 76 ;
			PublicConstants.ProductIds.FLAT_CARDS = (PIO.isLiveApplication() || PIO.isLiveTestingApplication()) ? 82 : 77 ;
			PublicConstants.ProductIds.FLEECE_BLANKETS = (PIO.isLiveApplication() || PIO.isLiveTestingApplication()) ? 78 : 118 ;
			PublicConstants.ProductIds.WOVEN_BLANKETS = (PIO.isLiveApplication() || PIO.isLiveTestingApplication()) ? 99 : 101 ;
			PublicConstants.ProductIds.FOLDED_CARDS = (PIO.isLiveApplication() || PIO.isLiveTestingApplication()) ? 76 : 45 ;
			PublicConstants.ProductIds.LAPTOP_SKINS = 74;
			PublicConstants.ProductIds.METAL_MAGNETS = (PIO.isLiveApplication() || PIO.isLiveTestingApplication()) ? 116 : 63 ;
			PublicConstants.ProductIds.METAL_PRINTS = 42;
			PublicConstants.ProductIds.MINIBOOK_DELUXE = (PIO.isLiveApplication() || PIO.isLiveTestingApplication()) ? 119 : 87 ;
			PublicConstants.ProductIds.MINIBOOKS = 50;
			PublicConstants.ProductIds.MOUSEPADS = 62;
			PublicConstants.ProductIds.MUGS = 61;
			PublicConstants.ProductIds.PRINTS = (PIO.isLiveApplication() || PIO.isLiveTestingApplication()) ? 122 : 121 ;
			PublicConstants.ProductIds.THROW_PILLOWS = (PIO.isLiveApplication() || PIO.isLiveTestingApplication()) ? 93 : 94 ;
			PublicConstants.ProductIds.SHOWER_CURTAINS = (PIO.isLiveApplication() || PIO.isLiveTestingApplication()) ? 89 : 90 ;
			PublicConstants.ProductIds.STICKERBOOKS = 49;
			PublicConstants.ProductIds.ACRYLIC_BLOCKS = 47;
			PublicConstants.ProductIds.TABLET_CASES = 58;
			PublicConstants.ProductIds.WALL_SKIN = (PIO.isLiveApplication() || PIO.isLiveTestingApplication()) ? 80 : 71 ;
			PublicConstants.ProductIds.TINYBOOKS = 48;
			PublicConstants.ProductIds.PLAYING_CARDS = 56;
			PublicConstants.ProductIds.THICK_PRINTS = (PIO.isLiveApplication() || PIO.isLiveTestingApplication()) ? 117 : 96 ;
			PublicConstants.ProductIds.ACRYLIC_PRINTS = (PIO.isLiveApplication() || PIO.isLiveTestingApplication()) ? 105 : 107 ;
			PublicConstants.ProductIds.WOOD_PRINTS = (PIO.isLiveApplication() || PIO.isLiveTestingApplication()) ? 98 : 100 ;
			PublicConstants.ProductIds.BEACH_BAGS =  (PIO.isLiveApplication() || PIO.isLiveTestingApplication()) ? 118 : 108 ;
			PublicConstants.ProductIds.MAGNETGRAM = (PIO.isLiveApplication() || PIO.isLiveTestingApplication()) ? 102 : 104 ;
		}

	}
}
