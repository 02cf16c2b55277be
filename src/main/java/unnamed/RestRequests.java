/*
 * Starts REST calls for products, prices, currencies, countries, addresses, payments and orders,
 * binding each RequestCallback to the activity and handing it the RestClient request. Loaders for
 * variants, build info, products, shipping estimates, currencies and countries first attach an
 * entry from one static ResponseCache. They create a request only when the callback reports no
 * cached value. The other methods create a request on every call. Loaders with a RequestBatch
 * parameter copy its batch onto the callback when it is not null.
 */
package unnamed;

import java.util.ArrayList;

import print.io.ActivitySideMenu;
import print.io.beans.ConvertedCurrency;
import print.io.beans.Country;
import print.io.beans.Currency;
import print.io.beans.Product;
import print.io.beans.ProductVariants;
import print.io.beans.cart.OrderPriceResult;
import print.io.beans.cart.ShippingPricesRequest;
import print.io.beans.productvariants.Address;
import print.io.beans.productvariants.Order;
import print.io.beans.productvariants.OrderResult;
import print.io.beans.productvariants.PaymentValidationResponse;
import print.io.beans.productvariants.ProductBuildInfoResponse;
import print.io.beans.productvariants.Result;
import print.io.beans.productvariants.ShipPriceEstimate;
import print.io.beans.productvariants.ShippingPricesResponse;
import print.io.network.RestClient;

public class RestRequests {

    /**
     * A single static instance shared by every loader, so cached results outlive any one activity
     * or callback.
     */
    private static ResponseCache cache = new ResponseCache();

    /**
     * Empties the shared cache that all cached loaders consult.
     */
    public static void clearCache(){
        cache.clear();
    }

    /**
     * Order matters here: the batch and cache entry must be set on the callback before
     * isCached is asked. A network request is issued only on a miss. A null batch leaves
     * the callback's current batch unchanged.
     */
    public static void loadProductVariants(int productId, RequestBatch batch, ActivitySideMenu activity, RequestCallback<ProductVariants> l){
        if(batch != null){
            l.setBatch(batch.getBatch());
        }
        l.setActivity(activity);
        l.setCacheEntry(cache.productVariants(productId));
        if(!l.isCached()){
            // Country, currency and language codes are read from the activity at call time and
            // sent with the request.
            l.setRequest(RestClient.getProductVariants(activity, productId, activity.getCountry().getCode(), activity.getCurrency().getCode(), activity.getLanguageCode(), l));
        }
    }

    public static void loadProductVariants(int productId, ActivitySideMenu activity, RequestCallback<ProductVariants> l){
        // Passing null keeps whatever batch the callback already holds.
        loadProductVariants(productId, null, activity, l);
    }

    public static void convertCurrency(String fromCurrency, String toCurrency, String amount, ActivitySideMenu activity, RequestCallback<ConvertedCurrency> l){
        l.setActivity(activity);
        // Not cached: each call builds a fresh conversion request.
        l.setRequest(RestClient.convertCurrency(activity, amount, fromCurrency, toCurrency, l));
    }

    public static void validatePayment(String packageName, String receipt, ActivitySideMenu activity, RequestCallback<PaymentValidationResponse> l){
        l.setActivity(activity);
        l.setRequest(RestClient.getPaymentValidation(activity, packageName, receipt, l));
    }

    /**
     * Same order as loadProductVariants, but keyed by a String id and sending only the language
     * code.
     */
    public static void loadProductBuildInfo(String productId, RequestBatch batch, ActivitySideMenu activity, RequestCallback<ProductBuildInfoResponse> l){
        if(batch != null){
            l.setBatch(batch.getBatch());
        }
        l.setActivity(activity);
        l.setCacheEntry(cache.productBuildInfo(productId));
        if(!l.isCached()){
            // On a hit no request is set on the callback.
            l.setRequest(RestClient.getProductBuildInfo(activity, productId, activity.getLanguageCode(), l));
        }
    }

