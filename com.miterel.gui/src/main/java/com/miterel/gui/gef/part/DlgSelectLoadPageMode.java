/*
 * Modal dialog that asks how a LoadPage should get its address: a fixed URL typed into a text box,
 * or a variable name. An OptionsComposite picks the mode, and its selection swaps which of two
 * input panes sits on top of a stack. Each text box writes its value into a field on every edit
 * and re-runs updateButtons, which enables OK only when the field for the current mode holds a
 * usable value. A checkbox with a combo of the agent's states lets the caller also pick an
 * existing state. After the dialog closes, callers read getMode, getUrl or getVar,
 * isUseExistingState and getState.
 */
package com.miterel.gui.gef.part;

import com.miterel.commons.utils.MiscUtils;
import com.miterel.core.engine.Agent;
import com.miterel.core.engine.statemachine.IState;
import com.miterel.gui.components.OptionsComposite;
import com.miterel.gui.utils.NamedItemLabelProvider;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DlgSelectLoadPageMode extends TrayDialog {
   /**
    * Prefilled into the URL box; a URL equal to just this prefix does not count as entered.
    */
   private static final String HTTP = "http://";
   /**
    * Option keys handed to addOption; getMode, updateButtons and the options listener compare
    * against these exact objects with ==.
    */
   public final static String URL = "url";
   public final static String VAR = "var";
   private StackLayout layout;
   /**
    * Updated on every edit of the URL box; stays null until the user changes the prefilled text,
    * because the listener is added after setText.
    */
   protected String url;
   protected String var;
   private OptionsComposite options;
   /**
    * The stack-layout composite holding both panes; the local variable of the same name in
    * createDialogArea shadows it, so code there reaches it through this.container.
    */
   private Composite container;
   private Composite paneUrl;
   private Composite paneVar;
   private final Agent agent;
   /**
    * Last state picked in the combo; it is not cleared when the checkbox is unchecked, so callers
    * should read it only when isUseExistingState is true.
    */
   private IState state;
   protected boolean useExistingState;

   public DlgSelectLoadPageMode(final Agent agent, final Shell parentShell) {
      super(parentShell);
      this.agent = agent;
   }

   @Override
   protected void setShellStyle(final int newShellStyle) {
      // Adds SWT.RESIZE to whatever style is requested so the dialog can be resized.
      super.setShellStyle(newShellStyle | SWT.RESIZE);
   }

   @Override
   protected void configureShell(final Shell newShell) {
      super.configureShell(newShell);
      newShell.setText("Select LoadPage mode");
   }

   @Override
   protected Control createDialogArea(final Composite parent) {
      final Composite container = (Composite) super.createDialogArea(parent);

      options = new OptionsComposite(container, SWT.NONE, 2);
      options.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      options.addOption("URL", "Load web page from specific url", URL);
      options.addOption("Varaible", "Load web page from url passed by variable", VAR);
      options.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(final SelectionEvent e) {
            // Compares by reference with the keys passed to addOption; a selection carrying
            // neither key leaves the top pane as it was but still relayouts and rechecks OK.
            if (e.data == VAR) {
               layout.topControl = paneVar;
            } else if (e.data == URL) {
               layout.topControl = paneUrl;
            }
            // StackLayout only shows the new top control after the stack composite is laid out
            // again.
            DlgSelectLoadPageMode.this.container.layout();
            updateButtons();
         }
      });

      // container for param panes
      this.container = new Composite(container, SWT.NONE);
      this.container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      layout = new StackLayout();
      this.container.setLayout(layout);

      // layout for URL mode
      paneUrl = new Composite(this.container, SWT.NONE);
      final GridLayout urlPaneLayout = new GridLayout(2, false);
      urlPaneLayout.marginHeight = 0;
      urlPaneLayout.marginWidth = 0;
      paneUrl.setLayout(urlPaneLayout);
      paneUrl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      Label lb = new Label(paneUrl, SWT.NONE);
      lb.setText("URL:");
      final Text txtUrl = new Text(paneUrl, SWT.BORDER);
      txtUrl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      // Set before the modify listener exists, so this prefill does not reach the url field.
      txtUrl.setText(HTTP);
      txtUrl.addModifyListener(new ModifyListener() {
         public void modifyText(final ModifyEvent e) {
            url = txtUrl.getText();
            updateButtons();
         }
      });

      // layout for variable mode
      paneVar = new Composite(this.container, SWT.NONE);
      final GridLayout varPaneLayout = new GridLayout(2, false);
      varPaneLayout.marginHeight = 0;
      varPaneLayout.marginWidth = 0;
      paneVar.setLayout(varPaneLayout);
      paneVar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      lb = new Label(paneVar, SWT.NONE);
      lb.setText("Variable:");
      final Text txtVar = new Text(paneVar, SWT.BORDER);
      txtVar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      txtVar.addModifyListener(new ModifyListener() {
         public void modifyText(final ModifyEvent e) {
            var = txtVar.getText();
            updateButtons();
         }
      });

      final Composite pane = new Composite(container, SWT.NONE);
      pane.setLayout(new GridLayout(2, false));
      final Button btnNewState = new Button(pane, SWT.CHECK);
      btnNewState.setText("Go to existing state");
      final ComboViewer viewer = new ComboViewer(pane, SWT.BORDER | SWT.READ_ONLY);
      {
         GridData data = new GridData();
         data.widthHint = 100;
         viewer.getControl().setLayoutData(data);
      }
      // Lists agent.getStates() as given, with NamedItemLabelProvider supplying each entry's
      // label.
      viewer.setContentProvider(ArrayContentProvider.getInstance());
      viewer.setLabelProvider(NamedItemLabelProvider.getInstance());
      viewer.setInput(agent.getStates());
      viewer.addSelectionChangedListener(new ISelectionChangedListener() {
         public void selectionChanged(final SelectionChangedEvent event) {
            // getFirstElement is null for an empty selection, which leaves state null.
            final StructuredSelection selection = (StructuredSelection) event.getSelection();
            state = (IState) selection.getFirstElement();
         }
      });
      btnNewState.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(final SelectionEvent e) {
            useExistingState = btnNewState.getSelection();
            viewer.getControl().setEnabled(useExistingState);
         }
      });
      // useExistingState is still false here, so the combo starts disabled until the box is
      // checked.
      viewer.getControl().setEnabled(useExistingState);

      // Called before the button bar exists, so it reaches getButton(OK_ID) before
      // createButtonsForButtonBar has run.
      updateButtons();

      return container;
   }

   @Override
   protected void createButtonsForButtonBar(final Composite parent) {
      super.createButtonsForButtonBar(parent);
      // The OK button starts disabled until a valid URL or variable is entered.
      getButton(IDialogConstants.OK_ID).setEnabled(false);
   }

   protected void updateButtons() {
      if (getMode() == URL) {
         getButton(IDialogConstants.OK_ID).setEnabled(!StringUtils.isBlank(url) && !MiscUtils.equalsIgnoreCase(HTTP, url));
      } else if (getMode() == VAR) {
         getButton(IDialogConstants.OK_ID).setEnabled(!StringUtils.isBlank(var));
      }
   }

   public String getVar() {
      return var;
   }

   public String getUrl() {
      return url;
   }

   public Object getMode() {
      // Returns whatever the OptionsComposite reports as selected; updateButtons matches it by
      // reference against URL and VAR.
      return options.getSelection();
   }

   public IState getState() {
      return state;
   }
   public boolean isUseExistingState() {
      return useExistingState;
   }
}
