/*
 * Lets the user pick a color and, for case products, a matte or glossy style, then returns the
 * choice to the calling activity. onResume calls loadData, which checks the intent's product id
 * and variant SKU and then runs two batched requests that fill product, productVariants and
 * selectedVariant. When the batch succeeds, showLoadedData marks the color and style passed in and
 * sets the price title. Each color or style click updates the shared fields selectedColor,
 * caseStyle and selectedVariant and then calls returnSelectionIfComplete, which finishes with a
 * result once both a color and a style are set. onCreate must bind the icons and resources before
 * any of this runs, and onPause cancels a batch that is still running.
 */
package print.io;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import print.io.beans.CaseStyle;
import print.io.beans.ConvertedCurrency;
import print.io.beans.Product;
import print.io.beans.ProductVariants;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductVariant;

import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.BatchFetchCallback;
import unnamed.ColorPickerDialog;
import unnamed.DialogUtil;
import unnamed.InformationDialog;
import unnamed.Logger;
import unnamed.PriceFormatter;
import unnamed.RequestCallback;
import unnamed.RestRequests;
import unnamed.StringUtils;

public class ActivityCaseColorStyle extends ActivitySideMenu {

	static final Logger logger = new Logger(ActivityCaseColorStyle.class);

	/**
	 * Kept in a field so the picker's selection listener can dismiss the same dialog it was
	 * created with.
	 */
	private ColorPickerDialog colorPickerDialog;

	/**
	 * Set in onCreate; resetColorIcons, showLoadedData and every click handler read it, so they
	 * rely on onCreate having run first.
	 */
	private Resources resources;
	/**
	 * -2 means no color chosen yet, and returnSelectionIfComplete treats it as an incomplete selection.
	 * -1 is a real color: onClickWhite assigns it.
	 */
	private int selectedColor = -2;
	/**
	 * Null means no style chosen yet, and returnSelectionIfComplete treats that as incomplete.
	 * showLoadedData sets it from the intent, or forces matte for products that have no style
	 * step.
	 */
	private CaseStyle caseStyle = null;
	/**
	 * Starts as the variant whose SKU came in the intent. Style clicks may swap it for another
	 * variant of the same model, and its SKU is what the result returns.
	 */
	ProductVariant selectedVariant = null;
	/**
	 * Holds every variant of the product so selectVariantByCaseStyle can search them.
	 * showLoadedData clears it for blankets, shower curtains and throw pillows.
	 */
	ProductVariants productVariants = null;
	/**
	 * Kept so onPause can cancel the batch while its requests are still running.
	 */
	BatchFetchCallback batchTask;
	Product product = null;
	/**
	 * Set only in the batch's onSuccess, after both fetched objects are present; until then each
	 * resume fetches again.
	 */
	boolean dataLoaded;
	/**
	 * Formatted price string. For non-case products it is set from the intent and may later be
	 * replaced by the converted amount.
	 */
	private String price;


	/**
	 * Bound in onCreate. resetColorIcons gives each icon its plain drawable, and the chosen icon
	 * then gets the matching border drawable.
	 */
	private ImageView whiteCaseIcon;
	private ImageView grayCaseIcon;
	private ImageView blackCaseIcon;
	private ImageView purpleCaseIcon;
	private ImageView greenLightCaseIcon;
	private ImageView blueLightCaseIcon;
	private ImageView yellowLightCaseIcon;
	private ImageView orangeCaseIcon;
	private ImageView blueCaseIcon;
	private ImageView redLightCaseIcon;
	private ImageView yellowCaseIcon;
	private ImageView redDarkCaseIcon;
	private ImageView greenCaseIcon;
	private ImageView blueDarkCaseIcon;
	/**
	 * Bound to image_view_plus_dummy, while the picker callback paints the background of the
	 * separate view image_view_plus.
	 */
	private ImageView plusCaseIcon;

