/*
 * Dialog that browses an FTP server as a lazily filled tree and returns the folder path the user
 * picks or types. Once the contents exist, setInput lists the client's current working directory
 * in the background. Expanding a folder lists it once and caches the children, and child2parent
 * records each entry's folder so that both listing and selection can rebuild a slash path. getPath
 * returns the path last selected or typed, starting from the constructor's value.
 */
package com.miterel.gui.scheduler.perspective.editors;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Maps;
import com.miterel.commons.utils.ArrayHelper;
import com.miterel.gui.components.NewPropertiesComposite;
import com.miterel.gui.components.PropStyle;
import com.miterel.gui.dialogs.MyTitleAreaDialog;
import com.miterel.gui.scheduler.perspective.ImageResource;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DlgFTPBrowser extends MyTitleAreaDialog {

	/**
	 * Shared empty result for folders not listed yet.
	 */
	private static final Object[] EMPTY = new Object[]{};
	/**
	 * Children per folder, filled on first expansion; a folder found here is never listed again.
	 */
	private Map<FTPFile, Object[]> cached = Maps.newHashMap(); 
	/**
	 * Links each listed entry to its folder; top-level entries have no link, which ends every path
	 * walk.
	 */
	private Map<FTPFile, FTPFile> child2parent = Maps.newHashMap();
	
	private FTPClient ftpClient;
	private String path;
	private TreeViewer tree;
	private Text txtPath;
	
	public DlgFTPBrowser(Shell shell, FTPClient ftpClient, String path) {
		super(shell);
		this.ftpClient  = ftpClient;
		this.path = path;
	}
	
	@Override
	protected void setShellStyle(int newShellStyle) {
		// Adds resizing to whatever style the base dialog asks for.
		super.setShellStyle(newShellStyle|SWT.RESIZE);
	}
	
	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);
		shell.setText("FTP Server");
	}
	
	public void create() {
		super.create();
		setTitle("FTP Server");
		setMessage("Select folder to store data.");
	}
	
	protected boolean needHint() {
		return false;
	}
	
	protected Control createMyDialogArea(Composite parent) {
		Composite mainComp = new Composite(parent, SWT.NONE);
		mainComp.setLayout(new GridLayout());

		NewPropertiesComposite propsComp = new NewPropertiesComposite(mainComp);
		propsComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		propsComp.beginColumns(1,2);
		
		tree = propsComp.createTreeViewer("FTP Tree:", SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL, new PropStyle().setFillVert(true).setFillHorz(true).setHeightHint(250)).get();		
		tree.setLabelProvider(new LabelProvider(){
			Image ifolder = ImageResource.getImage("OBJ_FOLDER");
			Image ifile = ImageResource.getImage("OBJ_FILE");
			
			@Override
			public String getText(Object element) {
				FTPFile file = (FTPFile)element;
				return file.getName();
			}
			
			@Override
			public Image getImage(Object element) {
				FTPFile file = (FTPFile)element;
				if(file.isDirectory())
					return ifolder;
				return ifile;
			}
		});
		// Children come only from cached, so the tree grows by one listing at a time.
		tree.setContentProvider(new ITreeContentProvider(){
			
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
			
			@Override
			public void dispose() {
			}
			
			@Override
			public boolean hasChildren(Object element) {
				// An unlisted directory reports children so that it shows an expand arrow; once
				// listed, an empty folder loses it.
				Object[] children = cached.get(element);
				if( children!=null)
					return children.length>0;
				FTPFile file = (FTPFile) element;
				if(file.isDirectory()==false){
					return false;
				}
				return true;
			}
			
			@Override
			public Object getParent(Object element) {
				return null;
			}
			
			@Override
			public Object[] getElements(Object inputElement) {
				// The input is the filtered top-level listing set by setInput.
				return (FTPFile[])inputElement;
			}
			
			@Override
			public Object[] getChildren(Object parentElement) {
				Object[] children = cached.get(parentElement);
				if( children!=null)
					return children;
				return EMPTY;
			}
		});
		tree.addTreeListener(new ITreeViewerListener(){
			@Override
			public void treeExpanded(TreeExpansionEvent event) {
				final FTPFile folder = (FTPFile) event.getElement();
				// Each folder is listed once; later expansions use the cache.
				if(cached.containsKey(folder)) return;
				
				if(folder.isDirectory()){
					// The listing starts after the expansion event has returned and then runs
					// through the dialog's progress run.
					Display.getDefault().asyncExec(new Runnable(){
						public void run() {
							try {
								DlgFTPBrowser.this.run(true, true, new IRunnableWithProgress(){
									public void run(IProgressMonitor monitor) throws InvocationTargetException,
											InterruptedException {
										try {
											monitor.beginTask("List dirctory: "+folder.getName(), IProgressMonitor.UNKNOWN);
											String dir = "";
											// Walks up the parent links, prepending each name:
											// folder "b" inside "a" gives "/a/b".
											for (FTPFile f = folder; f != null; f = child2parent.get(f))
												dir = "/" + f.getName() + dir;
											// the folder's path from the login folder, as the publisher takes it; back there after listing
											String home = ftpClient.printWorkingDirectory();
											// The leading slash is dropped, so the path is taken
											// relative to the current folder. A refused change
											// throws with the server reply, which ends up in the
											// error dialog.
											if (!ftpClient.changeWorkingDirectory(dir.substring(1)))
												throw new IOException(ftpClient.getReplyString());
											FTPFile[] files = ftpClient.listFiles();
											// Restored before caching, so the next listing or
											// setInput starts from the same folder.
											ftpClient.changeWorkingDirectory(home);
											// The cache gets the list without "." and "..", yet
											// the loop below links every raw entry to the folder.
											cached.put(folder, filterFTPFiles(files));
											for (FTPFile child : files) {
												child2parent.put(child, folder);
											}
											// Tree calls go back to the UI thread; refresh picks
											// up the new children and expandToLevel opens the
											// folder one level.
											Display.getDefault().asyncExec(new Runnable(){
												public void run() {
													tree.refresh(folder);
													tree.expandToLevel(folder, 1);
												}
											});
										} catch (final IOException e)  {
											Display.getDefault().asyncExec(new Runnable(){
												public void run() {
													MessageDialog.openError(getShell(), "Error", "Failed to list files: "+ e.getLocalizedMessage());
												}
											});
										} finally {
											monitor.done();
										}	
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
			
			@Override
			public void treeCollapsed(TreeExpansionEvent event) {
			}
		});
		tree.addSelectionChangedListener(new ISelectionChangedListener(){
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				// Clearing the selection empties the path.
				if(selection.isEmpty()){
					path = "";
					txtPath.setText(path);
				}else{
					FTPFile file = (FTPFile) ((StructuredSelection)selection).getFirstElement();
					StringBuilder builder = new StringBuilder();
					// Builds the same slash path the listing uses, e.g. "/a/b" for "b" inside "a";
					// a top-level entry gives "/name".
					while(file !=null){
						builder.insert(0, "/"+file.getName());
						file = child2parent.get(file);
					}
					path = builder.toString();
					txtPath.setText(path);
				}
			}
		});
		
		txtPath = propsComp.createText("Path:",SWT.BORDER).get();
		// Keeps path in step with typing; setText from the selection listener also arrives here
		// with the same value.
		txtPath.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				path = txtPath.getText();
			}
		});
		
		
		return mainComp;
	}
	
	
	@Override
	protected Control createContents(Composite parent) {
		Control control = super.createContents(parent);
		// Deferred so that the first listing starts once the dialog's controls exist.
		Display.getDefault().asyncExec(new Runnable(){
			public void run() {
				setInput();
			}
		});
		return control;
	}
	
	
	/**
	 * Lists the folder the client is in when the dialog opens; an IOException shows an error and
	 * leaves the tree without input.
	 */
	private void setInput() {
		try{
			run(true, true,  new IRunnableWithProgress(){
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {					
					try {
						monitor.beginTask("List files...", IProgressMonitor.UNKNOWN);
						final FTPFile[] files = filterFTPFiles(ftpClient.listFiles());
						Display.getDefault().asyncExec(new Runnable(){
							public void run() {
								tree.setInput(files);							
							}
						});
					} catch (final IOException e) {
						Display.getDefault().asyncExec(new Runnable(){
							public void run() {
								MessageDialog.openError(getShell(), "Error", "Failed to list files: "+ e.getLocalizedMessage());
							}
						});
					} finally {
						monitor.done();
					}
				}
			});
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	

	/**
	 * Drops entries named "." or ".." and keeps the order of the rest.
	 */
	private FTPFile[] filterFTPFiles(FTPFile[] files) {
		return ArrayHelper.toArray(Collections2.filter(Arrays.asList(files), new Predicate<FTPFile>(){
			public boolean apply(FTPFile file) {
				return !file.getName().equals(".") && !file.getName().equals("..");
			}			
		}), FTPFile.class);
	}
	
	
	public String getPath() {
		return path;
	}
	
	
	
	/**
	 * Asks the base dialog for a progress monitor, which the run calls in setInput and on
	 * expansion use.
	 */
	protected boolean needsProgressMonitor() {
		return true;
	}
	
}
