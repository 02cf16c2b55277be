package print.io.beans.productvariants;

import org.json.JSONObject;

/**
 * Reply to a store receipt check: {"IsValid"}.
 */
public class PaymentValidationResponse {
	private boolean valid;

	public PaymentValidationResponse(JSONObject j) {
		valid = j.optBoolean("IsValid");
	}

	public boolean isValid() {
		return valid;
	}
}
