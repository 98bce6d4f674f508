package com.miterel.commons.utils;

/**
 * A holder of one value, set from inner classes.
 */
public class MutableObject<T> {

	private T value;

	public MutableObject() {
	}

	public MutableObject(T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}
}
