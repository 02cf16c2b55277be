/*
 * Shows a customizable print product and lets the user place, swap and edit photos in its
 * rectangular slots. In editable mode it loads a background and overlay images. onDraw composites
 * them with each slot's cropped photo at the scale chosen in onMeasure. Touch input runs through a
 * double-tap detector that opens an edit dialog, and otherwise through a drag flow: ACTION_DOWN
 * picks the source slot, MOVE tracks a translucent copy in the parent layout, and UP swaps or
 * clears slots. In read-only mode it only draws a decoded preview bitmap. setupProduct must run
 * before measuring, drawing or touch handling, because it creates the handler, latch, gesture
 * detector and paints those paths use.
 */
package print.io.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import print.io.Constants;
import print.io.PIO;
import print.io.R;
import print.io.beans.CustomizeProduct;
import print.io.beans.CustomizeProductOverlay;
import print.io.beans.CustomizeProductSubimage;
import print.io.imageloader.MyImageView;
import print.io.superactivities.SuperActivityCustomizeProduct;

import unnamed.AnalyticsEvent;
import unnamed.AnalyticsTracker;
import unnamed.AppLog;
import unnamed.AppUtils;
import unnamed.BitmapResult;
import unnamed.ImageLoader;
import unnamed.SubimageEditDialog;
import unnamed.SubimageLoadCallback;

@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility" })
public class CustomizeProductView extends View
{

    // Parent layout that holds the add-photo button and temporarily hosts the floating drag copy.
    private RelativeLayout layout;

	// Slot a drag started from; at drop it is swapped with the target, moved into it, or cleared.
	private CustomizeProductSubimage sourceSubimage;
    // Scratch reference reused by onDraw and ACTION_DOWN; it holds no state between calls.
    private CustomizeProductSubimage currentSubimage;

	// Used only in read-only mode, where it is drawn at the origin and its size becomes the
	// measured size.
	private Bitmap productBitmap = null;
    private ArrayList<CustomizeProductOverlay> overlays;
    private CustomizeProductOverlay currentOverlay;
    // Created only in editable mode; onDraw and recycleBitmaps dereference it, so those paths
    // assume an editable setup.
    private CustomizeProductOverlay background = null;


	// Path of a local image file decoded with BitmapFactory.decodeFile; it must be set before
	// setupProduct for the read-only preview to appear.
	private String productPreviewBitmapUrl;
	// Offscreen bitmap holding the fill colour with the scaled background drawn over it;
	// setupProduct resets it so a new product is composed again.
	private Bitmap canvasBitmap = null;
	private Canvas bitmapCanvas = null;

	// Overlay count captured at setup; onDraw loops up to this count, not the live list size.
	private int overlayCount;

	 // View pixels per print unit, recomputed in every onMeasure; all slot coordinates are
	 // multiplied by it before drawing or hit-testing.
	 private float globalScale = 1;
	private int fillColor = Constants.COLOR_NOT_SELECTED;
	// Stored from setup only.
	private int fillIndex = -1;

    // Released by the first pre-draw pass, which comes after measure, so waiters see a valid
    // globalScale.
    private CountDownLatch readyLatch;

    // Canvas size in view pixels, either the print size times globalScale or the preview bitmap
    // size.
    private int canvasWidth;
    private int canvasHeight;
    // View position in its window, added to scaled slot bounds so raw touch coordinates can be
    // compared with them.
    private int originX;
    private int originY;


	// Index into the product's subimage list, or -1 when no slot is highlighted.
	private int highlightedSubimage = -1;
    private int maxWidth;
    // Half the screen width, passed to the image loader as the target size for slot photos.
    private int photoLoadSize;
    // Subtracted from raw touch y when placing the drag copy inside the layout.
    private int statusBarHeight;
	private Paint outlinePaint;
	private Paint clearPaint;

	// Current alpha, from 0 to maxAlpha, for the highlight fill and the slot outlines; written by
	// the fade threads and read by onDraw.
	private int alpha;
	// Out of 255, so the highlight and outlines reach at most about a quarter opacity.
	private static int maxAlpha = 64;

	private CustomizeProduct product;
	private SuperActivityCustomizeProduct activity;
    private GestureDetector gestureDetector;


    private MyImageView dragImageView;
    private PointF dragOffset;
    private PointF touchPoint;
    private RelativeLayout.LayoutParams dragLayoutParams;
	private boolean editable;
	private Handler handler;

	// Single permit, so a fadeIn and a fadeOut never change alpha at the same time; the second one
	// waits for the first to finish.
	private Semaphore animationSemaphore;

