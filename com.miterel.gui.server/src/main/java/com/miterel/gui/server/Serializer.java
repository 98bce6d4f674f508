/*
 * Saves objects to files as UTF-8 XML and reads them back through one XStream instance per
 * Serializer. That instance is built lazily by the first save or load. Classes passed to the
 * static registerClass before then are allowed on reading and have their annotations processed.
 * UnicastRemoteObject subclasses are written field by field by a custom reflection converter.
 */
package com.miterel.gui.server;

import com.google.common.collect.Lists;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.converters.reflection.ReflectionConverter;
import com.thoughtworks.xstream.io.xml.MXParserDriver;
import com.miterel.commons.utils.ClazzUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Serializer {

	private static Log log = LogFactory.getLog(Serializer.class);

	private XStream stream;
	private Boolean initialized = false;

	private static boolean scanPackages = false;
	/**
	 * Shared by all Serializer instances and read only inside initializeXStream, so a class
	 * registered after an instance has initialized does not affect that instance.
	 */
	private static List<Class<?>> registeredClasses = Lists.newArrayList();

	/**
	 * Registering the same class twice throws IllegalArgumentException; the static synchronized
	 * lock guards the shared list.
	 */
	public synchronized static void registerClass(Class<?> clazz) {
		if (registeredClasses.contains(clazz)) {
			throw new IllegalArgumentException("Class " + clazz + " already registered in Serializer");
		}
		registeredClasses.add(clazz);
	}

	public void save(Object object, File file) {
		if (log.isInfoEnabled()) log.info("Serializing object: " + object + " to file: " + file);
		synchronized (initialized) {
			if (!initialized) {
				initializeXStream();
			}
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			stream.toXML(object, (new OutputStreamWriter(fos, "utf-8")));
			fos.close();
		} catch (Exception exception) {
			// Any failure, whether I/O or conversion, is rethrown unchecked with the cause
			// attached.
			throw new RuntimeException("Failed to serialize object", exception);
		} finally {
			IOUtils.closeQuietly(fos);
		}
	}

	public Object load(File file) {
		if (log.isInfoEnabled()) log.info("Deserializing object from file: " + file);
		synchronized (initialized) {
			if (!initialized) {
				initializeXStream();
			}
		}

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			Object object = stream.fromXML(new InputStreamReader(fis, "utf-8"));
			fis.close();
			return object;
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new RuntimeException("Failed to deserialize object", exception);
		} finally {
			IOUtils.closeQuietly(fis);
		}
	}

	private void initializeXStream() {
		try {
			// MXParser directly: the pull parser factory finds no parser through OSGi class loaders
			stream = new XStream(new MXParserDriver());
			// Types named in the XML are resolved through this class's loader rather than a
			// default one.
			stream.setClassLoader(Serializer.class.getClassLoader());
			// restrict the types read back to the standard ones and those of this program
			XStream.setupDefaultSecurity(stream);
			// After the default security setup, only these hierarchies, this package and its
			// subpackages, and registered classes are added to what can be read back.
			stream.allowTypeHierarchy(UnicastRemoteObject.class);
			stream.allowTypesByWildcard(new String[] { Serializer.class.getPackage().getName() + ".**" });
			for (Class<?> clazz : registeredClasses) {
				stream.allowTypeHierarchy(clazz);
			}
			stream.autodetectAnnotations(true);
			// refer to repeated objects by id
			stream.setMode(XStream.ID_REFERENCES);

			// write UnicastRemoteObject subclasses field by field
			stream.registerConverter(new ReflectionConverter(stream.getMapper(), stream.getReflectionProvider()) {
				@Override
				public boolean canConvert(Class type) {
					// Matches UnicastRemoteObject itself and every subclass.
					return UnicastRemoteObject.class.isAssignableFrom(type);
				}
			});


			for (Class<?> clazz : registeredClasses) {
				stream.processAnnotations(clazz);
			}

			if (scanPackages) {
				String name = Serializer.class.getPackage().getName();
				if (log.isInfoEnabled()) log.info("Reading all classes from package: " + name);
				// Only classes carrying XStreamAlias have their annotations processed.
				for (Class<?> clazz : ClazzUtils.getClasses(name, true)) {
					if (clazz.isAnnotationPresent(XStreamAlias.class)) {
						stream.processAnnotations(clazz);
					}
				}
			}

			// Reached only when setup completes; after a ClassNotFoundException the flag stays
			// false, so the next save or load runs initialization again.
			initialized = true;
		} catch (ClassNotFoundException e) {
			log.error(e);
		}
	}
}
