/*
 * Lets the user pick photos for one product from the phone gallery, a list of preselected image
 * URIs, or several online photo services, and then passes the picks on to the customizing screen.
 * onCreate builds up to two rows of source buttons and the preselected map. onResume loads the
 * product data, either through a request batch on a worker thread or from a cart item taken from
 * the clipboard, and rebuilds the selection from the intent. applyProduct then derives the photo
 * limit. Each source button resets navigation through selectSource, loads albums or photos
 * asynchronously, and swaps the grid's adapter and item-click listener; callbacks compare the
 * selected button's id so results for a source the user has left are dropped. Every photo listener
 * toggles entries in the shared selectedPhotos map, keyed by image URL, and keeps the pick indices
 * contiguous.
 */
package print.io;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.CustomizeProduct;
import print.io.beans.DropboxItem;
import print.io.beans.FacebookAlbum;
import print.io.beans.FacebookFriend;
import print.io.beans.FacebookPhoto;
import print.io.beans.FlickrPhoto;
import print.io.beans.GenericPhoto;
import print.io.beans.InstagramPhoto;
import print.io.beans.PhoneAlbum;
import print.io.beans.PhonePhoto;
import print.io.beans.PhotobucketAlbum;
import print.io.beans.PhotobucketPhoto;
import print.io.beans.PicasaAlbum;
import print.io.beans.PicasaPhoto;
import print.io.beans.PreselectedPhoto;
import print.io.beans.Product;
import print.io.beans.ProductVariants;
import print.io.beans.cart.CartItem;
import print.io.beans.productvariants.ProductBuildInfoResponse;
import print.io.beans.productvariants.ProductVariant;
import print.io.network.RestClient;
import print.io.social.Dropbox;
import print.io.social.Flickr;
import print.io.social.Instagram;
import print.io.view.GridViewAnim;
import print.io.view.TextViewFontLight;

import unnamed.AlbumGridAdapter;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsTracker;
import unnamed.AppLog;
import unnamed.AppUtils;
import unnamed.BatchFetchCallback;
import unnamed.CartItemClipboard;
import unnamed.ConfirmDialog;
import unnamed.DialogUtil;
import unnamed.DropboxAdapter;
import unnamed.FacebookFriendAdapter;
import unnamed.FacebookGraph;
import unnamed.FacebookPhotoAdapter;
import unnamed.FlickrPhotoAdapter;
import unnamed.InstagramPhotoAdapter;
import unnamed.Logger;
import unnamed.AlbumPhotoAdapter;
import unnamed.PhoneAlbumAdapter;
import unnamed.PhonePhotoAdapter;
import unnamed.PhotoSelectionAdapter;
import unnamed.PhotobucketAlbumAdapter;
import unnamed.PhotobucketApi;
import unnamed.PhotobucketLogin;
import unnamed.PhotobucketPhotoAdapter;
import unnamed.PicasaAlbumAdapter;
import unnamed.PicasaApi;
import unnamed.PicasaPhotoAdapter;
import unnamed.PreselectedPhotoAdapter;
import unnamed.RequestBatch;
import unnamed.RequestCallback;
import unnamed.ResponseCallback;
import unnamed.RestRequests;
import unnamed.ResultCallback;
import unnamed.StringUtils;

public class ActivityImageUpload extends ActivitySideMenu
{

	static final Logger logger = new Logger( ActivityImageUpload.class );

	// Selected photos to upload
	private static LinkedHashMap<String, GenericPhoto> selectedPhotos;
	/**
	 * Static, so every instance of this activity sees the same two maps, and each onCreate
	 * replaces them. Keys are image URLs or URIs. Insertion order is kept, so iteration follows
	 * the order in which photos were picked.
	 */
	private static LinkedHashMap<String, GenericPhoto> preselectedPhotos;
	// Retry counter for failed auths
	private static int authRetryCount;

	// Max image count for selection
	private int maxPhotos = 0;
	/**
	 * Stays 0 until applyProduct runs. updateCountText leaves the count text untouched while it is
	 * 0.
	 */
	private int productId = 0;
	/**
	 * Read from the intent on every resume, defaulting to true, and passed back out unchanged in
	 * openNextScreen.
	 */
	private boolean firstOpen;

	/**
	 * Created on the worker thread in loadProduct. onPause cancels it if it is still running, so a
	 * batch does not finish while the screen is hidden.
	 */
	RequestBatch productBatch;

	/**
	 * Set only after a batch has filled all three product fields. After that, later resumes skip
	 * the network load. The cart-item path never sets it, so applyProduct runs again on each
	 * resume in that case.
	 */
	boolean dataLoaded;

	/**
	 * These three are filled by the separate batch request callbacks. onSuccess applies them only
	 * when all three are non-null.
	 */
	Product product;
	ProductVariant productVariant;
	ProductBuildInfoResponse productBuildInfo;
	/**
	 * For print products, maxPhotos is the total number of subimages across these entries.
	 */
	private ArrayList<CustomizeProduct> customizeProducts;

	/**
	 * Non-null when an existing cart item is being edited. In that case the product data comes
	 * from it with no network request, openNextScreen finishes this screen after starting the next
	 * one, and back forwards the selection.
	 */
	private CartItem cartItem = null;
	/**
	 * Taken from the "add_more_photos" extra. When true, preselected photos are not merged back
	 * into the selection.
	 */
	private boolean addMorePhotos;
	// The intent the selection was last rebuilt from
	private Intent selectionIntent;

	/**
	 * Order matters here. Views are looked up first. Both maps are created before the preselected
	 * URIs are read and before openDefaultSource may run a click handler that hands selectedPhotos
	 * to an adapter.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_image_upload);

		photoGrid = (GridViewAnim)findViewById(R.id.gridview_photos);
		emptyText = (TextView) findViewById(R.id.textview_empty);
		photoCountText = (TextViewFontLight)findViewById(R.id.textview_pic_num);

		// New maps for each creation, so picks from an earlier instance are not carried over
		// through the static fields.
		selectedPhotos = new LinkedHashMap<String, GenericPhoto>();
		preselectedPhotos = new LinkedHashMap<String, GenericPhoto>();

		setSourceListVisible(true);

		ArrayList<String> uris = PIO.getImageUris();
		if ( uris != null )
		{
			// The index advances only for URIs that pass the validity check, so skipped entries
			// leave no gap in the order numbers.
			int index = 0;

			for ( String imageUri : uris )
			{
				if ( StringUtils.isValid(imageUri) )
				{
					preselectedPhotos.put( imageUri, new GenericPhoto( imageUri, imageUri, 0, 0, 160, index ) );

					++index;
				}
			}
		}

		if ( PIO.getPhotoSources() != null && PIO.getPhotoSources().size() > 0)
		{
			LinearLayout ll_photo_sources1 = (LinearLayout)findViewById(R.id.dummy_1);
			LinearLayout ll_photo_sources2 = (LinearLayout)findViewById(R.id.dummy_2);

			ll_photo_sources1.removeAllViews();
			ll_photo_sources2.removeAllViews();

			// One row is enough for up to three sources, so the second row is hidden below four.
			if ( PIO.getPhotoSources().size() < 4)
				ll_photo_sources2.setVisibility( View.GONE );

			int row1 = 0;
			int row2 = 0;

			// At most six buttons are built, and any source past the sixth gets none. The switch
			// splits the count between the rows, for example 5 becomes 3 above and 2 below. Row
			// two then reads sources from index row1, here indices 3 and 4.
			int count = PIO.getPhotoSources().size();

			if ( count > 6)
				count = 6;

			switch (count)
			{
				case 1:
					row1 = 1;
					row2 = 0;
					break;
				case 2:
					row1 = 2;
					row2 = 0;
					break;
				case 3:
					row1 = 3;
					row2 = 0;
					break;
				case 4:
					row1 = 2;
					row2 = 2;
					break;
				case 5:
					row1 = 3;
					row2 = 2;
					break;
				case 6:
					row1 = 3;
					row2 = 3;
					break;
			}

			for ( int i = 0; i < row1; i++ )
			{
				// Inflated with attachToRoot false and added explicitly. setupSourceButton gives
				// each button width 0 and weight 1, so the buttons share the row width equally.
				View view = inflater.inflate( R.layout.item_photo_source, ll_photo_sources1, false );
				setupSourceButton( view, PIO.getPhotoSources().get( i ) );
				ll_photo_sources1.addView( view );
			}

			for ( int i = 0; i < row2; i++ )
			{
				View view = inflater.inflate( R.layout.item_photo_source, ll_photo_sources2, false );
				setupSourceButton( view, PIO.getPhotoSources().get( i + row1 ) );
				ll_photo_sources2.addView( view );
			}

			// The default source is opened right away by running its click handler. This must come
			// after the buttons exist, because the handler is handed the view found by its id, and
			// after the preselected photos are read.
			if ( PIO.getDefaultPhotoSource() != null)
				openDefaultSource();
		}

		searchText = (EditText)findViewById(R.id.edittext_search1);
		// The search text filters the grid only while the friend list adapter is shown. For every
		// other adapter, typing has no effect.
		searchText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if ( photoGrid.getAdapter() instanceof FacebookFriendAdapter )
					((FacebookFriendAdapter)photoGrid.getAdapter()).getFilter().filter(s);
			}
		});

		// Holds whatever clone() returns for the clipboard item, or null when the clipboard is
		// empty. This single field chooses between the cart path and the network path across the
		// class.
		cartItem = CartItemClipboard.clipboardItem != null ? (CartItem) CartItemClipboard.clipboardItem.clone() : null;
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Replacing the intent lets the next onResume see a different Intent object, so
		// rebuildSelection reloads the "photos" bundle instead of keeping the current picks.
		setIntent(intent);
	}

	/**
	 * Its id is the current source. Async callbacks check it before touching the grid.
	 */
	private View selectedSourceView;
	private EditText searchText;
	private TextViewFontLight photoCountText;

	@Override
	protected void onPause()
	{
		resumed = false;
		// Pending Graph requests are dropped so their callbacks do not fill the grid while the
		// activity is paused.
		FacebookGraph.cancelRequests();

		super.onPause();

		if ( productBatch != null && productBatch.isRunning() )
			productBatch.cancel();
	}

	@Override
	protected void onResume()
	{
		// With a cart item, loadProduct calls applyProduct synchronously, and that already
		// rebuilds the selection. The rebuildSelection below then sees the same intent and only
		// refreshes the count. On the network path the selection is rebuilt here first, and
		// applyProduct later just refreshes the count once maxPhotos is known.
		super.onResume();

		firstOpen = getIntent().getBooleanExtra( "com.picture.app.first_open", true );

		loadProduct();

		rebuildSelection();
	}

