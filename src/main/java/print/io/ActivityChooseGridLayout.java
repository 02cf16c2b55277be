/*
 * Lets the user pick a build option for one product from a grid, then passes the product, variant
 * SKU and chosen option on to photo selection. onResume calls loadData, which reads the product ID
 * and variant SKU from the intent and registers three REST requests on one BatchFetchCallback;
 * their result callbacks fill product, selectedVariant and buildInfo. On success, showLoadedData
 * fills the step text, price title and grid, and a grid tap builds the next intent from those same
 * fields. The fields are therefore read only after a successful fetch, and dataLoaded stops the
 * next resume from fetching again.
 */
package print.io;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import print.io.beans.ConvertedCurrency;
import print.io.beans.Product;
import print.io.beans.ProductVariants;
import print.io.beans.productvariants.ProductBuildInfoResponse;
import print.io.beans.productvariants.ProductVariant;

import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.BatchFetchCallback;
import unnamed.DialogUtil;
import unnamed.Logger;
import unnamed.OptionsAdapter;
import unnamed.PriceFormatter;
import unnamed.RequestCallback;
import unnamed.RestRequests;
import unnamed.StringUtils;

public class ActivityChooseGridLayout extends ActivitySideMenu {

    private TextView stepText;

    private GridView gridView;
    /**
     * Upper bound on grid columns; showBuildOptions uses fewer when there are fewer options.
     */
    private int maxColumns = 4;
    static final Logger LOG = new Logger(ActivityChooseGridLayout.class);
    /**
     * Held so onPause can cancel a fetch still in flight.
     */
    BatchFetchCallback fetchTask;
    ProductVariant selectedVariant;
    Product product = null;
    ProductBuildInfoResponse buildInfo;
    /**
     * Set only in the batch success callback, so a cancelled or incomplete fetch is retried on the
     * next resume.
     */
    boolean dataLoaded;

    private OptionsAdapter adapter;


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the order flow started from here reports success, the same result is passed back
        // and this screen closes, so the whole chain unwinds.
        if (requestCode == Constants.REQUEST_CODE_ORDER && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_grid_layout);

        titleView = (TextView) findViewById(R.id.textview_price);
        stepText = (TextView) findViewById(R.id.textview_step_2);

        gridView = (GridView) findViewById(R.id.gridview_phone_case);
        // Taps are handled only once showBuildOptions has set the adapter, which happens after a
        // successful fetch, so product, selectedVariant and buildInfo are set by then.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

                final Intent intent = new Intent();
                // Picks the extras by product ID. Wood prints add nothing, and products not
                // listed, such as phone cases, also get no color extra.
                if (product.getId() == PublicConstants.ProductIds.WOOD_PRINTS) {

                    // wood prints pass no selected color

                } else if (product.getId() == PublicConstants.ProductIds.METAL_PRINTS
                    || product.getId() == PublicConstants.ProductIds.ACRYLIC_PRINTS) {

                    intent.putExtra("selected_color", Color.WHITE);
                } else
                if (product.getId() == PublicConstants.ProductIds.ACRYLIC_BLOCKS
                    || product.getId() == PublicConstants.ProductIds.MOUSEPADS) {

                    intent.putExtra("selected_color", Color.BLACK);

                } else if (product.getId() == PublicConstants.ProductIds.BEACH_BAGS) {
                    intent.putExtra("selected_color", Color.BLACK);
                } else if (product.getId() == PublicConstants.ProductIds.SHOWER_CURTAINS) {
                    intent.putExtra("selected_color", Color.WHITE);
                    // Shower curtains and throw pillows also send the variant price and the
                    // current currency code, the same extra names that showLoadedData reads from
                    // its own intent.
                    intent.putExtra("selected_canvas_price", selectedVariant.getPriceInfo().getPrice());
                    intent.putExtra("selected_canvas_price_currency_code", getCurrency().getCode());
                } else if (product.getId() == PublicConstants.ProductIds.THROW_PILLOWS) {
                    intent.putExtra("selected_color", Color.WHITE);
                    intent.putExtra("selected_canvas_price", selectedVariant.getPriceInfo().getPrice());
                    intent.putExtra("selected_canvas_price_currency_code", getCurrency().getCode());
                }

                intent.putExtra("PRODUCT_ID", product.getId());
                intent.putExtra("PRODUCT_VARIANT_SKU", selectedVariant.getSku());
                // The grid position indexes buildInfo.getOptions(), the same list handed to the
                // adapter in showBuildOptions, so the tapped cell and the option name match. For
                // example, tapping cell 2 sends the name of option 2 as a one-item list.
                intent.putExtra("PRODUCT_BUILD_OPTION_NAMES", AppUtils.toArrayList(buildInfo.getOptions().get(position).getName()));
                PIOActivity.startOrSkipSelectPhotosActivity(ActivityChooseGridLayout.this, intent);
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancels a running fetch on pause. Because dataLoaded is still false, the next onResume
        // starts a fresh fetch.
        if (fetchTask != null && fetchTask.isRunning()) {
            fetchTask.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume; loadData itself returns at once when data is already loaded.
        loadData();
    }

