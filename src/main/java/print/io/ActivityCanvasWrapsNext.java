/*
 * Screen where the user picks a canvas wrap type or frame color, then a build option, for a
 * product whose id comes in the intent. On each resume, until a load succeeds, a background thread
 * fetches all products and this product's variants as one batch. It then shows a tile for each
 * variant that matches the shape and size options passed in from the earlier screen, and titles
 * the screen with the price passed along, converted if the currency differs. Tapping a tile loads
 * build info for its SKU and fills the grid. Tapping a grid item passes the variant, color and
 * option name on toward photo selection. The callbacks share state through fields: product,
 * productVariants, selectedVariant and buildInfo.
 */
package print.io;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import print.io.beans.ConvertedCurrency;
import print.io.beans.Product;
import print.io.beans.ProductVariants;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductBuildInfoResponse;
import print.io.beans.productvariants.ProductVariant;
import print.io.imageloader.MyImageView;

import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.BatchFetchCallback;
import unnamed.DialogUtil;
import unnamed.ImageLoader;
import unnamed.Logger;
import unnamed.OptionsAdapter;
import unnamed.PriceFormatter;
import unnamed.RequestCallback;
import unnamed.RestRequests;

/**
 * Activity for canvas wraps colors
 */

public class ActivityCanvasWrapsNext extends ActivitySideMenu {

    /**
     * Set by the products callback from the loaded list; onClickHelp checks it for null because it
     * is unset until the batch finishes.
     */
    Product product = null;
    ArrayList<ProductVariant> productVariants = null;

    static final Logger log = new Logger(ActivityCanvasWrapsNext.class);
    /**
     * A new batch is created on each load attempt; onPause cancels it while it is still running.
     */
    BatchFetchCallback batchRequest;
    /**
     * One listener shared by every variant tile; it reads the variant from the tile's tag.
     */
    View.OnClickListener variantClickListener;
    /**
     * Set true only when both product and variants arrived, so later resumes do not fetch again.
     */
    boolean dataFetched;
    /**
     * Variant of the last tapped tile; the grid click reads it, and build-info replies for any
     * other variant are ignored.
     */
    private ProductVariant selectedVariant;

    private OptionsAdapter adapter;
    /**
     * shapeOption and sizeOption come from intent extras in onCreate and are matched by name and
     * value, ignoring case, in showVariants.
     */
    private Option shapeOption;
    private Option sizeOption;
    /**
     * "Frame Color" for framed prints, otherwise "Wrap Type"; it names the option shown on each
     * tile and the one read on grid click.
     */
    private String optionName;
    /**
     * A third of the screen width, for example 1080 / 3 = 360, passed to ImageLoader for tile
     * images.
     */
    private int imageSize;
    private TextView step2Text;
    private TextView step1Text;
    private GridView gridView;
    /**
     * Build info for selectedVariant; the grid position indexes its options list.
     */
    private ProductBuildInfoResponse buildInfo;
    private View selectedView;

