/*
 * Base activity for product customization screens: it gathers the chosen photos, shows them as
 * thumbnails in a strip, fetches each one into a local cache and lets a thumbnail be dragged onto
 * the canvas (a CustomizeProductView) once its cached file has loaded. onCreate reads the photos
 * from the intent bundle, or rebuilds them from the clipboard cart item's JSON, and sorts them by
 * pick index. It also builds the main-thread handlers and a PhotoUploadQueue whose listener
 * reports progress and results to them. loadSelectedPhotos must run after onCreate and after
 * container is set; setResultCallback must come before any result arrives. addToCart saves the
 * photos with the item, and leaving a new design deletes cached files no cart item uses.
 */
package print.io.superactivities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.ActivityImageUpload;
import print.io.ActivitySideMenu;
import print.io.Constants;
import print.io.PIO;
import print.io.R;
import print.io.beans.CustomizeProduct;
import print.io.beans.CustomizeProductSubimage;
import print.io.beans.GenericPhoto;
import print.io.beans.cart.CartItem;
import print.io.imageloader.MyImageView;
import print.io.view.CustomizeProductView;

import unnamed.AppUtils;
import unnamed.CartItemClipboard;
import unnamed.ConfirmDialog;
import unnamed.DialogUtil;
import unnamed.ImageLoader;
import unnamed.PhotoUploadQueue;
import unnamed.ThumbnailTransform;

@SuppressLint("ClickableViewAccessibility")
public class SuperActivityCustomizeProduct extends ActivitySideMenu {

	protected TextView upLeftText, upRightText, downLeftText, downRightText, upLeftTitle, upRightTitle, downLeftTitle, downRightTitle;
	/**
	 * When true, each finished download refills the canvas subimages that use that photo, and
	 * confirming back simply closes the screen.
	 */
	protected boolean isEditing;
	protected CartItem cartItem;

	/**
	 * Only holders whose cached file loaded successfully are added here, in loadResultHandler;
	 * these are the draggable thumbnails.
	 */
	protected ArrayList<PhotoViewHolder> imageViews;
	/**
	 * Keyed by the photos bundle key, in pick order once onCreate has sorted them.
	 */
	protected LinkedHashMap<String, GenericPhoto> selectedPhotos;
	private int photoLoadSize;

	protected LinearLayout container, selectedContainer;
	protected RelativeLayout canvasLayout;

	protected boolean isReadOnly;
	protected boolean isPreview;

	private ThumbnailTransform thumbnailTransform;

	private File cacheDir;

	protected CustomizeProductView customizeView;
	private Handler uiHandler = null;
	private float density;

	/**
	 * Ties one thumbnail view to its photo; the loader's results reach loadResultHandler as the
	 * holder itself in msg.obj.
	 */
	public class PhotoViewHolder {
		public View view;
		public GenericPhoto photo;
		public MyImageView image;
		public ProgressBar progressBar;
		public View overlay;

