/*
 * Shows the confirmation screen for a placed order. It reads the order number, the ship info and
 * an optional cached shipping-price JSON from the launching intent, then shows the address. It
 * builds one review block per shipment and the overall total. Shipping prices come from the cached
 * response or from a REST request whose options are narrowed to standard ones; both paths end in
 * finishOrder. finishOrder reports the order to the host callback and then empties the cart,
 * discount and coupon. The orderFinished flag, saved in the instance state, keeps a recreated
 * screen from doing that twice.
 */
package print.io;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.CallbackInfo;
import print.io.beans.ShipInfo;
import print.io.beans.cart.CartItem;
import print.io.beans.cart.ShippingPricesRequest;
import print.io.beans.cart.SkuQuantityPair;
import print.io.beans.productvariants.ShipItem;
import print.io.beans.productvariants.ShipOption;
import print.io.beans.productvariants.ShippingPricesResponse;
import print.io.imageloader.MyImageView;

import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.DialogUtil;
import unnamed.ImageLoader;
import unnamed.PriceFormatter;
import unnamed.RequestCallback;
import unnamed.RestRequests;
import unnamed.StringUtils;

public class ActivityOrderCompleted
  extends ActivitySideMenu
{
  /**
   * Formats the event timestamps built in loadShippingPrices with milliseconds and a zone offset;
   * the static block pins it to UTC so the offset is zero.
   */
  private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US);
  /**
   * A quarter of the screen width, set in onCreate and passed to ImageLoader for each item
   * thumbnail.
   */
  private int thumbnailSize;
  private String orderNumber;
  private ShipInfo shipInfo;
  /**
   * Sum of the first ship option's price over all shipments, recomputed by updateTotals and read
   * again by buildCallbackInfo.
   */
  private double shippingCost = 0.0D;
  /**
   * Zeroed in updateTotals and only ever added into the totals.
   */
  private double extraCost;
  /** Set once the host has been told and the cart emptied; kept across recreation. */
  private boolean orderFinished;
  private TextView nameText;
  private TextView addressText;
  private TextView cityZipText;
  private TextView countryText;
  private TextView shippingNumberText;
  private LinearLayout couponSavingsContainer;
  private LinearLayout shipmentReviewContainer;
  /**
   * Null means prices must still be requested; otherwise it holds the intent's cached response or
   * the REST result.
   */
  private ShippingPricesResponse shippingPricesResponse = null;
  private TextView couponSavingsText;
  private TextView overallTotalText;
  
  static
  {
    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
  }
  
  public ActivityOrderCompleted()
  {
    this.hasSideMenu = true;
  }
  
  /**
   * Needs setContentView to have run and orderNumber to be set, since it writes the order number
   * into its view.
   */
  private void bindViews()
  {
    View shippingAddress = findViewById(R.id.layout_included_address);
    this.nameText = ((TextView)shippingAddress.findViewById(R.id.textview_name));
    this.addressText = ((TextView)shippingAddress.findViewById(R.id.textview_address));
    this.cityZipText = ((TextView)shippingAddress.findViewById(R.id.textview_city_zip));
    this.countryText = ((TextView)shippingAddress.findViewById(R.id.textview_country));
    this.shippingNumberText = ((TextView)shippingAddress.findViewById(R.id.textview_shipping_number));
    
    this.couponSavingsContainer = ((LinearLayout)findViewById(R.id.linearlayout_container_coupon_savings));
    this.couponSavingsText = ((TextView)findViewById(R.id.textview_coupon_savings));
    this.overallTotalText = ((TextView)findViewById(R.id.textview_overall));
    
    this.shipmentReviewContainer = ((LinearLayout)findViewById(R.id.shipment_review_container));
    // In demo mode the continue button exits the SDK instead, so its label becomes close.
    if (PIO.isSdkDemo()) {
      ((Button)findViewById(R.id.button_continue_shopping)).setText(getResources().getString(R.string.close));
    }
    ((TextView)findViewById(R.id.textview_order_number)).setText(this.orderNumber);
    
    findViewById(R.id.imageview_forward).setVisibility(View.GONE);
    findViewById(R.id.view_dummy_separator).setVisibility(View.GONE);
  }
  
  /**
   * Example: getTotalWithDiscount 40.00 and two shipments whose first options cost 5.00 and 7.50
   * give shippingCost 12.50 and an overall total of 52.50. The coupon row is made visible only for
   * a nonzero discount.
   */
  private void updateTotals(List<ShipItem> shipItems)
  {
    this.extraCost = 0.0D;
    double discountAmount = getShoppingCart().getDiscountAmount();
    if (discountAmount != 0.0D)
    {
      this.couponSavingsContainer.setVisibility(View.VISIBLE);
      this.couponSavingsText.setText("-" + PriceFormatter.formatPrice(getCurrency(), Double.valueOf(discountAmount)));
    }
    this.shippingCost = 0.0D;
    if (shipItems != null) {
      for (int i = 0; i < shipItems.size(); i++) {
        // A shipment with no options adds nothing to the shipping cost.
        if (shipItems.get(i).getShipOptions().size() > 0) {
          this.shippingCost += shipItems.get(i).getShipOptions().get(0).getPrice().getPrice();
        }
      }
    }
    this.overallTotalText.setText(PriceFormatter.formatPrice(
      getCurrency(), 
      Double.valueOf(getShoppingCart().getTotalWithDiscount() + this.shippingCost + this.extraCost)));
  }
  
  /**
   * Matches the shipment's SKUs against the cart items to list them. For indexItem 1 of 3 the
   * header reads Shipment 2 of 3.
   */
  private void addShipmentView(List<ShipItem> shipItems, int indexItem, int totalItems)
  {
    View shipmentView = this.inflater.inflate(R.layout.list_item_shipment_review, this.shipmentReviewContainer, false);
    shipmentView.findViewById(R.id.button_remove_items).setVisibility(View.GONE);
    
    LinearLayout cartItemsView = (LinearLayout)shipmentView.findViewById(R.id.elements_container);
    TextView shipmentNumber = (TextView)shipmentView.findViewById(R.id.textview_name);
    TextView arrivalText = (TextView)shipmentView.findViewById(R.id.textview_est_arrival_value);
    TextView shipCostText = (TextView)shipmentView.findViewById(R.id.textview_ship_cost_value);
    
    shipmentNumber.setText(getResources().getString(R.string.shipment) + " " + (indexItem + 1) + " " + getResources().getString(R.string.of) + " " + totalItems);
    
    // Cart indexes already shown in this block; each cart item appears at most once per shipment,
    // while one SKU entry picks up every not-yet-shown cart item with that SKU.
    List<Integer> lastIndexes = new ArrayList();
    for (int j = 0; j < shipItems.get(indexItem).getSkus().size(); j++) {
      for (int i = 0; i < getShoppingCart().getItems().size(); i++) {
        if (!lastIndexes.contains(Integer.valueOf(i)))
        {
          CartItem item = getShoppingCart().getItems().get(i);
          String sku = item.getProductVariant().getSku();
          if (shipItems.get(indexItem).getSkus().get(j).equals(sku))
          {
            View itemView = this.inflater.inflate(R.layout.list_item_shipment_review_cart_item, cartItemsView, false);
            MyImageView image = (MyImageView)itemView.findViewById(R.id.imageview_shopping_cart);
            TextView title = (TextView)itemView.findViewById(R.id.textview_item_name);
            TextView price = (TextView)itemView.findViewById(R.id.textview_shopping_cart_price);
            
            ImageLoader.loadImage(this, item.getProductImage(), image, 0, this.thumbnailSize, null);
            
            title.setSingleLine();
            title.setText(item.getProductName());
            price.setSingleLine();
            // Line total is unit price times quantity, e.g. 9.99 × 3 = 29.97.
            price.setText(PriceFormatter.formatPrice(getCurrency(), Double.valueOf(item.getPrice() * item.getQuantity())));
            itemView.findViewById(R.id.textview_shopping_cart_quantity).setVisibility(View.GONE);
            
            itemView.setPadding(0, 5, 0, 5);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            
            cartItemsView.addView(itemView);
            // Arrival and cost are filled from the first option on the first matched item only. A
            // shipment with no matching cart item or no options leaves both blank.
            if (StringUtils.isEmpty(arrivalText.getText().toString())) {
              if (shipItems.get(indexItem).getShipOptions().size() > 0)
              {
                ShipOption shipOption = shipItems.get(indexItem).getShipOptions().get(0);
                arrivalText.setText(PriceFormatter.formatDaysToDelivery(shipOption.getDaysToDelivery()));
                shipCostText.setText(shipOption.getPrice().getFormattedPrice());
              }
            }
            lastIndexes.add(Integer.valueOf(i));
          }
        }
      }
    }
    this.shipmentReviewContainer.addView(shipmentView);
  }
  
  /**
   * Runs once the shipping prices are known, from the REST callback or directly from the cached
   * response.
   */
  private void finishOrder(ShippingPricesResponse shippingPricesResponse)
  {
    List<ShipItem> shipItems = shippingPricesResponse.getResult();
    // A recreated screen finds the order already reported and the cart empty.
    if (this.orderFinished) {
      return;
    }
    // A null result still reaches updateTotals, which then counts no shipping.
    if (shipItems != null) {
      for (int i = 0; i < shipItems.size(); i++) {
        addShipmentView(shipItems, i, shipItems.size());
      }
    }
    updateTotals(shipItems);
    if (PIO.getPioCallback() != null) {
      PIO.getPioCallback().onOrderComplete(buildCallbackInfo(shipItems));
    }
    // The cart, its discount and the coupon are cleared only after the totals and the callback
    // info have read them.
    getShoppingCart().setDiscountAmount(0.0D);
    PIO.setPromoCode(null);
    PIO.setCouponApplied(false);
    // lastOrderPrice is reset together with the cart state so a following order starts without it.
    lastOrderPrice = null;
    getShoppingCart().removeAllItems();
    // Called after removeAllItems so that the emptied cart is what gets synced.
    syncShoppingCart();
    // Set last, so an early return above happens only after all clearing has run.
    this.orderFinished = true;
  }
  
  /**
   * Uses the same total formula as updateTotals, so it must run after updateTotals and before the
   * cart and discount are cleared. The country name comes from getCountry(), the code from
   * shipInfo.
   */
  private CallbackInfo buildCallbackInfo(List<ShipItem> items)
  {
    CallbackInfo result = new CallbackInfo();
    result.setTotalPrice(PriceFormatter.formatPrice(
      getCurrency(), 
      Double.valueOf(getShoppingCart().getTotalWithDiscount() + this.shippingCost + this.extraCost)));
    result.setOrderId(this.orderNumber);
    result.setItems(items);
    result.setShippingInfo(result.new ShippingInfo(
      this.shipInfo.getCity(), 
      getCountry().getName(), 
      this.shipInfo.getCountryCode(), 
      this.shipInfo.getEmail(), 
      this.shipInfo.getFirstName(), 
      this.shipInfo.getLastName(), 
      this.shipInfo.getTelephoneNum(), 
      this.shipInfo.getState(), 
      this.shipInfo.getAddress1(), 
      this.shipInfo.getAddress2(), 
      this.shipInfo.getZipCode()));
    return result;
  }
  
  /**
   * Relies on shipInfo from the intent. Only address1 is shown here, while address2 goes only into
   * the callback info.
   */
  private void showAddress()
  {
    this.nameText.setText(PriceFormatter.formatFullName(this.shipInfo.getFirstName(), this.shipInfo.getLastName()));
    this.addressText.setText(this.shipInfo.getAddress1());
    
    this.cityZipText.setText(PriceFormatter.formatCityLine(this.shipInfo.getCity(), this.shipInfo.getState(), this.shipInfo.getZipCode()));
    
    this.countryText.setText(getCountry().getName());
    this.shippingNumberText.setText(this.shipInfo.getTelephoneNum());
  }
  
  private void loadShippingPrices()
  {
    // Drops any earlier shipment blocks before new ones are added.
    this.shipmentReviewContainer.removeAllViews();
    ArrayList<CartItem> cartItems = getShoppingCart().getItems();
    List<SkuQuantityPair> skuList = new ArrayList();
    JSONArray eventArray = new JSONArray();
    // One SkuQuantityPair per cart item, so two cart items with the same SKU stay separate request
    // entries.
    for (CartItem cartItem : cartItems)
    {
      String sku = cartItem.getProductVariant().getSku();
      skuList.add(new SkuQuantityPair(sku, cartItem.getQuantity()));
      try
      {
        JSONObject eventItem = new JSONObject();
        eventItem.put("external_id", "user");
        eventItem.put("product_id", sku);
        eventItem.put("currency", getCurrency().getCode());
        eventItem.put("price", cartItem.getPrice());
        // Current time rendered in UTC by the shared formatter.
        eventItem.put("time", dateFormat.format(Long.valueOf(Calendar.getInstance().getTimeInMillis())));
        eventArray.put(eventItem);
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    // A cached response skips the network request and finishes the order at once.
    if (this.shippingPricesResponse == null)
    {
      ShippingPricesRequest shippingPricesRequest = new ShippingPricesRequest(
        this.shipInfo.getZipCode(), 
        this.shipInfo.getCountryCode(), 
        this.shipInfo.getState(), 
        getCurrency().getCode(), 
        getLanguageCode(), 
        skuList);
      
      RestRequests.loadShippingPrices(shippingPricesRequest, this, new RequestCallback<ShippingPricesResponse>()
      {
        @Override
        public void onResult(ShippingPricesResponse shippingPricesResponse)
        {
          ActivityOrderCompleted.this.shippingPricesResponse = shippingPricesResponse;
          if ((ActivityOrderCompleted.this.shippingPricesResponse.getResult() != null) && (ActivityOrderCompleted.this.shippingPricesResponse.getResult().size() > 0)) {
            for (int j = 0; j < ActivityOrderCompleted.this.shippingPricesResponse.getResult().size(); j++)
            {
              List<ShipOption> options = ActivityOrderCompleted.this.shippingPricesResponse.getResult().get(j).getShipOptions();
              if (options != null) {
                // Keep only standard shipping options, falling back to the last option
                for (int k = 0; k < options.size(); k++) {
                  // Drops each non-Standard option unless it is the last one; k-- re-checks the
                  // element that moved into slot k. Example: [Express, Standard, Priority] becomes
                  // [Standard, Priority], and [Priority, Express] becomes [Express]. Index 0 thus
                  // ends up as the first Standard option or, failing that, the last option, which
                  // is the one priced and shown.
                  if ((!options.get(k).getMethodType().equalsIgnoreCase("Standard")) && (k != options.size() - 1)) {
                    options.remove(k);
                    k--;
                  }
                }
              }
            }
          }
          // Called even when the result is null or empty, so the totals and clearing still happen.
          ActivityOrderCompleted.this.finishOrder(ActivityOrderCompleted.this.shippingPricesResponse);
        }
      });
    }
    else
    {
      finishOrder(this.shippingPricesResponse);
    }
  }
  
  @Override
  public void onBackPressed()
  {
    // Back goes through the same path as the continue button instead of returning to the previous
    // screen.
    onClickContinueShopping(null);
  }
  
  public void onClickContinueShopping(View v)
  {
    if (PIO.isSdkDemo())
    {
      onClickExitSDK(v);
    }
    else
    {
      Intent intent = new Intent(this, ActivityFeaturedProducts.class);
      // Reuses the featured-products screen and drops those above it.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      startActivity(intent);
      // Slides in from the left, as for a backward move.
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
      finish();
    }
  }
  
  @Override
  public void onClickHelp(View v)
  {
    DialogUtil.showHelpDialog(this, getString(R.string.pop_up_order_completed), null);
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Read back under the same key in onCreate.
    outState.putBoolean("order_finished", this.orderFinished);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_order_completed);
    // A fresh launch has no saved state and starts with the flag false.
    this.orderFinished = savedInstanceState != null && savedInstanceState.getBoolean("order_finished");
    
    AnalyticsTracker.getInstance(this).trackScreen("Order Completed");
    
    // Example: a 1080-pixel-wide screen gives 270-pixel thumbnails.
    this.thumbnailSize = (AppUtils.getScreenWidth(this) / 4);
    if (PIO.isThreeButtonsBarStyle())
    {
      View backButton = findViewById(R.id.layout_back_button);
      backButton.setOnClickListener(this);
      backButton.setVisibility(View.VISIBLE);
    }
    if (PIO.isSideMenuEnabled()) {
      if (PIO.isRightSideMenu())
      {
        View sideButton = findViewById(R.id.imageview_menu_right);
        sideButton.setOnClickListener(this);
        sideButton.setVisibility(View.VISIBLE);
      }
      else
      {
        View sideButton = findViewById(R.id.imageview_menu);
        sideButton.setOnClickListener(this);
        sideButton.setVisibility(View.VISIBLE);
      }
    }
    if (!PIO.isLogoRemovedFromPaymentScreen()) {
      ((TextView)findViewById(R.id.textview_thanks)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_logo, 0, 0);
    }
    // The shipping_response extra is optional. If it is missing or fails to parse,
    // shippingPricesResponse stays null and loadShippingPrices requests prices.
    Intent intent = getIntent();
    if (intent != null)
    {
      this.orderNumber = intent.getStringExtra("ORDER_NUMBER");
      this.shipInfo = ((ShipInfo)intent.getParcelableExtra("SHIP_INFO"));
      
      String responseString = intent.getStringExtra("shipping_response");
      if (responseString != null) {
        try
        {
          this.shippingPricesResponse = new ShippingPricesResponse(new JSONObject(responseString));
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
      }
    }
    // Order matters: views must be bound before showAddress and loadShippingPrices write into
    // them.
    bindViews();
    showAddress();
    loadShippingPrices();
  }
}
