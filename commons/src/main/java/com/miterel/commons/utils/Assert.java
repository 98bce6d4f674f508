package com.miterel.commons.utils;

import java.util.Collection;

/**
 * Argument checks; each failure throws an {@link IllegalArgumentException}.
 */
public class Assert {

	public static void isTrue(boolean expression) {
		isTrue(expression, "assertion failed");
	}

	public static void isTrue(boolean expression, String message) {
		if (!expression) {
			throw new IllegalArgumentException(message);
		}
	}

	public static void isNotNull(Object object) {
		isNotNull(object, "null argument");
	}

	public static void isNotNull(Object object, String message) {
		isTrue(object != null, message);
	}

	public static void isNotInCollection(Collection<?> collection, Object object) {
		isTrue(!collection.contains(object), "already in the collection: " + object);
	}
}
