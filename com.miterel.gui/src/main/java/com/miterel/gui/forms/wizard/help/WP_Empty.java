/*
 * Empty welcome page loaded from page_empty_en.txt beside this class; it keeps the inherited image
 * handling.
 */
package com.miterel.gui.forms.wizard.help;

import org.eclipse.ui.forms.widgets.FormText;

public class WP_Empty extends DefaultFormattedTextWizardPage {

	public WP_Empty() {
		super("page_empty_en.txt");
	}

	@Override
	protected void populateImages(FormText text) {
		super.populateImages(text);
	}
}
