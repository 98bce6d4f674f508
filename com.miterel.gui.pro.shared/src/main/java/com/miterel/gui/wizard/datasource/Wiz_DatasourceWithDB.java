/*
 * Extends the base datasource wizard with three more kinds of datasource: database (type code 4),
 * custom template output (5) and RSS feed (6). The constructors fill the shared WD_NewDSWithDB. A
 * new datasource gets RSS defaults, and an edited one has its settings copied in according to its
 * runtime class. addExtraPages or addExtraEdit then build the pages and register them in type2Page
 * under the same codes, and fillExportTypes links the offered options to those page fields. The
 * build methods turn the wizard data into commands: an edit becomes an anonymous command that
 * changes the existing datasource and marks its agent modified, and a new datasource is wrapped in
 * a Cmd...Datasource command.
 */
package com.miterel.gui.wizard.datasource;

import com.lyubin.commons.security.Feature;
import com.lyubin.commons.security.FeatureMiteRelEdition;
import com.miterel.commons.utils.MiscUtils;
import com.miterel.core.datasource.IDataSourceField;
import com.miterel.core.datasource.IDatasource;
import com.miterel.core.datasource.custom.CustomDataSource;
import com.miterel.core.datasource.db.DBDataSource;
import com.miterel.core.datasource.rss.RSSDataSource;
import com.miterel.core.datasource.rss.RSSDataSourceField;
import com.miterel.core.datasource.rss.SyndFeedType;
import com.miterel.core.db.DBDataSourceField;
import com.miterel.core.db.IColumn;
import com.miterel.core.db.ITable;
import com.miterel.core.engine.Agent;
import com.miterel.core.engine.Project;
import com.miterel.gui.commands.AbstractCommand;
import com.miterel.gui.wizard.MyWizardPage;
import com.miterel.gui.wizard.datasource.rss.WP_RSSDS;
import com.miterel.gui.workspace.commands.CmdNewCustomDatasource;
import com.miterel.gui.workspace.commands.CmdNewDBDatasource;
import com.miterel.gui.workspace.commands.CmdNewRSSDatasource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.StringUtils;

public class Wiz_DatasourceWithDB extends Wiz_Datasource
{

	/**
	 * Page references are set only by addExtraPages or addExtraEdit, so they stay null until one
	 * of them has run and built that kind's pages.
	 */
	private WP_DefaultConfigureDS 	wpSelectDriver;
	private WP_DefaultConfigureDS 	wpCustomDS;
	private WP_DefaultConfigureDS 	wpRSS;
	private WP_NewDSSelectFields 	wpSelectCaptures;
	
	/**
	 * Presets the RSS type and an output path with ${...} placeholders, so the RSS page opens with
	 * usable values for a new datasource.
	 */
	public Wiz_DatasourceWithDB(Project project, Agent agent)
	{
		super(project, agent);
		getWizardData().rssType = SyndFeedType.RSS_20;
		getWizardData().rssOutputPath = "${OutputDataFolder}/${ProjectName}.rss";
	}
	
