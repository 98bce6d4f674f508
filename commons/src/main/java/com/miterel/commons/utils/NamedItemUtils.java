package com.miterel.commons.utils;

import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.lang.StringUtils;

/**
 * Unique names among named items.
 */
public class NamedItemUtils {

	public static String generateUniqName(Collection<? extends INamedItem> items, String base) {
		return generateUniqName(items, base, false);
	}

	public static String generateUniqName(INamedItem[] items, String base, boolean ignoreCase) {
		return generateUniqName(Arrays.asList(items), base, ignoreCase);
	}

	/**
	 * @return base when no item has it as name, otherwise base followed by the first free number
	 */
	public static String generateUniqName(Collection<? extends INamedItem> items, String base, boolean ignoreCase) {
		String name = base;
		for (int i = 1; !isUniq(items, name, ignoreCase); i++) {
			name = base + i;
		}
		return name;
	}

	public static boolean isUniq(Collection<? extends INamedItem> items, String name) {
		return isUniq(items, name, false);
	}

	private static boolean isUniq(Collection<? extends INamedItem> items, String name, boolean ignoreCase) {
		for (INamedItem item : items) {
			if (ignoreCase ? StringUtils.equalsIgnoreCase(item.getName(), name) : StringUtils.equals(item.getName(), name)) {
				return false;
			}
		}
		return true;
	}
}
