/*
 * Builds a wizard page where the user picks a project and one of its agents, either by loading a
 * project file or by choosing an agent in the workspace project tree. The choice is recorded in
 * the shared WizardData. Switching tabs sets taskMode and recomputes the project and agent fields
 * for that tab. Each viewer's selection listener writes those fields and calls wizardDataChanged,
 * and isPageComplete reads them. File loading runs on a background thread that hands UI work back
 * to the display thread, while workspace loading is tracked through a workspace listener. Both
 * tabs get their progress row from createProgress, which stores its widgets in TabComposite fields
 * that the listeners later toggle.
 */
package com.miterel.gui.scheduler.perspective.wizards;

import com.lyubin.commons.security.Feature;
import com.lyubin.commons.security.FeatureMiteRelEdition;
import com.miterel.commons.utils.INamedItem;
import com.miterel.core.SerializerException;
import com.miterel.core.engine.Agent;
import com.miterel.core.engine.IProjectItem;
import com.miterel.core.engine.Project;
import com.miterel.core.engine.ProjectFolder;
import com.miterel.core.engine.ProjectSerializer;
import com.miterel.gui.components.DefaultPathComposite;
import com.miterel.gui.components.FilePathComposite;
import com.miterel.gui.components.NewPropertiesComposite;
import com.miterel.gui.components.PropStyle;
import com.miterel.gui.scheduler.perspective.ImageResource;
import com.miterel.gui.server.core.ifaces.IAgentTask;
import com.miterel.gui.utils.NamedItemLabelProvider;
import com.miterel.gui.wizard.MyWizardPage;
import com.miterel.gui.workspace.IWorkspaceFolder;
import com.miterel.gui.workspace.IWorkspaceManager;
import com.miterel.gui.workspace.IWorkspaceProject;
import com.miterel.gui.workspace.IWorkspaceProjectItem;
import com.miterel.gui.workspace.WorkspaceAdapter;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 *
 * Wizard page to select the project and agent to schedule
 *
 */
public class WP_SelectProjectAndAgent extends MyWizardPage {

    /**
     * Tab items are kept so the tab-folder listener can tell by identity which tab is selected;
     * tabWorkspace and tabServer stay null when their tab is not created.
     */
    private TabItem tabFile;
    private TabItem tabServer;
    private TabItem tabWorkspace;
    /**
     * Tree of workspace folders, projects and agents; updateWizardDataForWorkspaceMode reads its
     * selection.
     */
    private TreeViewer workspaceViewer;
    /**
     * Path field and agent combo of the File tab; updateWizardDataForFileMode reads the combo
     * selection.
     */
    private DefaultPathComposite filePathComposite;
    private ComboViewer agentsViewer;

    /**
     * Tree content provider in which a workspace project or a Project expands straight to its
     * agents through getAllAgents, while folders expand to their own children.
     */
    class WorkspaceContentProvider implements IStructuredContentProvider, ITreeContentProvider {

        private IWorkspaceManager service;

        public WorkspaceContentProvider() {
            // Looked up once per provider; getParent needs it to map a Project back to its
            // workspace entry.
            service = PlatformUI.getWorkbench().getService(IWorkspaceManager.class);
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

        @Override
        public void dispose() {
        }

        @Override
        public Object[] getElements(Object inputElement) {
            // The roots are the children of the viewer input, so the object returned by
            // getProjectTree is itself never shown.
            return getChildren(inputElement);
        }

        @Override
        public Object getParent(Object element) {
            if (element instanceof IProjectItem) {
                return ((IProjectItem) element).getParent();
            }
            if (element instanceof IWorkspaceProjectItem) {
                return ((IWorkspaceProjectItem) element).getParent();
            }
            if (element instanceof Project) {
                // A Project has no parent link of its own, so its workspace wrapper is found
                // through the manager; if none is found, null is returned and the element is
                // treated as a root.
                IWorkspaceProject project = service.findWorkspaceProject((Project) element);
                return (project == null) ? null : project.getParent();
            }
            return null;
        }

        @Override
        public Object[] getChildren(Object parentElement) {
            if (parentElement instanceof Project) {
                return ((Project) parentElement).getAllAgents();
            }
            if (parentElement instanceof ProjectFolder) {
                return ((ProjectFolder) parentElement).getChildren();
            }
            if (parentElement instanceof IWorkspaceFolder) {
                return ((IWorkspaceFolder) parentElement).getChildren();
            }
            // A workspace project whose Project is not loaded yet (getProject returns null) falls
            // through to the empty array.
            if (parentElement instanceof IWorkspaceProject) {
                Project project = ((IWorkspaceProject) parentElement).getProject();
                if (project != null) {
                    return project.getAllAgents();
                }
            }
            return new Object[0];
        }

        @Override
        public boolean hasChildren(Object element) {
            if (element instanceof IWorkspaceFolder) {
                return ((IWorkspaceFolder) element).hasChildren();
            }
            // This is true even before the project is loaded, so the expand arrow always appears;
            // expanding an unloaded project yields no children.
            if (element instanceof IWorkspaceProject) {
                return true;
            }
            if (element instanceof ProjectFolder) {
                return ((ProjectFolder) element).hasChildren();
            }
            // Agents and any other element are leaves.
            return false;
        }
    }

