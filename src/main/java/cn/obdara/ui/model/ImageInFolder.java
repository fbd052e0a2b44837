/*
 * Carries only the path, including through a Parcel: writeToParcel writes that one string and
 * CREATOR reads it back into a new instance, so a list of pictures can travel between screens.
 */
package cn.obdara.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A local picture, by its file path. Two are equal when their paths are, so a picker can find
 * the pictures already chosen.
 */
public class ImageInFolder implements Parcelable {
	private String path;

	public ImageInFolder(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	@Override
	public boolean equals(Object o) {
		// equals and hashCode both use only the path, so they stay consistent for HashSet and
		// HashMap keys.
		return o instanceof ImageInFolder && ((ImageInFolder) o).path.equals(path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(path);
	}

	public static final Parcelable.Creator<ImageInFolder> CREATOR = new Parcelable.Creator<ImageInFolder>() {

		@Override
		public ImageInFolder createFromParcel(Parcel source) {
			return new ImageInFolder(source.readString());
		}

		@Override
		public ImageInFolder[] newArray(int size) {
			return new ImageInFolder[size];
		}
	};
}
