package com.miterel.gui.scheduler.perspective;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

public class ImageResource {

	// logger
	private static Log log = LogFactory.getLog(ImageResource.class);
	// the image registry
	private static ImageRegistry imageRegistry;
	// map of image descriptors
	private static Map<String, ImageDescriptor> imageDescriptors;

	// URLs of commonly used images
	private static final String URL_PREFIX = "images/";
	private static final String URL_OBJ = URL_PREFIX + "obj16/";
	private static final String URL_WIZ = URL_PREFIX + "wizban/";

	// Keys for commonly used images

	public static final String OBJ_SERVER = "OBJ_SERVER";
	public static final String OBJ_SCHEDULER = "OBJ_SCHEDULER";
	public static final String OBJ_TASK = "OBJ_TASK";
	public static final String OBJ_ADD = "OBJ_ADD";
	public static final String OBJ_FOLDER = "OBJ_FOLDER";
	public static final String OBJ_FILE = "OBJ_FILE";
	public static final String OBJ_SAVE = "OBJ_SAVE";
	public static final String IMG_STOP = "IMG_STOP";
	public static final String AGENT = "AGENT";
	public static final String PROJECT = "PROJECT";
	
	public static final String OBJ_SCHEDULE_TASK = "schedule_task";
	public static final String OBJ_STOP = "OBJ_STOP";
	public static final String OBJ_START_TASK = "OBJ_START_TASK";
	public static final String OBJ_STOP_TASK = "OBJ_STOP_TASK";
	public static final String OBJ_PAUSE_TASK = "OBJ_PAUSE_TASK";
	public static final String OBJ_ADD_SERVER = "OBJ_ADD_SERVER";
	
	public static final String OBJ_CONNECT = "OBJ_CONNECT"; 
	public static final String OBJ_DISCONNECT = "OBJ_DISCONNECT"; 

	
	public static final String WIZ_SCHEDULE_TASK= "WIZ_SCHEDULE_TASK";

	/**
	 * Static class.
	 */
	private ImageResource() {
	}

	public static Image getImage(String key) {

		// if the registry has not been created
		if (imageRegistry == null) {
			// initialize it
			initializeImageRegistry();
		}
		// get the image associated with the key
		Image image = imageRegistry.get(key);
		// if there is no image associated with the key, log the error
		if (image == null) {
				log.error("Image not found for key: " + key);			
		}
		// return the image
		return image;
	}

	public static ImageDescriptor getImageDescriptor(String key) {

		// if the registry has not been created
		if (imageRegistry == null) {
			// initialize it
			initializeImageRegistry();
		}
		// get the image associated with the key
		ImageDescriptor imageDescriptor = imageDescriptors.get(key);
		// if there is no image associated with the key, log the error
		if (imageDescriptor == null) {
			log.error("Image descriptor not found for key: " + key);
		}
		// return the image
		return imageDescriptor;
	}

	protected static void initializeImageRegistry() {

		// create the registry
		imageRegistry = new ImageRegistry();
		imageDescriptors = new HashMap<String, ImageDescriptor>();

		// register images that are commonly used
		registerImage(OBJ_SERVER, URL_OBJ + "server.gif");
		registerImage(OBJ_SCHEDULER, URL_OBJ + "server_scheduler.gif");
		registerImage(IMG_STOP, URL_OBJ + "stop.gif");

		registerImage(OBJ_TASK, URL_OBJ + "config_obj.gif");
		registerImage(OBJ_SCHEDULE_TASK,URL_OBJ + "add_schedule2.gif");
		registerImage(OBJ_ADD, URL_OBJ + "add_obj.gif");
		registerImage(OBJ_FOLDER, URL_OBJ + "prj_obj.gif");
		registerImage(OBJ_FILE, URL_OBJ + "file_obj.gif");
		registerImage(OBJ_SAVE, URL_OBJ + "save.gif");
		
		registerImage(OBJ_STOP, URL_OBJ + "stop.gif");
		registerImage(OBJ_START_TASK, URL_OBJ + "start_task.gif");
		registerImage(OBJ_STOP_TASK, URL_OBJ + "stop_task.gif");
		registerImage(OBJ_PAUSE_TASK, URL_OBJ + "pause_task.gif");
		registerImage(OBJ_ADD_SERVER, URL_OBJ + "wiz_new_server.gif");
		
		registerImage(PROJECT, URL_OBJ + "prj_obj.gif");
		registerImage(AGENT, URL_OBJ + "thread.gif");
		registerImage(OBJ_CONNECT, URL_OBJ + "connect.png");
		registerImage(OBJ_DISCONNECT, URL_OBJ + "disconnect.png");
		
		registerImage(WIZ_SCHEDULE_TASK,URL_WIZ + "schedule_task_wiz.png");
	}

	private static void registerImage(String key, String path) {
		try {
			URL url = null;
			Activator instance = Activator.getDefault();
			if (instance != null) {
				url = FileLocator.find(instance.getBundle(), new Path(path),
						null);
			} else {
				// plugin not running: resolve the path relative to the class location
				URL urlex =  Activator.class.getResource(".");
				url = new URL(FilenameUtils.normalize(urlex.toString() + "../../../../../../" + path));
				System.err.println(url);
			}
			ImageDescriptor descriptor = ImageDescriptor.createFromURL(url);
			imageRegistry.put(key, descriptor);
			imageDescriptors.put(key, descriptor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
