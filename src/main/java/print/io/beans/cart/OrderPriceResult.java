package print.io.beans.cart;

import org.json.JSONObject;

import print.io.beans.productvariants.PriceInfo;

/**
 * Reply to an order price estimate: {"HadError", "HadCouponApply", "CouponSavings": price}.
 */
public class OrderPriceResult {
	private boolean hadError;
	private boolean hadCouponApply;
	private PriceInfo couponSavings;

	public OrderPriceResult(JSONObject j) {
		hadError = j.optBoolean("HadError");
		hadCouponApply = j.optBoolean("HadCouponApply");
		couponSavings = new PriceInfo(j.optJSONObject("CouponSavings"));
	}

	public boolean isHadError() {
		return hadError;
	}

	public boolean isHadCouponApply() {
		return hadCouponApply;
	}

	public PriceInfo getCouponSavings() {
		return couponSavings;
	}
}
