package com.miterel.commons.utils;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

/**
 * Array helpers used across the product.
 */
public class ArrayHelper {

	/**
	 * @return the items of the collection in an array of the given component type
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] toArray(Collection<?> collection, Class<T> clazz) {
		return collection.toArray((T[]) Array.newInstance(clazz, collection.size()));
	}

	/**
	 * @return the first item that the predicate accepts, or null
	 */
	public static <T> T find(T[] array, Predicate<? super T> predicate) {
		return array == null ? null : find(Arrays.asList(array), predicate);
	}

	public static <T> T find(Iterable<T> items, Predicate<? super T> predicate) {
		return Iterables.find(items, predicate, null);
	}
}
