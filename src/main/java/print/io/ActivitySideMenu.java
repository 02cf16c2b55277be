/*
 * Acts as the base activity for the print screens. It builds a sliding side menu from the PIO
 * settings (top buttons, country and currency rows, photo-source login buttons, info buttons),
 * handles their clicks, and keeps state shared across screens. The product and category lists are
 * static, so every screen reads the same data. loadProducts fills them only after
 * waitForLocaleLoad has joined the background thread started by loadLocaleFromServer, which
 * settles the country and currency from PIO, preferences and the server. A reference-counted
 * loading dialog (showProgress / dismissProgress) spans overlapping loads. Subclasses must set
 * hasSideMenu before onCreate runs, and titleView before calling setTitleText.
 */
package print.io;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.Session.NewPermissionsRequest;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import print.io.beans.Country;
import print.io.beans.Currency;
import print.io.beans.Product;
import print.io.beans.ProductCategory;
import print.io.beans.cart.CartItem;
import print.io.beans.cart.OrderPriceResult;
import print.io.beans.cart.ShoppingCart;
import print.io.imageloader.MyImageView;
import print.io.network.RestClient;
import print.io.social.Dropbox;
import print.io.social.Flickr;
import print.io.social.Instagram;

import unnamed.AnalyticsEvent;
import unnamed.AnalyticsTracker;
import unnamed.AppLog;
import unnamed.AppUtils;
import unnamed.CartItemClipboard;
import unnamed.DatabaseHelper;
import unnamed.DialogUtil;
import unnamed.FacebookGraph;
import unnamed.ImageLoader;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.PhotobucketApi;
import unnamed.PhotobucketLogin;
import unnamed.PicasaApi;
import unnamed.ResponseCallback;
import unnamed.ResultCallback;
import unnamed.ResultHolder;
import unnamed.RestRequests;
import unnamed.SearchProductAdapter;
import unnamed.StringUtils;
import unnamed.TryAgainDialog;
import unnamed.TryAgainListener;

/**
 * Lifecycle methods here set the resumed flag, forward events to the Facebook helper and rebuild
 * the side-menu state. Subclasses inherit the click handlers, the loading dialog, the locale
 * settings and the shared product cache.
 */
@SuppressWarnings("deprecation")
public class ActivitySideMenu extends SlidingFragmentActivity implements OnClickListener {
	/**
	 * Read by updateCartBadge. While false, a non-empty cart leaves the title-bar badge as it was.
	 * It starts true and is changed only through setReloadNeeded.
	 */
	private static boolean reloadNeeded = true;
	/**
	 * The logger is tagged with both the concrete subclass and this base class.
	 */
	private final Logger reporter = new Logger(new Class[] { getClass(), ActivitySideMenu.class });
	/**
	 * Both runnables are created at the end of onCreate. The async progress methods post them to
	 * the UI thread, so those methods are meant to be called only after onCreate.
	 */
	private Runnable showProgressTask;
	private Runnable hideProgressTask;
	/**
	 * Built by loadProducts from the first category of each fetched product, plus a trailing entry
	 * for all products. It is static, so it is shared by every screen.
	 */
	protected static ArrayList<ProductCategory> productCategories;
	/**
	 * This class only clears it, in clearProductCache, alongside fetchedProducts.
	 */
	protected static ArrayList<Product> cachedProducts;
	/**
	 * Null means the products are not loaded. loadProducts fetches only while it is null, and the
	 * search bar does nothing until it is set.
	 */
	protected static ArrayList<Product> fetchedProducts;
	/**
	 * In onResume, a coupon saving from this result is copied into the cart's discount.
	 */
	protected static OrderPriceResult lastOrderPrice;

	/**
	 * Created on first use by showProgress and reused afterwards. It is never recreated.
	 */
	private LoadingDialog progressDialog;
	private OnCancelListener progressCancelListener;
	/**
	 * Counts showProgress calls not yet matched by dismissProgress. The dialog is hidden only when
	 * this count reaches zero.
	 */
	private AtomicInteger pendingProgressCount = new AtomicInteger(0);

	protected LayoutInflater inflater;
	/**
	 * Cached by getClosedListener, so repeated resumes install the same listener instance.
	 */
	private SlidingMenu.OnClosedListener closedListener;
	/**
	 * Holds product search results. It is shown in place of the menu's scroll view while a search
	 * is active.
	 */
	private ListView sideMenuList;
	private ImageView clearButton;
	/**
	 * The side-menu search field. Its first typed character switches the menu into search mode. It
	 * stays null unless the SEARCH_BAR top button was inflated.
	 */
	private EditText searchBar;
	/**
	 * Receives the search text once search mode starts. Its clearWatcher filters the list as the
	 * text changes.
	 */
	private EditText searchInput;
	/**
	 * The thread most recently started by loadLocaleFromServer. waitForLocaleLoad joins it.
	 */
	private Thread localeThread;
	/**
	 * Set from preferences in onCreate, then reread and possibly replaced on the locale thread,
	 * and updated by setCurrency. The UI thread later reads it in refreshCurrencyAndFlag and
	 * setTitleText.
	 */
	private Currency selectedCurrency;
	/**
	 * Follows the same life cycle as selectedCurrency. setCountry and loadProducts both read it.
	 */
	private Country selectedCountry;
	/**
	 * One quarter of the screen width, computed in onCreate. It is the size used to load the
	 * country flag.
	 */
	private int imageSize;

	/**
	 * True from onCreate/onResume until onPause, finish or onBackPressed. While false,
	 * dismissProgress does not hide the dialog and a failed product load shows no retry dialog.
	 */
	protected boolean resumed = false;
	/**
	 * Subclasses set this to ask for the real side menu. onCreate, onResume,
	 * setupPhotoSourceButtons and refreshCurrencyAndFlag all check it together with
	 * PIO.isSideMenuEnabled.
	 */
	protected boolean hasSideMenu;
	/**
	 * Subclasses assign this. setTitleText writes into it and does not check it for null.
	 */
	protected TextView titleView;

	// needed for social login
	protected UiLifecycleHelper uiHelper;

	/**
	 * The back button and both menu icons are routed here. The left and right icons behave the
	 * same way, since either one toggles the menu.
	 */
	@Override
	public void onClick(final View v) {
		final int id = v.getId();

		if (id == R.id.layout_back_button) {
			onBackPressed();
		} else if (id == R.id.imageview_menu) {
			onClickMenu(v);
		} else if (id == R.id.imageview_menu_right) {
			onClickMenu(v);
		}
	}

	public void onClickAboutPartner(final View v) {
		AnalyticsTracker.getInstance(this).track(
				new AnalyticsEvent("Side Menu Buttons", "Side Menu Info - About", "Side Menu Info - About", 0));

		startActivity(new Intent(this, ActivityAbout.class));
	}

	public void onClickChangeCountry(final View v) {
		AnalyticsTracker.getInstance(this).track(
				new AnalyticsEvent("Side Menu Buttons", "Change Country", "Change Country", 0));

		// The result comes back to onActivityResult, which closes an open menu when the result is
		// RESULT_OK.
		startActivityForResult(new Intent(this, ActivityCountry.class), Constants.REQUEST_CODE_CHANGE_COUNTRY);
	}

	public void onClickChangeCurrency(final View v) {
		AnalyticsTracker.getInstance(this).track(
				new AnalyticsEvent("Side Menu Buttons", "Change Currency", "Change Currency", 0));

		startActivityForResult(new Intent(this, ActivityCurrency.class), Constants.REQUEST_CODE_CHANGE_CURRENCY);
	}

	public void onClickChangeLanguage(final View v) {
		AnalyticsTracker.getInstance(this).track(
				new AnalyticsEvent("Side Menu Buttons", "Change Language", "Change Language", 0));

		DialogUtil.showMessage(this, getString(R.string.coming_soon));
	}

	/**
	 * The search bar is cleared first; searchWatcher reacts only to a length of 1, so this does
	 * not reopen search. Clearing searchInput while clearWatcher is still attached runs its
	 * empty-text branch, which puts the menu views back. The watcher is then detached.
	 */
	public void onClickClearText(final View v) {
		if (searchBar != null) {
			searchBar.setText("");
			searchInput.setText("");
			searchInput.removeTextChangedListener(clearWatcher);
		}
	}

