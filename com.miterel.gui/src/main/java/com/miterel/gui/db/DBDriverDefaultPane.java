/*
 * Base SWT composite for a driver settings pane. It remembers the registry item it was built for,
 * lays out children in a single-column grid with no margins, and tracks a modified flag.
 * Subclasses call notifyDriverModified when the driver is edited, which sets the flag and notifies
 * the registered listener, if there is one.
 */
package com.miterel.gui.db;

import com.miterel.core.DBDriversRegistry;
import com.miterel.core.db.IDBDataSourceDriver;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public abstract class DBDriverDefaultPane extends Composite {
    private DBDriversRegistry.Item item;
    /**
     * Only setModified clears this flag; notifyDriverModified sets it but never resets it.
     */
    protected boolean modified;
    /**
     * Holds a single listener: setting a new one replaces the old, and null means no notification
     * is sent.
     */
    private IDriverPaneChangeListener changeListener;

    public DBDriverDefaultPane(DBDriversRegistry.Item item, Composite composite) {
        super(composite, SWT.NONE);
        this.item = item;

        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        setLayout(layout);
    }

    public void notifyDriverModified() {
        modified = true;
        if (changeListener != null)
            changeListener.driverPaneChanged(this);
    }

    public DBDriversRegistry.Item getItem() {
        return item;
    }

    public IDriverPaneChangeListener getChangeListener() {
        return changeListener;
    }

    public void setChangeListener(IDriverPaneChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Called when the pane is first created, and again when the selector is given another driver
     * of its type, with the driver instance it edits.
     */
    public abstract void setDriver(IDBDataSourceDriver driver);
}
