/*
 * Builds and holds the scrolling GEF viewer for an editor, so createGraphicalViewer must run
 * before getViewer returns anything but null. The viewer is wired with a zoomable freeform root,
 * keyboard handling, a drop listener for transferred objects, the agent edit part factory and a
 * context menu. The preference store lives in a static field shared by all instances.
 */
package com.miterel.gui.gef.editor;

import com.miterel.gui.gef.part.factory.AgentEditPartFactory;

import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;

public class GraphicalViewerCreator {

	private KeyHandler sharedKeyHandler;
	private static IPreferenceStore preferenceStore;
	private GraphicalViewer viewer;

	public static void setPreferenceStore(IPreferenceStore preferenceStore) {
		GraphicalViewerCreator.preferenceStore = preferenceStore;
	}

	public static IPreferenceStore getPreferenceStore() {
		return preferenceStore;
	}

	public void createGraphicalViewer(Composite parent) {
		viewer = createViewer(parent);
	}

	/**
	 * Control creation comes first so the root part, handlers and menu attach to an existing SWT
	 * control.
	 */
	protected GraphicalViewer createViewer(Composite parent) {
		GraphicalViewer viewer = new ScrollingGraphicalViewer();
		viewer.createControl(parent);
		viewer.setRootEditPart(new ScalableFreeformRootEditPart());
		viewer.setKeyHandler(new GraphicalViewerKeyHandler(viewer));
		viewer.addDropTargetListener(new MyDropTargetListener(viewer));
		viewer.setEditPartFactory(getEditPartFactory());
		viewer.setContextMenu(new MyMenuManager(viewer));
		return viewer;
	}

	/**
	 * Called once per created viewer; subclasses can override it to supply another factory.
	 */
	protected EditPartFactory getEditPartFactory() {
		return new AgentEditPartFactory();
	}

	public GraphicalViewer getViewer() {
		return viewer;
	}

}
