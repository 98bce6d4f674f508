/*
 * Edits a list of SMTP mail accounts kept in an XML file next to the plugin's state location, and
 * can test the selected account. init loads the file into the accounts list before createContents
 * builds the table, which shows that same list. Selecting a row copies the account into the text
 * fields. One modify listener then writes each edit back into that account object, and the
 * lockModifications flag stops the copying from echoing back. performOk writes the whole list out
 * again. Connect and Send Test Message run JavaMail on a worker thread under a progress dialog,
 * then report the result in a dialog.
 */
package com.miterel.gui.shared.preferences.pages;

import com.google.common.collect.Lists;
import com.lyubin.commons.security.system.UID;
import com.miterel.commons.utils.INamedItem;
import com.miterel.commons.utils.MutableObject;
import com.miterel.commons.utils.NamedItemUtils;
import com.miterel.gui.components.NewPropertiesComposite;
import com.miterel.gui.components.PropStyle;
import com.miterel.gui.components.TableWithButtonsComposite;
import com.miterel.gui.pro.shared.ProSharedActivator;
import com.miterel.gui.shared.Activator;
import com.miterel.gui.utils.MyMessageDialog;
import com.miterel.gui.utils.MyTableLabelProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.XMLMemento;

public class MailAccounts extends PreferencePage implements IWorkbenchPreferencePage {

	private static Log log = LogFactory.getLog(MailAccounts.class);
	/**
	 * Root element written by saveMailAccounts; loading only asks for the account children,
	 * whatever the root is called.
	 */
	private static final String TAG_MAIL_SETTINGS = "mailsettings"; //$NON-NLS-1$
	/**
	 * Element name for each account, shared by saving and loading, so renaming it would hide the
	 * accounts in existing files.
	 */
	private static final String TAG_MAIL_ACCOUNT = "account"; //$NON-NLS-1$
	/**
	 * The modify listener tells these fields apart by comparing the event source with them.
	 */
	private Text txtAccountName;
	private Text txtServer;
	private Text txtPort;
	private Text txtUserName;
	private Text txtPassword;

	/**
	 * Plain holder whose fields are read and written directly. A new instance gets a fresh id and
	 * placeholder values, and readAccount overwrites all of them.
	 */
	static class MailAccount implements INamedItem {
		String id = UID.get();
		String name = "Mail Account";
		String server = "mail.domain.com";
		String user = "user";
		String password = "password";
		/**
		 * 25 matches the port field's starting text; the modify listener stores -1 when the port
		 * text is not a number.
		 */
		Integer port = 25;

		public String getName() {
			return name;
		}

		public String getDescription() {
			return null;
		}
	}

	/**
	 * The one list used as the table's input, by the Add button, and by loading and saving; the
	 * table must be refreshed after it changes.
	 */
	private List<MailAccount> accounts = Lists.newArrayList();

