package print.io.beans.productvariants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import print.io.beans.CustomizeProductSubimage;
import print.io.beans.productvariants.ProductBuildInfo.ProductBuildInfoType;

/**
 * One printable surface of a build option: {"Layers": [ProductBuildInfo]}, one design layer and
 * one image layer per photo slot.
 */
public class ProductBuildInfoSpace {
	private ArrayList<ProductBuildInfo> layers = new ArrayList<ProductBuildInfo>();

	public ProductBuildInfoSpace(JSONObject j) {
		JSONArray arr = j.optJSONArray("Layers");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			layers.add(new ProductBuildInfo(arr.optJSONObject(i)));
		}
	}

	/**
	 * The first layer of this type, or null.
	 */
	public ProductBuildInfo getBuildInfoByType(ProductBuildInfoType type) {
		for (ProductBuildInfo layer : layers) {
			if (layer.getType() == type) {
				return layer;
			}
		}
		return null;
	}

	/**
	 * One empty slot per image layer, with that layer's bounds.
	 */
	public ArrayList<CustomizeProductSubimage> createCustomizationSubimages() {
		ArrayList<CustomizeProductSubimage> subimages = new ArrayList<CustomizeProductSubimage>();
		for (ProductBuildInfo layer : layers) {
			if (layer.getType() == ProductBuildInfoType.IMAGE) {
				subimages.add(new CustomizeProductSubimage(layer.getX1(), layer.getY1(), layer.getX2(), layer.getY2()));
			}
		}
		return subimages;
	}

	/**
	 * Number of photo slots (image layers).
	 */
	public int getImageLayerCount() {
		int count = 0;
		for (ProductBuildInfo layer : layers) {
			if (layer.getType() == ProductBuildInfoType.IMAGE) {
				count++;
			}
		}
		return count;
	}
}
