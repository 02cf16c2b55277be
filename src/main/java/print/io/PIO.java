package print.io;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Parcel;
import android.widget.Toast;

import com.parse.Parse;
import com.parse.ParseInstallation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import print.io.beans.cart.ShoppingCart;

import unnamed.AppUtils;

/**
 * Main class of PrintIO.SDK - configures the SDK and starts it
 */
public class PIO {

    /**
     * Byte values used for each boolean in the parcel; changing them makes existing saved files
     * read differently.
     */
    private static final byte NO = 0;
    private static final byte YES = 1;

    private static String partnerName;
    private static String helpUrl;
    private static String googlePlayAppUrl;
    private static String googlePlayRateUrl;
    private static String facebookPageUrl;
    private static boolean countryOnFeaturedProducts = true;
    private static boolean passedImageThumb;
    private static boolean hideCategorySearchBar;
    private static boolean hideComingSoonProducts;
    private static boolean sdkDemo;
    /**
     * -1 until setCoastersType is called, or until setIdAndSku receives the Coasters id.
     */
    private static int coastersType = -1;
    private static boolean stepByStep = false;
    private static String hostAppActivity;
    private static boolean skipProductDetails = false;
    private static boolean threeButtonsBarStyle;
    private static boolean rightSideMenu;
    private static boolean menuIconGear;
    private static boolean sdkAppearsFromRight;
    private static String apiUrl;
    private static String facebookAppId;
    private static String instagramClientId;
    private static String instagramCallbackUri;
    private static String flickrConsumerKey;
    private static String flickrConsumerSecret;
    private static String dropboxConsumerKey;
    private static String dropboxConsumerSecret;
    private static String photobucketClientId;
    private static String photobucketClientSecret;
    private static String photobucketBaseApiUrl;
    private static String photobucketUsername;
    private static String photobucketAccessToken;
    private static String photobucketRefreshToken;
    private static int paymentOptions = PublicConstants.PaymentOptions.PAYMENT_OPTION_ALL;
    private static String braintreeEncryptionKey;
    private static String payPalClientId;
    private static String payPalReceiverEmail;
    private static String parseApplicationId;
    private static String parseClientKey;
    private static String supportEmail;
    private static int headerColor = 0;
    /**
     * Null until setImageUris is called. When photo sources are disabled, start refuses a null or
     * empty list.
     */
    private static ArrayList<String> imageUris = null;
    private static boolean photoSourcesHiddenInSideMenu = false;
    private static boolean versionHiddenInSideMenu = false;
    private static boolean editButtonHiddenInShoppingCart = false;
    private static boolean helpButtonHiddenInCustomizeProduct = false;
    private static boolean liveApplication = false;
    private static boolean liveTestingApplication = false;
    private static boolean hideStatusBar = false;
    private static boolean autoArrange = false;
    private static boolean showHelp = true;
    private static int doubleTapBalloonVisibilityTime = 10;
    private static boolean showPhotosInCustomize = true;
    private static boolean showOptionsInCustomize = true;
    private static boolean rotateAllowedInCropScreen = true;
    private static boolean textAllowedInCropScreen = true;
    private static boolean effectsAllowedInCropScreen = true;
    private static boolean removePlusFromAddMoreProductsButton = false;
    private static boolean logoRemovedFromPaymentScreen = false;
    private static String promoCode = null;
    private static boolean couponApplied = false;
    private static String googleAnalyticsTrackId = null;

    private static Context appContext;

    /**
     * Keyed by asset path and never cleared.
     */
    private static HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>();

    private static ShoppingCart shoppingCart;

    /**
     * True only after PIOState.bin was read or written successfully.
     */
    private static boolean dataValid = false;

    /**
     * Not written to the parcel, so it is lost when the setup is restored in a new process.
     */
    private static PIOCallback pioCallback;

    /** Weather SplashScreen is enabled */
    private static boolean splashScreenEnabled = false;

    /** Time of being displayed SplashScreen - in milliseconds */
    private static int splashScreenTimeout = 2500;

    /** BugSense library's API key */
    private static String bugSenseKey;

    /** Product id to be opened when entering SDK */
    private static int productIdFromApp = -1;

    private static String productSkuFromApp;

    /** Screen SDK should open when starting */
    private static int jumpToScreen = -1;
    private static int jumpToScreenFlags = 0;

    /** Flag if side menu should be enabled and visible */
    private static boolean sideMenuEnabled = false;

    /** Buttons in side menu to show (they will be shown in order from this list) */
    private static List<SideMenuButton> sideMenuButtonsTop;

    /** What photo sources to show to user */
    private static List<PhotoSource> photoSources;

    /** Which photo source to open by default */
    private static PhotoSource defaultPhotoSource;

    /** Buttons in side menu of type InfoButton to show (they will be shown in order from this list) */
    private static List<SideMenuInfoButton> sideMenuInfoButtons;

    /** If photosources are disabled - images have to be passed to the SDK */
    private static boolean photosourcesDisabled = false;

    /** Country code based on ISO 3166-1 alpha-2 ex. US for United State of America */
    private static String countryCode;

    /** Country, currency and language and whether user may change them */
    private static boolean changeableCountry = true;
    private static String currencyCode;
    private static boolean changeableCurrency = true;
    private static String languageCode;
    private static boolean changeableLanguage = true;

    /** Default empty recipe id */
    private static String recipeID = "";

    /** Path in Assets to font used for light font type in application */
    private static String fontPathInAssetsLight = "";

    /** Path in Assets to font used for normal font type in application */
    private static String fontPathInAssetsNormal = "";

    /** Path in Assets to font used for bold font type in application */
    private static String fontPathInAssetsBold = "";

    /** Application's icon resource id */
    private static int applicationIconId = 0;

    /** Set up supported products */
    private static void setupSupportedProducts() {
        // A new list on every call. start calls this before saving, and loadPIOFromParcel later
        // replaces it with the saved list.
        Constants.SUPPORTED_PRODUCTS = new ArrayList<Integer>();
        Constants.SUPPORTED_PRODUCTS.add(PublicConstants.ProductIds.STICKERBOOKS);
        Constants.SUPPORTED_PRODUCTS.add(PublicConstants.ProductIds.MINIBOOKS);
        Constants.SUPPORTED_PRODUCTS.add(PublicConstants.ProductIds.TINYBOOKS);
        Constants.SUPPORTED_PRODUCTS.add(PublicConstants.ProductIds.METAL_MAGNETS);
        Constants.SUPPORTED_PRODUCTS.add(PublicConstants.ProductIds.COASTERS);
        Constants.SUPPORTED_PRODUCTS.add(PublicConstants.ProductIds.PHONE_CASES);
        Constants.SUPPORTED_PRODUCTS.add(PublicConstants.ProductIds.TABLET_CASES);
        Constants.SUPPORTED_PRODUCTS.add(PublicConstants.ProductIds.FLEECE_BLANKETS);
        Constants.SUPPORTED_PRODUCTS.add(PublicConstants.ProductIds.WOVEN_BLANKETS);
        Constants.SUPPORTED_PRODUCTS.add(PublicConstants.ProductIds.THICK_PRINTS);
        Constants.SUPPORTED_PRODUCTS.add(PublicConstants.ProductIds.MAGNETGRAM);
        Constants.SUPPORTED_PRODUCTS.add(PublicConstants.ProductIds.ACRYLIC_PRINTS);
        Constants.SUPPORTED_PRODUCTS.add(PublicConstants.ProductIds.METAL_PRINTS);
        Constants.SUPPORTED_PRODUCTS.add(PublicConstants.ProductIds.CANVAS_WRAPS);
        Constants.SUPPORTED_PRODUCTS.add(PublicConstants.ProductIds.FRAMED_PRINTS);
        Constants.SUPPORTED_PRODUCTS.add(PublicConstants.ProductIds.WOOD_PRINTS);
        Constants.SUPPORTED_PRODUCTS.add(PublicConstants.ProductIds.SHOWER_CURTAINS);
        Constants.SUPPORTED_PRODUCTS.add(PublicConstants.ProductIds.MOUSEPADS);
        Constants.SUPPORTED_PRODUCTS.add(PublicConstants.ProductIds.BEACH_BAGS);
        Constants.SUPPORTED_PRODUCTS.add(PublicConstants.ProductIds.THROW_PILLOWS);
        Constants.SUPPORTED_PRODUCTS.add(PublicConstants.ProductIds.ACRYLIC_BLOCKS);
        Constants.SUPPORTED_PRODUCTS.add(PublicConstants.ProductIds.PRINTS);
    }

