/*
 * License management wizard whose pages come in this order: activation-method selection, trial
 * registration, product activation, pasted license and user info. The user-info page is created
 * first and passed to the three license pages, and LicenseWizardDialog compares its current page
 * against the protected page fields. performFinish only returns true, and a progress monitor is
 * requested for the dialog's server runs.
 */
package com.miterel.gui.wizard.activate;

import com.miterel.gui.SharedImagesResource;

import org.eclipse.jface.wizard.Wizard;

public class ManageLicenseWizard extends Wizard {
	
	
	
	protected WP_HaveLicense     haveLicensePage;
	protected WP_RegisterTrial   registerTrialPage;
	protected WP_ActivateProduct activateProductPage;
	protected WP_UserInfo		 userInfo;
		
	public ManageLicenseWizard()
	{
		
		setWindowTitle("License Management");
		
		userInfo = new WP_UserInfo();
		
		
		haveLicensePage = new WP_HaveLicense(userInfo);
		registerTrialPage = new WP_RegisterTrial(userInfo);
		activateProductPage = new WP_ActivateProduct(userInfo);
		
		addPage(new WP_SelectActivationMethod(registerTrialPage, activateProductPage, haveLicensePage, userInfo));
		addPage(registerTrialPage);
		addPage(activateProductPage);
		addPage(haveLicensePage);
		addPage(userInfo);
		
		setDefaultPageImageDescriptor(SharedImagesResource.getImageDescriptor("DESC_WIZBAN_LICENSE_KEY"));

	}
	
	
	@Override
	public boolean performFinish()
	{
		
		
		return true;
	}

	@Override
	public boolean needsProgressMonitor() {
		return true;
	}

}
