/*
 * Wizard dialog for the license wizard that intercepts Next on three pages so a license is in
 * place before the user moves on. On the pasted-license page it installs the text, checks its
 * expiration feature and restores the previous license on failure. On the trial and activation
 * pages it contacts the license server inside a forked, cancelable progress run, pads each step to
 * at least one second and posts result dialogs back to the UI thread. A successful server result
 * is installed by tryToSetNewLicense, and the dialog then jumps straight to the user-info page
 * with its back link cleared.
 */
package com.miterel.gui.wizard.activate;

import com.lyubin.commons.security.Feature;
import com.lyubin.commons.security.FeatureExpirationDate;
import com.lyubin.commons.security.LicenseManagerException;
import com.miterel.core.Security;
import com.miterel.extensionpoint.definition.IMiteRelProduct;
import com.miterel.gui.license.ServerCommunicationResult;
import com.miterel.gui.license.MiteRelLicenseManager;
import com.miterel.gui.shared.AbstractMiteRelDefinition;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.prefs.Preferences;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class LicenseWizardDialog extends WizardDialog {
	
	private static final String FAILED_TO_CONNECT_TO_LICENSE_SERVER = "Failed to connect to license server.";
	private static final String CONTACTING_TO_LICENSE_SERVER = "Contacting to license server";
	
	private IMiteRelProduct	product;
	private MiteRelLicenseManager licenseManager;

	public LicenseWizardDialog(Shell parentShell) {
		super(parentShell, new ManageLicenseWizard());
		setPageSize(400, -1);
		
		product = AbstractMiteRelDefinition.getMiteRelProduct();
		licenseManager = MiteRelLicenseManager.getInstance();
	}
	
	/**
	 * For the trial and activation pages super.nextPressed is never called; moving on happens only
	 * through navigateToInfoPage after a successful server result.
	 */
	@Override
	protected void nextPressed() {
		
		ManageLicenseWizard wizard = (ManageLicenseWizard)getWizard();
		
		
		if(getCurrentPage() == wizard.registerTrialPage) {
			runTrial(wizard);
		} else if(getCurrentPage() == wizard.activateProductPage) {
			runActivate(wizard);
		} else if (getCurrentPage() == wizard.haveLicensePage) {
			if(applyLicense(wizard)) {
				super.nextPressed();
			}
		} else {
			super.nextPressed();
		}
	}
	
	private boolean applyLicense(ManageLicenseWizard wizard) {

	
		String newLicense = wizard.haveLicensePage.getLicenseText();

		// Kept so that any failure below can put the old license back; null means there is nothing
		// to restore.
		String previousLicense = Security.getLicense();
		
		try
		{
			Security.setLicense(newLicense);
			
			// Reads the expiration feature of the license just installed. Example: an expiration
			// date of yesterday makes today.after true, so an error is shown, the old license is
			// restored and false is returned.
			FeatureExpirationDate expFeture = (FeatureExpirationDate)Feature.getFeature(FeatureExpirationDate.class);
			Date expirationDate = (Date)expFeture.getValue();		
			Date today = new Date();
			if(today.after(expirationDate)) {
				
				MessageDialog.openError(getShell(), "Trial Limitation","This miterel license has expired. Expiration date - "+expirationDate.toString());
				if(previousLicense != null) {
					try {
						Security.setLicense(previousLicense);
					} catch (LicenseManagerException e2) {
						e2.printStackTrace();
					}
				}
				return false;
			}
			
			MiteRelLicenseManager.getInstance().upateShellText(getParentShell());
			
		} catch(LicenseManagerException e) {
			e.printStackTrace();
			// Error code 1 is reported as an edition mismatch; every other code is reported as a
			// format error.
			if (e.getErrorCode() == 1){
				MessageDialog.openError(getShell(), "License Error","Failed to set license text, invalid product edition.");
			} else {
				MessageDialog.openError(getShell(), "License Error","Failed to set license, invalid license format");
			}
			if(previousLicense != null) {
				try {
					Security.setLicense(previousLicense);
				} catch (LicenseManagerException e2) {
					e2.printStackTrace();
				}
			}
			return false;
		}
		
		// The user-info page is filled from the new license and marked complete before nextPressed
		// advances to it.
		wizard.userInfo.populateData();
		wizard.userInfo.setPageComplete(true);
		updateButtons();

		return true;
	}

	private void runActivate(ManageLicenseWizard wizard) {
		final WP_ActivateProduct activatePage = wizard.activateProductPage;
		final WP_UserInfo	userInfo = wizard.userInfo;
		
		try
		{
			// With fork true the runnable runs off the UI thread, so every dialog and page change
			// inside it goes through Display.asyncExec; exceptions thrown by run are caught and
			// printed below.
			run(true, true, new IRunnableWithProgress() {
					
					@Override
					public void run(IProgressMonitor pm) throws InterruptedException
					{
					
						// Three work units in total; at most two are reported before done.
						pm.beginTask(CONTACTING_TO_LICENSE_SERVER, 3);

						long s = System.currentTimeMillis();
						if(!licenseManager.testConnection()) {
							Display.getDefault().asyncExec(new Runnable() {
								
								@Override
								public void run()
								{
									MessageDialog.openError(getShell(), "Error", FAILED_TO_CONNECT_TO_LICENSE_SERVER);
								}});
							pm.done();
							return ;
						}
						
						pm.worked(1);
						// Pads the step to at least 1000 ms: a 300 ms connection test gives w =
						// 700 and a 700 ms sleep, while a 1200 ms test gives a negative w and no
						// sleep.
						long w = 1000 - (System.currentTimeMillis() - s);
						if(w>0) {
							Thread.sleep(w);
						}

						pm.setTaskName("Retrieving license");
						pm.worked(1);
						s = System.currentTimeMillis();
						
						// The key field of the activation page is read here on the worker thread.
						final ServerCommunicationResult result = licenseManager.activateProduct(product.getProductId(), activatePage.key);
						
						
						w = 1000 - (System.currentTimeMillis() - s);
						if(w>0) {
							Thread.sleep(w);
						}

						
						// Any nonzero status counts as failure: the server message is shown and
						// the user-info page is marked incomplete.
						if(result.status != 0) {
							pm.done();
							Display.getDefault().asyncExec(new Runnable() {
								
								@Override
								public void run()
								{
									MessageDialog.openError(getShell(), "Error", result.message);
									userInfo.setPageComplete(false);
								}});

							return;
						}

						pm.setTaskName("Installing license");
						Thread.sleep(1000);
						pm.done();
						
						// Installation runs on the UI thread because tryToSetNewLicense may open
						// error dialogs.
						Display.getDefault().asyncExec(new Runnable() {
							
							@Override
							public void run()
							{
								MessageDialog.openInformation(getShell(), "Information", result.message);
								if (tryToSetNewLicense(result)) {
									navigateToInfoPage();
								}
							}});
					}

				});		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void runTrial(ManageLicenseWizard wizard) {
		
		final WP_RegisterTrial	trialPage = wizard.registerTrialPage;
		final WP_UserInfo	userInfo = wizard.userInfo;
		
		
		try
		{
			run(true, true, new IRunnableWithProgress() {
				
				@Override
				public void run(IProgressMonitor pm) throws InterruptedException
				{
				

					pm.beginTask(CONTACTING_TO_LICENSE_SERVER, 3);

					long s = System.currentTimeMillis();
					if(!licenseManager.testConnection()) {
						pm.done();
						Display.getDefault().asyncExec(new Runnable() {
							
							@Override
							public void run()
							{
								MessageDialog.openError(getShell(), "Error", FAILED_TO_CONNECT_TO_LICENSE_SERVER);
							}});
				
						return ;
					}
					
					pm.worked(1);
					long w = 1000 - (System.currentTimeMillis() - s);
					if(w>0) {
						Thread.sleep(w);
					}

					pm.setTaskName("Retrieving license");
					pm.worked(1);
					s = System.currentTimeMillis();
					
				
			    	// The version string joins version and build with a dot, so version 2.1 and
			    	// build 15 send "2.1.15".
			    	final ServerCommunicationResult result = licenseManager.requestTrial(product.getProductId(), 
			    			trialPage.sFirstName,
			    			trialPage.sLastName,
			    			trialPage.sEmail,	
			    			trialPage.sCountry,	
			    			trialPage.sState,
			    			trialPage.sCompany,
			    			trialPage.sOccupation,
			    			trialPage.sSource,
			    			product.getVersion()+"."+product.getBuild());

					w = 1000 - (System.currentTimeMillis() - s);
					if(w>0) {
						Thread.sleep(w);
					}

			    	
			    	// Status 3 and 2 get fixed messages and mark the user-info page incomplete;
			    	// any other nonzero status shows the server message without changing the page;
			    	// 0 means success.
			    	if(result.status == 3){
						pm.done();    		
						Display.getDefault().asyncExec(new Runnable() {
							
							@Override
							public void run()
							{
								
								userInfo.setPageComplete(false);
								MessageDialog.openError(getShell(), "Error", "License already created for this computer.");
							}});

			    	} else if(result.status == 2){
						pm.done();    		
						Display.getDefault().asyncExec(new Runnable() {
							
							@Override
							public void run()
							{

								userInfo.setPageComplete(false);
								MessageDialog.openError(getShell(), "Error", "This email address already in use. Please enter another one.");
							}});

			    		
			    	} else if(result.status != 0) {
						pm.done();    		
						Display.getDefault().asyncExec(new Runnable() {
							
							@Override
							public void run()
							{
								MessageDialog.openError(getShell(), "Error", result.message);
							}});

			    		
			    	} else {
						pm.setTaskName("Installing license");
			    		
						Thread.sleep(1000);
						
						pm.done();

						Display.getDefault().asyncExec(new Runnable() {
							
							@Override
							public void run()
							{
								MessageDialog.openInformation(getShell(), "Information", result.message);
								if(tryToSetNewLicense(result) ) {
									navigateToInfoPage();
								}
							}});

			    	}
				}

			});		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void navigateToInfoPage() {
		ManageLicenseWizard wizard = (ManageLicenseWizard)getWizard();
		wizard.userInfo.populateData();
    	showPage(wizard.userInfo);
		// Cleared after showPage so Back cannot return to the server page once a license has been
		// installed.
		wizard.userInfo.setPreviousPage(null);
		wizard.userInfo.setPageComplete(true);
		updateButtons();
	}

	/**
	 * After the progress run the buttons are refreshed and Cancel is enabled only while Finish is
	 * disabled.
	 */
	@Override
	public void run(boolean fork, boolean cancelable,IRunnableWithProgress runnable) throws InvocationTargetException,	InterruptedException {
		super.run(fork, cancelable, runnable);
		updateButtons();
		
		boolean cancelEnabled = !getButton(IDialogConstants.FINISH_ID).getEnabled();
		getButton(IDialogConstants.CANCEL_ID).setEnabled(cancelEnabled);
	}

	/**
	 * Installs the server license and saves its id in user-root preferences under the product id
	 * plus "_id", for example key "X_id" for product X. On a LicenseManagerException it shows the
	 * error, restores the previous license and returns false.
	 */
	private boolean tryToSetNewLicense(ServerCommunicationResult result) {
		
		
		String previousLicense = Security.getLicense();
		try
		{
			Security.setLicense(result.license);
			String productId = product.getProductId();
			Preferences.userRoot().put(productId+"_id", result.licenseId);
		} catch(LicenseManagerException e) {
			e.printStackTrace();
			MessageDialog.openError(getShell(), "Error", e.getMessage());
			if(previousLicense != null) {
				try {
					Security.setLicense(previousLicense);
				} catch (LicenseManagerException e2) {
					e2.printStackTrace();
					MessageDialog.openError(getShell(), "Error", e2.getMessage());
				}
			}
			return false;
		}
		return true;
	}

	
}
