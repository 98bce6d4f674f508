package com.miterel.gui.wizard.activate;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * First page of the licence wizard: the user picks how to license the product, and Next goes to
 * the trial, activation or pasted-licence page.
 */
public class WP_SelectActivationMethod extends WizardPage {

	private final WP_RegisterTrial registerTrialPage;
	private final WP_ActivateProduct activateProductPage;
	private final WP_HaveLicense haveLicensePage;
	private final WP_UserInfo userInfo;

	/**
	 * The method page Next leads to; the trial page until another option is chosen.
	 */
	private IWizardPage selectedPage;

	protected WP_SelectActivationMethod(WP_RegisterTrial registerTrialPage, WP_ActivateProduct activateProductPage,
			WP_HaveLicense haveLicensePage, WP_UserInfo userInfo) {
		super("SelectActivationMethod");
		setTitle("License Manager");
		setDescription("MiteRel is not licensed. Choose how to license it.");
		this.registerTrialPage = registerTrialPage;
		this.activateProductPage = activateProductPage;
		this.haveLicensePage = haveLicensePage;
		this.userInfo = userInfo;
		this.selectedPage = registerTrialPage;
	}

	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout());

		addOption(comp, "Request a trial license", "Register to evaluate MiteRel for a limited time.",
				registerTrialPage, true);
		addOption(comp, "Activate the product", "Enter the activation key you got after purchasing MiteRel.",
				activateProductPage, false);
		addOption(comp, "I have a license", "Paste the license text you already have.", haveLicensePage, false);

		setControl(comp);
	}

	private void addOption(Composite comp, String text, String description, final IWizardPage page,
			boolean selected) {
		Button button = new Button(comp, SWT.RADIO);
		button.setText(text);
		button.setSelection(selected);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					selectedPage = page;
					// A new method starts a new flow, so the licence shown so far is no longer the
					// result of this one.
					userInfo.setPageComplete(false);
					getContainer().updateButtons();
				}
			}
		});
		Label label = new Label(comp, SWT.WRAP);
		label.setText(description);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalIndent = 20;
		data.widthHint = 300;
		label.setLayoutData(data);
	}

	@Override
	public IWizardPage getNextPage() {
		return selectedPage;
	}
}
