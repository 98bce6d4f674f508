/*
 * Builds a driver chooser: a label and a combo of the registered driver types, an optional connect
 * button, and a stacked area below that shows one settings pane at a time. Choosing a type in the
 * combo creates that type's pane and driver on first use, caches both per registry item, and
 * brings the pane to the top; getDriver reads the driver back through the top pane. create must be
 * called after construction and before setDriver or getDriver, since those use the widgets and
 * layout it builds. Subclasses hook in by overriding the empty protected methods.
 */
package com.miterel.gui.db;

import com.google.common.collect.Maps;
import com.miterel.core.DBDriversRegistry;
import com.miterel.core.db.IDBDataSourceDriver;
import com.miterel.gui.utils.NamedItemLabelProvider;

import java.util.Map;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DriverSelectorComposite extends Composite {
    /**
     * Holds one pane per driver type, filled the first time that type is selected; panes are never
     * removed, so switching back reuses a pane and its edits.
     */
    private Map<DBDriversRegistry.Item, DBDriverDefaultPane> class2pane = Maps.newHashMap();
    /**
     * Holds one driver instance per type; setDriver may store an instance here before its pane
     * exists.
     */
    private Map<DBDriversRegistry.Item, IDBDataSourceDriver> class2driver = Maps.newHashMap();
    private Composite stackPane;
    private StackLayout stackLayout;
    private Button btnConnect;
    private ComboViewer cbDrivers;

    public DriverSelectorComposite(Composite composite) {
        super(composite, SWT.NONE);
    }

    public void create() {
        // Two columns (label and combo), or three when the connect button is present; the stack
        // pane spans all of them.
        GridLayout layout = new GridLayout(needToCreateConnectButton() ? 3 : 2, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        setLayout(layout);

        Label label = new Label(this, SWT.NONE);
        label.setText("Driver:");

        cbDrivers = new ComboViewer(this);
        cbDrivers.getControl().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        cbDrivers.setContentProvider(ArrayContentProvider.getInstance());
        cbDrivers.setLabelProvider(NamedItemLabelProvider.getInstance());
        cbDrivers.setInput(DBDriversRegistry.instance().getItems());
        cbDrivers.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                DBDriversRegistry.Item item = (DBDriversRegistry.Item) ((StructuredSelection) event.getSelection()).getFirstElement();
                DBDriverDefaultPane pane = class2pane.get(item);
                if (pane == null) {
                    // find must return an item for every type shown in the combo, or this throws a
                    // NullPointerException.
                    pane = DBDriverPaneRegistry.getInstance().find(item.getClazz()).createPane(item, stackPane);
                    class2pane.put(item, pane);

                    // A driver may already be stored by setDriver; otherwise a fresh instance is
                    // created and kept, so later selections reuse it.
                    IDBDataSourceDriver driver = class2driver.get(item);
                    if (driver == null) {
                        driver = item.create();
                        class2driver.put(item, driver);
                    }
                    pane.setDriver(driver);
                }
                // StackLayout shows only topControl, and the change appears only after layout() is
                // called.
                stackLayout.topControl = pane;
                stackPane.layout();

                // The hooks run after the new pane is on top, so getDriver already returns the
                // newly selected driver.
                driverTypeChanged(getDriver());
                updateButtons();
            }
        });

        if (needToCreateConnectButton()) {
            btnConnect = new Button(this, SWT.PUSH);
            btnConnect.setLayoutData(new GridData());
            btnConnect.setText("Connect");
            btnConnect.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent event) {
                    connectButtonClicked();
                }
            });
        }

        stackPane = new Composite(this, SWT.NONE);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = needToCreateConnectButton() ? 3 : 2;
        stackPane.setLayoutData(data);
        stackLayout = new StackLayout();
        stackPane.setLayout(stackLayout);
    }

    protected void updateButtons() {
    }

    protected void connectButtonClicked() {
    }

    protected boolean needToCreateConnectButton() {
        return false;  
    }

    protected void driverTypeChanged(IDBDataSourceDriver driver) {
    }

    protected void driverDataChanged(IDBDataSourceDriver driver) {
    }

    public IDBDataSourceDriver getDriver() {
        // Stays null until the first driver type is chosen.
        if (stackLayout.topControl == null) return null;
        DBDriverDefaultPane topControl = (DBDriverDefaultPane) stackLayout.topControl;
        return class2driver.get(topControl.getItem());
    }

    public Button getBtnConnect() {
        return btnConnect;
    }

    /**
     * Stores the given instance first, so the selection listener binds it to a newly created pane.
     * If that driver type's pane already exists, it is bound to the given driver here.
     */
    public void setDriver(IDBDataSourceDriver driver) {
        if (driver == null)
            return;

        // findByClass maps the instance's concrete class to its registry item, which keys both
        // caches and the combo selection below.
        DBDriversRegistry.Item item = DBDriversRegistry.instance().findByClass(driver.getClass());
        class2driver.put(item, driver);
        DBDriverDefaultPane pane = class2pane.get(item);
        if (pane != null)
            pane.setDriver(driver);

        cbDrivers.setSelection(new StructuredSelection(item));
    }

    public DBDriverDefaultPane getCurrentPane() {
        return (DBDriverDefaultPane) stackLayout.topControl;
    }

    public void enableDriverSelection(boolean enabled) {
        cbDrivers.getControl().setEnabled(enabled);
    }
}
