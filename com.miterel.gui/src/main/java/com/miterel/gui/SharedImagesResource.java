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
 * Images shared by the MiteRel plug-ins (wizard banners, message icons), found beside this class
 * in <code>images/</code>.
 */
public class SharedImagesResource {

	private static Log log = LogFactory.getLog(SharedImagesResource.class);

	private static ImageRegistry imageRegistry;
	private static Map<String, ImageDescriptor> imageDescriptors;

	private static final String URL_PREFIX = "images/";
	private static final String URL_OBJ = URL_PREFIX + "obj16/";
	private static final String URL_WIZ = URL_PREFIX + "wizban/";

	public static final String DESC_WIZBAN_LICENSE_KEY = "DESC_WIZBAN_LICENSE_KEY";
	public static final String DESC_WIZBAN_QUICK_FIX = "DESC_WIZBAN_QUICK_FIX";
	public static final String OBJ_MESSAGE = "OBJ_MESSAGE";
	public static final String OBJ_GREEN_CIRCLE = "OBJ_GREEN_CIRCLE";

	private SharedImagesResource() {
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

	public static synchronized ImageDescriptor getImageDescriptor(String key) {
		if (imageRegistry == null) {
			initializeImageRegistry();
		}
		ImageDescriptor imageDescriptor = imageDescriptors.get(key);
		if (imageDescriptor == null) {
			log.error("Image descriptor not found for key: " + key);
		}
		return imageDescriptor;
	}

	private static void initializeImageRegistry() {
		imageRegistry = new ImageRegistry();
		imageDescriptors = new HashMap<String, ImageDescriptor>();

		registerImage(DESC_WIZBAN_LICENSE_KEY, URL_WIZ + "license_key_wiz.png");
		registerImage(DESC_WIZBAN_QUICK_FIX, URL_WIZ + "quick_fix_wiz.png");
		registerImage(OBJ_MESSAGE, URL_OBJ + "message.png");
		registerImage(OBJ_GREEN_CIRCLE, URL_OBJ + "green_circle.png");
	}

	private static void registerImage(String key, String path) {
		URL url = SharedImagesResource.class.getResource(path);
		if (url == null) {
			log.error("Image file not found: " + path);
			return;
		}
		ImageDescriptor descriptor = ImageDescriptor.createFromURL(url);
		imageRegistry.put(key, descriptor);
		imageDescriptors.put(key, descriptor);
	}
}
