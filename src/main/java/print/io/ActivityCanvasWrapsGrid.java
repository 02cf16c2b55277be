/*
 * Shows a two-step picker for a print product: first a shape or print type, then a size, both
 * taken from the product's variants and options. On resume, loadData fetches the product list and
 * this product's variants in one batch, and on success showLoadedData picks the option names for
 * the product id and fills the shape row. A shape click works out the matching sizes on a
 * background thread, then fills the size row, pricing each size from the first variant with that
 * shape and size. A size click opens the next activity with the product id, price, currency and
 * both chosen options, and a RESULT_OK from that order flow closes this screen as well.
 */
package print.io;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import print.io.beans.CountryCode;
import print.io.beans.Product;
import print.io.beans.ProductVariants;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductOption;
import print.io.beans.productvariants.ProductVariant;
import print.io.imageloader.MyImageView;

import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.BatchFetchCallback;
import unnamed.DialogUtil;
import unnamed.ImageLoader;
import unnamed.Logger;
import unnamed.PriceFormatter;
import unnamed.RequestCallback;
import unnamed.RestRequests;
import unnamed.StringUtils;

/**
 * Activity for choosing the shape and then the size of a product.
 */
public class ActivityCanvasWrapsGrid extends ActivitySideMenu {

    static final Logger LOG = new Logger(ActivityCanvasWrapsGrid.class);

    Product product = null;
    /**
     * Set together with productOptions from one variants response. Both stay null until that
     * request's callback runs.
     */
    ArrayList<ProductVariant> variants = null;
    ArrayList<ProductOption> productOptions = null;
    private View selectedShapeView;
    private View selectedSizeView;
    private Option selectedShape;
    private Option selectedSize;
    /**
     * Rebuilt on each shape click and read by showSizes. It holds each size option once, in sorted
     * order.
     */
    private ArrayList<Option> availableSizes;
    /**
     * One third of the screen width, set in onCreate and passed to ImageLoader as the target size
     * of every option image.
     */
    private int optionImageSize;
    private TextView stepOneText;
    /**
     * Both names are chosen per product in showLoadedData and are matched case-insensitively
     * against option names. They must be set before any shape or size row is built.
     */
    private String shapeOptionName;
    private String sizeOptionName;
    BatchFetchCallback apiBatch;
    /**
     * Once true, later resumes skip the fetch. A batch cancelled in onPause leaves it false, so
     * the next resume fetches again.
     */
    boolean dataLoaded;
    private ProductVariant selectedVariant;

    /**
     * When shape is picked, client needs to load available sizes. This list has to be recalculated.
     */
    View.OnClickListener shapeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The progress indicator stays up until the background computation posts its result
            // back to the UI thread.
            showProgress();
            selectedShape = (Option) view.getTag();
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // For every variant that has the selected shape, the first option named
                    // sizeOptionName is collected, and contains keeps a size already seen from
                    // another variant out of the list. Example: variants (Square, 12x12), (Square,
                    // 16x16) and (Square, 12x12 again) give two sizes.
                    availableSizes = new ArrayList<Option>();
                    boolean found = false;
                    if (selectedShape != null && variants != null) {
                        for (ProductVariant productVariant : variants) {
                            for (Option option : productVariant.getOptions()) {
                                if (option.getName().equalsIgnoreCase(shapeOptionName)
                                        && option.getValue().equalsIgnoreCase(selectedShape.getValue())) {
                                    for (Option sizeOption : productVariant.getOptions()) {
                                        if (sizeOption.getName().equalsIgnoreCase(sizeOptionName)) {
                                            if (!availableSizes.contains(sizeOption)) {
                                                availableSizes.add(sizeOption);
                                            }
                                            // Only the first size option of a variant counts.
                                            break;
                                        }
                                    }
                                    // Once the shape option of a variant has matched, its other
                                    // options are not checked as shape candidates.
                                    break;
                                }
                            }
                        }

                        // Sorting uses Option's natural ordering, so sizes appear in that order
                        // rather than in variant order.
                        Collections.sort(availableSizes);
                        // This is true whenever a shape and the variants exist, even if no size
                        // matched. An empty list then shows an empty size row instead of the error
                        // dialog.
                        found = true;
                    }

                    final boolean foundFinal = found;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();