    public static void loadProductBuildInfo(String productId, ActivitySideMenu activity, RequestCallback<ProductBuildInfoResponse> l){
        loadProductBuildInfo(productId, null, activity, l);
    }

    /**
     * Uses a cache entry that takes no argument, covering the whole product list.
     */
    public static void loadAllProducts(RequestBatch batch, ActivitySideMenu activity, RequestCallback<ArrayList<Product>> l){
        if(batch != null){
            l.setBatch(batch.getBatch());
        }
        l.setActivity(activity);
        l.setCacheEntry(cache.allProducts());
        if(!l.isCached()){
            l.setRequest(RestClient.getAllProducts(activity, activity.getCountry().getCode(), activity.getCurrency().getCode(), activity.getLanguageCode(), l));
        }
    }

    /**
     * There is no RequestBatch parameter, so the callback's existing batch applies.
     */
    public static void loadAllCurrencies(ActivitySideMenu activity, RequestCallback<ArrayList<Currency>> l){
        l.setActivity(activity);
        l.setCacheEntry(cache.allCurrencies());
        if(!l.isCached()){
            l.setRequest(RestClient.getAllCurrencies(activity, activity.getLanguageCode(), l));
        }
    }

    /**
     * Shipping prices are never cached; each call sends the given request object.
     */
    public static void loadShippingPrices(ShippingPricesRequest shippingPricesRequest, ActivitySideMenu activity, RequestCallback<ShippingPricesResponse> l){
        l.setActivity(activity);
        l.setRequest(RestClient.getShippingPrices(activity, shippingPricesRequest, l));
    }

    public static void validateAddress(Address address, ActivitySideMenu activity, RequestCallback<Result> l){
        l.setActivity(activity);
        l.setRequest(RestClient.validateAddress(activity, address, l));
    }
    /**
     * Price estimates are always requested anew, since the order contents can change between
     * calls.
     */
    public static void estimatePrice(Order order, ActivitySideMenu activity, RequestCallback<OrderPriceResult> l){
        l.setActivity(activity);
        l.setRequest(RestClient.priceEstimate(activity, order, l));
    }

    /**
     * Follows the same batch, activity, cache entry, then isCached order as the other cached
     * loaders.
     */
    public static void loadShipPriceEstimate(int productId, RequestBatch batch, ActivitySideMenu activity, RequestCallback<ShipPriceEstimate> l){
        if(batch != null){
            l.setBatch(batch.getBatch());
        }
        l.setActivity(activity);

        l.setCacheEntry(cache.shipPriceEstimate(productId));
        if(!l.isCached()){
            l.setRequest(RestClient.getShipPriceEstimate(activity, productId, activity.getCountry().getCode(), activity.getCurrency().getCode(), activity.getLanguageCode(), l));
        }
    }

    /**
     * The activity is set only on the callback; RestClient receives just the place id and
     * callback.
     */
    public static void loadGooglePlacesDetails(String placeId, ActivitySideMenu activity, RequestCallback<print.io.beans.Address> l){
        l.setActivity(activity);
        l.setRequest(RestClient.getGooglePlacesDetails(placeId, l));
    }



    /**
     * No batch parameter, so the callback's current batch, if any, applies.
     */
    public static void loadAllCountries(ActivitySideMenu activity, RequestCallback<ArrayList<Country>> l){
        l.setActivity(activity);
        l.setCacheEntry(cache.allCountries());
        if(!l.isCached()){
            l.setRequest(RestClient.getAllCountries(activity, activity.getLanguageCode(), l));
        }
    }

    /**
     * Never cached, so each call creates a new order request.
     */
    public static void placeOrder(Order order, ActivitySideMenu activity, RequestCallback<OrderResult> l) {
        l.setActivity(activity);
        l.setRequest(RestClient.placeOrder(activity, order, l));
    }
}
