/*
 * Provides an abstract resizable title-area dialog whose body is a stack of parts: a separator,
 * the subclass content from createMyDialogArea, an optional hidden progress monitor part with a
 * separator (or just a separator), and an optional hint panel. A help toggle is placed left of the
 * standard buttons, and it creates or disposes the hint panel through setShowHint. The run method
 * counts nested operations, so only the outermost call disables the buttons and content, sets wait
 * cursors and later restores them. cancelPressed closes the dialog only when no operation is
 * active.
 */
package com.miterel.gui.dialogs;

import com.miterel.commons.utils.Assert;
import com.miterel.gui.forms.wizard.HintComposite;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ControlEnableState;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public abstract class MyTitleAreaDialog extends TitleAreaDialog {

	/**
	 * Kept so a hint panel built later starts with this text; also drives setSizeWithHintSize.
	 */
	private String hintText;

	/**
	 * Whether the hint panel should exist. It can be set before the dialog area is built, and
	 * createDialogArea then honours it.
	 */
	private boolean showHint = true;

	/**
	 * Last hint panel created; it is not cleared when hidden, so setHintText checks isDisposed.
	 */
	private HintComposite hintComposite;

	/**
	 * Root of the dialog area; null until createDialogArea runs, which setShowHint relies on to
	 * only record the flag.
	 */
	private Composite container;

	/**
	 * Null while the hint panel is hidden.
	 */
	private Composite hintCompositeContainer;

	/**
	 * Holds the subclass content; run disables it as a whole via ControlEnableState.
	 */
	private Composite contentAreaContainer;

	/**
	 * True while a non-forked operation runs; the progress part then skips the blocked-job
	 * handler.
	 */
	private boolean lockedUI = false;

	/**
	 * Nesting depth of run calls; only the call that raises it from 0 saves and restores UI state.
	 */
	private long activeRunningOperations = 0;

	/**
	 * Starts true and is cleared by the default createProgressMonitorPart. While true, run
	 * detaches the cancel listener and gives the Cancel button an arrow cursor.
	 */
	private boolean useCustomProgressMonitorPart = true;

	/**
	 * Null unless needsProgressMonitor returned true when the dialog area was built.
	 */
	private ProgressMonitorPart progressMonitorPart;

	private Cursor waitCursor;

	private Cursor arrowCursor;

	/**
	 * Held in a field so aboutToStart can remove it and stopped can add it back.
	 */
	private SelectionAdapter cancelListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			cancelPressed();
		}
	};

	/**
	 * -1 means the traverse listener is not yet installed, 0 means no recent finish, otherwise the
	 * millisecond time the outermost operation ended.
	 */
	private long timeWhenLastJobFinished = -1;

	private static final String FOCUS_CONTROL = "focusControl"; //$NON-NLS-1$

	/**
	 * Milliseconds after an operation ends during which Return and mnemonic Space are swallowed.
	 */
	private static final int RESTORE_ENTER_DELAY = 500;

	private Button cancelButton;

	private Button okButton;

	/**
	 * Null leaves the shell text as the superclass sets it.
	 */
	private String title;

	public MyTitleAreaDialog(Shell parentShell, String title) {
		super(parentShell);
		this.title = title;
	}

	public MyTitleAreaDialog(Shell parentShell) {
		this(parentShell, null);
	}

	protected void setShellStyle(int newShellStyle) {
		// Every style passed in gets SWT.RESIZE added.
		super.setShellStyle(newShellStyle | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (title != null) {
			newShell.setText(title);
		}
	}

	@Override
	protected final Control createDialogArea(Composite parent) {
		container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		container.setFont(parent.getFont());

		new Label(container, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		contentAreaContainer = new Composite(container, SWT.NONE);
		contentAreaContainer.setLayout(new FillLayout());
		contentAreaContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// The content grabs both directions, so on resize the extra space goes to the subclass
		// content.
		createMyDialogArea(contentAreaContainer);

		if (needsProgressMonitor()) {
			progressMonitorPart = createProgressMonitorPart(container, new GridLayout());
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			progressMonitorPart.setLayoutData(data);
			// Hidden until aboutToStart shows it for an operation.
			progressMonitorPart.setVisible(false);
			new Label(container, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			applyDialogFont(progressMonitorPart);
		} else {
			new Label(container, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}

		// Both the flag and the needHint hook must allow it. The panel is appended last, below the
		// bottom separator.
		if (showHint && needHint()) {
			createHintComposite();
		}

		return container;
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		composite.setLayout(layout);

		GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false);
		composite.setLayoutData(data);
		composite.setFont(parent.getFont());

		if (needHint()) {
			Control helpControl = createMyHelpControl(composite);
			// The cast relies on createMyHelpImageButton having set GridData.
			GridData data2 = (GridData) helpControl.getLayoutData();
			data2.horizontalIndent = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		}

		createButtonsLeft(composite);
		Control ret = super.createButtonBar(composite);
		data = (GridData) ret.getLayoutData();
		// The standard bar takes the remaining width, so the help toggle and left buttons stay at
		// the left.
		data.grabExcessHorizontalSpace = true;
		return composite;
	}

	/**
	 * Hook for extra controls placed before the standard buttons; the default adds nothing.
	 */
	protected void createButtonsLeft(Composite composite) {
	}

	protected boolean needHint() {
		return true;
	}

	protected boolean needsProgressMonitor() {
		return false;
	}

	/**
	 * The two buttons are captured so run can save and disable them, and Cancel gets the extra
	 * listener.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		okButton = getButton(IDialogConstants.OK_ID);
		cancelButton = getButton(IDialogConstants.CANCEL_ID);
		cancelButton.addSelectionListener(cancelListener);
	}

	protected Control createMyHelpControl(Composite parent) {
		// DLG_IMG_HELP is the help image key inherited from Dialog.
		Image helpImage = JFaceResources.getImage(DLG_IMG_HELP);
		Assert.isNotNull(helpImage);
		return createMyHelpImageButton(parent, helpImage);
	}

	private ToolBar createMyHelpImageButton(Composite parent, final Image image) {

		final ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.NO_FOCUS);
		// increase the parent's column count
		((GridLayout) parent.getLayout()).numColumns++;

		GridData data = new GridData();
		data.horizontalAlignment = SWT.CENTER;
		toolBar.setLayoutData(data);

		// The hand cursor belongs to the toolbar and is disposed with it.
		final Cursor cursor = new Cursor(parent.getDisplay(), SWT.CURSOR_HAND);
		toolBar.setCursor(cursor);
		toolBar.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				cursor.dispose();
			}
		});

		// A CHECK item so the button stays pressed while hints are shown.
		final ToolItem item = new ToolItem(toolBar, SWT.CHECK);

		item.setImage(image);
		item.setToolTipText(JFaceResources.getString("helpToolTip")); //$NON-NLS-1$
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				setShowHint(item.getSelection());
			}
		});
		// The toggle starts as showHint stands, which setShowHint may have changed before.
		item.setSelection(showHint);

		return toolBar;
	}

	protected abstract Control createMyDialogArea(Composite parent);

	/**
	 * Creates the panel as the last child of the container, so re-showing puts it back at the
	 * bottom, then relays out the shell for the new height.
	 */
	protected void createHintComposite() {
		hintCompositeContainer = new Composite(container, SWT.NONE);
		hintCompositeContainer.setLayout(new GridLayout());
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		hintCompositeContainer.setLayoutData(data);
		hintComposite = new HintComposite(hintCompositeContainer);
		data = new GridData(GridData.FILL_HORIZONTAL);
		hintComposite.setLayoutData(data);
		hintComposite.setText(hintText);
		hintComposite.pack();
		getShell().layout();
	}

	public void setShowHint(boolean showHint) {
		// Unchanged values do nothing. Disposing the outer container also disposes hintComposite
		// inside it.
		if (this.showHint != showHint) {
			this.showHint = showHint;
			if (showHint) {
				if (container != null) {
					createHintComposite();
				}
			} else {
				if (hintCompositeContainer != null) {
					hintCompositeContainer.dispose();
					hintCompositeContainer = null;
				}
			}
			if (container != null) {
				container.layout();
			}
		}
	}

	/**
	 * The text is stored even with no live panel, so the next createHintComposite uses it.
	 */
	public void setHintText(String hintText) {
		this.hintText = hintText;
		if (hintComposite != null && !hintComposite.isDisposed()) {
			hintComposite.setText(hintText);
			hintCompositeContainer.layout();
			getShell().layout();
		}
	}

	protected void setSizeWithHintSize(Point minimumDialogSize) {
		if (hintText != null) {
			// Estimates about 50 characters per line; for example, 120 characters gives 2 extra
			// lines of height. Width is the given x capped at 100 characters. With no hint text
			// the size is left alone.
			int hintLines = hintText.length() / 50;
			getShell().setSize(Math.min(minimumDialogSize.x, convertWidthInCharsToPixels(100)),
					minimumDialogSize.y + convertHeightInCharsToPixels(hintLines));
		}
	}

	/**
	 * Runs the runnable in the modal context of this dialog, disabling the
	 * dialog's controls while the operation is running.
	 *
	 * @throws InterruptedException
	 * @throws InvocationTargetException
	 */
	public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable)
			throws InvocationTargetException, InterruptedException {
		// The operation can only be canceled if it is executed in a separate
		// thread.
		// Otherwise the UI is blocked anyway.

		Object state = null;
		// Nested calls leave state null, so they neither save nor restore UI state. Cancel is
		// enabled only when the work is forked.
		if (activeRunningOperations == 0) {
			state = aboutToStart(fork && cancelable);
		}
		activeRunningOperations++;
		try {
			if (!fork) {
				lockedUI = true;
			}
			// Blocks until the runnable ends; non-forked work runs in the UI thread while lockedUI
			// is set.
			ModalContext.run(runnable, fork, getProgressMonitor(), getShell().getDisplay());
			lockedUI = false;
		} finally {
			if (getProgressMonitor() != null)
				getProgressMonitor().done();
			// Only the outermost call restores the UI, and stamps the finish time for the traverse
			// listener first.
			if (state != null) {
				timeWhenLastJobFinished = System.currentTimeMillis();
				stopped(state);
			}
			activeRunningOperations--;
			// Runs for every call, nested ones included, even when the runnable threw.
			if (runnable instanceof IMyRunnableWithProgress) {
				((IMyRunnableWithProgress) runnable).completed();
			}
		}
	}

	/**
	 * Returns null if there is no shell, and stopped is then not called. Focus is remembered only
	 * when it lies in this dialog's shell.
	 */
	private Object aboutToStart(boolean enableCancelButton) {
		Map savedState = null;
		if (getShell() != null) {
			Control focusControl = getShell().getDisplay().getFocusControl();
			if (focusControl != null && focusControl.getShell() != getShell()) {
				focusControl = null;
			}
			boolean needsProgressMonitor = needsProgressMonitor();
			Display display = getShell().getDisplay();
			waitCursor = new Cursor(display, SWT.CURSOR_WAIT);
			setDisplayCursor(waitCursor);
			// The listener is removed so a click during the operation does not reach
			// cancelPressed.
			if (useCustomProgressMonitorPart) {
				cancelButton.removeSelectionListener(cancelListener);
				arrowCursor = new Cursor(display, SWT.CURSOR_ARROW);
				cancelButton.setCursor(arrowCursor);
			}
			// Save the state of the UI
			savedState = saveUIState(useCustomProgressMonitorPart && needsProgressMonitor && enableCancelButton);
			if (focusControl != null)
				savedState.put(FOCUS_CONTROL, focusControl);
			if (needsProgressMonitor) {
				if (enableCancelButton || useCustomProgressMonitorPart)
					progressMonitorPart.attachToCancelComponent(cancelButton);
				progressMonitorPart.setVisible(true);
			}
			// The listener is installed once, on the first operation. For example, if a job
			// finished at 1000 ms, Return at 1300 is swallowed because 300 < 500; at 1600 it
			// passes and the stamp resets to 0.
			if (timeWhenLastJobFinished == -1) {
				timeWhenLastJobFinished = 0;
				getShell().addTraverseListener(new TraverseListener() {
					public void keyTraversed(TraverseEvent e) {
						if ((e.detail == SWT.TRAVERSE_RETURN)
								|| (e.detail == SWT.TRAVERSE_MNEMONIC && e.keyCode == SWT.SPACE)) {
							if (timeWhenLastJobFinished != 0 && System.currentTimeMillis()
									- timeWhenLastJobFinished < RESTORE_ENTER_DELAY) {
								e.doit = false;
								return;
							}
							timeWhenLastJobFinished = 0;
						}
					}
				});
			}
		}
		return savedState;
	}

	protected ProgressMonitorPart createProgressMonitorPart(Composite pmParent, GridLayout pmLayout) {
		// Clearing the flag keeps the Cancel listener in place during runs. The anonymous part
		// tracks the current task name for the blocked-job handler, which is shown only when the
		// UI thread is not locked.
		useCustomProgressMonitorPart = false;
		return new ProgressMonitorPart(pmParent, pmLayout, true) {
			String currentTask = null;

			@Override
			public void setBlocked(IStatus reason) {
				super.setBlocked(reason);
				if (!lockedUI) {
					// Blocked handling
					Dialog.getBlockedHandler().showBlocked(getShell(), this, reason, currentTask);
				}
			}

			@Override
			public void clearBlocked() {
				super.clearBlocked();
				if (!lockedUI) {
					Dialog.getBlockedHandler().clearBlocked();
				}
			}

			@Override
			public void beginTask(String taskName, int totalWork) {
				super.beginTask(taskName, totalWork);
				currentTask = taskName;
			}

			@Override
			public void setTaskName(String taskName) {
				super.setTaskName(taskName);
				currentTask = taskName;
			}

			@Override
			public void subTask(String name) {
				super.subTask(name);
				// A subtask name is used only when no task name has been seen.
				if (currentTask == null)
					currentTask = name;
			}
		};
	}

	private void stopped(Object savedState) {
		// Does nothing if the shell is gone, for example when the dialog was closed during the
		// operation.
		if (getShell() != null && !getShell().isDisposed()) {
			if (needsProgressMonitor()) {
				progressMonitorPart.setVisible(false);
				progressMonitorPart.removeFromCancelComponent(cancelButton);
			}
			Map state = (Map) savedState;
			restoreUIState(state);
			// Shells drop the wait cursor before it is disposed below.
			setDisplayCursor(null);
			if (useCustomProgressMonitorPart) {
				cancelButton.addSelectionListener(cancelListener);
				cancelButton.setCursor(null);
				arrowCursor.dispose();
				arrowCursor = null;
			}
			waitCursor.dispose();
			waitCursor = null;
			// Focus is restored last, after controls are re-enabled, because a disabled control
			// cannot take focus.
			Control focusControl = (Control) state.get(FOCUS_CONTROL);
			if (focusControl != null && !focusControl.isDisposed()) {
				focusControl.setFocus();
			}
		}
	}

	private Map saveUIState(boolean keepCancelEnabled) {
		// OK is disabled in all cases; each button's prior enablement is recorded so
		// restoreUIState puts back exactly what was there.
		Map savedState = new HashMap(10);
		saveEnableStateAndSet(cancelButton, savedState, "cancel", keepCancelEnabled); //$NON-NLS-1$
		saveEnableStateAndSet(okButton, savedState, "ok", false); //$NON-NLS-1$
		savedState.put("page", ControlEnableState.disable(contentAreaContainer)); //$NON-NLS-1$
		return savedState;
	}

	private void saveEnableStateAndSet(Control w, Map h, String key, boolean enabled) {
		// Null buttons, for example before the button bar exists, are skipped and leave no key.
		if (w != null) {
			h.put(key, w.getEnabled() ? Boolean.TRUE : Boolean.FALSE);
			w.setEnabled(enabled);
		}
	}

	private void restoreEnableState(Control w, Map h, String key) {
		if (w != null) {
			Boolean b = (Boolean) h.get(key);
			if (b != null) {
				w.setEnabled(b.booleanValue());
			}
		}
	}

	/**
	 * Restore the enabled/disabled state to the dialog's content area and buttons.
	 *
	 * @param state
	 *            the saved state
	 * @see #saveUIState(boolean)
	 */
	private void restoreUIState(Map state) {
		restoreEnableState(cancelButton, state, "cancel"); //$NON-NLS-1$
		restoreEnableState(okButton, state, "ok"); //$NON-NLS-1$
		Object pageState = state.get("page"); //$NON-NLS-1$
		if (pageState != null) {
			((ControlEnableState) pageState).restore();
		}
	}

	/**
	 * Null when the dialog has no progress monitor part.
	 */
	protected IProgressMonitor getProgressMonitor() {
		return progressMonitorPart;
	}

	private void setDisplayCursor(Cursor c) {
		// Applies to every shell of the display, not just this dialog; null restores each shell's
		// default cursor.
		Shell[] shells = getShell().getDisplay().getShells();
		for (int i = 0; i < shells.length; i++) {
			shells[i].setCursor(c);
		}
	}

	/**
	 * Closes the dialog with the cancel return code if no operation is running;
	 * otherwise disables the Cancel button.
	 */
	protected void cancelPressed() {
		// During an operation a press only disables Cancel, and the dialog stays open.
		if (activeRunningOperations <= 0) {
			setReturnCode(CANCEL);
			close();
		} else {
			cancelButton.setEnabled(false);
		}
	}

	protected void center(Shell shell) {
		Rectangle bounds = getParentShell().getBounds();
		Rectangle rect = shell.getBounds();

		// For example, a parent at x=100 with width 800 and a dialog of width 400 gives x = 400 -
		// 200 + 100 = 300.
		shell.setLocation(bounds.width / 2 - rect.width / 2 + bounds.x, bounds.height / 2 - rect.height / 2 + bounds.y);
	}

	protected void setSizeInChars(int width, int height) {
		// Character metrics come from the dialog contents' font.
		PixelConverter converter = new PixelConverter(getContents());
		getShell().setSize(converter.convertWidthInCharsToPixels(width),
				converter.convertHeightInCharsToPixels(height));
	}
}