    /** Possible entries for side menu buttons */
    public enum SideMenuButton {
        SEARCH_BAR(0),
        EXIT_BUTTON(1),
        PRODUCTS(2),
        FEATURED_PRODUCTS(3),
        SHARE_WITH_IMAGE(4),
        EMAIL_SUPPORT(5),
        HELP(6),
        VIEW_CART(7);

        private int code;

        /**
         * These codes follow declaration order, 0 to 7, but writeList stores the constants
         * themselves as serialized enums, not these codes. Renaming or removing a constant
         * therefore breaks reading a saved PIOState.bin, while the codes are unaffected.
         */
        private SideMenuButton(int code) {
            this.code = code;
        }

        public int getValue() {
            return code;
        }
    }

    /** Possible entries for side menu "info" buttons */
    public enum SideMenuInfoButton {
        PRICING_CHART(0),
        SHARE_APP(1),
        LIKE_US_FB(2),
        RATE_APP(3),
        ABOUT(4),
        HOW_IT_WORKS(5),
        PAST_ORDERS(6);

        private int code;

        /**
         * Codes follow declaration order, 0 to 6. The parcel stores the serialized constants, so
         * renaming one breaks saved side menu lists.
         */
        private SideMenuInfoButton(int code) {
            this.code = code;
        }

        public int getValue() {
            return code;
        }
    }

    /** Helper method to read one byte as stored bool */
    private static boolean readFlag(Parcel parcel) {
        // Only the byte 1 reads as true; 0 and any other byte read as false.
        return parcel.readByte() == YES;
    }

    /** Helper method to store one boolean as one byte */
    private static byte booleanToByte(boolean value) {
        // Produces only 0 or 1, which readFlag maps back.
        return value ? YES : NO;
    }

    /** Reads and saves to memory instance of PIO from parcel */
    public static void loadPIOFromParcel(Parcel parcel) {
        // splash screen stuff
        splashScreenEnabled = readFlag(parcel);
        // Every read here must mirror writeToParcel field by field, in the same order and with the
        // matching read call. Parcel stores no field names, so one added, dropped or reordered
        // field shifts every later value, and a PIOState.bin written with a different layout loads
        // wrong values or throws.
        splashScreenTimeout = parcel.readInt();

        // bug sense library info
        bugSenseKey = parcel.readString();
        productIdFromApp = parcel.readInt();
        productSkuFromApp = parcel.readString();

        // where to jump in app launch
        jumpToScreen = parcel.readInt();
        jumpToScreenFlags = parcel.readInt();

        // stuff about side menu
        sideMenuEnabled = readFlag(parcel);

        sideMenuButtonsTop = new ArrayList<SideMenuButton>();
        // Each list is replaced with a fresh ArrayList before readList fills it. A list saved as
        // null therefore comes back as an empty list, not null, and a list saved as [SEARCH_BAR,
        // HELP] comes back as exactly those two entries.
        parcel.readList(sideMenuButtonsTop, null);

        photoSources = new ArrayList<PhotoSource>();
        parcel.readList(photoSources, null);

        // Written with writeValue, so a null default photo source comes back as null.
        defaultPhotoSource = (PhotoSource) parcel.readValue(null);

        sideMenuInfoButtons = new ArrayList<SideMenuInfoButton>();
        parcel.readList(sideMenuInfoButtons, null);

        photosourcesDisabled = readFlag(parcel);

        countryCode = parcel.readString();
        changeableCountry = readFlag(parcel);
        currencyCode = parcel.readString();
        changeableCurrency = readFlag(parcel);
        languageCode = parcel.readString();
        changeableLanguage = readFlag(parcel);

        recipeID = parcel.readString();

        // font paths
        fontPathInAssetsLight = parcel.readString();
        fontPathInAssetsNormal = parcel.readString();
        fontPathInAssetsBold = parcel.readString();

        applicationIconId = parcel.readInt();
        partnerName = parcel.readString();
        helpUrl = parcel.readString();
        googlePlayAppUrl = parcel.readString();
        googlePlayRateUrl = parcel.readString();
        facebookPageUrl = parcel.readString();
        countryOnFeaturedProducts = readFlag(parcel);
        passedImageThumb = readFlag(parcel);
        hideCategorySearchBar = readFlag(parcel);
        hideComingSoonProducts = readFlag(parcel);
        sdkDemo = readFlag(parcel);
        coastersType = parcel.readInt();
        stepByStep = readFlag(parcel);
        hostAppActivity = parcel.readString();
        skipProductDetails = readFlag(parcel);
        threeButtonsBarStyle = readFlag(parcel);
        rightSideMenu = readFlag(parcel);
        menuIconGear = readFlag(parcel);
        sdkAppearsFromRight = readFlag(parcel);
        apiUrl = parcel.readString();
        facebookAppId = parcel.readString();

        instagramClientId = parcel.readString();
        instagramCallbackUri = parcel.readString();
        flickrConsumerKey = parcel.readString();
        flickrConsumerSecret = parcel.readString();
        dropboxConsumerKey = parcel.readString();
        dropboxConsumerSecret = parcel.readString();
        photobucketClientId = parcel.readString();
        photobucketClientSecret = parcel.readString();
        photobucketBaseApiUrl = parcel.readString();
        photobucketUsername = parcel.readString();
        photobucketAccessToken = parcel.readString();
        photobucketRefreshToken = parcel.readString();

        paymentOptions = parcel.readInt();

        braintreeEncryptionKey = parcel.readString();
        payPalClientId = parcel.readString();
        payPalReceiverEmail = parcel.readString();
        parseApplicationId = parcel.readString();
        parseClientKey = parcel.readString();
        supportEmail = parcel.readString();
        headerColor = parcel.readInt();
        imageUris = parcel.createStringArrayList();
        photoSourcesHiddenInSideMenu = readFlag(parcel);
        versionHiddenInSideMenu = readFlag(parcel);
        editButtonHiddenInShoppingCart = readFlag(parcel);
        helpButtonHiddenInCustomizeProduct = readFlag(parcel);
        liveApplication = readFlag(parcel);
        liveTestingApplication = readFlag(parcel);
        hideStatusBar = readFlag(parcel);
        autoArrange = readFlag(parcel);
        showHelp = readFlag(parcel);
        doubleTapBalloonVisibilityTime = parcel.readInt();
        showPhotosInCustomize = readFlag(parcel);
        showOptionsInCustomize = readFlag(parcel);
        rotateAllowedInCropScreen = readFlag(parcel);
        textAllowedInCropScreen = readFlag(parcel);
        effectsAllowedInCropScreen = readFlag(parcel);
        removePlusFromAddMoreProductsButton = readFlag(parcel);
        logoRemovedFromPaymentScreen = readFlag(parcel);
        promoCode = parcel.readString();
        couponApplied = readFlag(parcel);
        googleAnalyticsTrackId = parcel.readString();

        // SUPPORTED PRODUCTS
        Constants.SUPPORTED_PRODUCTS = new ArrayList<Integer>();
        // Supported products must stay last in both methods. This read replaces whatever
        // setupSupportedProducts built, so a restored process sees the saved set, not the built-in
        // list.
        parcel.readList(Constants.SUPPORTED_PRODUCTS, Integer.class.getClassLoader());
    }

