/*
 * Feeds AlbumListAdapter from device albums by mapping each one to its title, photo count and
 * thumbnail URL; the list handling lies in the base class.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import print.io.beans.PhoneAlbum;

/** The device's media store buckets. */
public class PhoneAlbumAdapter extends AlbumListAdapter<PhoneAlbum> {

	public PhoneAlbumAdapter(Context context, List<PhoneAlbum> albums) {
		super(context, albums);
	}

	@Override
	String getTitle(PhoneAlbum album) {
		return album.getTitle();
	}

	@Override
	int getPhotosCount(PhoneAlbum album) {
		return album.getCount();
	}

	@Override
	String getThumbnailUrl(PhoneAlbum album) {
		return album.getThumbnailUrl();
	}
}
