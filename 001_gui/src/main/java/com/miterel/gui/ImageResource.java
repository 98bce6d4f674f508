package com.miterel.gui;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * Object images of the MiteRel GUI, found beside this class in <code>images/</code>.
 */
public class ImageResource {

	private static Log log = LogFactory.getLog(ImageResource.class);

	private static ImageRegistry imageRegistry;
	private static Map<String, ImageDescriptor> imageDescriptors;

	private static final String URL_PREFIX = "images/";
	private static final String URL_OBJ = URL_PREFIX + "obj16/";

	public static final String OBJ_GREEN_CIRCLE = "OBJ_GREEN_CIRCLE";

	private ImageResource() {
	}

	public static synchronized Image getImage(String key) {
		if (imageRegistry == null) {
			initializeImageRegistry();
		}
		Image image = imageRegistry.get(key);
		if (image == null) {
			log.error("Image not found for key: " + key);
		}
		return image;
	}

	private static void initializeImageRegistry() {
		imageRegistry = new ImageRegistry();
		imageDescriptors = new HashMap<String, ImageDescriptor>();

		registerImage(OBJ_GREEN_CIRCLE, URL_OBJ + "green_circle.png");
	}

	private static void registerImage(String key, String path) {
		URL url = ImageResource.class.getResource(path);
		if (url == null) {
			log.error("Image file not found: " + path);
			return;
		}
		ImageDescriptor descriptor = ImageDescriptor.createFromURL(url);
		imageRegistry.put(key, descriptor);
		imageDescriptors.put(key, descriptor);
	}
}
