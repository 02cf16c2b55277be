/*
 * Shows a subimage's bitmap behind a fixed crop rectangle centred in the view, and lets the user
 * pan it with one finger and pinch-zoom it. setSubimage copies the subimage's matrix and bitmap,
 * then calls updateLayout, which sizes the crop rectangle and moves the matrix into view
 * coordinates; onSizeChanged and createRedrawTask run updateLayout again. The touch listener and
 * ScaleListener both change the shared matrix and, unless the crop is locked, keep the mapped
 * image bounds covering the crop rectangle. getCroppedBitmap captures the drawn crop area, scales
 * it back by the preview factor, and saves the matrix into the subimage in crop-relative, unscaled
 * coordinates. Touch input is handled only after setEnabledForEditing(true).
 */
package print.io.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.SimpleOnScaleGestureListener;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView.ScaleType;

import java.util.concurrent.atomic.AtomicInteger;

import print.io.Constants;
import print.io.beans.CustomizeProductSubimage;
import print.io.imageloader.MyImageView;

import unnamed.AppLog;
import unnamed.AppUtils;

@SuppressLint("ClickableViewAccessibility")
public class TouchImageView extends MyImageView {
   
    private static final String TAG = "TouchImageView";

    /**
     * Touch modes: ACTION_DOWN sets DRAG, onScaleBegin sets ZOOM, and either up event resets to
     * NONE; only DRAG lets ACTION_MOVE pan the image.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    static Handler handler = new Handler();

    private int touchMode = NONE;

     /**
      * Multiplied by each accepted pinch factor; setSubimage and updateLayout reset it to
      * previewScale.
      */
     double currentScale = 1f;
    /**
     * Factor from crop units to view pixels: 75% of the largest fit. Example: crop 400x300 after
     * subimageScale in a 1000x600 view gives min(2.5, 2.0) * 0.75 = 1.5, so the crop is drawn
     * 600x450.
     */
    private double previewScale = 1f;
    private PointF downPoint = new PointF();
    private PointF lastPoint = new PointF();

     /**
      * Lower bound for subimage.scale in onScale when the crop is not locked; set to previewScale
      * by updateLayout.
      */
     double saveScale = 1f;
    /**
     * Crop rectangle in view pixels, centred by updateLayout; drawing, clamping and capture all
     * use it.
     */
    float cropOffsetX;
    float cropOffsetY;
    float cropWidth;
    float cropHeight;
    /**
     * updateLayout compares these with lastWidth and lastHeight, because it post-scales the matrix
     * and must not apply that scale twice for one size.
     */
    int viewWidth, viewHeight;
    private int lastWidth, lastHeight;

   /**
    * Working copy of subimage.matrix, created in setSubimage, so setSubimage must come before
    * layout, touch or drawing uses it.
    */
   Matrix matrix;
    private float[] matrixValues;
    private ScaleGestureDetector scaleDetector;
    private CustomizeProductSubimage backupSubimage;
    CustomizeProductSubimage subimage;

    private int subimageWidth, subimageHeight;
    private float subimageScale;

    private boolean touched;
    private float focusX;
    private float focusY;
    private Paint overlayPaint;

    /**
     * baseRect is the bitmap bounds in bitmap pixels and imageRect is those bounds mapped through
     * matrix; both are created only in updateLayout when the crop is not locked.
     */
    RectF imageRect = null, baseRect = null;

    // -2 means no background color
    private int selectedColor = Constants.COLOR_NOT_SELECTED;
    private Paint colorPaint;

    /**
     * When true, dragging and zooming skip the edge clamps and the minimum-scale check.
     */
    boolean lockedCrop;
    private boolean editable = false;

    boolean touchLocked = false;
    /**
     * Decremented by updateRunnable each time it runs.
     */
    AtomicInteger pendingUpdates;

