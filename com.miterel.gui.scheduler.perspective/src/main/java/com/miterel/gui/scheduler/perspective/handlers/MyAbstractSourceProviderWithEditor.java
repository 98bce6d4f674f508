/*
 * Base for workbench source providers whose state depends on the active editor. It recomputes its
 * state through the subclass's getCurrentState and announces it with fireSourceChanged whenever a
 * part is activated or deactivated, or a listened part changes a property, so that command
 * enablement tied to its source names is evaluated again. Listeners go onto the active page at
 * construction. If no window is active yet, a window listener attaches them once a window opens.
 * The two getters let subclasses read the active AgentTaskEditor and the task behind it.
 */
package com.miterel.gui.scheduler.perspective.handlers;

import com.miterel.commons.utils.MutableObject;
import com.miterel.gui.scheduler.perspective.editors.AgentTaskEditor;
import com.miterel.gui.scheduler.perspective.editors.AgentTaskEditorInput;
import com.miterel.gui.server.core.ifaces.IAgentTask;
import com.miterel.gui.utils.MyAbstractSourceProvider;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public abstract class MyAbstractSourceProviderWithEditor extends MyAbstractSourceProvider {
	
	/**
	 * Turns part activation, deactivation and property changes into source changes. The shared
	 * property listener is added when a part opens and removed when it closes, so a property
	 * change such as an editor's dirty flag also triggers a refresh.
	 */
	private IPartListener partListener = new IPartListener() {
		IPropertyListener listener = new IPropertyListener() {
			public void propertyChanged(Object source, int propId) {
				fireSourceChanged(ISources.WORKBENCH, getCurrentState());				
			}
		};
		
		public void partOpened(IWorkbenchPart part) {
			part.addPropertyListener(listener);
		}

		public void partDeactivated(IWorkbenchPart part) {
			fireSourceChanged(ISources.WORKBENCH, getCurrentState());				
		}

		public void partClosed(IWorkbenchPart part) {
			part.removePropertyListener(listener);
		}

		public void partBroughtToTop(IWorkbenchPart part) {
		}

		public void partActivated(IWorkbenchPart part) {
			fireSourceChanged(ISources.WORKBENCH, getCurrentState());				
		}
	};
	
	private IWindowListener windowListener = new IWindowListener() {		
		public void windowOpened(IWorkbenchWindow window) {
			window.getActivePage().addPartListener(partListener);
			fireSourceChanged(ISources.WORKBENCH, getCurrentState());
		}
		
		public void windowDeactivated(IWorkbenchWindow window) { }
		
		public void windowClosed(IWorkbenchWindow window) {
			PlatformUI.getWorkbench().removeWindowListener(windowListener);
		}
		
		public void windowActivated(IWorkbenchWindow window) { 
		}
	};
	
	/**
	 * With no active window yet, part tracking waits until windowOpened attaches partListener to
	 * the new window's active page.
	 */
	public MyAbstractSourceProviderWithEditor() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if(window != null) 
			window.getActivePage().addPartListener(partListener);
		else 
			PlatformUI.getWorkbench().addWindowListener(windowListener);
	}
	
	protected AgentTaskEditor getActiveAgentTaskEditorOrNull() {
		MutableObject<AgentTaskEditor> editor = new MutableObject<AgentTaskEditor>();
		IEditorPart activeEditor = null;		
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if(window != null)
			activeEditor = window.getActivePage().getActiveEditor();
		if(activeEditor instanceof AgentTaskEditor) 
			editor.setValue((AgentTaskEditor)activeEditor);		
		return editor.getValue();		
	}
	
	/**
	 * Repeats the active-editor lookup rather than calling getActiveAgentTaskEditorOrNull, then
	 * reads the task from the editor's AgentTaskEditorInput.
	 */
	protected IAgentTask getAgentTask() {
		MutableObject<IAgentTask> task = new MutableObject<IAgentTask>();
		IEditorPart activeEditor = null;		
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if(window != null)
			activeEditor = window.getActivePage().getActiveEditor();
		if(activeEditor instanceof AgentTaskEditor) 
			task.setValue(((AgentTaskEditorInput)((AgentTaskEditor)activeEditor).getEditorInput()).getAgentTask());		
		return task.getValue();		
	}
	
}