	/**
	 * Runs before createContents, so the accounts are already loaded when the table receives this
	 * list as input.
	 */
	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getSharedServerSettings());
		loadMailAccounts();
	}

	/**
	 * Set while setCurrentAccount fills the fields, so the listener ignores those events instead
	 * of writing them back into the account, or into a null one.
	 */
	private boolean lockModifications = false;
	/**
	 * The account the text fields edit; while it is null, updateButtons disables every field and
	 * both action buttons.
	 */
	private MailAccount selectedAccount;
	private TableWithButtonsComposite tbl;
	private Button btnConnect;
	private Button btnSendTestMessage;

	@Override
	protected Control createContents(Composite parent) {

		Composite container = createComposite(parent);

		// Add is handled here: a new account is appended, made current and shown, and then the
		// superclass still gets the button press.
		tbl = new TableWithButtonsComposite(container, TableWithButtonsComposite.getDefaultStyle() | SWT.FULL_SELECTION) {
			@Override
			protected void buttonPressed(int buttonId) {
				// 10000 is the "Add" button id
				if (buttonId == 10000) {
					MailAccount account = new MailAccount();
					account.name = NamedItemUtils.generateUniqName(accounts, "Mail Account");
					accounts.add(account);
					setCurrentAccount(account);
					tbl.refresh();
				}
				super.buttonPressed(buttonId);
			}
		};

		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// Asks for a height of ten text lines, converted to pixels with the table's font.
		data.heightHint = new PixelConverter(tbl).convertHeightInCharsToPixels(10);
		tbl.setLayoutData(data);

		tbl.setColumns(new String[] { "Name", "Server" }); //$NON-NLS-1$ //$NON-NLS-2$
		tbl.setShowHeader(true);
		tbl.setLabelProvider(new MyTableLabelProvider() {
			public String getColumnText(Object element, int columnIndex) {
				if(columnIndex == 0) return ((MailAccount)element).name;
				if(columnIndex == 1) return ((MailAccount)element).server;
				
				return super.getColumnText(element, columnIndex);
			}
		});
		tbl.setContentProvider(ArrayContentProvider.getInstance());
		tbl.setInput(accounts);
		tbl.addButtonAdd();
		tbl.addButtonRemove();
		// Add is switched on so that an account can be created even when the list is empty.
		tbl.enableButton(10000, true);
		tbl.getViewer().addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection sel = (StructuredSelection) event.getSelection();
				// An empty selection clears and disables the fields; when several rows are
				// selected, only the first one is edited.
				if(sel.isEmpty()) {
					setCurrentAccount(null);
				} else {
					setCurrentAccount((MailAccount)sel.getFirstElement());
				}
				updateButtons();
			}
		});

		Group group = new Group(container, SWT.NULL);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setText("Mail Settings");
		group.setLayout(new GridLayout());

		NewPropertiesComposite propsComposite = new NewPropertiesComposite(group);
		propsComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		propsComposite.beginColumns(1, 1);

		// One listener serves all five fields and picks the account property by event source. It
		// then refreshes the table so the Name and Server columns follow the typing.
		ModifyListener modifyListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (lockModifications == false) {
					if (e.getSource() == txtAccountName) {
						selectedAccount.name = txtAccountName.getText();
					} else if (e.getSource() == txtPassword) {
						selectedAccount.password = txtPassword.getText();
					} else if (e.getSource() == txtUserName) {
						selectedAccount.user = txtUserName.getText();
					} else if (e.getSource() == txtServer) {
						selectedAccount.server = txtServer.getText();
					} else if (e.getSource() == txtPort) {
						// "587" stores 587; text such as "abc", or an empty field, stores -1.
						try {
							selectedAccount.port = Integer.parseInt(txtPort.getText());
						} catch (NumberFormatException x) {
							selectedAccount.port = -1;
						}
					}
					updateButtons();
					tbl.refresh();
				}
			}
		};

		txtAccountName = propsComposite.createText("Account:", SWT.BORDER).get();
		txtAccountName.addModifyListener(modifyListener);

		// Builds the host row by hand: the server field, a "port:" label and a narrow port field
		// in three grid columns with no margins.
		propsComposite.createControl("Host:", new NewPropertiesComposite.CreatorCallback<Composite>() {
			@Override
			public Composite create(Composite parent) {
				Composite container = new Composite(parent, SWT.NULL);
				GridLayout layout = new GridLayout(3, false);
				layout.marginHeight = 0;
				layout.marginWidth = 0;
				container.setLayout(layout);

				txtServer = new Text(container, SWT.BORDER);
				txtServer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				txtServer.addModifyListener(modifyListener);

				Label l = new Label(container, SWT.NULL);
				l.setText("port:");

				txtPort = new Text(container, SWT.BORDER);
				// The starting text is set before the listener is added, so it does not reach the
				// listener while no account is selected.
				txtPort.setText("25");
				txtPort.addModifyListener(modifyListener);

				GridData data = new GridData();
				// A width of 20 pixels, enough for a short port number.
				data.widthHint = 20;
				txtPort.setLayoutData(data);
				return container;
			}
		}, new PropStyle().setFillHorz(true));

		propsComposite.beginColumns(2, 1);

		txtUserName = propsComposite.createText("User Name:", SWT.BORDER).get();
		txtUserName.addModifyListener(modifyListener);

		txtPassword = propsComposite.createText("Password:", SWT.BORDER).get();
		// The echo character hides the password on screen; the account object still holds the
		// plain text.
		txtPassword.setEchoChar('*');
		txtPassword.addModifyListener(modifyListener);

		Composite buttonsComposite = new Composite (container, SWT.NULL);
		GridLayout layout = new GridLayout(2, true);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		buttonsComposite.setLayout(layout);

		btnConnect = new Button(buttonsComposite, SWT.PUSH);
		btnConnect.setText("Connect");
		btnConnect.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnConnect.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				testConnection();
			}
		});

		btnSendTestMessage = new Button(buttonsComposite, SWT.PUSH);
		btnSendTestMessage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnSendTestMessage.setText("Send Test Message");
		btnSendTestMessage.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				sendTestMail();
			}
		});

		// Must run after all the controls exist, because it touches each of them. With nothing
		// selected yet, it disables the fields and both buttons.
		updateButtons();
		return container;
	}

	/**
	 * Fills the fields from the given account, or clears them for null, while edits are locked
	 * out. Null strings show as empty text. The finally block always unlocks editing and updates
	 * which controls are enabled.
	 */
	protected void setCurrentAccount(MailAccount acc) {
		lockModifications = true;
		try {
		this.selectedAccount = acc;
		if(selectedAccount != null) {
			txtAccountName.setText(StringUtils.defaultString(selectedAccount.name));
			txtServer.setText(StringUtils.defaultString(selectedAccount.server));
			txtUserName.setText(StringUtils.defaultString(selectedAccount.user));
			txtPassword.setText(StringUtils.defaultString(selectedAccount.password));
			// A port stored as -1 after a bad entry shows as "-1".
			txtPort.setText(Integer.toString(selectedAccount.port));
		} else {
			txtAccountName.setText("");
			txtServer.setText("");
			txtUserName.setText("");
			txtPassword.setText("");
			txtPort.setText("");
		}
		} finally {			
			lockModifications = false;
			updateButtons();
		}
	}

	/**
	 * A single-column grid with no margins that holds the table, the settings group and the button
	 * row.
	 */
	protected Composite createComposite(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		return container;
	}

	/**
	 * Does nothing when there is no state location or no file, so the list stays empty. The list
	 * is cleared only after the XML has parsed, so a file that cannot be parsed leaves the current
	 * entries alone and shows an error.
	 */
	private void loadMailAccounts() {
		File f = getMailSettingsFile();
		log.debug("Read mail settings from: " + f);
		
		if(f == null || !f.exists()) return;
		
		try {
			FileInputStream inputStream = new FileInputStream(f);
			// Read as UTF-8 to match the writer in saveMailAccounts.
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
			IMemento memento = XMLMemento.createReadRoot(reader);
			IMemento[] children = memento.getChildren(TAG_MAIL_ACCOUNT);
			accounts.clear();
			for (IMemento child : children) {
				accounts.add(readAccount(child));
			}
			reader.close();
		} catch (Exception e) {
			MessageDialog.openError((Shell) null, "Error", "Error reading email accounts list: " + f);
		}

	}

	/**
	 * Builds the whole document in memory, one child per account in list order, before opening the
	 * file.
	 */
	private void saveMailAccounts() {
		File f = getMailSettingsFile();
		log.debug("Save mail settings to: " + f);
		if(f == null)
			return;
		
		try {
			XMLMemento memento = XMLMemento.createWriteRoot(TAG_MAIL_SETTINGS);
			for (MailAccount acc : accounts) {
				saveMailAccount(acc, memento);
			}
			FileOutputStream stream = new FileOutputStream(f);
			OutputStreamWriter writer = new OutputStreamWriter(stream, "utf-8");
			memento.save(writer);
			writer.close();
		} catch (IOException e) {
			// Removing the file after a failed write means the next load finds no file and starts
			// empty, rather than reading a half-written document.
			f.delete();
			MessageDialog.openError((Shell) null, "Error", "Failed to save email accouts list: " + f);
		}
	}

	/**
	 * These attribute names must match the ones readAccount reads.
	 */
	private void saveMailAccount(MailAccount acc, XMLMemento memento) {
		IMemento m = memento.createChild(TAG_MAIL_ACCOUNT);
		m.putString("name", acc.name);
		m.putString("password", acc.password);
		m.putString("user", acc.user);
		m.putString("server", acc.server);
		m.putString("id", acc.id);
		m.putInteger("port", acc.port);
	}

	/**
	 * Each default, including the generated id, is replaced by the stored value; an attribute
	 * missing from the file comes back as null.
	 */
	private MailAccount readAccount(IMemento memento) {
		MailAccount acc = new MailAccount();
		acc.name = memento.getString("name");
		acc.password = memento.getString("password");
		acc.user = memento.getString("user");
		acc.server = memento.getString("server");
		acc.port = memento.getInteger("port");
		acc.id = memento.getString("id");
		return acc;
	}

	/**
	 * Takes the parent of the plugin's state folder: a state location a/b/plugin gives
	 * a/b/mail_settings.xml.
	 */
	private File getMailSettingsFile() {
		IPath state = Activator.getDefault().getStateLocation();
		if (state == null)
			return null;
		state = state.removeLastSegments(1);
		state = state.append("mail_settings.xml");
		return state.toFile();
	}

	@Override
	public boolean performOk() {
		saveMailAccounts();
		return super.performOk();
	}

	/**
	 * Each field and both action buttons are enabled exactly when an account is selected.
	 */
	public void updateButtons() {
		txtAccountName.setEnabled(selectedAccount != null);
		txtServer.setEnabled(selectedAccount != null);
		txtUserName.setEnabled(selectedAccount != null);
		txtPassword.setEnabled(selectedAccount != null);
		txtPort.setEnabled(selectedAccount != null);
		
		btnConnect.setEnabled(selectedAccount != null);
		btnSendTestMessage.setEnabled(selectedAccount != null);
	}

	/**
	 * The SMTP attempt runs inside the progress runnable, and any exception is stored in
	 * errorResult instead of being thrown. After the dialog returns, the UI thread shows either
	 * the error or a success message.
	 */
	public void testConnection() {
		
		try {
			final MutableObject errorResult = new MutableObject();
			
			IRunnableWithProgress runnable = new IRunnableWithProgress() {
				
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask("Testing connection", IProgressMonitor.UNKNOWN);
					try {
						Properties props = new Properties();
						Session session = Session.getInstance(props, null);
						try {
							Transport transport = session.getTransport("smtp"); //$NON-NLS-1$
							// A port of -1, left by unparsable text, makes JavaMail use the
							// protocol's default port.
							transport.connect(selectedAccount.server, selectedAccount.port, selectedAccount.user, selectedAccount.password);
							transport.close();
						} catch (Exception e) {
							errorResult.setValue(e);
						}
					} finally {
						monitor.done();
					}
				}
				
			};
			
			ProgressMonitorDialog dlg = new ProgressMonitorDialog(getShell());
			// fork=true runs the runnable off the UI thread and the second true allows cancel; the
			// runnable reads selectedAccount from that worker thread.
			dlg.run(true, true, runnable);
			
			// errorResult is filled only by the catch block, so null means connect and close both
			// succeeded.
			if(errorResult.getValue() != null) {
				MyMessageDialog.openError(getShell(), "Error", "<html><p>" +
					"Failed to connect to <b>" + selectedAccount.server + 
					"</b><br/>Error: <b>" + ((Exception)errorResult.getValue()).getLocalizedMessage() +
					"</b></p></html>");
			} else {
				MyMessageDialog.openInformation(getShell(), "Status", "<html><p>" +
						"Connection to <b>" + selectedAccount.server +
						"</b> was established.</p></html>");
			}
				
		} catch (InvocationTargetException x) {
		} catch (InterruptedException x) {
		}
	
		
	}
	
	/**
	 * Asks for a recipient, with the stored test address as the default, and returns if the dialog
	 * is cancelled. It then connects with the selected account, builds a plain-text message using
	 * the sender and subject from the shared preferences, and sends it. Errors are passed back
	 * through errorResult, as in testConnection.
	 */
	public void sendTestMail() {

		try {
			final MutableObject errorResult = new MutableObject();
			
			InputDialog dlg = new InputDialog(
					getShell(), 
					"Email", "Enter e-mail address to recieve test message", 
					ProSharedActivator.getPreferenceStore().getString("mail_test_email"), 
					new IInputValidator() {
						public String isValid(String newText) {
							// "a@b" passes; "ab" returns an error message, and the input dialog
							// keeps OK disabled while one is shown.
							if(newText != null && newText.contains("@"))
								return null;
							return "Invalid email";
						}
					});
			if(dlg.open() != ProgressMonitorDialog.OK)
				return;
			
			// Copied into a final local so the runnable can read it on the worker thread.
			final String email = dlg.getValue();
			
			IRunnableWithProgress runnable = new IRunnableWithProgress() {
				
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask("Sending test message", IProgressMonitor.UNKNOWN);
					// JavaMail's content handlers (its META-INF/mailcap) are looked up through the context class loader
					ClassLoader loader = Thread.currentThread().getContextClassLoader();
					Thread.currentThread().setContextClassLoader(Session.class.getClassLoader());
					try {
						Properties props = new Properties();
						Session session = Session.getInstance(props, null);
						try {
							
							Transport transport = session.getTransport("smtp"); //$NON-NLS-1$
							transport.connect(selectedAccount.server, selectedAccount.port, selectedAccount.user, selectedAccount.password);

							MimeMessage msg = new MimeMessage(session);
							
							IPreferenceStore preferences = ProSharedActivator.getPreferenceStore();
							
							InternetAddress senderAddress = new InternetAddress(preferences.getString("mail_sender_email"));
							// The sender name preference becomes the display name attached to the
							// sender address.
							senderAddress.setPersonal(preferences.getString("mail_sender_name"));
							msg.setFrom(senderAddress);
							
							InternetAddress addressTo = new InternetAddress(email);
							msg.addRecipient(Message.RecipientType.TO, addressTo);
							
							msg.setSubject(preferences.getString("mail_test_subject"));
							
							MimeBodyPart bodyPart = new MimeBodyPart();
							MimeMultipart multipart = new MimeMultipart();
							multipart.addBodyPart(bodyPart);
							// The body gives this machine's IP address, its host name and the
							// current time, encoded as UTF-8.
							bodyPart.setText("MiteRel test message\n" +
									"Sent from: " + InetAddress.getLocalHost().getHostAddress() + " [" + InetAddress.getLocalHost().getHostName() + "]\n" +
									(new Date()), "utf-8");
							
							// Set after setText so the part is declared as UTF-8 plain text with
							// quoted-printable transfer encoding.
							bodyPart.setHeader("Content-Type", "text/plain; charset=\"utf-8\"");
							bodyPart.setHeader("Content-Transfer-Encoding",  "quoted-printable");
							msg.setContent(multipart);
							msg.setSentDate(new Date());
							
							// saveChanges updates the message headers from its content;
							// sendMessage then takes the recipient list itself, here only the To
							// address.
							msg.saveChanges();
							transport.sendMessage(msg, msg.getAllRecipients());
							
							transport.close();
						} catch (Exception e) {
							errorResult.setValue(e);
						}
					} finally {
						// The thread's own context class loader is put back here, whether sending
						// worked or failed.
						Thread.currentThread().setContextClassLoader(loader);
						monitor.done();
					}
				}
				
			};
			
			ProgressMonitorDialog mdlg = new ProgressMonitorDialog(getShell());
			mdlg.run(true, true, runnable);
			
			if(errorResult.getValue() != null) {
				MyMessageDialog.openError(getShell(), "Error", "<html><p>" +
					"Failed to send message: <b>" + 
					((Exception)errorResult.getValue()).getLocalizedMessage() +
					"</b></p></html>");
			} else {
				MyMessageDialog.openInformation(getShell(), "Status", "<html><p>" +
						"The message has been sent" +
						"<br/>Address:<b>" + email + "</b></p></html>");
			}
				
		} catch (InvocationTargetException x) {
		} catch (InterruptedException x) {
		}
		
		
	}	

}
