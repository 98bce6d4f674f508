/*
 * Contract for a paged wizard: its pages and current page, next/back/finish/cancel guarded by the
 * can checks, starting new or editing an input, listeners, disposal and building commands.
 */
package com.miterel.gui.forms.wizard;

import com.miterel.gui.commands.ICommand;

public interface IWizard {

	IWizardPage[] getPages();

	void dispose();

	boolean isDisposed();
	
	void addWizardListener(IWizardListener listener);
	
	void removeWizardListener(IWizardListener listener);
	
	boolean hasButtons();
	
	boolean hasHintArea();
	
	boolean canFinish();

	boolean canNext();

	boolean canBack();
	
	void next();
	
	void back();
	
	void finish();
	
	void cancel();
	
	IWizardPage getCurrentPage();
	
	void startNew();
	
	void startEdit(Object input);
	
	ICommand[] buildCommands();
	
	String getName();
	

	String getPrefferedPerspective();

}