    /*
     * Hides the case style step.
     */
	private void hideCaseStyleStep() {
		// The heading, the style layout and view_dummy_3 are hidden and shown together;
		// showCaseStyleStep reverses exactly these three.
		findViewById(R.id.textview_step_4).setVisibility(View.GONE);
		findViewById(R.id.linearLayoutForCaseStyle)
				.setVisibility(View.GONE);
		findViewById(R.id.view_dummy_3).setVisibility(View.GONE);
	}

    /*
     * Shows the case style step.
     */
	private void showCaseStyleStep() {
		findViewById(R.id.textview_step_4).setVisibility(View.VISIBLE);
		findViewById(R.id.linearLayoutForCaseStyle).setVisibility(
				View.VISIBLE);
		findViewById(R.id.view_dummy_3).setVisibility(View.VISIBLE);
	}

    /*
     * Resets all color icons to their unselected state.
     */
	private void resetColorIcons() {
		// Every color handler, including the plus handler, calls this first, so only the icon
		// clicked afterwards keeps a border drawable.
		whiteCaseIcon
				.setImageDrawable(resources.getDrawable(R.drawable.icon_case_white));

		grayCaseIcon
				.setImageDrawable(resources.getDrawable(R.drawable.icon_case_gray));

		blackCaseIcon
				.setImageDrawable(resources.getDrawable(R.drawable.icon_case_black));

		purpleCaseIcon
				.setImageDrawable(resources.getDrawable(R.drawable.icon_case_purple));

		greenLightCaseIcon
				.setImageDrawable(resources.getDrawable(R.drawable.icon_case_green_light));

		blueLightCaseIcon
				.setImageDrawable(resources.getDrawable(R.drawable.icon_case_blue_light));

		yellowLightCaseIcon
				.setImageDrawable(resources.getDrawable(R.drawable.icon_case_yellow_light));

		orangeCaseIcon
				.setImageDrawable(resources.getDrawable(R.drawable.icon_case_orange));

		blueCaseIcon
				.setImageDrawable(resources.getDrawable(R.drawable.icon_case_blue));

		redLightCaseIcon
				.setImageDrawable(resources.getDrawable(R.drawable.icon_case_red_light));

		yellowCaseIcon
				.setImageDrawable(resources.getDrawable(R.drawable.icon_case_yellow));

		redDarkCaseIcon
				.setImageDrawable(resources.getDrawable(R.drawable.icon_case_red_dark));

		greenCaseIcon
				.setImageDrawable(resources.getDrawable(R.drawable.icon_case_green));

		blueDarkCaseIcon
				.setImageDrawable(resources.getDrawable(R.drawable.icon_case_blue_dark));

		plusCaseIcon
				.setImageDrawable(resources.getDrawable(R.drawable.icon_case_add));
	}

	/**
	 * Method for changing the variant for new caseStyle.
	 */
	private void selectVariantByCaseStyle(String caseStyleName) {

		// The model option name depends on the product: "Tablet Model for Case" for tablet cases
		// and "Phone Model for Case" for every other id.
		String theModelName = null;
		String modelName = product.getId() == PublicConstants.ProductIds.TABLET_CASES ? "Tablet Model for Case"
				: "Phone Model for Case";

		// Takes the model value from the current variant; if no option has that name, theModelName
		// stays null and the search below is skipped.
		for (Option opt : selectedVariant.getOptions()) {
			if (opt.getName().equalsIgnoreCase(modelName)) {
				theModelName = opt.getValue();

				break;
			}
		}

		// Also skipped when productVariants is null, which showLoadedData arranges for blankets,
		// shower curtains and throw pillows.
		if (productVariants != null && theModelName != null) {
			ArrayList<ProductVariant> productVariant = productVariants
					.getProductVariants();
			if (productVariant != null) {

				for (ProductVariant variant : productVariant) {

					// A variant is rejected only when its model or Case Style option holds a
					// different value (compared case-insensitively); options with other names are
					// ignored. Example: the current model is "X" and the argument is "Glossy", so
					// the first variant with model "X" and style "Glossy" wins. If none matches,
					// selectedVariant stays as it was.
					boolean valid = true;
					for (Option option : variant.getOptions()) {
						if (option.getName().equalsIgnoreCase(modelName)) {
							if (!option.getValue().equalsIgnoreCase(
									theModelName)) {
								valid = false;
								break;
							}
						}
						else if (option.getName().equalsIgnoreCase(
								"Case Style")) {
							if (!option.getValue().equalsIgnoreCase(
									caseStyleName)) {
								valid = false;
								break;
							}
						}
					}
					if (valid) {
						selectedVariant = variant;
						break;
					}
				}
			}
		}
	}


