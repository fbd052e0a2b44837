/*
 * Groups image entries under a folder name, starting from an empty list. Equality looks only at
 * the folder name, never the images. A folder passed to equals with a null name throws
 * NullPointerException.
 */
package cn.obdara.ui.model;

import java.util.ArrayList;
import java.util.List;

public class ImageFolder {
	private String folderName;

	private List<ImageInFolder> imageList;

	public ImageFolder(String folderName) {
		this.imageList = new ArrayList<ImageInFolder>();
		this.folderName = folderName;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public List<ImageInFolder> getImageList() {
		return imageList;
	}

	public void setImageList(List<ImageInFolder> imageList) {
		this.imageList = imageList;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ImageFolder
				&& ((ImageFolder) o).folderName.equals(folderName);
	}
}