	/**
	 * Loads the product, the variant of the PRODUCT_VARIANT_SKU extra and its build info in one
	 * batch, then applies them on the UI thread. With a cart item no request is made.
	 */
	private void loadProduct()
	{
		// A finished batch is never repeated for this activity instance.
		if ( dataLoaded )
			return;

		if ( cartItem != null )
		{
			applyProduct();
			return;
		}

		AppUtils.startThread(new Runnable()
		{
			// These shadow the activity's productId, so the outer field stays unchanged until
			// applyProduct copies the product's id into it.
			int productId;
			String variantSku;

			@Override
			public void run()
			{
				waitForLocaleLoad();
				// When product options were skipped, a missing SKU is accepted and the variant
				// callback falls back to the first variant.
				final boolean optionsSkipped = getIntent().getBooleanExtra("PRODUCT_OPTIONS_SKIPPED", false);
				productId = getIntent().getIntExtra("PRODUCT_ID", -1);
				// -1 is the default for a missing PRODUCT_ID extra, and without an id no request
				// can be built, so the screen closes.
				if (productId == -1) {
					logger.error("Product ID must be defined for this activity.");
					finish();
					return;
				}
				variantSku = getIntent().getStringExtra("PRODUCT_VARIANT_SKU");
				if (!optionsSkipped && StringUtils.isEmpty(variantSku)) {
					logger.error("Product variant SKU must be defined.");
					finish();
					return;
				}
				// The three request callbacks below each fill one field. onSuccess checks that all
				// of them arrived, and any batch failure closes the screen.
				productBatch = new BatchFetchCallback(ActivityImageUpload.this)
				{
					@Override
					public void onSuccess() {
						if ((product != null) && (productVariant != null) && (productBuildInfo != null)) {
							logger.info("Data fatched successfully.");

							dataLoaded = true;
							applyProduct();
						}
						else logger.error("Something was not fetched by batch API call.");
					}

					@Override
					public void onFailure() {
						ActivityImageUpload.this.finish();
					}
				};
				RestRequests.loadAllProducts(productBatch, ActivityImageUpload.this, new RequestCallback<ArrayList<Product>>()
				{
					@Override
					public void onResult(ArrayList<Product> result) {
						// May be null when no product matches; onSuccess checks for that.
						product = Product.findById(result, productId);
					}
				});
				// The build-info request needs the chosen variant's SKU, so it is added to the
				// same batch from inside this callback rather than alongside the other two.
				RestRequests.loadProductVariants(productId, productBatch, ActivityImageUpload.this, new RequestCallback<ProductVariants>()
				{
					@Override
					public void onResult(ProductVariants productVariants) {
						if (StringUtils.isNotEmpty(variantSku)) {
							productVariant = ProductVariant.findBySku(productVariants.getProductVariants(), variantSku);
						} else {
							// Reached only when no SKU was given, which loadProduct allows only
							// with options skipped. The first variant the server returns is used.
							productVariant = productVariants.getProductVariants().get(0);
						}
						RestRequests.loadProductBuildInfo(productVariant.getSku(), productBatch, ActivityImageUpload.this, new RequestCallback<ProductBuildInfoResponse>()
						{
							@Override
							public void onResult(ProductBuildInfoResponse productBuildInfoResponse) {
								// This is the last of the three fields onSuccess requires before loading.
								productBuildInfo = productBuildInfoResponse;
							}
						});
					}
				});
				// Runs the batch. The build-info request joins it later from the variant callback.
				productBatch.execute();
			}
		});
	}

	/**
	 * Copies product identity from the cart item or the fetched data, derives maxPhotos, switches
	 * between single and multi photo layouts, and refreshes the count text. It must run after
	 * product and productVariant are set, because both are read here.
	 */
	final void applyProduct()
	{
		// Check the current product
		if ( cartItem != null )
		{
			product = cartItem.getProduct();
			productId = cartItem.getProductId();
			productVariant = cartItem.getProductVariant();
			customizeProducts = cartItem.getCustomizeProducts();
		}
		else
		{
			productId = product.getId();
			// The coasters type falls back to the PIO default when the intent has no
			// "product_coasters_type" extra.
			customizeProducts = AppUtils.createCustomizeProducts(
					productId,
					productVariant,
					productBuildInfo,
					getIntent().getStringArrayListExtra( "PRODUCT_BUILD_OPTION_NAMES" ),
					getIntent().getIntExtra( "product_coasters_type", PIO.getCoastersType() ));
		}

		if (AppUtils.isPrintProduct(productId))
		{
			maxPhotos = 0;
			// For example, two customize entries with 4 and 2 subimages give maxPhotos = 6.
			for (CustomizeProduct cp : customizeProducts)
				maxPhotos += cp.getSubimages().size();
		}
		else if ( productId == PublicConstants.ProductIds.COASTERS )
		{
			// For coasters, the limit is the product type itself, taken from the cart item or from
			// the intent. A missing extra gives 0 here.
			if ( cartItem != null )
				maxPhotos = cartItem.getProductType();
			else
				maxPhotos = getIntent().getIntExtra( "product_coasters_type", 0 );
		}
		else
			maxPhotos = productVariant.getMaxImages();

		// A limit of 0 or 1 both pick the single-photo layout.
		if ( maxPhotos > 1 )
		{
			findViewById(R.id.multiphoto).setVisibility(View.VISIBLE);
			findViewById(R.id.singlephoto).setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.multiphoto).setVisibility(View.GONE);
			findViewById(R.id.singlephoto).setVisibility(View.VISIBLE);
		}

        // Refreshes the count text now that maxPhotos is known.
        rebuildSelection();

		// Analytics
		AnalyticsTracker.getInstance( this ).trackScreen( new StringBuilder( "Select Photos" ).append( ":" ).append( product.getName() ).toString() );

