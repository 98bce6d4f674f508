/*
 * Group item subtype for projects; it adds no methods beyond IGroupItem.
 */
package com.miterel.gui.server.core.ifaces;

public interface IProject extends IGroupItem {
}
