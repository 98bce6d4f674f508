/*
 * Page where the user enters license text, either by typing or with a button that pastes text from
 * the system clipboard. Any edit marks the user-info page incomplete and asks the wizard container
 * to refresh its buttons. getNextPage returns that user-info page. getLicenseText reads the widget
 * directly, so it works only after createControl has built it.
 */
package com.miterel.gui.wizard.activate;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class WP_HaveLicense extends WizardPage {

  /**
   * The page that edits invalidate and that getNextPage returns.
   */
  private WP_UserInfo userInfo;
  private Text text;

  protected WP_HaveLicense(WP_UserInfo userInfo) {
    super("HaveLicense");
    setTitle("License Manager");
    setDescription("Enter your license text here");
    this.userInfo = userInfo;
  }

  public void createControl(Composite composite) {
    final Composite compScreen = new Composite(composite, SWT.NONE);
    GridLayout gridLayout = new GridLayout();
    compScreen.setLayout(gridLayout);
    // Multi-line with both scroll bars, so a long pasted license keeps its line breaks and stays
    // scrollable.
    text = new Text(compScreen, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
    text.setLayoutData(new GridData(GridData.FILL_BOTH));
    text.addModifyListener(new ModifyListener() {
      public void modifyText(@SuppressWarnings("unused") ModifyEvent e) {
        // A changed license makes whatever the user-info page accepted earlier stale.
        // updateButtons lets the container show the new state at once.
        userInfo.setPageComplete(false);
        getContainer().updateButtons();
      }
    });

    final Button buttonGetFromBuffer = new Button(compScreen, SWT.PUSH);
    buttonGetFromBuffer.setText("Paste from clipboard");
    buttonGetFromBuffer.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // A new Clipboard is opened on each click and disposed at the end of the handler, so no
        // native clipboard handle outlives the click.
        Clipboard clipboard = new Clipboard(e.display);
        final String content = (String) clipboard.getContents(TextTransfer.getInstance());
        // clipboard holds no text
        if (content != null) {
          // Replacing the text fires the modify listener, so a paste also marks the user-info page
          // incomplete.
          text.setText(content);
        }
        clipboard.dispose();
      }
    });
    setControl(compScreen);
  }

  @Override
  public IWizardPage getNextPage() {
    return userInfo;
  }

  public String getLicenseText() {
    // Returns the widget's current text, which is an empty string if nothing was entered.
    return text.getText();
  }
}
