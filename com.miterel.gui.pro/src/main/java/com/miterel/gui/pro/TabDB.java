/*
 * Shows details of a database data source as a property tab. createContent lays out a two-column
 * grid of captions next to blank bold value labels. populateData later writes the input's name,
 * driver, location, schema and catalog into those labels, so createContent must run first. The
 * bold font is built once, shared by all five value labels and released in dispose.
 */
package com.miterel.gui.pro;

import com.miterel.core.datasource.db.DBDataSource;
import com.miterel.gui.tabprops.MyAbstractPropertySection;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

/**
 * 数据库标签
 * 
 */
public class TabDB extends MyAbstractPropertySection<DBDataSource> {
  private Font                bold;

  private Label               lblName;
  private Label               lblDriver;
  private Label               lblLocation;
  private Label               lblSchema;
  private Label               lblCatalog;

  public TabDB() {
    super("Database");
  }
  
  @Override
  protected void createContent(Composite comp, TabbedPropertySheetWidgetFactory factory) {
    // 初始化字体
    if (bold == null) {
      Font f = comp.getFont();
      final FontData fontData = f.getFontData()[0];
      // Only the first FontData entry is used; it is set to bold and made into a new font on the
      // parent font's device.
      fontData.setStyle(SWT.BOLD);
      bold = new Font(f.getDevice(), fontData);
    }
    
    Composite composite = factory.createComposite(comp);
    // Two columns that need not be equal width put each caption on the same row as its value
    // label.
    composite.setLayout(new GridLayout(2, false));
    factory.createLabel(composite, "Name:");
    lblName = factory.createLabel(composite, "");
    lblName.setFont(bold);
    
    factory.createLabel(composite, "Driver:");
    lblDriver = factory.createLabel(composite, "");
    lblDriver.setFont(bold);

    factory.createLabel(composite, "Location:");
    lblLocation = factory.createLabel(composite, "");
    lblLocation.setFont(bold);

    factory.createLabel(composite, "Schema:");
    lblSchema = factory.createLabel(composite, "");
    lblSchema.setFont(bold);

    factory.createLabel(composite, "Catalog:");
    lblCatalog = factory.createLabel(composite, "");
    lblCatalog.setFont(bold);

  }

  public void populateData() {
    lblName.setText(StringUtils.defaultString(getInput().getName()));
    lblDriver.setText(StringUtils.defaultString(getInput().getDriver().getDBName()));
    lblLocation.setText(StringUtils.defaultString(getInput().getDriver().getDBLocation()));
    // A null schema shows as an empty label instead of calling getName on null; defaultString
    // turns other null values into empty strings.
    lblSchema.setText(StringUtils.defaultString(getInput().getSchema() == null ? "" : getInput().getSchema().getName()));
    lblCatalog.setText(StringUtils.defaultString(getInput().getCatalog()));
  }

  @Override
  public void dispose() {
    if (bold != null) {
      bold.dispose();
    }
    super.dispose();
  }
}
