/*
 * Collects the matching image URLs once, in the constructor. The pager then asks for one page per
 * URL, and each page is a new image view that is added to the container and serves as its own key
 * object.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView.ScaleType;

import java.util.ArrayList;

import print.io.R;
import print.io.beans.Product;
import print.io.beans.ProductImage;
import print.io.imageloader.MyImageView;

/**
 * Pages through a product's detail images (those typed "AppDetails"), one page per image.
 */
public class ProductImagesPagerAdapter extends PagerAdapter {

	private final Context context;
	private final ArrayList<String> urls = new ArrayList<String>();

	public ProductImagesPagerAdapter(Context context, Product product) {
		this.context = context;
		// A product without images gives zero pages.
		if (product.getProductImage() != null) {
			for (ProductImage image : product.getProductImage()) {
				for (String type : image.getTypes()) {
					if (type.equalsIgnoreCase("AppDetails")) {
						urls.add(image.getUrl());
					}
				}
			}
		}
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		MyImageView image = new MyImageView(context);
		ImageLoader.loadImage(context, urls.get(position), image, ScaleType.CENTER_CROP, R.drawable.placeholder_featured,
				ScaleType.CENTER_INSIDE, AppUtils.getScreenWidth(context), null);
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page view itself is the key, so identity is enough.
		return view == object;
	}
}
