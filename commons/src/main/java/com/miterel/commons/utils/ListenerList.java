package com.miterel.commons.utils;

import java.lang.reflect.Array;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A thread safe list of listeners that hands out typed snapshots.
 */
public class ListenerList<T> {

	private final Class<T> clazz;
	private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<T>();

	public ListenerList(Class<T> clazz) {
		this.clazz = clazz;
	}

	public void add(T listener) {
		listeners.addIfAbsent(listener);
	}

	public void remove(T listener) {
		listeners.remove(listener);
	}

	@SuppressWarnings("unchecked")
	public T[] getListeners() {
		return listeners.toArray((T[]) Array.newInstance(clazz, 0));
	}
}
