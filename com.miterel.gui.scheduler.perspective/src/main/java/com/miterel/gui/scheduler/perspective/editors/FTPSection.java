/*
 * Builds one FTP publisher section on an agent editor form page: host, user and password fields,
 * Connect and Disconnect buttons, two remote directories and two compress options. A live
 * FTPClient kept by the section lets the directory browse buttons list the server; those buttons
 * are enabled only while connected, and the connection is closed when the section is disposed.
 * Edits mark the section as modified. getCommand turns the field values into an add command when
 * there is no publisher yet, or into an update command for the existing one. create must run
 * before getCommand or updateButtons, since both use the widgets it makes.
 */
package com.miterel.gui.scheduler.perspective.editors;

import com.miterel.gui.commands.ICommand;
import com.miterel.gui.components.DefaultPathComposite;
import com.miterel.gui.components.NewFormPropertiesComposite;
import com.miterel.gui.components.NewPropertiesComposite;
import com.miterel.gui.components.PropStyle;
import com.miterel.gui.scheduler.perspective.Activator;
import com.miterel.gui.scheduler.perspective.commands.CmdFTPPublisherAbstract;
import com.miterel.gui.scheduler.perspective.commands.CmdFTPPublisherAdd;
import com.miterel.gui.scheduler.perspective.commands.CmdFTPPublisherUpdate;
import com.miterel.gui.server.core.ifaces.IFTPPublisher;
import com.miterel.gui.server.core.ifaces.IPublisher;

