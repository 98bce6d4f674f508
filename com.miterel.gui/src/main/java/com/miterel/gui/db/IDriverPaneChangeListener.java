/*
 * Callback that a driver pane invokes from notifyDriverModified, passing itself after marking
 * itself modified.
 */
package com.miterel.gui.db;

public interface IDriverPaneChangeListener {
    void driverPaneChanged(DBDriverDefaultPane pane);
}