	// Bound to the thread that builds the view, so the background fade threads can ask for a
	// redraw by sending it an empty message.
	private Handler invalidateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			invalidate();
		}
	};

    /**
     * On Download Fail , this interface will be called to notify caller that failure needs to be handle
     */

    public interface DownloadFailListener
    {
        void onDownloadFail();
    }

	// Called from image-loader callbacks when a background or overlay download fails; it must be
	// set before setupProduct starts those loads.
	public DownloadFailListener downloadFailListener;

	public void setDownloadFailInterface(DownloadFailListener listener)
	{
		downloadFailListener = listener;
	}


    public CustomizeProductView(Context context)
    {
        this(context, null, 0);
    }

	public CustomizeProductView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	// Throws IllegalArgumentException unless the context is a SuperActivityCustomizeProduct,
	// because the view calls back into that activity for photos, fragments and selection
	// thumbnails. Screen metrics are read once here.
	public CustomizeProductView(Context context, AttributeSet attrs, int defStyle)
	{
        super(context, attrs, defStyle);

		dragImageView = null;
		dragOffset = new PointF();
		touchPoint = new PointF();
		dragging = false;
		animationSemaphore = new Semaphore(1);

		if (!(context instanceof SuperActivityCustomizeProduct)) {
			throw new IllegalArgumentException();
		}
		activity = (SuperActivityCustomizeProduct) context;


        maxWidth = AppUtils.getScreenWidth(context);
        photoLoadSize = AppUtils.getHalfScreenWidth(context);
        statusBarHeight = AppUtils.getStatusBarHeight(context);
	}

	// Stores the setup values, arms the pre-draw latch and wires the add-photo button. In editable
	// mode it also builds the gesture detector and paints and starts async loads of the background
	// and overlays. In read-only mode it decodes the preview file once. layout must be assigned
	// before setupAddPhotoButton, which looks the button up in it.
	private void initialize(RelativeLayout layout, CustomizeProduct product, boolean editable, int fillColor, int fillIndex,
                            boolean disableTouchHandling) {

		this.layout = layout;

		this.product = product;
		this.editable = editable;
		this.fillColor = fillColor;
		this.fillIndex = fillIndex;



        readyLatch = new CountDownLatch(1);


		ViewTreeObserver vto = getViewTreeObserver();
		// The listener removes itself after its first call, so the latch is counted down exactly
		// once per setup.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				readyLatch.countDown();
				getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
		setupAddPhotoButton();
		if (this.editable) {

            gestureDetector = new GestureDetector(activity, new GestureDetector.OnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent motionEvent) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent motionEvent) {
                }

                @Override
                public boolean onScroll(MotionEvent motionEvent,
                                        MotionEvent motionEvent2, float v, float v2) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }
            });
            // Double taps are consumed by this listener (onDoubleTapEvent returns true), so
            // onTouchEvent skips its drag logic for those events.
            gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

				@Override
				public boolean onSingleTapConfirmed(MotionEvent e)
				{
					AppLog.debug("Single tap");

					return false;
				}

				@Override
				public boolean onDoubleTap(MotionEvent e)
				{
					touchPoint.x = e.getRawX();
					touchPoint.y = e.getRawY();
					// Uses raw screen coordinates, like the drag path, so findSubimageAt can
					// offset by the view origin; it also sets highlightedSubimage, which the code
					// below reads.
					if (findSubimageAt(touchPoint)) {

						AppLog.debug("Double-tap! (" + highlightedSubimage + ")");
                        CustomizeProductSubimage targetSubImage = CustomizeProductView.this.product.getSubimages().get(highlightedSubimage);
						// Only populated slots open the editor; a double tap on an empty slot is
						// ignored.
						if (targetSubImage.bitmap != null) {
							SubimageEditDialog dialog = new SubimageEditDialog();
							dialog.setCallback(new SubimageEditDialog.OnSubimageEditListener() {

								@Override
								public void onSubimageChanged(CustomizeProductSubimage subimage) {
									// The edited copy is written into whichever slot
									// highlightedSubimage points to when the dialog reports back.
									CustomizeProductView.this.product.getSubimages().get(highlightedSubimage).copyFrom(subimage);
									invalidate();
								}

								@Override
								public void onReset() {
									highlightedSubimage = -1;
								}
							});
							dialog.setup(targetSubImage, globalScale, false, CustomizeProductView.this.fillColor);
							dialog.show(activity.getSupportFragmentManager(), null);
						}
					}
					return true;
				}

				@Override
				public boolean onDoubleTapEvent(MotionEvent e)
				{
					return true;
				}

            });
        }

		if (this.editable) {
			clearPaint = new Paint();
			clearPaint.setColorFilter(new PorterDuffColorFilter(0, PorterDuff.Mode.CLEAR));

			outlinePaint = new Paint();
			outlinePaint.setColor(Color.GRAY);
			outlinePaint.setStyle(Paint.Style.STROKE);
			outlinePaint.setStrokeWidth(3f);
			outlinePaint.setAlpha(alpha);

			// Set Background/Overlays
			background = new CustomizeProductOverlay(this.product.getBackgroundUrl());
			background.imageView = new MyImageView(getContext());
            // The callback posts invalidate through handler, so onDraw can turn the loaded
            // drawable into the composed background bitmap; handler is created in setupProduct
            // before this runs.
            ImageLoader.loadImage(activity,background.overlayUrl,background.imageView,0, maxWidth, new ImageLoader.OnImageLoadedListener() {
                @Override
                public void onLoaded(boolean isSuccessful) {
                    Log.d("CustomizeProduct", "background image loaded");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            invalidate();
                        }
                    });

                    if(!isSuccessful) {
                        Log.w("CustomizeProductView", "Background image download failed");
                        downloadFailListener.onDownloadFail();
                    }

                }
            });


            // Overlays share the background's flow: each gets its own image view, loads at screen
            // width, then is scaled and cached by onDraw.
            overlays = this.product.getOverlays();
            if(overlays != null){
                overlayCount = overlays.size();
                Log.i("CustomizeProductView", "overlaysCount= " + overlayCount);

                for (final CustomizeProductOverlay overlayRef : overlays){
                    overlayRef.imageView = new MyImageView(getContext());

                    ImageLoader.loadImage(activity,overlayRef.overlayUrl,overlayRef.imageView,0, maxWidth, new ImageLoader.OnImageLoadedListener() {
                        @Override
                        public void onLoaded(boolean isSuccessful) {
                            Log.d("CustomizeProduct", "overlay image loaded:" + isSuccessful);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    invalidate();
                                }
                            });


                            if (!isSuccessful){
                                Log.w("CustomizeProductView", "Overlay image download failed");
                                downloadFailListener.onDownloadFail();
                            }
                        }
                    });
                }
            }


		} else {
			// Decodes only when no bitmap is held yet, so repeated setups reuse the first decoded
			// preview.
			if (productBitmap == null && productPreviewBitmapUrl != null) {
				productBitmap = BitmapFactory.decodeFile(productPreviewBitmapUrl);
			}
			invalidate();
		}
	}


	// Loads the photo stored for this slot from the app's external pictures directory, named by
	// photo id plus ".jpg", at half-screen size. It then rebuilds the slot bitmap through
	// createSubimageBitmap. A zero globalScale means measure had no space, so the slot is left
	// unchanged. Exceptions inside the callback are printed and dropped.
	private void loadSubimage(final CustomizeProductSubimage subimage)
    {
        // Load subimage image, crop and display it
		 final String cropPath = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separatorChar +
				 subimage.photoData.getId() + ".jpg";

        ImageLoader.load(this.activity, cropPath, photoLoadSize, new SubimageLoadCallback(subimage) {
            @Override
            public void onLoaded(BitmapResult result, int sourceType) {
                try{

                    if (null != result){
                        if (globalScale != 0) {
                            subimage.fullBitmap = result.getBitmap();
                            subimage.bitmap = createSubimageBitmap(subimage);

                            if (subimage.bitmap != null){
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        invalidate();
                                    }
                                });
                            }else {
                                AppLog.warn("CustomizeProductView", "bitmap NOT created!");
                            }
                        }
                        else {
                            AppLog.warn("CustomizeProductView", "globalScale is 0");
                        }
                    }
                    else {
                        AppLog.warn("CustomizeProductView", "bitmap is null");
                    }

                }
                catch(Exception e){
                    e.printStackTrace();

                }
            }
        });
	}

	// Hides the add button when photo sources are disabled; otherwise a tap logs an analytics
	// event and asks the activity for more photos.
	private void setupAddPhotoButton() {
		ImageView addButton = (ImageView) layout.findViewById(R.id.imageview_add);
		if (PIO.isPhotosourcesDisabled()) {
			addButton.setVisibility(View.GONE);
			return;
		}
		addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsTracker.getInstance(getContext()).track(new AnalyticsEvent("Customization Screen Buttons",
						"Customize Screen - Add More Photos", "Customize Screen - Add More Photos", 0L));
				activity.addMorePhotos();
			}
		});
	}

	// Renders the slot by drawing fullBitmap through a copy of the slot's matrix onto a new bitmap
	// of the slot size, rounded up after scaling. For example, a slot 200 units wide at scale 0.54
	// gives ceil(108) = 108 px. It waits on readyLatch until the first pre-draw, so a caller on
	// the main thread before that draw would wait on itself; setupProduct must have created the
	// latch.
	public Bitmap createSubimageBitmap(CustomizeProductSubimage subimage) {
        if(subimage != null){
            try {
                readyLatch.await();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            Matrix mMatrix = new Matrix(subimage.matrix);

            float slotWidth = (float) Math.ceil((subimage.right - subimage.left) * (globalScale));
            float slotHeight = (float) Math.ceil((subimage.bottom - subimage.top) * (globalScale));

            if (subimage.fullBitmap != null)
                AppLog.debug("subimage.FullBitmap:" + subimage.fullBitmap.getWidth() + "x" + subimage.fullBitmap.getHeight());

            // Create a new bitmap having the size of the subimage slot
            Bitmap croppedBitmap = Bitmap.createBitmap((int) slotWidth, (int) slotHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(croppedBitmap);
            canvas.drawBitmap(subimage.fullBitmap, mMatrix, null);
            subimage.bitmap = croppedBitmap;

            AppLog.debug("subimage.Bitmap:" + subimage.bitmap.getWidth() + "x" + subimage.bitmap.getHeight());

            return croppedBitmap;
        }
        return null;
	}

	// Background thread that raises alpha by 2 every 5 ms up to maxAlpha; from 0 that is 32 steps,
	// about 160 ms, each followed by a redraw request.
	public void fadeIn() {
		Thread thread = new Thread() {

			@Override
			public void run() {
				try {
					animationSemaphore.acquire();

					while (alpha < maxAlpha) {
						alpha = alpha + 2;
						if (alpha > maxAlpha) {
							alpha = maxAlpha;
						}

						invalidateHandler.sendEmptyMessage(0);
						Thread.sleep(5);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					animationSemaphore.release();
				}
			}
		};
		thread.start();
	}

	// Reloads every slot whose photo id matches, so one photo used in several slots refreshes all
	// of them.
	public void populateSubimageByPhotoId(int photoId)
    {
        if(product != null){
            for (CustomizeProductSubimage subimage : product.getSubimages()) {
                if(subimage.photoData != null) {
                    if (subimage.photoData.getId() == photoId) {
                        loadSubimage(subimage);
                    }
                }else{
                    AppLog.warn("CustomizeProductView","populateSubimage() subimage.photoData is null");
                }
            }
        }
	}

    /**
     * Sets up a Product.
     *
     * @param layout
     * @param product                Used for editing
     * @param editable               can be edited (not sharing)
     * @param fillColor
     * @param fillIndex              Parameters used for sharing
     */
    public void setupProduct(RelativeLayout layout, CustomizeProduct product, boolean editable, int fillColor, int fillIndex) {
        this.handler = new Handler();
		highlightedSubimage = -1;

		canvasBitmap = null;
		bitmapCanvas = null;


		initialize(layout, product, editable, fillColor, fillIndex, false);
		// The size follows the new product's print size.
		requestLayout();

    }

	// Puts the photo shown in myImageView into the highlighted slot. It scales the photo to cover
	// the slot, crops the centre, and stores a matrix that recreates that crop from fullBitmap.
	// highlightedSubimage must be a valid index when this is called.
	public void saveSubimage(MyImageView myImageView, SuperActivityCustomizeProduct.PhotoViewHolder entry)
	{
		AppLog.debug("check overlap and save...");

		CustomizeProductSubimage targetSubimage = product.getSubimages().get(highlightedSubimage);
		if (targetSubimage != null) {
			if (entry.photo != null) {
				targetSubimage.photoData = entry.photo;
			}
			if (myImageView.getDrawable() != null) {
				targetSubimage.fullBitmap = ((BitmapDrawable) myImageView.getDrawable()).getBitmap();

				AppLog.debug("got bitmap from myImageView:" + targetSubimage.fullBitmap.getWidth() + "x"
						+ targetSubimage.fullBitmap.getHeight());

				if (targetSubimage.fullBitmap != null) {
					targetSubimage.isPopulated = true;

					float slotWidth = (float) Math.ceil((targetSubimage.right - targetSubimage.left) * (globalScale));
					float slotHeight = (float) Math.ceil((targetSubimage.bottom - targetSubimage.top) * (globalScale));

					int subimageBitmapWidth = targetSubimage.fullBitmap.getWidth();
					int subimageBitmapHeight = targetSubimage.fullBitmap.getHeight();

					targetSubimage.photoData.setWidth(subimageBitmapWidth);
					targetSubimage.photoData.setHeight(subimageBitmapHeight);
					targetSubimage.bitmapManagerScale=((BitmapResult) myImageView.getDrawable()).getScale();

					Bitmap scaledFullBitmap = null;
					// The larger ratio wins so the scaled photo covers the slot. For a 300x200
					// slot and a 600x600 photo, the ratios are 0.5 and 0.333, so scale is 0.5 and
					// the first branch runs.
					float scale = Math.max(slotWidth / subimageBitmapWidth, slotHeight / subimageBitmapHeight);
					int xOffset;
					int yOffset;
					// Width ratio is larger: the width is fitted exactly and the height overflows.
					// In the example the photo becomes 300x300, with xOffset 0 and yOffset
					// (300-200)/2 = 50, and the 300x200 crop starts at (0,50).
					if ((slotWidth / subimageBitmapWidth) >= (slotHeight / subimageBitmapHeight)) {
						// Scale so that the photo covers the whole slot, then crop the centre
						scaledFullBitmap = Bitmap.createScaledBitmap(targetSubimage.fullBitmap,
								(int) (subimageBitmapWidth * slotWidth / subimageBitmapWidth),
								(int) (subimageBitmapHeight * slotWidth / subimageBitmapWidth), true);

						xOffset = (int) ((subimageBitmapWidth * slotWidth / subimageBitmapWidth - slotWidth) / 2);
						yOffset = (int) ((subimageBitmapHeight * slotWidth / subimageBitmapWidth - slotHeight) / 2);

						Log.i("SaveSubimage", "Scaled bitmap : " + scaledFullBitmap.getWidth() + " x "
								+ scaledFullBitmap.getHeight());
						Log.i("SaveSubimage", "Offset: x=" + xOffset + " y=" + yOffset);
						Log.i("SaveSubimage", "Slot size: " + (int) slotWidth + " x " + (int) slotHeight);

						targetSubimage.bitmap = Bitmap.createBitmap(scaledFullBitmap, xOffset, yOffset, (int) (slotWidth),
								(int) (slotHeight));
					} else {
						scaledFullBitmap = Bitmap.createScaledBitmap(targetSubimage.fullBitmap,
								(int) (subimageBitmapWidth * slotHeight / subimageBitmapHeight),
								(int) (subimageBitmapHeight * slotHeight / subimageBitmapHeight), true);

						xOffset = (int) ((subimageBitmapWidth * slotHeight / subimageBitmapHeight - slotWidth) / 2);
						yOffset = (int) ((subimageBitmapHeight * slotHeight / subimageBitmapHeight - slotHeight) / 2);

						Log.i("SaveSubimage", "Scaled bitmap : " + scaledFullBitmap.getWidth() + " x "
								+ scaledFullBitmap.getHeight());
						Log.i("SaveSubimage", "Offset: x=" + xOffset + " y=" + yOffset);
						Log.i("SaveSubimage", "Slot size: " + (int) slotWidth + " x " + (int) slotHeight);

						targetSubimage.bitmap = Bitmap.createBitmap(scaledFullBitmap, xOffset, yOffset, (int) (slotWidth),
								(int) (slotHeight));
					}

					int scaledSubimageBitmapWidth = targetSubimage.bitmap.getWidth();
					int scaledSubimageBitmapHeight = targetSubimage.bitmap.getHeight();

					AppLog.debug("GlobalScale:" + globalScale);
					AppLog.debug("SubimageFull W:" + subimageBitmapWidth + " H:" + subimageBitmapHeight + " before editing");
					AppLog.debug("SubimageBitmap W:" + scaledSubimageBitmapWidth + " H:" + scaledSubimageBitmapHeight + " before editing");
					AppLog.debug("SubimageImageView W:" + myImageView.getWidth() + " H:" + myImageView.getHeight() + " before editing");
					AppLog.debug("SubimageSlot W:" + slotWidth + " H:" + slotHeight);
					// Offsets are in scaled pixels, so they are divided by scale to translate in
					// full-bitmap pixels before scaling. In the example the matrix translates by
					// (0,-100) and then scales by 0.5, so full-bitmap point (0,100) lands at the
					// slot origin. createSubimageBitmap reuses this matrix.
					targetSubimage.matrix = new Matrix();

					targetSubimage.matrix.setTranslate(-(xOffset / scale), -(yOffset / scale));
					targetSubimage.isMatrixInitialized = false;

					targetSubimage.matrix.postScale(scale, scale);
					targetSubimage.isMatrixInitialized = true;

					invalidate();
					// Refreshes the thumbnail check marks, since the slot's photo may have
					// changed.
					updateSelectionViews();
				}
			}
		}
	}

	// Converts each slot to window coordinates: bound times globalScale plus the view origin. It
	// then tests the point inclusively against those bounds. With scale 0.5, left 100, right 300
	// and originX 20, x from 70 to 170 matches. The loop does not stop at a hit, so the last
	// matching slot wins. It resets highlightedSubimage to -1 first.
	public boolean findSubimageAt(PointF point) {
		int i;
		boolean found = false;

		highlightedSubimage = -1;
		for (i = 0; i < product.getSubimages().size(); ++i) {
			CustomizeProductSubimage slot = product.getSubimages().get(i);
			if (slot.left * globalScale + originX <= point.x && slot.right * globalScale + originX >= point.x
					&& slot.top * globalScale + originY <= point.y && slot.bottom * globalScale + originY >= point.y) {
				found = true;
				highlightedSubimage = i;
			}
		}
		return found;
	}

	// Mirror of fadeIn: lowers alpha by 2 every 5 ms down to 0, clamped so it never goes negative.
	public void fadeOut() {
		Thread thread = new Thread() {

			@Override
			public void run() {
				try {
					animationSemaphore.acquire();
					while (alpha > 0) {
						alpha = alpha - 2;
						if (alpha < 0) {
							alpha = 0;
						}
						invalidateHandler.sendEmptyMessage(0);
						Thread.sleep(5);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					animationSemaphore.release();
				}
			}
		};
		thread.start();
	}

    // Drops the dragged slot onto the highlighted one. If the target already has a photo the two
    // contents are swapped through a temporary copy; otherwise the source moves in and is cleared.
    // Call it only after findSubimageAt has returned true, since it indexes with
    // highlightedSubimage. Dropping a slot on itself changes nothing.
    public void moveSubimage() {
		AppLog.debug("moveSubimage");
		CustomizeProductSubimage targetSubimage = product.getSubimages().get(highlightedSubimage);
		if (targetSubimage != null && sourceSubimage != null && targetSubimage != sourceSubimage) {
			CustomizeProductSubimage tempSubimage = null;
			if (targetSubimage.bitmap != null) {
				tempSubimage = new CustomizeProductSubimage(targetSubimage);
			}
			targetSubimage.copyFrom(sourceSubimage);
			targetSubimage.rescalePreviewBitmap(sourceSubimage, globalScale);
			if (tempSubimage != null) {
				sourceSubimage.copyFrom(tempSubimage);
				sourceSubimage.rescalePreviewBitmap(tempSubimage, globalScale);
				tempSubimage.clear();
			} else {
				sourceSubimage.clear();
				sourceSubimage = null;
			}
			invalidate();
		}
	}

	// Used when a drag ends outside every slot; the source slot loses its photo.
	public void clearSourceSubimage() {
		if (sourceSubimage != null) {
			sourceSubimage.clear();
			sourceSubimage = null;
			invalidate();
			updateSelectionViews();
		}
	}

	// For each thumbnail, shows its overlay and check icon when any slot uses the same photo id
	// and hides them otherwise. The inner loop stops at the first match. A later non-matching slot
	// cannot hide a matched thumbnail, and an unmatched one ends hidden. Thumbnails whose overlay
	// or check icon is null are left as they are.
	public void updateSelectionViews() {
		if (activity != null && activity.getImageViews() != null) {
			for (SuperActivityCustomizeProduct.PhotoViewHolder entry : activity.getImageViews()) {
				if (product != null && entry != null && entry.photo != null) {
					for (int i = 0; i < product.getSubimages().size(); i++) {
						if (entry.overlay != null && entry.checkIcon != null) {
                            if (product.getSubimages().get(i) != null  && product.getSubimages().get(i).photoData  != null ) {
                               if (entry.photo.getId() == product.getSubimages().get(i).photoData.getId()) {
                                    entry.overlay.setVisibility(View.VISIBLE);
                                    entry.checkIcon.setVisibility(View.VISIBLE);
                                    break;
                                } else {
                                    entry.overlay.setVisibility(View.INVISIBLE);
                                    entry.checkIcon.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                entry.overlay.setVisibility(View.INVISIBLE);
                                entry.checkIcon.setVisibility(View.INVISIBLE);
                            }
						}
					}

				}
			}
		}
	}

	// A slot counts as filled when its preview bitmap exists; an empty slot list returns true.
	public boolean allSubimagesFilled() {
		for (CustomizeProductSubimage subimage : product.getSubimages()) {
			if (subimage.bitmap == null) {
				return false;
			}
		}
		return true;
	}


	// Also returns true for an empty slot list.
	public boolean allSubimagesEmpty() {
		for (CustomizeProductSubimage subimage : product.getSubimages()) {
			if (subimage.bitmap != null) {
				return false;
			}
		}
		return true;
	}

	public CustomizeProduct getCustomizeProduct() {
		return product;
	}

	public int getHighlightedSubimage() {
		return highlightedSubimage;
	}

	public Bitmap getProductBitmap() {
		return productBitmap;
	}

	public String getProductPreviewBitmapUrl() {
		return productPreviewBitmapUrl;
	}

	public CustomizeProductSubimage getSourceSubimage() {
		return sourceSubimage;
	}

	// Drops references to the cached bitmaps so their memory can be reclaimed; it expects an
	// editable setup, because background is created only there.
	public void recycleBitmaps() {

        if(background.bitmap != null){
            background.bitmap = null;
        }
		for (CustomizeProductSubimage subimage : product.getSubimages()) {
			if (subimage.bitmap != null) {
				subimage.bitmap = null;
			}
			if (subimage.fullBitmap != null) {
				subimage.fullBitmap = null;
			}
		}

        if (overlays != null) {
            for (CustomizeProductOverlay overlay : overlays){
                if (overlay.bitmap != null){
                    overlay.bitmap = null;
                }
            }
        }
	}

	/**
	 * Loads the pictures of all subimages
	 */
	public void populateAllSubimages() {
        // onSubimagesPopulated is called right after the loads are started, not when they finish;
        // slots fill in as their callbacks arrive.
        if(product != null){
            for (CustomizeProductSubimage subimage : product.getSubimages()) {
                if (subimage.photoData != null) {
                    loadSubimage(subimage);
                } else {
                    AppLog.warn("CustomizeProductView", "populateAllSubimages() subimage.photoData is null");
                }
            }
            activity.onSubimagesPopulated();
        }
	}


	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draw order sets the layering: background, then slot photos, then the highlight, then
		// overlays above the photos, and the outlines on top.
		if (editable) {

			// If Background image has been loaded
			if (background.bitmap == null && background.imageView != null && background.imageView.getDrawable() != null) {
                Log.d("CustomizeProduct","bitmap == null HAPPENS ONCE");
				AppLog.debug("Required dimensions:   X:" + canvasWidth + " Y:" + canvasHeight);
				if (canvasBitmap == null) {
					canvasBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
					if (bitmapCanvas == null) {
						bitmapCanvas = new Canvas(canvasBitmap);
					}
				}
				// The fill colour sits under the background, so transparent areas of the
				// background show it.
				bitmapCanvas.drawColor(fillColor);
				// The loaded background, scaled to the canvas, is drawn over the fill colour.
				bitmapCanvas.drawBitmap(Bitmap.
                        createScaledBitmap(
                                ((BitmapDrawable) background.imageView.getDrawable()).getBitmap(),
								canvasWidth, canvasHeight, true), 0, 0, null);
				background.bitmap = canvasBitmap;
			}

			// Ensure we have a prepared overlays/background
			if (background.bitmap != null) {
                if (background.imageView != null) {
                    Log.d("CustomizeProduct","bitmap != null FREEING MEMORY");
                    AppLog.debug("Freeing some memory...");
                    background.imageView.setImageDrawable(null);
                    background.imageView = null;
                }
                canvas.drawBitmap(background.bitmap, 0, 0, null);
			}

			// Each photo is drawn at its slot's scaled top-left corner; its size already matches
			// the slot from the crop steps.
			for (int currentSubimageIndex = 0; currentSubimageIndex < product.getSubimages().size(); ++currentSubimageIndex) {
				currentSubimage = product.getSubimages().get(currentSubimageIndex);

				if (currentSubimage.bitmap != null) {
					canvas.drawBitmap(currentSubimage.bitmap, (int)(currentSubimage.left * globalScale), (int)(currentSubimage.top * globalScale), null);
				}

				if (highlightedSubimage == currentSubimageIndex) {
					// Draw featured green transparent rectangle for current subimage
					outlinePaint.setColor(0x00FF00);
					outlinePaint.setStyle(Paint.Style.FILL);
					outlinePaint.setAlpha(alpha);
					canvas.drawRect(currentSubimage.left * globalScale, currentSubimage.top * globalScale, currentSubimage.right
							* globalScale, currentSubimage.bottom * globalScale, outlinePaint);
				}
			}

			if (overlays != null) {
				for (int i =0 ; i < overlayCount; i++){
	                currentOverlay = overlays.get(i);

	                // As with the background, each overlay is scaled to the canvas once, and its
	                // image view is released after the first draw that has the bitmap.
	                if (currentOverlay.bitmap == null) {
	                    Log.d("CustomizeProduct", "overlay == null");
	                    if (currentOverlay.imageView != null && currentOverlay.imageView.getDrawable() != null) {
	                        Log.d("CustomizeProduct", "overlay == null ONLY ONCE PER OVERLAY");
	                        AppLog.debug("Required dimensions:   X:" + canvasWidth + " Y:" + canvasHeight);
	                        currentOverlay.bitmap = Bitmap.createScaledBitmap(
	                                ((BitmapDrawable) currentOverlay.imageView.getDrawable()).getBitmap(),
	                                canvasWidth, canvasHeight, true);
	                    }
	                }

	                // Ensure we have a prepared overlays/background
	                if (currentOverlay.bitmap != null) {
	                    Log.d("CustomizeProduct", "overlay != null");
	                    if(currentOverlay.imageView != null){
	                        Log.d("CustomizeProduct", "overlay == null FREEING SOME MEMORY");
	                        AppLog.debug("Freeing some memory...");
	                        if (currentOverlay.imageView.getDrawable() != null) {
	                            currentOverlay.imageView.setImageDrawable(null);
	                        }
	                        currentOverlay.imageView = null;
	                    }
	                    canvas.drawBitmap(currentOverlay.bitmap, 0, 0, null);
	                }
	            }
			}

			// The gray outline paint is reset on each draw because the highlight step changes its
			// colour and style. The outer 5 px frame marks the whole print area.
			if (!product.getSubimages().isEmpty()) {
				outlinePaint.setStyle(Paint.Style.STROKE);
				outlinePaint.setStrokeWidth(3f);
				outlinePaint.setColor(Color.GRAY);
				outlinePaint.setAlpha(alpha);

				for (int currentSubimageIndex = 0; currentSubimageIndex < product.getSubimages().size(); ++currentSubimageIndex) {
					currentSubimage = product.getSubimages().get(currentSubimageIndex);
					canvas.drawRect(currentSubimage.left * globalScale, currentSubimage.top * globalScale, currentSubimage.right
							* globalScale, currentSubimage.bottom * globalScale, outlinePaint);
				}
				outlinePaint.setStrokeWidth(5f);

				canvas.drawRect(0, 0, canvasWidth, canvasHeight, outlinePaint);
			}

		} else {
			if (productBitmap != null) {
				canvas.drawBitmap(productBitmap, 0, 0, null);
			}
		}
	}

	/* This method is called by Android in order to ask this view to compute its size */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// In editable mode globalScale is the smaller of the padded width and height ratios, so
		// the whole print fits. A 2000x1000 print in a 1080x1500 space gives min(0.54, 1.5) = 0.54
		// and a 1080x540 canvas. The scale is also written back to the product. The measured size
		// then follows the usual EXACTLY, AT_MOST or UNSPECIFIED rules using the canvas size.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int specHeightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int specHeightSize = MeasureSpec.getSize(heightMeasureSpec);

		final int desiredWidth;
		final int desiredHeight;

		if (editable) {
			int printWidth = product.getPrintWidth();
			int printHeight = product.getPrintHeight();
			desiredWidth = printWidth;
			desiredHeight = printHeight;

			// Fit the print area inside the available space
			globalScale = Math.min(
					(float) (specWidthSize - getPaddingLeft() - getPaddingRight()) / desiredWidth,
					(float) (specHeightSize - getPaddingTop() - getPaddingBottom()) / desiredHeight);

			product.setGlobalScale(globalScale);
			canvasWidth = (int) (desiredWidth * globalScale);
			canvasHeight = (int) (desiredHeight * globalScale);
		} else {
			// With no preview bitmap, canvasWidth and canvasHeight keep their previous values.
			if (productBitmap != null) {
				desiredWidth = productBitmap.getWidth();
				desiredHeight = productBitmap.getHeight();
				canvasWidth = desiredWidth;
				canvasHeight = desiredHeight;
			} else {
				desiredWidth = 0;
				desiredHeight = 0;
			}
		}
		// Measure Width
		final int width;
		if (specWidthMode == MeasureSpec.EXACTLY) {
			// Must be this size
			width = specWidthSize;
		} else if (specWidthMode == MeasureSpec.AT_MOST) {
			// Can't be bigger than...
			width = Math.min(canvasWidth, specWidthSize);
		} else {
			// Be whatever you want
			width = canvasWidth;
		}

		// Measure Height
		final int height;
		if (specHeightMode == MeasureSpec.EXACTLY) {
			// Must be this size
			height = specHeightSize;
		} else if (specHeightMode == MeasureSpec.AT_MOST) {
			// Can't be bigger than...
			height = Math.min(canvasHeight, specHeightSize);
		} else {
			// Be whatever you want
			height = canvasHeight;
		}

		// MUST CALL THIS
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// We record the current view origin
		int[] viewOrigin = new int[2];
		// Location in the window is read after each size change; hit-testing relies on it when
		// comparing raw touch coordinates.
		this.getLocationInWindow(viewOrigin);

		originX = viewOrigin[0];
		originY = viewOrigin[1];
	}


    @SuppressLint("NewApi")
	public boolean onTouchEvent(MotionEvent event) {
		if (editable && !this.gestureDetector.onTouchEvent(event)) {
            dragLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchPoint.x = event.getRawX();
					touchPoint.y = event.getRawY();

					// Any touch on a slot starts the highlight fade-in, but a drag starts only
					// when that slot has a photo.
					if (findSubimageAt(touchPoint)) {
						fadeIn();
						currentSubimage = product.getSubimages().get(highlightedSubimage);
						if (currentSubimage.bitmap != null) {

							// Offset of the finger inside the slot, in view pixels, so the drag
							// copy stays under the finger at the same spot.
							dragOffset.x = event.getX() - currentSubimage.left * globalScale;
							dragOffset.y = event.getY() - currentSubimage.top * globalScale;
							dragImageView = new MyImageView(this.getContext());
                            dragImageView.setAlpha(0.4f);

							dragImageView.setImageBitmap(currentSubimage.bitmap);

							sourceSubimage = currentSubimage;

                            // Margins place the copy at screen x, and at screen y minus the status
                            // bar height. The negative right and bottom margins mirror the left
                            // and top ones, so the copy keeps its own size near the layout edges.
                            dragLayoutParams.leftMargin = (int) (touchPoint.x - dragOffset.x);
                            dragLayoutParams.rightMargin = (int) -(touchPoint.x - dragOffset.x);
                            dragLayoutParams.topMargin = (int) (touchPoint.y - dragOffset.y - statusBarHeight);
                            dragLayoutParams.bottomMargin = (int) -(touchPoint.y - dragOffset.y - statusBarHeight);


                            layout.addView(dragImageView, dragLayoutParams);

							dragging = true;
							return true;
						}
					}
					break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    fadeOut();

					// The drop point is the last position stored during MOVE or DOWN, not the UP
					// event's own coordinates. CANCEL is treated like UP, so a cancelled drag also
					// moves or clears the source slot.
					if (dragging) {
						dragging = false;
						if (dragImageView != null) {
							if (findSubimageAt(touchPoint)) {
								moveSubimage();
							} else {
								clearSourceSubimage();
							}
							layout.removeView(dragImageView);
                            dragImageView.setAlpha(1.0f);
							return true;
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (dragging) {
						touchPoint.x = event.getRawX();
						touchPoint.y = event.getRawY();

						if (dragImageView != null) {

                            dragLayoutParams.leftMargin = (int) (touchPoint.x - dragOffset.x);
                            dragLayoutParams.rightMargin = (int) -(touchPoint.x - dragOffset.x);
                            dragLayoutParams.topMargin = (int) (touchPoint.y - dragOffset.y - statusBarHeight);
                            dragLayoutParams.bottomMargin = (int) -(touchPoint.y - dragOffset.y - statusBarHeight);
                            dragImageView.setLayoutParams(dragLayoutParams);
						}
						// Recomputes the highlight under the finger so onDraw marks the slot the
						// copy would drop on.
						findSubimageAt(touchPoint);
						invalidate();
						return true;
					}
					break;
			}
		}
		return true;
	}

	// The index set here is used by saveSubimage and moveSubimage, so it must be -1 or a valid
	// slot index.
	public void setHighlightedSubimage(int highlightedSubimage) {
		this.highlightedSubimage = highlightedSubimage;
	}

	public void setProductPreviewBitmapUrl(String productPreviewBitmapUrl) {
		this.productPreviewBitmapUrl = productPreviewBitmapUrl;
	}

	public void setSourceSubimage(CustomizeProductSubimage sourceSubimage) {
		this.sourceSubimage = sourceSubimage;
	}

	// True from an ACTION_DOWN on a populated slot until the next UP or CANCEL; MOVE events are
	// handled only while it is set.
	boolean dragging;


}