    /** Restores configured instance of PIO class from parcel */
    public static void restorePIOSetup(Context context) {
        // appContext is set before the file is read, so getFont works after a restore even when no
        // file exists. dataValid only becomes true when PIOState.bin was read; a missing file
        // leaves it unchanged.
        appContext = context;
        Parcel pioData = AppUtils.readParcelFromFile(context, "PIOState.bin");
        if(pioData != null) {
            loadPIOFromParcel(pioData);
            // Product ids are reapplied only after every field is loaded. setLiveApplication and
            // setLiveTestingApplication make the same call after changing their flags, and the
            // guards in start, setIdAndSku and setProductIdFromApp test ACRYLIC_BLOCKS against 0,
            // so they depend on it having run.
            Constants.ProductIdSetup.applyProductIds(); // apply product ids
            dataValid = true;
            // The parcel is recycled only after loading, because its data is read in place.
            pioData.recycle();
        }
    }

    /** Writes variables used in PIO to parcel */
    public static void writeToParcel(Parcel out) {
        // NOTE: don't change order of these statements - it must stay the same as in loadPIOFromParcel method
        // splash screen stuff
        out.writeByte(booleanToByte(splashScreenEnabled));
        // Keep this sequence identical to loadPIOFromParcel. Booleans go out as one byte through
        // booleanToByte, strings and ints as themselves, and lists through writeList (string lists
        // through writeStringList), so a new
        // field needs the same kind of call at the same position on both sides.
        out.writeInt(splashScreenTimeout);

        // bug sense library info
        out.writeString(bugSenseKey);

        out.writeInt(productIdFromApp);
        out.writeString(productSkuFromApp);

        // where to jump in app launch
        out.writeInt(jumpToScreen);
        out.writeInt(jumpToScreenFlags);

        // stuff about side menu
        out.writeByte(booleanToByte(sideMenuEnabled));

        out.writeList(sideMenuButtonsTop);
        out.writeList(photoSources);

        out.writeValue(defaultPhotoSource);

        out.writeList(sideMenuInfoButtons);

        out.writeByte(booleanToByte(photosourcesDisabled));

        out.writeString(countryCode);
        out.writeByte(booleanToByte(changeableCountry));
        out.writeString(currencyCode);
        out.writeByte(booleanToByte(changeableCurrency));
        out.writeString(languageCode);
        out.writeByte(booleanToByte(changeableLanguage));

        out.writeString(recipeID);

        // font paths
        out.writeString(fontPathInAssetsLight);
        out.writeString(fontPathInAssetsNormal);
        out.writeString(fontPathInAssetsBold);

        out.writeInt(applicationIconId);
        out.writeString(partnerName);
        out.writeString(helpUrl);
        out.writeString(googlePlayAppUrl);
        out.writeString(googlePlayRateUrl);
        out.writeString(facebookPageUrl);
        out.writeByte(booleanToByte(countryOnFeaturedProducts));
        out.writeByte(booleanToByte(passedImageThumb));
        out.writeByte(booleanToByte(hideCategorySearchBar));
        out.writeByte(booleanToByte(hideComingSoonProducts));
        out.writeByte(booleanToByte(sdkDemo));
        out.writeInt(coastersType);
        out.writeByte(booleanToByte(stepByStep));
        out.writeString(hostAppActivity);
        out.writeByte(booleanToByte(skipProductDetails));
        out.writeByte(booleanToByte(threeButtonsBarStyle));
        out.writeByte(booleanToByte(rightSideMenu));
        out.writeByte(booleanToByte(menuIconGear));
        out.writeByte(booleanToByte(sdkAppearsFromRight));
        out.writeString(apiUrl);
        out.writeString(facebookAppId);

        out.writeString(instagramClientId);
        out.writeString(instagramCallbackUri);
        out.writeString(flickrConsumerKey);
        out.writeString(flickrConsumerSecret);
        out.writeString(dropboxConsumerKey);
        out.writeString(dropboxConsumerSecret);
        out.writeString(photobucketClientId);
        out.writeString(photobucketClientSecret);
        out.writeString(photobucketBaseApiUrl);
        out.writeString(photobucketUsername);
        out.writeString(photobucketAccessToken);
        out.writeString(photobucketRefreshToken);

        out.writeInt(paymentOptions);

        out.writeString(braintreeEncryptionKey);
        out.writeString(payPalClientId);
        out.writeString(payPalReceiverEmail);
        out.writeString(parseApplicationId);
        out.writeString(parseClientKey);
        out.writeString(supportEmail);
        out.writeInt(headerColor);
        out.writeStringList(imageUris);
        out.writeByte(booleanToByte(photoSourcesHiddenInSideMenu));
        out.writeByte(booleanToByte(versionHiddenInSideMenu));
        out.writeByte(booleanToByte(editButtonHiddenInShoppingCart));
        out.writeByte(booleanToByte(helpButtonHiddenInCustomizeProduct));
        out.writeByte(booleanToByte(liveApplication));
        out.writeByte(booleanToByte(liveTestingApplication));
        out.writeByte(booleanToByte(hideStatusBar));
        out.writeByte(booleanToByte(autoArrange));
        out.writeByte(booleanToByte(showHelp));
        out.writeInt(doubleTapBalloonVisibilityTime);
        out.writeByte(booleanToByte(showPhotosInCustomize));
        out.writeByte(booleanToByte(showOptionsInCustomize));
        out.writeByte(booleanToByte(rotateAllowedInCropScreen));
        out.writeByte(booleanToByte(textAllowedInCropScreen));
        out.writeByte(booleanToByte(effectsAllowedInCropScreen));
        out.writeByte(booleanToByte(removePlusFromAddMoreProductsButton));
        out.writeByte(booleanToByte(logoRemovedFromPaymentScreen));
        out.writeString(promoCode);
        out.writeByte(booleanToByte(couponApplied));
        out.writeString(googleAnalyticsTrackId);

        // SUPPORTED PRODUCTS
        out.writeList(Constants.SUPPORTED_PRODUCTS);
    }

