/*
 * Carries a file part's stream and headers to FormPost.post, which reads the stream to its end and
 * then closes it. Build a new instance for each upload.
 */
package cn.obdara.biz.binary;

import java.io.InputStream;

/**
 * The file part of a multipart form: its data, the file name sent to the server, the form field
 * name, and the content type.
 */
public class FormFile {
	/**
	 * Owned by the upload once it is handed to FormPost; FormPost closes it.
	 */
	private InputStream data;
	private String fileName;
	private String fieldName;
	private String contentType;

	public FormFile(InputStream data, String fileName, String fieldName, String contentType) {
		this.data = data;
		this.fileName = fileName;
		this.fieldName = fieldName;
		this.contentType = contentType;
	}

	public InputStream getData() {
		return data;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getContentType() {
		return contentType;
	}
}