		// With photo sources disabled the selection, now known with its product, is forwarded at once.
		if ( PIO.isPhotosourcesDisabled() )
			openNextScreen();
	}

	/**
	 * Runs the same click handler a user tap would, passing the button found by the fixed id that
	 * setupSourceButton assigned.
	 */
	private void openDefaultSource()
	{
		switch ( PIO.getDefaultPhotoSource() )
		{
			case PHONE:
				onClickPhone( findViewById( R.id.phone ) );
				break;
			case INSTAGRAM:
				onClickInstagram( findViewById( R.id.instagram ) );
				break;
			case FACEBOOK:
				onClickFacebook( findViewById( R.id.facebook ) );
				break;
			case DROPBOX:
				onClickDropbox( findViewById( R.id.dropbox ) );
				break;
			case PICASA:
				onClickPicasa( findViewById( R.id.picasa ) );
				break;
			case FLICKR:
				onClickFlickr( findViewById( R.id.flickr ) );
				break;
			case PHOTOBUCKET:
				onClickPhotobucket( findViewById( R.id.photobucket ) );
				break;
			case PRESELECTED:
				onClickPreselected( findViewById( R.id.preselected ) );
				break;
		}
	}

	/**
	 * Rebuilds selectedPhotos from the "photos" bundle when the screen gets an intent it has not
	 * read yet (the first resume, or "add more photos"); later resumes keep the picks. Preselected
	 * photos are merged in unless "add_more_photos" is set, and a preselected entry replaces a
	 * bundle entry with the same key.
	 */
	private void rebuildSelection()
	{
		Intent intent = getIntent();
		// This compares object identity, not content. Resuming with the same Intent object keeps
		// the user's picks, while an intent replaced through onNewIntent triggers a rebuild.
		if ( intent != null && intent != selectionIntent )
		{
			selectionIntent = intent;
			selectedPhotos.clear();

			Bundle bundle = intent.getBundleExtra( "photos" );

			if ( bundle != null )
			{
				Set<String> list = bundle.keySet();

				for ( String key : list )
				{
					// Keys are the image URLs that openNextScreen wrote from selectedPhotos, so
					// each entry comes back under its original key.
					GenericPhoto img = bundle.getParcelable( key );
					selectedPhotos.put( key, img );
				}
			}

			addMorePhotos = intent.getBooleanExtra( "add_more_photos", false );

			if ( !addMorePhotos )
			{
				selectedPhotos.putAll( preselectedPhotos );
			}

			// A photo adapter already on screen gets the rebuilt map so its selection marks match
			// it.
			if ( currentAdapter != null && currentAdapter instanceof PhotoSelectionAdapter )
			{
				((PhotoSelectionAdapter)currentAdapter).setSelectedPhotos( selectedPhotos );
				currentAdapter.notifyDataSetChanged();
			}
		}

		// The count is refreshed even when nothing was rebuilt, which lets applyProduct use this
		// call to show the new maximum.
		updateCountText(null);
	}

	/**
	 * Groups every external image row by bucket id into one album. The first row of a bucket
	 * supplies the title and the thumbnail path, and incCount is called once for each further row.
	 * For example, rows in buckets A, B, A give albums [A, B], with A's count incremented once.
	 */
	private List<PhoneAlbum> loadPhoneAlbums()
	{
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query( uri, projection, null, null, null );

		// Parallel to albums, so indexOf(id) here is the position of that bucket's album in
		// albums.
		final ArrayList<String> albumids = new ArrayList<String>();
		final List<PhoneAlbum> albums = new ArrayList<PhoneAlbum>();

		if ( cursor != null )
		{
			while (cursor.moveToNext())
			{
				// Check to see if there is already an album from this bucket
				String id = cursor.getString( cursor.getColumnIndex( MediaStore.Images.Media.BUCKET_ID ) );

				if ( !albumids.contains( id ) )
				{
					// Create album
					PhoneAlbum album = new PhoneAlbum();
					album.setId( id );
					album.setTitle( cursor.getString( cursor.getColumnIndex( MediaStore.Images.Media.BUCKET_DISPLAY_NAME ) ) );
					album.setThumbnailUrl( cursor.getString( cursor.getColumnIndex( MediaStore.Images.Media.DATA ) ) );

					// Add to album list
					albums.add( album );
					// Remember the bucket id
					albumids.add( album.getId() );
				}
				else
					// Increment the count
					albums.get( albumids.indexOf( id ) ).incCount();
			}

			// Closed here because only the built album list leaves this method.
			cursor.close();
		}

		return albums;
	}

	/**
	 * Matches rows by the current album's display name, not its bucket id, so every bucket sharing
	 * that name is included. GIF images are excluded, and the newest taken photos come first.
	 * currentPhoneAlbum must be set before this is called.
	 */
	private Cursor queryPhoneAlbumPhotos()
	{
		final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE};
		String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME +"==? AND "+ MediaStore.Images.Media.MIME_TYPE +"!=?";
		String[] selectionArgs = { currentPhoneAlbum.getTitle(), "image/gif" };
		String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";

		return getContentResolver().query( uri, projection, selection, selectionArgs, orderBy );
	}

	/**
	 * Builds the list from the preselected map in insertion order, which is the order of the URIs
	 * given to PIO. No request is made, so the progress dialog is shown and dismissed in the same
	 * call.
	 */
	private void showPreselectedPhotos()
	{
		showProgress();

		ArrayList<PreselectedPhoto> output = new ArrayList<PreselectedPhoto>();

		for (Iterator<GenericPhoto> i = preselectedPhotos.values().iterator(); i.hasNext();)
		{
			GenericPhoto photo = i.next();

			output.add(new PreselectedPhoto(photo.getImageUrl(), photo.getThumbnailUrl()));
		}

		dismissProgress();

		setSourceListVisible(false);
		currentAdapter = new PreselectedPhotoAdapter( this, output, selectedPhotos );
		photoGrid.setAdapter( currentAdapter );
		updateEmptyView();
		photoGrid.setOnItemClickListener( preselectedPhotoListener );
	}

	/**
	 * Empties the shared list and shows an empty adapter before the request, so leftover photos
	 * from an earlier load never appear while it runs.
	 */
	private void loadInstagramPhotos()
	{
		showProgress();

		Bundle params = new Bundle();
		params.putString("access_token", Instagram.getAccessToken( this ) );

		instagramPhotos.clear();

		currentAdapter = new InstagramPhotoAdapter( this, instagramPhotos, selectedPhotos );
		photoGrid.setAdapter( currentAdapter );
		updateEmptyView();

		// The access token goes in as a request parameter. Later pages use the next_url from the
		// response, with no extra parameters.
		RestClient.asyncGet(Instagram.getApiUrl() + "/v1/users/self/media/recent", params, new ResultCallback()
		{
			@Override
			public void onResult(boolean isok, String result)
			{
				dismissProgress();

				if (isok)
				{
					try
					{
						JSONObject json = new JSONObject( result );
						JSONObject pagination = json.optJSONObject("pagination");
						String next = null;
						if ( pagination != null )
							next = pagination.optString("next_url", null);
						JSONObject metadata = json.optJSONObject("meta");
						// A response without a meta object is dropped silently.
						if ( metadata == null )
							return;
						if ( metadata.optInt("code") == 200 )
						{
							JSONArray data = json.optJSONArray("data");
							if ( data != null )
							{
								int length = data.length();
								for ( int x=0; x<length; ++x )
								{
									JSONObject object = data.optJSONObject( x );
									if ( object != null )
									{
										// Entries whose "type" is not "image" are skipped.
										if ( "image".equals( object.optString("type" )))
											instagramPhotos.add(new InstagramPhoto( object ));
									}
								}
							}

							// Results are applied only if the user is still on this source and its
							// adapter is still shown.
							if ( selectedSourceView.getId() == R.id.instagram && currentAdapter instanceof InstagramPhotoAdapter )
							{
								((InstagramPhotoAdapter)currentAdapter).setData( instagramPhotos, selectedPhotos );
								currentAdapter.notifyDataSetChanged();
								updateEmptyView();

								// Set only when a different listener is attached, so later pages
								// leave the listener alone.
								if ( photoGrid.getOnItemClickListener() == null || photoGrid.getOnItemClickListener() != instagramPhotoListener )
									photoGrid.setOnItemClickListener( instagramPhotoListener );

								// Paging reuses this same callback for next_url, so each page is
								// appended to instagramPhotos. The progress dialog is shown again
								// for each page and the source list hidden after the last page.
								if ( next != null )
								{
									showProgress();
									RestClient.asyncGet(next, null, this);
								}
								else
									setSourceListVisible( false );
							}
						}
						else
						{
							String error = metadata.optString("error_type");
							String message = metadata.optString("error_message");

							// Re-login after an expired token is tried at most once per tap on the
							// source, because authRetryCount is reset to 0 there. A successful
							// login reloads from scratch, since loadInstagramPhotos clears
							// instagramPhotos first.
							if (error != null && error.equals("OAuthAccessTokenException")
									&& authRetryCount < 1)
							{
								++authRetryCount;

								Instagram.login( ActivityImageUpload.this, new ResultCallback()
								{
									@Override
									public void onResult(boolean isok, String result)
									{
										if ( isok )
										{
											setupPhotoSourceButtons();

											loadInstagramPhotos();
										}
									}
								});
							}
							else
							{
								// Errors other than an expired token, or a token error after one
								// retry, show the server's message.
								AppUtils.showOkDialog( ActivityImageUpload.this, message, null, null );
							}
						}
					}
					catch ( JSONException e )
					{
						// The raw response is logged to help trace why it could not be parsed.
						AppLog.error( "PictureApp", String.valueOf( result ) );
						e.printStackTrace();
					}
				}
				else
				{
					DialogUtil.showNetworkError( ActivityImageUpload.this );
				}
			}
		});
	}

	/**
	 * Loads the user's photos in one request. A response whose "stat" is not "ok" is ignored, so
	 * the grid stays as it was.
	 */
	private void loadFlickrPhotos()
	{
		showProgress();

		Flickr.loadPhotos( this, new ResultCallback()
		{
			@Override
			public void onResult(boolean succ, String result)
			{
				dismissProgress();

				if ( succ )
				{
					try
					{
						JSONObject json = new JSONObject( result );
						if ( !"ok".equals( json.optString("stat") ) )
							return;

						JSONObject photos = json.optJSONObject("photos");
						ArrayList<FlickrPhoto> output = new ArrayList<FlickrPhoto>();
						if ( photos != null )
						{
							JSONArray photo = photos.optJSONArray("photo");
							if ( photo != null )
							{
								int length = photo.length();
								for ( int x=0; x<length; ++x )
								{
									JSONObject object = photo.optJSONObject( x );
									if ( object != null )
										output.add( new FlickrPhoto( object ) );
								}
								// The source list is hidden only when the response holds a photo
								// array.
								setSourceListVisible( false );
							}
						}

						// The adapter is replaced only if the user is still on this source. An
						// empty output list still replaces the grid.
						if ( selectedSourceView.getId() == R.id.flickr )
						{
							currentAdapter = new FlickrPhotoAdapter( ActivityImageUpload.this, output, selectedPhotos );
							photoGrid.setAdapter( currentAdapter );
							updateEmptyView();
							photoGrid.setOnItemClickListener( flickrPhotoListener );
						}
					}
					catch ( JSONException e )
					{
						e.printStackTrace();
					}
				}
				else
				{
					// Notify user
					DialogUtil.showNetworkError( ActivityImageUpload.this );
				}
			}
		});
	}

	/**
	 * Lists albums. A result starting with "Token invalid" clears the stored token and reruns the
	 * source click so the login path starts again.
	 */
	private void loadPicasaAlbums()
	{
		showProgress();

		PicasaApi.loadAlbums( this, new ResultCallback()
		{
			@Override
			public void onResult(boolean succ, String result)
			{
				dismissProgress();

				if ( succ )
				{
					if ( result != null && result.startsWith("Token invalid"))
					{
						PicasaApi.setToken(ActivityImageUpload.this, null );
						onClickPicasa(selectedSourceView);
					}
					else
					{
						try
						{
							JSONObject json = new JSONObject( result );
							JSONObject feed = json.optJSONObject("feed");

							ArrayList<PicasaAlbum> output = new ArrayList<PicasaAlbum>();
							if ( feed != null )
							{
								JSONArray entry = feed.optJSONArray("entry");
								if (entry != null)
								{
									int length = entry.length();
									for (int x = 0; x < length; ++x)
									{
										JSONObject object = entry.optJSONObject(x);
										if (object != null)
										{
											PicasaAlbum album = new PicasaAlbum( object );
											// Albums with a photo count of 0 are left out of the
											// grid.
											if ( album.getPhotosCount() != 0 )
												output.add( album );
										}
									}
									setSourceListVisible( false );
								}
							}

							// The adapter is built only if this source is still selected.
							if ( selectedSourceView.getId() == R.id.picasa )
							{
								currentAdapter = new PicasaAlbumAdapter(ActivityImageUpload.this, output);
								photoGrid.setAdapter(currentAdapter);
								updateEmptyView();
								photoGrid.setOnItemClickListener(picasaAlbumListener);
							}
						}
						catch ( JSONException e )
						{
							e.printStackTrace();
						}
					}
				}
				else
				{
					AppLog.debug("Could not connect to server");

					DialogUtil.showNetworkError( ActivityImageUpload.this );
				}
			}
		});
	}

	private void loadPhotobucketAlbums()
	{
		showProgress();

		// The callback's UI work is posted through runOnUiThread, because Android views may be
		// changed only on the main thread.
		PhotobucketApi.loadAlbums(this, new PhotobucketApi.AlbumsCallback()
		{
			@Override
			public void onAlbumsLoaded(boolean succ, int code, final ArrayList<PhotobucketAlbum> albums)
			{
				ActivityImageUpload.this.dismissProgress();

				if ( succ )
				{
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (selectedSourceView.getId() == R.id.photobucket)
                            {
                                setSourceListVisible(false);
                                currentAdapter = new PhotobucketAlbumAdapter(ActivityImageUpload.this, albums);
                                photoGrid.setAdapter(currentAdapter);
                                updateEmptyView();
                                photoGrid.setOnItemClickListener(photobucketAlbumListener);
                            }
                        }
                    });
				}
				else
				{
					Log.d("Photobucket", "StatusCode:" + code);
					// On failure, a code of 200 shows a server-error dialog. 401 and -1 start a
					// login that reloads the albums when it succeeds. Any other code shows a short
					// toast.
					switch ( code )
					{
						case 200:
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									AppUtils.showOkDialog(ActivityImageUpload.this, getString(R.string.photobucket_server_error), null, null );
								}
							});
							break;

						case 401:
						case -1:
							PhotobucketApi.login(ActivityImageUpload.this, new PhotobucketLogin.Callback()
							{
								@Override
								public void onLogin(final boolean succ, final String result)
								{
									runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											if ( succ )
											{
												setupPhotoSourceButtons();

												loadPhotobucketAlbums();
											}
											else
												AppUtils.showOkDialog(ActivityImageUpload.this, result, null, null );
										}
									});
								}
							});
							break;

						default:
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									Toast.makeText(ActivityImageUpload.this, getString(R.string.photobucket_error_loading_albums), Toast.LENGTH_SHORT).show();
								}
							});
							break;
					}
				}
			}
		});
	}

	/**
	 * The search bar is shown only in single-column mode, the one used for the friend list.
	 */
	private void setThreeColumns()
	{
		photoGrid.setNumColumns( 3 );

		setSearchVisible( false );
	}

	private void setSingleColumn()
	{
		photoGrid.setNumColumns( 1 );

		setSearchVisible( true );
	}

	/**
	 * The no-printable-media message shows only when an AlbumPhotoAdapter holds exactly one
	 * item.
	 */
	private void updateEmptyView()
	{
		if ( currentAdapter instanceof AlbumPhotoAdapter && currentAdapter.getCount() == 1 )
		{
			emptyText.setText( R.string.no_printable_media );
			emptyText.setVisibility( View.VISIBLE );
		}
		else
			emptyText.setVisibility( View.GONE );
	}

	/**
	 * Resets state for a newly chosen source. The button highlight moves, every back-navigation
	 * slot is cleared so back leaves the screen or forwards a cart item, pending Graph requests
	 * are cancelled, and paging is disabled. Handlers call this before loading, so later callbacks
	 * see the new button id.
	 */
	private void selectSource(View v)
	{
		if ( selectedSourceView != null )
			selectedSourceView.setSelected( false );

		selectedSourceView = v;
		selectedSourceView.setSelected( true );

		previousAdapter = null;
		friendsBackAdapter = null;
		facebookBackAdapter = null;

		FacebookGraph.cancelRequests();

		photobucketHasMore = false;
		photobucketLoading = false;
		photoGrid.setOnScrollListener( null );

		setThreeColumns();
	}

	/**
	 * Every button gets a fixed view id. Async callbacks compare selectedSourceView.getId()
	 * against these ids to ignore results for a source the user has left, and openDefaultSource
	 * looks the buttons up by the same ids.
	 */
	private void setupSourceButton(View itemView, final PIO.PhotoSource source)
	{
		ImageView icon = (ImageView) itemView.findViewById(R.id.imageview_photo_icon);
		TextView text = (TextView) itemView.findViewById(R.id.textview_photo_text);

		// Width 0 with weight 1 shares the row evenly among its buttons.
		itemView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		switch ( source )
		{
			case PHONE:
				itemView.setId( R.id.phone );
				icon.setImageResource( R.drawable.icon_phone_60 );
				text.setText( R.string.phone );
				itemView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onClickPhone( v );
					}
				});
				break;
			case INSTAGRAM:
				itemView.setId( R.id.instagram );
				icon.setImageResource( R.drawable.icon_instagram_60 );
				text.setText( R.string.instagram );
				itemView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onClickInstagram( v );
					}
				});
				break;
			case FACEBOOK:
				itemView.setId( R.id.facebook );
				icon.setImageResource( R.drawable.icon_facebook_60 );
				text.setText( R.string.facebook );
				itemView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onClickFacebook( v );
					}
				});
				break;
			case DROPBOX:
				itemView.setId( R.id.dropbox );
				icon.setImageResource( R.drawable.icon_dropbox_60 );
				text.setText( R.string.dropbox );
				itemView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onClickDropbox( v );
					}
				});
				break;
			case PICASA:
				itemView.setId( R.id.picasa );
				icon.setImageResource( R.drawable.icon_picasa_60 );
				text.setText( R.string.picasa );
				itemView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onClickPicasa( v );
					}
				});
				break;
			case FLICKR:
				itemView.setId( R.id.flickr );
				icon.setImageResource( R.drawable.icon_flickr_60 );
				text.setText( R.string.flickr );
				itemView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onClickFlickr( v );
					}
				});
				break;
			case PHOTOBUCKET:
				itemView.setId( R.id.photobucket );
				icon.setImageResource( R.drawable.icon_photobucket_60 );
				text.setText( R.string.photobucket );
				itemView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onClickPhotobucket( v );
					}
				});
				break;
			case PRESELECTED:
				itemView.setId( R.id.preselected );
				icon.setImageResource( R.drawable.icon_phone_60 );
				text.setText( R.string.preselected );
				itemView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onClickPreselected( v );
					}
				});
				break;
		}
	}

	/**
	 * Shows the selection count. Metal magnets and prints show only the number picked, while other
	 * products show picked over maximum, for example "3/5 " followed by the label. With a grid
	 * given, its adapter is told to redraw so cells show the new selection state.
	 */
	private void updateCountText(AdapterView<?> grid)
	{
		if ( productId != 0 )
		{
			if ( productId == PublicConstants.ProductIds.METAL_MAGNETS
			 	|| productId == PublicConstants.ProductIds.PRINTS )
			{
				photoCountText.setText( selectedPhotos.size() + " " + getResources().getString(R.string.max_number_of_photos)  );
			}
			else
				photoCountText.setText( selectedPhotos.size() + "/" + maxPhotos + " " + getResources().getString(R.string.max_number_of_photos)  );
		}

        if (grid != null)
        	((BaseAdapter)grid.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Lists a folder, with path null meaning the root. When addBack is true, a placeholder item is
	 * inserted at position 0 to serve as the back cell that dropboxItemListener checks for.
	 */
	private void loadDropboxFolder( final String path, final boolean addBack )
	{
		showProgress();

		Dropbox.listFolder(this, path, new ResultCallback()
		{
			@Override
			public void onResult(boolean isok, String result)
			{
				dismissProgress();

				if (isok)
				{
					try
					{
						JSONObject json = new JSONObject(result);
						// optString gives an empty string when the key is absent, so a response
						// without "error" is treated as a listing.
						String error = json.optString("error");

						if ( error.length() == 0 )
						{
							JSONArray contents = json.optJSONArray("contents");
							ArrayList<DropboxItem> items = new ArrayList<>();

							if ( contents != null )
							{
								int length = contents.length();
								for ( int x=0; x < length; ++x )
								{
									JSONObject object = contents.optJSONObject( x );
									// Only folders and entries with a thumbnail are kept, so other
									// files never appear.
									if ( object != null && ( object.optBoolean( "is_dir", false ) || object.optBoolean( "thumb_exists", false )))
										items.add(new DropboxItem( object ));
								}
								setSourceListVisible( false );

								if (addBack)
									items.add( 0, new DropboxItem(false, false, null, null, null, 0, 0, false) );
							}

							// The grid is replaced only while the user is still on this source.
							if ( selectedSourceView.getId() == R.id.dropbox )
							{
								currentAdapter = new DropboxAdapter(ActivityImageUpload.this, items, selectedPhotos);
								photoGrid.setAdapter(currentAdapter);
								updateEmptyView();
								photoGrid.setOnItemClickListener(dropboxItemListener);
							}
						}
						else
						{
							// Error occurred
							if ( !dropboxPathStack.isEmpty() )
								dropboxPathStack.pop();

							Toast.makeText( ActivityImageUpload.this, error, Toast.LENGTH_SHORT).show();
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					AppLog.debug("Error");

					DialogUtil.showNetworkError( ActivityImageUpload.this );
				}
			}
		});
	}

	private void setSearchVisible(boolean visible)
	{
		AppUtils.setViewsVisible(visible, findViewById(R.id.relative_layout_search));
	}

	private void setSourceListVisible(boolean visible)
	{
		AppUtils.setViewsVisible(visible, findViewById(R.id.scrollview_select_photos_from));
	}

	/**
	 * Only these products enforce maxPhotos when picking. For all others the photo listeners allow
	 * any number of picks.
	 */
	private static boolean isLimitedProduct(int productId)
	{
		return productId == PublicConstants.ProductIds.THICK_PRINTS
				|| productId == PublicConstants.ProductIds.MAGNETGRAM
				|| productId == PublicConstants.ProductIds.COASTERS
				|| productId == PublicConstants.ProductIds.MINIBOOKS
				|| productId == PublicConstants.ProductIds.STICKERBOOKS
				|| productId == PublicConstants.ProductIds.TINYBOOKS;
	}

	/**
	 * Closes the gap left by a removed pick. For example, picks numbered 0, 1, 2, 3 with 1 removed
	 * become 0, 1, 2. The GenericPhoto objects in the map are changed in place.
	 */
	private void decrementIndexesAbove(int index)
	{
		for ( Map.Entry<String, GenericPhoto> entry : selectedPhotos.entrySet() )
		{
			GenericPhoto photo = entry.getValue();

			if ( photo.getIndexOfPhoto() > index )
				photo.setIndexOfPhoto( photo.getIndexOfPhoto() - 1 );
		}
	}

	/**
	 * Copies every pick into a bundle keyed by its map key and chooses the next screen by product.
	 * The current intent's extras are copied first and then overwritten with the product id, SKU,
	 * first-open flag and photos. For a coaster type other than 4 or 1, and for any product
	 * matching none of the branches, no screen is opened.
	 */
	public void openNextScreen()
	{
		if ( !selectedPhotos.isEmpty() )
		{
			Bundle bundle = new Bundle();

			Intent intent = null;

			Iterator<String> it = selectedPhotos.keySet().iterator();
			while (it.hasNext())
			{
				String key = it.next();

				// Map iteration order is pick order, so the bundle receives the photos in that
				// order.
				bundle.putParcelable(key, selectedPhotos.get(key));
			}

			if (AppUtils.isPrintProduct(productId))
				intent = new Intent(this, ActivityCustomizeProduct.class );
			else if ( AppUtils.isBookProduct( productId ) )
				intent = new Intent(this, ActivityStickerBook.class );
			else if ( productId == PublicConstants.ProductIds.COASTERS )
			{
				int productType;

				if ( cartItem != null)
					productType = cartItem.getProductType();
				else
					productType = getIntent().getIntExtra( "product_coasters_type", -1 );

				if ( productType == 4 )
					intent = new Intent(this, ActivityStickerBook.class );
				else if ( productType == 1 )
					intent = new Intent(this, ActivityCustomizeProduct.class );
			}

			if ( intent != null )
			{
				intent.putExtras( getIntent() );
				intent.putExtra( "PRODUCT_ID", productId );
				intent.putExtra( "PRODUCT_VARIANT_SKU", productVariant.getSku() );
				intent.putExtra( "com.picture.app.first_open", firstOpen );
				intent.putExtra( "photos", bundle );

				startActivityForResult( intent, Constants.REQUEST_CODE_ORDER );

				overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );

				// When editing a cart item, this screen closes once the next one starts.
				if ( cartItem != null )
					finish();
			}
		}
		else
		{
			Toast.makeText( ActivityImageUpload.this, "Please select at least one image", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult( requestCode, resultCode, data );

		// A completed order from the next screen is passed on, and this screen closes too, so
		// every screen in the chain can close.
		if ( requestCode == Constants.REQUEST_CODE_ORDER && resultCode == RESULT_OK )
		{
			setResult( RESULT_OK );
			finish();
		}
	}

	/**
	 * With folders shown, back climbs the path stack. For example, the stack [/a, /a/b] pops to
	 * [/a] and reloads /a with its back cell, and popping the last entry reloads the root. Back at
	 * the root with an empty stack leaves the screen. For other sources, back first restores a
	 * friend's album grid, then the friend list, then the previous level, and only then leaves the
	 * screen or forwards the cart item.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onBackPressed()
	{
		if ( currentAdapter instanceof DropboxAdapter )
		{
			if ( dropboxPathStack.empty() )
				super.onBackPressed();
			else
			{
				dropboxPathStack.pop();

				if ( dropboxPathStack.empty() )
					loadDropboxFolder( null, false );
				else
					loadDropboxFolder( dropboxPathStack.peek(), true );
			}
		}
		else
		{
			// Pending loads and photo paging are stopped before the grid goes back a level, so
			// late results cannot fill the restored grid.
			FacebookGraph.cancelRequests();

			photobucketHasMore = false;
			photobucketLoading = false;
			photoGrid.setOnScrollListener( null );

			// Set when a friend's album was opened. The friend's album grid comes back with its
			// own listener.
			if ( facebookBackAdapter != null )
			{
				currentAdapter = facebookBackAdapter;
				facebookBackAdapter = null;
				setThreeColumns();
				photoGrid.setAdapter( currentAdapter );
				updateEmptyView();
				photoGrid.setOnItemClickListener( facebookFriendAlbumListener );
			}
			else if ( friendsBackAdapter != null )
			{
				currentAdapter = friendsBackAdapter;
				friendsBackAdapter = null;
				setSingleColumn();
				photoGrid.setAdapter( currentAdapter );
				updateEmptyView();
				photoGrid.setOnItemClickListener( facebookFriendListener );
			}
			else if ( previousAdapter == null )
			{
				if ( cartItem != null )
				{
					openNextScreen();

					finish();
				}
				else
				{
					super.onBackPressed();

					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			}
			else
			{
				currentAdapter = previousAdapter;
				previousAdapter = null;

				// Leaving the friend list restores the three-column layout.
				if ( photoGrid.getNumColumns() == 1 )
					setThreeColumns();

				photoGrid.setAdapter( currentAdapter );
				updateEmptyView();

				// The listener is chosen from the restored adapter's type. An adapter of any other
				// type keeps whatever listener the grid already had.
				if (currentAdapter instanceof PhoneAlbumAdapter)
					photoGrid.setOnItemClickListener( phoneAlbumListener );
				else if ( currentAdapter instanceof AlbumGridAdapter )
					photoGrid.setOnItemClickListener( facebookAlbumListener );
				else if ( currentAdapter instanceof PicasaAlbumAdapter)
					photoGrid.setOnItemClickListener( picasaAlbumListener );
				else if ( currentAdapter instanceof PhotobucketAlbumAdapter)
					photoGrid.setOnItemClickListener( photobucketAlbumListener );
			}
		}
	}

	public void onClickBack(View view)
	{
		onBackPressed();
	}

	@Override
	public void onClickClearText(View view)
	{
		searchText.setText("");
	}

	/**
	 * Picks a product-specific help text. A product not listed passes null for both message and
	 * title.
	 */
	@Override
	public void onClickHelp(View view)
	{
		String message = null;
		String title = null;

		if ( productId == PublicConstants.ProductIds.CANVAS_WRAPS )
		{
			message = getString( R.string.help_text_canvas_select_photos );
			title = getString( R.string.select_photos_title );
		}
		else if ( productId == PublicConstants.ProductIds.ACRYLIC_BLOCKS )
		{
			message = getString( R.string.help_select_photo_acrilic_block );
			title = getString( R.string.select_photos_title );
		}
		else if ( productId == PublicConstants.ProductIds.WOOD_PRINTS )
		{
			message = getString( R.string.help_select_photo_wood_print );
			title = getString( R.string.select_photos_title );
		}
		else if ( productId == PublicConstants.ProductIds.WOVEN_BLANKETS )
		{
			message = getString( R.string.help_select_photo_woven_blanket );
			title = getString( R.string.select_photos_title );
		}
		else if ( productId == PublicConstants.ProductIds.TABLET_CASES )
		{
			message = getString( R.string.help_select_photo_tablet_case );
			title = getString( R.string.select_photos_title );
		}
		else if ( productId == PublicConstants.ProductIds.SHOWER_CURTAINS )
		{
			message = getString( R.string.help_select_photo_shower_curtain );
			title = getString( R.string.select_photos_title );
		}
		else if ( productId == PublicConstants.ProductIds.METAL_MAGNETS )
		{
			message = getString( R.string.help_select_photo_metal_magnet );
			title = getString( R.string.select_photos_title );
		}
		else if ( productId == PublicConstants.ProductIds.PHONE_CASES )
		{
			message = getString( R.string.help_select_photo_phone_case );
			title = getString( R.string.select_photos_title );
		}
		else if ( productId == PublicConstants.ProductIds.TINYBOOKS )
		{
			message = getString( R.string.help_select_photo_tinybook );
			title = getString( R.string.select_photos_title );
		}
		else if ( productId == PublicConstants.ProductIds.MINIBOOKS )
		{
			message = getString( R.string.help_select_photo_minibook );
			title = getString( R.string.select_photos_title );
		}
		else if ( productId == PublicConstants.ProductIds.FLEECE_BLANKETS )
		{
			message = getString( R.string.help_select_photo_fleece_blanket );
			title = getString( R.string.select_photos_title );
		}
		else if ( productId == PublicConstants.ProductIds.BEACH_BAGS )
		{
			message = getString( R.string.help_select_photo_beach_bag );
			title = getString( R.string.select_photos_title );
		}
		else if ( productId == PublicConstants.ProductIds.THROW_PILLOWS )
		{
			message = getString( R.string.help_select_photo_throw_pillow );
			title = getString( R.string.select_photos_title );
		}
		else if ( productId == PublicConstants.ProductIds.METAL_PRINTS )
		{
			message = getString( R.string.help_select_photo_metal_print );
			title = getString( R.string.select_photos_title );
		}
		else if ( productId == PublicConstants.ProductIds.STICKERBOOKS )
		{
			message = getString( R.string.help_select_photo_stickerbooks );
			title = getString( R.string.select_photos_title );
		}
		else if ( productId == PublicConstants.ProductIds.ACRYLIC_PRINTS )
		{
			message = getString( R.string.help_select_photo_acrylic_print );
			title = getString( R.string.select_photos_title );
		}
		else if ( productId == PublicConstants.ProductIds.THICK_PRINTS )
		{
			message = getString( R.string.help_select_photo_thick_prints );
			title = getString( R.string.select_photos_title );
		}
		else if ( productId == PublicConstants.ProductIds.FRAMED_PRINTS )
		{
			message = getString( R.string.help_select_photo_frame_print );
			title = getString( R.string.select_photos_title );
		}
		else if ( productId == PublicConstants.ProductIds.MAGNETGRAM )
		{
			message = getString( R.string.help_select_photo_magnetgram );
			title = getString( R.string.select_photos_title );
		}
		else if ( productId == PublicConstants.ProductIds.MOUSEPADS )
		{
			message = getString( R.string.help_select_photo_mousepad );
			title = getString( R.string.select_photos_title );
		}
		else if ( productId == PublicConstants.ProductIds.COASTERS )
		{
			message = getString( R.string.help_select_photo_coasters );
			title = getString( R.string.select_photos_title );
		}

		DialogUtil.showHelpDialog( this, message, title );
	}

	public void onClickPhotobucket(View v)
	{
		// Analytics
		AnalyticsTracker.getInstance( this ).track( new AnalyticsEvent( "Photo Sources", "Photosource - Photobucket", "Photosource - Photobucket", 0l ));

		selectSource(v);

		// Load albums
		loadPhotobucketAlbums();
	}

	public void onClickDropbox(View v)
	{
		// Analytics
		AnalyticsTracker.getInstance( this ).track( new AnalyticsEvent( "Photo Sources", "Photosource - Dropbox", "Photosource - Dropbox", 0l ));

		selectSource(v);

		// The same notification string is formatted with this source's name.
		DialogUtil.showMessage(this, getString(R.string.drop_box_notification, getString(R.string.dropbox)));
		authRetryCount = 0;
		// Each visit starts at the root with an empty path stack.
		dropboxPathStack = new Stack<String>();

		// Connect to dropbox
		if ( Dropbox.isLoggedIn(this) )
			loadDropboxFolder(null, false);
		else
		{
			Dropbox.login( this, new ResultCallback()
			{
				@Override
				public void onResult(boolean succ, String result)
				{
					if (succ)
					{
						// After a login, the folder is loaded only if the user has not switched
						// sources in the meantime.
						if ( selectedSourceView.getId() == R.id.dropbox )
						{
							setupPhotoSourceButtons();

							loadDropboxFolder(null, false);
						}
					}
					else
					{
						DialogUtil.showNetworkError( ActivityImageUpload.this );
					}
				}
			});
		}
	}

	public void onClickInstagram(View v)
	{
		// Analytics
		AnalyticsTracker.getInstance( this ).track( new AnalyticsEvent( "Photo Sources", "Photosource - Instagram", "Photosource - Instagram", 0l ));

		selectSource(v);

		// This resets the once-only token retry in loadInstagramPhotos for each tap.
		authRetryCount = 0;

		if ( Instagram.isLoggedIn(this) )
			loadInstagramPhotos();
		else
		{
			Instagram.login( this, new ResultCallback()
			{
				@Override
				public void onResult(boolean succ, final String result)
				{
					if (succ)
					{
						if (selectedSourceView.getId() == R.id.instagram)
						{
							setupPhotoSourceButtons();

							loadInstagramPhotos();
						}
					}
					else
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								DialogUtil.showMessage( ActivityImageUpload.this, result );
							}
						});
				}
			});
		}
	}

	public void onClickNext(View v)
	{
		// The confirm dialog appears only for print products and coasters when fewer photos than
		// the maximum are picked. For example, 3 of 5 shows both numbers and continues only if the
		// user confirms.
		boolean show_dialog = selectedPhotos.size() < maxPhotos && (AppUtils.isPrintProduct(productId) || productId == PublicConstants.ProductIds.COASTERS);

		if ( show_dialog )
		{
			DialogUtil.showConfirmDialog(this,
					getString( R.string.less_photos, selectedPhotos.size(), maxPhotos ),
					getString( R.string.continue_with, selectedPhotos.size() ),
					new ConfirmDialog.OnConfirmListener()
					{
						@Override
						public void onConfirm(boolean ok)
						{
							if ( ok )
								openNextScreen();
						}
					});
		}
		else
			openNextScreen();
	}

	public void onClickPhone(View view)
	{
		// Analytics
		AnalyticsTracker.getInstance( this ).track( new AnalyticsEvent( "Photo Sources", "Photosource - Phone", "Photosource - Phone", 0l ));

		selectSource(view);

		// A progress dialog left open by another source's load is closed, because the phone albums
		// load synchronously here.
		dismissProgress();

		setSourceListVisible(false);
		currentAdapter = new PhoneAlbumAdapter(this, loadPhoneAlbums() );
		photoGrid.setAdapter(currentAdapter);
		updateEmptyView();
		photoGrid.setOnItemClickListener(phoneAlbumListener);
	}

	public void onClickPreselected(View view)
	{
		selectSource(view);

		showPreselectedPhotos();
	}

	public void onClickFacebook(View v)
	{
		// Analytics
		AnalyticsTracker.getInstance( this ).track( new AnalyticsEvent( "Photo Sources", "Photosource - Facebook", "Photosource - Facebook", 0l ));

		selectSource(v);

		showProgress();

		// The Graph helper's retry counter starts fresh for each tap on this source.
		FacebookGraph.retryCount = 0;

		FacebookGraph.loadAlbums(this, "me", new ResponseCallback<String>()
		{
			@Override
			public void onResponse(boolean success, boolean loggedin, int errorCode, final String result)
			{
				dismissProgress();

				if (success)
				{
					if ( loggedin )
					{
						setSourceListVisible(false);

						if ( selectedSourceView.getId() == R.id.facebook )
						{
							setupPhotoSourceButtons();

							// The albums come from the shared list that FacebookGraph fills for
							// the "me" request.
							currentAdapter = new AlbumGridAdapter(ActivityImageUpload.this, FacebookGraph.albums, true);
							photoGrid.setAdapter(currentAdapter);
							updateEmptyView();
							photoGrid.setOnItemClickListener(facebookAlbumListener);
						}
					}
					else if ( errorCode != -1 )
						DialogUtil.showMessage( ActivityImageUpload.this, result );
				}
			}
		});
	}

	public void onClickFlickr(View v)
	{
		// Analytics
		AnalyticsTracker.getInstance( this ).track( new AnalyticsEvent( "Photo Sources", "Photosource - Flickr", "Photosource - Flickr", 0l ));

		selectSource(v);

		authRetryCount = 0;

		if ( Flickr.isLoggedIn(this) )
			loadFlickrPhotos();
		else
		{
			Flickr.login( this, new ResultCallback()
			{
				@Override
				public void onResult(boolean isok, String result)
				{
					if ( isok )
					{
						if ( selectedSourceView.getId() == R.id.flickr )
						{
							setupPhotoSourceButtons();

							loadFlickrPhotos();
						}
					}
					else
						// Notify user
						DialogUtil.showNetworkError( ActivityImageUpload.this );
				}
			});
		}
	}

	public void onClickPicasa(View v)
	{
		// Analytics
		AnalyticsTracker.getInstance( this ).track( new AnalyticsEvent( "Photo Sources", "Photosource - Picasa", "Photosource - Picasa", 0l ));

		selectSource(v);

		DialogUtil.showMessage(this, getString( R.string.drop_box_notification, getString(R.string.picasa)));
		authRetryCount = 0;

		// Connect to Picasa
		if ( PicasaApi.isLoggedIn( this ) )
			loadPicasaAlbums();
		else
		{
			PicasaApi.login( this, new ResultCallback()
			{
				@Override
				public void onResult(boolean succ, String result)
				{
					if ( succ )
					{
						if ( selectedSourceView.getId() == R.id.picasa )
						{
							setupPhotoSourceButtons();

							loadPicasaAlbums();
						}
					}
					else
					{
						AppLog.debug("Could not authorize Picasa");

						DialogUtil.showNetworkError( ActivityImageUpload.this );
					}
				}
			});
		}
	}

	/**
	 * Shared across Instagram pages. loadInstagramPhotos clears it, and each page's callback
	 * appends to it.
	 */
	private ArrayList<InstagramPhoto> instagramPhotos = new ArrayList<>();

	/**
	 * Toggles one photo in the selection. Unselecting is always allowed, and selecting is blocked
	 * only for limited products at their maximum: with a limit of 4 and 4 picked, a new tap shows
	 * a toast. A new pick gets index = current map size, so 2 picks before gives index 2. Removing
	 * a pick shifts both the map entries and this grid's items above it down by one.
	 */
	private OnItemClickListener instagramPhotoListener = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			InstagramPhoto photo = (InstagramPhoto) parent.getItemAtPosition(position);

			if ( photo.isSelected() || !isLimitedProduct( productId ) || selectedPhotos.size() < maxPhotos )
			{
				photo.setSelected( !photo.isSelected() );

				if (photo.isSelected())
				{
					int index_of_photo = selectedPhotos.size();

					photo.setIndexOfPhoto( index_of_photo );

					selectedPhotos.put(photo.getImageUrl(), new GenericPhoto(photo.getImageUrl(), photo.getThumbnailUrl(), photo.getWidth(), photo.getHeight(), 17, index_of_photo ));
				}
				else
				{
					int index_of_photo = photo.getIndexOfPhoto();

					selectedPhotos.remove(photo.getImageUrl());

					decrementIndexesAbove( index_of_photo );

					// The visible items carry their own index numbers, so they are shifted too,
					// keeping their badges in line with the map.
					List<InstagramPhoto> objects = ((InstagramPhotoAdapter) photoGrid.getAdapter()).getItems();

					for ( int i = 0; i < objects.size(); ++i )
					{
						InstagramPhoto obj = objects.get(i);

						if ( obj.getIndexOfPhoto() > index_of_photo )
							obj.setIndexOfPhoto( obj.getIndexOfPhoto() - 1 );
					}
				}
			}
			else
			{
				Toast.makeText(ActivityImageUpload.this, R.string.max_image_count_exceed_thickprints_photo_select, Toast.LENGTH_SHORT).show();
				return;
			}

			// Update count text
			updateCountText(parent);
		}
	};

	/**
	 * Follows the same toggle rule, for the preselected grid. The entry is keyed by the photo's
	 * URL, so reselecting replaces the same map key.
	 */
	private OnItemClickListener preselectedPhotoListener = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			PreselectedPhoto photo = (PreselectedPhoto) parent.getItemAtPosition(position);

			if ( photo.isSelected() || !isLimitedProduct( productId ) || selectedPhotos.size() < maxPhotos )
			{
				photo.setSelected( !photo.isSelected() );

				if (photo.isSelected())
				{
					int index_of_photo = selectedPhotos.size();

					photo.setIndexOfPhoto( index_of_photo );

					selectedPhotos.put(photo.getImageUrl(), new GenericPhoto(photo.getImageUrl(), photo.getThumbnailUrl(), 0, 0, 160, index_of_photo));
				}
				else
				{
					int index_of_photo = photo.getIndexOfPhoto();

					selectedPhotos.remove(photo.getImageUrl());

					decrementIndexesAbove(index_of_photo);

					List<PreselectedPhoto> objects = ((PreselectedPhotoAdapter) photoGrid.getAdapter()).getItems();

					for ( int i = 0; i < objects.size(); ++i )
					{
						PreselectedPhoto obj = objects.get(i);

						if ( obj.getIndexOfPhoto() > index_of_photo )
							obj.setIndexOfPhoto( obj.getIndexOfPhoto() - 1 );
					}
				}
			}
			else
			{
				Toast.makeText(ActivityImageUpload.this, R.string.max_image_count_exceed_thickprints_photo_select, Toast.LENGTH_SHORT).show();
				return;
			}

			// Update count text
			updateCountText(parent);
		}
	};

	private OnItemClickListener phoneAlbumListener = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The album grid is kept so back returns to it.
			previousAdapter = currentAdapter;
			currentPhoneAlbum = (PhoneAlbum) parent.getItemAtPosition(position);

			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The cursor for the chosen album goes straight to the adapter, together with
					// the shared selection map.
					currentAdapter = new PhonePhotoAdapter(getApplicationContext(), queryPhoneAlbumPhotos(), selectedPhotos);
					photoGrid.setAdapter(currentAdapter);
					updateEmptyView();
					photoGrid.setOnItemClickListener(phonePhotoListener);
				}
			});
		}
	};

	private OnItemClickListener phonePhotoListener = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Position 0 is the back cell and does what the back key does. Photo cells begin at
			// position 1.
			if ( position == 0 )
				onBackPressed();
			else
			{
				PhonePhoto photo = (PhonePhoto) parent.getItemAtPosition(position);

				if ( photo.isSelected() || !isLimitedProduct( productId ) || selectedPhotos.size() < maxPhotos )
				{
					photo.setSelected(!photo.isSelected());

					if (photo.isSelected())
					{
						int index_of_photo = selectedPhotos.size();

						photo.setIndexOfPhoto( index_of_photo );

						// The image path is used both as the full image and as the thumbnail.
						selectedPhotos.put(photo.getImageUrl(), new GenericPhoto(photo.getImageUrl(), photo.getImageUrl(), photo.getWidth(), photo.getHeight(), 16, index_of_photo));
					}
					else
					{
						int index_of_photo = photo.getIndexOfPhoto();

						selectedPhotos.remove(photo.getImageUrl());

						decrementIndexesAbove(index_of_photo);

						List<PhonePhoto> objects = ((PhonePhotoAdapter) photoGrid.getAdapter()).getItems();

						for ( int i = 0; i < objects.size(); ++i )
						{
							PhonePhoto obj = objects.get(i);

							if ( obj.getIndexOfPhoto() > index_of_photo )
								obj.setIndexOfPhoto( obj.getIndexOfPhoto() - 1 );
						}
					}
				}
				else
				{
					Toast.makeText(ActivityImageUpload.this, R.string.max_image_count_exceed_thickprints_photo_select, Toast.LENGTH_SHORT).show();
					return;
				}

				// Update count text
				updateCountText( parent );
			}
		}
	};

	private OnItemClickListener facebookAlbumListener = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			showProgress();

			previousAdapter = currentAdapter;

			FacebookAlbum album = (FacebookAlbum) parent.getItemAtPosition(position);

			// The album with id "friends" opens the friend list through the SDK instead of loading
			// photos.
			if (album.getId().equals("friends"))
			{
				Request.executeBatchAsync( Request.newMyFriendsRequest(Session.getActiveSession(), new Request.GraphUserListCallback()
				{
					@Override
					public void onCompleted(List<GraphUser> users, Response response)
					{
						// A failed request has no list; the album grid stays, with no history.
						if ( users == null )
						{
							previousAdapter = null;
							dismissProgress();
							DialogUtil.showNetworkError( ActivityImageUpload.this );
							return;
						}

						int length = users.size();

						ArrayList<FacebookFriend> output = new ArrayList<FacebookFriend>(length);

						for ( int x=0; x < length; ++x )
							output.add(new FacebookFriend(users.get(x).getName(), users.get(x).getId()));

						setSingleColumn();
						currentAdapter = new FacebookFriendAdapter( ActivityImageUpload.this, output, 0xFF222222 );
						photoGrid.setAdapter( currentAdapter );
						updateEmptyView();
						photoGrid.setOnItemClickListener(facebookFriendListener);

						dismissProgress();
					}
				}));
				return;
			}

			// A fresh shared list is shown empty at once. The load callback then hands the filled
			// list to the adapter.
			FacebookGraph.photos = new ArrayList<FacebookPhoto>();

			currentAdapter = new FacebookPhotoAdapter(ActivityImageUpload.this, FacebookGraph.photos, selectedPhotos);
			photoGrid.setAdapter(currentAdapter);
			updateEmptyView();
			photoGrid.setOnItemClickListener(facebookPhotoListener);

			FacebookGraph.loadPhotos(ActivityImageUpload.this, album.getId(), new ResultCallback()
			{
				@Override
				public void onResult(boolean isok, String result)
				{
					if (isok)
					{
						dismissProgress();

						// The filled list is applied only if this source and a photo adapter are
						// still on screen. Progress is dismissed either way.
						if ( selectedSourceView.getId() == R.id.facebook && currentAdapter instanceof FacebookPhotoAdapter )
						{
							((FacebookPhotoAdapter)currentAdapter).setData( FacebookGraph.photos, selectedPhotos );
							currentAdapter.notifyDataSetChanged();
							updateEmptyView();
						}
					}
					else
						dismissProgress();
				}
			});
		}
	};

	private OnItemClickListener facebookFriendListener = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The friend list is kept so back can restore it.
			friendsBackAdapter = currentAdapter;

			// The friend is read from the current adapter, the same one the search text filters.
			String friendId = ((FacebookFriend) currentAdapter.getItem(position)).getFriendId();

			showProgress();

			FacebookGraph.loadAlbums( ActivityImageUpload.this, friendId, new ResponseCallback<String>()
			{
				@Override
				public void onResponse(boolean success, boolean loggedin, int errorCode, final String result)
				{
					dismissProgress();

					if (success)
					{
						if ( !loggedin )
							DialogUtil.showMessage( ActivityImageUpload.this, result );
						else
						{
							setThreeColumns();

							// Opens a friend's albums with the photo-count flag off, using the
							// list that FacebookGraph filled for this friend.
							currentAdapter = new AlbumGridAdapter(ActivityImageUpload.this, FacebookGraph.albums, false );
							photoGrid.setAdapter( currentAdapter );
							updateEmptyView();
							photoGrid.setOnItemClickListener( facebookFriendAlbumListener );
						}
					}
				}
			});
		}
	};

	private OnItemClickListener facebookFriendAlbumListener = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			FacebookAlbum album = (FacebookAlbum) parent.getItemAtPosition( position );

			// A null item at the tapped position acts as back.
			if ( album == null )
				onBackPressed();
			else
			{
				showProgress();

				// The friend's album grid is kept so back returns to it before the friend list.
				facebookBackAdapter = currentAdapter;

				FacebookGraph.photos = new ArrayList<FacebookPhoto>();

				currentAdapter = new FacebookPhotoAdapter( ActivityImageUpload.this, FacebookGraph.photos, selectedPhotos );
				photoGrid.setAdapter( currentAdapter );
				updateEmptyView();
				photoGrid.setOnItemClickListener(facebookPhotoListener);

				FacebookGraph.loadPhotos(ActivityImageUpload.this, album.getId(), new ResultCallback()
				{
					@Override
					public void onResult(boolean isok, String result)
					{
						if (isok)
						{
							dismissProgress();

							if ( selectedSourceView.getId() == R.id.facebook && currentAdapter instanceof FacebookPhotoAdapter )
							{
								((FacebookPhotoAdapter)currentAdapter).setData( FacebookGraph.photos, selectedPhotos );
								currentAdapter.notifyDataSetChanged();
								updateEmptyView();
							}
						}
						else
							dismissProgress();
					}
				});
			}
		}
	};

	private OnItemClickListener facebookPhotoListener = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Position 0 is the back cell, as in the other photo grids.
			if ( position == 0 )
				onBackPressed();
			else
			{
				FacebookPhoto photo = (FacebookPhoto) parent.getItemAtPosition(position);

				ImageView imageView = (ImageView) view.findViewById(R.id.imageview_image);
				Log.d("MyApplication", "scale " + imageView.getScaleType() );
				Log.d("MyApplication", "w " + imageView.getWidth() );
				Log.d("MyApplication", "h " + imageView.getHeight() );

				if ( photo.isSelected() || !isLimitedProduct( productId ) || selectedPhotos.size() < maxPhotos )
				{
					photo.setSelected( !photo.isSelected() );

					if (photo.isSelected())
					{
						int index_of_photo = selectedPhotos.size();

						photo.setIndexOfPhoto( index_of_photo );

						selectedPhotos.put(photo.getImageUrl(), new GenericPhoto(photo.getImageUrl(), photo.getThumbnailUrl(), photo.getWidth(), photo.getHeight(), 18, index_of_photo));
					}
					else
					{
						int index_of_photo = photo.getIndexOfPhoto();

						selectedPhotos.remove(photo.getImageUrl());

						decrementIndexesAbove(index_of_photo);

						List<FacebookPhoto> objects = ((FacebookPhotoAdapter) photoGrid.getAdapter()).getItems();

						for ( int i = 0; i < objects.size(); ++i )
						{
							FacebookPhoto obj = objects.get(i);

							if ( obj.getIndexOfPhoto() > index_of_photo )
								obj.setIndexOfPhoto( obj.getIndexOfPhoto() - 1 );
						}
					}
				}
				else
				{
					Toast.makeText(ActivityImageUpload.this, R.string.max_image_count_exceed_thickprints_photo_select, Toast.LENGTH_SHORT).show();
					return;
				}

				// Update count text
				updateCountText(parent);
			}
		}
	};

	/**
	 * Same toggle rule for photos from the Flickr list, which has no back cell, so every position
	 * is a photo.
	 */
	private OnItemClickListener flickrPhotoListener = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			FlickrPhoto photo = (FlickrPhoto) parent.getItemAtPosition(position);

			if ( photo.isSelected() || !isLimitedProduct( productId ) || selectedPhotos.size() < maxPhotos )
			{
				photo.setSelected( !photo.isSelected() );

				if (photo.isSelected())
				{
					int index_of_photo = selectedPhotos.size();

					photo.setIndexOfPhoto( index_of_photo );

					selectedPhotos.put(photo.getImageUrl(), new GenericPhoto(photo.getImageUrl(), photo.getThumbnailUrl(), photo.getWidth(), photo.getHeight(), 19, index_of_photo));
				}
				else
				{
					int index_of_photo = photo.getIndexOfPhoto();

					selectedPhotos.remove(photo.getImageUrl());

					decrementIndexesAbove(index_of_photo);

					List<FlickrPhoto> objects = ((FlickrPhotoAdapter) photoGrid.getAdapter()).getItems();

					for ( int i = 0; i < objects.size(); ++i )
					{
						FlickrPhoto obj = objects.get(i);

						if ( obj.getIndexOfPhoto() > index_of_photo )
							obj.setIndexOfPhoto( obj.getIndexOfPhoto() - 1 );
					}
				}
			}
			else
			{
				Toast.makeText(ActivityImageUpload.this, R.string.max_image_count_exceed_thickprints_photo_select, Toast.LENGTH_SHORT).show();
				return;
			}

			// Update count text
			updateCountText(parent);
		}
	};

	private OnItemClickListener picasaAlbumListener = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			showProgress();

			// The album grid is kept for back navigation.
			previousAdapter = currentAdapter;

			PicasaAlbum album = (PicasaAlbum) parent.getItemAtPosition(position);

			PicasaApi.loadAlbumPhotos(ActivityImageUpload.this, album.getId(), new ResultCallback()
			{
				@Override
				public void onResult(boolean succ, String result)
				{
					dismissProgress();

					if ( succ )
					{
						// An invalid token clears the stored token and restarts the source click,
						// which goes back through login.
						if ( result != null && result.startsWith("Token invalid"))
						{
							PicasaApi.setToken(ActivityImageUpload.this, null );
							onClickPicasa(selectedSourceView);
						}
						else
						{
							try
							{
								JSONObject json = new JSONObject( result );
								JSONObject feed = json.optJSONObject("feed");

								ArrayList<PicasaPhoto> output = new ArrayList<PicasaPhoto>();
								if ( feed != null )
								{
									JSONArray entry = feed.optJSONArray("entry");
									if (entry != null)
									{
										int length = entry.length();
										for (int x = 0; x < length; ++x)
										{
											JSONObject e = entry.optJSONObject(x);
											if (e != null)
												output.add( new PicasaPhoto(e) );
										}
									}
								}
								// Unlike the album load, this result replaces the grid without
								// checking which source is selected.
								setSourceListVisible( false );

								currentAdapter = new PicasaPhotoAdapter(ActivityImageUpload.this, output, selectedPhotos);
								photoGrid.setAdapter(currentAdapter);
								updateEmptyView();
								photoGrid.setOnItemClickListener(picasaPhotoListener);
							}
							catch ( JSONException e )
							{
								e.printStackTrace();
							}
						}
					}
					else
					{
						AppLog.debug("Could not connect to server");
					}
				}
			});
		}
	};

	private OnItemClickListener picasaPhotoListener = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Position 0 is the back cell for album photos.
			if ( position == 0 )
				onBackPressed();
			else
			{
				PicasaPhoto photo = (PicasaPhoto) parent.getItemAtPosition(position);

				if ( photo.isSelected() || !isLimitedProduct( productId ) || selectedPhotos.size() < maxPhotos )
				{
					photo.setSelected( !photo.isSelected() );

					if (photo.isSelected())
					{
						int index_of_photo = selectedPhotos.size();

						photo.setIndexOfPhoto( index_of_photo );

						selectedPhotos.put(photo.getImageUrl(), new GenericPhoto(photo.getImageUrl(), photo.getThumbnailUrl(), photo.getWidth(), photo.getHeight(), 20, index_of_photo));
					}
					else
					{
						int index_of_photo = photo.getIndexOfPhoto();

						selectedPhotos.remove(photo.getImageUrl());

						decrementIndexesAbove(index_of_photo);

						List<PicasaPhoto> objects = ((PicasaPhotoAdapter) photoGrid.getAdapter()).getItems();

						for ( int i = 0; i < objects.size(); ++i )
						{
							PicasaPhoto obj = objects.get(i);

							if ( obj.getIndexOfPhoto() > index_of_photo )
								obj.setIndexOfPhoto( obj.getIndexOfPhoto() - 1 );
						}
					}
				}
				else
				{
					Toast.makeText(ActivityImageUpload.this, R.string.max_image_count_exceed_thickprints_photo_select, Toast.LENGTH_SHORT).show();
					return;
				}

				// Update count text
				updateCountText(parent);
			}
		}
	};

	/**
	 * Created on each tap on this source. The top entry is the path of the folder on screen, and
	 * an empty stack means the root.
	 */
	private Stack<String> dropboxPathStack;

	private OnItemClickListener dropboxItemListener = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			DropboxItem item = (DropboxItem) parent.getItemAtPosition(position);

			// The item's image URL serves as its folder path. It is pushed before loading, so a
			// failed load can pop it again.
			if ( item.isDir() )
			{
				String path = item.getImageUrl();
				dropboxPathStack.push(path);
				loadDropboxFolder(path, true);
			}
			else
			{
				// The back cell exists only in subfolders, so position 0 at the root is an
				// ordinary item.
				if ( !dropboxPathStack.isEmpty() && position == 0 )
					onBackPressed();
				else
				{
					if ( item.isSelected() || !isLimitedProduct( productId ) || selectedPhotos.size() < maxPhotos )
					{
						item.setSelected(!item.isSelected());

						if (item.isSelected())
						{
							int index_of_photo = selectedPhotos.size();

							item.setIndexOfPhoto( index_of_photo );

							selectedPhotos.put(item.getImageUrl(), new GenericPhoto(item.getImageUrl(), item.getThumbnailUrl(), item.getWidth(), item.getHeight(), 21, index_of_photo));
						}
						else
						{
							int index_of_photo = item.getIndexOfPhoto();

							selectedPhotos.remove(item.getImageUrl());

							decrementIndexesAbove(index_of_photo);

							List<DropboxItem> objects = ((DropboxAdapter) photoGrid.getAdapter()).getItems();

							for ( int i = 0; i < objects.size(); ++i )
							{
								DropboxItem obj = objects.get(i);

								if ( obj.getIndexOfPhoto() > index_of_photo )
									obj.setIndexOfPhoto( obj.getIndexOfPhoto() - 1 );
							}
						}
					}
					else
					{
						Toast.makeText(ActivityImageUpload.this, R.string.max_image_count_exceed_thickprints_photo_select, Toast.LENGTH_SHORT).show();
						return;
					}

					// Update count text
					updateCountText(parent);
				}
			}
		}
	};

	/**
	 * Paging state for the open Photobucket album, changed by the album listener, the scroll
	 * listener and back navigation.
	 */
	private PhotobucketAlbum currentPhotobucketAlbum;
	private boolean photobucketLoading;
	/**
	 * Item count at the last page request. A new request starts only once the grid holds more
	 * items than this.
	 */
	private int photobucketPageCount;
	/**
	 * Turns false once a page comes back empty, which stops further page requests.
	 */
	private boolean photobucketHasMore;

	private OnItemClickListener photobucketAlbumListener = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			showProgress();

			previousAdapter = currentAdapter;

			currentPhotobucketAlbum = (PhotobucketAlbum) parent.getItemAtPosition(position);

			photobucketLoading = true;
			photobucketPageCount = 0;
			photobucketHasMore = true;

			// The first page asks for 30 photos from offset 0, and the scroll listener takes over
			// from there.
			PhotobucketApi.loadPhotos(ActivityImageUpload.this, currentPhotobucketAlbum.getId(), 30, 0, new PhotobucketApi.PhotosCallback()
			{
				@Override
				public void onPhotosLoaded(boolean success, int code, final ArrayList<PhotobucketPhoto> photos)
				{
					dismissProgress();

					photobucketLoading = false;
					// An empty first page turns paging off straight away.
					photobucketHasMore = photos.size() != 0;

					if (success)
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (selectedSourceView.getId() == R.id.photobucket)
								{
									setSourceListVisible(false);
									currentAdapter = new PhotobucketPhotoAdapter(ActivityImageUpload.this, photos, selectedPhotos);
									photoGrid.setAdapter(currentAdapter);
									updateEmptyView();
									photoGrid.setOnItemClickListener(photobucketPhotoListener);
									// The scroll listener is attached only once the first page is
									// on screen.
									photoGrid.setOnScrollListener( photobucketScrollListener );
								}
							}
						});
					}
					else
					{
						Log.d("Photobucket", "StatusCode:" + code);

						switch ( code )
						{
							case 200:
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										AppUtils.showOkDialog(ActivityImageUpload.this, getString(R.string.photobucket_server_error), null, null );
									}
								});
								break;

							case 401:
							case -1:
								PhotobucketApi.login(ActivityImageUpload.this, new PhotobucketLogin.Callback()
								{
									@Override
									public void onLogin(final boolean succ, final String result)
									{
										runOnUiThread(new Runnable()
										{
											@Override
											public void run()
											{
												if (succ)
												{
													setupPhotoSourceButtons();

													loadPhotobucketAlbums();
												}
												else
													AppUtils.showOkDialog(ActivityImageUpload.this, result, null, null );
											}
										});
									}
								});
								break;

							default:
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										Toast.makeText(ActivityImageUpload.this, getString(R.string.photobucket_error_loading_photos), Toast.LENGTH_SHORT).show();
									}
								});
								break;
						}
					}
				}
			});
		}
	};

	private AbsListView.OnScrollListener photobucketScrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView absListView, int i)
		{

		}

		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// Triggers when the last visible item reaches the second-to-last position. For
			// example, 31 items with 10 visible from 20 gives 30 >= 30. The count check blocks a
			// second request before new items arrive.
			if ( totalItemCount > 0 && (firstVisibleItem + visibleItemCount) >= (totalItemCount - 1) && totalItemCount > photobucketPageCount && photobucketHasMore )
			{
				if ( !photobucketLoading )
				{
					photobucketLoading = true;
					// Position 0 is the back cell, so totalItemCount - 1 is the number of photos
					// shown, used as the next offset: a first page of 30 gives 31 items and offset
					// 30.
					photobucketPageCount = totalItemCount;

					// Load next page of images
					PhotobucketApi.loadPhotos( ActivityImageUpload.this, currentPhotobucketAlbum.getId(), 30, totalItemCount - 1, new PhotobucketApi.PhotosCallback()
					{
						@Override
						public void onPhotosLoaded(boolean success, int code, final ArrayList<PhotobucketPhoto> photos)
						{
							photobucketLoading = false;
							photobucketHasMore = photos.size() != 0;

							if ( success )
							{
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										// New photos are appended to the adapter's own list only
										// if the paged grid is still shown.
										if (selectedSourceView.getId() == R.id.photobucket && currentAdapter instanceof PhotobucketPhotoAdapter )
										{
											((PhotobucketPhotoAdapter)currentAdapter).getItems().addAll( photos );
											currentAdapter.notifyDataSetChanged();
										}
									}
								});
							}
							else
							{
								Log.d("Photobucket", "StatusCode:" + code);

								switch ( code )
								{
									case 200:
										runOnUiThread(new Runnable()
										{
											@Override
											public void run()
											{
												AppUtils.showOkDialog(ActivityImageUpload.this, getString(R.string.photobucket_server_error), null, null );
											}
										});
										break;

									case 401:
									case -1:
										PhotobucketApi.login(ActivityImageUpload.this, new PhotobucketLogin.Callback()
										{
											@Override
											public void onLogin(final boolean succ, final String result)
											{
												runOnUiThread(new Runnable()
												{
													@Override
													public void run()
													{
														if (succ)
														{
															setupPhotoSourceButtons();

															loadPhotobucketAlbums();
														}
														else
															AppUtils.showOkDialog(ActivityImageUpload.this, result, null, null );
													}
												});
											}
										});
										break;

									default:
										runOnUiThread(new Runnable()
										{
											@Override
											public void run()
											{
												Toast.makeText(ActivityImageUpload.this, getString(R.string.photobucket_error_loading_photos), Toast.LENGTH_SHORT).show();
											}
										});
										break;
								}
							}
						}
					});
				}
			}
		}
	};

	private OnItemClickListener photobucketPhotoListener = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Position 0 is the back cell for paged album photos.
			if ( position == 0 )
			{
				onBackPressed();
			}
			else
			{
				PhotobucketPhoto photo = (PhotobucketPhoto) parent.getItemAtPosition(position);

				if ( photo.isSelected() || !isLimitedProduct( productId ) || selectedPhotos.size() < maxPhotos )
				{
					photo.setSelected( !photo.isSelected() );

					if ( photo.isSelected() )
					{
						int index_of_photo = selectedPhotos.size();

						photo.setIndexOfPhoto(index_of_photo);

						// Unlike the other sources, the size is fixed here rather than read from
						// the photo.
						selectedPhotos.put(photo.getImageUrl(), new GenericPhoto(photo.getImageUrl(), photo.getThumbnailUrl(), 1000, 1000, 22, index_of_photo));
					}
					else
					{
						int index_of_photo = photo.getIndexOfPhoto();

						selectedPhotos.remove(photo.getImageUrl());

						decrementIndexesAbove(index_of_photo);

						List<PhotobucketPhoto> objects = ((PhotobucketPhotoAdapter) photoGrid.getAdapter()).getItems();

						for ( int i = 0; i < objects.size(); ++i )
						{
							PhotobucketPhoto obj = objects.get(i);

							if ( obj.getIndexOfPhoto() > index_of_photo )
								obj.setIndexOfPhoto( obj.getIndexOfPhoto() - 1 );
						}
					}
				}
				else
				{
					Toast.makeText(ActivityImageUpload.this, R.string.max_image_count_exceed_thickprints_photo_select, Toast.LENGTH_SHORT).show();
					return;
				}

				// Update count text
				updateCountText(parent);
			}
		}
	};

	/**
	 * Previous grid level for back navigation. selectSource and onBackPressed clear it.
	 */
	private BaseAdapter previousAdapter;
	/**
	 * The adapter currently on the grid. Callbacks check its type before they update it.
	 */
	private BaseAdapter currentAdapter;
	/**
	 * The friend list, kept while a friend's albums are shown.
	 */
	private BaseAdapter friendsBackAdapter;
	/**
	 * A friend's album grid, kept while one of its albums is shown.
	 */
	private BaseAdapter facebookBackAdapter;

	/**
	 * The album last tapped in the phone grid, read by queryPhoneAlbumPhotos.
	 */
	private PhoneAlbum currentPhoneAlbum;

	/**
	 * Shows the no-printable-media message, controlled by updateEmptyView.
	 */
	private TextView emptyText;
	private GridViewAnim photoGrid;
}