    private void loadData() {
        if (dataLoaded)
            return;

        // The work is handed to AppUtils.startThread as a Runnable, and it first waits for the
        // locale before reading intent extras.
        AppUtils.startThread(new Runnable() {

            @Override
            public void run() {

                waitForLocaleLoad();

                final boolean productDetailsSkipped = getIntent().getBooleanExtra("PRODUCT_DETAILS_SKIPPED", false);

                final int productId = getIntent().getIntExtra("PRODUCT_ID", -1);

                // -1 is the default used when the intent has no PRODUCT_ID, so a missing ID closes
                // the screen.
                if (productId == -1) {
                    LOG.error("Product ID must be defined for this activity.");
                    finish();
                    return;
                }

                final String variantSku = getIntent().getStringExtra("PRODUCT_VARIANT_SKU");

                // A SKU is required only when product details were not skipped. In the skipped
                // case, the first variant is used instead.
                if (!productDetailsSkipped && StringUtils.isEmpty(variantSku)) {
                    LOG.error("Product variant SKU must be defined.");
                    finish();
                    return;
                }

                fetchTask = new BatchFetchCallback(ActivityChooseGridLayout.this) {
                    @Override
                    public void onSuccess() {

                        // Any field still null here means one of the three requests left no
                        // result. The error is logged and the screen stays without data, and
                        // dataLoaded stays false.
                        if (product == null || selectedVariant == null || buildInfo == null) {
                            LOG.error("Something was not fetched by batch API call.");
                            return;
                        }

                        LOG.debug("Data fatched successfully.");

                        dataLoaded = true;

                        showLoadedData();
                    }

                    @Override
                    public void onFailure() {
                        finish();
                    }
                };

                RestRequests.loadAllProducts(fetchTask, ActivityChooseGridLayout.this, new RequestCallback<ArrayList<Product>>() {
                    @Override
                    public void onResult(ArrayList<Product> data) {
                        // Keeps only the product matching the requested ID from the full product
                        // list.
                        product = Product.findById(data, productId);
                    }
                });

                if (!productDetailsSkipped) {

                    RestRequests.loadProductVariants(productId, fetchTask, ActivityChooseGridLayout.this, new RequestCallback<ProductVariants>() {
                        @Override
                        public void onResult(ProductVariants data) {
                            // Finds the variant whose SKU came from the intent. If none matches,
                            // selectedVariant stays null and onSuccess rejects the batch.
                            selectedVariant = ProductVariant.findBySku(data.getProductVariants(), variantSku);
                        }
                    });

                    RestRequests.loadProductBuildInfo(variantSku, fetchTask, ActivityChooseGridLayout.this, new RequestCallback<ProductBuildInfoResponse>() {
                        @Override
                        public void onResult(ProductBuildInfoResponse data) {
                            buildInfo = data;
                        }
                    });

                } else {

                    RestRequests.loadProductVariants(productId, fetchTask, ActivityChooseGridLayout.this, new RequestCallback<ProductVariants>() {
                        @Override
                        public void onResult(ProductVariants data) {
                            // With details skipped, the first returned variant is chosen. Its
                            // build info request is issued inside this callback because the SKU is
                            // only known at this point.
                            selectedVariant = data.getProductVariants().get(0);

                            RestRequests.loadProductBuildInfo(selectedVariant.getSku(), fetchTask, ActivityChooseGridLayout.this, new RequestCallback<ProductBuildInfoResponse>() {
                                @Override
                                public void onResult(ProductBuildInfoResponse data) {
                                    buildInfo = data;
                                }
                            });
                        }
                    });
                }

                // Starts the batch only after every request above has been registered on
                // fetchTask.
                fetchTask.execute();
            }
        });

    }

