/*
 * Shows the product catalogue in one of two modes: a featured list in a ListView, or an
 * all-products grid in a GridView, chosen by featuredMode. onResume loads products on a worker
 * thread when the inherited cache is empty, orders featured items first into cachedProducts, then
 * refreshProductViews builds the adapter for the current mode. loadCategory picks either the full
 * adapter or a category subset, keyed by selectedCategoryId from the drop-down. Search always
 * swaps the ListView to a SearchProductAdapter over fetchedProducts, and onClickClose restores the
 * mode's adapter. Back presses unwind search, then the menu, then all-products mode, before
 * leaving.
 */
package print.io;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import print.io.beans.Product;

import unnamed.AllProductAdapter;
import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.FeaturedProductAdapter;
import unnamed.SearchProductAdapter;

public class ActivityFeaturedProducts extends ActivitySideMenu {

	/**
	 * True means the ListView with featured adapters is shown; false means the GridView. It is set
	 * from the SHOW_ALL_PRODUCTS extra in onCreate and onNewIntent.
	 */
	private boolean featuredMode = true;

	private ListView productListView;
	private GridView productGridView;
	/**
	 * Built from cachedProducts, the featured-first order. It is reused for category 9 and when
	 * search closes.
	 */
	private FeaturedProductAdapter featuredAdapter;
	/**
	 * Built from fetchedProducts in fetch order, not from the featured-first copy.
	 */
	private AllProductAdapter allProductsAdapter;

	private ImageView toggleImage;

	private View outsideDropDownView;
	private LinearLayout dropDownMenu;
	private LinearLayout countryDropDown;

	/** Category id 9 shows all products */
	private int selectedCategoryId = 9;

	private TextView countryDropDownText;
	private EditText searchField;

