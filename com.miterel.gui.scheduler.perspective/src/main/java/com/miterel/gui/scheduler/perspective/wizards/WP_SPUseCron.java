/*
 * Lets the user type a cron expression, which is written straight into the wizard data on every
 * edit, and shows a hint with example expressions.
 */
package com.miterel.gui.scheduler.perspective.wizards;

import com.miterel.gui.components.NewPropertiesComposite;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class WP_SPUseCron extends WP_SchedulerPage {
	private Text txtExpression;

	protected WP_SPUseCron(WizardData wizardData, IWizardPage previousPage) {
		super(wizardData, "UseCron", previousPage);
		this.setTitle("CRON Expression");
		this.setDescription("Configure CRON expression to schedule selected task.");
		// The hint uses simple markup built from p, li and b tags.
		this.setHintText("<p>"
				+ "Cron expressions are based on the same principles as the command of UNIX. Expression format: <b> * * * *? * </b>. Examples of expressions:"
				+ "</p>" + "<li vspace='false'><b>0 0/5 * * * ?</b> - fires every 5 minutes</li>"
				+ "<li vspace='false'><b>0 15 10 ? * MON-FRI</b> - fires at 10:15am every Monday, Tuesday, Wednesday, Thursday and Friday</li>"
				+ "<li vspace='false'><b>0 0/5 14 * * ?</b> - fires every 5 minutes starting at 2pm and ending at 2:55pm, every day</li>"
				+ "");
	}

	@Override
	public Composite createRepeatePane(Composite parent) {
		NewPropertiesComposite pc = new NewPropertiesComposite(parent);
		txtExpression = pc.createText("Expression:", SWT.BORDER).get();
		// cronExpr must not be null here, because SWT's Text.setText rejects null. Filling the
		// field before the listener is attached keeps this from counting as an edit.
		txtExpression.setText(getWizardData().cronExpr);
		txtExpression.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// No parsing or checking happens here; the raw text is stored on each keystroke.
				getWizardData().cronExpr = txtExpression.getText();
				wizardDataChanged();
			}
		});
		return pc;
	}
}
