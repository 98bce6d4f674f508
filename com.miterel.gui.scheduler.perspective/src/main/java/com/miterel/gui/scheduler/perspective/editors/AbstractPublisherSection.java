package com.miterel.gui.scheduler.perspective.editors;

/**
 * Base of the publisher sections of the task editor's Publisher page: the page the section sits on and whether
 * the section holds unsaved edits.
 */
public abstract class AbstractPublisherSection implements IPublisherSection {

	protected AgentEditorFormPage formPage;

	private boolean modified;

	public boolean isModified() {
		return modified;
	}

	/**
	 * Marks the section edited (or not); an edit marks the page and the editor dirty.
	 */
	protected void setModified(boolean modified) {
		this.modified = modified;
		if (modified && formPage != null) {
			formPage.wizardDataChanged();
		}
	}

	void clearModified() {
		modified = false;
	}
}
