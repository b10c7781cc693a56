package com.syrerix.home.bean;

import android.net.Uri;

import java.io.File;
import java.io.Serializable;

public class FeedbackPictureBean implements Serializable {
	private Uri picUri;
	private File file;
	/**
	 * picUrl starts as an empty string and layoutType as "picture". A new instance therefore reads
	 * as a picture entry with no URL, not as null.
	 */
	private String picUrl = "";
	private String layoutType = "picture";

	public void setFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public void setLayoutType(String layoutType) {
		this.layoutType = layoutType;
	}

	public String getLayoutType() {
		return layoutType;
	}

	public void setPicUri(Uri picUri) {
		this.picUri = picUri;
	}

	public Uri getPicUri() {
		return picUri;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPicUrl() {
		return picUrl;
	}
}
