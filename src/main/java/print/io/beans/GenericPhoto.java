/*
 * Holds one photo's full-size, thumbnail and uploaded URLs, its pixel size, a service number and
 * its index, and carries them in two formats: an Android Parcel and a JSONObject. Each format has
 * a writer and a reader. writeToParcel pairs with the private Parcel constructor through CREATOR,
 * and toJson pairs with the JSONObject constructor. Each reader must take the values in the same
 * order, or under the same keys, that its writer uses.
 */
package print.io.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class GenericPhoto extends IPhotoData implements Parcelable {

	private int id;
	private int width;
	private int height;
	private int service;
	private String uploadedImageUrl;

	/**
	 * Reads in exactly the order writeToParcel writes: id, the three URLs, width, height, service,
	 * index. Reordering either side shifts every later value.
	 */
	private GenericPhoto(Parcel in) {
		id = in.readInt();
		imageUrl = in.readString();
		thumbnailUrl = in.readString();
		uploadedImageUrl = in.readString();
		width = in.readInt();
		height = in.readInt();
		service = in.readInt();
		indexOfPhoto = in.readInt();
	}

	public GenericPhoto(String bigUrl, String smallUrl, int width, int height, int service, int index) {
		super();
		this.imageUrl = bigUrl;
		this.thumbnailUrl = smallUrl;
		this.width = width;
		this.height = height;
		this.service = service;
		this.indexOfPhoto = index;

		// The id is the hash of the full-size URL, so two photos with equal URLs get equal ids.
		// With a null URL the id stays 0.
		if (imageUrl != null) {
			id = imageUrl.hashCode();
		}
	}

	public GenericPhoto(JSONObject j) {
		super();
		// Missing keys leave the ints at 0 and the strings as empty strings, not null. The index
		// is read from the key "index", the same key toJson writes.
		id = j.optInt("id");
		imageUrl = j.optString("imageUrl");
		thumbnailUrl = j.optString("thumbnailUrl");
		uploadedImageUrl = j.optString("uploadedImageUrl");
		width = j.optInt("width");
		height = j.optInt("height");
		service = j.optInt("service");
		indexOfPhoto = j.optInt("index");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getHeight() {
		return height;
	}

	public int getId() {
		return id;
	}

	public int getService() {
		return service;
	}

	public String getUploadedImageUrl() {
		return uploadedImageUrl;
	}

	public int getWidth() {
		return width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setService(int service) {
		this.service = service;
	}

	public void setUploadedImageUrl(String uploadedImageUrl) {
		this.uploadedImageUrl = uploadedImageUrl;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public JSONObject toJson() {
		JSONObject j = new JSONObject();
		try {
			j.put("id", id);
			j.put("imageUrl", imageUrl);
			j.put("thumbnailUrl", thumbnailUrl);
			j.put("uploadedImageUrl", uploadedImageUrl);
			j.put("width", width);
			j.put("height", height);
			j.put("service", service);
			j.put("index", indexOfPhoto);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return j;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(imageUrl);
		dest.writeString(thumbnailUrl);
		dest.writeString(uploadedImageUrl);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(service);
		dest.writeInt(indexOfPhoto);
	}

	public static final Parcelable.Creator<GenericPhoto> CREATOR = new Parcelable.Creator<GenericPhoto>() {
		public GenericPhoto createFromParcel(Parcel in) {
			return new GenericPhoto(in);
		}

		public GenericPhoto[] newArray(int size) {
			return new GenericPhoto[size];
		}
	};
}
