/*
 * Holds wizard state for a database-backed data source: the chosen schema, the schema list,
 * tables, captures, RSS output settings, the driver, and two string-keyed maps for RSS properties.
 */
package com.miterel.gui.wizard.datasource;

import com.google.common.collect.Maps;
import com.miterel.core.datasource.rss.SyndFeedType;
import com.miterel.core.db.IDBDataSourceDriver;
import com.miterel.core.db.ISchema;
import com.miterel.core.db.ITable;
import com.miterel.core.engine.capture.ICaptureItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WD_NewDSWithDB extends WD_NewDS {

  private ISchema schema;
  protected ISchema[] schemas;
  /**
   * Starts empty, and getTables returns this same list, so callers add tables to it directly.
   */
  protected List<ITable> tables = new ArrayList<ITable>();

  protected Object[] captures;
  public String rssOutputPath;
  public SyndFeedType rssType;
  protected IDBDataSourceDriver driver;

  public WD_NewDSWithDB() {
  }

  public Map<String, ICaptureItem> rssProp2Capture = Maps.newHashMap();
  public Map<String, String> rssProp2Mask = Maps.newHashMap();

  public ISchema getSchema() {
    return schema;
  }

  public void setSchema(ISchema schema) {
    this.schema = schema;
  }

  public List<ITable> getTables() {
    return tables;
  }

  public IDBDataSourceDriver getDriver() {
    return driver;
  }

}
