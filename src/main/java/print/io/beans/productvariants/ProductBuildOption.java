package print.io.beans.productvariants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One layout of a variant: {"Name", "ImageUrl", "Spaces": [ProductBuildInfoSpace]}.
 */
public class ProductBuildOption {
	private String name;
	private String imageUrl;
	private ArrayList<ProductBuildInfoSpace> productBuildInfoSpaces = new ArrayList<ProductBuildInfoSpace>();

	public ProductBuildOption(JSONObject j) {
		name = j.optString("Name");
		imageUrl = j.optString("ImageUrl");
		JSONArray arr = j.optJSONArray("Spaces");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			productBuildInfoSpaces.add(new ProductBuildInfoSpace(arr.optJSONObject(i)));
		}
	}

	/**
	 * The option with this name, or null for a null list or no match.
	 */
	public static ProductBuildOption findByName(List<ProductBuildOption> options, String name) {
		if (options != null) {
			for (ProductBuildOption option : options) {
				if (option.getName().equals(name)) {
					return option;
				}
			}
		}
		return null;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public ArrayList<ProductBuildInfoSpace> getProductBuildInfoSpaces() {
		return productBuildInfoSpaces;
	}
}
