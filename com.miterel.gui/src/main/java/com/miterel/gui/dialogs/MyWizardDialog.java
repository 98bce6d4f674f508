/*
 * Extends a JFace wizard dialog with a help toggle left of the buttons and a hint panel under the
 * page area that shows the current MyWizardPage's hint text. showPage first calls beforeShow on a
 * MyWizardPage, telling it whether this is its first showing, then lets the superclass switch
 * pages, then updates the hint panel and toggle. The toggle exists only while the current page has
 * non-blank hint text. run calls completed on an IMyRunnableWithProgress after the superclass run
 * returns.
 */
package com.miterel.gui.dialogs;

import com.google.common.collect.Sets;
import com.miterel.commons.utils.Assert;
import com.miterel.gui.forms.wizard.HintComposite;
import com.miterel.gui.wizard.MyWizardPage;

import java.lang.reflect.InvocationTargetException;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class MyWizardDialog extends WizardDialog {

	/**
	 * Null while the hint panel is hidden.
	 */
	private Composite hintCompositeContainer;

	private HintComposite hintComposite;

	private String hintText;

	private boolean showHint = true;

	/**
	 * Composite returned by the superclass dialog area; the hint panel is appended to it.
	 */
	private Composite container;

	/**
	 * Null while the current page has no hint text.
	 */
	private ToolItem btnShowHint;

	/**
	 * Whether the hint panel was last shown for a page with non-blank hint text;
	 * updateHintAreaForPage acts only when this changes.
	 */
	private boolean visibleHint;

	private ToolBar toolBar;

	/**
	 * Kept so setShowHintButton can build the toggle later in the empty toolbar.
	 */
	private Image toolImage;

	/**
	 * Pages already shown once; created on first use.
	 */
	private Set<IWizardPage> visiblePages;

	public MyWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}

	protected Control createContents(Composite parent) {
		Control ret = super.createContents(parent);
		// After the superclass builds everything, the starting page's hint state is applied.
		updateHintAreaForPage(getWizard().getStartingPage());
		return ret;
	}

	protected void initializeBounds() {
		super.initializeBounds();
		// The current page gets beforeShow once bounds are set.
		sendBeforeShow(getCurrentPage());
	}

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

		// The toolbar is created empty, and setShowHintButton fills it per page. Raising
		// numColumns puts the standard bar in the next column.
		Control helpControl = createMyHelpControl(composite);
		GridData data2 = (GridData) helpControl.getLayoutData();
		data2.horizontalIndent = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);

		Control ret = super.createButtonBar(composite);
		data = (GridData) ret.getLayoutData();
		data.grabExcessHorizontalSpace = true;
		return composite;
	}

	protected Control createDialogArea(Composite parent) {
		container = (Composite) super.createDialogArea(parent);

		// With no progress monitor needed, the superclass part is disposed; the cast assumes it is
		// a ProgressMonitorPart.
		if (!getWizard().needsProgressMonitor()) {
			((ProgressMonitorPart) getProgressMonitor()).dispose();
		}
		return container;
	}

	protected void createHintComposite(Composite parent) {
		hintCompositeContainer = new Composite(parent, SWT.NONE);
		hintCompositeContainer.setLayout(new GridLayout());
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		hintCompositeContainer.setLayoutData(data);
		// Reports the width offered by the layout and only the height the text needs, so long hint
		// text does not widen the dialog.
		hintComposite = new HintComposite(hintCompositeContainer) {
			// keep the given width, compute only the height
			@Override
			public Point computeSize(int wHint, int hHint, boolean changed) {
				Point ret = super.computeSize(wHint, SWT.DEFAULT, changed);
				return new Point(wHint, ret.y);
			}
		};
		data = new GridData(GridData.FILL_HORIZONTAL);
		hintComposite.setLayoutData(data);
		hintComposite.setText(hintText);
		hintComposite.pack();
		getShell().layout();
	}

	public void setHintText(String hintText) {
		this.hintText = hintText;
		if (hintComposite != null && !hintComposite.isDisposed()) {
			hintComposite.setText(hintText);
			hintCompositeContainer.layout();
			getShell().layout();
		}
	}

	protected Control createMyHelpControl(Composite parent) {
		Image helpImage = JFaceResources.getImage(DLG_IMG_HELP);
		Assert.isNotNull(helpImage);
		return createMyHelpImageButton(parent, helpImage);
	}

	private ToolBar createMyHelpImageButton(Composite parent, final Image image) {

		toolImage = image;
		toolBar = new ToolBar(parent, SWT.FLAT | SWT.NO_FOCUS);
		// increase the parent's column count
		((GridLayout) parent.getLayout()).numColumns++;

		GridData data = new GridData();
		data.horizontalAlignment = SWT.CENTER;
		toolBar.setLayoutData(data);

		final Cursor cursor = new Cursor(parent.getDisplay(), SWT.CURSOR_HAND);
		toolBar.setCursor(cursor);
		toolBar.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				cursor.dispose();
			}
		});

		return toolBar;
	}

	/**
	 * Idempotent: showing an existing toggle or hiding a missing one returns at once.
	 */
	protected void setShowHintButton(boolean show) {
		if (show) {
			if (btnShowHint != null) {
				return;
			}
			btnShowHint = new ToolItem(toolBar, SWT.CHECK);
			btnShowHint.setImage(toolImage);
			btnShowHint.setToolTipText(JFaceResources.getString("helpToolTip")); //$NON-NLS-1$
			btnShowHint.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					setShowHint(btnShowHint.getSelection());
				}
			});
			// The toggle starts in the current showHint state.
			btnShowHint.setSelection(showHint);
		} else {
			if (btnShowHint == null) {
				return;
			}
			btnShowHint.dispose();
			btnShowHint = null;
		}
	}

	public void setShowHint(boolean showHint) {
		// Unchanged values do nothing; hiding disposes the container and the hint composite inside
		// it.
		if (this.showHint != showHint) {
			this.showHint = showHint;
			if (showHint) {
				if (container != null) {
					createHintComposite(container);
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

	public void showPage(IWizardPage page) {
		// beforeShow runs before the superclass makes the page visible; the hint area is updated
		// after.
		sendBeforeShow(page);
		super.showPage(page);
		updateHintAreaForPage(page);
		container.layout();
	}

	protected void sendBeforeShow(IWizardPage page) {
		if (page == null)
			return;
		if (page instanceof MyWizardPage) {
			if (visiblePages == null) {
				visiblePages = Sets.newHashSet();
			}
			// True only the first time this page instance is shown; pages that are not
			// MyWizardPage are ignored.
			boolean firstShow = !visiblePages.contains(page);
			((MyWizardPage) page).beforeShow(firstShow);
			if (firstShow) {
				visiblePages.add(page);
			}
		}
	}

	protected void updateHintAreaForPage(IWizardPage page) {
		// With hints switched off, the panel is left as is, but the toggle below is still updated.
		if (showHint && page instanceof MyWizardPage) {
			String newText = ((MyWizardPage) page).getHintText();
			boolean needHint = StringUtils.isNotBlank(newText);
			if (needHint != visibleHint) {
				visibleHint = needHint;
				if (visibleHint) {
					if (hintCompositeContainer == null)
						createHintComposite(container);
					setHintText(newText);
				} else {
					hintCompositeContainer.dispose();
					hintCompositeContainer = null;
				}
				container.layout();
			}
		}
		// The toggle is created or removed, and the button bar is laid out again to fit it.
		setShowHintButton(page instanceof MyWizardPage && StringUtils.isNotBlank(((MyWizardPage) page).getHintText()));
		((Composite) getButtonBar()).layout();
	}

	protected void setSizeWithHintSize(org.eclipse.swt.graphics.Point minimumDialogSize) {
		if (hintText != null) {
			// Same estimate as the title-area dialog: 50 characters per extra line, width capped
			// at 100 characters.
			int hintLines = hintText.length() / 50;
			getShell().setSize(Math.min(minimumDialogSize.x, convertWidthInCharsToPixels(100)),
					minimumDialogSize.y + convertHeightInCharsToPixels(hintLines));
		}
	}

	public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable)
			throws InvocationTargetException, InterruptedException {
		super.run(fork, cancelable, runnable);
		// Called only when super.run returns without throwing.
		if (runnable instanceof IMyRunnableWithProgress) {
			((IMyRunnableWithProgress) runnable).completed();
		}
	}
}