                            // Results that arrive while the activity is not resumed are dropped,
                            // so no view or dialog is touched after it leaves the foreground.
                            if (resumed) {
                                if (foundFinal) {
                                    showSizes();
                                } else {
                                    DialogUtil.showErrorDialog(ActivityCanvasWrapsGrid.this);
                                }
                            }
                        }
                    });
                }
            });
            t.start();

            // draw border around selected view
            AppUtils.setBackgroundResourceKeepPadding(view, R.drawable.bg_blue_phone_type);
            // Only the previous selection is cleared. Clicking the same shape again keeps its
            // highlighted background.
            if (selectedShapeView != null && selectedShapeView != view) {
                selectedShapeView.setBackgroundColor(Color.TRANSPARENT);
            }
            selectedShapeView = view;
        }
    };

    private void loadData() {
        if(dataLoaded){
            return;
        }
        AppUtils.startThread(new Runnable() {
            int productId;

            @Override
            public void run() {
                // Waits for the locale first, which the country and currency used later for size
                // units and prices rely on.
                waitForLocaleLoad();


                // -1 is the default when the extra is missing, which ends the activity because
                // nothing can be loaded without an id.
                productId = getIntent().getIntExtra("PRODUCT_ID", -1);
                if (productId == -1) {
                    LOG.error("Product ID must be defined for this activity.");
                    finish();
                    return;
                }

                // Clears results from an earlier, possibly cancelled run, so onSuccess only sees
                // values filled by this batch.
                product = null;
                variants = null;

                apiBatch = new BatchFetchCallback(ActivityCanvasWrapsGrid.this) {
                    @Override
                    public void onSuccess() {
                        // Success of the batch alone is not enough. findById can leave product
                        // null when the id is absent from the list, and then only an error is
                        // logged and the screen stays empty.
                        if(product!=null && variants!=null) {

                            LOG.info("Data fatched successfully.");

                            dataLoaded = true;

                            showLoadedData();
                        }else{
                            LOG.error("Something was not fetched by batch API call.");
                        }
                    }

                    @Override
                    public void onFailure() {
                        finish();
                    }
                };

                // Both requests are attached to apiBatch before execute, so onSuccess runs only
                // after the batch completes with both results.
                RestRequests.loadAllProducts(apiBatch, ActivityCanvasWrapsGrid.this, new RequestCallback<ArrayList<Product>>() {
                    @Override
                    public void onResult(final ArrayList<Product> success) {
                        product = Product.findById(success, productId);
                    }
                });

                // The productOptions set here are the source of the shape row in showShapes.
                RestRequests.loadProductVariants(productId,apiBatch,ActivityCanvasWrapsGrid.this, new RequestCallback<ProductVariants>() {
                    @Override
                    public void onResult(ProductVariants success) {
                        variants = success.getProductVariants();
                        productOptions = success.getProductOptions();
                    }
                });

                apiBatch.execute();
            }
        });
    }

    /**
     * Builds one clickable row per value of the first product option named shapeOptionName. Each
     * row's tag is its Option, which the shape listener reads back.
     */
    private void showShapes() {
        LinearLayout optionsHolder = ((LinearLayout) findViewById(R.id.linearlayout_choose_shape));

        // Clearing first lets a repeated showLoadedData rebuild the row without duplicating
        // shapes.
        optionsHolder.removeAllViews();

        View firstChild = null;

        for (ProductOption productOption : productOptions) {
            if(!productOption.getName().equalsIgnoreCase(shapeOptionName)){
                continue;
            }
            ArrayList<Option> options = productOption.getValues();
            if (options != null) {
                int counter = 0;
                for (Option option : options) {
                    View inflate = inflater.inflate(R.layout.item_canvas_wrap_shape, optionsHolder, false);

                    MyImageView optionsButton = (MyImageView) inflate.findViewById(R.id.imageview_shape);

                    ImageLoader.loadImage(
                            (this), option.getImageUrl(), optionsButton, R.drawable.placeholder_flag_new, optionImageSize, null);

                    TextView title = (TextView) inflate.findViewById(R.id.textview_shape);
                    title.setText(option.getValue());

                    // set tag
                    inflate.setTag(option);

                    // set click listener
                    inflate.setOnClickListener(shapeClickListener);

                    optionsHolder.addView(inflate);

                    // remembers the last of the first two shapes for automatic selection
                    if(counter<=1){
                        // Example: with three shapes, counter 0 stores the first, counter 1
                        // replaces it with the second, and counter 2 changes nothing, so the
                        // second is auto-clicked. With one shape, that shape is clicked.
                        firstChild = inflate;
                    }
                    counter++;
                }
            }
            // Only the first option with the shape name is used.
            break;
        }

        // The automatic click runs the shape listener, which loads and shows the sizes without
        // user input unless PIO.isStepByStep() is true.
        if(firstChild!=null && !PIO.isStepByStep()) {
            firstChild.performClick();
        }
    }

    /**
     * For each sorted available size, scans the variants having the selected shape and adds a row
     * the first time a variant containing that size is found. The row carries that variant's
     * price.
     */
    private void showSizes() {

        // reveal step 2
        findViewById(R.id.textview_step_2).setVisibility(View.VISIBLE);

        // populate available sizes
        LinearLayout optionsHolder = ((LinearLayout) findViewById(R.id.linearlayout_choose_size));
        optionsHolder.removeAllViews();

        for (int i = 0; i < availableSizes.size(); i++) {
            Option availableSize = availableSizes.get(i);
            loopVariants:
            for (ProductVariant productVariant : variants) {
                for (Option option : productVariant.getOptions()) {
                    if (option.getName().equalsIgnoreCase(shapeOptionName)
                            && option.getValue().equalsIgnoreCase(selectedShape.getValue())) {
                        for (Option variantOption : productVariant.getOptions()) {
                            if (variantOption.equals(availableSize)) {
                                //check if it is not in list already
                                boolean alreadyListed = false;

                                // Existing rows are compared by value, ignoring case, so a size
                                // whose value is already shown is skipped even when other fields
                                // differ.
                                for (int j = 0; j < optionsHolder.getChildCount(); j++) {
                                    Option temp = (Option) optionsHolder.getChildAt(j).getTag();
                                    if (variantOption.getValue().equalsIgnoreCase(temp.getValue())) {
                                        alreadyListed = true;
                                        break;
                                    }
                                }

                                if (alreadyListed) {
                                    // This moves on to the variant's next option, not to the next
                                    // variant.
                                    continue;
                                }


                                final View inflate = inflater.inflate(R.layout.item_canvas_wrap_size, optionsHolder, false);

                                MyImageView optionsButton = (MyImageView) inflate.findViewById(R.id.imageview_canvas_wrap_size);
                                ImageLoader.loadImage(
                                        this, variantOption.getImageUrl(), optionsButton, R.drawable.placeholder_canvas_wraps, optionImageSize, null);


                                // Imperial is used for US or when StringUtils.isEmpty
                                // reports no cm value. Metric text is therefore only used when a
                                // cm value exists.
                                boolean isImperial = (CountryCode.US.equalsCode((getCountry()).getCode())) || (StringUtils.isEmpty(variantOption.getCmValue()));

                                if (product.getId() == PublicConstants.ProductIds.FRAMED_PRINTS) {
                                    String sizes[];
                                    String []dimensions;
                                    if (isImperial) {
                                        sizes = variantOption.getValue().split(" ");
                                    } else {
                                        sizes = variantOption.getCmValue().split(" ");
                                    }
                                    // The first space-separated token must be two integers joined
                                    // by "x", or Integer.valueOf throws NumberFormatException.
                                    // Example: "8x10 in" gives sizes ["8x10","in"] and dimensions
                                    // ["8","10"].
                                    dimensions = sizes[0].split("x");
                                    int[] frameSizes = {Integer.valueOf(dimensions[0]), Integer.valueOf(dimensions[1])};
                                    TextView titleFrame = (TextView) inflate.findViewById(R.id.textview_canvas_wrap_size_1);
                                    // Continuing the example, imperial "8x10 in" becomes "14x16 in
                                    // " followed by the frame string, while a metric "20x25 cm"
                                    // becomes "35x40 cm ". The second line shows the print size
                                    // followed by the print string.
                                    titleFrame.setVisibility(View.VISIBLE);
                                    // the frame adds 6 inches or 15 cm to each side of the print size
                                    titleFrame.setText(
                                            new StringBuilder().append(
                                                    frameSizes[0] +
                                                            (isImperial? 6 : 15)).append("x").append(
                                                    frameSizes[1] +
                                                            (isImperial? 6 : 15)).append(" ").append(

                                                    sizes.length > 1
                                                            ? sizes[1] + " "
                                                            : "").append(
                                                    getString(R.string.frame)).toString()
                                    );
                                    TextView titlePrint = (TextView) inflate.findViewById(R.id.textview_canvas_wrap_size);
                                    titlePrint.setText(
                                            (new StringBuilder().append(
                                                    isImperial
                                                            ? variantOption.getValue()
                                                            : variantOption.getCmValue()).append(" ").append(
                                                    getString(R.string.print)).toString())
                                    );
                                } else {
                                    TextView title = (TextView) inflate.findViewById(R.id.textview_canvas_wrap_size);
                                    title.setText(
                                            isImperial
                                                    ? variantOption.getValue()
                                                    : variantOption.getCmValue());
                                }

                                // format price
                                TextView price = (TextView) inflate.findViewById(R.id.textview_canvas_wrap_price);
                                // The price comes from the first variant that pairs the selected
                                // shape with this size, formatted in the current currency.
                                price.setText(PriceFormatter.formatPrice(getCurrency(), productVariant.getPriceInfo().getPrice()));
                                // the click passes this price on
                                inflate.setTag(R.id.textview_canvas_wrap_price, productVariant.getPriceInfo().getPrice());

                                // set tag
                                inflate.setTag(variantOption);

                                // set click listener
                                inflate.setOnClickListener(sizeClickListener);

                                optionsHolder.addView(inflate);

                                // Jumps to the next variant. Later variants with the same size
                                // value are then skipped by the alreadyListed check.
                                continue loopVariants;
                            }
                        }
                        // After the shape option of a variant has matched, its remaining options
                        // are not examined as shape candidates.
                        break;
                    }
                }
            }
        }
    }

    /**
     * After step 2 is selected, appropriate Next activity is opened. Usually that would be {@link print.io.ActivityCanvasWrapsNext}
     */
    View.OnClickListener sizeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The Option stored as the row's tag in showSizes becomes the chosen size.
            selectedSize = (Option) view.getTag();

            AppUtils.setBackgroundResourceKeepPadding(view, R.drawable.bg_blue_phone_type);
            if (selectedSizeView != null && selectedSizeView != view) {
                selectedSizeView.setBackgroundColor(Color.TRANSPARENT);
            }
            selectedSizeView = view;

            // The price of the variant the row was built from.
            double pricePrintVariant = (Double) view.getTag(R.id.textview_canvas_wrap_price);

            Intent intent = null;

            // Canvas wraps and framed prints go straight to ActivityCanvasWrapsNext. Acrylic,
            // metal and wood prints first resolve the exact variant so that its SKU can be passed
            // to ActivityChooseGridLayout.
            if (product.getId() == PublicConstants.ProductIds.CANVAS_WRAPS ||
                product.getId() == PublicConstants.ProductIds.FRAMED_PRINTS) {   // canvas wraps and framed prints
                intent = new Intent(ActivityCanvasWrapsGrid.this, ActivityCanvasWrapsNext.class);
            } else if (product.getId() == PublicConstants.ProductIds.ACRYLIC_PRINTS ||
                       product.getId() == PublicConstants.ProductIds.METAL_PRINTS ||
                       product.getId() == PublicConstants.ProductIds.WOOD_PRINTS) { // acrylic, metal and wood prints
                // A variant is chosen only if one of its options matches the selected size and
                // another matches the selected shape, comparing name and value without case. The
                // first such variant in list order wins.
                selectedVariant = null;
                if (variants != null) {
                    for (ProductVariant productVariant : variants) {
                        boolean selectedSizeMatched = false;
                        boolean selectedShapeMatched = false;
                        for (Option option : productVariant.getOptions()) {
                            if (option.getName().equalsIgnoreCase(selectedSize.getName())
                                    && option.getValue().equalsIgnoreCase(selectedSize.getValue())) {
                                selectedSizeMatched = true;
                                // An option that matched the size is not tested against the shape,
                                // so a single option cannot satisfy both conditions.
                                continue;
                            }
                            if (option.getName().equalsIgnoreCase(selectedShape.getName())
                                    && option.getValue().equalsIgnoreCase(selectedShape.getValue())) {
                                selectedShapeMatched=true;
                            }
                        }
                        if (selectedSizeMatched && selectedShapeMatched) {
                            selectedVariant = productVariant;
                            break;
                        }
                    }
                }
                intent = new Intent(ActivityCanvasWrapsGrid.this, ActivityChooseGridLayout.class);
                intent.putExtra("PRODUCT_VARIANT_SKU", selectedVariant.getSku());
            }

            intent.putExtra("PRODUCT_ID", product.getId());
            intent.putExtra("selected_canvas_price", pricePrintVariant);
            intent.putExtra("selected_canvas_price_currency_code", getCurrency().getCode());
            intent.putExtra("option_canvas_shape_parcelable", selectedShape);
            intent.putExtra("option_canvas_size_parcelable", selectedSize);
            // Starting for a result lets onActivityResult close this screen when the order flow
            // ends with RESULT_OK.
            startActivityForResult(intent, Constants.REQUEST_CODE_ORDER);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    };

    /**
     * The option names must be set before showShapes, since it filters product options by
     * shapeOptionName. Canvas wraps and any unlisted id keep "Shape" and "Canvas Size", and
     * acrylic prints keep "Shape".
     */
    protected void showLoadedData(){
        AnalyticsTracker.getInstance((ActivityCanvasWrapsGrid.this)).trackScreen("Steps - Canvas Wraps Grid:" + product.getName());
        //Load step one text
        Spanned textTitleStep1 = null;
        if (product.getId() == PublicConstants.ProductIds.CANVAS_WRAPS) {
            textTitleStep1 = Html.fromHtml(ActivityCanvasWrapsGrid.this.getResources().getString(R.string.step_1_canvas_wraps));
        } else if (product.getId() == PublicConstants.ProductIds.ACRYLIC_PRINTS || product.getId() == PublicConstants.ProductIds.METAL_PRINTS || product.getId() == PublicConstants.ProductIds.WOOD_PRINTS) {
            textTitleStep1 = Html.fromHtml(ActivityCanvasWrapsGrid.this.getResources().getString(R.string.step_1_acrylic_metal));
        } else if (product.getId() == PublicConstants.ProductIds.FRAMED_PRINTS) {
            textTitleStep1 = Html.fromHtml(ActivityCanvasWrapsGrid.this.getResources().getString(R.string.step_1_framed_prints));
        }
        // For an id outside the three branches the text stays null.
        stepOneText.setText(textTitleStep1);

        // option names depend on the product
        shapeOptionName = "Shape";
        sizeOptionName = "Canvas Size";
        if (product.getId() == PublicConstants.ProductIds.FRAMED_PRINTS) {
            shapeOptionName = "Print Type";
            sizeOptionName = "Print Size";
        }else  if (product.getId() == PublicConstants.ProductIds.ACRYLIC_PRINTS) {
            sizeOptionName = "Print Size";
        }else  if (product.getId() == PublicConstants.ProductIds.METAL_PRINTS) {
            sizeOptionName = "Metal Print Size";
        }else  if (product.getId() == PublicConstants.ProductIds.WOOD_PRINTS) {
            sizeOptionName = "Wood Size";
        }


        showShapes();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passing RESULT_OK up and finishing closes the whole chain of screens once an order
        // completes. Other results leave this screen open.
        if (requestCode == Constants.REQUEST_CODE_ORDER && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the superclass handles back, so the slide-right animation applies to leaving
        // this screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    @Override
    public void onClickHelp(View view) {
        // The canvas texts are the default for any id not listed below.
        String title = getString(R.string.canvas_title);
        String message =  getString(R.string.help_text_canvas_choose_options_1);

        // Help waits for the product, since its id selects the text. Unlisted ids keep the
        // canvas texts.
        if (product == null) {
            // Before the product has loaded, the help click does nothing.
            return;
        }
        int productId = product.getId();
        if (productId == PublicConstants.ProductIds.WOOD_PRINTS) {
            title = getString(R.string.wood_prints_title);
            message = getString(R.string.help_product_wood_prints_step_1_2);
        } else if (productId == PublicConstants.ProductIds.METAL_PRINTS) {
            title = getString(R.string.metal_prints_title);
            message = getString(R.string.help_product_metal_prints_step_1_2);
        } else if (productId == PublicConstants.ProductIds.ACRYLIC_PRINTS) {
            title = getString(R.string.acrylic_prints_title);
            message = getString(R.string.help_product_acrylic_print_1_2);
        } else if (productId == PublicConstants.ProductIds.FRAMED_PRINTS) {
            title = getString(R.string.framed_prints_title);
            message = getString(R.string.help_product_frame_print_1_2);
        }

        DialogUtil.showHelpDialog(ActivityCanvasWrapsGrid.this,
                message,
                title
        );

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_canvas_wraps_grid);

        // Keeps the soft keyboard hidden when the window opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        optionImageSize = AppUtils.getScreenWidth(this) / 3;


        stepOneText = ((TextView) findViewById(R.id.textview_step_1));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancelling only a running batch stops its callbacks. Because dataLoaded stays false,
        // loadData fetches again on the next resume.
        if(apiBatch != null && apiBatch.isRunning()){
            apiBatch.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading starts here, not in onCreate, so data interrupted by onPause is fetched again
        // when the screen returns.
        loadData();
    }
}