	/**
	 * Load product, variant and related settings...
	 */
	private void loadData() {
		// Do not reload data if already loaded.
		if (dataLoaded) {
			return;
		}

		// Everything in the Runnable goes through AppUtils.startThread; the intent checks and the
		// request setup happen inside it.
		AppUtils.startThread(new Runnable() {

			@Override
			public void run() {

				waitForLocaleLoad();

				// Validate product id
				final int productId = getIntent().getIntExtra(
						"PRODUCT_ID", -1);
				// A missing extra yields the default -1, so an absent id ends the activity before
				// any request is made.
				if (productId == -1) {
					logger.error("Product ID must be defined for this activity.");
					finish();
					return;
				}

				// Validate product variant sku
				final String sku = getIntent().getStringExtra(
						"PRODUCT_VARIANT_SKU");
				// A missing or empty SKU also ends the activity, since the starting variant could
				// not be found without it.
				if (StringUtils.isEmpty(sku)) {
					logger.error("Product variant SKU must be defined.");
					finish();
					return;
				}

				// Request data from server
				batchTask = new BatchFetchCallback(ActivityCaseColorStyle.this) {
					@Override
					public void onSuccess() {
						if (product == null || selectedVariant == null) {
							logger.error("Something was not fetched by batch API call.");
							return;
						}

						logger.info("Data fatched successfully.");
						dataLoaded = true;

						showLoadedData();
					}

					@Override
					public void onFailure() {
						// A failed batch ends the activity without setting a result.
						finish();
					}
				};

				// Picks this product out of the full product list by id; a missing id leaves
				// product null, which onSuccess rejects.
				RestRequests.loadAllProducts(batchTask,
						ActivityCaseColorStyle.this, new RequestCallback<ArrayList<Product>>() {
							@Override
							public void onResult(ArrayList<Product> products) {
								product = Product.findById(products, productId);
							}
						});
				// Stores every variant for later style switches and picks the starting variant by
				// the intent's SKU.
				RestRequests.loadProductVariants(productId, batchTask,
						ActivityCaseColorStyle.this,
						new RequestCallback<ProductVariants>() {
							@Override
							public void onResult(ProductVariants allVariants) {
								productVariants = allVariants;
								selectedVariant = ProductVariant.findBySku(
										allVariants.getProductVariants(), sku);
							}
						});
				// Started only after both requests are registered with batchTask, so onSuccess
				// sees the results of both callbacks.
				batchTask.execute();
			}
		});
	}

