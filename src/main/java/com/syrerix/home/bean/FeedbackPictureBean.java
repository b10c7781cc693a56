/*
 * Holds one feedback picture as a Uri, a File, a URL string and a layout type. Its serialization
 * is customized so the Uri travels as its string form.
 */
package com.syrerix.home.bean;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FeedbackPictureBean implements Serializable {
	/**
	 * Transient, so default serialization skips it; writeObject and readObject carry it instead.
	 */
	private transient Uri picUri;
	private File file;
	private String picUrl = "";
	/**
	 * Starts as "picture" when no setter runs.
	 */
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

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// Written after the default fields as a String or null, so readObject must read it back in
		// the same order.
		out.writeObject(picUri == null ? null : picUri.toString());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String uriString = (String) in.readObject();
		// A null string restores a null Uri; otherwise Uri.parse rebuilds the Uri from the text.
		picUri = uriString == null ? null : Uri.parse(uriString);
	}
}
