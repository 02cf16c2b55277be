package print.io.beans.productvariants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The templates of one variant: {"Options": [ProductBuildOption]}.
 */
public class ProductBuildInfoResponse {
	private ArrayList<ProductBuildOption> options = new ArrayList<ProductBuildOption>();

	public ProductBuildInfoResponse(JSONObject j) {
		JSONArray arr = j.optJSONArray("Options");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			options.add(new ProductBuildOption(arr.optJSONObject(i)));
		}
	}

	public ArrayList<ProductBuildOption> getOptions() {
		return options;
	}
}
