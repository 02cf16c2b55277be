package print.io.beans.productvariants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An option of a product with all its values: {"Name", "Values": [Option]}.
 */
public class ProductOption {
	private String name;
	private ArrayList<Option> values = new ArrayList<Option>();

	public ProductOption(JSONObject j) {
		name = j.optString("Name");
		JSONArray arr = j.optJSONArray("Values");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			values.add(new Option(arr.optJSONObject(i)));
		}
	}

	public String getName() {
		return name;
	}

	public ArrayList<Option> getValues() {
		return values;
	}
}
