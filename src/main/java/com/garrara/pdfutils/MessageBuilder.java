/*
 * Serializable bean holding three independent strings: a path, an image file name and a message.
 * None of them is checked or derived from another, and each stays null until its setter runs;
 * SecTest reads all three back from sec.decodeBarcode.
 */
package com.garrara.pdfutils;

import java.io.Serializable;

/**
 * 바코드 이미지에 숨겨지는 메시지 (sec.encodeBarcode / decodeBarcode)
 */
public class MessageBuilder implements Serializable {

	private static final long serialVersionUID = 1L;

	private String path;
	private String imgFile;
	private String message;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getImgFile() {
		return imgFile;
	}

	public void setImgFile(String imgFile) {
		this.imgFile = imgFile;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