	/**
	 * Load data depending on product
	 */
	final void showLoadedData() {
		// Called from the batch's onSuccess once product and selectedVariant are known to be
		// non-null.
		AnalyticsTracker.getInstance(this)
						.trackScreen("Case Color Style:" +
								product.getName());

		// Defaults: -2 leaves the color unchosen, and -1 is passed to CaseStyle.findByCode when no
		// style code was sent.
		selectedColor = getIntent().getExtras().getInt("selected_color", -2);
		caseStyle = CaseStyle.findByCode(getIntent().getExtras().getInt(
				"selected_material_type", -1));

		int productId = product.getId();

		// For blankets, shower curtains and throw pillows the style step is hidden and caseStyle
		// is forced to matte. A color pick alone then completes the selection in
		// returnSelectionIfComplete.
		if (productId == PublicConstants.ProductIds.WOVEN_BLANKETS) {
			hideCaseStyleStep();
			Spanned spannedDescription = Html.fromHtml(getResources().getString(
					R.string.step_3_choose_background_border));
			((TextView) findViewById(R.id.textview_step_3))
					.setText(spannedDescription);
			caseStyle = CaseStyle.CASE_MATTE;

		} else if (productId == PublicConstants.ProductIds.FLEECE_BLANKETS) {
			hideCaseStyleStep();
			Spanned spannedDescription = Html.fromHtml(getResources().getString(
					R.string.step_3_choose_background_border));
			((TextView) findViewById(R.id.textview_step_3))
					.setText(spannedDescription);
			caseStyle = CaseStyle.CASE_MATTE;

		} else if (productId == PublicConstants.ProductIds.SHOWER_CURTAINS
				|| productId == PublicConstants.ProductIds.THROW_PILLOWS) {
			hideCaseStyleStep();

			if (product.getId() == PublicConstants.ProductIds.SHOWER_CURTAINS) {
				Spanned spannedDescription = Html.fromHtml(getResources().getString(
						R.string.step_2_choose_background_border));
				((TextView) findViewById(R.id.textview_step_3))
						.setText(spannedDescription);
			} else {
				Spanned spannedDescription = Html.fromHtml(getResources().getString(
						R.string.step_4_throw_pillow));
				((TextView) findViewById(R.id.textview_step_3))
						.setText(spannedDescription);
			}

			caseStyle = CaseStyle.CASE_MATTE;

		} else {
			// Case products show the product's own formatted price; the four products above take
			// their price from the intent further down.
			setTitleText(product.getPriceInfo().getFormattedPrice());
		}

		// For these four products the title uses the intent's price. productVariants is then
		// cleared, so selectVariantByCaseStyle leaves selectedVariant unchanged for them.
		if (product.getId() == PublicConstants.ProductIds.FLEECE_BLANKETS
				|| product.getId() == PublicConstants.ProductIds.WOVEN_BLANKETS
				|| product.getId() == PublicConstants.ProductIds.SHOWER_CURTAINS
				|| product.getId() == PublicConstants.ProductIds.THROW_PILLOWS) {

			// Default price value is one that has come with intent...
			String currency = getIntent().getStringExtra(
					"selected_canvas_price_currency_code");
			
			/**
			 * Override the price with the converted one in case the currency
			 * differs.
			 */
			if (currency == null
					|| currency.equalsIgnoreCase(getCurrency().getCode())) {

				// With no currency code, or one equal to the current currency, the intent price is
				// shown without conversion.
				price = PriceFormatter
						.formatAmount(getIntent()
								.getDoubleExtra("selected_canvas_price", 0));
				// Example: intent code "usd" with current currency "USD" matches
				// case-insensitively, so the intent amount is shown as is.
				setTitleText(getCurrency().format(price));

			} else {

				// The intent amount is formatted and sent to convertCurrency from the intent's
				// currency to the current one. The title is set only when the callback returns,
				// with the converted amount.
				price = PriceFormatter
						.formatAmount(getIntent()
								.getDoubleExtra("selected_canvas_price", 0));
				RestRequests.convertCurrency(currency, getCurrency().getCode(),
						price, this, new RequestCallback<ConvertedCurrency>() {
							@Override
							public void onResult(ConvertedCurrency result) {
								price = PriceFormatter.formatAmount(result.getPrice());

								// The callback checks the same four product ids again before
								// writing the title.
								if (product.getId() == PublicConstants.ProductIds.FLEECE_BLANKETS
										|| product.getId() == PublicConstants.ProductIds.WOVEN_BLANKETS
										|| product.getId() == PublicConstants.ProductIds.SHOWER_CURTAINS
										|| product.getId() == PublicConstants.ProductIds.THROW_PILLOWS) {
									setTitleText(getCurrency().format(price));
								}
							}

						});
			}

			// Reset variants data structure...
			productVariants = null;
		}

		// Maps the incoming color back to the icon whose click handler assigns the same value and
		// gives it the border drawable. -2 marks nothing, and any value without a case, such as
		// one from the custom picker, marks the plus icon.
		switch (selectedColor) {

		case Color.BLACK: {

			blackCaseIcon
					.setImageDrawable(resources.getDrawable(R.drawable.icon_case_black_border));
			break;
		}

		case -16744003: {

			blueDarkCaseIcon
					.setImageDrawable(resources.getDrawable(R.drawable.icon_case_blue_dark_border));
			break;
		}

		case -15030339: {

			blueCaseIcon
					.setImageDrawable(resources.getDrawable(R.drawable.icon_case_blue_border));
			break;
		}

		case -15024996: {

			greenLightCaseIcon
					.setImageDrawable(resources.getDrawable(R.drawable.icon_case_green_light_border));
			break;
		}

		case -15024848: {
			greenCaseIcon
					.setImageDrawable(resources.getDrawable(R.drawable.icon_case_green_border));
			break;
		}

		case -14507811: {
			blueLightCaseIcon
					.setImageDrawable(resources.getDrawable(R.drawable.icon_case_blue_light_border));
			break;
		}

		case -10920602: {
			grayCaseIcon
					.setImageDrawable(resources.getDrawable(R.drawable.icon_case_gray_border));
			break;
		}

		case -10261850: {
			purpleCaseIcon
					.setImageDrawable(resources.getDrawable(R.drawable.icon_case_purple_border));
			break;
		}

		case -4374460: {
			redDarkCaseIcon
					.setImageDrawable(resources.getDrawable(R.drawable.icon_case_red_dark_border));
			break;
		}

		case -2521980: {
			redLightCaseIcon
					.setImageDrawable(resources.getDrawable(R.drawable.icon_case_red_light_border));
			break;
		}

		case -2504849: {
			yellowCaseIcon
					.setImageDrawable(resources.getDrawable(R.drawable.icon_case_yellow_border));
			break;
		}

		case -224206: {
			orangeCaseIcon
					.setImageDrawable(resources.getDrawable(R.drawable.icon_case_orange_border));
			break;
		}

		case -75470: {
			yellowLightCaseIcon
					.setImageDrawable(resources.getDrawable(R.drawable.icon_case_yellow_light_border));
			break;
		}

		// -2 is the "no color" sentinel, so no icon is marked.
		case -2: {
			break;
		}

		case Color.WHITE: {
			whiteCaseIcon
					.setImageDrawable(resources.getDrawable(R.drawable.icon_case_white_border));
			break;

		}

		default: {
			plusCaseIcon
					.setImageDrawable(resources.getDrawable(R.drawable.icon_case_add_border));

			break;
		}
		}

		// Mirrors the style chosen earlier so the matching style label shows its bordered
		// drawable. A new case design has no style yet.
		if (caseStyle != null) switch (caseStyle) {
		case CASE_MATTE:

			((TextView) findViewById(R.id.textview_matte))
					.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.bg_matte_border, 0, 0);
			((TextView) findViewById(R.id.textview_glossy))
					.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.bg_glossy, 0, 0);
			break;

