/*
 * Write-only holder for one upload: base64 data, a file name and a size held as a Double. It has
 * no getters.
 */
package com.elvevio.jybusinessbox.model;

/** 上传的附件(图片内容为base64) */
public class AppAttachMent {
	private String data;
	private String fileName;
	private Double fileSize;

	public void setData(String data) {
		this.data = data;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setFileSize(Double fileSize) {
		this.fileSize = fileSize;
	}
}
