/*
 * Wizard page that configures RSS export: the agent, the feed type, the output file, and for each
 * feed property a mask text plus a capture combo, spread over four tabs. Each widget's listener
 * writes straight into WD_NewDSWithDB fields (rssType, rssOutputPath, rssProp2Mask,
 * rssProp2Capture), which the wizard reads when it builds the datasource. Every capture combo is
 * kept in captureCombos. populateCombo refills them all from the selected agent's captures when
 * that agent differs from oldAgent, and it runs on each beforeShow and on each agent change.
 * createControl records oldAgent so that the first beforeShow does not wipe the captures it
 * loaded.
 */
package com.miterel.gui.wizard.datasource.rss;

import com.google.common.collect.Lists;
import com.miterel.commons.utils.INamedItem;
import com.miterel.core.datasource.rss.RSSDataSource;
import com.miterel.core.datasource.rss.RSSDataSourceField;
import com.miterel.core.datasource.rss.SyndFeedType;
import com.miterel.core.engine.Agent;
import com.miterel.core.engine.capture.ICaptureItem;
import com.miterel.gui.components.FilePathComposite;
import com.miterel.gui.components.NewPropertiesComposite;
import com.miterel.gui.components.PropStyle;
import com.miterel.gui.utils.NamedItemLabelProvider;
import com.miterel.gui.wizard.MyWizardPage;
import com.miterel.gui.wizard.datasource.WD_NewDS;
import com.miterel.gui.wizard.datasource.WD_NewDSWithDB;
import com.miterel.gui.wizard.datasource.WP_DefaultConfigureDS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class WP_RSSDS extends WP_DefaultConfigureDS
{
	/**
	 * Placeholder that is the first entry of every capture list, shown as "<No>". Selecting it
	 * stores a null capture for the property.
	 */
	private static final Object EMPTY = new INamedItem() {
		
		@Override
		public String getName() {
			return "<No>";
		}
		
		@Override
		public String getDescription() {
			return null;
		}
	};
	/**
	 * One combo per RSS property, filled by createProperty and refreshed together by
	 * populateCombo.
	 */
	private List<ComboViewer> captureCombos = Lists.newArrayList();
	/**
	 * The agent whose captures the combos currently list. It is compared by identity.
	 */
	private Agent oldAgent;
	
	public WP_RSSDS(WD_NewDS wdNewDS, MyWizardPage wpSelectCaptures, MyWizardPage wpName)
	{
		super("ConfigureRSS", wdNewDS, wpSelectCaptures, wpName);
		setTitle("RSS");
		setMessage("Configure RSS data export");
	}

	/**
	 * The page blocks completion only when the RSS type (6) is chosen and no agent is selected.
	 */
	@Override
	public boolean isPageComplete() {
		if(getWizardData().getType() != 6){
			return true;
		}
		
		return getWizardData().getAgent() != null;
	}
	
	/**
	 * Refreshes the capture lists in case the agent was changed on another page since the page was
	 * last shown.
	 */
	@Override
	public void beforeShow(boolean firstShow)
	{
		super.beforeShow(firstShow);
		populateCombo();
	}

	/**
	 * Rebuilds only when the agent differs by identity from oldAgent. A change puts EMPTY at index
	 * 0, followed by the agent's captures (EMPTY alone when the agent is null), and resets every
	 * combo to EMPTY.
	 */
	private void populateCombo()
	{
		Agent agent = getWizardData().getAgent();
		if(agent != oldAgent){
			oldAgent = agent;
			ICaptureItem[] allCaptures = agent == null ? new ICaptureItem[0] : agent.getAllCaptures();
			ArrayList<Object> list = new ArrayList<Object>(Arrays.asList(allCaptures));
			list.add(0, EMPTY);
			for(ComboViewer combo: this.captureCombos){
				combo.setInput(list);
				combo.setSelection(new StructuredSelection(EMPTY));
			}
		}
	}

	@Override
	public void createControl(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NULL);
		setControl(composite);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		
		Group group = new Group(composite, SWT.NONE);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setText("RSS");
		group.setLayout(new GridLayout());
		
		NewPropertiesComposite propComposite = new NewPropertiesComposite(group);
		propComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		propComposite.beginColumns(2);
		ComboViewer cvAgents = propComposite.createComboViewer("Agent:",SWT.READ_ONLY).get();
		cvAgents.setContentProvider(ArrayContentProvider.getInstance());
		cvAgents.setLabelProvider(NamedItemLabelProvider.getInstance());
		cvAgents.setInput(getWizardData().agents);
		if(getWizardData().getAgent() != null){
			cvAgents.setSelection(new StructuredSelection(getWizardData().getAgent()));
		}
		// An agent change stores the agent, refreshes the capture lists, and updates both the page
		// error message and the container buttons so isPageComplete is checked again.
		cvAgents.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event)
			{
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				Agent agent = (Agent) selection.getFirstElement();
				getWizardData().setAgent(agent);
				populateCombo();
				updateButtons();
				getWizard().getContainer().updateButtons();
			}
		});
		
		ComboViewer rssCombo = propComposite.createComboViewer("RSS Type:",SWT.READ_ONLY).get();
		rssCombo.setContentProvider(ArrayContentProvider.getInstance());
		// Feed types are shown by their code, the same value fillRSSDatasource stores.
		rssCombo.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				SyndFeedType feedType = (SyndFeedType) element;
				return feedType.getCode();
			}
		});
		rssCombo.setInput(SyndFeedType.values());
		rssCombo.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event)
			{
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				getWizardData().rssType = (SyndFeedType) selection.getFirstElement();
				
			}
		});
		
		propComposite.beginColumns(1);
		// The output file picker is given the extensions rss and xml, and each text change is
		// stored as rssOutputPath.
		final FilePathComposite filePathComposite = propComposite.createControl("Output File:",  new NewPropertiesComposite.CreatorCallback<FilePathComposite>() {
			
			@Override
			public FilePathComposite create(Composite composite)
			{
				return new FilePathComposite(composite,new String[] { "rss", "xml" });
			}
		}, PropStyle.DEFAULT_TEXT_STYLE).get();
		filePathComposite.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e)
			{
				getWizardData().rssOutputPath = filePathComposite.getText();	
				
			}
		});
			
		TabFolder folder = new TabFolder(composite, SWT.NONE);
		folder.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Builds the initial capture list the same way populateCombo does. Setting oldAgent here
		// keeps the first beforeShow from resetting selections loaded from an edited datasource to
		// EMPTY.
		ArrayList<Object> list = null;
		if(getWizardData().getAgent() != null){
			oldAgent = getWizardData().getAgent();
			ICaptureItem[] allCaptures = oldAgent == null ? new ICaptureItem[0] : oldAgent.getAllCaptures();
			 list = new ArrayList<Object>(Arrays.asList(allCaptures));
			list.add(0, EMPTY);
			
		}
		else{
			// Without an agent, every combo offers only EMPTY. The same list object is shared by
			// all four tabs.
			list = new ArrayList<Object>(Arrays.asList(EMPTY));
		}

		TabItem channel = new TabItem(folder, SWT.NONE);
		channel.setText("Channel");
		buildChannel(folder, channel, list );
		
		TabItem item = new TabItem(folder, SWT.NONE);
		item.setText("Item");
		buildItem(folder, item, list );
		
		TabItem image = new TabItem(folder, SWT.NONE);
		image.setText("Image");
		buildImage(folder, image, list );
		
		
		TabItem input = new TabItem(folder, SWT.NONE);
		input.setText("Input");
		buildInput(folder, input, list );
		
		// Initial values are applied after the widgets exist, and a null path is shown as an empty
		// string.
		filePathComposite.setText(StringUtils.defaultString(getWizardData().rssOutputPath));
		rssCombo.setSelection(new StructuredSelection(getWizardData().rssType));
		updateButtons();
	}
	

	/**
	 * Shows "Select the Agent" as the error until an agent is chosen, and clears it otherwise.
	 */
	protected void updateButtons()
	{
		setErrorMessage(getWizardData().getAgent() == null ? "Select the Agent" : null);
	}

	/**
	 * A six-column grid fits two properties per row, because each property uses three cells:
	 * label, text and combo.
	 */
	private void buildChannel(TabFolder folder, TabItem item, ArrayList<Object> list)
	{
		Composite c = new Composite(folder, SWT.NONE);
		c.setLayout(new GridLayout(6, false));
		item.setControl(c);
		
		createProperty(c, "Title:", "channelTitle", list);
		createProperty(c, "Link:", "channelLink", list);
		createProperty(c, "Description:", "channelDescription", list);
		createProperty(c, "Pub Date:", "channelPubDate", list);
		createProperty(c, "Language:", "channelLanguage", list);
		createProperty(c, "Copyright:", "channelCopyright", list);
	}
	
	private void buildInput(TabFolder folder, TabItem item, ArrayList<Object> list)
	{
		Composite c = new Composite(folder, SWT.NONE);
		c.setLayout(new GridLayout(6, false));
		item.setControl(c);
		
		createProperty(c, "Title:", "inputTitle", list);
		createProperty(c, "Description:", "inputDescription", list);
		createProperty(c, "Name:", "inputName", list);
		createProperty(c, "Link:", "inputLink", list);
	}
	
	private void buildImage(TabFolder folder, TabItem item, ArrayList<Object> list)
	{
		Composite c = new Composite(folder, SWT.NONE);
		c.setLayout(new GridLayout(6, false));
		item.setControl(c);
		
		createProperty(c, "URL:", "imageURL", list);
		createProperty(c, "Title:", "imageTitle", list);
		createProperty(c, "Link:", "imageLink", list);
	}
	
	private void buildItem(TabFolder folder, TabItem item, ArrayList<Object> list)
	{
		Composite c = new Composite(folder, SWT.NONE);
		c.setLayout(new GridLayout(6, false));
		item.setControl(c);
		
		createProperty(c, "Title:", "itemTitle", list);
		createProperty(c, "Link:", "itemLink", list);
		createProperty(c, "Description:", "itemDescription", list);
		createProperty(c, "Publish Date:", "itemPublishDate", list);
	}

	

	/**
	 * Builds the label, mask text and capture combo for one property. When wizard data holds a
	 * datasource, it must be an RSSDataSource, and its field of that name seeds both controls.
	 */
	private void createProperty(Composite c, String labelText, final String propName, ArrayList<Object> list)
	{
		
		RSSDataSourceField field = null;
		if(getWizardData().datasource != null){	
			field = (RSSDataSourceField) ((RSSDataSource)getWizardData().datasource).getFieldByName(propName);
		}
		
		Label label = new Label(c, SWT.NONE);
		label.setText(labelText);
		final Text text = new Text(c, SWT.BORDER);
		if(field != null){
			text.setText(StringUtils.defaultString(field.getMask()));
		}
		else{
		// Without an existing field, the generated default is written into rssProp2Mask at once,
		// so it is saved even if the user never edits it.
		text.setText(genName(propName));
		getWizardData().rssProp2Mask.put(propName, text.getText());
		}
		text.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e)
			{
				getWizardData().rssProp2Mask.put(propName	, text.getText());
			}
		});
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		ComboViewer combo = new ComboViewer(c);
		combo.setContentProvider(ArrayContentProvider.getInstance());
		combo.setLabelProvider(NamedItemLabelProvider.getInstance());
		combo.setInput(list);
		// Preselects the field's capture, or EMPTY when there is no field or no capture.
		combo.setSelection(new StructuredSelection(field == null || field.getCapture() == null ? EMPTY : field.getCapture()));
		combo.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event)
			{
				StructuredSelection structuredSelection = (StructuredSelection) event.getSelection();
				Object first = structuredSelection.getFirstElement();
				// EMPTY, or any non-capture element, still puts the key with a null value.
				if(first instanceof ICaptureItem){
					ICaptureItem capture = (ICaptureItem) first;
					getWizardData().rssProp2Capture.put(propName, capture);
				}
				else{
					getWizardData().rssProp2Capture.put(propName, null);
				}
				
			}
		});
			
		GridData data = new GridData();
		// Fixed width hint of 50 for the capture combo.
		data.widthHint = 50;
		combo.getControl().setLayoutData(data);
		// Registers the combo so later agent changes refresh its list.
		this.captureCombos.add(combo);
	}

	/**
	 * Returns a placeholder mask, matched case-insensitively on the property name. Any property
	 * not listed, such as "inputTitle", gets "${var}".
	 */
	private String genName(String propName)
	{
		if(propName.equalsIgnoreCase("itemPublishDate")){
			return "<Enter date mask>";
		}
		if(propName.equalsIgnoreCase("channelTitle")){
			return "The name of the channel";
		}
		if(propName.equalsIgnoreCase("channelLink")){
			return "http://www.somesite.com";
		}
		if(propName.equalsIgnoreCase("channelDescription")){
			return "Channel description";
		}
		if(propName.equalsIgnoreCase("channelPubDate")){
			return	"<current>";
		}
		return "${var}";
	}


	/**
	 * Narrows to WD_NewDSWithDB so the RSS maps and fields are reachable.
	 */
	@Override
	public WD_NewDSWithDB getWizardData()
	{
		return (WD_NewDSWithDB) super.getWizardData();
	}
	
}