		case CASE_GLOSSY:

			((TextView) findViewById(R.id.textview_glossy))
					.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.bg_glossy_border, 0, 0);
			((TextView) findViewById(R.id.textview_matte))
					.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.bg_matte, 0, 0);
			break;

		default:
			break;
		}
	}

	/**
	 * Returns the selection once color and style are chosen; otherwise, in step
	 * by step mode, shows the case style step.
	 */
	public void returnSelectionIfComplete() {
		// Example: a phone case in step-by-step mode where Black is tapped first. caseStyle is
		// still null, so the style step hidden in onCreate appears, and tapping Matte then
		// completes. For blankets, curtains and pillows caseStyle is already matte, so one color
		// tap completes.
		if ((selectedColor == -2 || caseStyle == null)) {
			if (PIO.isStepByStep()) {
				showCaseStyleStep();
			}
		} else {
			// The result carries the color int, the style code and the SKU of selectedVariant,
			// which a style click may have changed from the SKU that came in.
			Intent returnIntent = new Intent();
			returnIntent.putExtra("selected_color", selectedColor);
			returnIntent.putExtra("selected_material_type", caseStyle.getCode());
			returnIntent.putExtra("PRODUCT_VARIANT_SKU", selectedVariant.getSku());

			setResult(RESULT_OK, returnIntent);
            finish();
            // Uses the same slide animation as onBackPressed, so leaving looks the same either
            // way.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Routes the layout's back button through onBackPressed so it gets the same animation.
	 */
	public void onClickBack(View view) {
		onBackPressed();
	}

	/**
	 * Each fixed-color handler follows this pattern. The value assigned must match a case in
	 * showLoadedData's switch, or reopening with that color would mark the plus icon instead.
	 */
	public void onClickBlack(View view) {
		resetColorIcons();
		((ImageView) view)
				.setImageDrawable(resources.getDrawable(R.drawable.icon_case_black_border));
		selectedColor = Color.BLACK;

		returnSelectionIfComplete();
	}

	public void onClickBlue(View view) {
		resetColorIcons();
		((ImageView) view)
				.setImageDrawable(resources.getDrawable(R.drawable.icon_case_blue_border));
		selectedColor = -15030339;

		returnSelectionIfComplete();

	}

	public void onClickBlueDark(View view) {
		resetColorIcons();
		((ImageView) view)
				.setImageDrawable(resources.getDrawable(R.drawable.icon_case_blue_dark_border));
		selectedColor = -16744003;

		returnSelectionIfComplete();

	}

	public void onClickBlueLight(View view) {
		resetColorIcons();
		((ImageView) view)
				.setImageDrawable(resources.getDrawable(R.drawable.icon_case_blue_light_border));
		selectedColor = -14507811;

		returnSelectionIfComplete();

	}

	/**
	 * Updates both style labels and sets the style before the variant check, so
	 * returnSelectionIfComplete sees the new style.
	 */
	public void onClickGlossy(View view) {
		((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.bg_glossy_border, 0, 0);
		((TextView) findViewById(R.id.textview_matte))
				.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bg_matte,
						0, 0);
		caseStyle = CaseStyle.CASE_GLOSSY;

		// Let's update selected variant according to new setting.
		boolean selectionShouldBeUpdated = false;
		// Searches for a new variant only when the current variant's Case Style option holds some
		// other value. A variant without that option keeps the flag false and stays selected.
		for (Option opt : selectedVariant.getOptions()) {
			if (opt.getName().equalsIgnoreCase("Case Style")) {
				if (!opt.getValue().equalsIgnoreCase("Glossy")) {
					selectionShouldBeUpdated = true;
					break;
				}
			}
		}
		if (selectionShouldBeUpdated) {
			selectVariantByCaseStyle("Glossy");
		}

		returnSelectionIfComplete();

	}

	public void onClickGray(View view) {
		resetColorIcons();
		((ImageView) view)
				.setImageDrawable(resources.getDrawable(R.drawable.icon_case_gray_border));
		selectedColor = -10920602;

		returnSelectionIfComplete();

	}

	public void onClickGreen(View view) {
		resetColorIcons();
		((ImageView) view)
				.setImageDrawable(resources.getDrawable(R.drawable.icon_case_green_border));
		selectedColor = -15024848;

		returnSelectionIfComplete();

	}

	public void onClickGreenLight(View view) {
		resetColorIcons();
		((ImageView) view)
				.setImageDrawable(resources.getDrawable(R.drawable.icon_case_green_light_border));
		selectedColor = -15024996;

		returnSelectionIfComplete();

	}

	/**
	 * Instruction for picking the color
	 */
	@Override
	public void onClickHelp(View v) {
		// Product ids not listed below leave text null when it is passed to showHelpDialog.
		String text = null;
		String title = getString(R.string.select_color_title);

		// Help waits for the product, since its id selects the text.
		if (product == null) {
			// Before the batch has filled product, the tap does nothing.
			return;
		}
		int productId = product.getId();

		if (productId == PublicConstants.ProductIds.TABLET_CASES) {
			text = getString(R.string.help_product_tablet_cases_3_4);

		} else if (productId == PublicConstants.ProductIds.PHONE_CASES) {
			text = getString(R.string.help_product_phone_case_3_4);

		} else if (productId == PublicConstants.ProductIds.WOVEN_BLANKETS) {
			text = getString(R.string.help_product_woven_blanket_3_4);

		} else if (productId == PublicConstants.ProductIds.SHOWER_CURTAINS) {
			text = getString(R.string.help_product_shower_curtain_3_4);

		} else if (productId == PublicConstants.ProductIds.ACRYLIC_BLOCKS) {
			text = getString(R.string.help_product_acrilic_block_3_4);

		}else if (productId == PublicConstants.ProductIds.FLEECE_BLANKETS) {
			text = getString(R.string.help_product_fleece_blanket_1_2);

		}else if (productId == PublicConstants.ProductIds.THROW_PILLOWS) {
			text = getString(R.string.help_select_color_throw_pillow);

		}

		DialogUtil.showHelpDialog(this, text, title);
	}

	/**
	 * Mirrors onClickGlossy with the roles of the two labels swapped and "Matte" as the style
	 * value.
	 */
	public void onClickMatte(View view) {
		((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.bg_matte_border, 0, 0);
		((TextView) findViewById(R.id.textview_glossy))
				.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.bg_glossy, 0, 0);
		caseStyle = CaseStyle.CASE_MATTE;

		// Let's update selected variant according to new setting.
		boolean selectionShouldBeUpdated = false;
		for (Option opt : selectedVariant.getOptions()) {
			if (opt.getName().equalsIgnoreCase("Case Style")) {
				if (!opt.getValue().equalsIgnoreCase("Matte")) {
					selectionShouldBeUpdated = true;
					break;
				}
			}
		}
		if (selectionShouldBeUpdated) {
			selectVariantByCaseStyle("Matte");
		}

		returnSelectionIfComplete();

	}

	public void onClickOrange(View view) {
		resetColorIcons();
		((ImageView) view)
				.setImageDrawable(resources.getDrawable(R.drawable.icon_case_orange_border));
		selectedColor = -224206;

		returnSelectionIfComplete();

	}

	/**
	 * Marks the plus icon, then shows an instruction dialog; the color picker opens only after
	 * that dialog is dismissed.
	 */
	public void onClickPlus(View view) {
		resetColorIcons();

		((ImageView) view)
				.setImageDrawable(resources.getDrawable(R.drawable.icon_case_add_border));

		DialogUtil.showInformationDialog(
				this,
				getString(R.string.drag_finger_to_select_color),
				getString(R.string.custom_color_instructions),
				new InformationDialog.OnDismissListener() {

					@Override
					public void onDismissed() {

						colorPickerDialog = new ColorPickerDialog(
								ActivityCaseColorStyle.this,
								new ColorPickerDialog.OnColorSelectedListener() {

									@Override
									public void onColorSelected(int color) {
										// The color is stored before the dialog is dismissed and
										// before returnSelectionIfComplete, which may finish the
										// activity.
										selectedColor = color;

										// The dialog is dismissed first, and then
										// returnSelectionIfComplete may finish the activity.
										if (colorPickerDialog != null) {
											colorPickerDialog.dismiss();
										}

										(findViewById(R.id.image_view_plus))
												.setBackgroundColor(color);

										returnSelectionIfComplete();

									}
								},
								Color.BLACK);
						// The window attributes are widened before show so the picker opens at
						// full size.
						colorPickerDialog.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
						colorPickerDialog.getWindow().getAttributes().height = LayoutParams.MATCH_PARENT;

						colorPickerDialog.show();

					}
				});

	}

	public void onClickPurple(View view) {
		resetColorIcons();
		((ImageView) view)
				.setImageDrawable(resources.getDrawable(R.drawable.icon_case_purple_border));
		selectedColor = -10261850;

		returnSelectionIfComplete();

	}

	public void onClickRedDark(View view) {
		resetColorIcons();
		((ImageView) view)
				.setImageDrawable(resources.getDrawable(R.drawable.icon_case_red_dark_border));
		selectedColor = -4374460;

		returnSelectionIfComplete();

	}

	public void onClickRedLight(View view) {
		resetColorIcons();
		((ImageView) view)
				.setImageDrawable(resources.getDrawable(R.drawable.icon_case_red_light_border));
		selectedColor = -2521980;

		returnSelectionIfComplete();

	}

	public void onClickWhite(View view) {
		resetColorIcons();

		((ImageView) view)
				.setImageDrawable(resources.getDrawable(R.drawable.icon_case_white_border));
		selectedColor = Color.WHITE;

		returnSelectionIfComplete();
	}

	public void onClickYellow(View view) {
		resetColorIcons();
		((ImageView) view)
				.setImageDrawable(resources.getDrawable(R.drawable.icon_case_yellow_border));
		selectedColor = -2504849;

		returnSelectionIfComplete();

	}

	public void onClickYellowLight(View view) {
		resetColorIcons();
		((ImageView) view)
				.setImageDrawable(resources.getDrawable(R.drawable.icon_case_yellow_light_border));
		selectedColor = -75470;

		returnSelectionIfComplete();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views and resources are bound here, before onResume's loadData can lead to
		// showLoadedData, which uses them.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_case_color_style);

		titleView = (TextView) findViewById(R.id.textview_price);

		whiteCaseIcon = (ImageView) findViewById(R.id.image_view_icon_case_white);
		grayCaseIcon = (ImageView) findViewById(R.id.image_view_icon_case_gray);
		blackCaseIcon = (ImageView) findViewById(R.id.image_view_icon_case_black);
		purpleCaseIcon = (ImageView) findViewById(R.id.image_view_icon_case_purple);
		greenLightCaseIcon = (ImageView) findViewById(R.id.image_view_icon_case_green_light);
		blueLightCaseIcon = (ImageView) findViewById(R.id.image_view_icon_case_blue_light);
		yellowLightCaseIcon = (ImageView) findViewById(R.id.image_view_icon_case_yellow_light);
		orangeCaseIcon = (ImageView) findViewById(R.id.image_view_icon_case_orange);
		blueCaseIcon = (ImageView) findViewById(R.id.image_view_icon_case_blue);
		redLightCaseIcon = (ImageView) findViewById(R.id.image_view_icon_case_red_light);
		yellowCaseIcon = (ImageView) findViewById(R.id.image_view_icon_case_yellow);
		redDarkCaseIcon = (ImageView) findViewById(R.id.image_view_icon_case_red_dark);
		greenCaseIcon = (ImageView) findViewById(R.id.image_view_icon_case_green);
		blueDarkCaseIcon = (ImageView) findViewById(R.id.image_view_icon_case_blue_dark);
		plusCaseIcon = (ImageView) findViewById(R.id.image_view_plus_dummy);

		resources = getResources();

		// In step-by-step mode the style step starts hidden; returnSelectionIfComplete reveals it
		// once a color is picked without a style.
		if (PIO.isStepByStep()) {
			hideCaseStyleStep();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// A cancelled batch never sets dataLoaded, so the loadData call in the next onResume
		// starts the fetch again from the beginning.
		if (batchTask != null && batchTask.isRunning()) {
			batchTask.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, and loadData returns early once data has loaded.
		loadData();
	}
}
