package com.miterel.commons.utils;

import java.net.URL;
import java.nio.charset.Charset;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.PropertyConfigurator;

/**
 * Install data and small string helpers.
 */
public class MiscUtils {

	/** The system property that the launch configuration sets to the installed edition. */
	public static final String EDITION_PROPERTY = "MITEREL_EDITION";

	/**
	 * @return the installed edition (ws4lite, ws4se, ws4pro or ws4ent), null when the installation does not say
	 */
	public static String getMiteRelEdition() {
		return StringUtils.trimToNull(System.getProperty(EDITION_PROPERTY));
	}

	/**
	 * Configures log4j from the properties resource <code>name</code> next to <code>anchor</code>; a missing resource
	 * leaves log4j as it is.
	 */
	public static void initLog4J(Class<?> anchor, String name) {
		URL url = anchor.getResource(name);
		if (url != null) {
			PropertyConfigurator.configure(url);
		}
	}

	public static boolean equalsIgnoreCase(String s1, String s2) {
		return StringUtils.equalsIgnoreCase(s1, s2);
	}

	public static String trimToLen(String s, int len) {
		return StringUtils.abbreviate(StringUtils.defaultString(s), Math.max(len, 4));
	}

	/**
	 * @return the named charset, or UTF-8 when the name is blank or unknown
	 */
	public static Charset getEncodingOrDefault(String name) {
		try {
			return Charset.forName(name);
		} catch (Exception e) {
			return Charset.forName("UTF-8");
		}
	}
}
