package com.miterel.gui.components;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;

/**
 * A folder field that starts browsing in the folder last chosen in any of them.
 */
public class MyDirComposite extends DefaultPathComposite {

	private static final String LAST_DIR = "MyDirComposite.lastDir";

	private static IPreferenceStore store;

	public static void setPreferenceStore(IPreferenceStore store) {
		MyDirComposite.store = store;
	}

	public MyDirComposite(Composite parent) {
		super(parent);
	}

	@Override
	protected String browse(String start) {
		if (store == null) {
			return super.browse(start);
		}
		String path = super.browse(start.length() > 0 ? start : store.getString(LAST_DIR));
		if (path != null) {
			store.setValue(LAST_DIR, path);
		}
		return path;
	}
}
