/*
 * Feeds AlbumListAdapter from Photobucket albums; the title comes from the album's name, and the
 * count and thumbnail come from their own getters.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

import print.io.beans.PhotobucketAlbum;

/** The Photobucket albums. */
public class PhotobucketAlbumAdapter extends AlbumListAdapter<PhotobucketAlbum> {

	public PhotobucketAlbumAdapter(Context context, ArrayList<PhotobucketAlbum> albums) {
		super(context, albums);
	}

	@Override
	String getTitle(PhotobucketAlbum album) {
		return album.getName();
	}

	@Override
	int getPhotosCount(PhotobucketAlbum album) {
		return album.getPhotosCount();
	}

	@Override
	String getThumbnailUrl(PhotobucketAlbum album) {
		return album.getThumbnailUrl();
	}
}