	public void onClickEmailSupport(final View v) {
		AnalyticsTracker.getInstance(this).track(
				new AnalyticsEvent("Side Menu Buttons", "Side Menu - Email Support", "Side Menu - Email Support", 0));
		// Closes the menu before leaving, so the menu is not left open when the user comes back.
		this.toggle();
		// Builds a mailto address from the configured support email and lets the user pick the
		// mail app through a chooser.
		final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", PIO.getSupportEmail(), null));
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_support));
		startActivity(Intent.createChooser(intent, getString(R.string.email_support)));
	}

	/**
	 * Returns to the host activity, a class of this app (e.g. "a.b.ui.Main" in app "a.b"). The
	 * names of the cart products are passed along. If no host activity is set, this throws.
	 */
	public void onClickExitSDK(final View v) {
		AnalyticsTracker.getInstance(this).track(
				new AnalyticsEvent("Side Menu Buttons", "Side Menu - Exit", "Side Menu - Exit", 0));

		String hostapp = PIO.getHostAppActivity();

		if (hostapp != null) {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(this, hostapp));
			// CLEAR_TOP finishes any activities above the host activity if the host is already in
			// the task, so the SDK screens are dropped from the back stack.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ArrayList<String> pioCartItems = new ArrayList<String>();

			for (final CartItem cartItem : getShoppingCart().getItems()) {
				pioCartItems.add(cartItem.getProductName());
			}
			// The host activity receives the cart as a list of product names under this extra key,
			// one entry per cart item.
			intent.putStringArrayListExtra("ShoppingCartItems", pioCartItems);

			startActivity(intent);
		} else {
			throw new RuntimeException(
					"HostAppActivity not set. Set host app activity using PIO.setHostAppActivity() method to be able to use EXIT button.");
		}
	}

	public void onClickFeaturedProducts(final View v) {
		AnalyticsTracker.getInstance(this).track(
				new AnalyticsEvent("Side Menu Buttons", "Side Menu - Featured Products",
						"Side Menu - Featured Products", 0));
		this.toggle();
		// On the featured-products screen it only switches that screen to the featured view when
		// it is showing all products. Otherwise the screen is started with CLEAR_TOP | SINGLE_TOP,
		// which reuses an existing instance instead of stacking a new one.
		if (this instanceof ActivityFeaturedProducts) {
			if (!((ActivityFeaturedProducts) this).isShowingFeatured()) {
				((ActivityFeaturedProducts) this).onClickToggleFeaturedAllProducts(null);
			}
		} else {
			final Intent intent = new Intent(this, ActivityFeaturedProducts.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	public void onClickGeneralHelp(final View v) {
		AnalyticsTracker.getInstance(this).track(
				new AnalyticsEvent("Side Menu Buttons", "Side Menu - Help", "Side Menu - Help", 0));
		this.toggle();
		startActivity(new Intent(this, ActivityHelp.class));
	}

	public void onClickHelp(final View v) {
		DialogUtil.showHelpDialog(this, getString(R.string.help_text), null);
	}

	public void onClickHowItWorks(final View v) {
		AnalyticsTracker.getInstance(this).track(
				new AnalyticsEvent("Side Menu Buttons", "Side Menu Info - How it Works",
						"Side Menu Info - How it Works", 0));
		startActivity(new Intent(this, ActivityHowItWorks.class));
	}

	public void onClickLike(final View v) {
		AnalyticsTracker.getInstance(this).track(
				new AnalyticsEvent("Side Menu Buttons", "Side Menu Info - Like Us on Facebook",
						"Side Menu Info - Like Us on Facebook", 0));
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PIO.getFacebookPageUrl())));
	}

	public void onClickMenu(final View v) {
		if (PIO.isSideMenuEnabled()) {
			AnalyticsTracker.getInstance(this).track(
					new AnalyticsEvent("Side Menu Buttons", "Side Menu Open/Close Button",
							"Side Menu Open/Close Button", 0));
			this.toggle();
		}
	}

	public void onClickPastOrders(final View v) {
		AnalyticsTracker.getInstance(this).track(
				new AnalyticsEvent("Side Menu Buttons", "Side Menu Info - Past Orders",
						"Side Menu Info - Past Orders", 0));
		DialogUtil.showMessage(this, getString(R.string.coming_soon));
	}

	public void onClickPricingChart(final View v) {
		AnalyticsTracker.getInstance(this).track(
				new AnalyticsEvent("Side Menu Buttons", "Side Menu Info - Pricing Chart",
						"Side Menu Info - Pricing Chart", 0));
		DialogUtil.showMessage(this, getString(R.string.coming_soon));
	}

	public void onClickProducts(final View v) {
		AnalyticsTracker.getInstance(this).track(
				new AnalyticsEvent("Side Menu Buttons", "Side Menu - Products", "Side Menu - Products", 0));
		this.toggle();
		// Mirrors onClickFeaturedProducts the other way round. An existing featured screen is
		// switched to all products; a new one is told to do so through the SHOW_ALL_PRODUCTS
		// extra.
		if (this instanceof ActivityFeaturedProducts) {
			if (((ActivityFeaturedProducts) this).isShowingFeatured()) {
				((ActivityFeaturedProducts) this).onClickToggleFeaturedAllProducts(null);
			}
		} else {
			final Intent intent = new Intent(this, ActivityFeaturedProducts.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("SHOW_ALL_PRODUCTS", true);
			startActivity(intent);
		}
	};

	public void onClickRateOurApp(final View v) {
		AnalyticsTracker.getInstance(this).track(
				new AnalyticsEvent("Side Menu Buttons", "Side Menu Info - Rate App", "Side Menu Info - Rate App", 0));
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PIO.getGooglePlayRateUrl()));
		// Fails with ActivityNotFoundException when no installed app handles the store link. The
		// error is printed and nothing else happens.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void onClickShareApp(final View v) {
		AnalyticsTracker.getInstance(this).track(
				new AnalyticsEvent("Side Menu Buttons", "Side Menu Info - Share App", "Side Menu Info - Share App", 0));
		final Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_app_text));
		// Plain-text share of a fixed string resource, offered through a chooser.
		startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_using)));
	}

	public void onClickShoppingCart(final View v) {
		final Intent intent = new Intent(this, ActivityShoppingCart.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		// Slides the cart in from the right, the same transition used when a product is opened
		// from the search list.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	public void onClickShoppingCartSideMenuButton(final View v) {
		AnalyticsTracker.getInstance(this).track(
				new AnalyticsEvent("Side Menu Buttons", "Side Menu - View Cart", "Side Menu - View Cart", 0));
		// Closes the menu first, then opens the cart through the same path as the title-bar cart
		// button.
		this.toggle();

		onClickShoppingCart(v);
	}

	public void onClickStore(final View v) {
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The theme must be applied before super.onCreate so that the window is created with it.
		if (PIO.isHideStatusBar()) {
			setTheme(R.style.ThemePrintIONoStatusBar);
		} else {
			setTheme(R.style.ThemePrintIO);
		}

		super.onCreate(savedInstanceState);

		resumed = true;

		// For example, a screen 1080 pixels wide gives a flag size of 270.
		imageSize = AppUtils.getScreenWidth(this) / 4;

		// Makes sure the PIO settings are present before any of the PIO getters below are read.
		if (!PIO.isDataValid()) {
			// Initialization hasn't completed
			PIO.restorePIOSetup(this);
		}

		// Loading the saved choices here lets setCountry and setCurrency see a non-null selection,
		// and lets loadProducts use it, even before the locale thread has run.
		selectedCurrency = getSavedCurrency();
		selectedCountry = getSavedCountry();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Both conditions must hold for the real menu. Otherwise a placeholder behind view is set
		// and configureSlidingMenu locks the menu so that it cannot slide open.
		if (hasSideMenu && PIO.isSideMenuEnabled()) {
			setBehindContentView(R.layout.side_menu);

			// Top buttons
			List<PIO.SideMenuButton> sideMenuButtonsTop = PIO.getSideMenuButtonsTop();
			if (sideMenuButtonsTop != null) {
				LinearLayout topButtonsLayout = (LinearLayout) findViewById(R.id.linearlayout_top_buttons);
				for (PIO.SideMenuButton sideMenuButton : sideMenuButtonsTop) {
					switch (sideMenuButton) {
					case SEARCH_BAR:
						inflater.inflate(R.layout.side_menu_button_search, topButtonsLayout, true);
						inflater.inflate(R.layout.side_menu_separator_line, topButtonsLayout, true);
						break;
					case PRODUCTS:
						inflater.inflate(R.layout.side_menu_button_products, topButtonsLayout, true);
						inflater.inflate(R.layout.side_menu_separator_line, topButtonsLayout, true);
						break;
					case VIEW_CART:
						inflater.inflate(R.layout.side_menu_button_view_cart, topButtonsLayout, true);
						inflater.inflate(R.layout.side_menu_separator_line, topButtonsLayout, true);
						break;
					case FEATURED_PRODUCTS:
						inflater.inflate(R.layout.side_menu_button_featured_products, topButtonsLayout, true);
						inflater.inflate(R.layout.side_menu_separator_line, topButtonsLayout, true);
						break;
					case HELP:
						inflater.inflate(R.layout.side_menu_button_help, topButtonsLayout, true);
						inflater.inflate(R.layout.side_menu_separator_line, topButtonsLayout, true);
						break;
					case EMAIL_SUPPORT:
						inflater.inflate(R.layout.side_menu_button_email_support, topButtonsLayout, true);
						inflater.inflate(R.layout.side_menu_separator_line, topButtonsLayout, true);
						break;
					case EXIT_BUTTON:
						inflater.inflate(R.layout.side_menu_button_exit_sdk, topButtonsLayout, true);
						inflater.inflate(R.layout.side_menu_separator_line, topButtonsLayout, true);
						break;
					case SHARE_WITH_IMAGE:
						inflater.inflate(R.layout.side_menu_separator_line, topButtonsLayout, true);
						break;
					default:
						break;
					}
				}
			}

			// Example: with country not changeable, currency changeable and no country on featured
			// products, only the currency row stays. When the country is shown on featured
			// products, both rows stay. When all three flags are false, the whole options block is
			// hidden.
			if (PIO.isChangeableCountry() || PIO.isChangeableCurrency() || PIO.isCountryOnFeaturedProducts()) {
				// If only one of these needs to be shown, do not show the other
				if (!PIO.isChangeableCountry() && !PIO.isCountryOnFeaturedProducts()) {
					findViewById(R.id.layout_change_country).setVisibility(View.GONE);
				}
				if (!PIO.isChangeableCurrency() && !PIO.isCountryOnFeaturedProducts()) {
					findViewById(R.id.layout_change_currency).setVisibility(View.GONE);
				}
			} else {
				findViewById(R.id.layout_side_menu_options).setVisibility(View.GONE);
			}

			// Also called from every onResume, so the login labels catch up after a login done
			// elsewhere.
			setupPhotoSourceButtons();

			// Info buttons
			List<PIO.SideMenuInfoButton> sideMenuInfoButtons = PIO.getSideMenuInfoButtons();
			// The info block is made visible only for a non-empty list. A null or empty list
			// leaves it as the layout defines it.
			if (sideMenuInfoButtons != null) {
				LinearLayout infoButtonsLayout = (LinearLayout) findViewById(R.id.linearlayout_info_buttons);
				if (sideMenuInfoButtons.size() != 0) {
					infoButtonsLayout.setVisibility(View.VISIBLE);
				}

				for (PIO.SideMenuInfoButton button : sideMenuInfoButtons) {
					switch (button) {
					case ABOUT:
						inflater.inflate(R.layout.side_menu_info_button_about, infoButtonsLayout, true);
						inflater.inflate(R.layout.side_menu_separator_line, infoButtonsLayout, true);
						break;
					case HOW_IT_WORKS:
						inflater.inflate(R.layout.side_menu_info_button_how_it_works, infoButtonsLayout, true);
						inflater.inflate(R.layout.side_menu_separator_line, infoButtonsLayout, true);
						break;
					case LIKE_US_FB:
						inflater.inflate(R.layout.side_menu_info_button_like_us_fb, infoButtonsLayout, true);
						inflater.inflate(R.layout.side_menu_separator_line, infoButtonsLayout, true);
						break;
					case PAST_ORDERS:
						inflater.inflate(R.layout.side_menu_info_button_past_orders, infoButtonsLayout, true);
						inflater.inflate(R.layout.side_menu_separator_line, infoButtonsLayout, true);
						break;
					case PRICING_CHART:
						inflater.inflate(R.layout.side_menu_info_button_pricing_chart, infoButtonsLayout, true);
						inflater.inflate(R.layout.side_menu_separator_line, infoButtonsLayout, true);
						break;
					case RATE_APP:
						inflater.inflate(R.layout.side_menu_info_button_rate_app, infoButtonsLayout, true);
						inflater.inflate(R.layout.side_menu_separator_line, infoButtonsLayout, true);
						break;
					case SHARE_APP:
						inflater.inflate(R.layout.side_menu_info_button_share_app, infoButtonsLayout, true);
						inflater.inflate(R.layout.side_menu_separator_line, infoButtonsLayout, true);
						break;
					default:
						break;
					}
				}
			}

			AppUtils.setViewsVisible(!PIO.isVersionHiddenInSideMenu(),
					findViewById(R.id.linearlayout_version));

			((TextView) findViewById(R.id.textview_version)).setText(getString(R.string.version, Constants.PIO_SDK_VERSION));

			// Reads the behind-offset from preferences, defaulting to 100.
			getSlidingMenu().setBehindOffset(getSidebarOffset());

			// Moves the menu to the right edge. Otherwise the library's default mode stays.
			if (PIO.isRightSideMenu()) {
				getSlidingMenu().setMode(SlidingMenu.RIGHT);
			}
		} else {
			// A placeholder behind view is still set on this path; configureSlidingMenu then turns
			// off touch and sliding so that it never appears.
			setBehindContentView(R.layout.side_menu_dummy);

			configureSlidingMenu();
		}

		// The async progress methods post these two tasks to the UI thread.
		showProgressTask = new Runnable() {

			@Override
			public void run() {
				showProgress();
			}
		};

		hideProgressTask = new Runnable() {

			@Override
			public void run() {
				dismissProgress();
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (uiHelper != null) {
			uiHelper.onDestroy();
		}
	}

	@Override
	protected void onPause() {
		// resumed is cleared before the pause completes, so dismissProgress calls that arrive
		// while paused leave the dialog alone; onResume hides it later.
		resumed = false;
		super.onPause();

		if (uiHelper != null) {
			uiHelper.onPause();
		}

		if (searchBar != null) {
			// Removed here and added again in onResume, so the bar has exactly one searchWatcher
			// after each resume.
			searchBar.removeTextChangedListener(searchWatcher);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the Facebook reauthorization flag saved by onSaveInstanceState. It defaults
			// to false when the key is absent.
			FacebookGraph.pendingPublishReauthorization = savedInstanceState.getBoolean("pendingPublishReauthorization",
					false);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		resumed = true;

		// Covers a dismissProgress that brought the count to zero while paused: that call skipped
		// the dialog, so it is hidden here.
		if ((progressDialog != null) && (pendingProgressCount.get() <= 0)) {
			progressDialog.dismiss();
		}

		super.onResume();

		View helpView = findViewById(R.id.layout_help);
		// A header color of 0 leaves the layout colors unchanged. Otherwise the title bar takes
		// the color, and the help view gets a 4-pixel rounded background whose two gradient stops
		// are that same color.
		if (PIO.getHeaderColor() != 0) {
			View titlebar = findViewById(R.id.layout_titlebar);
			if (titlebar != null)
				titlebar.setBackgroundColor(PIO.getHeaderColor());
			if (helpView != null) {
				GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
						PIO.getHeaderColor(), PIO.getHeaderColor() });
				shape.setCornerRadius(4f);

				// setBackground exists only from Jelly Bean on. Older devices take the deprecated
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					helpView.setBackground(shape);
				} else {
					helpView.setBackgroundDrawable(shape);
				}
			}
		}

		// Hides the help panel, the question mark and the info icon, each only if this screen's
		// layout has it.
		if (!PIO.isShowHelp()) {
			if (helpView != null) {
				helpView.setVisibility(View.GONE);
			}

			View qmark = findViewById(R.id.imageview_question_mark);
			if (qmark != null) {
				qmark.setVisibility(View.GONE);
			}

			View infoText = findViewById(R.id.imageview_info);
			if (infoText != null) {
				infoText.setVisibility(View.GONE);
			}
		}

		// Facebook app events are activated only when PIO reports a live application.
		if (PIO.isLiveApplication()) {
			AppEventsLogger.activateApp(this, PIO.getFacebookAppId());
		}

		setupPhotoSourceButtons();

		// Set the international location and currency
		loadLocaleFromServer();

		// Only a price result without errors and with a coupon applied sets the discount. The
		// cart's discount is not reset otherwise.
		if (lastOrderPrice != null) {
			if (!lastOrderPrice.isHadError() && lastOrderPrice.isHadCouponApply()) {
				getShoppingCart().setDiscountAmount(lastOrderPrice.getCouponSavings().getPrice());
			}
		}

		// Runs on every resume, so the badges reflect changes made on other screens.
		updateCartBadge();

		if (hasSideMenu && PIO.isSideMenuEnabled()) {
			sideMenuList = (ListView) findViewById(R.id.list_view_side_menu);
			sideMenuList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
					// The tapped item is taken from the adapter's current, possibly filtered,
					// list. The product id from the app is set to -1 before the details screen
					// opens.
					Product product = (Product) sideMenuList.getAdapter().getItem(position);
					if (product != null) {
						PIO.setProductIdFromApp(-1);
						final Intent intent = new Intent(ActivitySideMenu.this, ActivityProductDetails.class);
						intent.putExtra("PRODUCT_ID", product.getId());
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				}
			});

			searchBar = (EditText) findViewById(R.id.edittext_search_side_menu_button);
			clearButton = (ImageView) findViewById(R.id.imageview_clear_side_menu_button);
			// searchBar is null when no SEARCH_BAR button was inflated. Search and the
			// keyboard-hiding listener are then skipped.
			if (searchBar != null) {
				searchBar.setOnTouchListener(new OnTouchListener() {

					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Only the touch-down is tracked. Returning false leaves the touch to the
						// EditText's own handling, such as focus and the cursor.
						if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
							AnalyticsTracker.getInstance(ActivitySideMenu.this).track(
									new AnalyticsEvent("Side Menu Buttons", "Side Menu - Search Bar",
											"Side Menu - Search Bar", 0));
						}
						return false;
					}
				});
				searchBar.addTextChangedListener(searchWatcher);
				searchInput = (EditText) findViewById(R.id.edittext_search1);

				// When the menu closes, this listener hides the keyboard from both search fields.
				getSlidingMenu().setOnClosedListener(getClosedListener());
			}
		}

		if (uiHelper != null) {
			uiHelper.onResume();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved here and read back in onRestoreInstanceState, so a pending Facebook
		// reauthorization survives recreation.
		outState.putBoolean("pendingPublishReauthorization", FacebookGraph.pendingPublishReauthorization);

		if (uiHelper != null) {
			uiHelper.onSaveInstanceState(outState);
		}
	}

	/**
	 * Creates a dialog, so it must run on the UI thread; showProgressAsync posts it there. Every
	 * call raises the count, even when the dialog is already showing, so each call needs one
	 * dismissProgress. Example: two shows and one dismiss leave the count at 1, and the dialog
	 * stays up.
	 */
	public void showProgress() {
		synchronized (this) {
			// Cancelling the dialog, for example with back, finishes the whole screen.
			if (this.progressCancelListener == null) {
				this.progressCancelListener = new OnCancelListener() {
					@Override
					public void onCancel(final DialogInterface dialogInterface) {
						finish();
					}
				};
			}

			if (this.progressDialog == null) {
				this.progressDialog = new LoadingDialog(this);
				if (this.progressCancelListener != null) {
					this.progressDialog.setCancelable(true);
					this.progressDialog.setOnCancelListener(this.progressCancelListener);
				}
			}

			// Checking isShowing lets nested calls share one dialog instead of showing it twice.
			if (!this.progressDialog.isShowing()) {
				this.progressDialog.show();
			}

			this.pendingProgressCount.incrementAndGet();
		}
	}

	/**
	 * Can be called from any thread. It posts showProgressTask to the UI thread, and the count
	 * changes only when that task runs.
	 */
	public void showProgressAsync() {
		synchronized (this) {
			runOnUiThread(showProgressTask);
		}
	}

	/**
	 * The dialog is hidden only when the count falls to zero or below, and only while resumed;
	 * otherwise onResume hides it. Example: two shows followed by three dismisses reach -1, which
	 * is reset to 0 with a warning so that the next show starts from 0.
	 */
	public void dismissProgress() {
		synchronized (this) {
			if (this.pendingProgressCount.decrementAndGet() <= 0) {
				if (resumed) {
					if ((this.progressDialog != null) && this.progressDialog.isShowing()) {
						this.progressDialog.dismiss();
					}
				}

				if (this.pendingProgressCount.get() < 0) {
					this.pendingProgressCount.set(0);
					reporter.warn("Proggress dialog is dismissed more times that it was show.");
				}
			}
		}
	}

	/**
	 * Like showProgressAsync, it posts the dismissal to the UI thread.
	 */
	public void dismissProgressAsync() {
		synchronized (this) {
			runOnUiThread(hideProgressTask);
		}
	}

	@Override
	public void setContentView(final int layoutId) {
		// The layout must be set first so that updateMenuIcons can find the menu icons.
		super.setContentView(layoutId);

		if (PIO.isMenuIconGear()) {
			updateMenuIcons();
		}
	}

	public boolean isActivityResumed() {
		return resumed;
	}

	protected static void setReloadNeeded(final boolean needed) {
		reloadNeeded = needed;
	}

	/**
	 * Gives the view a fixed id per source, and the matching update method looks the view up by
	 * that same id. setId must therefore come before the update call. Each source has its own id,
	 * so several buttons can coexist.
	 */
	private void bindPhotoSourceButton(TextView view, PIO.PhotoSource source) {
		switch (source) {
		case INSTAGRAM:
			view.setId(177);
			updateInstagramButton();
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleInstagramLogin();
				}
			});
			break;
		case FACEBOOK:
			// With an opened Facebook session, a UiLifecycleHelper with no callback is created, so
			// the lifecycle methods start forwarding to it.
			Session activeSession = Session.getActiveSession();
			try {
				if (activeSession != null) {
					if (activeSession.isOpened())
						uiHelper = new UiLifecycleHelper(this, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			view.setId(178);
			updateFacebookButton();
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleFacebookLogin();
				}
			});
			break;
		case DROPBOX:
			view.setId(179);
			updateDropboxButton();
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleDropboxLogin();
				}
			});
			break;
		case PICASA:
			view.setId(180);
			updatePicasaButton();
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					togglePicasaLogin();
				}
			});
			break;
		case FLICKR:
			view.setId(181);
			updateFlickrButton();
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleFlickrLogin();
				}
			});
			break;
		case PHOTOBUCKET:
			view.setId(182);
			updatePhotobucketButton();
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					togglePhotobucketLogin();
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * The next loadProducts fetches again. productCategories is kept until a successful load
	 * rebuilds it.
	 */
	protected void clearProductCache() {
		fetchedProducts = null;
		cachedProducts = null;
	}

	/**
	 * Disables both touch modes and sliding, so this menu is never opened by a gesture.
	 */
	protected void configureSlidingMenu() {
		final SlidingMenu slidingMenu = getSlidingMenu();
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		slidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_NONE);
		slidingMenu.setSlidingEnabled(false);
		setSlidingActionBarEnabled(false);
	}

	@Override
	public void finish() {
		// resumed is cleared before finishing, so later dismissProgress calls and failed loads
		// leave the dialog and retry prompt alone.
		resumed = false;
		super.finish();
	}

	public int getSidebarOffset() {
		// The preference is read on each call. Without it, the offset is 100.
		return getAppPrefs().getInt("tag_sidebar_hor_offset", 100);
	}

	public ShoppingCart getShoppingCart() {
		return PIO.getShoppingCart(this);
	}

	/**
	 * The cart returned by PIO.loadShoppingCart is compared with the in-memory cart before
	 * saveShoppingCart runs. The comparison must come first, because it is what detects the
	 * change. When the counts differ, the PIO callback gets the in-memory count on the UI thread.
	 */
	public void syncShoppingCart() {
		if (PIO.getPioCallback() != null) {
			int itemSize = PIO.loadShoppingCart(this).getItems().size();
			if (itemSize != getShoppingCart().getItems().size()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PIO.getPioCallback().onCartChange(getShoppingCart().getItems().size());
					}
				});
			}
		}

		PIO.saveShoppingCart(this);
	}

	/**
	 * Runs only while fetchedProducts is null, so the static list acts as a cache until
	 * clearProductCache. It blocks the calling thread: first on the locale thread, then on the
	 * product request. The retry path recreates the screen, which calls it again.
	 */
	protected void loadProducts() {
		if (!(fetchedProducts != null)) {
			// The country and currency codes are needed for the request, so the locale thread must
			// finish first.
			waitForLocaleLoad();

			final ResponseCallback<ArrayList<Product>> callback = new ResponseCallback<ArrayList<Product>>() {
				@Override
				public void onResponse(boolean completed, boolean success, int code, ArrayList<Product> result) {
					// A completed but unsuccessful response changes nothing, and fetchedProducts
					// stays null. An incomplete response on a screen that is not resumed is
					// dropped silently.
					if (completed) {
						if (success) {
							fetchedProducts = result;
						}
					} else if (resumed) {
						AppLog.handleConnectionError(ActivitySideMenu.this);
						// Lowers the progress count once, so the spinner is hidden when this was
						// the last pending load and does not sit over the retry prompt.
						dismissProgress();
						TryAgainDialog retryDialog = new TryAgainDialog();
						retryDialog.setListener(new TryAgainListener() {
							// The screen starts over, so its own load shows and ends the
							// progress and fills its views.
							@Override
							public void onTryAgain() {
								recreate();
							}

							@Override
							public void onCancelled() {
								finish();
							}
						});
						retryDialog.show(getSupportFragmentManager(), null);
					}
				}
			};
			// Without a country and currency nothing can be priced: the load fails as it does
			// without a connection, which offers a retry.
			Runnable run = new Runnable() {
				@Override
				public void run() {
					callback.onResponse(false, false, -1, null);
				}
			};
			// Without both a country and a currency, run remains the failing runnable defined
			// above.
			if (selectedCountry != null && selectedCurrency != null) {
				run = RestClient.getAllProducts(this, selectedCountry.getCode(), selectedCurrency.getCode(),
						getLanguageCode(), callback);
			}

			// The join makes this method block its caller until the request thread ends. The code
			// below reads fetchedProducts as the callback left it.
			Thread t = AppUtils.startThread(run);
			try {
				t.join();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}

			// Only the first category of each product counts, and duplicates are skipped by id;
			// products with no category are skipped. Example: first categories 3, 1, 3 give [3,
			// 1], which sort to [1, 3], and then the all-products entry is added.
			if (fetchedProducts != null) {
				removeUnsupportedProducts(fetchedProducts);

				productCategories = new ArrayList<ProductCategory>();
				Product product = null;
				boolean alreadyAdded = false;
				for (int i = 0; i < fetchedProducts.size(); i++) {
					product = fetchedProducts.get(i);
					if (!product.getCategoryArray().isEmpty()) {
						alreadyAdded = false;
						for (int j = 0; j < productCategories.size(); j++) {
							if (product.getCategoryArray().get(0).getId() == productCategories.get(j).getId()) {
								alreadyAdded = true;
								break;
							}
						}
						if (!alreadyAdded) {
							productCategories.add(new ProductCategory(product.getCategoryArray().get(0).getId(), product
									.getCategoryArray().get(0).getName()));
						}
					}
				}

				// Categories are ordered by ascending id. Their ids are unique after the duplicate
				// check above, so equal ids never reach this comparator.
				Collections.sort(productCategories, new Comparator() {
					public int compareById(ProductCategory object1, ProductCategory object2) {
						if (object1.getId() >= object2.getId()) {
							return 1;
						} else {
							return -1;
						}
					}

					public int compare(final Object obj, final Object obj1) {
						return compareById((ProductCategory) obj, (ProductCategory) obj1);
					}
				});

				// add all products category in list at last position
				if (product != null) {
					productCategories.add(new ProductCategory(9, getResources().getString(R.string.all)));
				}
			}
		}
	}

	/***
	 * Remove all products that aren't supported from the list, and the
	 * coming soon products when those are hidden.
	 * 
	 * @param list
	 *            list of products
	 */
	protected void removeUnsupportedProducts(final ArrayList<Product> list) {
		// A product is removed when it is coming soon and those are hidden, or when its id is not
		// in SUPPORTED_PRODUCTS. The exception is a coming-soon product while coming-soon products
		// are shown, which is kept even with an unsupported id. The index is stepped back after
		// each removal so the next element is not skipped.
		final boolean removeComingSoon = PIO.isHideComingSoonProducts();
		for (int i = 0; i < list.size(); i++) {
			final Product p = list.get(i);

			if (removeComingSoon && p.isComingSoon()) {
				list.remove(i);
				i--;
			} else if (!Constants.SUPPORTED_PRODUCTS.contains(p.getId()) && !(!removeComingSoon && p.isComingSoon())) {
				list.remove(i);
				i--;
			}
		}
	}

	protected void setupPhotoSourceButtons() {
		// Runs only with the real menu and when photo sources are not hidden in the menu.
		if (hasSideMenu && PIO.isSideMenuEnabled() && !PIO.isPhotoSourcesHiddenInSideMenu()) {
			List<PIO.PhotoSource> photoSources = PIO.getPhotoSources();
			if (photoSources != null) {
				if (photoSources.size() > 0) {
					findViewById(R.id.linearlayout_accounts).setVisibility(View.VISIBLE);

					LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.layout_row_1);
					LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.layout_row_2);
					LinearLayout linearLayout3 = (LinearLayout) findViewById(R.id.layout_row_3);

					// PHONE and PRESELECTED (no account to log in to) are removed from a copy so
					// the list held by PIO keeps them.
					photoSources = new ArrayList<PIO.PhotoSource>(photoSources);
					photoSources.remove(PIO.PhotoSource.PHONE);
					photoSources.remove(PIO.PhotoSource.PRESELECTED);

					int sourcesNum = photoSources.size();
					// At most six accounts are shown, two per row, in the children at positions 0
					// and 3. The switch falls through from the highest slot down and shows a row
					// once it holds a button. Example: three sources put source 2 in row 2 slot 0,
					// then sources 1 and 0 in row 1 slots 3 and 0; row 3 stays hidden.
					int shownCount = sourcesNum > 6 ? 6 : sourcesNum;
					switch (shownCount) {
					case 6:
						bindPhotoSourceButton((TextView) linearLayout3.getChildAt(3), photoSources.get(5));
					case 5:
						bindPhotoSourceButton((TextView) linearLayout3.getChildAt(0), photoSources.get(4));
						linearLayout3.setVisibility(View.VISIBLE);
					case 4:
						bindPhotoSourceButton((TextView) linearLayout2.getChildAt(3), photoSources.get(3));
					case 3:
						bindPhotoSourceButton((TextView) linearLayout2.getChildAt(0), photoSources.get(2));
						linearLayout2.setVisibility(View.VISIBLE);
					case 2:
						bindPhotoSourceButton((TextView) linearLayout1.getChildAt(3), photoSources.get(1));
					case 1:
						bindPhotoSourceButton((TextView) linearLayout1.getChildAt(0), photoSources.get(0));
						linearLayout1.setVisibility(View.VISIBLE);
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Starts the locale load only if none was ever started, then blocks until the latest locale
	 * thread ends. A thread that has already ended returns at once.
	 */
	protected void waitForLocaleLoad() {
		if (localeThread == null) {
			loadLocaleFromServer();
		}

		try {
			localeThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void updateCartBadge() {
		TextView textViewOverlay = (TextView) findViewById(R.id.textview_overlay_num_items);
		TextView textViewOverlaySideMenu = (TextView) findViewById(R.id.textview_overlay_num_items_side_menu);

		// The badge counts cart entries, not the sum of their quantities.
		int totalQuantity = getShoppingCart().getItems().size();

		if (textViewOverlay != null) {
			// An empty cart always hides the title badge. A non-empty one updates it only while
			// reloadNeeded is true. The side-menu badge below always mirrors the count.
			if (totalQuantity == 0) {
				textViewOverlay.setVisibility(View.GONE);
			} else {
				if (isReloadNeeded()) {
					textViewOverlay.setText(Integer.toString(totalQuantity));
					textViewOverlay.setVisibility(View.VISIBLE);
				}
			}
		}
		if (textViewOverlaySideMenu != null) {
			if (totalQuantity != 0) {
				textViewOverlaySideMenu.setText(Integer.toString(totalQuantity));
				textViewOverlaySideMenu.setVisibility(View.VISIBLE);
			} else {
				textViewOverlaySideMenu.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Enables or disables the title-bar cart controls, so a tap on them does nothing while off.
	 */
	public void setCartControlsEnabled(boolean enabled) {
		for (int id : new int[] { R.id.layout_cart, R.id.imageview_cart, R.id.textview_overlay_num_items }) {
			View view = findViewById(id);
			if (view != null) {
				view.setEnabled(enabled);
			}
		}
	}

	private Country getSavedCountry() {
		// The key "country" is written by setCountry. An empty string is passed to
		// Country.fromJsonString when nothing is stored.
		return Country.fromJsonString(getAppPrefs().getString("country", ""));
	}

	/**
	 * Returns null unless StringUtils.isValid accepts the stored currency string.
	 */
	private Currency getSavedCurrency() {
		// Reads the key "currency", which setCurrency writes.
		String currencyJsonString = getAppPrefs().getString("currency", "");
		if (!StringUtils.isValid(currencyJsonString)) {
			return null;
		} else {
			return Currency.fromJsonString(currencyJsonString);
		}
	}

	public SharedPreferences getAppPrefs() {
		return AppUtils.getPrefs(this);
	}

	public String getLanguageCode() {
		// Uses the saved language, or the device locale's language when none is saved.
		return getAppPrefs().getString("language", Locale.getDefault().getLanguage());
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// These request codes match the ones sent by onClickChangeCountry and
		// onClickChangeCurrency. On success an open menu is closed. Every other result is passed to
		// the Facebook session and helper.
		if ((requestCode == Constants.REQUEST_CODE_CHANGE_COUNTRY) || (requestCode == Constants.REQUEST_CODE_CHANGE_CURRENCY)) {
			if (resultCode == RESULT_OK && getSlidingMenu().isMenuShowing()) {
				this.toggle();
			}
		} else {
			Session activeSession = Session.getActiveSession();
			if (activeSession != null) {
				activeSession.onActivityResult(this, requestCode, resultCode, data);
			}
			if (uiHelper != null) {
				uiHelper.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Clears resumed before the default back handling, like finish.
		resumed = false;
		super.onBackPressed();
	}

	/**
	 * Does nothing unless a country is given and the country is changeable or none is set yet
	 * (the start-up country of a fixed setting). The choice is
	 * persisted and pushed to PIO even when it matches the saved one. "changed" compares codes
	 * ignoring case. With no saved country, the current code is the empty string.
	 */
	protected boolean setCountry(final Country country) {
		boolean changed = false;

		if (PIO.isChangeableCountry() || selectedCountry == null) {
			if (country != null) {
				final Country currentCountry = getSavedCountry();
				String currentCountryCode = "";
				if (currentCountry != null) {
					currentCountryCode = currentCountry.getCode();
				}
				// Example: a saved code of "us" and a new code of "US" compare equal, so changed
				// stays false, but the country is still saved and pushed to PIO.
				changed = !country.getCode().equalsIgnoreCase(currentCountryCode);

				getAppPrefs().edit().putString("country", country.toString()).commit();
				PIO.setCountryCode(country.getCode());
				selectedCountry = country;
			}
		}

		// Changing the country invalidates the cached requests and products, so the next
		// loadProducts asks again for the new country's prices.
		if (changed) {
			RestRequests.clearCache();
			clearProductCache();
		}

		return changed;
	}

	/**
	 * Applies the same gating, persistence and case-insensitive comparison as setCountry. A real
	 * change also clears the request and product caches and calls notifyCurrencyChanged.
	 */
	protected boolean setCurrency(final Currency currency) {
		boolean changed = false;

		if (PIO.isChangeableCurrency() || selectedCurrency == null) {
			if (currency != null) {
				final Currency currentCurrency = getSavedCurrency();
				String currentCurrencyCode = "";
				if (currentCurrency != null) {
					currentCurrencyCode = currentCurrency.getCode();
				}
				changed = !currency.getCode().equalsIgnoreCase(currentCurrencyCode);

				getAppPrefs().edit().putString("currency", currency.toString()).commit();
				PIO.setCurrencyCode(currency.getCode());
				selectedCurrency = currency;
			}
		}

		if (changed) {
			RestRequests.clearCache();
			clearProductCache();
			notifyCurrencyChanged();
		}

		return changed;
	}

	protected void notifyCurrencyChanged() {
		// The base implementation clears the cart-item clipboard; subclasses can add to it.
		CartItemClipboard.clear(this);
	}

	/**
	 * Every call starts a new thread and replaces localeThread. The thread rereads the saved
	 * choices. It asks for user info only if the country or currency is known neither to PIO nor
	 * to preferences. A valid code that is new, or differs from the current selection ignoring
	 * case, triggers a fetch of the full list, and the matching entry is passed to the setter.
	 * Example: no PIO country, no saved one, and user info "de" lead to setCountry on the list
	 * entry whose code matches "de".
	 */
	private void loadLocaleFromServer() {
		localeThread = AppUtils.startThread(new Runnable() {
			@Override
			public void run() {
				selectedCurrency = getSavedCurrency();
				selectedCountry = getSavedCountry();

				JSONObject userJSONObject;
				final ResultHolder<JSONObject> userInfoHolder = new ResultHolder<JSONObject>();

				String loadedCountryCode = PIO.getCountryCode();
				String loadedCurrencyCode = PIO.getCurrencyCode();

				// Both the country and the currency steps use the user-info result, so it is
				// fetched at most once per run.
				if ((StringUtils.isBlank(loadedCountryCode) && (selectedCountry == null))
						|| (StringUtils.isBlank(loadedCurrencyCode) && (selectedCurrency == null))) {
					// loadedCountryCode and selectedCountry is unknown or invalid

					Runnable r = RestClient.getUserInfo(ActivitySideMenu.this, getLanguageCode(),
							new ResponseCallback<JSONObject>() {
								@Override
								public void onResponse(boolean completed, boolean success, int code, JSONObject result) {
									if (completed && success) {
										userInfoHolder.value = result;
									}
								}
							});

					Thread t2 = AppUtils.startThread(r);
					try {
						t2.join();
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}

				if (StringUtils.isBlank(loadedCountryCode) && (selectedCountry == null)) {
					// loadedCountryCode is empty

					if (userInfoHolder.value != null) {
						userJSONObject = userInfoHolder.value;
						loadedCountryCode = StringUtils.normalize(userJSONObject
								.optString("CountryCode"));
					}
				}

				// A code from PIO that differs from a saved country still reaches setCountry. That
				// setter ignores it unless the country is changeable.
				boolean loadCountry = false;
				if (StringUtils.isValid(loadedCountryCode)) {
					if (selectedCountry == null) {
						loadCountry = true;
					} else if (!selectedCountry.getCode().equalsIgnoreCase(loadedCountryCode)) {
						loadCountry = true;
					}
				}

				if (loadCountry) {
					final ResultHolder<ArrayList<Country>> countryHolder = new ResultHolder<ArrayList<Country>>();

					Runnable r = RestClient.getAllCountries(ActivitySideMenu.this, getLanguageCode(),
							new ResponseCallback<ArrayList<Country>>() {
								@Override
								public void onResponse(boolean completed, boolean success, int code,
										ArrayList<Country> result) {
									// The result is stored whatever the completion flags say. A
									// null list simply skips the match below.
									countryHolder.value = result;
								}
							});

					Thread t2 = AppUtils.startThread(r);
					try {
						t2.join();
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}

					if (countryHolder.value != null) {
						for (final Country country : countryHolder.value) {
							if (country.getCode().equalsIgnoreCase(loadedCountryCode)) {
								setCountry(country);
								break;
							}
						}
					}
				}

				// Unlike the country code, the currency code from user info is used without
				// normalizing.
				if (StringUtils.isBlank(loadedCurrencyCode) && (selectedCurrency == null)) {
					if (userInfoHolder.value != null) {
						userJSONObject = userInfoHolder.value;
						loadedCurrencyCode = userJSONObject.optString("CurrencyCode");
					}
				}

				boolean loadCurrency = false;
				if (StringUtils.isValid(loadedCurrencyCode)) {
					if (selectedCurrency == null) {
						loadCurrency = true;
					} else if (!selectedCurrency.getCode().equalsIgnoreCase(loadedCurrencyCode)) {
						loadCurrency = true;
					}
				}

				if (loadCurrency) {
					final ResultHolder<ArrayList<Currency>> currenciesHolder = new ResultHolder<ArrayList<Currency>>();

					Runnable r = RestClient.getAllCurrencies(ActivitySideMenu.this, getLanguageCode(),
							new ResponseCallback<ArrayList<Currency>>() {
								@Override
								public void onResponse(boolean completed, boolean success, int code,
										ArrayList<Currency> result) {
									currenciesHolder.value = result;
								}
							});

					Thread t3 = AppUtils.startThread(r);
					try {
						t3.join();
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}

					if (currenciesHolder.value != null) {
						for (final Currency currency : currenciesHolder.value) {
							if (currency.getCode().equalsIgnoreCase(loadedCurrencyCode)) {
								setCurrency(currency);
								break;
							}
						}
					}
				}

				// Runs whether or not anything changed, so the menu labels always reflect the
				// final selection.
				refreshCurrencyAndFlag();
			}
		});
	}

	/**
	 * Called from the locale thread, so the view updates are posted to the UI thread. The currency
	 * label is the format with "{1}" removed; for example, "${1}" shows as "$". The flag is loaded
	 * at imageSize, with a placeholder until it arrives.
	 */
	private void refreshCurrencyAndFlag() {
		if (hasSideMenu && PIO.isSideMenuEnabled()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (selectedCurrency != null) {
						((TextView) findViewById(R.id.text_view_change_currency)).setText(selectedCurrency.getFormat()
								.replace("{1}", ""));
					}

					if (selectedCountry != null) {
						MyImageView flagImageView = (MyImageView) findViewById(R.id.image_view_country);
						ImageLoader.loadImage(ActivitySideMenu.this, selectedCountry.getFlagUrl(), flagImageView,
								R.drawable.placeholder_flag, imageSize, null);
					}
				}
			});
		}
	}

	protected static boolean isReloadNeeded() {
		return reloadNeeded;
	}

	// facebookLogin-start
	Session.StatusCallback sessionCallback = new Session.StatusCallback() {
		// An opened session without user_photos asks once for the extra read permissions. The next
		// callback without them closes the session and clears its token. A FacebookException goes
		// to toggleFacebookLogin, which resets the attempt count and then logs out or starts a new
		// login, depending on the current state. The button is refreshed after every callback.
		@Override
		public void call(final Session session, final SessionState state, final Exception e) {
			if (session.isOpened()) {
				try {
					if (!session.getPermissions().contains("user_photos")) {
						if (FacebookGraph.loginAttempts < 1) {
							// Try again
							FacebookGraph.loginAttempts++;
							final ArrayList<String> perms = new ArrayList<String>();
							perms.add("public_profile");
							perms.add("user_friends");
							perms.add("user_photos");
							perms.add("read_friendlists");
							session.requestNewReadPermissions(new NewPermissionsRequest(ActivitySideMenu.this, perms));
						} else {
							session.closeAndClearTokenInformation();
							AppLog.debug("Facebook", "Too many failed attempts");
						}
					}
				} catch (FacebookException ex) {
					ex.printStackTrace();
					toggleFacebookLogin();
				}
			}
			updateFacebookButton();
		}
	};

	private void toggleFacebookLogin() {
		// Resetting the counter gives each tap one permission retry in sessionCallback.
		FacebookGraph.loginAttempts = 0;

		if (FacebookGraph.isLoggedIn()) {
			AnalyticsTracker.getInstance(this).track(
					new AnalyticsEvent("Side Menu Buttons", "Side Menu - Photosource - Facebook - Logout",
							"Side Menu - Photosource - Facebook - Logout", 0));

			// An open session is closed and its token cleared. With no active session, a new one
			// is created, made active, closed and cleared, so that stored token information is
			// removed. In both cases the active session is then set to null.
			Session activeSession = Session.getActiveSession();
			if (activeSession != null) {
				if (!activeSession.isClosed()) {
					activeSession.close();
					activeSession.closeAndClearTokenInformation();
				}
			} else {
				activeSession = new Session(this);
				Session.setActiveSession(activeSession);
				activeSession.close();
				activeSession.closeAndClearTokenInformation();
			}
			Session.setActiveSession(null);

			updateFacebookButton();
		} else {
			AnalyticsTracker.getInstance(this).track(
					new AnalyticsEvent("Side Menu Buttons", "Side Menu - Photosource - Facebook - Login",
							"Side Menu - Photosource - Facebook - Login", 0));
			// Opens the session with login UI allowed. sessionCallback handles the outcome.
			Session.openActiveSession(this, true, sessionCallback);
		}
	}

	private void updateFacebookButton() {
		// Finds the view by the id assigned in bindPhotoSourceButton. A logged-in state shows the
		// logout label and the white icon; otherwise it shows the login label and the transparent
		// icon.
		TextView textView = (TextView) findViewById(178);

		if (FacebookGraph.isLoggedIn()) {
			textView.setText(R.string.logout);
			textView.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.icon_facebook_white), null, null, null);
		} else {
			textView.setText(R.string.login);
			textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
					R.drawable.icon_facebook_transparent), null, null, null);
		}
	}

	// facebookLogin-end

	// instagramLogin-start
	private void toggleInstagramLogin() {
		// Logout refreshes the button at once. Login refreshes it only on success; it shows the
		// success message, or the error text returned by the callback.
		if (Instagram.isLoggedIn(this)) {
			AnalyticsTracker.getInstance(this).track(
					new AnalyticsEvent("Side Menu Buttons", "Side Menu - Photosource - Instagram - Logout",
							"Side Menu - Photosource - Instagram - Logout", 0));

			Instagram.logout(this);
			updateInstagramButton();
		} else {
			AnalyticsTracker.getInstance(this).track(
					new AnalyticsEvent("Side Menu Buttons", "Side Menu - Photosource - Instagram - Login",
							"Side Menu - Photosource - Instagram - Login", 0));

			Instagram.login(this, new ResultCallback() {
				@Override
				public void onResult(boolean success, String error) {
					if (success) {
						updateInstagramButton();
						AppUtils.showOkDialog(ActivitySideMenu.this, getString(R.string.success_login_instagram),
								null, null);
					} else {
						AppUtils.showOkDialog(ActivitySideMenu.this, error, null, null);
					}
				}
			});
		}
	}

	private void updateInstagramButton() {
		// Uses the same id scheme and label and icon rules as updateFacebookButton.
		TextView textView = ((TextView) findViewById(177));

		if (Instagram.isLoggedIn(this)) {
			textView.setText(R.string.logout);
			textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
					R.drawable.icon_instagram_white), null, null, null);
		} else {
			textView.setText(R.string.login);
			textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
					R.drawable.icon_instagram_transparent), null, null, null);
		}
	}

	// instagramLogin-end

	// dropboxLogin-start
	private void toggleDropboxLogin() {
		// Follows the same login and logout flow as toggleInstagramLogin, using the Dropbox
		// helpers and messages.
		if (Dropbox.isLoggedIn(this)) {
			AnalyticsTracker.getInstance(this).track(
					new AnalyticsEvent("Side Menu Buttons", "Side Menu - Photosource - Dropbox - Logout",
							"Side Menu - Photosource - Dropbox - Logout", 0));

			Dropbox.logout(this);
			updateDropboxButton();
		} else {
			AnalyticsTracker.getInstance(this).track(
					new AnalyticsEvent("Side Menu Buttons", "Side Menu - Photosource - Dropbox - Login",
							"Side Menu - Photosource - Dropbox - Login", 0));

			Dropbox.login(this, new ResultCallback() {
				@Override
				public void onResult(boolean success, String error) {
					if (success) {
						updateDropboxButton();
						AppUtils.showOkDialog(ActivitySideMenu.this, getString(R.string.success_login_dropbox), null,
								null);
					} else {
						AppUtils.showOkDialog(ActivitySideMenu.this, error, null, null);
					}
				}
			});
		}
	}

	private void updateDropboxButton() {
		TextView textView = ((TextView) findViewById(179));

		if (Dropbox.isLoggedIn(this)) {
			textView.setText(R.string.logout);
			textView.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.icon_dropbox_white), null, null, null);
		} else {
			textView.setText(R.string.login);
			textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
					R.drawable.icon_dropbox_transparent), null, null, null);
		}
	}

	// dropboxLogin-end

	// picasaLogin-start
	private void togglePicasaLogin() {
		// Follows the same flow as toggleInstagramLogin, using the Picasa helpers and messages.
		if (PicasaApi.isLoggedIn(this)) {
			AnalyticsTracker.getInstance(this).track(
					new AnalyticsEvent("Side Menu Buttons", "Side Menu - Photosource - Picasa - Logout",
							"Side Menu - Photosource - Picasa - Logout", 0));

			PicasaApi.logout(this);
			updatePicasaButton();
		} else {
			AnalyticsTracker.getInstance(this).track(
					new AnalyticsEvent("Side Menu Buttons", "Side Menu - Photosource - Picasa - Login",
							"Side Menu - Photosource - Picasa - Login", 0));

			PicasaApi.login(this, new ResultCallback() {
				@Override
				public void onResult(boolean success, String error) {
					if (success) {
						updatePicasaButton();
						AppUtils
								.showOkDialog(ActivitySideMenu.this, getString(R.string.success_login_picasa), null,
										null);
					} else {
						AppUtils.showOkDialog(ActivitySideMenu.this, error, null, null);
					}
				}
			});
		}
	}

	private void updatePicasaButton() {
		TextView textView = ((TextView) findViewById(180));

		if (PicasaApi.isLoggedIn(this)) {
			textView.setText(R.string.logout);
			textView.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.icon_picasa_white), null, null, null);
		} else {
			textView.setText(R.string.login);
			textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
					R.drawable.icon_picasa_transparent), null, null, null);
		}
	}

	// picasaLogin-end

	// flickrLogin-start
	private void toggleFlickrLogin() {
		// Follows the same flow as toggleInstagramLogin, using the Flickr helpers and messages.
		if (Flickr.isLoggedIn(this)) {
			AnalyticsTracker.getInstance(this).track(
					new AnalyticsEvent("Side Menu Buttons", "Side Menu - Photosource - Flickr - Logout",
							"Side Menu - Photosource - Flickr - Logout", 0));

			Flickr.logout(this);
			updateFlickrButton();
		} else {
			AnalyticsTracker.getInstance(this).track(
					new AnalyticsEvent("Side Menu Buttons", "Side Menu - Photosource - Flickr - Login",
							"Side Menu - Photosource - Flickr - Login", 0));

			Flickr.login(this, new ResultCallback() {
				@Override
				public void onResult(boolean success, String error) {
					if (success) {
						updateFlickrButton();
						AppUtils
								.showOkDialog(ActivitySideMenu.this, getString(R.string.success_login_flickr), null,
										null);
					} else {
						AppUtils.showOkDialog(ActivitySideMenu.this, error, null, null);
					}
				}
			});
		}
	}

	private void updateFlickrButton() {
		TextView textView = ((TextView) findViewById(181));

		if (Flickr.isLoggedIn(this)) {
			textView.setText(R.string.logout);
			textView.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.icon_flickr_white), null, null, null);
		} else {
			textView.setText(R.string.login);
			textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
					R.drawable.icon_flickr_transparent), null, null, null);
		}
	}

	// flickrLogin-end

	// photobucketLogin-start
	private void togglePhotobucketLogin() {
		// Follows the same flow as the other sources. The login result is posted to the UI thread
		// with runOnUiThread before the button or a dialog is touched.
		if (PhotobucketApi.isLoggedIn(this)) {
			AnalyticsTracker.getInstance(this).track(
					new AnalyticsEvent("Side Menu Buttons", "Side Menu - Photosource - Photobucket - Logout",
							"Side Menu - Photosource - Photobucket - Logout", 0));

			PhotobucketApi.logout(this);
			updatePhotobucketButton();
		} else {
			AnalyticsTracker.getInstance(this).track(
					new AnalyticsEvent("Side Menu Buttons", "Side Menu - Photosource - Photobucket - Login",
							"Side Menu - Photosource - Photobucket - Login", 0));

			PhotobucketApi.login(this, new PhotobucketLogin.Callback() {
				@Override
				public void onLogin(final boolean success, final String message) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (success) {
								updatePhotobucketButton();
								AppUtils.showOkDialog(ActivitySideMenu.this,
										getString(R.string.success_login_photobucket), null, null);
							} else {
								AppUtils.showOkDialog(ActivitySideMenu.this, message, null, null);
							}
						}
					});
				}
			});
		}
	}

	private void updatePhotobucketButton() {
		TextView textView = ((TextView) findViewById(182));

		if (PhotobucketApi.isLoggedIn(this)) {
			textView.setText(R.string.logout);
			textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
					R.drawable.icon_photobucket_white), null, null, null);
		} else {
			textView.setText(R.string.login);
			textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
					R.drawable.icon_photobucket_transparent), null, null, null);
		}
	}

	// photobucketLogin-end

	private SlidingMenu.OnClosedListener getClosedListener() {
		// Created once and reused, so each onResume sets the same listener on the menu instead of
		// a new object.
		if (closedListener == null) {
			closedListener = new SlidingMenu.OnClosedListener() {
				@Override
				public void onClosed() {
					// Hide keyboard
					AppUtils.hideKeyboard(ActivitySideMenu.this, searchBar, searchInput);
				}
			};
		}
		return closedListener;
	}

	protected void updateMenuIcons() {
		final ImageView imageviewMenu = (ImageView) findViewById(R.id.imageview_menu);
		final ImageView imageviewMenuRight = (ImageView) findViewById(R.id.imageview_menu_right);

		if (imageviewMenu != null) {
			// Both the left and right menu icons switch to the gear image, each only if the layout
			// has it.
			imageviewMenu.setImageResource(R.drawable.btn_menu_gear);
		}
		if (imageviewMenuRight != null) {
			imageviewMenuRight.setImageResource(R.drawable.btn_menu_gear);
		}
	}

	private TextWatcher searchWatcher = new TextWatcher() {
		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
		}

		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		}

		public void afterTextChanged(final Editable s) {

			// Does nothing until products are loaded. Only the first character counts, when the
			// length is exactly 1. It swaps the menu for the result list, sets the clear icon and
			// creates the adapter once. It then moves the text into searchInput with clearWatcher
			// attached before the append, so the append already filters. Example: typing "p"
			// filters by "p", and the focus moves to searchInput for the following characters.
			if (fetchedProducts != null) {
				if (s.length() == 1) {
					findViewById(R.id.scroll_view_side_menu).setVisibility(View.GONE);
					findViewById(R.id.layout_for_listview).setVisibility(View.VISIBLE);
					clearButton.setImageResource(R.drawable.icon_x);

					if (sideMenuList.getAdapter() == null) {
						sideMenuList.setAdapter(new SearchProductAdapter(ActivitySideMenu.this, fetchedProducts, -1));
					}

					searchInput.setText("");
					searchInput.addTextChangedListener(clearWatcher);
					searchInput.append(s.toString());
					searchInput.requestFocus();
				}
			}
		}
	};

	private TextWatcher clearWatcher = new TextWatcher() {
		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
		}

		// Each change in searchInput refilters the adapter's product list with the full current
		// text.
		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			if (sideMenuList != null) {
				if (sideMenuList.getAdapter() != null) {
					((SearchProductAdapter) sideMenuList.getAdapter()).getFilter().filter(s);
				}
			}
		}

		public void afterTextChanged(final Editable s) {
			// Emptying the field ends search mode. The search icon comes back, this watcher
			// detaches itself, the menu replaces the list, and the search bar is cleared;
			// searchWatcher ignores an empty text.
			if (s.length() == 0) {
				clearButton.setImageResource(R.drawable.icon_search_b);

				searchInput.removeTextChangedListener(clearWatcher);

				findViewById(R.id.scroll_view_side_menu).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_for_listview).setVisibility(View.GONE);

				searchBar.setText("");
			}
		}
	};

	/**
	 * Opens and closes a readable database through DatabaseHelper on a new thread. The preference
	 * flag is written right after the thread starts, not after it ends.
	 */
	public void initDatabase() {
		Log.d("DBInit", "Init");
		new Thread() {
			public void run() {
				DatabaseHelper dbh = new DatabaseHelper(ActivitySideMenu.this);
				dbh.getReadableDatabase();
				dbh.close();
			}
		}.start();

		getAppPrefs().edit().putBoolean("tag_db_init", true).apply();
	}

	public boolean isDbInitialized() {
		// Reports only the preference flag written by initDatabase; it does not open the database.
		return getAppPrefs().getBoolean("tag_db_init", false);
	}

	public Country getCountry() {
		return selectedCountry;
	}

	public Currency getCurrency() {
		return selectedCurrency;
	}

	/**
	 * Texts longer than 6 characters are split into currency prefix and amount. The split index is
	 * where "{1}" sits in the selected currency format, so the text must use that same format.
	 * Example: format "${1}" and text "$1,234,567.00" give "$" and "1234567.00". This reads
	 * selectedCurrency, so it must be set before a long text arrives.
	 */
	public void setTitleText(String text) {
		// Texts of six characters or fewer are shown unchanged. For example, "$5.00" has five
		// characters and stays on one line.
		if (text.length() > 6) {
			// Put the currency part and the amount on separate lines
			String formatString = selectedCurrency.getFormat();
			String prefix = text.substring(0, formatString.indexOf("{1}"));
			String price = text.substring(formatString.indexOf("{1}"));
			// The grouping commas are dropped: "1,234,567.00" becomes "1234567.00".
			if (price.contains(",")) {
				price = price.replace(",", "");
			}

			text = prefix + "\n" + price;

			// The two-line form uses a fixed 15 dip size; short texts keep the current size.
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
		}

		titleView.setText(text);
	}
}
