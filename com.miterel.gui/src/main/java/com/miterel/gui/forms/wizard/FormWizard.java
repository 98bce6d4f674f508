package com.miterel.gui.forms.wizard;

import com.miterel.commons.utils.Assert;
import com.miterel.gui.commands.CommandQueueManager;
import com.miterel.gui.commands.ICommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Composite hosting an IWizard, built with FormToolkit
 * 
 */
public class FormWizard extends Composite implements IWizardListener {
    /**
     * SWT host for an IWizard: one stacked composite per page, plus a hint balloon and a button
     * bar in a second form below.
     */
    private FormToolkit toolkit;

    private Form form;

    private IWizard wizard;

    private List<IWizardPage> pages = new ArrayList<IWizardPage>();

    private Map<IWizardPage, Composite> page2comp = new HashMap<IWizardPage, Composite>();

    /**
     * Controls are stacked vertically: the main form fills the space, and buttonBarForm (hint and buttons
     * area) takes only the full width.
     */
    public FormWizard(Composite parent, boolean help) {
        super(parent, SWT.NONE);
        this.help = help;
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        setLayout(layout);
        toolkit = new FormToolkit(parent.getDisplay());
        // The toolkit and the two colours made below are owned by this control and released with
        // it, also when it goes with its shell.
        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                toolkit.dispose();
                errorColor.dispose();
                warningColor.dispose();
            }
        });
        form = toolkit.createForm(this);
        form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        form.getBody().setLayout(new GridLayout());
        pageContainer = createPageContainer(form.getBody());
        pageContainer.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL
                | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_VERTICAL
                | GridData.GRAB_HORIZONTAL));
        buttonBarForm = toolkit.createForm(this);
        buttonBarForm.getBody().setLayout(new GridLayout());
        buttonBarForm.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    /**
     * Moves the listener from any previous wizard to this one and drops cached page composites so
     * they are rebuilt for the new pages. The wizard must not be null.
     */
    public void setWizard(IWizard wizard) {
        // stop listening to the previous wizard
        if (this.wizard != null) {
            this.wizard.removeWizardListener(this);
        }
        this.wizard = wizard;
        form.setText(wizard.getName());
        pages.clear();
        pages.addAll(Arrays.asList(wizard.getPages()));
        this.wizard.addWizardListener(this);
        page2comp.clear();
        enableHintArea(wizard);
        enableButtonBar(wizard);
        layout();
    }

    /**
     * Whenever the hint area is on, the button bar is created as well. The bar is dropped only
     * when both hint area and buttons are off.
     */
    private void enableHintArea(IWizard wizard) {
        if (wizard.hasHintArea()) {
            if (this.hintArea == null) {
                hintArea = createHintArea(form.getBody());
            }
            if (buttonBar == null)
                buttonBar = createButtonBar(buttonBarForm.getBody());
        } else {
            if (hintArea != null) {
                hintArea.dispose();
                hintArea = null;
            }
            if (!wizard.hasButtons()) {
                if (buttonBar != null) {
                    buttonBar.dispose();
                    buttonBar = null;
                }
            }
        }
    }

    /**
     * Mirrors enableHintArea: the outer bar is disposed only when the hint area is off too, and
     * clearing buttons keeps updataButtons from using disposed widgets.
     */
    private void enableButtonBar(IWizard wizard) {
        if (wizard.hasButtons()) {
            // enable button bar
            if (buttonBar == null) {
                buttonBar = createButtonBar(buttonBarForm.getBody());
            }
            // enable wizard button bar
            if (wizardButtonBar == null)
                wizardButtonBar = this.createWizardButtonsBar(buttonBar);
        } else {
            // disable wizard button bar
            if (wizardButtonBar != null) {
                wizardButtonBar.dispose();
                buttons.clear();
                wizardButtonBar = null;
            }
            // disable button bar as well
            if (!wizard.hasHintArea()) {
                if (buttonBar != null) {
                    buttonBar.dispose();
                    buttonBar = null;
                }
            }
        }
    }

    /**
     * @return the wizard
     */
    public IWizard getWizard() {
        return wizard;
    }

    public boolean setFocus() {
        return form.setFocus();
    }

    /**
     * Hint area
     */
    private Composite hintArea;

    private Color helpAreagBG = ColorConstants.tooltipBackground;

    private Color errorColor = new Color(null, 250, 128, 128);

    private Color warningColor = new Color(null, 255, 255, 100);

    private Color hintColor = helpAreagBG;

    /**
     * The bottom margin of 30 leaves room for the 20-pixel balloon tail drawn below the rounded
     * box.
     */
    private Composite createHintArea(Composite parent) {
        Composite comp = toolkit.createComposite(parent);
        TableWrapLayout layout = new TableWrapLayout();
        layout.bottomMargin = 30;
        layout.rightMargin = 10;
        comp.setLayout(layout);
        formText = toolkit.createFormText(comp, false);
        formText.setBackground(helpAreagBG);
        formText.setWhitespaceNormalized(true);
        formText.setText("<form></form>", true, false);
        TableWrapData data = new TableWrapData(TableWrapData.FILL);
        data.colspan = 1;
        formText.setLayoutData(data);
        comp.addPaintListener(new PaintListener() {

            public void paintControl(PaintEvent e) {
                Rectangle r = comp.getBounds();
                e.gc.setBackground(helpAreagBG);
                e.gc.setForeground(ColorConstants.tooltipForeground);
                // Box height is r.height - 20, so with a height of 100 the box spans 0..80 and the
                // tail triangle runs from x 25..40 at y 80 down to its tip at (25,100).
                e.gc.fillRoundRectangle(0, 0, r.width - 1, r.height - 20, 10,
                        10);
                e.gc.drawRoundRectangle(0, 0, r.width - 1, r.height - 20, 10,
                        10);
                // balloon tail below the rounded box
                e.gc.fillPolygon(new int[] { 25, r.height - 20, 40,
                        r.height - 20, 25, r.height });
                e.gc.drawPolyline(new int[] { 25, r.height - 20, 25, r.height,
                        40, r.height - 20 });
            }
        });
        comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return comp;
    }

    private WizardMessage helpText;

    private FormText formText;

    private Form buttonBarForm;

    /**
     * Skips equal messages, but always applies one when no message is stored yet. The text is kept
     * even with no hint area, so a later help toggle can show it.
     */
    public void setHelpText(WizardMessage message) {
        if (this.helpText == null || !this.helpText.equals(message)) {
            this.helpText = message;
            if (hintArea != null)
                updateHelpMessage();
        }
    }

    private void updateHelpMessage() {
        StringBuffer buf = new StringBuffer();
        buf.append("<form>");
        // a cleared message shows an empty hint
        buf.append(StringUtils.defaultString(helpText == null ? null : helpText.getMessage()));
        buf.append("</form>");
        formText.setText(buf.toString(), true, false);
        // Type 2 gives the warning colour, 3 the error colour, and anything else, including a null
        // message, the hint colour; the same types are used by AbstractWizardPage.
        switch (helpText == null ? IMessageProvider.NONE : helpText.getType()) {
        case IMessageProvider.WARNING:
            helpAreagBG = warningColor;
            break;
        case IMessageProvider.ERROR:
            helpAreagBG = errorColor;
            break;
        default:
            helpAreagBG = hintColor;
            break;
        }
        formText.setBackground(helpAreagBG);
        hintArea.pack();
        form.layout();
    }

    /**
     * Button bar
     */
    private Composite buttonBar;

    /**
     * Button bar buttons
     */
    private Control wizardButtonBar;

    /**
     * When help is enabled, the help toolbar is added first, which puts it to the left of the
     * wizard buttons.
     */
    private Composite createButtonBar(Composite parent) {
        // create composite to hold the buttons
        Composite buttonBar = toolkit.createComposite(parent);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        buttonBar.setLayout(layout);
        buttonBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        buttonBar.setFont(parent.getFont());
        // create the help control if needed
        if (isHelpAvailable()) {
            Control helpControl = createHelpControl(buttonBar);
            ((GridData) helpControl.getLayoutData()).horizontalIndent = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
        }
        buttonBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return buttonBar;
    }

    private Composite createWizardButtonsBar(Composite parent) {
        Composite wizardButtonBar = createWizardButtonBar(parent);
        ((GridData) wizardButtonBar.getLayoutData()).grabExcessHorizontalSpace = true;;
        return wizardButtonBar;
    }

    /**
     * Whether the help button is shown.
     */
    private boolean help;

    protected Control createHelpControl(Composite parent) {
        // create the standard image button
        Image helpImage = JFaceResources.getImage(Dialog.DLG_IMG_HELP);
        Assert.isNotNull(helpImage);
        return createHelpImageButton(parent, helpImage);
    }

    /**
     * Creates a help button for this dialog using the provided image.
     * 
     * @param parent
     *            the parent composite
     * @param helpImage
     *            the image to use in this button
     * @return the image button
     */
    private ToolBar createHelpImageButton(Composite parent, Image helpImage) {
        // Adds a column to the parent's GridLayout so the toolbar sits beside the buttons in the
        // same row.
        final ToolBar toolbar = new ToolBar(parent, SWT.FLAT | SWT.NO_FOCUS);
        ((GridLayout) parent.getLayout()).numColumns++;
        toolbar.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
        // The hand cursor is owned here and freed when the toolbar is disposed.
        final Cursor cursor = new Cursor(parent.getDisplay(),
                SWT.CURSOR_HAND);
        toolbar.setCursor(cursor);
        toolbar.addDisposeListener(new DisposeListener() {
            /**
             * @see org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt.events.DisposeEvent)
             */
            public void widgetDisposed(DisposeEvent e) {
                cursor.dispose();
            }
        });
        toolbar.setBackground(toolkit.getColors().getBackground());
        final ToolItem item = new ToolItem(toolbar, SWT.CHECK);
        item.setImage(helpImage);
        item.setToolTipText(JFaceResources.getString("helpToolTip")); //$NON-NLS-1$
        item.addSelectionListener(new SelectionAdapter() {
            /*
             * (non-Javadoc)
             * 
             * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            public void widgetSelected(SelectionEvent event) {
                helpPressed(item);
            }
        });
        // Starts checked, matching a hint area that is shown; toggling it creates or disposes the
        // hint area.
        item.setSelection(true);
        return toolbar;
    }

    protected void helpPressed(ToolItem item) {
        if (item.getSelection()) {
            if (this.hintArea == null) {
                hintArea = createHintArea(this.form.getBody());
                this.hintArea.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                updateHelpMessage();
            }
        } else {
            if (hintArea != null) {
                hintArea.dispose();
                hintArea = null;
            }
            form.layout();
        }
    }

    /**
     * Creates and returns the contents of this dialog's button bar.
     * 
     * @param parent
     *            the parent composite to contain the button bar
     * @return the button bar control
     */
    protected Composite createWizardButtonBar(Composite parent) {
        Composite composite = toolkit.createComposite(parent);
        GridLayout layout = new GridLayout();
        // Starts at zero because createButton adds one column per button, which keeps the buttons
        // in a single row.
        layout.numColumns = 0; // this is incremented by createButton
        layout.makeColumnsEqualWidth = true;
        layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
        layout.marginHeight = 0;
        layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
        composite.setLayout(layout);
        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_END
                | GridData.VERTICAL_ALIGN_CENTER);
        composite.setLayoutData(data);
        composite.setFont(parent.getFont());
        // Add the buttons to the button bar.
        createButtonsForButtonBar(composite);
        return composite;
    }

    private Map<Integer, Button> buttons = new HashMap<Integer, Button>();

    /**
     * Adds the back, next, finish and cancel buttons to the button bar.
     * Subclasses may override.
     * 
     * @param parent
     *            the button bar composite
     */
    protected void createButtonsForButtonBar(Composite parent) {
        buttons.clear();
        createButton(parent, IDialogConstants.BACK_ID,
                IDialogConstants.BACK_LABEL, false);
        createButton(parent, IDialogConstants.NEXT_ID,
                IDialogConstants.NEXT_LABEL, false);
        createButton(parent, IDialogConstants.FINISH_ID,
                IDialogConstants.FINISH_LABEL, false);
        createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);
    }

    /**
     * Create a button for this dialog. Creates a button in the button bar and
     * registers a listener for SWT.Selection. The button id is stored as the
     * buttons client data. Note that the parent's layout is assumed to be a
     * GridLayout and the number of columns in this layout is incremented.
     * 
     * @param parent
     *            parent composite we are created in
     * @param id
     *            The id of the button
     * @param label
     *            The button label
     * @param defaultButton
     *            Is this button the default button
     */
    protected Button createButton(Composite parent, int id, String label,
            boolean defaultButton) {
        // increment the number of columns in the button bar
        ((GridLayout) parent.getLayout()).numColumns++;
        Button button = toolkit.createButton(parent, label, SWT.PUSH);
        // The id is stored on the widget so the shared listener can route the click to
        // buttonPressed.
        button.setData(new Integer(id));
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                buttonPressed(((Integer) event.widget.getData()).intValue());
            }
        });
        if (defaultButton) {
            Shell shell = parent.getShell();
            if (shell != null) {
                shell.setDefaultButton(button);
            }
        }
        buttons.put(new Integer(id), button);
        setButtonLayoutData(button);
        return button;
    }

    /**
     * Notifies that the button with the given id has been pressed and
     * forwards it to the wizard.
     * 
     * @param buttonId
     *            the id of the button that was pressed (see
     *            <code>IDialogConstants.*_ID</code> constants)
     */
    protected void buttonPressed(int buttonId) {
        switch (buttonId) {
        // finish is called without a null check on the wizard, unlike cancel. onFinish then runs
        // the built commands and disposes the wizard.
        case IDialogConstants.FINISH_ID:
            wizard.finish();
            onFinish();
            break;
        case IDialogConstants.CANCEL_ID:
            if (wizard != null) {
                wizard.cancel();
            }
            onCancel();
            break;
        case IDialogConstants.NEXT_ID:
            wizard.next();
            break;
        case IDialogConstants.BACK_ID:
            wizard.back();
            break;
        default:
            break;
        }
    }

    /**
     * Queues every command from the wizard before processing them in one pass, and disposes the
     * wizard only if it is not disposed yet.
     */
    protected void onFinish() {
        for (ICommand command : wizard.buildCommands()) {
            CommandQueueManager.getInstance().addCommand(command);
        }
        CommandQueueManager.getInstance().processPendingCommands();
        if (!wizard.isDisposed())
            wizard.dispose();
    }

    protected void onCancel() {
        if (!wizard.isDisposed())
            wizard.dispose();
    }

    /**
     * Sets the layout data of the button to a GridData with appropriate
     * heights and widths.
     * <p>
     * Subclasses may override
     * </p>
     * 
     * @param button
     *            the button to set the layout data
     */
    protected void setButtonLayoutData(Button button) {
        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        // 61 is a minimum width; a button whose label needs more space gets that larger width.
        int widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
        data.widthHint = Math.max(widthHint, button.computeSize(SWT.DEFAULT,
                SWT.DEFAULT, true).x);
        button.setLayoutData(data);
    }

    /**
     * Units are passed through unchanged, so dialog units count as pixels here.
     */
    private int convertVerticalDLUsToPixels(int numDlus) {
        return numDlus;
    }

    private int convertHorizontalDLUsToPixels(int numDlus) {
        return numDlus;
    }

    private boolean isHelpAvailable() {
        return help;
    }

    private StackLayout pagesLayout;

    private Composite pageContainer;

    private Composite createPageContainer(Composite parent) {
        Composite pageContainer = toolkit.createComposite(parent);
        this.pagesLayout = new StackLayout();
        pageContainer.setLayout(pagesLayout);
        return pageContainer;
    }

    public void start() {
        wizard.startNew();
    }

    public void editExisting(Object object) {
        wizard.startEdit(object);
    }

    /**
     * Each page's content is created once, on its first visit, and cached by page. Later visits
     * only bring the composite to the top of the stack.
     */
    public void gotoPage(IWizardPage page) {
        Composite comp = page2comp.get(page);
        if (comp == null) {
            comp = toolkit.createComposite(pageContainer);
            comp.setLayout(new TableWrapLayout());
            page.createContent(comp, toolkit);
            page2comp.put(page, comp);
        }
        setHelpText(page.getMessage());
        pagesLayout.topControl = comp;
        this.pageContainer.layout();
        // With no wizard button bar, the button map is empty, so the enable update is skipped.
        if(wizardButtonBar != null)
            updataButtons();
    }

    /**
     * Assumes the back, next and finish buttons exist; a subclass that leaves one out of
     * createButtonsForButtonBar causes a null dereference here.
     */
    private void updataButtons() {
        Button button = buttons.get(IDialogConstants.NEXT_ID);
        button.setEnabled(wizard.canNext());
        button = buttons.get(IDialogConstants.BACK_ID);
        button.setEnabled(wizard.canBack());
        button = buttons.get(IDialogConstants.FINISH_ID);
        button.setEnabled(wizard.canFinish());
        
    }

    /**
     * @see com.miterel.gui.forms.wizard.IWizardListener#pageStateChanged(com.miterel.gui.forms.wizard.IWizardPage)
     */
    public void pageStateChanged(IWizardPage page) {
        // Every page event, including data changes on the current page, goes through gotoPage,
        // which also refreshes the hint and the buttons.
        gotoPage(page);
    }

    /**
     * @see com.miterel.gui.forms.wizard.IWizardListener#messageChanged(com.miterel.gui.forms.wizard.IWizardPage,
     *      com.miterel.gui.forms.wizard.WizardMessage)
     */
    public void messageChanged(IWizardPage page, WizardMessage message) {
        setHelpText(message);
    }
}