    public ActivityCanvasWrapsNext() {
        super();

        variantClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set in showVariants; a tile without a tag still gets highlighted but
                // sends no request.
                selectedVariant = (ProductVariant) v.getTag();
                if (selectedVariant != null) {
                    // Captured so the reply can be compared with whatever tile is selected when it
                    // arrives.
                    final ProductVariant variant = selectedVariant;
                    RestRequests.loadProductBuildInfo(selectedVariant.getSku(),
                            ActivityCanvasWrapsNext.this,
                            new RequestCallback<ProductBuildInfoResponse>() {
                                @Override
                                public void onResult(ProductBuildInfoResponse response) {
                                    // An answer for an earlier tap is dropped.
                                    if (variant != selectedVariant) {
                                        return;
                                    }
                                    buildInfo = response;

                                    findViewById(R.id.textview_step_2).setVisibility(View.VISIBLE);

                                    // A new adapter is made for each accepted reply, replacing the
                                    // options of any earlier tile.
                                    adapter = new OptionsAdapter(ActivityCanvasWrapsNext.this, buildInfo.getOptions());
                                    gridView.setAdapter(adapter);
                                    // With exactly one option the grid item is clicked for the
                                    // user. The grid listener reads only the position, so a view
                                    // the adapter has not attached still works.
                                    if(buildInfo.getOptions().size()==1){
                                        gridView.performItemClick(gridView.getAdapter().getView(0, null, null), 0, gridView.getAdapter().getItemId(0));
                                    }
                                }
                            });
                }

                // The highlight happens at once, before the reply arrives; the previous tile is
                // cleared unless the same tile was tapped again.
                AppUtils.setBackgroundResourceKeepPadding(v, R.drawable.bg_blue_phone_type);
                if (selectedView != null && selectedView != v) {
                    selectedView.setBackgroundColor(Color.TRANSPARENT);
                }
                selectedView = v;
            }
        };
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling keeps callbacks from running while paused; dataFetched stays false, so the
        // next onResume starts a new load.
        if (batchRequest != null && batchRequest.isRunning()) {
            batchRequest.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; loadData returns at once after a successful fetch.
        loadData();
    }

    private void loadData() {
        if (dataFetched) {
            return;
        }

        AppUtils.startThread(new Runnable() {
            int productId;

            @Override
            public void run() {
                // Called before any request is built, on the background thread started above.
                waitForLocaleLoad();

                // A default of -1 marks a missing extra, which ends the activity.
                productId = getIntent().getIntExtra("PRODUCT_ID", -1);
                if (productId == -1) {
                    log.error("Product ID must be defined for this activity.");
                    finish();
                    return;
                }

                // Using BatchRequest to fetch product list and product variants parallely
                batchRequest = new BatchFetchCallback(ActivityCanvasWrapsNext.this) {
                    @Override
                    public void onSuccess() {
                        // Both callbacks must have filled their fields. If either is still null,
                        // the code only logs; dataFetched stays false, so a later resume tries
                        // again.
                        if (product != null && productVariants != null) {
                            log.debug("Data fatched successfully.");
                            dataFetched = true;
                            showLoadedData();
                        } else {
                            log.error("Something was not fetched by batch API call.");
                        }
                    }

                    @Override
                    public void onFailure() {
                        // Any batch failure closes the screen.
                        finish();
                    }
                };

                RestRequests.loadAllProducts(batchRequest, ActivityCanvasWrapsNext.this,
                        new RequestCallback<ArrayList<Product>>() {
                            @Override
                            public void onResult(ArrayList<Product> products) {
                                // The result is only stored here; onSuccess checks it after the
                                // batch completes.
                                product = Product.findById(products, productId);
                            }
                        });

                RestRequests.loadProductVariants(productId, batchRequest,
                        ActivityCanvasWrapsNext.this,
                        new RequestCallback<ProductVariants>() {
                            @Override
                            public void onResult(ProductVariants productVariantsData) {
                                productVariants = productVariantsData.getProductVariants();
                            }
                        });

                // Runs after both requests are registered with the batch.
                batchRequest.execute();
            }
        });
    }

    void showLoadedData() {
        // product is non-null here because onSuccess checked it before calling this.
        AnalyticsTracker.getInstance(this).trackScreen("Steps - Canvas Wraps Next:" + product.getName());
        showVariants();

        // Set currency with selected price from canvas size screen.
        String selectedPriceCurrencyCode = getIntent().getStringExtra(
                "selected_canvas_price_currency_code");
        // Conversion happens only when a code was passed and differs, ignoring case, from the
        // current currency. For example, "USD" against "EUR" sends a request and sets the title
        // when the reply comes back, while "usd" against "USD" formats the price directly.
        if (selectedPriceCurrencyCode != null
                && !selectedPriceCurrencyCode.equalsIgnoreCase(getCurrency().getCode())) {
            // A missing price extra becomes 0.0 and is formatted as text for the conversion
            // request.
            String price = PriceFormatter.formatAmount(getIntent().getDoubleExtra(
                    "selected_canvas_price", 0.0));

            RestRequests.convertCurrency(selectedPriceCurrencyCode, getCurrency().getCode(), price,
                    this, new RequestCallback<ConvertedCurrency>() {
                        @Override
                        public void onResult(ConvertedCurrency convertedCurrency) {
                            setTitleText(PriceFormatter.formatPrice(getCurrency(), convertedCurrency.getPrice()));
                        }
                    });
        } else {
            // A missing price extra shows as 0 in the current currency.
            double price = getIntent().getDoubleExtra("selected_canvas_price", 0.0);
            setTitleText(PriceFormatter.formatPrice(getCurrency(), price));
        }
    }

    private void showVariants() {
        LinearLayout photoLayout = (LinearLayout) findViewById(R.id.linearlayout_photos);
        FrameLayout.LayoutParams params;

        // In case of framed print and canvas wraps products
        if(product.getId() == PublicConstants.ProductIds.FRAMED_PRINTS || product.getId() == PublicConstants.ProductIds.CANVAS_WRAPS) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            photoLayout.setLayoutParams(params);

        }

        // Cleared first so that calling this again does not duplicate tiles.
        photoLayout.removeAllViews();
        View view = null;
        if (productVariants != null) {
            int count = 0;
            for (ProductVariant productVariant : productVariants) {
                boolean sizeOptionFound = false;
                boolean shapeOptionFound = false;
                Option wrapTypeOption = null;

                // The branches are exclusive and checked in order, so an option that matches the
                // size is never also tested as the shape. If several options carry optionName, the
                // last one wins.
                for (Option option : productVariant.getOptions()) {
                    if (option.getName().equalsIgnoreCase(sizeOption.getName())
                            && option.getValue().equalsIgnoreCase(sizeOption.getValue())) {
                        sizeOptionFound = true;
                    } else if (option.getName().equalsIgnoreCase(shapeOption.getName())
                            && option.getValue().equalsIgnoreCase(shapeOption.getValue())) {
                        shapeOptionFound = true;
                    } else if (option.getName().equalsIgnoreCase(optionName)) {
                        wrapTypeOption = option;
                    }
                }

                // A variant gets a tile only if it has the passed size, the passed shape and an
                // optionName option.
                if (wrapTypeOption == null || !shapeOptionFound || !sizeOptionFound) {
                    continue;
                }

                // Inflated with its parent for layout parameters but not attached, then added
                // below.
                View typeView = inflater.inflate(R.layout.item_canvas_wrap_color, photoLayout, false);
                MyImageView phoneCaseView = (MyImageView) typeView.findViewById(R.id.imageview_phone_case);
                ImageLoader.loadImage(
                        this,
                        wrapTypeOption.getImageUrl(),
                        phoneCaseView,
                        R.drawable.icon_iphone,
                        imageSize,
                        null);
                ((TextView) typeView.findViewById(R.id.textview_phone_type)).setText(wrapTypeOption.getValue());
                // The variant click listener reads this tag back.
                typeView.setTag(productVariant);
                typeView.setOnClickListener(variantClickListener);
                photoLayout.addView(typeView);
                // Chooses which tile to auto-click. Canvas wraps keep the first matching tile.
                // Other products let view update twice, so with tiles A, B and C they get B; with
                // a single tile, that tile is chosen.
                if(product.getId() == PublicConstants.ProductIds.CANVAS_WRAPS) {
                    if (count < 1) {
                        view = typeView;
                        count++;
                    }
                }else{
                    if (count < 2) {
                        view = typeView;
                        count++;
                    }
                }


            }
        }

        // The auto-click triggers the build-info load; it is skipped in step-by-step mode, where
        // the user must choose.
        if (view != null && !PIO.isStepByStep()) {
            view.performClick();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the order flow started from here ends with OK, the result is passed back and this
        // screen closes too.
        if (requestCode == Constants.REQUEST_CODE_ORDER && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the slide animation for the backward transition after the default back handling.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void onClickBack(View view) {
        // Delegates so this back action gets the same animation.
        onBackPressed();
    }

    @Override
    public void onClickHelp(View view) {
        // Help is ignored until the product has loaded.
        if (product == null) {
            return;
        }
        String title = getString(R.string.canvas_title);
        String message = getString(R.string.help_text_canvas_choose_options_2);
        // Framed prints get their own help text; every other id uses the canvas text.
        if(product.getId() == PublicConstants.ProductIds.FRAMED_PRINTS){
            title  = getString(R.string.framed_prints_title);
            message = getString(R.string.help_product_frame_print_3_4);
        }

        DialogUtil.showHelpDialog(this, // context
                message, // text
                title); // title
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_case_grid);

        imageSize = AppUtils.getScreenWidth(this) / 3;
        titleView = (TextView) findViewById(R.id.textview_price);
        step1Text = (TextView) findViewById(R.id.textview_step_1);
        step2Text = (TextView) findViewById(R.id.textview_step_2);

        // The help layout is hidden on this screen.
        findViewById(R.id.layout_help).setVisibility(View.GONE);
        // The product id is read from the intent because product has not loaded yet.
        if(getIntent().getIntExtra("PRODUCT_ID", -1)
                == PublicConstants.ProductIds.FRAMED_PRINTS){
            step1Text.setText(Html.fromHtml(getResources().getString(R.string.step_3_framed_prints)));
            optionName = "Frame Color";
        }else{
            step1Text.setText(Html.fromHtml(getResources().getString(R.string.step_3_canvas_wraps)));
            optionName = "Wrap Type";
        }
        step2Text.setText(Html.fromHtml(getResources().getString(R.string.step_4_canvas_wraps)));

        gridView = (GridView) findViewById(R.id.gridview_phone_case);

        shapeOption = getIntent().getParcelableExtra("option_canvas_shape_parcelable");
        sizeOption = getIntent().getParcelableExtra("option_canvas_size_parcelable");

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent();
                // -2 stays when no color is found, for example a canvas wrap whose wrap value is
                // neither "Black Wrap" nor "White Wrap".
                int color = -2;

                if(product.getId() == PublicConstants.ProductIds.CANVAS_WRAPS) {
                    // Only the first option named optionName is checked, because of the break.
                    ArrayList<Option> list = selectedVariant.getOptions();
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getName().equalsIgnoreCase(optionName)) {
                            if (list.get(i).getValue().equalsIgnoreCase("Black Wrap")) {
                                color = Color.BLACK;
                            } else if (list.get(i).getValue().equalsIgnoreCase("White Wrap")) {
                                color = Color.WHITE;
                            }
                            break;
                        }
                    }
                }else if(product.getId() == PublicConstants.ProductIds.FRAMED_PRINTS){
                    // Framed prints always pass white.
                    color = Color.WHITE;
                }

                intent.putExtra("selected_color", color);
                intent.putExtra("selected_material_type", -1);
                intent.putExtra("PRODUCT_ID", product.getId());
                intent.putExtra("PRODUCT_VARIANT_SKU", selectedVariant.getSku());
                // Only the tapped build option's name is sent, as a one-item list.
                intent.putExtra("PRODUCT_BUILD_OPTION_NAMES",
                        AppUtils.toArrayList(new String[]{buildInfo.getOptions().get(position).getName()}));
                PIOActivity.startOrSkipSelectPhotosActivity(ActivityCanvasWrapsNext.this, intent);
            }
        });
    }
}
