/*
 * Lets the user try a cron expression and see when it would fire: a text field holds the
 * expression, a spinner sets how many dates to ask for, and a list shows the result. Each change
 * to either control calls calcFiringDates, which reads both values, clears the list, fetches dates
 * from ISchedulingData on a new thread and hands them back to the UI thread. The field starts with
 * the expression stored in the data, and one fetch runs when the area is built.
 */
package com.miterel.gui.scheduler.perspective.editors;

import com.miterel.gui.components.NewPropertiesComposite;
import com.miterel.gui.components.PropStyle;
import com.miterel.gui.dialogs.MyTitleAreaDialog;
import com.miterel.gui.scheduler.perspective.Activator;
import com.miterel.gui.server.core.ifaces.ISchedulingData;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;

import java.rmi.RemoteException;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class DlgTestFire extends MyTitleAreaDialog {

	private IMiteRelServer server;
	/**
	 * Gives the initial expression and does the remote date calculation for whatever expression is
	 * typed.
	 */
	private ISchedulingData data;
	private Spinner spinner;
	private ListViewer list;
	private Text txtCronExpression;

	public DlgTestFire(IMiteRelServer server, ISchedulingData data) {
		super(Activator.getShell());
		this.data = data;
		this.server = server;
	}

	@Override
	protected void setShellStyle(int shellStyle) {
		super.setShellStyle(shellStyle | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Test Scheduler");
	}

	@Override
	public void create() {
		super.create();
		setTitle("Test");
		setMessage("Review scheduled dates. Increase firing times to view more results");
		setShowHint(false);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The only button is Close, bound to CANCEL.
		createButton(parent, CANCEL, IDialogConstants.CLOSE_LABEL, false);
	}

	@Override
	protected Control createMyDialogArea(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());

		NewPropertiesComposite comp = new NewPropertiesComposite(container);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		comp.beginColumns(1, 2);

		// ArrayContentProvider lets the Date[] returned by the server be set directly as the
		// input.
		list = new ListViewer(comp.createList("Firing dates:", SWT.BORDER | SWT.V_SCROLL, new PropStyle().setFillVert(true).setHeightHint(200)).get());
		list.setContentProvider(new ArrayContentProvider());

		comp.beginColumns(1, 1);
		spinner = comp.createControl("Maximum fire times:", new NewPropertiesComposite.CreatorCallback<Spinner>() {
			@Override
			public Spinner create(Composite body) {
				return new Spinner(body, SWT.BORDER);
	}}, new PropStyle().setWidthHint(60)).get();
		// Range is 1 to 200 with a default of 10; the value is passed on as the number of dates to
		// fetch.
		spinner.setMaximum(200);
		spinner.setMinimum(1);
		spinner.setSelection(10);
		spinner.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				calcFiringDates();
			}
		});

		txtCronExpression = comp.createText("Cron Expression:", SWT.BORDER).get();
		try {
			// The text is set before the modify listener is added, so this fill does not start a
			// fetch of its own; the explicit call after the listeners are added does that.
			txtCronExpression.setText(StringUtils.defaultString(data.getCronExpr()));
		} catch (RemoteException e2) {
			Activator.getServerSevice().failedToExecuteServerMethod(e2, server);
		}
		// Fires on every keystroke, so typing starts one fetch per change.
		txtCronExpression.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent e) {
				calcFiringDates();
			}
		});

		calcFiringDates();

		return container;
	}

	/**
	 * Runs on the UI thread, which is why the widget values are read here and not in the worker:
	 * SWT widgets may only be touched from that thread. synchronized covers only reading the
	 * values and starting the thread; the remote call runs after the lock is released.
	 */
	private synchronized void calcFiringDates() {

		final int times = spinner.getSelection();
		// Clearing first leaves the list empty until a matching answer arrives.
		list.setInput(null);
		final String txt = txtCronExpression.getText();

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final Date[] firingDates = data.getFiringDates(times, txt);

					// The list is updated through asyncExec because the worker thread may not
					// touch the viewer.
					Display.getDefault().asyncExec(new Runnable() {

						@Override
						public void run() {
							// requests may answer out of order: only the dates of what the dialog shows now
							if (txt.equals(txtCronExpression.getText()) && times == spinner.getSelection())
								list.setInput(firingDates);
						}
					});
				} catch (RemoteException e) {
					// A remote failure is reported through the server service and leaves the list
					// empty.
					Activator.getServerSevice().failedToExecuteServerMethod(e, server);
				}

			}
		}).start();
	}

}
