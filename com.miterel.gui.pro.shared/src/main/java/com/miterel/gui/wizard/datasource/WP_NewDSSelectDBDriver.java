/*
 * Provides a wizard page where the user picks a database driver and then picks a schema. In
 * automatic mode the page lists every schema the driver reports; in manual mode the user types a
 * database name and reads that database's tables. The driver selector's callbacks clear any
 * schema, schema list and tables held in the shared wizard data, then refresh the page. When
 * editing a type 4 data source, populate() connects in a background progress dialog, loads a
 * missing schema and moves to the next page, and beforeShow then locks the selector to the saved
 * driver. Background work hands UI updates and error dialogs back to the UI thread through
 * Display.
 */
package com.miterel.gui.wizard.datasource;

import com.miterel.core.datasource.db.DBDataSource;
import com.miterel.core.db.IDBDataSourceDriver;
import com.miterel.core.db.ISchema;
import com.miterel.core.db.ITable;
import com.miterel.gui.MiteRelPlugin;
import com.miterel.gui.db.DriverSelectorComposite;
import com.miterel.gui.dialogs.db.MyDBSchemaTableLabelProvider;
import com.miterel.gui.dialogs.db.MyDBTreeContentProvider;
import com.miterel.gui.utils.MyMessageDialog;
import com.miterel.gui.wizard.MyWizardPage;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class WP_NewDSSelectDBDriver extends WP_DefaultConfigureDS {
	/**
	 * Values for populateMode; they decide whether the connect button reads schemas or only
	 * confirms the connection.
	 */
	protected static final int POP_AUTO = 1;
	protected static final int POP_MANUAL = 2;
	private Group schemaGroup;
	private TreeViewer schemasViewer;
	private TreeViewer tablesViewer;
	/**
	 * Set by the Automatic/Manual radio buttons and read by connectButtonClicked.
	 */
	private int populateMode;
	private DriverSelectorComposite driverComposite;
	/**
	 * Set by populate in edit mode and consumed once by beforeShow.
	 */
	private boolean needPopulate;

	protected WP_NewDSSelectDBDriver(WD_NewDSWithDB wizardData, MyWizardPage previousPage, MyWizardPage nextPage) {
		super("SelectDriver", wizardData, previousPage, nextPage);
		setTitle("Database");
		setMessage("Select database type");
	}

	@Override
	public void beforeShow(boolean firstShow) {
		super.beforeShow(firstShow);
		// The flag is reset first, so the driver is pushed into the selector and locked only on
		// the first show after populate.
		if (needPopulate) {
			needPopulate = false;
			IDBDataSourceDriver driver = getWizardData().getDriver();
			driverComposite.enableDriverSelection(false);
			driverComposite.setDriver(driver);
		}
	}

	@Override
	protected void populate() {
		final WD_NewDSWithDB wd = getWizardData();
		// Only edits of type 4 data sources are prefilled; any other case leaves the page as it
		// is.
		if (wd.edit && wd.getType() == 4) {
			final IDBDataSourceDriver driver = ((DBDataSource) wd.getDatasource()).getDriver();
			needPopulate = true;
			try {
				// Forked and cancelable, so run executes off the UI thread and must reach widgets
				// through Display.
				new ProgressMonitorDialog(MiteRelPlugin.getShell()).run(true, true, new IRunnableWithProgress() {
					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						monitor.beginTask("Connecting to the database ...", IProgressMonitor.UNKNOWN);
						try {
							// The connection only proves the settings work; the finally block
							// closes it whether or not the schema fetch succeeds.
							Connection connection = driver.getConnection();
							try {
								// An existing schema is kept; one is fetched for the data source's
								// catalog only when none is set yet.
								if (wd.getSchema() == null) {
									monitor.beginTask("Populating schema ...", IProgressMonitor.UNKNOWN);
									wd.setSchema(driver.getSchema(((DBDataSource) wd.datasource).getCatalog()));
								}
							} finally {
								try {
									connection.close();
								} catch (Exception ignored) {
								}
							}
							// at this point everything is ready, go to the next
							// page
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									getWizard().getContainer().showPage(getNextPage());
								}
							});
						} catch (final SQLException ex) {
							// syncExec holds the worker until the error dialog is dismissed, and
							// the wizard stays on this page.
							Display.getDefault().syncExec(new Runnable() {
								@Override
								public void run() {
									MyMessageDialog.openError(getShell(), "Error",
											"Failed to establish connection to database. Please check connection properties");
								}
							});
						} finally {
							monitor.done();
						}
					}
				});
			} catch (Exception e1) {
				// Failures of the dialog itself, such as interruption, are only printed.
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void createControl(Composite parent) {
		final Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		container.setLayout(layout);
		driverComposite = new DriverSelectorComposite(container) {
			@Override
			protected boolean needToCreateConnectButton() {
				return true;
			}

			@Override
			protected void connectButtonClicked() {
				// In automatic mode the button reads the schema list; in manual mode it only
				// reports the driver's database name and location.
				if (populateMode == POP_AUTO)
					populateSchema();
				else {
					MyMessageDialog.openInformation(
							getShell(),
							"Connection",
							MessageFormat.format("Connection to ''{0}'' has been established.\nLocation: {1}",
									driverComposite.getDriver().getDBName(), driverComposite.getDriver().getDBLocation()));
				}
			}

			@Override
			protected void driverDataChanged(IDBDataSourceDriver driver) {
				// Connection settings changed, so the viewers and every schema and table selection
				// made under the old settings are dropped, leaving the page incomplete.
				schemasViewer.setInput(null);
				tablesViewer.setInput(null);
				getWizardData().setSchema(null);
				getWizardData().schemas = null;
				getWizardData().tables.clear();
				WP_NewDSSelectDBDriver.this.updateButtons();
				wizardDataChanged();
				container.layout(true);
			}

			@Override
			protected void driverTypeChanged(IDBDataSourceDriver driver) {
				schemasViewer.setInput(null);
				tablesViewer.setInput(null);
				getWizardData().driver = driver;
				getWizardData().setSchema(null);
				getWizardData().schemas = null;
				getWizardData().tables.clear();
				WP_NewDSSelectDBDriver.this.updateButtons();
				wizardDataChanged();
				container.layout(true);
				getShell().pack();
			}
		};
		driverComposite.create();
		driverComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Must run before updateButtons, which reads schemaGroup; the selector callbacks also use
		// the viewers created here.
		createSchema(container);

		updateButtons();

		setControl(container);
	}

	protected void createSchema(Composite container) {
		schemaGroup = new Group(container, SWT.NONE);

		schemaGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		schemaGroup.setText("Schema Information");
		schemaGroup.setLayout(new GridLayout(2, false));

		// The two radio buttons fill the first row of the two-column grid, and the stacked
		// composite below spans both columns.
		Button btnAuto = new Button(schemaGroup, SWT.RADIO);
		btnAuto.setText("Automatic");
		Button btnManual = new Button(schemaGroup, SWT.RADIO);
		btnManual.setText("Manual");

		Composite c = new Composite(schemaGroup, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		c.setLayoutData(gd);
		// Only topControl is visible; the selection listener swaps it, and container.layout(true,
		// true) at the end of the listener applies the swap.
		final StackLayout layout = new StackLayout();
		c.setLayout(layout);

		// Composite auto
		final Composite cAuto = new Composite(c, SWT.NONE);
		cAuto.setLayout(new GridLayout());
		schemasViewer = new TreeViewer(cAuto);
		schemasViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
		schemasViewer.setContentProvider(new MyDBTreeContentProvider());
		schemasViewer.setLabelProvider(new MyDBSchemaTableLabelProvider());
		schemasViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection sel = (StructuredSelection) event.getSelection();
				// An empty selection clears the schema, a schema sets it, and a table sets its
				// owning schema; any other element leaves the schema unchanged.
				if (sel.isEmpty())
					getWizardData().setSchema(null);
				else {
					Object element = sel.getFirstElement();
					if (element instanceof ISchema)
						getWizardData().setSchema((ISchema) element);
					else if (element instanceof ITable)
						getWizardData().setSchema(((ITable) element).getSchema());
				}
				wizardDataChanged();
			}
		});

		// Composite manual
		final Composite cManual = new Composite(c, SWT.NONE);
		cManual.setLayout(new GridLayout(3, false));
		new Label(cManual, SWT.NONE).setText("Database:");
		final Text txtDatabase = new Text(cManual, SWT.BORDER);
		txtDatabase.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		final Button btnPopulate = new Button(cManual, SWT.PUSH);
		btnPopulate.setText("Populate");
		tablesViewer = new TreeViewer(cManual);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 3;
		tablesViewer.getTree().setLayoutData(gd);
		tablesViewer.setContentProvider(new MyDBTreeContentProvider());
		tablesViewer.setLabelProvider(new MyDBSchemaTableLabelProvider());

		SelectionAdapter selectionListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (e.getSource() == btnAuto) {
					if (btnAuto.getSelection()) {
						layout.topControl = cAuto;
						populateMode = POP_AUTO;
						// Switching to automatic reads schemas only when none are loaded yet, and
						// populateSchema asks the user first.
						if (getWizardData().schemas == null)
							populateSchema();
					}
				} else if (e.getSource() == btnManual) {
					if (btnManual.getSelection()) {
						layout.topControl = cManual;
						populateMode = POP_MANUAL;
					}
				} else if (e.getSource() == btnPopulate) {
					// The text is read here on the UI thread because the worker cannot touch
					// widgets.
					final String txt = txtDatabase.getText();
					try {
						IRunnableWithProgress r = new IRunnableWithProgress() {
							@Override
							public void run(IProgressMonitor monitor)
									throws java.lang.reflect.InvocationTargetException, InterruptedException {
								try {
									// Cleared first, so a failed lookup leaves no schema and the
									// page stays incomplete.
									getWizardData().setSchema(null);
									monitor.beginTask("Retrieving schema information ...", IProgressMonitor.UNKNOWN);
									getWizardData().setSchema(getWizardData().driver.getSchema(txt));
									// A null schema is reported as "database not found", with the
									// typed name filling both placeholders.
									if (getWizardData().getSchema() == null) {
										Display.getDefault().asyncExec(new Runnable() {
											@Override
											public void run() {
												MessageDialog.openError(
														getShell(),
														"Error",
														MessageFormat
																.format("Failed to retrieve schema information for ''{0}'', database ''{1}'' not found",
																		txt, txt));
											}
										});
									}
								} catch (final SQLException e) {
									Display.getDefault().asyncExec(new Runnable() {
										@Override
										public void run() {
											MessageDialog.openError(getShell(), "Error", MessageFormat.format(
													"Failed to retrieve schema information for ''{0}''\n{1}", txt,
													e.getLocalizedMessage()));
										}
									});
								} catch (final Throwable e) {
									Display.getDefault().asyncExec(new Runnable() {
										@Override
										public void run() {
											MessageDialog.openError(getShell(), "Error", MessageFormat.format(
													"Failed to retrieve schema information for ''{0}''\n{1}", txt,
													e.getLocalizedMessage()));
										}
									});
								} finally {
									monitor.done();
								}
								// Queued after any error dialog; the tables viewer is refreshed
								// only when a schema was actually loaded.
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										if (getWizardData().getSchema() != null) {
											ITable[] tables = getWizardData().getSchema().getTables();
											tablesViewer.setInput(tables);
										}
									}
								});
							}
						};
						// The container runs the task in a modal context, and wizardDataChanged is
						// called once run returns.
						getContainer().run(true, true, r);
						wizardDataChanged();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				container.layout(true, true);
			}
		};

		// Automatic mode is set before the listeners are attached, so building the page triggers
		// no schema read.
		btnAuto.setSelection(true);
		layout.topControl = cAuto;
		populateMode = POP_AUTO;
		btnPopulate.addSelectionListener(selectionListener);
		btnAuto.addSelectionListener(selectionListener);
		btnManual.addSelectionListener(selectionListener);
	}

	public void updateButtons() {
		// The schema choices stay hidden until a driver is chosen.
		schemaGroup.setVisible(getWizardData().driver != null);
	}

	@Override
	public boolean isPageComplete() {
		// A schema is required only for type 4; every other type counts as complete.
		if (getWizardData().getType() != 4)
			return true;
		return getWizardData().getSchema() != null;
	}

	@Override
	public WD_NewDSWithDB getWizardData() {
		return (WD_NewDSWithDB) super.getWizardData();
	}

	protected void populateSchema() {
		// If the user declines, nothing is read and the viewer keeps its input.
		if (!MyMessageDialog.openQuestion(getShell(), "DB Schema", "Read database schema? It can take some time.")) {
			return;
		}
		IRunnableWithProgress r = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					monitor.beginTask("Retrieving schema information ...", IProgressMonitor.UNKNOWN);
					// On SQLException, schemas keeps its previous value, possibly null.
					getWizardData().schemas = getWizardData().driver.getSchemas();
				} catch (final SQLException e) {
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							// The class-name prefix is stripped so the dialog shows only the
							// driver's message.
							String s = StringUtils.removeStart(e.getMessage(), SQLException.class.getName() + ": ");
							MessageDialog.openError(getShell(), "Failed to connect", s);
						}
					});
				} finally {
					monitor.done();
				}
				// Always queued, even after a failure, so the viewer shows whatever schemas now
				// holds.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						schemasViewer.setInput(getWizardData().schemas);
						wizardDataChanged();
					}
				});
			}
		};
		try {
			getWizard().getContainer().run(true, true, r);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Shows or hides the schema group according to whether a driver is set in the wizard data.
		updateButtons();
	}
}
