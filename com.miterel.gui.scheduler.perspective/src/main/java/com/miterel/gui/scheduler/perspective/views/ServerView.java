/*
 * Shows the configured scheduler servers as a tree with one synthetic root node, then servers,
 * their root groups, nested folders and agent tasks, and offers menu and toolbar actions to change
 * them. The content provider fetches children from the server service and over remote calls, and
 * the label provider renders each node by its type. Most edits run as commands through the
 * CommandQueueManager. The tree is refreshed when the server service calls the listener field,
 * which also drains pendingExpands, a map the actions fill to open folders after a change.
 * createPartControl must run makeActions before the menu, toolbar and updateActionsProperties
 * touch the action fields, and dispose unregisters the listener that createPartControl registered.
 */
package com.miterel.gui.scheduler.perspective.views;

import com.google.common.collect.Maps;
import com.miterel.commons.utils.INamedItem;
import com.miterel.commons.utils.NamedItemUtils;
import com.miterel.gui.commands.CommandQueueManager;
import com.miterel.gui.dialogs.MyWizardDialog;
import com.miterel.gui.scheduler.perspective.Activator;
import com.miterel.gui.scheduler.perspective.ImageResource;
import com.miterel.gui.scheduler.perspective.commands.CmdAddFolder;
import com.miterel.gui.scheduler.perspective.commands.CmdRemoveAgentTask;
import com.miterel.gui.scheduler.perspective.commands.CmdRemoveFolder;
import com.miterel.gui.scheduler.perspective.commands.CmdRenameTaskOrGroup;
import com.miterel.gui.scheduler.perspective.editors.AgentTaskEditorInput;
import com.miterel.gui.scheduler.perspective.service.IMiteRelServerService;
import com.miterel.gui.scheduler.perspective.service.ServerInfo;
import com.miterel.gui.scheduler.perspective.service.ServerServiceAdapter;
import com.miterel.gui.scheduler.perspective.wizards.Wiz_ScheduleTask;
import com.miterel.gui.server.core.ifaces.IAgentTask;
import com.miterel.gui.server.core.ifaces.IGroup;
import com.miterel.gui.server.core.ifaces.IGroupItem;
import com.miterel.gui.server.core.ifaces.ITask;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;
import com.miterel.gui.server.core.utils.SchedulerUtils;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.DrillDownAdapter;
import org.eclipse.ui.part.ViewPart;

public class ServerView extends ViewPart {

	/**
	 * Identifier of this view, equal to the class's fully qualified name.
	 */
	public static final String ID = "com.miterel.gui.scheduler.perspective.views.ServerView"; //$NON-NLS-1$

	/**
	 * Created in createPartControl; every action, listener callback and helper here dereferences
	 * it, so none of them may run before the part control exists.
	 */
	private TreeViewer viewer;
	private DrillDownAdapter drillDownAdapter;
	/**
	 * Built in makeActions and run directly by the double-click listener.
	 */
	private Action doubleClickAction;

	/**
	 * Maps the view site to the single root node, the root to the server list from the server
	 * service, a connected server to its configuration's root groups, and a group to its items;
	 * any other node has no children. A Throwable from a remote call is printed and the node shows
	 * as empty rather than breaking the viewer.
	 */
	class ViewContentProvider implements IStructuredContentProvider, ITreeContentProvider {

		/**
		 * Index from task id to the agent task object last returned by getChildren, so a state
		 * notification that carries only an id can update the matching tree item; a later fetch of
		 * the same id replaces the entry, and entries are dropped only when the input changes.
		 */
		private Map<String, IAgentTask> id2task = Maps.newHashMap();

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			// Task objects fetched for the old input no longer belong to the tree.
			id2task.clear();
		}

		public void dispose() {
		}

		public Object[] getElements(Object parent) {
			// createPartControl sets the view site as input, so the top level is the single root
			// node.
			if (parent.equals(getViewSite())) {
				return new Object[] { root };
			}
			return getChildren(parent);
		}

		/**
		 * Only group items know their parent; root, servers and other objects report none, and a
		 * failing remote getParent call also yields null.
		 */
		public Object getParent(Object child) {
			try {
				if(!(child instanceof IGroupItem)){
					return null;
				}
				return ((IGroupItem) child).getParent();
			} catch (Throwable t) {
				t.printStackTrace();
				return null;
			}
		}

