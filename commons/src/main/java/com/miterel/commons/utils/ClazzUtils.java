package com.miterel.commons.utils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Class look-up by package.
 */
public class ClazzUtils {

	/**
	 * @return the classes of a package found on the context class path (directories only)
	 */
	public static List<Class<?>> getClasses(String packageName, boolean recursive) throws ClassNotFoundException {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		String path = packageName.replace('.', '/');
		List<Class<?>> classes = new ArrayList<Class<?>>();
		try {
			Enumeration<URL> resources = loader.getResources(path);
			while (resources.hasMoreElements()) {
				URL url = resources.nextElement();
				if ("file".equals(url.getProtocol())) {
					collect(new File(url.getPath()), packageName, recursive, loader, classes);
				}
			}
		} catch (IOException e) {
			throw new ClassNotFoundException(packageName, e);
		}
		return classes;
	}

	private static void collect(File dir, String packageName, boolean recursive, ClassLoader loader,
			List<Class<?>> classes) throws ClassNotFoundException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName();
			if (file.isDirectory() && recursive) {
				collect(file, packageName + "." + name, true, loader, classes);
			} else if (name.endsWith(".class")) {
				classes.add(Class.forName(packageName + "." + name.substring(0, name.length() - 6), false, loader));
			}
		}
	}
}