		public ImageView checkIcon;
	}

	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			// A screen without a canvas (the sticker book) has no check marks to refresh.
			if (customizeView != null) {
				customizeView.updateSelectionViews();
			}
		}
	};

	/**
	 * Posting lets any thread call this; uiHandler is only created in onCreate, so calls must come
	 * after it.
	 */
	public void refreshSelectionViews() {
		uiHandler.post(refreshRunnable);
	}

	/**
	 * Adds each inflated thumbnail to container on the main thread, in the order createPhotoView
	 * posted them.
	 */
	private Handler addViewHandler;

	/**
	 * Inflates a thumbnail without attaching it (attachToRoot false), starts its first image load,
	 * then posts the view to addViewHandler; the caller registers the returned holder.
	 */
	private PhotoViewHolder createPhotoView(GenericPhoto photo) {
		PhotoViewHolder photoViewHolder = new PhotoViewHolder();
		View parent = inflater.inflate(R.layout.item_image_loading, container, false);
		photoViewHolder.view = parent;
		photoViewHolder.photo = photo;

		photoViewHolder.image = (MyImageView) parent.findViewById(R.id.image);
		photoViewHolder.progressBar = (ProgressBar) parent.findViewById(R.id.progress);
		photoViewHolder.progressBar.setProgress(0);

		photoViewHolder.overlay = parent.findViewById(R.id.overlay_translucent);
		photoViewHolder.checkIcon = (ImageView) parent.findViewById(R.id.imageview_check);

		// Each case loads at photoLoadSize; only case 21 passes thumbnailTransform, and only case
		// 16 shows no placeholder and hides the progress bar.
		switch (photo.getService()) {
			case 16:
				// Already cached locally: load straight from the cache directory
				photoViewHolder.progressBar.setVisibility(View.GONE);
				ImageLoader.loadImage(this, cacheDir.getAbsolutePath() + File.separatorChar + photoViewHolder.photo.getId() + ".jpg", photoViewHolder.image, 0, photoLoadSize, null);
				break;
			case 21:
				ImageLoader.loadImage(this, photo.getThumbnailUrl(), photoViewHolder.image, R.drawable.placeholder_image_upload, photoLoadSize, thumbnailTransform, null);
				break;
			case 22:
				ImageLoader.loadImage(this, photo.getThumbnailUrl(), photoViewHolder.image, R.drawable.placeholder_image_upload, photoLoadSize, null);
				break;
			default:
				ImageLoader.loadImage(this, photo.getThumbnailUrl(), photoViewHolder.image, R.drawable.placeholder_image_upload, photoLoadSize, null);
				break;
		}

		// With no container the holder is still built and loaded but never shown.
		if (container != null) {
			Message msg = new Message();
			msg.obj = parent;
			addViewHandler.sendMessage(msg);
		}

		return photoViewHolder;
	}

	protected int getSelectedPhotoCount() {
		return selectedPhotos.size();
	}

	/**
	 * Keyed by photo id, so the loader callbacks can find a photo's holder; a second photo with
	 * the same id replaces the first holder.
	 */
	private HashMap<Integer, PhotoViewHolder> viewsById;

	private void cleanUp() {
		deleteCachedFiles();
	}

	/**
	 * Holders are registered before the queue starts so no callback looks up a missing id, and
	 * each thumbnail gets the not-ready toast listener until setupDragListener replaces it after a
	 * successful load.
	 */
	protected void loadSelectedPhotos() {
		downloadFailed = false;
		for (GenericPhoto photo : selectedPhotos.values()) {
			PhotoViewHolder photoViewHolder = createPhotoView(photo);
			viewsById.put(photo.getId(), photoViewHolder);
			photoViewHolder.image.setOnTouchListener(disabledTouchListener);
		}

		// The queue gets its own list, in the same pick order.
		photoLoader.enqueue(new ArrayList<GenericPhoto>(selectedPhotos.values()));

		refreshSelectionViews();
	}

	protected HorizontalScrollView scrollView;
	private PhotoUploadQueue photoLoader;
	private boolean downloadFailed;
	private Handler progressHandler;

	public ArrayList<PhotoViewHolder> getImageViews() {
		return imageViews;
	}

	/**
	 * Returns false, so the touch is not consumed and the strip can still scroll.
	 */
	private View.OnTouchListener disabledTouchListener;

	/**
	 * With photo sources disabled it just closes; otherwise it reopens the picker with this
	 * screen's extras plus the two flags, and finishes either way.
	 */
	public void addMorePhotos() {
		if (PIO.isPhotosourcesDisabled()) {
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		} else {
			Intent intent = new Intent(SuperActivityCustomizeProduct.this, ActivityImageUpload.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtras(getIntent());
			intent.putExtra("com.picture.app.first_open", fromCart);
			intent.putExtra("add_more_photos", true);
			startActivityForResult(intent, Constants.REQUEST_CODE_ORDER);
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	protected boolean fromCart;
	private ImageDownloadCallback resultCallback;
	private Handler loadResultHandler;

	/**
	 * Called once per photo outcome from loadResultHandler, on the main thread.
	 */
	public interface ImageDownloadCallback {
		void onResult(boolean isSuccess);
	}

	@SuppressLint({"HandlerLeak", "UseSparseArrays"})
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The size CustomizeProductView reloads a design's photos with, so a stored crop matrix fits both.
		photoLoadSize = AppUtils.getHalfScreenWidth(this);
		density = getResources().getDisplayMetrics().density;
		statusBarHeight = AppUtils.getStatusBarHeight(this);
		cacheDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		selectedPhotos = new LinkedHashMap<String, GenericPhoto>();
		imageViews = new ArrayList<PhotoViewHolder>();
		uiHandler = new Handler();
		// Works on a clone of the clipboard item rather than on the item itself.
		if (CartItemClipboard.clipboardItem != null) {
			cartItem = (CartItem) CartItemClipboard.clipboardItem.clone();
		}

		Intent i = getIntent();

		if (i != null) {
			// Defaults to true when the extra is absent. It is passed back under the same key in
			// addMorePhotos.
			fromCart = i.getBooleanExtra("com.picture.app.first_open", true);

			// Without a photos extra the bundle is rebuilt from the item's parallel name and JSON
			// lists, matched by index j; a photo whose JSON fails to parse is left out.
			Bundle b = i.getBundleExtra("photos");
			if (b == null) {
				b = new Bundle();
				for (int j = 0; j < cartItem.getSelectedPhotosNames().size(); j++) {
					try {
						b.putParcelable(cartItem.getSelectedPhotosNames().get(j),
								new GenericPhoto(new JSONObject(cartItem.getSelectedPhotosJson().get(j))));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Kept with the intent, as when the photos came with it.
				i.putExtra("photos", b);
			}

			if (b != null) {
				// In the order the photos were picked.
				final Bundle photos = b;
				ArrayList<String> keys = new ArrayList<String>(b.keySet());
				// Ascending pick index: with indices 2 and 0 the difference is 2, positive, so the
				// photo with index 0 comes first.
				Collections.sort(keys, new Comparator<String>() {
					@Override
					public int compare(String first, String second) {
						return photos.<GenericPhoto>getParcelable(first).getIndexOfPhoto()
								- photos.<GenericPhoto>getParcelable(second).getIndexOfPhoto();
					}
				});
				for (String key : keys) {
					selectedPhotos.put(key, b.<GenericPhoto>getParcelable(key));
				}
			}

			// Each instance has its own handlers, so its loader's views and results reach it alone.
			// They are only assigned when an intent is present.
			addViewHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.obj instanceof View) {
						View p = (View) msg.obj;

						container.addView(p);

					}
				}
			};

			progressHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.obj instanceof ProgressBar) {
						((ProgressBar) msg.obj).setProgress(msg.arg1);
					}
				}
			};

			// what 1 means the download succeeded, 2 that it failed; a null obj (no registered
			// holder) is reported as a failure.
			loadResultHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.obj != null) {
						switch (msg.what) {
							case 1:// Loaded success

								if (msg.obj instanceof PhotoViewHolder) {
									final PhotoViewHolder holder = (PhotoViewHolder) msg.obj;
									if (holder.photo != null && holder.image != null) {
										// On success the thumbnail is reloaded from the cached
										// file <id>.jpg, the same path case 16 uses.
										String path = cacheDir.getAbsolutePath() + File.separatorChar + holder.photo.getId() + ".jpg";

										ImageLoader.loadImage(SuperActivityCustomizeProduct.this, path, holder.image, 0, photoLoadSize, new ImageLoader.OnImageLoadedListener(){

											@Override
											public void onLoaded(final boolean loaded) {

												// The load listener may run off the main thread, so
												// the view work and the callback are moved onto it.
												runOnUiThread(new Runnable(){


													@Override
													public void run() {
														if (loaded) {
															// The drag ghost is only made for a tagged thumbnail.
															holder.image.setTag(String.valueOf(holder.photo.getId()));
															setupDragListener(holder);
															imageViews.add(holder);

															refreshSelectionViews();
														}

														resultCallback.onResult(loaded);
													}});




											}});
									} else {
										resultCallback.onResult(false);
									}

									// Hidden at once, without waiting for the cached image to
									// finish loading.
									if (holder.progressBar != null) {
										holder.progressBar.setVisibility(View.GONE);
									}

								} else {
									resultCallback.onResult(false);
								}

								return;
							case 2://Loaded fail
								// A failed photo's thumbnail is taken out of the strip.
								if (msg.obj instanceof PhotoViewHolder) {
									PhotoViewHolder holder = (PhotoViewHolder) msg.obj;
									if (container != null) {
										container.removeView(holder.view);
									}
								}
								resultCallback.onResult(false);
								return;
							default:
								break;
						}
					} else {
						resultCallback.onResult(false);
					}
				}
			};
		}
		viewsById = new HashMap<Integer, PhotoViewHolder>();
		photoLoader = new PhotoUploadQueue(this, cacheDir);
		photoLoader.setListener(new PhotoUploadQueue.QueueListener() {
			@Override
			public void onQueueEmpty() {
				if (downloadFailed) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getBaseContext(), getString(R.string.image_failed_to_download), Toast.LENGTH_LONG).show();
						}
					});
				}
			}

			@Override
			public void onPhotoProgress(GenericPhoto photo, int progress) {
				// Progress goes through progressHandler so the bar is updated on the main thread.
				PhotoViewHolder holder = viewsById.get(photo.getId());
				if (holder.progressBar != null) {
					Message msg = new Message();
					msg.obj = holder.progressBar;
					msg.arg1 = progress;
					progressHandler.sendMessage(msg);
				}
			}

			@Override
			public void onPhotoFinished(GenericPhoto photo, boolean success) {
				// Sticky across the whole batch. It is reset only in loadSelectedPhotos, so
				// onQueueEmpty shows at most one toast per batch.
				downloadFailed = downloadFailed || !success;
				// While editing, the canvas subimages using this photo are refilled as soon as its
				// download ends, whether or not it succeeded.
				if (isEditing && customizeView != null) {
					customizeView.populateSubimageByPhotoId(photo.getId());
				}

				Message msg = new Message();

				msg.obj = viewsById.get(photo.getId());
				// A successful photo becomes what 1 and a failed one what 2, the cases
				// loadResultHandler switches on.
				msg.what = success ? 1 : 2;

				loadResultHandler.sendMessage(msg);
			}
		});

		disabledTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Toast.makeText(getApplicationContext(), R.string.image_not_ready_popup, Toast.LENGTH_SHORT).show();
				return false;
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the loader's queue when the screen is destroyed.
		if (photoLoader != null) {
			photoLoader.cancelAll();
		}
	}

	/**
	 * Must be set before the first result arrives: every branch of loadResultHandler calls it.
	 */
	public void setResultCallback(SuperActivityCustomizeProduct.ImageDownloadCallback resultCallback) {
		this.resultCallback = resultCallback;
	}

	/**
	 * Stores the design's photos with the item and puts it in the cart: in place of the item at
	 * cartItemPosition (keeping its quantity), or at the end when that is -1. Then saves the cart.
	 */
	protected void addToCart(CartItem cartItem, int cartItemPosition) {
		// Keys follow the bundle's own key order, not pick order; names and JSON stay parallel by
		// index, which is how onCreate rebuilds them.
		Bundle photos = getIntent().getBundleExtra("photos");
		ArrayList<String> photoNames = new ArrayList<String>();
		ArrayList<String> photoJson = new ArrayList<String>();

		if (photos != null) {
			for (String key : photos.keySet()) {
				photoNames.add(key);
				photoJson.add(((GenericPhoto) photos.getParcelable(key)).toJson().toString());
			}
		}

		// With no photos the item keeps whatever photo lists it already had.
		if (photoNames.size() != 0) {
			cartItem.setSelectedPhotosNames(photoNames);
			cartItem.setSelectedPhotosJson(photoJson);
		}

		// Replacing keeps the old item's quantity: an item at position 3 with quantity 2 is
		// removed and the new one goes in at 3 with quantity 2.
		if (cartItemPosition != -1) {
			CartItem originalItem = getShoppingCart().removeItem(cartItemPosition);
			cartItem.setQuantity(originalItem.getQuantity());
			getShoppingCart().addItem(cartItem, cartItemPosition);
		} else {
			getShoppingCart().addItem(cartItem);
		}

		syncShoppingCart();
	}

	/**
	 * Called by the canvas once it has started loading a page's photos: the check marks follow.
	 */
	public void onSubimagesPopulated() {
		refreshSelectionViews();
	}

	/**
	 * Subtracted from the raw screen y when placing the drag ghost on canvasLayout.
	 */
	private int statusBarHeight;

	/**
	 * Each thumbnail gets its own listener, whose fields hold that gesture's state: down fades the
	 * canvas in, a mostly vertical move starts a drag with a translucent ghost, and up drops the
	 * photo onto the subimage under the finger.
	 */
	private void setupDragListener(final PhotoViewHolder holder) {
		holder.image.setOnTouchListener(new View.OnTouchListener() {

			MyImageView dragView = null;

			PointF downPoint = new PointF();
			PointF currentPoint = new PointF();
			PointF rawPoint = new PointF();

			boolean dragging = false;

			RelativeLayout.LayoutParams params;

			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				currentPoint.x = event.getX();
				currentPoint.y = event.getY();
				rawPoint.x = event.getRawX();
				rawPoint.y = event.getRawY();
				// A fresh square of 55 dp per event; at density 2 that is 110 px.
				params = new RelativeLayout.LayoutParams((int)(55 * density), (int)(55 * density));
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						customizeView.fadeIn();

						downPoint.set(currentPoint);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						customizeView.fadeOut();

						if (dragging) {
							if (dragView != null) {
								// Only a drop over a subimage saves the photo into it; the ghost
								// is removed either way.
								if (customizeView.findSubimageAt(rawPoint)) {
									customizeView.saveSubimage(dragView, holder);
								}
								canvasLayout.removeView(dragView);
								// The ghost is built once per drag, so dragView still holds it
								// when the next drag starts.
								dragView.setAlpha(1f);
							}
							dragging = false;
						}

						break;
					case MotionEvent.ACTION_MOVE:

						if (!dragging) {

							// Mostly horizontal movement scrolls the strip instead of starting a drag
							if (Math.abs(currentPoint.x - downPoint.x) > 2 * Math.abs(currentPoint.y - downPoint.y)) {
								v.getParent().requestDisallowInterceptTouchEvent(false);
								return false;
							}

							dragging = true;

							// Keeps the scroll view from taking the rest of the gesture once a
							// drag has begun.
							v.getParent().requestDisallowInterceptTouchEvent(true);

							MyImageView imageView = (MyImageView) v;
							String id = (String) imageView.getTag();

							// Only a thumbnail tagged after a successful load gets a ghost; the
							// drag still runs without one.
							if (id != null) {
								dragView = new MyImageView(v.getContext());
								dragView.setAlpha(0.4f);
								dragView.setImageDrawable(imageView.getDrawable());
								dragView.setTag(id);
								dragView.setAdjustViewBounds(true);
								dragView.setScaleType(ImageView.ScaleType.CENTER_CROP);
								params.leftMargin = (int) (rawPoint.x);
								params.rightMargin = (int) (0 - rawPoint.x);
								params.topMargin = (int) (rawPoint.y);
								params.bottomMargin = (int) (0 - rawPoint.y);
								canvasLayout.addView(dragView, params);
							}
						}

						if (dragView != null) {
							// Offsetting by the down point keeps the spot touched in the thumbnail
							// under the finger; these values replace the first margins in the same
							// event.
							params.leftMargin = (int) (rawPoint.x - downPoint.x);
							params.rightMargin = (int) (0 - (rawPoint.x - downPoint.x));
							params.topMargin = (int) (rawPoint.y - downPoint.y - statusBarHeight);
							params.bottomMargin = (int) (0 - (rawPoint.y - downPoint.y - statusBarHeight));

							dragView.setLayoutParams(params);
						}

						// Called on every move while the gesture is treated as a drag; its result
						// is ignored here.
						customizeView.findSubimageAt(rawPoint);

						break;
					default:
						break;
				}
				// Consuming every event keeps the later moves and the up coming to this listener.
				return true;
			}
		});
	}

	@Override
	public void onBackPressed() {
		// A set back listener takes over entirely and no confirm dialog is shown.
		if (backClickListener != null) {
			backClickListener.onClick(null);
		} else {
			DialogUtil.showConfirmDialog(SuperActivityCustomizeProduct.this, getString(R.string.confirm_leaving_design), new ConfirmDialog.OnConfirmListener() {
				@Override
				public void onConfirm(boolean isConfirmed) {
					if (isConfirmed) {
						// A new design deletes the cached files no cart item needs before leaving.
						// Editing or preview just closes.
						if (!isEditing && !isPreview) {
							cleanUp();
							addMorePhotos();

						} else {
							SuperActivityCustomizeProduct.super.onBackPressed();
							overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
						}
					}
				}
			});
		}
	}

	private View.OnClickListener backClickListener;

	/**
	 * The names kept are <id>.jpg for each cart subimage's photo; with one cart photo of id 7,
	 * only 7.jpg survives and every other file in cacheDir is deleted.
	 */
	private void deleteCachedFiles() {
		// The photos of items already in the cart stay: the order uploads them from here.
		HashSet<String> cartFiles = new HashSet<String>();
		for (CartItem item : getShoppingCart().getItems()) {
			for (CustomizeProduct product : item.getCustomizeProducts()) {
				for (CustomizeProductSubimage subimage : product.getSubimages()) {
					if (subimage.photoData != null) {
						cartFiles.add(subimage.photoData.getId() + ".jpg");
					}
				}
			}
		}
		// listFiles returns null when the directory cannot be listed, and then nothing is deleted.
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (!cartFiles.contains(f.getName())) {
					f.delete();
				}
			}
		}
	}
}
