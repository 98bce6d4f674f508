/*
 * Decides whether a welcome page applies to a perspective, editor site id and editor.
 */
package com.miterel.gui.forms.wizard.help;

import org.eclipse.ui.IEditorPart;

public interface IWelcomePageCondition {
	boolean accept(String perspectiveID, String partID, IEditorPart editor);

}