    protected void showLoadedData() {

        // The screen name includes the product name, which is read before the null check below.
        AnalyticsTracker.getInstance(this).trackScreen("Steps - Choose Grid Layout:" + product.getName());

        if (product != null) {

            Spanned stepTextSpanned = null;

            // Chooses the step label by product: acrylic, metal and wood prints share one label,
            // and throw pillows and acrylic blocks share another. Any other product leaves the
            // span null, which clears the step text.
            if (product.getId() == PublicConstants.ProductIds.ACRYLIC_PRINTS ||
                product.getId() == PublicConstants.ProductIds.METAL_PRINTS ||
                product.getId() == PublicConstants.ProductIds.WOOD_PRINTS) {

                stepTextSpanned = Html.fromHtml(getResources().getString(R.string.step_3_acrylic));

            } else if (product.getId() == PublicConstants.ProductIds.SHOWER_CURTAINS ||
                product.getId() == PublicConstants.ProductIds.BEACH_BAGS ||
                product.getId() == PublicConstants.ProductIds.MOUSEPADS) {

                stepTextSpanned = Html.fromHtml(getResources().getString(R.string.step_1_design));

            } else if (product.getId() == PublicConstants.ProductIds.THROW_PILLOWS) {

                stepTextSpanned = Html.fromHtml(getResources().getString(R.string.step_2));

            } else if (product.getId() == PublicConstants.ProductIds.ACRYLIC_BLOCKS) {

                stepTextSpanned = Html.fromHtml(getResources().getString(R.string.step_2));
            }

            stepText.setText(stepTextSpanned);
        }

        final String selectedCanvasPriceCurrencyCode = getIntent().getStringExtra("selected_canvas_price_currency_code");
        // The price is converted only when it came with a currency code that differs, ignoring
        // case, from the current one. With no code, the price is shown as given, defaulting to the
        // variant's own price (product details skipped).
        if (selectedCanvasPriceCurrencyCode != null && !selectedCanvasPriceCurrencyCode.equalsIgnoreCase(getCurrency().getCode())) {

            // The incoming price is formatted as an amount string for the conversion request. The
            // title is set only when the converted result arrives.
            final String price = PriceFormatter.formatAmount(getIntent().getDoubleExtra("selected_canvas_price", 0));

            RestRequests.convertCurrency(selectedCanvasPriceCurrencyCode, getCurrency().getCode(), price, this, new RequestCallback<ConvertedCurrency>() {
                @Override
                public void onResult(ConvertedCurrency data) {
                    setTitleText(PriceFormatter.formatPrice(getCurrency(), data.getPrice()));
                }
            });

        } else {
            // If the intent has no price extra, the selected variant's own price is shown in the
            // current currency. For example, with details skipped, nothing was passed and the
            // variant price is used.
            setTitleText(PriceFormatter.formatPrice(getCurrency(), getIntent().getDoubleExtra("selected_canvas_price", selectedVariant.getPriceInfo().getPrice())));
        }

        showBuildOptions();
    }

    @SuppressLint("NewApi")
    private void showBuildOptions() {
        // The adapter gets the same option list that the click handler indexes by position.
        adapter = new OptionsAdapter(this, buildInfo.getOptions());

        gridView.setAdapter(adapter);

        // Caps columns at maxColumns: 3 options give 3 columns, and 6 options give 4 columns over
        // two rows.
        int columnCount = adapter.getCount() >= maxColumns ? maxColumns : adapter.getCount();
        gridView.setNumColumns(columnCount);

    }

    public void onClickBack(final View view) {
        onBackPressed();
    }

    @Override
    public void onClickHelp(final View view) {
        String title = getString(R.string.canvas_title);
        String helpItem = getString(R.string.help_text_canvas_choose_options_2);

        // Until the product is loaded, the help button does nothing. Once loaded, products not
        // matched below keep the canvas title and help text set above.
        if (product == null) {
            return;
        }
        final int productId = product.getId();
        if (productId == PublicConstants.ProductIds.WOOD_PRINTS) {
            title = getString(R.string.wood_prints_title);
            helpItem = getString(R.string.help_product_wood_prints_step_3_4);
        } else if (productId == PublicConstants.ProductIds.SHOWER_CURTAINS) {
            title = getString(R.string.shower_curtain_title);
            helpItem = getString(R.string.help_product_shower_curtain_1_2);
        } else if (productId == PublicConstants.ProductIds.PHONE_CASES) {
            title = getString(R.string.phone_case_title);
            helpItem = getString(R.string.pop_up_choose_options_1_2);
        } else if (productId == PublicConstants.ProductIds.ACRYLIC_BLOCKS) {
            title = getString(R.string.acrylic_block_title);
            helpItem = getString(R.string.help_product_acrilic_block_3_4);
        } else if (productId == PublicConstants.ProductIds.BEACH_BAGS) {
            title = getString(R.string.beach_bag_title);
            helpItem = getString(R.string.help_product_beach_bag_1_2);
        } else if (productId == PublicConstants.ProductIds.METAL_PRINTS) {
            title = getString(R.string.metal_prints_title);
            helpItem = getString(R.string.help_product_metal_print_3_4);
        } else if (productId == PublicConstants.ProductIds.ACRYLIC_PRINTS) {
            title = getString(R.string.acrylic_prints_title);
            helpItem = getString(R.string.help_product_acrylic_print_3_4);
        } else if (productId == PublicConstants.ProductIds.MOUSEPADS) {
            title = getString(R.string.mousepad_title);
            helpItem = getString(R.string.help_product_mousepad_1_2);
        }

        DialogUtil.showHelpDialog(this, helpItem, title);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the slide-in-left and slide-out-right animation to the back navigation started
        // by the call above.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