	/**
	 * The tag holds the category id set in onClickDropDownMenu. Calling onClickDropDownMenu while
	 * the menu is shown fades it out.
	 */
	private View.OnClickListener categoryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selectedCategoryId = (Integer) v.getTag();
			loadCategory(selectedCategoryId);
			onClickDropDownMenu(null);
		}
	};

	/** Plays the help video */
	private void playHelpVideo() {
		Intent intent = new Intent(this, ActivityAnimatedHelp.class);
		// An android.resource URI naming this package's raw help clip by resource id.
		intent.putExtra("video_to_play", "android.resource://" + getPackageName() + "/" + R.raw.help_first);
		// Must match the case in onActivityResult, or play_video is never cleared.
		startActivityForResult(intent, Constants.REQUEST_VIDEO_PLAYBACK);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/** Shows the featured products list */
	private void showFeaturedProducts() {
		AnalyticsTracker.getInstance(this).trackScreen("Featured Products");

		// Rebuilt on each call with the current currency, so prices follow a currency change.
		featuredAdapter = new FeaturedProductAdapter(this, cachedProducts, getCurrency());
		loadCategory(selectedCategoryId);
		productGridView.setVisibility(View.GONE);
		productListView.setVisibility(View.VISIBLE);
		toggleImage.setImageResource(R.drawable.icon_show_all_products);
	}

	/** Shows the all products grid */
	private void showAllProducts() {
		AnalyticsTracker.getInstance(this).trackScreen("All Products");

		allProductsAdapter = new AllProductAdapter(this, fetchedProducts, getCurrency());
		loadCategory(selectedCategoryId);
		productListView.setVisibility(View.GONE);
		productGridView.setVisibility(View.VISIBLE);
		toggleImage.setImageResource(R.drawable.icon_show_featured_products);
	}

	/**
	 * Show the products of a category
	 *
	 * @param id
	 *            - category id to load
	 */
	private void loadCategory(int id) {
		// Category 9 reuses the full adapter for the current mode. Any other id filters
		// fetchedProducts, not the featured-first list.
		if (id == 9) {
			if (!featuredMode) {
				productGridView.setAdapter(allProductsAdapter);
			} else {
				productListView.setAdapter(featuredAdapter);
			}
		} else {
			ArrayList<Product> products = Product.getProductsWithCategory(fetchedProducts, id);
			// An empty category leaves whatever adapter is already set. For example, choosing a
			// category with no products keeps the previous list on screen.
			if (products.size() > 0) {
				if (featuredMode) {
					productListView.setAdapter(new FeaturedProductAdapter(this, products, getCurrency()));
				} else {
					productGridView.setAdapter(new AllProductAdapter(this, products, getCurrency()));
				}
			}
		}
	}

	/**
	 * Reorder products to make sure featured products always
	 * appear first.
	 */
	private ArrayList<Product> sortFeaturedFirst(ArrayList<Product> products) {
		// Stable split into featured and other products, each keeping its input order. For
		// example, [A, B*, C, D*] with * marking featured gives [B, D, A, C]. A null input returns
		// null.
		if (products != null) {
			ArrayList<Product> orderedProducts = new ArrayList<Product>(products.size());
			ArrayList<Product> nonFeaturedList = new ArrayList<Product>();
			for (int i = 0; i < products.size(); i++) {
				Product product = products.get(i);
				if (product.isFeatured()) {
					orderedProducts.add(product);
				} else {
					nonFeaturedList.add(product);
				}
			}
			/** Add the non-featured products to the end of the list */
			orderedProducts.addAll(nonFeaturedList);
			return orderedProducts;
		}
		return null;
	}

	/** Show the featured or the all products view for the current mode */
	private void showProductsForMode() {
		if (featuredMode) {
			showFeaturedProducts();
		} else {
			showAllProducts();
		}
	}

	/** Show the selected country in the country drop down */
	private void showSelectedCountry() {
		if (getCountry() != null) {
			StringBuilder shippingToBuilder = new StringBuilder(getResources().getString(R.string.shipping_to_drop_down));
			// Appends the country name upper-cased with the default locale after the localized
			// drop-down label.
			shippingToBuilder.append(" ").append(getCountry().getName().toUpperCase(Locale.getDefault()));
			countryDropDownText.setText(shippingToBuilder.toString());
			countryDropDownText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_caret_white, 0);
		}
	}

	/** Remove the cart after 30 days */
	private void clearExpiredCart() {
		// When cart_change_date was never stored the default is the current time, so a cart with
		// no date never counts as expired.
		long lastCartDate = getAppPrefs().getLong("cart_change_date", Calendar.getInstance().getTimeInMillis());
		if (Calendar.getInstance().getTimeInMillis() > (lastCartDate + Constants.NUMBER_OF_MILIS_IN_30_DAYS)) {
			// Reset the shopping cart to none if it has been stored for more
			// than 30 days
			getShoppingCart().getItems().clear();
			// Saves the emptied cart and refreshes the badge so the cleared cart is shown.
			syncShoppingCart();
			updateCartBadge();
		}
	}

	private void refreshProductViews() {

		notifyCurrencyChanged();

		if (featuredMode) {
			// A null adapter or the mode's own adapter type is rebuilt. A SearchProductAdapter in
			// the ListView fails the check, so an open search is not replaced in featured mode.
			if (productListView.getAdapter() == null || productListView.getAdapter() instanceof FeaturedProductAdapter) {
				showFeaturedProducts();
			}
		} else {
			if (productGridView.getAdapter() == null || productGridView.getAdapter() instanceof AllProductAdapter) {
				showAllProducts();
			}
		}
		// The flag stays set until a RESULT_OK from the video or a country choice clears it, so
		// the video plays after each refresh until then.
		if (getAppPrefs().getBoolean("play_video", false)) {
			playHelpVideo();
		}
	}

	public ActivityFeaturedProducts() {
		// Set in the constructor so the flag is already true before any lifecycle method of the
		// base class runs.
		hasSideMenu = true;
	}

	/**
	 * Sets the product id from the app to -1 before starting an intent for
	 * product details activity.
	 */
	public void openProduct(Product product) {
		// Resets the product id held by PIO to -1 before the details launch, then passes the
		// tapped product id as PRODUCT_ID.
		PIO.setProductIdFromApp(-1);
		Intent intent = new Intent();
		intent.putExtra("PRODUCT_ID", product.getId());
		PIOActivity.startOrSkipProductDetails(ActivityFeaturedProducts.this, intent);
	}

	public boolean isShowingFeatured() {
		return featuredMode;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		/** Returns from the help video */
			case Constants.REQUEST_VIDEO_PLAYBACK:
				// Any other result leaves play_video true, so the video starts again on the next
				// refresh.
				if (resultCode == RESULT_OK) {
					/** Don't play the help video again */
					getAppPrefs().edit().putBoolean("play_video", false).commit();
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the innermost state first: search, then the category menu. In all-products
		// mode it returns to featured; the screen is left only from featured mode.
		if (searchField.isShown()) {
			onClickClose(null);
		} else if (dropDownMenu.isShown()) {
			onClickDropDownMenu(null);
		} else if (featuredMode) {
			super.onBackPressed();
		} else {
			// Switch back to featured products back button clicked.
			onClickToggleFeaturedAllProducts(null);
		}
	}

	/** Closes the search and restores the featured/all product list */
	public void onClickClose(View v) {
		searchField.setVisibility(View.GONE);
		findViewById(R.id.imageview_close).setVisibility(View.GONE);
		findViewById(R.id.imageview_toggle_featured_all_products).setVisibility(View.VISIBLE);
		findViewById(R.id.relativelayout_product_categories_filter).setVisibility(View.VISIBLE);
		// onClickSearch showed the ListView in grid mode, so the grid is brought back here.
		if (!featuredMode) {
			productListView.setVisibility(View.GONE);
			productGridView.setVisibility(View.VISIBLE);
		}
		// Clear the search string.
		searchField.setText("");
		// Dismiss the keyboard
		AppUtils.hideKeyboard(this, searchField);
		if (featuredMode) {
			// Restores the divider height that search reduced to 2.
			productListView.setAdapter(featuredAdapter);
			productListView.setDividerHeight(5);
		} else {
			productGridView.setAdapter(allProductsAdapter);
		}
		// The chosen category stays applied.
		loadCategory(selectedCategoryId);
	}

	/** Show a list of product categories to choose from. */
	public void onClickDropDownMenu(View v) {
		// The category views are built once, the first time the menu opens with categories
		// present. The child-count check prevents duplicate rows. If productCategories is still
		// null the tap does nothing.
		if (!dropDownMenu.isShown()) {
			if (productCategories != null) {
				if (dropDownMenu.getChildCount() == 0) {
					for (int i = 0; i < productCategories.size(); i++) {
						TextView category = new TextView(this);
						category.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						category.setClickable(true);
						/** The first item gets no top padding */
						if (i == 0) {
							// Padding is in pixels; only the first row drops its top padding.
							category.setPadding(10, 0, 10, 10);
						} else {
							category.setPadding(10, 10, 10, 10);
						}
						category.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
						category.setTextColor(Color.rgb(34, 34, 34));
						category.setBackgroundResource(R.drawable.bg_selector_white);
						category.setOnClickListener(categoryClickListener);
						// categoryClickListener casts this tag back to Integer to get the selected
						// id.
						category.setTag(productCategories.get(i).getId());
						category.setText(productCategories.get(i).getName());
						dropDownMenu.addView(category);
					}
				}
				AppUtils.fadeIn(this, dropDownMenu);
				// The full-screen catcher lets onClickOutsideDropDownMenu close the menu on a tap
				// elsewhere.
				outsideDropDownView.setVisibility(View.VISIBLE);
			}
		} else {
			AppUtils.fadeOut(this, dropDownMenu);
			outsideDropDownView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClickHelp(View v) {
		playHelpVideo();
	}

	public void onClickOutsideDropDownMenu(View v) {
		AppUtils.fadeOut(this, dropDownMenu);
		outsideDropDownView.setVisibility(View.GONE);
	}

	/** Toggle to show the searchable list, a EditText */
	public void onClickSearch(View v) {
		if (!searchField.isShown()) {
			findViewById(R.id.relativelayout_product_categories_filter).setVisibility(View.GONE);
			findViewById(R.id.imageview_toggle_featured_all_products).setVisibility(View.GONE);
			// Search always runs in the ListView over fetchedProducts, ignoring the selected
			// category. The empty filter fills it with every product.
			productListView.setAdapter(new SearchProductAdapter(this, fetchedProducts,
					Color.rgb(34, 34, 34)));
			productListView.setDividerHeight(2);
			((SearchProductAdapter) productListView.getAdapter()).getFilter().filter("");
			// In grid mode the ListView is shown in place of the grid for the search; onClickClose
			// swaps them back.
			if (!featuredMode) {
				productGridView.setVisibility(View.GONE);
				productListView.setVisibility(View.VISIBLE);
			}
			searchField.setVisibility(View.VISIBLE);
			findViewById(R.id.imageview_close).setVisibility(View.VISIBLE);

			// Hide the dropdown menu
			AppUtils.fadeOut(this, dropDownMenu);
			outsideDropDownView.setVisibility(View.GONE);
			// Show the keyboard
			searchField.requestFocus();
			// Focus is requested first so the soft keyboard opens for the search field.
			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.showSoftInput(searchField, 0);
		}
	}

	/** Toggles the featured/all list */
	public void onClickToggleFeaturedAllProducts(View v) {
		/** Toggle the featured mode boolean */
		featuredMode = !featuredMode;
		/** Open appropriate view */
		showProductsForMode();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_featured_products);

		outsideDropDownView = findViewById(R.id.outside_drop_down_menu);
		dropDownMenu = (LinearLayout) findViewById(R.id.drop_down_menu);
		countryDropDown = (LinearLayout) findViewById(R.id.layout_country_drop_down);
		countryDropDownText = (TextView) findViewById(R.id.textview_country_drop_down);
		toggleImage = (ImageView) findViewById(R.id.imageview_toggle_featured_all_products);
		// featured mode unless the intent asks for all products
		featuredMode = !getIntent().getBooleanExtra("SHOW_ALL_PRODUCTS",
				false);
		//Check for the statusbar/actionbar style and hide/show components
		if (PIO.isThreeButtonsBarStyle()) {
			View toplayout = findViewById(R.id.layout_back_button);
			toplayout.setOnClickListener(this);
			toplayout.setVisibility(View.VISIBLE);
			// Set custom top left logo image.
			if (PIO.getApplicationIconId() != 0) {
				ImageView logo = (ImageView) findViewById(R.id.imageview_top_left_logo);
				if (logo != null) {
					logo.setImageResource(PIO.getApplicationIconId());
				}
			}
		}
		if (PIO.isSideMenuEnabled()) {
			if (PIO.isRightSideMenu()) {
				View toplayout = findViewById(R.id.imageview_menu_right);
				toplayout.setOnClickListener(this);
				toplayout.setVisibility(View.VISIBLE);
			} else {
				View toplayout = findViewById(R.id.imageview_menu);
				toplayout.setOnClickListener(this);
				toplayout.setVisibility(View.VISIBLE);
			}
		}

		//show country drop down in featured products
		if (PIO.isCountryOnFeaturedProducts()) {
			showSelectedCountry();
			countryDropDown.setVisibility(View.VISIBLE);
		} else {
			countryDropDown.setVisibility(View.GONE);

		}
		searchField = (EditText) findViewById(R.id.edittext_search);

		//Hide the categories bar if configured
		if (PIO.isHideCategorySearchBar()) {
			findViewById(R.id.layout_categories).setVisibility(View.GONE);
		}

		// The database must be ready before onResume loads products.
		if (!isDbInitialized()) {
			initDatabase();
		}

		productListView = (ListView) findViewById(R.id.listview_product);
		productListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position refers to whatever adapter is set now, which may be the search
				// adapter.
				Product product = (Product) productListView.getAdapter().getItem(position);
				openProduct(product);
				// clear search text, if search field is in focus.
				if (productListView.getAdapter() instanceof SearchProductAdapter) {
					// Clearing the text re-runs the search filter with an empty string through the
					// watcher below.
					searchField.setText("");
				}
			}

		});

		productGridView = (GridView) findViewById(R.id.gridview_product);
		productGridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Product product = (Product) productGridView.getAdapter().getItem(position);
				openProduct(product);
			}
		});

		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only a search adapter is filtered, so text changes made while search is closed,
				// such as onClickClose clearing it, filter nothing.
				if (productListView != null && productListView.getAdapter() != null
						&& productListView.getAdapter() instanceof SearchProductAdapter) {
					((SearchProductAdapter) productListView.getAdapter()).getFilter().filter(s);
				}
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new extras. For example, in featured mode an intent
		// with SHOW_ALL_PRODUCTS true gives false, which differs from true, so the mode toggles.
		setIntent(intent);
		// featured mode unless the intent asks for all products
		if (featuredMode != !getIntent().getBooleanExtra(
				"SHOW_ALL_PRODUCTS", false)) {
			// Switched featured and all products mode.
			onClickToggleFeaturedAllProducts(null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean refreshAdapters = true;

		// With a non-empty cache, adapters are built only if the current mode's view has none yet;
		// otherwise just the screen is tracked.
		if (cachedProducts != null && !cachedProducts.isEmpty()) {

			/** Only load the list when no adapter is set yet. */
			if (featuredMode) {
				if (productListView.getAdapter() != null) {
					refreshAdapters = false;
				}
			} else {
				if (productGridView.getAdapter() != null) {
					refreshAdapters = false;
				}
			}

			if (refreshAdapters) {
				/** Load the adapters. */
				refreshProductViews();
			} else {
				if (featuredMode) {
					AnalyticsTracker.getInstance(this).trackScreen("Featured Products");
				} else {
					AnalyticsTracker.getInstance(this).trackScreen("All Products");
				}
			}
		} else {
			showProgress();
			// With an empty cache, products load off the UI thread. Sorting, dismissing the
			// progress view and building adapters happen back on the UI thread.
			AppUtils.startThread(new Runnable() {
				@Override
				public void run() {
					loadProducts();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showSelectedCountry();
							if (fetchedProducts != null) {
								// If fetchedProducts is null, cachedProducts keeps its old value
								// while refreshProductViews still runs.
								cachedProducts = sortFeaturedFirst(fetchedProducts);
							}
							dismissProgress();
							refreshProductViews();
						};
					});
				}
			});
		}
		// Runs on every resume and does not wait for the background product load.
		clearExpiredCart();
	}
}
