/*
 * Static helpers shared across the app: screen and dp sizes, showing and hiding views, a custom OK
 * dialog, hiding the keyboard, saving a Parcel to a private file and reading it back, and product
 * checks by id. createCustomizeProducts turns a variant's build information and the options picked
 * for each page into the list of CustomizeProduct pages. The class keeps no state apart from its
 * logger.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.os.Parcel;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import print.io.PIO;
import print.io.PublicConstants.ProductIds;
import print.io.R;
import print.io.beans.CustomizeProduct;
import print.io.beans.CustomizeProductOverlay;
import print.io.beans.CustomizeProductSubimage;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductBuildInfo;
import print.io.beans.productvariants.ProductBuildInfo.ProductBuildInfoType;
import print.io.beans.productvariants.ProductBuildInfoResponse;
import print.io.beans.productvariants.ProductBuildInfoSpace;
import print.io.beans.productvariants.ProductBuildOption;
import print.io.beans.productvariants.ProductVariant;

public class AppUtils {
	private static final Logger LOG = new Logger(AppUtils.class);

	public static int getStatusBarHeight(Context context) {
		int result = 0;
		// Looks up the platform dimension by name; getIdentifier returns 0 when it is missing, and
		// then the result stays 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * At density 2.0, 10 dp gives 20 px, and fractions are truncated.
	 */
	public static int dpToPx(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
				.getDisplayMetrics());
	}

	/**
	 * Compares by identity (==), not equals, so an equal but different object is not found; a null
	 * array gives -1.
	 */
	public static int indexOf(Object[] array, Object object) {
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				if (array[i] == object) {
					return i;
				}
			}
		}
		return -1;
	}

	@SuppressLint("Recycle")
	public static Parcel readParcelFromFile(Context context, String filename) {
		FileInputStream fis;
		try {
			fis = context.openFileInput(filename);
			byte[] buffer = new byte[2048];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			int length;
			while((length = fis.read(buffer)) != -1) {
				bos.write(buffer, 0, length);
			}
			fis.close();

			Parcel parcel = Parcel.obtain();
			byte[] data = bos.toByteArray();
			parcel.unmarshall(data, 0, data.length);
			// unmarshall leaves the read position at the end of the data, so it is moved back to 0
			// before the caller reads.
			parcel.setDataPosition(0);
			return parcel;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A null runnable starts nothing and gives null.
	 */
	public static Thread startThread(Runnable runnable) {
		Thread thread = null;
		if (runnable != null) {
			thread = new Thread(runnable);
			thread.start();
		}

		return thread;
	}

	/**
	 * Builds one CustomizeProduct per page; an option name that does not match falls back to the
	 * first build option, and only the first space of each option is used. Sticker books, mini
	 * books, tiny books, metal magnets and coasters always give a single product built from
	 * options.get(0). Every other product gives one product per entry in options.
	 */
	public static ArrayList<CustomizeProduct> createCustomizeProducts(int productId, ProductVariant variant, ProductBuildInfoResponse buildInformation, ArrayList<String> options, int imageWidth) {
		String optionsText;
		if (options != null) {
            optionsText = Arrays.toString(options.toArray()); // to log
		} else {
            optionsText = " OPTION NOT SELECTED ";
		}

		// variant is dereferenced here, so it must not be null.
		LOG.debug("Create CustomizeProducts with: " + Integer.toString(productId) + " " + variant.getSku() + " " + optionsText + " " + imageWidth);

		if (options == null) {
			// With no options given, every page gets the first build option's name; for example, a
			// 20-page variant gets 20 copies. The build options must then not be empty.
			String defaultOption = buildInformation.getOptions().get(0).getName();
			options = new ArrayList<String>(variant.getPagesCount());
			for (int i = 0; i < variant.getPagesCount(); i++) {
				options.add(defaultOption);
			}
		}

		ArrayList<CustomizeProduct> customizeProducts = new ArrayList<CustomizeProduct>();
		// Sticker Books, Mini Books, Tiny Books, Magnets, Coasters shows only one page
		if (productId == ProductIds.STICKERBOOKS || productId == ProductIds.MINIBOOKS
				|| productId == ProductIds.TINYBOOKS || productId == ProductIds.METAL_MAGNETS
				|| productId == ProductIds.COASTERS) {
			// search for the ProductBuildOption being selected by the user
			ProductBuildOption productBuildOption = ProductBuildOption.findByName(buildInformation.getOptions(), options.get(0));
			// Falls back to the first build option when no option has the chosen name.
			if (productBuildOption == null)
				productBuildOption = buildInformation.getOptions().get(0);

			ProductBuildInfoSpace space = productBuildOption.getProductBuildInfoSpaces().get(0);

			ProductBuildInfo design = space.getBuildInfoByType(ProductBuildInfoType.DESIGN);
			ProductBuildInfo image = space.getBuildInfoByType(ProductBuildInfoType.IMAGE);
			// extract info from the first space of the option
			CustomizeProduct product = new CustomizeProduct("ID", design.getWidth(), design.getHeight(), design
					.getOverlayImageUrl(), image, design);
			customizeProducts.add(product);

            if (productId == ProductIds.COASTERS) {
                // When imageWidth is exactly 4, the coaster keeps no subimages; otherwise it gets
                // one subimage that spans the image bounds x1,y1 to x2,y2.
                if (4 == imageWidth) {
                    product.getSubimages().clear();
                } else {
                    product.getSubimages().add(new CustomizeProductSubimage(product.getProductInfoImage().getX1(), product.getProductInfoImage().getY1(), product.getProductInfoImage().getX2(), product.getProductInfoImage().getY2()));
                }
            }
		} else {
			// for other products, one page per selected option
			for (int pageIndex = 0; pageIndex < options.size(); pageIndex++) {
				// search for the ProductBuildOption being selected by the user
				ProductBuildOption productBuildOption = ProductBuildOption.findByName(
						buildInformation.getOptions(), options.get(pageIndex));
				if (productBuildOption == null)
					productBuildOption = buildInformation.getOptions().get(0);

				ProductBuildInfoSpace space = productBuildOption.getProductBuildInfoSpaces().get(0);

				ProductBuildInfo design = space.getBuildInfoByType(ProductBuildInfoType.DESIGN);
				ProductBuildInfo image = space.getBuildInfoByType(ProductBuildInfoType.IMAGE);
				// extract info from the first space of the option
				CustomizeProduct product = new CustomizeProduct("ID", design.getWidth(), design.getHeight(), design
						.getOverlayImageUrl(), image, design);
				customizeProducts.add(product);

				// Unlike the single-page path, each page here takes its subimages from its space
				// and an overlay from its design's overlay URL.
				product.getSubimages().addAll(space.createCustomizationSubimages());
				// create overlays
				product.getOverlays().add(new CustomizeProductOverlay(design.getOverlayImageUrl()));
			}
		}
		
		return customizeProducts;
	}

	/**
	 * A null or empty varargs array gives a new empty list; otherwise the elements are copied in
	 * order.
	 */
	public static <E> ArrayList<E> toArrayList(E... e) {
		if (e == null || e.length <= 0) {
			return new ArrayList<E>(0);
		}
		
		ArrayList<E> elements = new ArrayList<E>(e.length);
		for (E element : e) {
			elements.add(element);
		}
		
		return elements;
	}
	
	public static void setViewsBackgroundColor(int color, View... views) {
		if (views == null) {
			return;
		}
		
		for (View v : views) {
			if (v != null) {
				v.setBackgroundColor(color);
			}
		}
	}
	
	/**
	 * isShown is also false when any ancestor is hidden, so the view then fades in even if its own
	 * visibility is already VISIBLE.
	 */
	public static void fadeIn(Context context, View v) {
		if (!v.isShown()) {
			v.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in_fast));
			v.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Both the OK button and cancelling with back call the listener and then dismiss. The
	 * listener's second argument shows which one happened: BUTTON_POSITIVE on cancel,
	 * R.id.button_ok on the button. Touching outside does not cancel.
	 */
	public static void showOkDialog(Context context, String message, String okMessage, final DialogInterface.OnClickListener listener) {
		final Dialog dialog = new Dialog(context, R.style.ThemePrintIODialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_ok);
		((TextView)dialog.findViewById(R.id.textview_message)).setText(message);
		if (null != okMessage) {
			((TextView)dialog.findViewById(R.id.button_ok)).setText(okMessage);
		}
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				if (null != listener) {
					listener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
				}
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (null != listener) {
					listener.onClick(dialog, R.id.button_ok);
				}
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
    
    /**
     * Null views are skipped, and the loop stops at the first view whose window token actually hid
     * the keyboard.
     */
    public static void hideKeyboard(Context context, View... views) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (views == null) {
        	return;
        }
        for (View view : views) {
        	if (view != null) {
    	        if (imm.hideSoftInputFromWindow(view.getWindowToken(), 0)) {
    	        	return;
    	        }
        	}
        }
    }
    
    @SuppressLint("DefaultLocale") 
    public static void logMatrix(Matrix m, String tag) {
    	AppLog.debug("Matrix:"+tag);
    	float[] value = new float[9];
    	m.getValues(value);
        // Prints only the first six of the nine values, which are the top two rows of the matrix.
        AppLog.debug(String.format("%2.4f %2.4f %2.4f\n%2.4f %2.4f %2.4f",
        		value[0], value[1], value[2], value[3], value[4], value[5]));
    }
    
    public static void setBackgroundResourceKeepPadding(View view, int resId) {
    	int paddingLeft = view.getPaddingLeft();
    	int paddingTop = view.getPaddingTop();
    	int paddingRight = view.getPaddingRight();
    	int paddingBottom = view.getPaddingBottom();

    	// A background drawable with its own padding replaces the view's padding, so the four
    	// values are saved first and put back afterwards.
    	view.setBackgroundResource(resId);
    	
    	view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }
    
    public static int getScreenWidth(Context context) {
    	return context.getResources().getDisplayMetrics().widthPixels;
    }

	public static int getHalfScreenWidth(Context context) {
		return getScreenWidth(context) / 2;
	}
    
	public static boolean isValidEmail(CharSequence email) {
		// A null email is invalid; otherwise the whole text must match the platform email pattern.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
	
    public static SharedPreferences getPrefs(Context context) {
    	return context.getSharedPreferences("com.picture.app.prefs", Context.MODE_PRIVATE);
    }
    
    /**
     * Any exception from loading or setting the font is swallowed, so the view keeps its old
     * typeface.
     */
    public static void setFont(TextView view, String fontname) {
    	if (view != null && StringUtils.isValid(fontname)) {
    		try {
            	view.setTypeface(PIO.getFont(fontname));
    		} catch (Exception e) {
    			return;
    		}
    	}
    }
    
    /**
     * Copies until end of stream in 2048-byte chunks; neither stream is flushed or closed here.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[2048];
        int size;

        while ((size = input.read(buffer, 0, buffer.length)) != -1) {
            output.write(buffer, 0, size);
        }
    }
    
    /**
     * Collections.sort is stable, so variants that compare equal keep their order; the list is
     * sorted in place.
     */
    public static void sortVariantsByOption(ArrayList<ProductVariant> variants, final String optionId) {

    	// Sorts by each variant's Option whose id matches optionId, ignoring case, using
    	// Option.compareTo; a variant without that option sorts as an empty value. When the first
    	// variant is null, the comparison returns 1.
    	Collections.sort(variants, new Comparator() {
            public int compare(Object o1, Object o2) {
            	ProductVariant v1 = (ProductVariant)o1;
            	Option option1 = null;
            	if (v1 != null)
	            	for (Option option : v1.getOptions()) {
						if (option.getOptionId().equalsIgnoreCase(optionId)) {
							option1 = option;
							break;
						}
	            	}
            	ProductVariant v2 = (ProductVariant)o2;
            	Option option2 = null;
            	if (v2 != null)
	            	for (Option option : v2.getOptions()) {
						if (option.getOptionId().equalsIgnoreCase(optionId)) {
							option2 = option;
							break;
						}
	            	}
            	if (v1 != null) {
            		// When only the second variant has the option, the result of
            		// option2.compareTo(null) is negated so that the comparison is the reverse of
            		// the swapped case.
            		return option1 != null ? option1.compareTo(option2) : option2 == null ? 0 : -option2.compareTo(null);
            	}
            	return 1;
            }
        });
    }
    
    public static void setViewsVisible(boolean visible, View... views) {
    	// false means GONE, not INVISIBLE, so hidden views give up their layout space.
    	setViewsVisibility(visible ? View.VISIBLE : View.GONE, views); 
    }

	public static void setViewsVisibility(int visibility, View... views) {
		if (views == null) {
			return;
		}
		for (View v : views) {
			if (v != null) {
				v.setVisibility(visibility);
			}
		}
	}
    
	/**
	 * Hides the view with animation
	 * @param context
	 * @param v
	 */
	public static void fadeOut(Context context, View v) {
		// Only a view that is currently shown gets the animation; it ends GONE.
		if (v.isShown()) {
			v.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out_fast));
			v.setVisibility(View.GONE);
		}
	}

    /**
     * This set differs from the single-page list in createCustomizeProducts: it adds thick prints,
     * magnetgrams and prints, and leaves out coasters.
     */
    public static boolean isBookProduct(int productId) {
        return productId == ProductIds.STICKERBOOKS ||
                productId == ProductIds.MINIBOOKS ||
                productId == ProductIds.TINYBOOKS ||
                productId == ProductIds.METAL_MAGNETS ||
                productId == ProductIds.THICK_PRINTS ||
                productId == ProductIds.MAGNETGRAM ||
                productId == ProductIds.PRINTS;
    }
    
    public static boolean isPrintProduct(int productId) {
    	return productId == ProductIds.PHONE_CASES || productId == ProductIds.TABLET_CASES ||
    			productId == ProductIds.CANVAS_WRAPS || productId == ProductIds.FRAMED_PRINTS ||
    			productId == ProductIds.ACRYLIC_PRINTS || productId == ProductIds.ACRYLIC_BLOCKS ||
    			productId == ProductIds.METAL_PRINTS ||
    			productId == ProductIds.WOVEN_BLANKETS ||
    			productId == ProductIds.FLEECE_BLANKETS ||
    			productId == ProductIds.SHOWER_CURTAINS ||
    			productId == ProductIds.THROW_PILLOWS ||
    			productId == ProductIds.WOOD_PRINTS ||
    			productId == ProductIds.BEACH_BAGS ||
    			productId == ProductIds.MOUSEPADS;
    }

    public static boolean isPointInView(float x, float y, View v) {
        int coords[] = new int[2];
        v.getLocationOnScreen(coords);
        int absoluteViewX = coords[0];
        int absoluteViewY = coords[1];

        // x and y must be screen coordinates, and the edges do not count: for a view at x 100 with
        // width 50, x = 100 and x = 150 give false, while 101 gives true.
        return x > absoluteViewX && x < (absoluteViewX + v.getWidth()) && y > absoluteViewY && y < (absoluteViewY + v.getHeight());
    }

	/**
	 * Overwrites the private file with the marshalled Parcel bytes, which readParcelFromFile can
	 * read back; it returns false when the file cannot be opened or written.
	 */
	public static boolean writeParcelToFile(Context context, String filename, Parcel parcel) {
		FileOutputStream fos;
		try {
			fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			fos.write(parcel.marshall());
			fos.close();
			return true;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
