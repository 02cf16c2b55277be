/*
 * Feeds AlbumListAdapter from Picasa albums by returning each one's title, photo count and
 * thumbnail URL.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

import print.io.beans.PicasaAlbum;

/** The Picasa albums that hold photos. */
public class PicasaAlbumAdapter extends AlbumListAdapter<PicasaAlbum> {

	public PicasaAlbumAdapter(Context context, ArrayList<PicasaAlbum> albums) {
		super(context, albums);
	}

	@Override
	String getTitle(PicasaAlbum album) {
		return album.getTitle();
	}

	@Override
	int getPhotosCount(PicasaAlbum album) {
		return album.getPhotosCount();
	}

	@Override
	String getThumbnailUrl(PicasaAlbum album) {
		return album.getThumbnailUrl();
	}
}
