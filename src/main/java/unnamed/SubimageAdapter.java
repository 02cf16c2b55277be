package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.CountDownLatch;

import print.io.R;
import print.io.beans.CustomizeProduct;
import print.io.beans.CustomizeProductSubimage;
import print.io.beans.productvariants.ProductBuildInfo;
import print.io.imageloader.MyImageViewBookProduct;

//Adapter for the Stickerbook view
public class SubimageAdapter extends BaseAdapter {
	private ArrayList<CustomizeProductSubimage> subimages;
	private LayoutInflater inflater;
	/**
	 * Static, so every adapter instance shares these; the static ViewHolder reads them, so
	 * constructing a new adapter changes what all later holders receive.
	 */
	static ProductBuildInfo designInfo;
	static ProductBuildInfo imageInfo;
	private Context context;
	private int viewWidth;
	private int viewHeight;
	private int overlayWidth;
	private int overlayHeight;
	private Bitmap overlayBitmap;
	private boolean overlayLoadPending;
	private int overlayRetryCount;
	private CustomizeProduct product;
	/**
	 * Counted down only from the first row's pre-draw listener, and only once a nonzero image size
	 * has been measured.
	 */
	private final CountDownLatch loadLatch;

	// Creates a stickerbook adapter
	public SubimageAdapter(Activity context,
			CustomizeProduct product,
			ArrayList<CustomizeProductSubimage> subimages, int screenWidth,
			final CountDownLatch loadLatch) {
		viewWidth = 0;
		viewHeight = 0;
		overlayWidth = 0;
		overlayHeight = 0;
		this.context = context;
		inflater = context.getLayoutInflater();
		this.product = product;
		this.subimages = subimages;
		designInfo = product.getProductInfoDesign();
		imageInfo = product.getProductInfoImage();
		this.loadLatch = loadLatch;

		// The overlay is loaded once the overlay view has been measured,
		// with up to two retries
		overlayLoadPending = true;
		// Two retries allow at most three overlay load attempts in total.
		overlayRetryCount = 2;
	}

	// Adjusts the total number of images down to the given maximum
	public void normalizeQuantities(int quantity) {
		// A maximum of one leaves the quantities unchanged.
		if (quantity == 1) {
			return;
		}
		int count = subimages.size();
		int total = 0;
		// A separate list lets sorting leave the order of subimages alone, while quantity changes
		// still apply to the shared objects.
		ArrayList<CustomizeProductSubimage> list = 
				new ArrayList<CustomizeProductSubimage>();
		for (CustomizeProductSubimage subimage : subimages) {
			total += subimage.quantity;
			list.add(subimage);
		}
		int toRemove = total - quantity;
		// min equals quantity; every subimage must keep at least one, so a maximum below the
		// subimage count cannot be met.
		int min = total - toRemove;
		if (min < count) {
			throw new RuntimeException("Error normalizing subimage quantities:" +
					" total:" + total +
					" max:" + quantity +
					" toRemove:" + toRemove +
					" min:" + count);
		}
		
		// If the total is already at or below the maximum, nothing is changed.
		if (toRemove > 0){
			//Sort this list in ascending order of subimage quantities
			Collections.sort(list, new Comparator<CustomizeProductSubimage>() {
				int compareByQuantity(CustomizeProductSubimage lhs, 
						CustomizeProductSubimage rhs){
					return lhs.quantity - rhs.quantity;
				}

				@Override
				public int compare(CustomizeProductSubimage lhs,
						CustomizeProductSubimage rhs) {
					return compareByQuantity(lhs, rhs);
				}
			});

			//Lower the quantity of each subimage, down to one at most, until
			//the total number of images matches the maximum quantity allowed
			for (int i = 0; i < list.size(); i++){
				CustomizeProductSubimage subimage = list.get(i);
				if (subimage.quantity > 1){
					if (toRemove <= subimage.quantity - 1){
						subimage.quantity -= toRemove;
						return;
					}else{
						toRemove -= subimage.quantity - 1;
						subimage.quantity = 1;
					}
				}
			}
		}
	}

	// Change the stickerbook subimages
	public void setSubimages(ArrayList<CustomizeProductSubimage> subimages) {
		this.subimages = subimages;
	}

	//Get the width of a single image within the stickerbook
	public int getViewWidth() {
		return viewWidth;
	}

	//Get the height of a single image within the stickerbook
	public int getViewHeight() {
		return viewHeight;
	}

	//Get the width of the book overlay
	public int getOverlayWidth() {
		return overlayWidth;
	}

	//Get the height of the book overlay
	public int getOverlayHeight() {
		return overlayHeight;
	}

	@Override
	public int getCount() {
		return subimages.size();
	}

