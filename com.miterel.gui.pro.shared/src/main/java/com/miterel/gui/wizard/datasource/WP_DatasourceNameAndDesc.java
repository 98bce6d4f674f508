package com.miterel.gui.wizard.datasource;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Last page of the data source wizard: the name and the description of the data source.
 */
public class WP_DatasourceNameAndDesc extends WP_DefaultConfigureDS {

	private Text txtName;
	private Text txtDescription;

	protected WP_DatasourceNameAndDesc(WD_NewDS wizardData) {
		super("NameAndDescription", wizardData, null, null);
		setTitle("Datasource");
		setDescription("Enter the name and the description of the datasource");
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		new Label(container, SWT.NONE).setText("Name:");
		txtName = new Text(container, SWT.BORDER);
		txtName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label label = new Label(container, SWT.NONE);
		label.setText("Description:");
		label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		txtDescription = new Text(container, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		txtDescription.setLayoutData(new GridData(GridData.FILL_BOTH));
		watchChanges(txtName);
		watchChanges(txtDescription);
		setControl(container);
	}

	@Override
	protected void populate() {
		txtName.setText(StringUtils.defaultString(getWizardData().getName()));
		txtDescription.setText(StringUtils.defaultString(getWizardData().getDescription()));
		checkValid();
	}

	@Override
	protected void checkValid() {
		setErrorMessage(StringUtils.isBlank(txtName.getText()) ? "Enter the name of the datasource" : null);
		setPageComplete(getErrorMessage() == null);
	}

	@Override
	protected void updateData() {
		getWizardData().setName(txtName.getText().trim());
		getWizardData().setDescription(txtDescription.getText());
	}
}
