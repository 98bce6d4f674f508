package com.miterel.gui.wizard.datasource;

import com.miterel.core.datasource.DataSourceField;
import com.miterel.core.datasource.IDataSourceField;
import com.miterel.core.engine.Agent;
import com.miterel.core.engine.capture.ICaptureItem;
import com.miterel.gui.utils.NamedItemLabelProvider;

import java.util.Map;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Page of the data source wizard where the agent and the captures the data source stores are chosen; the checked
 * captures become the fields of the data source. The page of the chosen kind of data source follows.
 */
public class WP_NewDSSelectFields extends WP_DefaultConfigureDS {

	private Map<Integer, WP_DefaultConfigureDS> type2Page;
	private ComboViewer cvAgents;
	private CheckboxTableViewer capturesViewer;

	protected WP_NewDSSelectFields(WD_NewDS wizardData, Map<Integer, WP_DefaultConfigureDS> type2Page) {
		super("SelectFields", wizardData, null, null);
		this.type2Page = type2Page;
		setTitle("New Datasource");
		setDescription("Select the agent and the captures to store");
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		new Label(container, SWT.NONE).setText("Agent:");
		cvAgents = new ComboViewer(container, SWT.BORDER | SWT.READ_ONLY);
		cvAgents.getControl().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cvAgents.setContentProvider(ArrayContentProvider.getInstance());
		cvAgents.setLabelProvider(NamedItemLabelProvider.getInstance());
		cvAgents.setInput(getWizardData().getAgents());
		cvAgents.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				Agent agent = (Agent) ((IStructuredSelection) event.getSelection()).getFirstElement();
				if (agent != getWizardData().getAgent()) {
					getWizardData().setAgent(agent);
					getWizardData().getFields().clear();
				}
				capturesViewer.setInput(agent == null ? new ICaptureItem[0] : agent.getAllCaptures());
				wizardDataChanged();
			}
		});

		Label label = new Label(container, SWT.NONE);
		label.setText("Captures:");
		label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		capturesViewer = CheckboxTableViewer.newCheckList(container, SWT.BORDER | SWT.V_SCROLL);
		capturesViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		capturesViewer.setContentProvider(ArrayContentProvider.getInstance());
		capturesViewer.setLabelProvider(NamedItemLabelProvider.getInstance());
		capturesViewer.addCheckStateListener(new org.eclipse.jface.viewers.ICheckStateListener() {
			@Override
			public void checkStateChanged(org.eclipse.jface.viewers.CheckStateChangedEvent event) {
				updateData();
				wizardDataChanged();
			}
		});
		setControl(container);
	}

	@Override
	protected void populate() {
		Agent agent = getWizardData().getAgent();
		if (agent == null && getWizardData().getAgents().length == 1)
			agent = getWizardData().getAgents()[0];
		if (agent != null)
			cvAgents.setSelection(new StructuredSelection(agent));
		for (IDataSourceField field : getWizardData().getFields())
			capturesViewer.setChecked(field.getCapture(), true);
	}

	@Override
	protected void updateData() {
		getWizardData().getFields().clear();
		for (Object checked : capturesViewer.getCheckedElements()) {
			ICaptureItem capture = (ICaptureItem) checked;
			getWizardData().getFields().add(new DataSourceField(capture.getName(), capture));
		}
	}

	@Override
	public boolean isPageComplete() {
		return getWizardData().getAgent() != null;
	}

	@Override
	public IWizardPage getNextPage() {
		return type2Page.get(getWizardData().getType());
	}
}
