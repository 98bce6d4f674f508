package com.miterel.gui.scheduler.perspective.editors;

import com.miterel.gui.commands.ICommand;
import com.miterel.gui.scheduler.perspective.ImageResource;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * A page of the agent task editor. It edits the shared {@link WizardData} of the editor: {@link #runPopulate()}
 * shows it (with {@link #populating} set, so the widgets' listeners do not take it for an edit), the listeners
 * write the edits into it and call {@link #wizardDataChanged()}, which marks the page modified and the editor
 * dirty. On save the editor collects {@link #buildCommand()} of every page.
 */
public abstract class AgentEditorFormPage extends FormPage {

	protected FormToolkit toolkit;
	protected IManagedForm managedForm;

	/** the page holds edits that are not saved yet */
	protected boolean modified;

	/** set while the page shows the data, so widget events are not taken for edits */
	protected boolean populating;

	private WizardData wizardData;

	public AgentEditorFormPage(FormEditor editor, String id, String title, WizardData wizardData) {
		super(editor, id, title);
		this.wizardData = wizardData;
	}

	public WizardData getWizardData() {
		return wizardData;
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		this.managedForm = managedForm;
		this.toolkit = managedForm.getToolkit();
		ScrolledForm form = managedForm.getForm();
		form.setText(getTitle());
		toolkit.decorateFormHeading(form.getForm());
		IToolBarManager manager = form.getToolBarManager();
		fillMenuManager(manager);
		manager.add(new Action("Preview", ImageResource.getImageDescriptor(ImageResource.OBJ_TASK)) {
			@Override
			public void run() {
				new DlgPreviewSheduledInfo(getWizardData().agentTask).open();
			}
		});
		manager.update(true);
		createContent(form.getBody());
		populate();
	}

	/**
	 * Fills the page's form tool bar.
	 */
	protected void fillMenuManager(IToolBarManager manager) {
	}

	/**
	 * Creates the widgets of the page in the form body.
	 */
	protected abstract void createContent(Composite parent);

	/**
	 * @return an optional bar of buttons below the page's sections; none by default
	 */
	protected Composite createButtonBar(Composite parent, FormToolkit toolkit) {
		return null;
	}

	/**
	 * Shows the wizard data in the widgets.
	 */
	protected abstract void runPopulate();

	/**
	 * @return the commands that save the page's edits, or null when there is nothing to save
	 */
	protected abstract ICommand[] buildCommand();

	public void populate() {
		if (managedForm == null) {
			return;
		}
		boolean old = populating;
		populating = true;
		try {
			runPopulate();
		} finally {
			populating = old;
		}
	}

	/**
	 * Called by the widgets' listeners after they wrote an edit into the wizard data.
	 */
	public void wizardDataChanged() {
		if (populating) {
			return;
		}
		modified = true;
		((AgentTaskEditor) getEditor()).pageModified(this);
	}

	public ICommand[] getCommands() {
		return buildCommand();
	}

	/**
	 * Called by the editor once the page's commands ran.
	 */
	public void saved() {
		modified = false;
		for (IPublisherSection section : getWizardData().publisherSections) {
			if (section instanceof AbstractPublisherSection) {
				((AbstractPublisherSection) section).clearModified();
			}
		}
		for (INotifierSection section : getWizardData().notifySections) {
			if (section instanceof AbstractNotifierSection) {
				((AbstractNotifierSection) section).clearModified();
			}
		}
	}

	@Override
	public boolean isDirty() {
		return modified;
	}

	/**
	 * Runs a long operation (loading a project file, ...) outside the UI thread; it reports back through
	 * <code>Display.asyncExec</code>.
	 */
	protected void runInForm(final IRunnableWithProgress runnable) {
		Job job = new Job(getTitle()) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					runnable.run(monitor);
				} catch (InvocationTargetException e) {
					e.getCause().printStackTrace();
				} catch (InterruptedException e) {
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
}
