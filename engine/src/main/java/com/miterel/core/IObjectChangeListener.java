package com.miterel.core;

/**
 * Told when a property of a model object changes.
 */
public interface IObjectChangeListener {

	void propertyChanged(Object source, String property, Object oldValue, Object newValue);
}
