/*
 * Lets the user choose whether an agent task takes its project from a local file or from the
 * server and, for a local file, which agent in that project to run. The mode options switch a
 * StackLayout between a local section and a bare server section, and they push the mode to the
 * remote task at once. Entering the path of an existing file loads the project off the UI thread
 * through populateAgents, which fills the agent combo and the shared wizard data. runPopulate
 * replays saved wizard data into the controls, and buildCommand turns that data into one update
 * command once the page is modified.
 */
package com.miterel.gui.scheduler.perspective.editors;

import com.miterel.core.SerializerException;
import com.miterel.core.engine.Agent;
import com.miterel.core.engine.Project;
import com.miterel.core.engine.ProjectSerializer;
import com.miterel.gui.commands.ICommand;
import com.miterel.gui.components.DefaultPathComposite;
import com.miterel.gui.components.FilePathComposite;
import com.miterel.gui.components.NewFormPropertiesComposite;
import com.miterel.gui.components.NewPropertiesComposite;
import com.miterel.gui.components.OptionsComposite;
import com.miterel.gui.components.PropStyle;
import com.miterel.gui.scheduler.perspective.Activator;
import com.miterel.gui.scheduler.perspective.commands.CmdUpdateProjectAndAgent;
import com.miterel.gui.server.core.ifaces.IAgentTask;
import com.miterel.gui.utils.NamedItemLabelProvider;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class AgentTaskEditorPageProject extends AgentEditorFormPage{
	
	/**
	 * Option keys given to addOption; the selection listener compares e.data against these same
	 * String objects with ==.
	 */
	private static final String SERVER="server";
	private static final String LOCAL="local";

	private OptionsComposite optionsComposite;
	
	private Composite sectionLocal;
	private Composite sectionServer;
	/**
	 * Parent of both sections; its StackLayout shows only topControl, so switching modes means
	 * setting topControl and calling layout.
	 */
	private Composite container;
	private StackLayout containerLayout;
	private DefaultPathComposite filePathComposite;

	/**
	 * Its input is the Agent array of the loaded project, labelled by NamedItemLabelProvider.
	 */
	private ComboViewer agentsViewer;
	
	public AgentTaskEditorPageProject(FormEditor editor, WizardData data) {
		super(editor, "project",  "Agent", data);		
	}

	@Override
	protected void createContent(Composite parent) {
		// Two equal columns; the mode section spans both and the stacked container sits below it.
		parent.setLayout(new GridLayout(2,true));

		Section section = toolkit.createSection(parent, Section.DESCRIPTION|Section.TITLE_BAR);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		section.setLayoutData(data);
		section.setDescription("Select project location");
		section.setText("Mode");
		Composite sectionClient = toolkit.createComposite(section);
		sectionClient.setLayout(new FillLayout());
		section.setClient(sectionClient);
		optionsComposite = new OptionsComposite(sectionClient, SWT.NONE, 2);
		optionsComposite.setStretchToWidth(true);
		optionsComposite.addOption("Local files","Run agent from local project file.", LOCAL);
		optionsComposite.addOption("Server","Run agent from project located on the server.", SERVER);
		optionsComposite.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// The mode change goes to the remote agent task immediately rather than through
				// buildCommand. A RemoteException is handed to the server service, and the page
				// switches anyway.
				if(e.data==LOCAL){
					containerLayout.topControl = sectionLocal;
					getWizardData().projectMode = IAgentTask.MODE_FILE;
				}
				else if(e.data==SERVER){
					containerLayout.topControl = sectionServer;
					getWizardData().projectMode = IAgentTask.MODE_SERVER;
				}
				AgentTaskEditorInput input= (AgentTaskEditorInput) getEditorInput();
				IAgentTask agentTask = input.getAgentTask();
				try {
					agentTask.setMode(getWizardData().projectMode);
				} catch (RemoteException e1) {
					Activator.getServerSevice().failedToExecuteServerMethod(e1, getWizardData().server);
				}
				// Without layout the StackLayout keeps showing the old top control; reflow then
				// resizes the form to the newly shown section.
				container.layout();
				managedForm.reflow(true);
			}			
		});
		
		container = toolkit.createComposite(parent);
		containerLayout = new StackLayout();
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		container.setLayout(containerLayout);

		// Both sections are built up front; neither shows until a mode is chosen or runPopulate
		// sets topControl.
		sectionLocal = createLocalProjectSection(managedForm, toolkit, container);
		sectionServer = createServerProjectSection(managedForm, toolkit, container);
	}
	
	/**
	 * Holds only a title and a description; no controls for picking a server project are created.
	 */
	private Composite createServerProjectSection(IManagedForm form, FormToolkit toolkit, Composite parent) {
		final Section section = toolkit.createSection(parent, Section.DESCRIPTION|Section.TITLE_BAR);
		section.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		section.setDescription("Select project on server");
		section.setText("Agent");
		return section;
	}
	
	protected Composite createLocalProjectSection(IManagedForm form, FormToolkit toolkit, Composite parent) {

		AgentTaskEditorInput input= (AgentTaskEditorInput) getEditorInput();
		IAgentTask agentTask = input.getAgentTask();
		
		
		final Section section = toolkit.createSection(parent, Section.DESCRIPTION|Section.TITLE_BAR);
		section.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		section.setDescription("Select project location");
		section.setText("Agent");
		Composite sectionClient = toolkit.createComposite(section);
		sectionClient.setLayout(new FillLayout());
		section.setClient(sectionClient);
		// One column of labelled rows: the .zws file path, then the agent combo.
		NewFormPropertiesComposite propsComposite = new NewFormPropertiesComposite(sectionClient ,toolkit);
		propsComposite.beginColumns(1,1);

		filePathComposite = propsComposite.createControl("File:", new NewPropertiesComposite.CreatorCallback<FilePathComposite>(){
			public FilePathComposite create(Composite parent) {
				return new FilePathComposite(parent, new String[]{"*.zws"});
			}
		}, PropStyle.DEFAULT_TEXT_STYLE).get();
		
		agentsViewer = propsComposite.createComboViewer("Agent:", SWT.BORDER).get();
		agentsViewer.setContentProvider(ArrayContentProvider.getInstance());
		agentsViewer.setLabelProvider(NamedItemLabelProvider.getInstance());
		agentsViewer.addSelectionChangedListener(new ISelectionChangedListener(){
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// populating, from the base page, makes this listener ignore values set while the
				// page is filled from wizard data.
				if(populating) return;
				ISelection selection = event.getSelection();
				if(!selection.isEmpty()){
					Agent agent = (Agent) ((StructuredSelection)selection).getFirstElement();
					// wizardDataChanged fires only when the id differs, so reselecting the same
					// agent leaves the page unmodified; an empty selection clears name and id
					// without notifying.
					boolean changed = !agent.getId().equals(getWizardData().agentId);
					getWizardData().agentName = agent.getName();
					getWizardData().agentId = agent.getId();
					if(changed) wizardDataChanged();
				}else{
					getWizardData().agentName = null;
					getWizardData().agentId = null;
				}
			}			
		});
		
		filePathComposite.addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent e) {
				// Only a path naming an existing file starts a load, so partial typing does
				// nothing. The null agent id lets a project with exactly one agent have it picked
				// automatically.
				if(populating) return;
				String fileName = filePathComposite.getText();
				if(new File(fileName).isFile()){
					populateAgents(fileName, null);
					wizardDataChanged();
				}
			}		
		});

		return section;
	}
	
	/**
	 * Loads the project inside runInForm with an indeterminate monitor and stores its file name
	 * and id in the wizard data. The agent list is then handed to the UI thread, since the combo
	 * may only be touched there. agentId names the agent to preselect. A SerializerException shows
	 * an error dialog and leaves the wizard data as it was, because the writes come after the
	 * load.
	 */
	protected void populateAgents(final String fileName, final String agentId){
		runInForm(new IRunnableWithProgress(){
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					monitor.beginTask("Loading project ...", IProgressMonitor.UNKNOWN);				
					final Project prj = new ProjectSerializer().load(fileName);
					getWizardData().projectFileName = fileName;
					getWizardData().projectId = prj.getId();
					Display.getDefault().asyncExec(new Runnable(){
						public void run() {
							Agent[] allAgents = prj.getAllAgents();
							agentsViewer.setInput(allAgents);
							// Ids are matched ignoring case, so a stored "A1" selects agent "a1".
							// If nothing matches, no agent is selected and the stored id stays. A
							// sole agent is selected through the combo, whose listener then
							// records its name and id.
							if(agentId!=null){
								for (Agent agent : allAgents) {
									if(agent.getId().equalsIgnoreCase(agentId)){
										getWizardData().agentName = agent.getName();
										agentsViewer.setSelection(new StructuredSelection(agent));
									}
								}
							}else if(allAgents.length==1)
								agentsViewer.setSelection(new StructuredSelection(allAgents[0]));
							else{
								// With no agents or with several, the stored choice is cleared and
								// the user must pick.
								getWizardData().agentName = null;
								getWizardData().agentId = null;
							}
						}
					});
				} catch (SerializerException e) {
					Display.getDefault().asyncExec(new Runnable(){
						public void run() {
							MessageDialog.openError(managedForm.getForm().getShell(), "Error", "Failed to load project: "+fileName);							
						}
					});
				}finally{
					monitor.done();
				}
			};
		});
	};
	
	@Override
	protected void runPopulate() {
		// A mode other than file or server leaves topControl as it was.
		if(getWizardData().projectMode == IAgentTask.MODE_FILE){
			optionsComposite.selectItem(LOCAL);
			containerLayout.topControl = sectionLocal;
		}else if(getWizardData().projectMode == IAgentTask.MODE_SERVER){
			optionsComposite.selectItem(SERVER);
			containerLayout.topControl = sectionServer;
		}
		
		container.layout();
		// Setting the text fires the path's modify listener, which returns early while populating
		// is set. The next line loads the agents explicitly so that the saved agent id can be
		// preselected.
		filePathComposite.setText(getWizardData().projectFileName);
		populateAgents(getWizardData().projectFileName, getWizardData().agentId);
		managedForm.reflow(true);
	}
	
	@Override
	protected ICommand[] buildCommand() {
		// null means this page has nothing to send; otherwise one command carries the current
		// project id, file name, agent id and agent name.
		if(modified==false) return null;
		CmdUpdateProjectAndAgent cmd  = new CmdUpdateProjectAndAgent(getWizardData().server, getWizardData().agentTask);
		cmd.setAgentId(getWizardData().agentId);
		cmd.setAgentName(getWizardData().agentName);
		cmd.setProjectId(getWizardData().projectId);
		cmd.setProjectFileName(getWizardData().projectFileName);
		return new ICommand[]{cmd};
	}
	
}
