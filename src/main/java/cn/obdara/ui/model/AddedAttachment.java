/*
 * Holds the two values passed to the constructor; neither changes afterwards, and only the JSON
 * text is read back.
 */
package cn.obdara.ui.model;

import java.io.File;

/**
 * A picture uploaded for a post or message: the raw JSON of the upload result, which callers
 * join into the "pic" array, and the local file it came from.
 */
public class AddedAttachment {
	private String jsonString;
	private File localFile;

	public AddedAttachment(String jsonString, File localFile) {
		this.jsonString = jsonString;
		this.localFile = localFile;
	}

	public String getJsonString() {
		return jsonString;
	}
}