import java.io.IOException;
import java.rmi.RemoteException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class FTPSection extends AbstractPublisherSection implements IPublisherSection {

	private static Log log = LogFactory.getLog(FTPSection.class);


	/**
	 * Shared by the connect thread, the browse dialogs and disconnect; each Connect replaces it
	 * with a new client.
	 */
	private FTPClient ftpClient;

	private Text txtHost;
	private Text txtName,txtPassword;
	private IFTPPublisher publisher;
	private DefaultPathComposite fpDataDir;
	private DefaultPathComposite fpFilesDir;
	/**
	 * Set while create copies the publisher's values into the widgets, so those changes made by
	 * code do not mark the section as modified.
	 */
	protected boolean lockModify;
	private Button btnCompressData;
	private Button btnCompressFiles;

	/**
	 * Written only on the UI thread, either through syncExec from the connect thread or in the
	 * Disconnect handler; updateButtons reads it.
	 */
	private boolean connected;
	private Button btnConnect;
	private Button btnDisconnect;
	/**
	 * Provides the server, the agent task and the list of publisher sections that this section
	 * belongs to.
	 */
	private WizardData wizardData;

	/**
	 * publisher is null for a new section, and that null is what makes getCommand build an add
	 * command.
	 */
	public FTPSection(WizardData wizardData, IFTPPublisher publisher){
		this.wizardData = wizardData;
		this.publisher = publisher;
	}

	public Section create(final AgentEditorFormPage formPage, final Composite parent,  FormToolkit toolkit, IManagedForm mform) {
		this.formPage = formPage;
		final Section section = toolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR);
		ToolBar toolbar = new ToolBar(section, SWT.FLAT | SWT.HORIZONTAL);
		ToolItem item1 = new ToolItem(toolbar, SWT.PUSH);
		item1.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_DELETE));
		item1.setToolTipText("Remove Publisher");
		// Removal takes the section out of the wizard's list, disposes it (the dispose listener
		// then closes any FTP connection) and lays out the parent again before telling the page.
		// The cast requires formPage to be an AgentTaskEditorPagePublisher.
		item1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				wizardData.publisherSections.remove(FTPSection.this);
				section.dispose();
				parent.layout();
				((AgentTaskEditorPagePublisher) formPage).publisherRemoved(FTPSection.this);
			}
		});
		section.setTextClient(toolbar);
		section.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				disconnect();
			}
		});
		section.setDescription("Publish extracted data to FTP server");
		section.setText("FTP");

		Composite body = toolkit.createComposite(section);
		body.setLayout(new TableWrapLayout());
		section.setClient(body);

		NewFormPropertiesComposite hostProp = new NewFormPropertiesComposite(body, toolkit);
		hostProp.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));


		hostProp.beginColumns(1, 1);
		txtHost = hostProp.createText("Host:", SWT.BORDER).get();

		// One listener is shared by the three text fields; it ignores changes while lockModify is
		// set.
		ModifyListener modifyListener = new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				if (!lockModify)
					setModified(true);
			}
		};
		txtHost.addModifyListener(modifyListener);
		// Places user name and password side by side in two columns.
		hostProp.beginColumns(2, 1);

		txtName = hostProp.createText("User Name:", SWT.BORDER).get();
		txtName.addModifyListener(modifyListener);

		txtPassword = hostProp.createText("Password:", SWT.BORDER).get();
		txtPassword.addModifyListener(modifyListener);


		Composite comp = toolkit.createComposite(body);
		comp.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		GridLayout gl = new GridLayout(2,false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		comp.setLayout(gl);

 		Composite c = toolkit.createComposite(comp);
 		GridLayout gl2 = new GridLayout(2,true);
		gl2.marginHeight = 0;
		gl2.marginWidth = 0;
		c.setLayout(gl2);


 		// The indeterminate indicator animates while the connect thread runs, and the thread's
 		// finally block stops it.
 		final ProgressIndicator progress = new ProgressIndicator(comp, SWT.INDETERMINATE);
 		progress.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
 		btnConnect = toolkit.createButton(c, "Connect", SWT.PUSH);
 		btnConnect.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
 		btnDisconnect = toolkit.createButton(c, "Disconnect", SWT.PUSH);
 		btnDisconnect.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

 		btnConnect.addSelectionListener(new SelectionAdapter() {
 			public void widgetSelected(SelectionEvent e) {

 				// The field values and the shell are read here on the UI thread, because the
 				// worker thread below may not touch widgets.
 				final String hostName = txtHost.getText();
 				final String userName = txtName.getText();
 				final String userPass = txtPassword.getText();
 				final Shell shell = btnConnect.getShell();
 				progress.beginAnimatedTask();
 				new Thread(new Runnable() {

					@Override
					public void run() {
						// Closes any earlier connection before ftpClient is replaced, so a second
						// Connect does not leave the old socket open.
						disconnect();
						ftpClient = new FTPClient();
						try {
							ftpClient.connect(hostName);
							// Any reply outside the 2xx range after connecting counts as a
							// refusal; the user is told through syncExec and connected stays
							// false.
							if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
								log.warn("Refused connection to: " + hostName);
								Display.getDefault().syncExec(new Runnable() {
									@Override public void run() {
										MessageDialog.openError(shell, "Error", "FTP server refused connection");
									}});
								return;
							}
							// A rejected login returns without a message, so connected stays
							// false, the buttons stay as they were, and the socket stays open
							// until the next disconnect.
							if (!ftpClient.login(userName, userPass))
								return;

							// connected becomes true only after both connect and login succeed,
							// which enables Disconnect and the browse buttons.
							Display.getDefault().syncExec(new Runnable() {
								@Override
								public void run() {
									connected = true;
									updateButtons();
								}
							});

							log.info("Logged in as user: " + userName);
							log.info("Path: " + ftpClient.printWorkingDirectory());
					 	} catch (Exception ex) {
							// Any other failure, such as an unknown host or an IOException, is
							// printed, and the finally block still stops the progress indicator.
							ex.printStackTrace();
						} finally {
							// Uses syncExec because progress is a widget; this runs on every exit
							// path, including the early returns above.
							Display.getDefault().syncExec(new Runnable() {
								@Override
								public void run() {
									progress.done();
								}
							});
					    }
					}
				   }).start();
 			}
 		});

 		btnDisconnect.addSelectionListener(new SelectionAdapter() {
 			public void widgetSelected(SelectionEvent e) {
 				// Closes the socket and resets the button state directly, since this handler
 				// already runs on the UI thread.
 				disconnect();
 				connected = false;
 				updateButtons();
 			}
 		});


		NewFormPropertiesComposite pathProp = new NewFormPropertiesComposite(body, toolkit);
		pathProp.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));

		fpDataDir = pathProp.createControl("Data Dir:", new NewPropertiesComposite.CreatorCallback<DefaultPathComposite>() {
			@Override
			public DefaultPathComposite create(Composite body) {
				return new DefaultPathComposite(body) {
					@Override
					protected void browseClicked() {
						// Browse opens DlgFTPBrowser on the shared ftpClient, starting at the
						// current text; OK replaces the text with the chosen path.
						DlgFTPBrowser dlg = new DlgFTPBrowser(getShell(), ftpClient, getText());
						if(dlg.open() == Window.OK)
							setText(dlg.getPath());
					};
				};
			}
		}, new PropStyle().setFillHorz(true)).get();

		fpFilesDir = pathProp.createControl("Files Dir:", new NewPropertiesComposite.CreatorCallback<DefaultPathComposite>() {
			@Override
			public DefaultPathComposite create(Composite body) {
				return new DefaultPathComposite(body) {
					@Override
					protected void browseClicked() {
						// Browses the same way as the data directory, for the files path.
						DlgFTPBrowser dlg = new DlgFTPBrowser(getShell(), ftpClient, getText());
						if(dlg.open() == Window.OK)
							setText(dlg.getPath());
					};
				};
			}
		}, new PropStyle().setFillHorz(true)).get();

		Composite comp1 = toolkit.createComposite(body);
 		GridLayout gl3 = new GridLayout(2,true);
 		gl3.marginHeight = 0;
 		gl3.marginWidth = 0;
 		comp1.setLayout(gl3);

		fpDataDir.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				if (!lockModify)
					setModified(true);
			}
		});
		fpFilesDir.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				if (!lockModify)
					setModified(true);
			}
		});

		SelectionAdapter selL = new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!lockModify)
					setModified(true);
			}
		};
		btnCompressData = toolkit.createButton(comp1, "Compress Data", SWT.CHECK);
		btnCompressFiles = toolkit.createButton(comp1, "Compress Files", SWT.CHECK);
		btnCompressData.addSelectionListener(selL);
		btnCompressFiles.addSelectionListener(selL);
		// The guard is on while the fields are filled from the publisher and off afterwards;
		// updateButtons then disables Disconnect and browse, because connected starts out false.
		lockModify = true;
		if (publisher != null) {
			try {
				// defaultString turns null values into empty text; a RemoteException partway
				// through leaves the later fields blank and is reported.
				txtName.setText(StringUtils.defaultString(publisher.getUserName()));
				txtPassword.setText(StringUtils.defaultString(publisher.getPassword()));
				txtHost.setText(StringUtils.defaultString(publisher.getHost()));
				fpDataDir.setText(StringUtils.defaultString(publisher.getDataPath()));
				fpFilesDir.setText(StringUtils.defaultString(publisher.getFilesPath()));
				btnCompressData.setSelection(publisher.isCompressData());
				btnCompressFiles.setSelection(publisher.isCompressFiles());
			} catch (RemoteException e) {
				Activator.getServerSevice().failedToExecuteServerMethod(e, wizardData.server);
			}
		}
		lockModify = false;
		updateButtons();
		return section;
	}

	/**
	 * Closes the connection to the FTP server, if one is open.
	 */
	private void disconnect() {
		// Called from the connect thread, the Disconnect button and the dispose listener. It does
		// not reset connected, so each caller that needs the buttons updated does that itself.
		if (ftpClient != null && ftpClient.isConnected()) {
			try {
				ftpClient.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void updateButtons() {
		// Connect and Disconnect are always in opposite states, and the browse buttons follow
		// connected because the browser dialog needs the live client.
		btnDisconnect.setEnabled(connected);
		btnConnect.setEnabled(!connected);
		fpDataDir.getBtn().setEnabled(connected);
		fpFilesDir.getBtn().setEnabled(connected);
	}

	@Override
	public ICommand getCommand() {
		// Returns no command when an existing publisher is unchanged; a new section always yields
		// an add command, even if it was never edited.
		if (!isModified() && !isNeedToAdd())
			return null;

		final CmdFTPPublisherAbstract cmd;

		// The add command receives this section, while the update command receives the existing
		// publisher.
		if (isNeedToAdd())
			cmd = new CmdFTPPublisherAdd(
					wizardData.server,
					wizardData.agentTask, this);
		else
			cmd = new CmdFTPPublisherUpdate(wizardData.server,
					wizardData.agentTask, publisher);

		// The widgets are read inside syncExec so that getCommand also works when called off the
		// UI thread; the port is always the FTP default, because the section has no port field.
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				cmd.setHost(txtHost.getText());
				cmd.setPort(FTP.DEFAULT_PORT);
				cmd.setUserName(txtName.getText());
				cmd.setPassword(txtPassword.getText());
				cmd.setDataPath(fpDataDir.getText());
				cmd.setFilesPath(fpFilesDir.getText());
				cmd.setCompressData(btnCompressData.getSelection());
				cmd.setCompressFiles(btnCompressFiles.getSelection());
			}
		});
		return cmd;
	}

	private boolean isNeedToAdd() {
		return publisher == null;
	}

	@Override
	public IFTPPublisher getPublisher() {
		return publisher;
	}

	@Override
	public void setPublihser(IPublisher publisher) {
		// Once a publisher is set, isNeedToAdd becomes false, so later getCommand calls build an
		// update instead of an add; a publisher that is not an IFTPPublisher fails the cast.
		this.publisher = (IFTPPublisher) publisher;
	}

}
