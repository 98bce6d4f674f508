/*
 * Provides a single shared object transfer, registered once at class load under one type name and
 * the platform id that the name maps to.
 */
package com.miterel.gui.gef.editor;

import org.eclipse.gef.dnd.SimpleObjectTransfer;

public final class MyTransfer extends SimpleObjectTransfer {
	public static final String TYPE_NAME = "com.miterel.gui.gef.editor.transfer";
	/**
	 * getTypeIds and getTypeNames return this id and name as matching one-element arrays.
	 */
	public static final int TYPE_ID = registerType(TYPE_NAME);

	private static final MyTransfer instance = new MyTransfer();


	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}

	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	public static MyTransfer getInstance() {
		return instance;
	}

}