	/**
	 * Edit constructor: it branches on the datasource's runtime class and copies that kind's
	 * settings into the wizard data, together with its type code.
	 */
	public Wiz_DatasourceWithDB(IDatasource datasource)
	{
		super(datasource);
		if(datasource instanceof DBDataSource){
			WD_NewDSWithDB wdWD = getWizardData();
			DBDataSource dbds = (DBDataSource) wdWD.datasource;
			wdWD.setSchema(dbds.getSchema());
			// The agent choice is narrowed to the datasource's own agent.
			wdWD.agents = new Agent[] { dbds.getAgent() };
			wdWD.setType(4);
			// Assigns the result of clone() rather than the live driver; the edit command in
			// buildDBDatasource sets wd.driver back on the datasource.
			wdWD.driver = ((DBDataSource)datasource).getDriver().clone();
		}
		else{
			if(datasource instanceof CustomDataSource){
				WD_NewDSWithDB wdWD = getWizardData();
				CustomDataSource ds = (CustomDataSource) wdWD.datasource;
				wdWD.setType(5);
				wdWD.customAppendData = ds.isAppend();
				wdWD.customOutputFile = ds.getOutputFileName();
				// fillCustomLDatasource later calls name() on this value, so it goes through
				// getEncodingOrDefault here.
				wdWD.customEncoding = MiscUtils.getEncodingOrDefault(ds.getEncoding());
				wdWD.customBodyTemplate = ds.getBodyTemplate();
				wdWD.customHeaderTemplate = ds.getHeaderTemplate();
				wdWD.customFooterTemplate = ds.getFooterTemplate();
				wdWD.getFields().addAll(ds.getFieldsLive());
				
			}
			else if(datasource instanceof RSSDataSource){
				WD_NewDSWithDB wdWD = getWizardData();
				RSSDataSource rssds = (RSSDataSource) datasource;
				wdWD.setType(6);
				// Matches the stored code case-insensitively against each SyndFeedType; if none
				// matches, rssType keeps its earlier value.
				for(SyndFeedType type: SyndFeedType.values()){
					if(type.getCode().equalsIgnoreCase(rssds.getRssType())){
						wdWD.rssType = type;
						break;
					}
				}
				wdWD.rssOutputPath = rssds.getOutputFileName();
				// Every field is cast to RSSDataSourceField, and its mask and capture go into two
				// maps keyed by field name; WP_RSSDS edits these maps and fillRSSDatasource writes
				// them back.
				for(IDataSourceField field: rssds.getFields()){
					RSSDataSourceField rssDSField = (RSSDataSourceField)field;
					wdWD.rssProp2Capture.put(rssDSField.getName(), rssDSField.getCapture());
					wdWD.rssProp2Mask.put(rssDSField.getName(), rssDSField.getMask());
				}
			}
		}
	}
	
	/**
	 * Supplies the subclass instance that every getWizardData cast in this class relies on.
	 */
	@Override
	protected WD_NewDS createWizardData()
	{return new WD_NewDSWithDB();
	}

	/**
	 * Adds the pages only when the DEBUG system property equals "true" (any case) or the edition
	 * is exactly "ws4pro" or "ws4ent"; otherwise it returns before any page is built.
	 */
	@Override
	protected void addExtraPages(WD_NewDS wdNewDS, WP_NewDSSelectFields wpSelectCaptures, MyWizardPage wpDescription, Map<Integer, WP_DefaultConfigureDS> type2Page)
	{
		WD_NewDSWithDB wdWithDB = (WD_NewDSWithDB) wdNewDS;
		FeatureMiteRelEdition featureEdition = (FeatureMiteRelEdition) Feature.getFeature(FeatureMiteRelEdition.class);
		String edition = (String) featureEdition.getValue();
		
		boolean develop = StringUtils.equalsIgnoreCase(System.getProperty("DEBUG"), "true");
		develop = develop || StringUtils.equals(edition, "ws4pro");
		develop = develop || StringUtils.equals(edition, "ws4ent");
		
		if(!develop){
			return;
		}
		// The driver page has no previous page here and chains forward to the database
		// configuration page.
		wpSelectDriver = new WP_NewDSSelectDBDriver(wdWithDB, wpSelectCaptures, null);
		WP_NewDSConfigureDatabase wpCfgDB = new WP_NewDSConfigureDatabase(wdWithDB, wpSelectDriver,  wpDescription);
		wpSelectDriver.setNextPage(wpCfgDB);
		
		addPage(wpSelectDriver);
		addPage(wpCfgDB);
	
		
		wpCustomDS = new WP_CustomDS(wdWithDB, wpSelectCaptures, wpDescription);
		wpRSS = new WP_RSSDS(wdWithDB, wpSelectCaptures, wpDescription);
		addPage(wpCustomDS);
		addPage(wpRSS);
		
		// Only the custom and RSS pages are registered by type code in this method.
		type2Page.put(5, wpCustomDS);
		type2Page.put(6, wpRSS);
		this.wpSelectCaptures = wpSelectCaptures;
	}

