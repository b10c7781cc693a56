/*
 * Holds a list of per-file download entries, each with a file name, a status, a kbs value and a
 * progress value.
 */
package com.syrerix.home.bean;

import java.io.Serializable;
import java.util.List;

public class FileDownloadProgressBean implements Serializable {
	/**
	 * Public and null until set, so callers must check it before iterating.
	 */
	public List<FileDownloadMsgBean> data;

	public List<FileDownloadMsgBean> getData() {
		return data;
	}

	public void setData(List<FileDownloadMsgBean> data) {
		this.data = data;
	}

	public static class FileDownloadMsgBean implements Serializable {
		private String fileName;// <文件名>
		/**
		 * A new entry starts with status 1 and with kbs and progress at 0 until setters run.
		 */
		private int status = 1;
		private int kbs = 0;
		private int progress = 0;

		public String getFileName() {
			return fileName;
		}

		public int getKbs() {
			return kbs;
		}

		public int getProgress() {
			return progress;
		}

		public int getStatus() {
			return status;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public void setKbs(int kbs) {
			this.kbs = kbs;
		}

		public void setProgress(int progress) {
			this.progress = progress;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}
}
