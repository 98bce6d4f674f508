/*
 * A wizard page whose content comes from a text resource, parsed at construction into titled
 * sections. createContent turns each section into an expanded, twistie section whose client is a
 * FormText holding the section markup. populateImages is a hook that lets subclasses register
 * images on each FormText.
 */
package com.miterel.gui.forms.wizard.help;

import com.miterel.gui.forms.wizard.AbstractWizardPage;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class DefaultFormattedTextWizardPage extends AbstractWizardPage {

	protected FormattedText formattedText;

	public DefaultFormattedTextWizardPage(String pageText) {
		super(null);
		// getClass() resolves the resource name relative to the concrete subclass's package.
		formattedText = WelcomeTextParser.getInstance().parse(
				getClass().getResourceAsStream(pageText));
	}

	@Override
	protected String getHint() {
		return null;
	}

	@Override
	public void createContent(Composite comp, FormToolkit toolkit) {
		for (FormattedText.Section section: formattedText.sections) {
			Section sectionUi = toolkit.createSection(comp, Section.TITLE_BAR | 
					Section.TWISTIE | Section.EXPANDED);
			sectionUi.setText(section.name);
			FormText text = toolkit.createFormText(sectionUi, true);
			text.setWhitespaceNormalized(true);
			text.setText("<form>" + section.data + "</form>", true, false);
			populateImages(text);
			sectionUi.setClient(text);
		}
	}
	
	protected void populateImages(FormText text) {
		
	}
}
