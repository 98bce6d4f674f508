/*
 * Edits a PostgresSQL data source driver with host, port, user name and password widgets.
 * setDriver copies the driver's values into the widgets first and assigns the driver field last.
 * From then on, each listener pushes its widget's value into the driver and calls
 * notifyDriverModified. The listeners do nothing while the field is null.
 */
package com.miterel.gui.wizard.datasource;

import com.miterel.core.DBDriversRegistry;
import com.miterel.core.datasource.db.PostgresSQLDBDDataSourceDriver;
import com.miterel.core.db.IDBDataSourceDriver;
import com.miterel.gui.components.NewPropertiesComposite;
import com.miterel.gui.db.DBDriverDefaultPane;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class PanePostgreSQL extends DBDriverDefaultPane {
  private Text txtHostName;
  private Text txtUserName;
  private Text txtPassword;
  private Spinner spPort;
  /**
   * Null during construction and during setDriver's loading, which is how the listeners tell
   * loading from user edits.
   */
  private PostgresSQLDBDDataSourceDriver driver;

  public PanePostgreSQL(DBDriversRegistry.Item item, Composite parent) {
    super(item, parent);
    Group group = new Group(this, SWT.NONE);
    group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    group.setLayout(new GridLayout());
    group.setText("Connection's Properties");

    NewPropertiesComposite newPropertiesComposite = new NewPropertiesComposite(group);
    newPropertiesComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    newPropertiesComposite.beginColumns(2, 1);

    // Hostname
    txtHostName = newPropertiesComposite.createText("Hostname / IP:", SWT.BORDER).get();
    txtHostName.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        if (driver != null) {
          driver.setHost(txtHostName.getText());
          notifyDriverModified();
        }
      }
    });

    // Port
    spPort = newPropertiesComposite.createSpinner("Port:", SWT.NONE).get();
    spPort.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        if (driver != null) {
          // The spinner yields an int bounded by 0 and 65535, so the port needs no parsing here.
          driver.setPort(spPort.getSelection());
          notifyDriverModified();
        }
      }
    });
    // The SWT spinner maximum defaults to 100, so this range is what lets the usual database ports
    // be entered. Any event raised here is ignored because driver is null.
    spPort.setMinimum(0);
    spPort.setMaximum(65535);

    // User
    txtUserName = newPropertiesComposite.createText("User:", SWT.BORDER).get();
    txtUserName.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        if (driver != null) {
          driver.setUserName(txtUserName.getText());
          notifyDriverModified();
        }
      }
    });
    // Password
    txtPassword = newPropertiesComposite.createText("Password:", SWT.BORDER | SWT.PASSWORD).get();
    txtPassword.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        if (driver != null) {
          driver.setUserPassword(txtPassword.getText());
          notifyDriverModified();
        }
      }
    });
  }

  public void setDriver(IDBDataSourceDriver newDriver) {
    // Detach before loading, because setText and setSelection can fire modify listeners. With a
    // null field they leave the previous driver untouched and do not notify.
    this.driver = null;
    // newDriver must be a non-null PostgresSQLDBDDataSourceDriver; otherwise the cast or the first
    // getter throws.
    PostgresSQLDBDDataSourceDriver driver = (PostgresSQLDBDDataSourceDriver) newDriver;
    txtHostName.setText(StringUtils.defaultString(driver.getHost()));
    txtUserName.setText(StringUtils.defaultString(driver.getUserName()));
    // defaultString maps a null password to an empty string, since SWT Text rejects null.
    txtPassword.setText(StringUtils.defaultString(driver.getUserPassword()));
    // Spinner.setSelection clamps values outside 0..65535. The driver keeps its own port until the
    // user edits the field.
    spPort.setSelection(driver.getPort());
    this.driver = (PostgresSQLDBDDataSourceDriver) newDriver;
  }
}
