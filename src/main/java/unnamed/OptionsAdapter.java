/*
 * Binds each build option to a grid cell. The cell's image view is given its progress view, and
 * the option image is loaded at a quarter of the screen width. The photo-count label comes from
 * the image layer count of the option's first build-info space. The list is used as given, so its
 * order matches the click positions.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import print.io.R;
import print.io.beans.productvariants.ProductBuildOption;
import print.io.imageloader.MyImageView;

/**
 * Grid cells for the build options (layouts) of one variant: the option's image and its photo
 * count. Positions follow the list, so callers index the same list on a click.
 */
public class OptionsAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<ProductBuildOption> options;
	private final int imageSize;

	public OptionsAdapter(Context context, ArrayList<ProductBuildOption> options) {
		this.context = context;
		this.options = options;
		// A 1080-pixel-wide screen gives a 270-pixel target for each option image.
		imageSize = AppUtils.getScreenWidth(context) / 4;
	}

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public ProductBuildOption getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// Works without a parent too: a single option is clicked with a view made here.
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.grid_phone_case, parent, false);
		}
		ProductBuildOption option = options.get(position);
		MyImageView image = (MyImageView) view.findViewById(R.id.imageview_phone_case);
		image.setLoadingView(view.findViewById(R.id.progress));
		ImageLoader.loadImage(context, option.getImageUrl(), image, R.drawable.icon_iphone, imageSize, null);

		// Only the first space is read; 1 gives "1 photo", 3 gives "3 photos", and 0 also takes
		// the singular string.
		int layerCount = option.getProductBuildInfoSpaces().get(0).getImageLayerCount();
		((TextView) view.findViewById(R.id.textview_phone_photos_count)).setText(layerCount + " "
				+ context.getString(layerCount > 1 ? R.string.photos : R.string.photo));
		return view;
	}
}