		public Object[] getChildren(Object parent) {
			// Compared by identity with the synthetic root instance.
			if (parent == root) {
				return Activator.getServerSevice().getServers();
			}

			try {
				if (parent instanceof ServerInfo) {
					ServerInfo si = (ServerInfo) parent;
					IMiteRelServer srv = si.getSrv();
					// An unconnected server has no children yet; expanding it starts the
					// connection in the tree listener of createPartControl.
					if (srv == null)
						return EMPTY_OBJECTS;
					return srv.getConfiguration().getRootGroups();
				}
				if (parent instanceof IGroup) {
					IGroup group = (IGroup) parent;
					// Remote call; each expansion of a group also refreshes id2task for the agent
					// tasks it contains.
					IGroupItem[] items = group.getItems();
					// remember agent tasks by id so state changes can update their labels
					for (IGroupItem item : items) {
						if (item instanceof IAgentTask) {
							IAgentTask at = (IAgentTask) item;
							id2task.put(at.getTaskId(), at);
						}
					}
					return items;
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
			return EMPTY_OBJECTS;
		}

		/**
		 * Server entries always report children so the expand arrow shows before connecting, since
		 * expanding is what triggers the connection. For any other node the children are fetched
		 * in full, which for a group means a remote call.
		 */
		public boolean hasChildren(Object parent) {
			if (parent instanceof ServerInfo) {
				return true;
			}
			Object[] children = getChildren(parent);
			return children.length > 0;
		}
	}

	/**
	 * Labels and icons follow the node's type; the instanceof checks run in order and the first
	 * match wins, so an object matching several of these types gets the label of the earliest
	 * check.
	 */
	class ViewLabelProvider extends LabelProvider {

		public String getText(Object obj) {
			try {
				if(obj instanceof ServerInfo){
					ServerInfo info = (ServerInfo) obj;
					if(info.isConnected()){
						return info.getName()+" [" + info.getAddress()+ " - "+info.getHostName()+"]"; 
					}
					return info.getName()+" [" + info.getAddress() +"]" ;
				}
				if (obj instanceof INamedItem) {
					return ((INamedItem) obj).getName();
				}
				if (obj instanceof IAgentTask) {
					IAgentTask t = (IAgentTask) obj;
					String name = t.getName();
					// Only the running state adds a suffix: a running task named "Backup" reads
					// "Backup [running]".
					if(t.getState()==ITask.STATE_RUNNING) {
						name += " [running]";
					}
					return name;
				}
				if (obj instanceof IGroupItem) {
					return ((IGroupItem) obj).getName();
				}
			} catch (RemoteException re) {
				Activator.getServerSevice().failedToExecuteServerMethod(re, getCurrentServer(obj));
				return "";
			}
			// Reached by objects of none of the types above.
			return obj.toString();
		}

		/**
		 * The root gets a folder icon, servers and tasks get plugin images, groups choose by their
		 * type, and anything else gets the workbench's generic element icon.
		 */
		public Image getImage(Object obj) {
			String imageKey = ISharedImages.IMG_OBJ_ELEMENT;

			if (obj == root) {
				imageKey = ISharedImages.IMG_OBJ_FOLDER;
			} else if(obj instanceof ServerInfo){
				return ImageResource.getImage("OBJ_SERVER"); 
			}else if(obj instanceof IGroup){
				IGroup g = (IGroup) obj;
				try{
					// Regular groups show the workbench folder icon and scheduler groups a plugin
					// icon; any other type falls through to the generic element icon.
					switch (g.getType()) {
					case IGroup.GT_REGULAR:
						return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
					case IGroup.GT_SCHEDULER:
						return ImageResource.getImage("OBJ_SCHEDULER");
					default: //do nothing
					}
				} catch(RemoteException re){
					Activator.getServerSevice().failedToExecuteServerMethod(re, getCurrentServer(obj));
					// A group whose type cannot be read still shows a folder icon.
					imageKey = ISharedImages.IMG_OBJ_FOLDER;
				}
			}else if(obj instanceof ITask){
				return ImageResource.getImage("OBJ_TASK");
			}
			
			return PlatformUI.getWorkbench().getSharedImages().getImage(imageKey);
		}
	}

	/**
	 * With no overrides it keeps ViewerSorter's default order, which compares the label provider's
	 * text of sibling nodes.
	 */
	class NameSorter extends ViewerSorter {
	}

	/**
	 * The single synthetic top node; the content provider, label provider and fillContextMenu
	 * recognise it by identity.
	 */
	private INamedItem root = new INamedItem() {
		public String getName() {
			return "Servers";
		}

		public String getDescription() {
			return null;
		}
	};
	private IAction deleteTaskAction;
	private IAction runTaskAction;
	private IAction pauseTaskAction;
	private IAction stopTaskAction;
	private IAction addServerAction;
	private IAction removeServerAction;
	private IAction connectToServerAction;
	private IAction disconnectFromServerAction;
	private IAction makeFolderAction;
	private IAction deleteFolderAction;
	private IAction addTaskAction;
	private IAction renameAction;
	private IAction editTaskAction;


	/**
	 * Task id of the agent task under the most recently opened context menu, or null;
	 * onTaskStateChanged compares incoming ids with it to decide whether action enablement must be
	 * recomputed.
	 */
	private String selectedTaskId;
	
	/**
	 * Applies each queued expansion in insertion order and empties the queue. It is called from
	 * onServerConfigurationChanged, after the refresh, so a folder or task added through the
	 * command queue becomes visible. The lock on the map is the one addPendingExpand takes.
	 */
	protected void expandToPending(){
		synchronized (pendingExpands) {
			for(Entry<Object, Integer> pair: pendingExpands.entrySet()){
				viewer.expandToLevel(pair.getKey(), pair.getValue());
			}
			pendingExpands.clear();
		}
	}
	
	/**
	 * Returns the first selected tree item whose data is a server entry, or null when none is
	 * selected; the result depends only on the tree selection.
	 */
	public ServerInfo getCurrentServer(Object element){
		Tree tree = viewer.getTree();
		TreeItem[] s = tree.getSelection();
		
		for(TreeItem i: s){
			if(i.getData()==null)
				continue;
			if(i.getData() instanceof ServerInfo){
				return (ServerInfo) i.getData();
			}
		}
		
		return null;
	}
	
	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {
		// SWT.MULTI allows several nodes to be selected, but every action reads only the first
		// selected element.
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		drillDownAdapter = new DrillDownAdapter(viewer);
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
		viewer.setSorter(new NameSorter());
		viewer.setInput(getViewSite());
		// The same service instance is captured by the tree, selection and dispose logic below.
		final IMiteRelServerService serverSevice = Activator.getServerSevice();
		
		viewer.addTreeListener(new ITreeViewerListener(){

			@Override
			public void treeCollapsed(TreeExpansionEvent event) {
			}

			@Override
			public void treeExpanded(TreeExpansionEvent event) {
				// Expanding an unconnected server connects on a new thread so the UI thread does
				// not wait on the remote call. Synchronizing on the ServerInfo serialises attempts
				// for the same server, such as two quick expansions. On success the viewer work is
				// posted with asyncExec, because SWT widgets may only be touched on the display
				// thread.
				final Object element = event.getElement();
				if(element instanceof ServerInfo){
					final ServerInfo serverInfo = (ServerInfo) element;
					if(serverInfo.getSrv()==null){
						new Thread(new Runnable(){
							@Override
							public void run() {
								synchronized(serverInfo){
									if(serverSevice.connectToServer(serverInfo)){
										serverSevice.registerServer(serverInfo);
										Display.getDefault().asyncExec(new Runnable() {
											public void run(){
												viewer.refresh(serverInfo);
												// Expands the whole tree three levels below the
												// input, across all servers rather than only the one
												// just connected.
												viewer.expandToLevel(3);
											}
										});
									}
								}
							}
						}).start();
					}
				}
			}});
		
		// Every selection change is forwarded to the service with this view as source, and an
		// empty selection sends null; onServerSelected ignores events from this view, so the two
		// do not loop.
		viewer.addSelectionChangedListener(new ISelectionChangedListener(){
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection sel = (StructuredSelection)event.getSelection();
				
				if(sel.isEmpty())
					serverSevice.fireItemSelectedInView(null, ServerView.this);
				else 
					serverSevice.fireItemSelectedInView(sel.getFirstElement(), ServerView.this);
			}});
		
		// Paired with the removal in dispose; if the removal is skipped, the service keeps calling
		// into a disposed viewer.
		serverSevice.addServerListener(listener);
		
		// Opens the root so the server entries are visible.
		viewer.expandToLevel(2);
		
		
		// makeActions must come first: the steps after it read the action fields, and
		// updateActionsProperties dereferences every one of them.
		makeActions();
		hookContextMenu();
		hookDoubleClickAction();
		updateActionsProperties();
		contributeToActionBars();
	}

