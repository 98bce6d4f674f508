package com.miterel.gui.wizard.activate;

import com.lyubin.commons.security.Feature;
import com.lyubin.commons.security.FeatureExpirationDate;
import com.lyubin.commons.security.FeatureMiteRelEdition;
import com.lyubin.commons.security.FeatureTrial;
import com.lyubin.commons.security.FeatureUserEmail;
import com.lyubin.commons.security.FeatureUserFirstName;
import com.lyubin.commons.security.FeatureUserLastName;
import com.miterel.gui.components.PropertiesComposite;

import java.text.DateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Last page of the licence wizard: shows whom the installed licence is for. It is complete only
 * once a licence was installed by one of the method pages.
 */
public class WP_UserInfo extends WizardPage {

	private Text txtFirstName;
	private Text txtLastName;
	private Text txtEmail;
	private Text txtEdition;
	private Text txtExpiration;

	public WP_UserInfo() {
		super("UserInfo");
		setTitle("License Information");
		setDescription("The license is installed.");
		setPageComplete(false);
	}

	public void createControl(Composite parent) {
		PropertiesComposite props = new PropertiesComposite(parent);
		props.setLabelPosition(SWT.LEFT);
		props.beginColumns(1);
		txtFirstName = createField(props, "First Name:");
		txtLastName = createField(props, "Last Name:");
		txtEmail = createField(props, "Email:");
		txtEdition = createField(props, "Edition:");
		txtExpiration = createField(props, "Expires:");
		setControl(props);
		populateData();
	}

	private Text createField(PropertiesComposite props, String caption) {
		Text text = props.createText(caption, SWT.BORDER);
		text.setEditable(false);
		return text;
	}

	/**
	 * Reads the licensee from the installed licence into the page.
	 */
	public void populateData() {
		if (txtFirstName == null || txtFirstName.isDisposed()) {
			return;
		}
		txtFirstName.setText(value(FeatureUserFirstName.class));
		txtLastName.setText(value(FeatureUserLastName.class));
		txtEmail.setText(value(FeatureUserEmail.class));
		txtEdition.setText(value(FeatureMiteRelEdition.class));
		Date expiration = (Date) Feature.getFeature(FeatureExpirationDate.class).getValue();
		Boolean trial = (Boolean) Feature.getFeature(FeatureTrial.class).getValue();
		String expires = expiration == null ? "Never" : DateFormat.getDateInstance(DateFormat.LONG).format(expiration);
		if (Boolean.TRUE.equals(trial)) {
			expires += " (trial)";
		}
		txtExpiration.setText(expires);
	}

	private static String value(Class<? extends Feature> clazz) {
		Object value = Feature.getFeature(clazz).getValue();
		return value == null ? "" : StringUtils.defaultString(value.toString());
	}

	@Override
	public IWizardPage getNextPage() {
		return null;
	}
}
