package com.miterel.gui;

import org.eclipse.swt.graphics.Image;

/**
 * Object images of the MiteRel GUI; they stand in the shared image registry of {@link SharedImagesResource}.
 */
public class ImageResource {

	private ImageResource() {
	}

	public static Image getImage(String key) {
		return SharedImagesResource.getImage(key);
	}
}
