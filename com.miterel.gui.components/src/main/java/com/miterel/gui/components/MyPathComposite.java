package com.miterel.gui.components;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;

/**
 * A file field that starts browsing at the file last chosen in any of them.
 */
public class MyPathComposite extends FilePathComposite {

	private static final String LAST_PATH = "MyPathComposite.lastPath";

	private static IPreferenceStore store;

	public static void setPreferenceStore(IPreferenceStore store) {
		MyPathComposite.store = store;
	}

	public MyPathComposite(Composite parent, String[] extensions) {
		super(parent, extensions);
	}

	@Override
	protected String browse(String start) {
		if (store == null) {
			return super.browse(start);
		}
		String path = super.browse(start.length() > 0 ? start : store.getString(LAST_PATH));
		if (path != null) {
			store.setValue(LAST_PATH, path);
		}
		return path;
	}
}
