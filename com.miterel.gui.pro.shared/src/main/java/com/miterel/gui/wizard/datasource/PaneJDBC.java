/*
 * Edits a JDBC data source driver through an SWT pane with driver class and URL text fields and a
 * one-column table of the driver's extra library files. setDriver fills the widgets from a driver
 * and attaches it only at the end. From then on, each text listener copies its field into the
 * driver and calls notifyDriverModified.
 */
package com.miterel.gui.wizard.datasource;

import com.miterel.core.DBDriversRegistry;
import com.miterel.core.datasource.db.JDBCDataSourceDriver;
import com.miterel.core.db.IDBDataSourceDriver;
import com.miterel.gui.components.NewPropertiesComposite;
import com.miterel.gui.components.TableWithButtonsComposite;
import com.miterel.gui.db.DBDriverDefaultPane;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class PaneJDBC extends DBDriverDefaultPane {
  private Text txtUrl;
  /**
   * Null until setDriver finishes. Both listeners check it, so edits made before a driver is
   * attached, or while setDriver fills the fields, are written nowhere.
   */
  private JDBCDataSourceDriver driver;
  private TableWithButtonsComposite composite;
  private Text txtDriverClass;

  public PaneJDBC(DBDriversRegistry.Item item, Composite parent) {
    super(item, parent);
    Group group = new Group(this, SWT.NONE);
    group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    group.setLayout(new GridLayout());
    group.setText("Connection's Properties");

    NewPropertiesComposite newPropertiesComposite = new NewPropertiesComposite(group);
    newPropertiesComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    newPropertiesComposite.beginColumns(1, 1);

    // Driver
    txtDriverClass = newPropertiesComposite.createText("Driver Class:", SWT.BORDER).get();
    txtDriverClass.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        if (driver != null) {
          driver.setClazz(txtDriverClass.getText());
          notifyDriverModified();
        }
      }
    });

    // Url
    txtUrl = newPropertiesComposite.createText("Url:", SWT.BORDER).get();
    txtUrl.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        if (driver != null) {
          driver.setUrl(txtUrl.getText());
          notifyDriverModified();
        }
      }
    });
    // The buttons get ids 1, 2 and 3. The table shows whatever array or collection setDriver
    // passes as input, one row per element, labelled by each element's toString through the plain
    // LabelProvider.
    composite = new TableWithButtonsComposite(group);
    composite.addButton("Add", 1);
    composite.addButton("Remove", 2);
    composite.addButton("Remove All", 3);
    composite.setContentProvider(ArrayContentProvider.getInstance());
    composite.setColumns(new String[] { "Library File" }, new ColumnWeightData[] { new ColumnWeightData(1) });
    composite.setLabelProvider(new LabelProvider());
    GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
    layoutData.heightHint = 100;
    composite.setLayoutData(layoutData);
    composite.setShowHeader(true);
  }

  public void setDriver(IDBDataSourceDriver newDriver) {
    // Detach first, because setText below fires the modify listeners. With this field null, those
    // listeners neither write half-loaded values into the previous driver nor notify.
    this.driver = null;
    // newDriver must be a non-null JDBCDataSourceDriver; otherwise the cast or the first getter
    // throws before any widget changes.
    JDBCDataSourceDriver driver = (JDBCDataSourceDriver) newDriver;
    // defaultString turns a null URL or class into an empty string, because SWT Text.setText
    // rejects null.
    txtUrl.setText(StringUtils.defaultString(driver.getUrl()));
    txtDriverClass.setText(StringUtils.defaultString(driver.getClazz()));
    composite.setInput(driver.getExtraJars());
    this.driver = (JDBCDataSourceDriver) newDriver;
  }
}
