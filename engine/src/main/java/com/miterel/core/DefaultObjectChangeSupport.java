package com.miterel.core;

import com.miterel.commons.utils.ListenerList;

/**
 * Keeps the change listeners of a model object; they are not saved with it.
 */
public class DefaultObjectChangeSupport {

	private transient ListenerList<IObjectChangeListener> changeListeners;

	private synchronized ListenerList<IObjectChangeListener> changeListeners() {
		if (changeListeners == null) {
			changeListeners = new ListenerList<IObjectChangeListener>(IObjectChangeListener.class);
		}
		return changeListeners;
	}

	public void addObjectChangeListener(IObjectChangeListener listener) {
		changeListeners().add(listener);
	}

	public void removeObjectChangeListener(IObjectChangeListener listener) {
		changeListeners().remove(listener);
	}

	public void fireObjectChanged(Object source, String property) {
		fireObjectChanged(source, property, null, null);
	}

	public void fireObjectChanged(Object source, String property, Object oldValue, Object newValue) {
		for (IObjectChangeListener listener : changeListeners().getListeners()) {
			listener.propertyChanged(source, property, oldValue, newValue);
		}
	}
}
