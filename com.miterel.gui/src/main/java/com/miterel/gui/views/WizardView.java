/*
 * Hosts a FormWizard in an Eclipse view and runs one IWizard at a time in it. startWizard disposes
 * the previous wizard and starts or edits with the new one. It switches to the wizard's preferred
 * perspective, remembering the prior one, and makes the view visible. On cancel or finish, the
 * remembered perspective is restored and startWelcomeWizardIfNecessary either shows the welcome
 * wizard or hides the view. createPartControl must run before startWizard or setFocus, since both
 * use formWizard.
 */
package com.miterel.gui.views;

import com.google.common.collect.Lists;
import com.miterel.gui.forms.wizard.FormWizard;
import com.miterel.gui.forms.wizard.IWizard;
import com.miterel.gui.forms.wizard.help.IWelcomeWizardSupport;
import com.miterel.gui.forms.wizard.help.WelcomeWizard;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.part.ViewPart;

public class WizardView extends ViewPart
{
	public static final String ID="com.miterel.gui.views.WizardView";
	private FormWizard formWizard;
	private IWizard wizard;
	private String oldPerspective;
	/**
	 * Static, so shared by every view instance; searched in registration order, and the first
	 * support accepting the current perspective wins.
	 */
	private static List<IWelcomeWizardSupport> welcomeWizardSupport=Lists.newArrayList();
	private boolean wasVisible;
	
	public static void addWelcomeWizardSupport(IWelcomeWizardSupport support)
	{
		welcomeWizardSupport.add(support);
	}
	
	@Override
	public void createPartControl(Composite bodyPage) 
	{
		formWizard=new FormWizard(bodyPage, true)
		{

			@Override
			protected void onCancel() 
			{
				super.onCancel();
				hideWizardOrStartWelcome();
			}

			@Override
			protected void onFinish() 
			{
				super.onFinish();
				hideWizardOrStartWelcome();
			}

			private void hideWizardOrStartWelcome() 
			{
				// Null when no wizard since the last restore asked for a perspective, so the
				// current one is kept.
				if(oldPerspective!=null)
				{
					showPerspective(PlatformUI.getWorkbench(), oldPerspective);
					oldPerspective=null;
				}
				startWelcomeWizardIfNecessary();
			}
		};
	}
	
	@Override
	public void setFocus() 
	{
		formWizard.setFocus();
	}
	
	public void startWizard(IWizard wizard)
	{
		startWizard(wizard, null);
	}
	
	public void startWizard(IWizard wizard, Object editExisting)
	{
		// The same instance is neither disposed nor restarted, and no perspective change or
		// showView happens.
		if(wizard==this.wizard)
			return;
		
		if(this.wizard!=null && !this.wizard.isDisposed())
		{
			this.wizard.dispose();
			this.wizard=null;
		}
		
		this.wizard=wizard;
		formWizard.setWizard(wizard);
		
		// A null editExisting starts a fresh run; otherwise the form edits the given object.
		if(editExisting==null)
			formWizard.start();
		else
			formWizard.editExisting(editExisting);
		
		IWorkbench workbench=PlatformUI.getWorkbench();
		// The welcome wizard leaves both the perspective and oldPerspective untouched.
		if(!(wizard instanceof WelcomeWizard))
		{
			String prefferedPerspective=wizard.getPrefferedPerspective();
			// a wizard started over another restores the perspective from before the first
			if(prefferedPerspective!=null)
			{
				if(oldPerspective==null)
					oldPerspective=workbench.getActiveWorkbenchWindow().getActivePage().getPerspective().getId();
				showPerspective(workbench, prefferedPerspective);
			}
		}
		
		// A PartInitException is only printed, so the wizard stays started even if the view cannot
		// be shown.
		wasVisible=workbench.getActiveWorkbenchWindow().getActivePage().isPartVisible(this);
		if(!wasVisible)
		{
			try
			{
				workbench.getActiveWorkbenchWindow().getActivePage().showView(ID);
			} catch (PartInitException e)
			{
				e.printStackTrace();
			}
		}
		
	}
	
	protected void showPerspective(IWorkbench workbench, String perspectiveId)
	{
		try 
		{
			// Skips switching when the target is already active; StringUtils.equals treats two
			// nulls as equal.
			if(!StringUtils.equals(workbench.getActiveWorkbenchWindow().getActivePage().getPerspective().getId(), perspectiveId))
				workbench.showPerspective(perspectiveId, workbench.getActiveWorkbenchWindow());
		} catch (WorkbenchException e) 
		{
			e.printStackTrace();
		}
	}
	
	
	public FormWizard getFormWizard() 
	{
		return formWizard;
	}
	
	public IWizard getWizard() {
		return wizard;
	}

	public void startWelcomeWizardIfNecessary() 
	{
		String perspectiveId=PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective().getId();
		IWelcomeWizardSupport activeSupport=null;
		for (IWelcomeWizardSupport support : welcomeWizardSupport)
		{
			if(support.availableInPerspective(perspectiveId))
			{
				activeSupport=support;
				break;
			}
		}
		// With no matching support, or one whose wizard is inactive, the view is hidden. A running
		// welcome wizard is refreshed in place, since startWizard would return early for the same
		// instance.
		if(activeSupport!=null && activeSupport.isWizardActive())
		{
			if(wizard==WelcomeWizard.instance())
				WelcomeWizard.instance().updateWizard();
			else
				startWizard(WelcomeWizard.instance());
		} else
		{
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().hideView(this);
		}
	}
	
	/**
	 * Returns the live shared list, so changes by callers affect every view.
	 */
	public static List<IWelcomeWizardSupport> getWelcomeWizardSupport()
	{
		return welcomeWizardSupport;
	}
}
