package com.miterel.gui.wizard.datasource;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * First page of the data source wizard: one choice per kind of data source. The page of the chosen kind follows.
 */
public class WP_NewDSSelectType extends WP_DefaultConfigureDS {

	private static class Option {
		int type;
		String name;
		String description;
		Image image;
		IWizardPage page;
	}

	private List<Option> options = new ArrayList<Option>();

	protected WP_NewDSSelectType(WD_NewDS wizardData) {
		super("SelectType", wizardData, null, null);
		setTitle("New Datasource");
		setDescription("Select the type of the datasource");
	}

	/**
	 * Adds a choice; without a page (the edition does not offer the kind) the choice is shown disabled.
	 */
	public void addOption(int type, String name, String description, Image image, IWizardPage page) {
		Option option = new Option();
		option.type = type;
		option.name = name;
		option.description = description;
		option.image = image;
		option.page = page;
		options.add(option);
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(1, false));
		for (final Option option : options) {
			final Button button = new Button(container, SWT.RADIO);
			button.setText(option.name);
			button.setImage(option.image);
			button.setData(option);
			button.setEnabled(option.page != null);
			button.setSelection(getWizardData().getType() == option.type);
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (button.getSelection()) {
						getWizardData().setType(option.type);
						wizardDataChanged();
					}
				}
			});
			Label label = new Label(container, SWT.WRAP);
			label.setText(option.description);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalIndent = 20;
			label.setLayoutData(gd);
		}
		setControl(container);
	}

	private Option getSelectedOption() {
		for (Option option : options)
			if (option.type == getWizardData().getType())
				return option;
		return null;
	}

	@Override
	public boolean isPageComplete() {
		Option option = getSelectedOption();
		return option != null && option.page != null;
	}

	@Override
	public IWizardPage getNextPage() {
		Option option = getSelectedOption();
		return option == null ? null : option.page;
	}
}
