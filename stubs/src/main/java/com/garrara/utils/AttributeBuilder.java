// Stand-in for the maker's utility library com.garrara.utils, which no registry serves:
// only the members this library calls, written from its callers (see README, "Stand-ins").
package com.garrara.utils;

import java.io.Serializable;

/**
 * What sec.encodeHtmlInput hides in an image: where an HTML input's image lies and how to use it.
 */
public class AttributeBuilder implements Serializable {

	private static final long serialVersionUID = 1L;

	private String imagePath;
	private String tagID;
	private String imageExt;
	private int attribute;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getTagID() {
		return tagID;
	}

	public void setTagID(String tagID) {
		this.tagID = tagID;
	}

	public String getImageExt() {
		return imageExt;
	}

	public void setImageExt(String imageExt) {
		this.imageExt = imageExt;
	}

	public int getAttribute() {
		return attribute;
	}

	public void setAttribute(int attribute) {
		this.attribute = attribute;
	}
}