	@Override
	public void dispose() {
		final IMiteRelServerService serverSevice = Activator.getServerSevice();
		serverSevice.removeServerListener(listener);
		super.dispose();
	}

	private void hookContextMenu() {
		// With remove-all-when-shown the menu is rebuilt by fillContextMenu each time it opens, so
		// its entries follow the current selection. registerContextMenu lets other plug-ins
		// contribute, and the "additions" separators mark where those contributions go.
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				ServerView.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, viewer);
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
	}

	/**
	 * Picks the entries by the type of the first selected element. IAgentTask is tested before
	 * ITask, so agent tasks get the full set while other tasks only get Delete. selectedTaskId is
	 * reset on every opening and set only for agent tasks, and enablement is recomputed at the end
	 * so it reflects task and server state when the menu opens.
	 */
	private void fillContextMenu(IMenuManager manager) {
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		Object element = selection.getFirstElement();

		selectedTaskId = null;

		if (element instanceof IAgentTask) {
			manager.add(runTaskAction);
			manager.add(pauseTaskAction);
			manager.add(stopTaskAction);
			manager.add(new Separator("additions"));
			manager.add(editTaskAction);
			manager.add(new Separator("additions"));
			manager.add(renameAction);
			manager.add(new Separator("additions"));
			manager.add(deleteTaskAction);

			try {
				selectedTaskId = ((IAgentTask) element).getTaskId();
			} catch (RemoteException e) {
				// With no id, state notifications for this task will not recompute enablement.
				selectedTaskId = null;
			}
		} else if (element instanceof ITask) {
			manager.add(deleteTaskAction);
		} else if (element == root) {
			manager.add(addServerAction);
		} else if (element instanceof ServerInfo) {
			manager.add(addTaskAction);
			manager.add(new Separator("additions"));
			manager.add(connectToServerAction);
			manager.add(disconnectFromServerAction);
			manager.add(new Separator("additions"));
			manager.add(removeServerAction);
		} else if (element instanceof IGroup) {
			manager.add(addTaskAction);
			manager.add(new Separator("additions"));
			manager.add(renameAction);
			manager.add(new Separator("additions"));
			manager.add(makeFolderAction);
			manager.add(deleteFolderAction);
		}

		updateActionsProperties();

	}

	/**
	 * The toolbar always holds Connect and Disconnect, which updateActionsProperties enables from
	 * the selected server's connection state.
	 */
	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(connectToServerAction);
		manager.add(disconnectFromServerAction);
	}

	private void makeActions() {
		// Renames the selected agent task or group after asking for a name that is non-blank and
		// unique among the items of its parent. The rename runs as a CmdRenameTaskOrGroup on the
		// service's selected server through the command queue, not on the server found from the
		// tree node.
		renameAction = new Action() {
			@Override
			public void run() {
				Object selObj = ((StructuredSelection) viewer.getSelection()).getFirstElement();
				if (selObj != null) {
					try{ 
						if(selObj instanceof IAgentTask){
							final IGroupItem task = (IGroupItem) selObj;
							// Sibling names are read once before the dialog opens, and the
							// validator checks each entry against this snapshot.
							final Collection namedItems = SchedulerUtils.convertItemToNamed(task.getParent().getItems());
							IInputValidator validator = new IInputValidator() {
								public String isValid(String newText) {
									if (StringUtils.isBlank(newText))
										return "Enter the task name";
									if (!NamedItemUtils.isUniq(namedItems, newText))
										return "A task with this name already exists";
									return null;
								}
							};

							InputDialog inputDialog = new InputDialog(Activator.getShell(), "Rename Task", "Enter the name of the task:",
									task.getName(), validator);

							if (inputDialog.open() == Window.OK) {
								IMiteRelServer srv = Activator.getServerSevice().getSelectedServer().getSrv();
								CommandQueueManager.getInstance().addCommandAndProcess(
										new CmdRenameTaskOrGroup(srv, task, inputDialog.getValue()));
							}
						}
						if(selObj instanceof IGroup){
							final IGroupItem folder = (IGroupItem) selObj;
							final Collection namedItems = SchedulerUtils.convertItemToNamed(folder.getParent().getItems());
							IInputValidator validator = new IInputValidator() {
								public String isValid(String newText) {
									if (StringUtils.isBlank(newText))
										return "Enter the folder name";
									if (!NamedItemUtils.isUniq(namedItems, newText))
										return "A folder with this name already exists";
									return null;
								}
							};

							InputDialog inputDialog = new InputDialog(Activator.getShell(), "Rename Folder", "Enter the name of the folder:",
									folder.getName(), validator);

							if (inputDialog.open() == Window.OK) {
								IMiteRelServer srv = Activator.getServerSevice().getSelectedServer().getSrv();
								CommandQueueManager.getInstance().addCommandAndProcess(
										new CmdRenameTaskOrGroup(srv, folder, inputDialog.getValue()));
							}
						}
					} catch(RemoteException re){
						failedToRunRemoteMethod(re);
					}
				}
			}
		};
		renameAction.setText("Rename");
		
		// Connect and Disconnect act on the service's selected server, which the selection
		// listener keeps in step with the tree.
		connectToServerAction = new Action() {
			@Override
			public void run() {
				Activator.getServerSevice().connect(Activator.getServerSevice().getSelectedServer());
			}
		};
		connectToServerAction.setText("Connect");
		connectToServerAction.setImageDescriptor(ImageResource.getImageDescriptor("OBJ_CONNECT"));

		disconnectFromServerAction = new Action() {
			@Override
			public void run() {
				Activator.getServerSevice().disconnect(Activator.getServerSevice().getSelectedServer());
			}
		};
		disconnectFromServerAction.setText("Disconnect");
		disconnectFromServerAction.setImageDescriptor(ImageResource.getImageDescriptor("OBJ_DISCONNECT"));

		// After the wizard dialog's open call returns, the selected group is queued for a
		// one-level expand whatever the dialog's result; the expand happens on the next
		// configuration-change notification.
		addTaskAction = new Action() {
			@Override
			public void run() {
				new MyWizardDialog(Activator.getShell(), new Wiz_ScheduleTask()).open();
				addPendingExpand(Activator.getServerSevice().getSelectedGroup(), 1);
			}
		};
		addTaskAction.setText("Add Task");
		addTaskAction.setImageDescriptor(ImageResource.getImageDescriptor("schedule_task"));
		
		// Proposes a name from SchedulerUtils.genUniqName over the group's items with the base
		// "Folder", and rejects only blank names. On OK it queues CmdAddFolder on the selected
		// server and queues the group for expansion so the new folder shows after the
		// configuration change.
		makeFolderAction = new Action() {
			@Override
			public void run() {
				IGroup group = Activator.getServerSevice().getSelectedGroup();
				
				String folderName="";
				try {
					folderName = SchedulerUtils.genUniqName(group.getItems(), "Folder");
				} catch (RemoteException re) {
					failedToRunRemoteMethod(re);
					// Returning here keeps the dialog from opening with an empty proposal.
					return;
				}

				IInputValidator validator = new IInputValidator() {
					public String isValid(String newText) {
						if (StringUtils.isBlank(newText))
							return "Enter the folder name";

						return null;
					}
				};

				InputDialog inputDialog = new InputDialog(Activator.getShell(), "Add Folder", "Enter the name of the folder:",
						folderName, validator);

				if (inputDialog.open() == Window.OK) {
					IMiteRelServer srv = Activator.getServerSevice().getSelectedServer().getSrv();
					CommandQueueManager.getInstance().addCommandAndProcess(
							new CmdAddFolder(srv, group, inputDialog.getValue()));
					addPendingExpand(group, 1);
				}
			}
		};
		makeFolderAction.setText("Add Folder");

		// Asks for confirmation before queuing CmdRemoveFolder on the selected server. In
		// MessageFormat the doubled apostrophes produce literal quotes, so for a folder named
		// "Daily" the question reads "Are you sure you want to remove 'Daily' folder? ...".
		deleteFolderAction = new Action() {
			@Override
			public void run() {
				IGroup group = Activator.getServerSevice().getSelectedGroup();
				ServerInfo srvInfo = Activator.getServerSevice().getSelectedServer();
				
				try {
					if(MessageDialog.openQuestion(
							viewer.getControl().getShell(),
							"Remove Folder",
							MessageFormat.format("Are you sure you want to remove ''{0}'' folder? All tasks contained in the folder will be removed.", group.getName()))){
						CmdRemoveFolder cmdRemoveFolder = new CmdRemoveFolder(srvInfo.getSrv(), group);
						CommandQueueManager.getInstance().addCommandAndProcess(cmdRemoveFolder);
					}
				} catch (RemoteException re) {
					failedToRunRemoteMethod(re);
				}
			}
		};
		deleteFolderAction.setText("Delete Folder");
		deleteFolderAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ETOOL_DELETE));
		
		// Acts only on agent tasks and returns when no server is selected. After confirmation,
		// each open editor whose AgentTaskEditorInput refers to the same task id is closed without
		// a save prompt, and only then is the removal command queued. A PartInitException for one
		// editor is printed and the loop goes on, while a remote failure returns before any
		// command is queued.
		deleteTaskAction = new Action() {
			@Override
			public void run() {
				IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
				Object element = selection.getFirstElement();

				if (element instanceof IAgentTask) {
					ServerInfo srvInfo = Activator.getServerSevice().getSelectedServer();
					if (srvInfo == null) {
						return;
					}
					IAgentTask agentTask = (IAgentTask) element;
					
					try {
						String taskId = agentTask.getTaskId();
						
						if(!MessageDialog.openQuestion(
								viewer.getControl().getShell(),
								"Remove Task",
								MessageFormat.format("Are you sure you want to remove ''{0}'' task?", agentTask.getName()))){
							return;
						}
						
						IWorkbenchPage wp = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
						IEditorReference[] references = wp.getEditorReferences();
						for(IEditorReference r: references){
							try {
								IEditorInput input = r.getEditorInput();
								if(input instanceof AgentTaskEditorInput){
									AgentTaskEditorInput taskInput = (AgentTaskEditorInput) input;
									IAgentTask t = taskInput.getAgentTask();
									if(t.getTaskId().equals(taskId)){
										wp.closeEditor(r.getEditor(false), false);
									}
								}
							} catch (PartInitException e) {
								e.printStackTrace();
							}
						}
					} catch(RemoteException re){
						failedToRunRemoteMethod(re);
						return;
					}
					
					CmdRemoveAgentTask cmd = new CmdRemoveAgentTask(srvInfo.getSrv(), agentTask);
					CommandQueueManager.getInstance().addCommandAndProcess(cmd);
				}
			}
		};
		deleteTaskAction.setText("Delete");
		deleteTaskAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ETOOL_DELETE));
		
		// Opens the task editor by its id with an input pairing the selected server and the task;
		// a failure to open is only printed.
		editTaskAction = new Action() {
			@Override
			public void run() {
				IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
				Object element = selection.getFirstElement();

				if (element instanceof IAgentTask) {
					IAgentTask agentTask = (IAgentTask) element;
					
					IWorkbenchPage wp = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					try {
						wp.openEditor(
								new AgentTaskEditorInput(Activator.getServerSevice().getSelectedServer(), agentTask), 
								"com.miterel.gui.scheduler.perspective.editors.AgentTaskEditor");
					} catch (PartInitException e) {
						e.printStackTrace();
					}
					
				}
			}
		};
		editTaskAction.setText("Edit");

		// Start, Pause and Stop call the task owner's task manager directly instead of going
		// through the command queue.
		runTaskAction = new Action(){
			@Override
			public void run() {
				StructuredSelection sel = (StructuredSelection) viewer.getSelection();
				Object elem = sel.getFirstElement();
				
				if(elem instanceof ITask){
					ITask task = (ITask) elem;
					try{ 
						task.getOwner().getTaskManager().startTask(task);
					}catch(RemoteException re){
						failedToRunRemoteMethod(re);
					}
				}
			}
		};
		runTaskAction.setText("Start");
		runTaskAction.setImageDescriptor(ImageResource.getImageDescriptor("OBJ_START_TASK"));

		pauseTaskAction = new Action(){
			@Override
			public void run() {
				StructuredSelection sel = (StructuredSelection) viewer.getSelection();
				Object elem = sel.getFirstElement();
				
				if(elem instanceof ITask){
					ITask task = (ITask) elem;
					try{ 
						task.getOwner().getTaskManager().pauseTask(task);
					}catch(RemoteException re){
						failedToRunRemoteMethod(re);
					}
				}
			}
		};
		pauseTaskAction.setText("Pause");
		pauseTaskAction.setImageDescriptor(ImageResource.getImageDescriptor("OBJ_PAUSE_TASK"));
		
		stopTaskAction = new Action(){
			@Override
			public void run() {
				StructuredSelection sel = (StructuredSelection) viewer.getSelection();
				Object elem = sel.getFirstElement();
				
				if(elem instanceof ITask){
					ITask task = (ITask) elem;
					try{ 
						task.getOwner().getTaskManager().stopTask(task);
					}catch(RemoteException re){
						re.printStackTrace();
					}
				}
			}
		};
		stopTaskAction.setText("Stop");
		stopTaskAction.setImageDescriptor(ImageResource.getImageDescriptor("OBJ_STOP_TASK"));

		addServerAction = new Action() {
			@Override
			public void run() {
				addServer(Activator.getShell());
			}
		};
		addServerAction.setText("Add Server");
		addServerAction.setImageDescriptor(ImageResource.getImageDescriptor("OBJ_ADD_SERVER"));

		// Removes the first selected element only if it is a server entry; an empty selection or
		// any other node does nothing.
		removeServerAction = new Action() {
			@Override
			public void run() {
				StructuredSelection s = (StructuredSelection) viewer.getSelection();
				if (s.isEmpty())
					return;

				Object el = s.getFirstElement();
				if (el instanceof ServerInfo) {
					ServerInfo si = (ServerInfo) el;
					IMiteRelServerService serverSevice = Activator.getServerSevice();
					serverSevice.removeServer(si);
				}
			}
		};
		removeServerAction.setText("Remove Server");
		removeServerAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ETOOL_DELETE));

		// Only agent tasks respond, opening the same editor as Edit. The listener calls run
		// directly, so this works whatever the task's state, whereas the Edit menu entry is
		// enabled only for stopped tasks.
		doubleClickAction = new Action() {
			public void run() {
				IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
				Object obj = selection.getFirstElement();
				if(obj instanceof IAgentTask){
					IAgentTask agentTask = (IAgentTask) obj;

					IWorkbenchPage wp = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					try {
						wp.openEditor(
								new AgentTaskEditorInput(Activator.getServerSevice().getSelectedServer(), agentTask), 
								"com.miterel.gui.scheduler.perspective.editors.AgentTaskEditor");
					} catch (PartInitException e) {
						e.printStackTrace();
					}
				}
				
				
			}
		};
	}

	/**
	 * Queues an element to expand to the given depth on the next configuration change. Putting the
	 * same element again replaces its level but keeps its first position in the linked map.
	 */
	protected void addPendingExpand(Object element, Integer level) {
		synchronized(pendingExpands){
			pendingExpands.put(element, level);
		}
	}

	private void hookDoubleClickAction() {
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				doubleClickAction.run();
			}
		});
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	/**
	 * Enablement follows the first selected element. For an agent task, stopped enables Delete,
	 * Edit and Start, running enables Pause and Stop, and paused enables only Stop; for example a
	 * paused task ends with only Stop enabled. Any element that is not an agent task leaves all
	 * five task actions disabled. Connect and Disconnect are enabled only while a server node is
	 * selected, and then by the connected flag of the service's selected server.
	 */
	private void updateActionsProperties() {
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		Object element = selection.getFirstElement();

		boolean deleteTaskEnabled = false;
		boolean runTaskEnabled = false;
		boolean stopTaskEnabled = false;
		boolean pauseTaskEnabled = false;
		boolean editTaskEnabled = false;
		Boolean connected = null;
		final IMiteRelServerService serverSevice = Activator.getServerSevice();
		
		if (element != null) {
			if (element instanceof IAgentTask) {
				IAgentTask task = (IAgentTask) element;
				// Stays 0 when the state cannot be read, and the comparisons below use that value.
				int state = 0;
				try {
					state = task==null?0 : task.getState();
				} catch (RemoteException e) {
					serverSevice.failedToExecuteServerMethod(e, serverSevice.getSelectedServer());
				}
				deleteTaskEnabled = state==ITask.STATE_STOPPED;
				editTaskEnabled = state==ITask.STATE_STOPPED;
				runTaskEnabled = state==ITask.STATE_STOPPED;
				pauseTaskEnabled = state==ITask.STATE_RUNNING;
				stopTaskEnabled = state==ITask.STATE_RUNNING||state==ITask.STATE_PAUSED;
			} else if (element instanceof IGroup) {
				IGroup group = (IGroup) element;
				try {
					// Only regular groups can be deleted. Delete Folder keeps whatever value it
					// last had when the selection is not a group.
					deleteFolderAction.setEnabled(group.getType() == IGroup.GT_REGULAR);
				} catch (RemoteException re) {
					serverSevice.failedToExecuteServerMethod(re, serverSevice.getSelectedServer());
				}
			} else if (element instanceof ServerInfo) {
				ServerInfo srv = serverSevice.getSelectedServer();
				// A null value means the service has no selected server, and both connection
				// buttons are disabled below.
				connected = srv == null?null:srv.isConnected();
			} else {
				runTaskAction.setEnabled(false);
				pauseTaskAction.setEnabled(false);
				stopTaskAction.setEnabled(false);
				try {
					deleteTaskEnabled = element instanceof IGroup && ((IGroup) element).getParent() != null;
				} catch (RemoteException re) {
					serverSevice.failedToExecuteServerMethod(re, serverSevice.getSelectedServer());
				}
			}
		}
		
		if(connected==null){
			connectToServerAction.setEnabled(false);
			disconnectFromServerAction.setEnabled(false);
		} else {
			connectToServerAction.setEnabled(!connected);
			disconnectFromServerAction.setEnabled(connected);
		}
		
		deleteTaskAction.setEnabled(deleteTaskEnabled);
		runTaskAction.setEnabled(runTaskEnabled);
		pauseTaskAction.setEnabled(pauseTaskEnabled);
		stopTaskAction.setEnabled(stopTaskEnabled);
		editTaskAction.setEnabled(editTaskEnabled);
	}

	/**
	 * Shared empty result for nodes without children.
	 */
	private static final Object[] EMPTY_OBJECTS = new Object[0];
	/**
	 * Linked so queued expansions apply in insertion order; every access synchronizes on the map
	 * itself.
	 */
	private Map<Object, Integer> pendingExpands = Maps.newLinkedHashMap();
	
	/**
	 * Reacts to server service events by refreshing the affected part of the tree and recomputing
	 * enablement. The callbacks use the viewer directly with no switch to the display thread, so
	 * the service must deliver them on the UI thread.
	 */
	private ServerServiceAdapter listener = new ServerServiceAdapter() {
		public void onServerConfigurationChanged(IMiteRelServerService service, ServerInfo info) {
			viewer.refresh(info);
			// A null info also re-expands the tree two levels below the input.
			if(info==null) viewer.expandToLevel(2);
			
			expandToPending();
			
			ServerView.this.updateActionsProperties();
		};
		public void onConnectedToServer(ServerInfo info) {
			viewer.refresh(info);
			// Opens the server node and its root groups.
			viewer.expandToLevel(info, 2);
			
			ServerView.this.updateActionsProperties();
		}
		public void onFailedToConnect(ServerInfo info) {
			// Collapsing and refreshing from the root drops the server's children. Its expand
			// arrow stays, because hasChildren is always true for servers, so expanding it again
			// retries the connection.
			viewer.collapseToLevel(info, 1);
			viewer.refresh(root);
			
			ServerView.this.updateActionsProperties();
		}
		public void onDisconnectedFromServer(ServerInfo info) {
			viewer.collapseToLevel(info, 1);
			viewer.refresh(root);
			
			ServerView.this.updateActionsProperties();
		}
		public void onServerSelected(ServerInfo info, Object source) {
			// Selection made by this view is already shown, and setting it again would fire the
			// selection listener once more.
			if(source != ServerView.this){
				viewer.setSelection(info == null?new StructuredSelection():new StructuredSelection(info));
			}
			ServerView.this.updateActionsProperties();
		}
		
		@Override
		public void onTaskStateChanged(final ITask task, final String taskId){
			// Tasks whose group was never expanded are not in the index, and nothing is updated
			// for them. update with no property names refreshes only the item's label and icon,
			// not the tree's structure.
			IAgentTask at = ((ViewContentProvider)viewer.getContentProvider()).id2task.get(taskId);
			if(at != null)
				viewer.update(at, null);
			if(StringUtils.equals(taskId, selectedTaskId))
				ServerView.this.updateActionsProperties();
		}
	};
	
	/**
	 * Reports the failure against the service's selected server.
	 */
	private void failedToRunRemoteMethod(RemoteException e) {
		Activator.getServerSevice().failedToExecuteServerMethod(e, Activator.getServerSevice().getSelectedServer());
	}

	public static void addServer(Shell parentShell) {
		DlgAddServer dlg = new DlgAddServer(parentShell, "Add Server", "Enter the name and the address of MiteRel server",
				"Server", "127.0.0.1", new DlgAddServer.IInputValidator() {
					public String isValidName(String newText) {
						if (StringUtils.isBlank(newText))
							return "Enter the name";

						return null;
					}

					public String isValidAddrss(String newText) {
						if (StringUtils.isBlank(newText))
							return "Enter the address";

						return null;
					}
				});

		if (dlg.open() == Window.OK) {
			IMiteRelServerService serverSevice = Activator.getServerSevice();
			serverSevice.addServer(dlg.getServerNameValue(), dlg.getServerAddressValue());
		}
	}
}