	@Override
	public Object getItem(int pos) {
		return subimages.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Every row reports id 0.
		return (long) 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//Reuse an existing view or inflate a new one
		ViewHolder holder;
		if (convertView == null) {
			// Inflate a new view
			convertView = inflater.inflate(R.layout.list_item_stickerbook, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.quantityText.setText("Qty " + subimages.get(position).quantity);
		//Determine the size of the view on the first image
		if (position == 0 && (viewWidth == 0 || viewHeight == 0)) {
			holder.imageView.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw(){
							viewWidth = holder.imageView.getMeasuredWidth();
							viewHeight = holder.imageView.getMeasuredHeight();
							float scale = Math.min((float)viewWidth/(imageInfo
									.getX2() - imageInfo.getX1()), (float)
									viewHeight/(imageInfo.getY2() - imageInfo
											.getY1())
									);
							product.setGlobalScale(scale);
							if (viewWidth != 0 && viewHeight != 0) {
								loadLatch.countDown();
							}
							// Removed after one pass; the refresh rebinds the rows now that the
							// size is known.
							holder.imageView.getViewTreeObserver().
							removeOnPreDrawListener(this);
							notifyDataSetChanged();
							return true;
						}
					});
			// Show the progress bar until the image can be drawn
			holder.progressBar.setVisibility(View.VISIBLE);
		}

		//Determine the size of the overlay on the first image
		if (position == 0 && (overlayHeight == 0 || overlayWidth == 0)){
			holder.overlayView.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener(){
				@Override
				public boolean onPreDraw(){
					overlayWidth = holder.overlayView.getMeasuredWidth();
					overlayHeight = holder.overlayView.getMeasuredHeight();
					holder.overlayView.getViewTreeObserver().
					removeOnPreDrawListener(this);
					notifyDataSetChanged();
					return true;
				}
			});
		}

		//Download the overlay if it is present
		if (overlayHeight != 0 && overlayWidth != 0){
			// The flag is cleared before loading so later getView calls do not start duplicate
			// loads.
			if (overlayLoadPending) {
				overlayLoadPending = false;
				//Load at the larger of the overlay dimensions
				ImageLoader.loadImage(context, 
						designInfo.getOverlayImageUrl(),
						holder.overlayView, 0, 
						Math.max(overlayWidth, overlayHeight), 
						new ImageLoader.OnImageLoadedListener() {
					@Override
					public void onLoaded(boolean success) {
						if (success) {		
							BitmapDrawable bitmapDrawable = (BitmapDrawable) 
									holder.overlayView.getDrawable();
							// Scaled to the exact overlay size and shared with the product's first
							// overlay.
							overlayBitmap = Bitmap.createScaledBitmap(
									bitmapDrawable.getBitmap(), 
									overlayWidth, overlayHeight, true);
							product.getOverlays().get(0).bitmap = 
									overlayBitmap;
							
							//Refresh the list on the UI thread
							holder.overlayView.post(new Runnable(){
								@Override
								public void run(){
									notifyDataSetChanged();
								}
							});
						}else{
							//Retry on error with the next view update
							if (overlayRetryCount > 0) {
								overlayLoadPending = true;
								overlayRetryCount--;
							}
						}
					}
				});
			}
			if (overlayBitmap != null) {
				holder.overlayView.setImageBitmap(overlayBitmap);
			}
		}

		//Make sure the view has full dimensions before trying to draw images
		if (viewWidth == 0 || viewHeight == 0) {
			return convertView;
		}
		// With no full bitmap yet, the progress bar is shown and any recycled image is cleared.
		if (subimages.get(position).fullBitmap == null) {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.imageView.setImageDrawable(null);
			return convertView;
		}
		// A cached render is shown as is, with an identity matrix.
		if (subimages.get(position).bitmap != null) {
			holder.progressBar.setVisibility(View.GONE);
			holder.imageView.setImageMatrix(new Matrix());
			holder.imageView.setImageBitmap(subimages.get(position).bitmap);
			return convertView;
		}
		// Render the full bitmap through its matrix once the matrix is set
		if (subimages.get(position).isMatrixInitialized) {
			// Hide the progress bar
			holder.progressBar.setVisibility(View.GONE);
			// Show the full sized bitmap through its matrix
			holder.imageView.setScaleType(ImageView.ScaleType.MATRIX);
			holder.imageView.setImageMatrix(new Matrix());
			holder.imageView.setImageMatrix(subimages.get(position).matrix);
			holder.imageView.setImageBitmap(subimages.get(position).fullBitmap);
			// Draw the transformed image into a bitmap of the view's size
			subimages.get(position).bitmap = 
					Bitmap.createBitmap(viewWidth,
							viewHeight, 
							Bitmap.Config.ARGB_8888
							);
			Canvas canvas = new Canvas(subimages.get(position).bitmap);
			// Laid out at the measured size so draw renders the full view onto the canvas.
			holder.imageView.layout(0, 0, viewWidth, viewHeight);
			holder.imageView.draw(canvas);
			// The bounds always come from imageInfo, not from the subimage's own matrix.
			subimages.get(position).left = imageInfo.getX1();
			subimages.get(position).right = imageInfo.getX2();
			subimages.get(position).top = imageInfo.getY1();
			subimages.get(position).bottom = imageInfo.getY2();
		}
		return convertView;
	}

	//Holds the view for an individual image
	public static class ViewHolder{
		public MyImageViewBookProduct imageView;
		public TextView quantityText;
		public ProgressBar progressBar;
		public MyImageViewBookProduct overlayView;

		/**
		 * Reads the static imageInfo and designInfo, so an adapter must be constructed before
		 * holders are created.
		 */
		public ViewHolder(View view){
			imageView = (MyImageViewBookProduct) view.findViewById(
					R.id.imageview_stickerbook);
			imageView.setAspectRatioFrom(imageInfo);
			overlayView = (MyImageViewBookProduct) view.findViewById(
					R.id.imageview_overlay);
			overlayView.setAspectRatioFrom(designInfo);
			quantityText = (TextView) view.findViewById(
					R.id.textview_quantity);
			progressBar = (ProgressBar) view.findViewById(
					R.id.image_progress);
		}
	}
}
