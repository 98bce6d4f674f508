/*
 * Attached to a workbench page with an updater to call on changes; done() releases it.
 */
package com.miterel.gui.forms.wizard.help;

import org.eclipse.ui.IWorkbenchPage;

public interface IWelcomeWizardActivator {

	void init(IWorkbenchPage page, IWelcomeWizardUpdater updater);
	
	void done();

}