    /**
     * Plain composite that owns the progress widgets created by createProgress; the listeners of
     * both tabs reach those widgets through these fields.
     */
    private class TabComposite extends Composite {

        /**
         * The progress indicator
         */
        private ProgressIndicator fProgressIndicator;
        /**
         * Tool bar holding the stop button
         */
        private ToolBar fToolBar;
        /**
         * Stop button
         */
        private ToolItem fStopButton;
        /**
         * Set when the stop button is pressed.
         */
        private boolean cancelled;
        private Composite progressContainer;
        private Label fLabel;

        public TabComposite(Composite parent) {
            super(parent, SWT.NONE);
        }
    }

    /**
     * data is the wizard-wide WizardData that this page fills in and the other pages share.
     */
    protected WP_SelectProjectAndAgent(WizardData data) {
        super("SelectAgentAndProject", data);
        setTitle("Agent");
        setDescription("Select project and Agent to schedule.");
    }

    @Override
    public void createControl(Composite parent) {
        Composite root = new Composite(parent, SWT.NONE);
        root.setLayout(new GridLayout());

        // folder
        final TabFolder folder = new TabFolder(root, SWT.TOP);
        folder.setLayoutData(new GridData(GridData.FILL_BOTH));

        //file
        tabFile = new TabItem(folder, SWT.NONE);
        // The File tab is always created first, so it is the tab selected when the page opens.
        tabFile.setControl(createFileComposite(folder));
        tabFile.setText("File");

        //workspace
        IWorkspaceManager service = PlatformUI.getWorkbench().getService(IWorkspaceManager.class);
        // The Workspace tab is added only when the workbench provides an IWorkspaceManager;
        // otherwise tabWorkspace stays null.
        if (service != null) {
            tabWorkspace = new TabItem(folder, SWT.NONE);
            tabWorkspace.setControl(createWorkspaceComposite(service, folder));
            tabWorkspace.setText("Workspace");
        }

        //server
        FeatureMiteRelEdition fe = (FeatureMiteRelEdition) (Object) Feature.getFeature(FeatureMiteRelEdition.class);
        // The Server tab is added only when the edition feature value equals this string;
        // StringUtils.equals returns false for a null value instead of throwing.
        if (StringUtils.equals((String) fe.getValue(), "ws4ent")) {
            tabServer = new TabItem(folder, SWT.NONE);
            tabServer.setControl(createServerComposite(folder));
            tabServer.setText("Server");
        }

        folder.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Compared by identity with the stored items; a tab that was never created is null
                // and never matches a real selection.
                TabItem[] selection = folder.getSelection();
                if (selection.length > 0) {
                    if (selection[0] == tabFile) {
                        // File and Workspace both set MODE_FILE; Server sets MODE_SERVER and leaves the
                        // project and agent fields as they are.
                        getWizardData().taskMode = IAgentTask.MODE_FILE;
                        // Switching tabs recomputes the fields from that tab's own selection so
                        // values from the other tab do not linger. For example, leaving Workspace
                        // with an agent selected and returning to File with an empty combo clears
                        // agentId, and the page becomes incomplete.
                        updateWizardDataForFileMode();
                    } else if (selection[0] == tabServer) {
                        getWizardData().taskMode = IAgentTask.MODE_SERVER;
                    } else if (selection[0] == tabWorkspace) {
                        getWizardData().taskMode = IAgentTask.MODE_FILE;
                        updateWizardDataForWorkspaceMode();
                    }
                    // Fires after every tab switch so the completion state is re-evaluated.
                    wizardDataChanged();
                }
            }
        });

        setControl(root);
    }

    private Control createServerComposite(TabFolder folder) {
        return null;
    }

    /**
     * Builds the Workspace tab: a tree viewer above a hidden progress row, plus a listener on the
     * manager that shows progress while projects load.
     */
    private TabComposite createWorkspaceComposite(IWorkspaceManager service, Composite parent) {
        final TabComposite container = new TabComposite(parent);
        container.setLayout(new GridLayout());

        Composite viewerComposite = new Composite(container, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        viewerComposite.setLayout(layout);
        viewerComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

        workspaceViewer = new TreeViewer(viewerComposite);
        workspaceViewer.setContentProvider(new WorkspaceContentProvider());
        workspaceViewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                // Names come from INamedItem; other elements fall back to the default
                // LabelProvider text.
                if (element instanceof INamedItem) {
                    return ((INamedItem) element).getName();
                }
                return super.getText(element);
            }

            @Override
            public Image getImage(Object element) {
                // The model Project and its workspace wrapper get the same icon, so loaded and
                // unloaded projects look alike.
                if (element instanceof Project || element instanceof IWorkspaceProject) {
                    return ImageResource.getImage("PROJECT");
                }
                if (element instanceof Agent) {
                    return ImageResource.getImage("AGENT");
                }
                if (element instanceof ProjectFolder || element instanceof IWorkspaceFolder) {
                    return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
                }
                return super.getImage(element);
            }
        });
        // The input is the manager's project tree; getElements turns its children into the roots.
        workspaceViewer.setInput(service.getProjectTree());
        workspaceViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));

        workspaceViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // Every selection change rewrites the wizard data, including selecting a folder or
                // project; anything other than an agent clears it.
                updateWizardDataForWorkspaceMode();
                wizardDataChanged();
            }
        });

        createProgress(container);
        // Created hidden; it is shown only while at least one project is loading.
        container.progressContainer.setVisible(false);

        final WorkspaceAdapter listener = new WorkspaceAdapter() {

            // Counts loads in flight so the progress row hides only when the last one finishes.
            // For example, two starts and one finish leave 1, and the bar keeps running.
            int numberOfConcurrentLoadings = 0;

            @Override
            public void projectLoading(IWorkspaceManager manager, final IWorkspaceProject workspaceProject, boolean loading) {

                // Locks on the container so start and finish events update the counter and the
                // progress widgets one at a time.
                synchronized (container) {
                    if (loading) {
                        container.progressContainer.setVisible(true);
                        container.fStopButton.setEnabled(true);
                        container.fProgressIndicator.beginAnimatedTask();
                        numberOfConcurrentLoadings++;
                    } else {
                        // The refresh is posted to the display thread; once loaded the project has
                        // agents, and expanding it one level shows them.
                        Display.getDefault().asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                workspaceViewer.refresh();
                                workspaceViewer.expandToLevel(workspaceProject, 1);
                            }
                        });

                        numberOfConcurrentLoadings--;
                        if (numberOfConcurrentLoadings == 0) {
                            container.fProgressIndicator.done();
                            container.fStopButton.setEnabled(false);
                            container.progressContainer.setVisible(false);
                        }
                    }
                }
            }

        };

        // Stays registered for the life of the wizard shell and is removed when the shell is
        // disposed, along with the progress widgets it touches.
        service.addWorkspaceListener(listener);

        getContainer().getShell().addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                service.removeWorkspaceListener(listener);
            }
        });

        return container;
    }

    /**
     * Builds the File tab: a project file chooser and an agent combo. When the path names an
     * existing file, the project is loaded on a background thread and its agents fill the combo.
     */
    private Control createFileComposite(Composite parent) {

        final TabComposite container = new TabComposite(parent);
        container.setLayout(new GridLayout());

        NewPropertiesComposite properties = new NewPropertiesComposite(container);
        properties.setLayoutData(new GridData(GridData.FILL_BOTH));
        properties.beginColumns(1, 1);

        filePathComposite
                = properties.createControl("File:", new NewPropertiesComposite.CreatorCallback<FilePathComposite>() {

                    @Override
                    public FilePathComposite create(Composite parent) {
                        // The extension filter handed to FilePathComposite limits it to *.zws
                        // files.
                        return new FilePathComposite(parent, new String[]{"*.zws"});
                    }
                }, PropStyle.DEFAULT_TEXT_STYLE).get();

        agentsViewer = properties.createComboViewer("Agent:", SWT.BORDER).get();
        agentsViewer.setContentProvider(ArrayContentProvider.getInstance());
        agentsViewer.setLabelProvider(NamedItemLabelProvider.getInstance());
        agentsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                ISelection selection = event.getSelection();
                // An empty selection, such as after new input, leaves the previously recorded
                // agent in the wizard data.
                if (!selection.isEmpty()) {
                    // The combo input is always the Agent array from getAllAgents, so this cast
                    // holds.
                    Agent agent = (Agent) ((StructuredSelection) selection).getFirstElement();
                    getWizardData().agentName = agent.getName();
                    getWizardData().agentId = agent.getId();
                    wizardDataChanged();
                }
            }
        });

        createProgress(container);
        container.progressContainer.setVisible(false);

        filePathComposite.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                final String fileName = filePathComposite.getText();
                // Runs on every text change. Paths that name no file, such as a partly typed name,
                // are ignored, and the previous project and agent data are kept.
                if (new File(fileName).isFile()) {
                    // Loads off the UI thread so the dialog stays responsive; all widget work is
                    // passed back through Display.
                    Thread th = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // syncExec makes the progress row visible before loading starts.
                            Display.getDefault().syncExec(new Runnable() {
                                @Override
                                public void run() {
                                    container.progressContainer.setVisible(true);
                                    container.fStopButton.setEnabled(true);
                                    container.fProgressIndicator.beginAnimatedTask();
                                }
                            });
                            try {
                                final Project prj = new ProjectSerializer().load(fileName);
                                // The wizard data is written from this worker thread, before the
                                // agent list is shown.
                                getWizardData().project = prj;
                                getWizardData().projectFile = fileName;
                                getWizardData().projectId = prj.getId();

                                Display.getDefault().asyncExec(new Runnable() {
                                    @Override
                                    public void run() {
                                        Agent[] agents = prj.getAllAgents();
                                        agentsViewer.setInput(agents);
                                        // With exactly one agent, it is selected and recorded
                                        // automatically; with several, the agent of the project
                                        // before is forgotten until the user picks one in the
                                        // combo, and its selection listener records it.
                                        if (agents.length == 1) {
                                            Agent agent = agents[0];
                                            agentsViewer.setSelection(new StructuredSelection(agent));
                                            getWizardData().agentName = agent.getName();
                                            getWizardData().agentId = agent.getId();
                                            wizardDataChanged();
                                        } else {
                                            getWizardData().agentName = null;
                                            getWizardData().agentId = null;
                                            wizardDataChanged();
                                        }
                                    }
                                });

                            } catch (final SerializerException ex) {
                                // On a load failure the path field is cleared and an error dialog
                                // is shown on the display thread.
                                Display.getDefault().asyncExec(new Runnable() {
                                    @Override
                                    public void run() {
                                        filePathComposite.setText("");
                                        MessageDialog.openError(getShell(), "Error", "Failed to load project: " + fileName);
                                    }
                                });
                            }

                            // Runs after either outcome of the load, so the progress row is hidden
                            // again; syncExec waits for that before the thread ends.
                            Display.getDefault().syncExec(new Runnable() {
                                @Override
                                public void run() {
                                    container.fProgressIndicator.done();
                                    container.fStopButton.setEnabled(false);
                                    container.progressContainer.setVisible(false);
                                }
                            });

                        }
                    });
                    th.start();
                }
            }
        });

        return container;
    }

    /**
     * Builds the progress row: a label spanning both columns over an animated indicator and a stop
     * button. The widgets are stored in the TabComposite fields that the loading code toggles.
     */
    private void createProgress(final TabComposite parent) {
        parent.progressContainer = new Composite(parent, SWT.NONE);
        // Two columns: the indicator stretches in the first, and the toolbar with the stop button
        // keeps its natural size in the second.
        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        parent.progressContainer.setLayout(layout);

        parent.fLabel = new Label(parent.progressContainer, SWT.NONE);
        parent.fLabel.setText("Loading the project ...");
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        parent.fLabel.setLayoutData(data);

        parent.fProgressIndicator = new ProgressIndicator(parent.progressContainer);

        GridData data1 = new GridData();
        data1.horizontalAlignment = GridData.FILL;
        data1.grabExcessHorizontalSpace = true;
        data1.grabExcessVerticalSpace = false;
        data1.verticalAlignment = GridData.CENTER;
        data1.heightHint = SWT.DEFAULT;
        parent.fProgressIndicator.setLayoutData(data1);

        parent.fToolBar = new ToolBar(parent.progressContainer, SWT.FLAT);
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = false;
        gd.grabExcessVerticalSpace = false;
        gd.verticalAlignment = GridData.CENTER;
        parent.fToolBar.setLayoutData(gd);

        parent.fStopButton = new ToolItem(parent.fToolBar, SWT.PUSH);
        parent.fStopButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Pressing stop disables the button and sets cancelled on the owning TabComposite.
                if (parent.fStopButton != null) {
                    parent.fStopButton.setEnabled(false);
                    parent.cancelled = true;
                }
            }
        });
        // A Cursor is an operating system resource, so it is disposed together with the stop
        // button.
        final Cursor arrowCursor = new Cursor(parent.getDisplay(), SWT.CURSOR_ARROW);
        parent.fToolBar.setCursor(arrowCursor);
        parent.fStopButton.setImage(ImageResource.getImage("IMG_STOP"));
        parent.fStopButton.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                arrowCursor.dispose();
            }
        });
        // Disabled until a load starts.
        parent.fStopButton.setEnabled(false);
        parent.fStopButton.setToolTipText(JFaceResources.getString("ProgressMonitorPart.cancelToolTip"));

        parent.progressContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    @Override
    public WizardData getWizardData() {
        // The cast holds because the constructor passes a WizardData to the superclass.
        return (WizardData) super.getWizardData();
    }

    @Override
    public boolean isPageComplete() {
        // Complete once both a project id and an agent id are recorded; agentName and projectFile
        // are not checked.
        return (getWizardData().projectId != null && getWizardData().agentId != null);
    }

    protected void updateWizardDataForWorkspaceMode() {
        // Only the first selected element counts.
        StructuredSelection selection = (StructuredSelection) workspaceViewer.getSelection();
        if (!selection.isEmpty() && selection.getFirstElement() instanceof Agent) {
            Agent agent = (Agent) selection.getFirstElement();
            // The project file and id come from the agent's owning project, so selecting an agent
            // alone fills all four fields.
            getWizardData().projectFile = agent.getProject().getCurrentProjectPath();
            getWizardData().projectId = agent.getProject().getId();
            getWizardData().agentName = agent.getName();
            getWizardData().agentId = agent.getId();
        } else {
            // All four fields are cleared when no agent is selected, which makes the page
            // incomplete.
            getWizardData().projectFile = null;
            getWizardData().projectId = null;
            getWizardData().agentName = null;
            getWizardData().agentId = null;
        }
    }

    protected void updateWizardDataForFileMode() {
        // getFirstElement is null when the combo has no selection; the null checks below handle
        // that.
        Agent agent = (Agent) ((StructuredSelection) agentsViewer.getSelection()).getFirstElement();
        // Taken from the last loaded project, not from the current text in the path field.
        getWizardData().projectFile = (getWizardData().project == null) ? null : getWizardData().project.getCurrentProjectPath();
        getWizardData().projectId = (getWizardData().project == null) ? null : getWizardData().project.getId();
        getWizardData().agentName = (agent == null) ? null : agent.getName();
        getWizardData().agentId = (agent == null) ? null : agent.getId();
    }

}