    /** Stores PIO configuration in file */
    public static void storePIOSetup(Context context) {
        // dataValid takes the result of this write, so a failed write sets it false even after a
        // successful earlier restore. appContext, fontCache, shoppingCart and pioCallback are
        // never written, so after a restore pioCallback stays null until set again.
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel);
        boolean isDataValid = AppUtils.writeParcelToFile(context, "PIOState.bin", parcel);
        // Recycled whether or not the write succeeded.
        parcel.recycle();
        dataValid = isDataValid;
    }

    /**
     * Returns number of items in shopping cart (number of product customizations)
     * @param context Context to be used
     * @return Number of items in shopping cart
     */
    public static int getNumberOfItemsInShoppingCart(Context context) {
        // The first call may read the cart from PIOCart.bin or from shared preferences.
        return getShoppingCart(context).getItems().size();
    }

    /**
     * Set API Url
     * @param apiUrl RESTful web service url address
     */
    public static void setApiUrl(String apiUrl) {
        PIO.apiUrl = apiUrl;
    }

    /**
     * Set Application Icon id (Drawable id)
     * @param applicationIconId id of drawable used as application icon
     */
    public static void setApplicationIconId(int applicationIconId) {
        PIO.applicationIconId = applicationIconId;
    }

    /**
     * Set side menu default buttons top
     */
    public static void setDefaultSideMenuButtonsTop() {
        // Default top order: search bar, featured products, products, help, cart. Each call
        // replaces any earlier list.
        sideMenuButtonsTop = new ArrayList<SideMenuButton>();
        sideMenuButtonsTop.add(SideMenuButton.SEARCH_BAR);
        sideMenuButtonsTop.add(SideMenuButton.FEATURED_PRODUCTS);
        sideMenuButtonsTop.add(SideMenuButton.PRODUCTS);
        sideMenuButtonsTop.add(SideMenuButton.HELP);
        sideMenuButtonsTop.add(SideMenuButton.VIEW_CART);
    }

    /**
     * Set side menu default buttons bottom
     */
    public static void setDefaultSideMenuInfoButtons() {
        // Default info order, from pricing chart through past orders. Each call replaces any
        // earlier list.
        sideMenuInfoButtons = new ArrayList<SideMenuInfoButton>();
        sideMenuInfoButtons.add(SideMenuInfoButton.PRICING_CHART);
        sideMenuInfoButtons.add(SideMenuInfoButton.SHARE_APP);
        sideMenuInfoButtons.add(SideMenuInfoButton.LIKE_US_FB);
        sideMenuInfoButtons.add(SideMenuInfoButton.RATE_APP);
        sideMenuInfoButtons.add(SideMenuInfoButton.ABOUT);
        sideMenuInfoButtons.add(SideMenuInfoButton.HOW_IT_WORKS);
        sideMenuInfoButtons.add(SideMenuInfoButton.PAST_ORDERS);
    }

    /**
     * Set double tap balloon visibility time
     * @param doubleTapBalloonVisibilityTime to be used
     */
    public static void setDoubleTapBalloonVisibilityTime(int doubleTapBalloonVisibilityTime) {
        PIO.doubleTapBalloonVisibilityTime = doubleTapBalloonVisibilityTime;
    }

    /**
     * Get API Url
     * @return RESTful web service url address
     */
    public static String getApiUrl() {
        return apiUrl;
    }

    /**
     * Get Application Icon id (Drawable id)
     * @return id of drawable used as application icon
     */
    public static int getApplicationIconId() {
        return applicationIconId;
    }

    /**
     * Get Braintree encryption key
     * @return Encryption key used for Braintree payment gateway
     */
    public static String getBraintreeEncryptionKey() {
        return braintreeEncryptionKey;
    }

    /**
     * Get bug sense key
     * @return bug sense key for integrated bug sense library
     */
    public static String getBugSenseKey() {
        return bugSenseKey;
    }

    /**
     * Get Coasters type
     * @return Coasters type used for coasters product
     */
    public static int getCoastersType() {
        return coastersType;
    }

    /**
     * Get country code
     * @return Country code (ISO 3166-1 alpha-2)
     */
    public static String getCountryCode() {
        return countryCode;
    }

    /**
     * Get currency code
     * @return Currency code used for showing prices etc
     */
    public static String getCurrencyCode() {
        return currencyCode;
    }

    /** Returns default photo source */
    public static PhotoSource getDefaultPhotoSource() {
        return defaultPhotoSource;
    }

    /**
     * Get double tap balloon visibility time
     * @return Double tap balloon visibility time in milliseconds (stored value multiplied by 1000)
     */
    public static int getDoubleTapBalloonVisibilityTime() {
        // Stored in seconds and returned in milliseconds: the default 10 gives 10000. A stored
        // value above 2147483 overflows int in this multiplication.
        return 1000 * doubleTapBalloonVisibilityTime;
    }

    /**
     * Get dropbox consumer key
     * @return dropbox consumer key to use in integration with dropbox
     */
    public static String getDropboxConsumerKey() {
        return dropboxConsumerKey;
    }

    /**
     * Get dropbox consumer secret
     * @return dropbox consumer secret to use in integration with dropbox
     */
    public static String getDropboxConsumerSecret() {
        return dropboxConsumerSecret;
    }

    /**
     * Get facebook App Id
     * @return facebook App Id to use in integration with facebook
     */
    public static String getFacebookAppId() {
        return facebookAppId;
    }

    /** Returns Facebook page url */
    public static String getFacebookPageUrl() {
        return facebookPageUrl;
    }

    /**
     * Get flickr consumer key
     * @return flickr consumer key to use in integration with flickr
     */
    public static String getFlickrConsumerKey() {
        return flickrConsumerKey;
    }

    /**
     * Get flickr consumer secret
     * @return flickr consumer secret to use in integration with flickr
     */
    public static String getFlickrConsumerSecret() {
        return flickrConsumerSecret;
    }

    /** Returns requested font from Assets folder */
    public static Typeface getFont(String fontPath) {
        // Each path creates its Typeface once and then reuses it for the life of the process; the
        // cache is never cleared. appContext must already be set by start or restorePIOSetup,
        // otherwise the first uncached path fails on appContext.getAssets().
        Typeface font = fontCache.get(fontPath);
        if(font == null) {
            font = Typeface.createFromAsset(appContext.getAssets(), fontPath);
            fontCache.put(fontPath, font);
        }
        return font;
    }

    /** Returns path in Assets to font used for bold font type in application */
    public static String getFontPathInAssetsBold() {
        return fontPathInAssetsBold;
    }

    /** Returns path in Assets to font used for light font type in application */
    public static String getFontPathInAssetsLight() {
        return fontPathInAssetsLight;
    }

    /** Returns path in Assets to font used for normal font type in application */
    public static String getFontPathInAssetsNormal() {
        return fontPathInAssetsNormal;
    }

    /** Returns Google analytics track id */
    public static String getGoogleAnalyticsTrackId() {
        return googleAnalyticsTrackId;
    }

    /** Returns Google Play app url */
    public static String getGooglePlayAppUrl() {
        return googlePlayAppUrl;
    }

    /** Returns Google Play Rate url */
    public static String getGooglePlayRateUrl() {
        return googlePlayRateUrl;
    }

    /** Returns color of header (coded as signed integer) */
    public static int getHeaderColor() {
        return headerColor;
    }

    /** Returns Help url */
    public static String getHelpUrl() {
        return helpUrl;
    }

    /** Return Host App Activity name */
    public static String getHostAppActivity() {
        return hostAppActivity;
    }

    /**
     * Get image uris
     * @return List of image uris as Strings
     */
    public static ArrayList<String> getImageUris() {
        return imageUris;
    }

    /**
     * Get instagram callback uri
     * @return instagram callback uri to use in integration with instagram
     */
    public static String getInstagramCallbackUri() {
        return instagramCallbackUri;
    }

    /**
     * Get instagram client id
     * @return instagram client id to use in integration with instagram
     */
    public static String getInstagramClientId() {
        return instagramClientId;
    }

    /** Screen SDK should jump when starting */
    public static int getJumpToScreen() {
        return jumpToScreen;
    }

    /** Flags for jumping to screen */
    public static int getJumpToScreenFlags() {
        return jumpToScreenFlags;
    }

    /**
     * Get language code
     * @return language code used for providing translations
     */
    public static String getLanguageCode() {
        return languageCode;
    }

    /** Returns Parse application id */
    public static String getParseApplicationId() {
        return parseApplicationId;
    }

    /** Returns Parse client key */
    public static String getParseClientKey() {
        return parseClientKey;
    }

    /** Returns partner name */
    public static String getPartnerName() {
        return partnerName;
    }

    /** Returns PayPal client id */
    public static String getPayPalClientId() {
        return payPalClientId;
    }

    /** Returns PayPal receiver's email */
    public static String getPayPalReceiverEmail() {
        return payPalReceiverEmail;
    }

    /** Returns what options are enabled on payment screen */
    public static int getPaymentOptions() {
        return paymentOptions;
    }

    /** What photo sources to show to user */
    public static List<PhotoSource> getPhotoSources() {
        return photoSources;
    }

    /**
     * Get photo bucket access token
     * @return photo bucket access token to use in integration with photo bucket
     */
    public static String getPhotobucketAccessToken() {
        return photobucketAccessToken;
    }

    /**
     * Get photo bucket base API url
     * @return photo bucket base API url to use in integration with photo bucket
     */
    public static String getPhotobucketBaseApiUrl() {
        return photobucketBaseApiUrl;
    }

    /**
     * Get photo bucket client id
     * @return photo bucket client id to use in integration with photo bucket
     */
    public static String getPhotobucketClientId() {
        return photobucketClientId;
    }

    /** Photobucket consumer client secret */
    public static String getPhotobucketClientSecret() {
        return photobucketClientSecret;
    }

    /**
     * Get photo bucket refresh token
     * @return photo bucket refresh token to use in integration with photo bucket
     */
    public static String getPhotobucketRefreshToken() {
        return photobucketRefreshToken;
    }

    /**
     * Get photo bucket username
     * @return photo bucket username to use in integration with photo bucket
     */
    public static String getPhotobucketUsername() {
        return photobucketUsername;
    }

    public static PIOCallback getPioCallback() {
        return pioCallback;
    }

    /** Return product id to be opened when entering SDK */
    public static int getProductIdFromApp() {
        return productIdFromApp;
    }

    /** Return product SKU to be opened when entering SDK */
    public static String getProductSkuFromApp() {
        return productSkuFromApp;
    }

    public static String getPromoCode() {
        return promoCode;
    }

    /** Get current recipe id */
    public static String getRecipeID() {
        return recipeID;
    }

    /**
     * Returns current shopping cart
     * @param context Context to be used
     * @return Shopping cart
     */
    public synchronized static ShoppingCart getShoppingCart(Context context) {
        // Synchronized so two first callers cannot each load a cart. The cart is read from storage
        // only once; later calls return the same instance, even if the files change afterwards.
        if(shoppingCart == null) {
            shoppingCart = loadShoppingCart(context);
        }

        return shoppingCart;
    }

    /** Returns list of SideMenuButtons that should be shown in side menu, in order the list shows them */
    public static List<SideMenuButton> getSideMenuButtonsTop() {
        return sideMenuButtonsTop;
    }

    /** Returns list of SideMenuInfoButtons that should be shown in side menu, in order the list shows them */
    public static List<SideMenuInfoButton> getSideMenuInfoButtons() {
        return sideMenuInfoButtons;
    }

    /** Time of being displayed SplashScreen - in milliseconds */
    public static int getSplashScreenTimeout() {
        return splashScreenTimeout;
    }

    /** Returns e-mail to be used to contact support */
    public static String getSupportEmail() {
        return supportEmail;
    }

    public static void hideEditButtonInShoppingCart(boolean editButtonHiddenInShoppingCart) {
        PIO.editButtonHiddenInShoppingCart = editButtonHiddenInShoppingCart;
    }

    /** If 'true' then customize product help button is not presented to user */
    public static void hideHelpButtonInCustomizeProduct(boolean helpButtonHiddenInCustomizeProduct) {
        PIO.helpButtonHiddenInCustomizeProduct = helpButtonHiddenInCustomizeProduct;
    }

    public static void hidePhotoSourcesInSideMenu(boolean photoSourcesHiddenInSideMenu) {
        PIO.photoSourcesHiddenInSideMenu = photoSourcesHiddenInSideMenu;
    }

    public static void hideVersionInSideMenu(boolean versionHiddenInSideMenu) {
        PIO.versionHiddenInSideMenu = versionHiddenInSideMenu;
    }

    /**
     * Initializes Parse library
     * @param application parent Application object
     */
    public static void initializeParse(Application application) {
        // Uses the stored Parse ids, so setParseApplicationId and setParseClientKey must be called
        // first.
        Parse.initialize(application, getParseApplicationId(), getParseClientKey());

        ParseInstallation pi = ParseInstallation.getCurrentInstallation();
        try {
            PackageInfo packageInfo;
            packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            // Records the host app's versionCode on the installation. If the package lookup fails,
            // the installation is still saved, just without the version.
            pi.put("version", packageInfo.versionCode);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        pi.saveInBackground();
    }

    public static boolean isAutoArrange() {
        return autoArrange;
    }

    public static boolean isChangeableCountry() {
        return changeableCountry;
    }

    public static boolean isChangeableCurrency() {
        return changeableCurrency;
    }

    public static boolean isChangeableLanguage() {
        return changeableLanguage;
    }

    public static boolean isCountryOnFeaturedProducts() {
        return countryOnFeaturedProducts;
    }

    public static boolean isCouponApplied() {
        return couponApplied;
    }

    public static boolean isDataValid() {
        return dataValid;
    }

    public static boolean isEditButtonHiddenInShoppingCart() {
        return editButtonHiddenInShoppingCart;
    }

    public static boolean isEffectsAllowedInCropScreen() {
        return effectsAllowedInCropScreen;
    }

    /** If 'true' then customize product help button is not presented to user */
    public static boolean isHelpButtonHiddenInCustomizeProduct() {
        return helpButtonHiddenInCustomizeProduct;
    }

    public static boolean isHideCategorySearchBar() {
        return hideCategorySearchBar;
    }

    public static boolean isHideComingSoonProducts() {
        return hideComingSoonProducts;
    }

    public static boolean isHideStatusBar() {
        return hideStatusBar;
    }

    public static boolean isLiveApplication() {
        return liveApplication;
    }

    public static boolean isLiveTestingApplication() {
        return liveTestingApplication;
    }

    public static boolean isLogoRemovedFromPaymentScreen() {
        return logoRemovedFromPaymentScreen;
    }

    public static boolean isMenuIconGear() {
        return menuIconGear;
    }

    public static boolean isPassedImageThumb() {
        return passedImageThumb;
    }

    public static boolean isPhotoSourcesHiddenInSideMenu() {
        return photoSourcesHiddenInSideMenu;
    }

    /** If photosources are disabled - images have to be passed to the SDK */
    public static boolean isPhotosourcesDisabled() {
        return photosourcesDisabled;
    }

    public static boolean isRemovePlusFromAddMoreProductsButton() {
        return removePlusFromAddMoreProductsButton;
    }

    public static boolean isRightSideMenu() {
        return rightSideMenu;
    }

    public static boolean isRotateAllowedInCropScreen() {
        return rotateAllowedInCropScreen;
    }

    public static boolean isSdkAppearsFromRight() {
        return sdkAppearsFromRight;
    }

    public static boolean isSdkDemo() {
        return sdkDemo;
    }

    public static boolean isShowHelp() {
        return showHelp;
    }

    public static boolean isShowOptionsInCustomize() {
        return showOptionsInCustomize;
    }

    public static boolean isShowPhotosInCustomize() {
        return showPhotosInCustomize;
    }

    /** Returns flag if side menu should be enabled and visible */
    public static boolean isSideMenuEnabled() {
        return sideMenuEnabled;
    }

    public static boolean isSkipProductDetails() {
        return skipProductDetails;
    }

    /** Weather SplashScreen is enabled */
    public static boolean isSplashScreenEnabled() {
        return splashScreenEnabled;
    }

    public static boolean isStepByStep() {
        return stepByStep;
    }

    public static boolean isTextAllowedInCropScreen() {
        return textAllowedInCropScreen;
    }

    public static boolean isThreeButtonsBarStyle() {
        return threeButtonsBarStyle;
    }

    public static boolean isVersionHiddenInSideMenu() {
        return versionHiddenInSideMenu;
    }

    public static void removeLogoFromPaymentScreen(boolean value) {
        logoRemovedFromPaymentScreen = value;
    }

    public static void removePlusFromAddMoreProductsButton(boolean removePlusFromAddMoreProductsButton) {
        PIO.removePlusFromAddMoreProductsButton = removePlusFromAddMoreProductsButton;
    }

    /**
     * Load shopping cart from file or shared preferences
     * @param context Context to be used
     * @return Loaded shopping cart or new shopping cart if there was no data
     */
    public static ShoppingCart loadShoppingCart(Context context) {
        // The file has priority. Any exception while building the cart from it yields an empty
        // cart, so unreadable file data is dropped, not retried.
        Parcel shoppingCartParcel = AppUtils.readParcelFromFile(context, "PIOCart.bin");
        if(shoppingCartParcel != null) {
            try {
                return new ShoppingCart(shoppingCartParcel);
            } catch(Exception e) {
                e.printStackTrace();
                // something went very wrong
                return new ShoppingCart();
            }
        } else {
            // fall back to cart stored in shared preferences
            String cartJson = AppUtils.getPrefs(context).getString("shopping_cart", "");
            return new ShoppingCart(cartJson);
        }
    }

    /**
     * Saves shopping cart to file, if succeeded also removes variable from shared preferences
     * @param context Context to be used
     */
    public static void saveShoppingCart(Context context) {
        Parcel shoppingCartParcel = Parcel.obtain();
        // Saves the in-memory cart, loading it first if nothing has loaded it yet.
        getShoppingCart(context).writeToParcel(shoppingCartParcel, 0);
        boolean wroteSomething = AppUtils.writeParcelToFile(context, "PIOCart.bin", shoppingCartParcel);
        shoppingCartParcel.recycle();

        // The preferences copy is removed only after the file write reports success, so a failed
        // write keeps the JSON fallback that loadShoppingCart reads.
        if(wroteSomething) {
            AppUtils.getPrefs(context).edit().remove("shopping_cart").commit();
        }

        // cart_change_date holds the time of the last save that left items in the cart. An empty
        // cart removes the key instead of storing a time.
        if(getShoppingCart(context).getItems().size() > 0) {
            AppUtils.getPrefs(context).edit().putLong("cart_change_date", Calendar.getInstance().getTimeInMillis()).commit();
        } else {
            AppUtils.getPrefs(context).edit().remove("cart_change_date").commit();
        }
    }

    public static void setAutoArrange(boolean autoArrange) {
        PIO.autoArrange = autoArrange;
    }

    public static void setBraintreeEncryptionKey(String value) {
        PIO.braintreeEncryptionKey = value;
    }

    public static void setBugSenseKey(String bugSenseKey) {
        PIO.bugSenseKey = bugSenseKey;
    }

    public static void setChangeableCountry(boolean changeableCountry) {
        PIO.changeableCountry = changeableCountry;
    }

    public static void setChangeableCurrency(boolean changeableCurrency) {
        PIO.changeableCurrency = changeableCurrency;
    }

    public static void setChangeableLanguage(boolean changeableLanguage) {
        PIO.changeableLanguage = changeableLanguage;
    }

    public static void setCoastersType(int value) {
        PIO.coastersType = value;
    }

    public static void setCountryCode(String countryCode) {
        PIO.countryCode = countryCode;
    }

    public static void setCountryOnFeaturedProducts(boolean countryOnFeaturedProducts) {
        PIO.countryOnFeaturedProducts = countryOnFeaturedProducts;
    }

    public static void setCouponApplied(boolean couponApplied) {
        PIO.couponApplied = couponApplied;
    }

    public static void setCurrencyCode(String currencyCode) {
        PIO.currencyCode = currencyCode;
    }

    public static void setDefaultPhotoSource(PhotoSource defaultPhotoSource) {
        PIO.defaultPhotoSource = defaultPhotoSource;
    }

    public static void setDropboxConsumerKey(String dropboxConsumerKey) {
        PIO.dropboxConsumerKey = dropboxConsumerKey;
    }

    public static void setDropboxConsumerSecret(String dropboxConsumerSecret) {
        PIO.dropboxConsumerSecret = dropboxConsumerSecret;
    }

    public static void setFacebookAppId(String facebookAppId) {
        PIO.facebookAppId = facebookAppId;
    }

    /** Set Facebook page url */
    public static void setFacebookPageUrl(String facebookPageUrl) {
        PIO.facebookPageUrl = facebookPageUrl;
    }

    public static void setFlickrConsumerKey(String flickrConsumerKey) {
        PIO.flickrConsumerKey = flickrConsumerKey;
    }

    public static void setFlickrConsumerSecret(String flickrConsumerSecret) {
        PIO.flickrConsumerSecret = flickrConsumerSecret;
    }

    /** Path in Assets to font used for bold font type in application */
    public static void setFontPathInAssetsBold(String fontPathInAssetsBold) {
        PIO.fontPathInAssetsBold = fontPathInAssetsBold;
    }

    /** Path in Assets to font used for light font type in application */
    public static void setFontPathInAssetsLight(String fontPathInAssetsLight) {
        PIO.fontPathInAssetsLight = fontPathInAssetsLight;
    }

    /** Path in Assets to font used for normal font type in application */
    public static void setFontPathInAssetsNormal(String fontPathInAssetsNormal) {
        PIO.fontPathInAssetsNormal = fontPathInAssetsNormal;
    }

    /** Set Google analytics track id */
    public static void setGoogleAnalyticsTrackId(String googleAnalyticsTrackId) {
        PIO.googleAnalyticsTrackId = googleAnalyticsTrackId;
    }

    /** Set Google Play app url */
    public static void setGooglePlayAppUrl(String googlePlayAppUrl) {
        PIO.googlePlayAppUrl = googlePlayAppUrl;
    }

    /** Set Google Play Rate url */
    public static void setGooglePlayRateUrl(String googlePlayRateUrl) {
        PIO.googlePlayRateUrl = googlePlayRateUrl;
    }

    public static void setHeaderColor(int headerColor) {
        PIO.headerColor = headerColor;
    }

    /** Set Help url */
    public static void setHelpUrl(String helpUrl) {
        PIO.helpUrl = helpUrl;
    }

    /** If 'true' then category search bar is not presented to user */
    public static void setHideCategorySearchBar(boolean hideCategorySearchBar) {
        PIO.hideCategorySearchBar = hideCategorySearchBar;
    }

    public static void setHideComingSoonProducts(boolean hideComingSoonProducts) {
        PIO.hideComingSoonProducts = hideComingSoonProducts;
    }

    public static void setHideStatusBar(boolean hideStatusBar) {
        PIO.hideStatusBar = hideStatusBar;
    }

    /** Set Host App Activity name */
    public static void setHostAppActivity(String hostAppActivity) {
        PIO.hostAppActivity = hostAppActivity;
    }

    /**
     * Set product id from app
     * @param productId For directly preselected product
     * @param productSku Sku for directly preselected product (for Coasters it is parsed as coasters type, else 4 is used)
     */
    public static void setIdAndSku(int productId, String productSku) {
        // ACRYLIC_BLOCKS still equal to 0 is taken as a sign that product ids have not been
        // applied yet. The check throws an unchecked RuntimeException, not PIOException.
        if(PublicConstants.ProductIds.ACRYLIC_BLOCKS == 0) {
            throw new RuntimeException("You need to invoke PIO.setLiveApplication(...) before calling setIdAndSku(...) method");
        }
        
        PIO.productIdFromApp = productId;
        
        // For Coasters the SKU is parsed as the coasters type and productSkuFromApp is left as it
        // was. For example "3" gives type 3, while "abc" or null makes parseInt throw
        // NumberFormatException and gives 4.
        if(productId == PublicConstants.ProductIds.COASTERS) {
            try {
                PIO.coastersType = Integer.parseInt(productSku);
            } catch(NumberFormatException e) {
                PIO.coastersType = 4;
            }
        } else {
            // Only products other than Coasters keep their SKU here.
            PIO.productSkuFromApp = productSku;
        }
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it are visible here.
     */
    public static void setImageUris(ArrayList<String> value)
    {
        PIO.imageUris = value;
    }

    public static void setInstagramCallbackUri(String instagramCallbackUri) {
        PIO.instagramCallbackUri = instagramCallbackUri;
    }

    public static void setInstagramClientId(String instagramClientId) {
        PIO.instagramClientId = instagramClientId;
    }

    /** Screen SDK should jump to when starting */
    public static void setJumpToScreen(int jumpToScreen, int jumpToScreenFlags) {
        // Screen and flags are always set together, so the flags of an earlier call never remain
        // with a new screen.
        PIO.jumpToScreen = jumpToScreen;
        PIO.jumpToScreenFlags = jumpToScreenFlags;
    }

    public static void setLanguageCode(String languageCode) {
        PIO.languageCode = languageCode;
    }

    public static void setLiveApplication(boolean liveApplication) {
        // Product ids are reapplied on every call. This or setLiveTestingApplication must run
        // before setIdAndSku, setProductIdFromApp and start, whose guards fail otherwise.
        PIO.liveApplication = liveApplication;
        Constants.ProductIdSetup.applyProductIds(); // apply product ids
    }

    public static void setLiveTestingApplication(boolean liveTestingApplication) {
        // Same reapplication as setLiveApplication, so the last of the two calls decides the
        // applied ids.
        PIO.liveTestingApplication = liveTestingApplication;
        Constants.ProductIdSetup.applyProductIds(); // apply product ids
    }

    /** If gear icon is used for side menu */
    public static void setMenuIconGear(boolean menuIconGear) {
        PIO.menuIconGear = menuIconGear;
    }

    /** Set Parse Application id */
    public static void setParseApplicationId(String parseApplicationId) {
        PIO.parseApplicationId = parseApplicationId;
    }

    /** Set Parse client key */
    public static void setParseClientKey(String parseClientKey) {
        PIO.parseClientKey = parseClientKey;
    }

    /** Set partner name */
    public static void setPartnerName(String partnerName) {
        PIO.partnerName = partnerName;
    }

    public static void setPassedImageThumb(boolean value)
    {
        PIO.passedImageThumb = value;
    }

    /** Set PayPal client id */
    public static void setPayPalClientId(String payPalClientId) {
        PIO.payPalClientId = payPalClientId;
    }

    /** Set PayPal receiver's email */
    public static void setPayPalReceiverEmail(String payPalReceiverEmail) {
        PIO.payPalReceiverEmail = payPalReceiverEmail;
    }

    /** Set what options are enabled on payment screen */
    public static void setPaymentOptions(int paymentOptions) {
        PIO.paymentOptions = paymentOptions;
    }

    /** Set what photo sources to show to user */
    public static void setPhotoSources(List<PhotoSource> photoSources) {
        // The list is kept as given, so the caller's later changes are visible.
        PIO.photoSources = photoSources;
    }

    public static void setPhotobucketAccessToken(String photobucketAccessToken) {
        PIO.photobucketAccessToken = photobucketAccessToken;
    }

    public static void setPhotobucketBaseApiUrl(String photobucketBaseApiUrl) {
        PIO.photobucketBaseApiUrl = photobucketBaseApiUrl;
    }

    public static void setPhotobucketClientId(String photobucketClientId) {
        PIO.photobucketClientId = photobucketClientId;
    }

    /** Photobucket consumer client secret */
    public static void setPhotobucketClientSecret(String photobucketClientSecret) {
        PIO.photobucketClientSecret = photobucketClientSecret;
    }

    public static void setPhotobucketRefreshToken(String photobucketRefreshToken) {
        PIO.photobucketRefreshToken = photobucketRefreshToken;
    }

    public static void setPhotobucketUsername(String photobucketUsername) {
        PIO.photobucketUsername = photobucketUsername;
    }

    /** If photosources are disabled - images have to be passed to the SDK */
    public static void setPhotosourcesDisabled(boolean photosourcesDisabled) {
        PIO.photosourcesDisabled = photosourcesDisabled;
    }

    /** Set callback class */
    public static void setPioCallback(PIOCallback pioCallback) {
        PIO.pioCallback = pioCallback;
    }

    /** Set product id to be opened when entering SDK */
    public static void setProductIdFromApp(int productIdFromApp) {
        // Same guard as in setIdAndSku and start. It throws until setLiveApplication or
        // setLiveTestingApplication has applied the product ids.
        if(PublicConstants.ProductIds.ACRYLIC_BLOCKS == 0) {
            throw new RuntimeException("You need to invoke PIO.setLiveApplication(...) before calling setProductIdFromApp(...) method");
        }
        
        PIO.productIdFromApp = productIdFromApp;
    }

    /** Set product sku to be opened when entering SDK */
    public static void setProductSkuFromApp(String productSkuFromApp) {
        PIO.productSkuFromApp = productSkuFromApp;
    }

    public static void setPromoCode(String promoCode) {
        PIO.promoCode = promoCode;
    }

    /** Set app specific recipe id */
    public static void setRecipeID(String recipeID) {
        PIO.recipeID = recipeID;
    }

    public static void setRightSideMenu(boolean value)
    {
        PIO.rightSideMenu = value;
    }

    public static void setSdkAppearsFromRight(boolean sdkAppearsFromRight) {
        PIO.sdkAppearsFromRight = sdkAppearsFromRight;
    }

    public static void setSdkDemo(boolean value)
    {
        PIO.sdkDemo = value;
    }

    public static void setShowHelp(boolean value)
    {
        PIO.showHelp = value;
    }

    public static void setShowOptionsInCustomize(boolean value)
    {
        PIO.showOptionsInCustomize = value;
    }

    public static void setShowPhotosInCustomize(boolean value)
    {
        PIO.showPhotosInCustomize = value;
    }

    /**
     * Set buttons to be shown in top part of side menu
     * @param sideMenuButtonsTop Buttons to be shown in top of side menu (they will be shown in order from this list)
     */
    public static void setSideMenuButtonsTop(List<SideMenuButton> sideMenuButtonsTop) {
        // The list is kept as given, so later changes by the caller alter the menu order.
        PIO.sideMenuButtonsTop = sideMenuButtonsTop;
    }

    /** Set flag if side menu should be enabled and visible */
    public static void setSideMenuEnabled(boolean sideMenuEnabled) {
        PIO.sideMenuEnabled = sideMenuEnabled;
    }

    /** Set buttons of type InfoButton to be shown (bottom part of side menu) */
    public static void setSideMenuInfoButtons(List<SideMenuInfoButton> sideMenuInfoButtons) {
        // The list is kept as given, like setSideMenuButtonsTop.
        PIO.sideMenuInfoButtons = sideMenuInfoButtons;
    }

    public static void setSkipProductDetails(boolean skipProductDetails) {
        PIO.skipProductDetails = skipProductDetails;
    }

    /** Set to enable SplashScreen functionality */
    public static void setSplashScreenEnabled(boolean isEnabled) {
        PIO.splashScreenEnabled = isEnabled;
    }

    /** Set time of being displayed SplashScreen - in milliseconds */
    public static void setSplashScreenTimeout(int timeout) {
        PIO.splashScreenTimeout = timeout;
    }

    /** if 'true' it works in step-by-step mode */
    public static void setStepByStep(boolean stepByStep) {
        PIO.stepByStep = stepByStep;
    }

    /** Set e-mail to be used to contact support */
    public static void setSupportEmail(String supportEmail) {
        PIO.supportEmail = supportEmail;
    }

    /**
     * Configures Crop screen to allow or disallow certain features (default is to allow all)
     * @param rotateAllowed Is rotate button shown
     * @param textAllowed Is text button shown
     * @param effectsAllowed Is effects button shown
     */
    public static void setUpCropScreen(boolean rotateAllowed, boolean textAllowed, boolean effectsAllowed) {
        // All three crop screen options are set at once; each one defaults to true until this is
        // called.
        PIO.rotateAllowedInCropScreen = rotateAllowed;
        PIO.textAllowedInCropScreen = textAllowed;
        PIO.effectsAllowedInCropScreen = effectsAllowed;
    }

    /**
     * Starts PIO Activity with current parameters - it is supposed to be called last of all methods
     * @param context Context to be used
     * @param callback Callback to use for feedback communication from SDK to host activity
     */
    public static void start(Context context, PIOCallback callback) throws PIOException {
        // The checks run in this order: applied product ids, passed images, API level, recipe id,
        // then country code. Only after all of them pass is anything stored or launched.
        if(PublicConstants.ProductIds.ACRYLIC_BLOCKS == 0) {
            throw new RuntimeException("You need to invoke PIO.setLiveApplication(...) before calling start(...) method");
        }
        
        // check if photosources are disabled and if there are images passed
        if(isPhotosourcesDisabled()) {
            // With photo sources disabled, a null or empty image list stops start with a short
            // toast and a plain return. No exception is thrown, the callback is not stored and
            // nothing is saved.
            if(getImageUris() == null || getImageUris().isEmpty()) {
                Toast.makeText(context, "Photosources are disabled and no images were passed to the SDK", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // appContext is set even on the unsupported API path below, so getFont has a context
        // afterwards.
        appContext = context;
        // ICE_CREAM_SANDWICH is API level 14. Below it only a dialog is shown; the callback is not
        // stored, the setup is not saved and no activity starts.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(context);

            mDialogBuilder.setMessage("We are sorry but your phone does not support Print.IO SDK, please update to Android 4.0 or above");
            mDialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            mDialogBuilder.show();

        } else {
            // recipeID starts as "" and may come back null from a restored parcel, so both are
            // rejected.
            if( recipeID == null || recipeID.equals("") ){
                throw new PIOException("Application must set recipe id!");
            }

            //Validate country code if not null - must be 2 letters
            if(countryCode != null && countryCode.length() != 2 ){
                throw new PIOException("Country code must be 2 letters!");
            }

            // set up supported products
            setupSupportedProducts();

            // setupSupportedProducts above rebuilds the list on every start, replacing any
            // restored one. The cached product lists are dropped, and storePIOSetup below runs
            // after both, so the saved file holds this list.
            ActivitySideMenu.fetchedProducts = null;
            ActivitySideMenu.cachedProducts = null;

            // store callback
            PIO.pioCallback = callback;

            // store data so it can be restored later
            storePIOSetup(context);

            // launch activity
            context.startActivity(new Intent(context, PIOActivity.class));
        }
    }

    public static void useThreeButtonsBarStyle(boolean value)
    {
        PIO.threeButtonsBarStyle = value;
    }

    /**
     * Available photo sources
     */
    public static enum PhotoSource {
        PHONE(0),
        INSTAGRAM(1),
        FACEBOOK(2),
        DROPBOX(3),
        PICASA(4),
        FLICKR(5),
        PHOTOBUCKET(6),
        PRESELECTED(7);

        private int code;

        /**
         * Codes follow declaration order, 0 to 7. A saved PhotoSource travels through writeList or
         * writeValue as a serialized enum, so renaming a constant breaks restoring
         * defaultPhotoSource and photoSources.
         */
        private PhotoSource(int code) {
            this.code = code;
        }

        public int getValue() {
            return code;
        }
    }
}