    public TouchImageView(Context context) {
        this(context, null);

    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        pendingUpdates = new AtomicInteger(0);
        setClickable(true);

        // MATRIX scale type is what makes setImageMatrix control how the drawable is placed.
        setScaleType(ScaleType.MATRIX);

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        matrixValues = new float[9];

        // Black at alpha 128 of 255 dims everything outside the crop rectangle.
        overlayPaint = new Paint();
        overlayPaint.setColor(Color.BLACK);
        overlayPaint.setAlpha(128);
        overlayPaint.setStyle(Style.FILL);

        setOnTouchListener(new OnTouchListener() {

            PointF currentTouch = new PointF();

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent rawEvent) {
                // When not editable or locked, returning false lets the event go to other
                // handlers. The scale detector sees every event first; while a pinch is in
                // progress the pan logic is skipped.
                if (editable && !touchLocked) {
                    scaleDetector.onTouchEvent(rawEvent);
                    if (scaleDetector.isInProgress()) {
                        setImageMatrix(matrix);
                        invalidate();
                        return true;
                    }

                    currentTouch.set(rawEvent.getX(), rawEvent.getY());

                    switch (rawEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        lastPoint.set(currentTouch);
                        downPoint.set(lastPoint);
                        touchMode = DRAG;
                        touched = true;
                        break;
                    // Lifting one finger of a pinch also ends dragging, so panning resumes only
                    // after a new ACTION_DOWN.
                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = NONE;
                        break;
                    case MotionEvent.ACTION_UP:
                        touchMode = NONE;
                        // A tap counts as a click when the finger moved under 3 px on both axes.
                        // Example: down (100,100), up (102,101) clicks; up (104,100) does not.
                        int xDiff = (int)Math.abs(currentTouch.x - downPoint.x);
                        int yDiff = (int)Math.abs(currentTouch.y - downPoint.y);
                        if (xDiff < 3 && yDiff < 3)
                            performClick();
                        touched = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == DRAG) {
                            float dx = currentTouch.x - lastPoint.x;
                            float dy = currentTouch.y - lastPoint.y;
// lastPoint follows the finger before the delta is clamped, so the next delta is measured from the
// finger, not from the image.
lastPoint.set(currentTouch.x, currentTouch.y);
                            // keep the image covering the crop rectangle
                            if (!lockedCrop) {
                                // Keeps image edges outside the crop rectangle. Example:
                                // cropOffsetX 200, imageRect.left 190, dx 30 would put the left
                                // edge at 220, so dx becomes 10. Only one side per axis is
                                // checked.
                                if (dx + imageRect.left > cropOffsetX) {
                                    dx = cropOffsetX - imageRect.left;
                                } else if (dx + imageRect.right < cropOffsetX + cropWidth) {
                                    dx = cropOffsetX + cropWidth - imageRect.right;
                                }
                                
                                if (dy + imageRect.top > cropOffsetY) {
                                    dy = cropOffsetY - imageRect.top;
                                } else if (dy + imageRect.bottom < cropOffsetY + cropHeight) {
                                    dy = cropOffsetY + cropHeight - imageRect.bottom;
                                }
                            }
                            matrix.postTranslate(dx, dy);
                            // Refreshes imageRect so the next move clamps against the current
                            // bounds.
                            if (!lockedCrop)
                                matrix.mapRect(imageRect, baseRect);
                        }

                        break;
                    }

                    setImageMatrix(matrix);
                    invalidate();
                    return true;
                }
                return false;
            }
        });

        updateRunnable = new Runnable() {
            @Override
            public void run() {
                setImageMatrix(matrix);
                pendingUpdates.decrementAndGet();
            }
        };
    }

    /**
     * Requires subimage to be set, since it reads it. Recomputes only for a new non-zero size with
     * a drawable of non-zero intrinsic size.
     */
    private void updateLayout() {

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        if (lastWidth == viewWidth && lastHeight == viewHeight)
            return;

        // Don't perform layout if the view is not visible
        if (viewWidth == 0 || viewHeight == 0)
            return;

        lastWidth = viewWidth;
        lastHeight = viewHeight;

        Drawable drawable = getDrawable();

        if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0)
            return;
        subimageWidth = drawable.getIntrinsicWidth();
        subimageHeight = drawable.getIntrinsicHeight();

        double scaleX = viewWidth - currentScale * subimageWidth;
        double scaleY = viewHeight - currentScale * subimageHeight;

        scaleX /= 2;

        scaleY /= 2;

        // Crop size in the subimage's own units times subimageScale, before preview scaling.
        cropWidth = (subimage.right - subimage.left) * subimageScale;
        cropHeight = (subimage.bottom - subimage.top) * subimageScale;

        float scaleSizes = 0.75f;
        previewScale = Math.min(viewWidth / cropWidth, viewHeight / cropHeight) * scaleSizes;

        cropWidth *= previewScale;
        cropHeight *= previewScale;

        currentScale = previewScale;
        saveScale = previewScale;

        Log.i(TAG, "ON_LAYOUT subimage.scale=" + subimage.scale);

        // A scale of exactly 1.0 is replaced by the preview scale when the crop is not locked.
        if (!lockedCrop && subimage.scale == 1.0f)
            subimage.scale = currentScale;

        Log.i(TAG, "ON_LAYOUT subimage.scale=" + subimage.scale);

        // center the crop rectangle in the view
        cropOffsetX = viewWidth - cropWidth;
        cropOffsetY = viewHeight - cropHeight;
        cropOffsetX /= 2;
        cropOffsetY /= 2;

        AppLog.debug("CropRect W:" + cropWidth + " H:" + cropHeight + " in editor");
        AppLog.debug("Subimage W:" + subimageWidth + " H:" + subimageHeight + " in editor");
        AppLog.debug("previewScaling:" + previewScale);

        // Both branches apply the same preview scale to the stored matrix, which getCroppedBitmap
        // saves in crop-relative, unscaled units; the branches differ only in logging.
        if (subimage.isMatrixInitialized) {
            AppLog.debug("Matrix ALREADY INITIALIZED");
            AppUtils.logMatrix(matrix, "before previewScale");
            matrix.postScale((float) previewScale, (float) previewScale);
            AppUtils.logMatrix(matrix, "after previewScale");
        } else {
            AppLog.debug("Matrix NOT initialized");
            
            AppUtils.logMatrix(matrix, "before scaling");
            matrix.postScale((float) previewScale, (float) previewScale);
            AppUtils.logMatrix(matrix, "after scaling");
            AppLog.debug("SubimageScaled W:" + (subimageWidth * previewScale) + " H:" + (subimageHeight * previewScale) + " in editor");
        }

        // Moves the matrix origin to the crop rectangle's top-left corner, the inverse of the
        // offset removed in getCroppedBitmap.
        matrix.postTranslate(cropOffsetX, cropOffsetY);

        if (!lockedCrop) {
            baseRect = new RectF(0, 0, subimageWidth, subimageHeight);
            imageRect = new RectF();
            matrix.mapRect(imageRect, baseRect);
        }
        setImageMatrix(matrix);
    }

    
    /**
     * Applies the current matrix to the view, then decrements pendingUpdates.
     */
    Runnable updateRunnable;
    /**
     * The task reruns updateLayout, which returns early unless the measured size has changed since
     * its last full run.
     */
    public Runnable createRedrawTask() {
        return new Runnable() {
            
            @Override
            public void run() {
                updateLayout();
            }
        };
    }
    

    /**
     * The matrix is copied before updateLayout because updateLayout scales and translates it.
     * currentScale and saveScale take the previous previewScale (1 on the first call) until
     * updateLayout recomputes them. colorPaint is created only when a color was chosen.
     */
    public void setSubimage(CustomizeProductSubimage subimage, float subimageScale, boolean lockCrop, int selectedColor) {
        this.subimage = subimage;
        this.subimageScale = subimageScale;
        backupSubimage = new CustomizeProductSubimage(subimage);
        matrix = new Matrix(subimage.matrix);
        setImageBitmap(subimage.fullBitmap);

        currentScale = previewScale;
        saveScale = previewScale;

        this.lockedCrop = lockCrop;
        this.selectedColor = selectedColor;
        Log.i("Init TouchImageView", "Selected color:" + Integer.toHexString(selectedColor));
        if (selectedColor != Constants.COLOR_NOT_SELECTED) {
            colorPaint = new Paint();
            colorPaint.setColor(selectedColor);
            colorPaint.setStyle(Style.FILL);
        }

        AppLog.debug("saveScale = previewScale = " + currentScale);

        updateLayout();
    }

    /**
     * Captures what onDraw renders inside the crop rectangle (background color and image) and
     * shrinks it by previewScale. Example: a 600x450 crop at previewScale 1.5 becomes ceil(400) x
     * ceil(300) = 400x300.
     */
    public Bitmap getCroppedBitmap() {

        // Read back a copy of the matrix the view is actually drawing with, so the view and its
        // gestures keep theirs. Its translation gives the image position relative to the crop.
        Matrix matrix = new Matrix(getImageMatrix());
        // Indices 2 and 5 of an Android Matrix's values are the x and y translation; here they
        // feed only the logs.
        matrix.getValues(matrixValues);
        float transX = matrixValues[2];
        float transY = matrixValues[5];

        if (subimage.fullBitmap != null) {
            AppLog.debug("Bitmap: W:" + subimage.fullBitmap.getWidth() + " H:" + subimage.fullBitmap.getHeight());
        }

        AppLog.debug("Crop:   X1:" + (int) ((cropOffsetX - transX) / currentScale) + " Y1:"
                + (int) ((cropOffsetY - transY) / currentScale));
        AppLog.debug("        X2:" + (int) (cropWidth / currentScale) + " Y2:" + (int) (cropHeight / currentScale));
        Log.i(TAG, "getCroppedBitmap subimage.scale=" + subimage.scale);
        Bitmap originalImageBmp;
        Bitmap scaledImageBmp;

        setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);
        buildDrawingCache();
        originalImageBmp = Bitmap.createBitmap(getDrawingCache(), (int) (cropOffsetX), (int) (cropOffsetY),
                (int) (cropWidth), (int) (cropHeight));
        int newScaledWidth = (int) Math.ceil(originalImageBmp.getWidth() / previewScale);
        int newScaledHeight = (int) Math.ceil(originalImageBmp.getHeight() / previewScale);

        scaledImageBmp = Bitmap.createScaledBitmap(originalImageBmp, newScaledWidth, newScaledHeight, true);// true
                                                                                                           // =
                                                                                                           // Bilinear
                                                                                                           // algorithm
        subimage.bitmap = scaledImageBmp;

        AppLog.debug("cropped... cropRectOffsetX:" + cropOffsetX + " cropRectOffsetY:" + cropOffsetY);
        AppLog.debug("cropped... transX:" + transX + " transY:" + transY);

        // Reverses updateLayout's offset and preview scale, so reopening the subimage restores
        // this placement. Example: view x = cropOffsetX + 150 at previewScale 1.5 is stored as
        // 100.
        matrix.postTranslate(-cropOffsetX, -cropOffsetY);
        matrix.postScale((float) (1 / previewScale), (float) (1 / previewScale));

        subimage.matrix = new Matrix(matrix);
        subimage.isMatrixInitialized = true;

        AppUtils.logMatrix(subimage.matrix, "saving matrix:");

        destroyDrawingCache();
        return scaledImageBmp;
    }

    /**
     * Runs the crop for its effects on subimage (bitmap, matrix, isMatrixInitialized) and returns
     * that same object.
     */
    public CustomizeProductSubimage getCroppedSubimage() {
        getCroppedBitmap();
        return subimage;
    }

    /**
     * Paints the background color under the image inside the crop, then the image, then four
     * dimming bands: top full width, right of crop, left of crop, bottom full width.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // colorPaint exists only when a color was set, so this check also guards against null.
        if (selectedColor != Constants.COLOR_NOT_SELECTED) {
            canvas.drawRect(cropOffsetX, cropOffsetY, cropOffsetX + cropWidth, cropOffsetY + cropHeight, colorPaint);
        }
        super.onDraw(canvas);
        canvas.drawRect(0, 0, viewWidth, cropOffsetY, overlayPaint);
        canvas.drawRect(cropOffsetX + cropWidth, cropOffsetY, viewWidth, cropOffsetY + cropHeight, overlayPaint);
        canvas.drawRect(0, cropOffsetY, cropOffsetX, cropOffsetY + cropHeight, overlayPaint);
        canvas.drawRect(0, cropOffsetY + cropHeight, viewWidth, viewHeight, overlayPaint);
    }

    /**
     * The arguments are unused; updateLayout reads the measured size itself.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        updateLayout();
    }

    public void setEnabledForEditing(boolean enabled) {
        this.editable = enabled;
    }

    class ScaleListener extends SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            if (!lockedCrop) {
                // Refuses to zoom below saveScale when unlocked. Example: saveScale 1.5,
                // subimage.scale 1.6, factor 0.9 gives 1.44, so nothing changes. Returning true
                // marks the event handled, so the next factor starts from here.
                if (subimage.scale * scaleFactor <= saveScale)
                    return true;
                subimage.scale *= scaleFactor;
            }
            currentScale *= scaleFactor;
            focusX = detector.getFocusX();
            focusY = detector.getFocusY();

            // Scaling about the pinch focus keeps the point between the fingers in place.
            matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            if (!lockedCrop) {

                matrix.mapRect(imageRect, baseRect);
                float translateX = 0;
                float translateY = 0;
                
                // Same edge clamp as dragging: any image edge that entered the crop rectangle
                // after zooming is pulled back to it.
                if (imageRect.left > cropOffsetX) {
                    translateX = cropOffsetX - imageRect.left;
                } else if (imageRect.right < cropOffsetX + cropWidth) {
                    translateX = cropOffsetX + cropWidth - imageRect.right;
                }
                if (imageRect.top > cropOffsetY) {
                    translateY = cropOffsetY - imageRect.top;
                } else if (imageRect.bottom < cropOffsetY + cropHeight) {
                    translateY = cropOffsetY + cropHeight - imageRect.bottom;
                }
                
                if(translateX != 0 || translateY != 0){
                    matrix.postTranslate(translateX, translateY);
                    matrix.mapRect(imageRect, baseRect);
                }
            }

            return true;
        }
    }

}