	/**
	 * In edit mode, builds only the pages for the datasource's own kind. The custom and RSS pages
	 * get null in place of the capture selection page.
	 */
	@Override
	protected void addExtraEdit(WD_NewDS wdNewDS,WP_NewDSSelectFields wpSelectCaptures, WP_DatasourceNameAndDesc wpDescription, Map<Integer, WP_DefaultConfigureDS> type2Page)
	{
		
		if(wdNewDS.getDatasource() instanceof DBDataSource){
			WD_NewDSWithDB wdWithDB = (WD_NewDSWithDB) wdNewDS;
			wpSelectDriver = new WP_NewDSSelectDBDriver(wdWithDB, wpSelectCaptures, null);
			WP_DefaultConfigureDS wpCfgDB = new WP_NewDSConfigureDatabase(wdWithDB, wpSelectDriver,  wpDescription);
			addPage(wpSelectDriver);
			addPage(wpCfgDB);
			type2Page.put(4, wpCfgDB);
			wpSelectDriver.setNextPage(wpCfgDB);
			// Sets explicit back links so the driver page is the first page of the database chain.
			wpSelectDriver.setPreviousPage(null);
			wpCfgDB.setPreviousPage(wpSelectDriver);
			this.wpSelectCaptures = wpSelectCaptures;
		}
		else if(wdNewDS.getDatasource() instanceof CustomDataSource){
			WD_NewDSWithDB wdWithDB = (WD_NewDSWithDB) wdNewDS;

			wpCustomDS = new WP_CustomDS(wdWithDB, null, wpDescription);
			addPage(wpCustomDS);
			type2Page.put(5, wpCustomDS);
			this.wpSelectCaptures = wpSelectCaptures;
		}
		else if(wdNewDS.getDatasource() instanceof RSSDataSource){
			WD_NewDSWithDB wdWithDB = (WD_NewDSWithDB) wdNewDS;
			
			wpRSS = new WP_RSSDS(wdWithDB, null, wpDescription);
			addPage(wpRSS);
			type2Page.put(6, wpRSS);
			this.wpSelectCaptures = wpSelectCaptures;
			
		}
	}

	/**
	 * Offers only the database and RSS options. Each option's page is null if no pages were built
	 * beforehand.
	 */
	@Override
	protected void fillExportTypes(WP_NewDSSelectType wpSelectDSType)
	{
		wpSelectDSType.addOption(4, "Database", "store the data in the Database (MySQL, SQL Server, etc..)", null, wpSelectDriver);
		wpSelectDSType.addOption(6, "RSS Feed", "export the data into the RSS feed", null, wpRSS);
	}

	@Override
	protected void buildDBDatasource()
	{
		final WD_NewDSWithDB wd = getWizardData();
		if(wd.edit){
			// Editing is deferred into a command whose revert throws NotImplementedException, so
			// this change cannot be undone.
			addCommand(new AbstractCommand("Change datasource") {
				@Override
				public void revert() {
					throw new NotImplementedException();
				}
				
				@Override
				public void execute() {
					final DBDataSource datasource = 
							(DBDataSource) wd.datasource;
					datasource.setSchema(wd.getSchema());
					datasource.setName(wd.getName());
					datasource.setDescription(wd.getDescription());
					// The catalog is set from the schema's name.
					datasource.setCatalog(wd.getSchema().getName());
					datasource.setTables(wd.getTables());
					
					((DBDataSource) wd.datasource).setDriver(wd.driver);
					
					
					// Marks the owning agent modified so the change is recognised as unsaved.
					wd.datasource.getAgent().setModified(true);
				}
			});
		}
		else{
			DBDataSource dbDS = new DBDataSource();
			dbDS.setAgent(wd.getAgent());
			dbDS.setName(wd.getName());
			dbDS.setDescription(wd.getDescription());
			dbDS.setDriver(wd.driver);
			dbDS.setCatalog(wd.getSchema().getName());
			dbDS.setTables(wd.tables);
			dbDS.setSchema(wd.getSchema());
		
			List<IDataSourceField> dsFields = new ArrayList<IDataSourceField>();
			
			// One field is made for each column that has a capture, named table_column with spaces
			// stripped. For example, table "Order Items" and column "Unit Price" give
			// "OrderItems_UnitPrice".
			for(ITable table: wd.tables){
				for(IColumn col: table.getColums()){
					if(col.getCapture() != null){
						DBDataSourceField dbField = new DBDataSourceField();
						dbField.setName(StringUtils.remove(col.getTable().getName() + "_" + col.getName(), ' '));
						dbField.setColumn(col);
						dsFields.add(dbField);
					}
				}
			}
			dbDS.setFields(dsFields);
			addCommand(new CmdNewDBDatasource(wd.getProject(),dbDS ));	
		}
	}
	
	@Override
	protected void buildCustomDatasource()
	{
		if(getWizardData().edit){
			// Same pattern as the database edit: a non-revertible command fills the existing
			// datasource and then flags its agent modified.
			addCommand(new AbstractCommand("Edit Custom Datasource") {
				@Override
				public void revert() {
					throw new NotImplementedException();
				}
				
				@Override
				public void execute() {
					CustomDataSource datasource = (CustomDataSource) getWizardData().datasource;
					fillCustomLDatasource(datasource);
					getWizardData().datasource.getAgent().setModified(true);
				}
			});
		}
		else{
			CustomDataSource datasource = new CustomDataSource();
			fillCustomLDatasource(datasource);
			addCommand(new CmdNewCustomDatasource(getWizardData().getProject(), datasource));
		}
		
	}
	
	/**
	 * Copies every custom setting from the wizard data. The encoding is stored as its name.
	 */
	private void fillCustomLDatasource(CustomDataSource datasource){
		WD_NewDSWithDB wd = getWizardData();
		datasource.setFields(wd.getFields());
		datasource.setAgent(wd.getAgent());
		datasource.setOutputFileName(wd.getCustomOutputFile());
		datasource.setAppend(wd.isCustomAppendData());
		datasource.setName(wd.getName());
		datasource.setDescription(wd.getDescription());
		datasource.setEncoding(wd.getCustomEncoding().name());
		datasource.setHeaderTemplate(wd.getCustomHeaderTemplate());
		datasource.setFooterTemplate(wd.getCustomFooterTemplate());
		datasource.setBodyTemplate(wd.getCustomBodyTemplate());
	}
	
	@Override
	protected void buildRSSDatasource()
	{
		if(getWizardData().edit){
			// Edits the existing RSS datasource in place when the command runs, with revert
			// unsupported.
			addCommand(new AbstractCommand("Edit RSS Datasource") {
				@Override
				public void revert() {
					throw new NotImplementedException();
				}
				
				@Override
				public void execute() {
					RSSDataSource datasource = (RSSDataSource) getWizardData().datasource;
					fillRSSDatasource(datasource);
					getWizardData().datasource.getAgent().setModified(true);
				}
			});
		}
		else{
			RSSDataSource datasource = new RSSDataSource();
			fillRSSDatasource(datasource);
			addCommand(new CmdNewRSSDatasource(getWizardData().getProject(), datasource));
		}
	}

	/**
	 * For each property in the mask map, it looks up the field by name and sets its mask and
	 * capture. A property with no capture entry gets null. It assumes getFieldByName finds a field
	 * for every key.
	 */
	protected void fillRSSDatasource(RSSDataSource datasource)
	{
		for(Map.Entry<String, String> entry: getWizardData().rssProp2Mask.entrySet()){
			String propName = entry.getKey();
			RSSDataSourceField field = (RSSDataSourceField) datasource.getFieldByName(propName);
			field.setMask(entry.getValue());
			field.setCapture(getWizardData().rssProp2Capture.get(propName));
		}
		// rssType must be set here, because its code is read.
		datasource.setRssType(getWizardData().rssType.getCode());
		datasource.setOutputFileName(getWizardData().rssOutputPath);
		datasource.setAgent(getWizardData().getAgent());
		datasource.setName(getWizardData().getName());
		datasource.setDescription(getWizardData().getDescription());
	}
	
	/**
	 * Narrows the base wizard data to the subclass created in createWizardData.
	 */
	@Override
	public WD_NewDSWithDB getWizardData()
	{
		return (WD_NewDSWithDB) super.getWizardData();
	}

	@Override
	public boolean needsProgressMonitor() {
		return true;
	}
}
