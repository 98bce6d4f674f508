/*
 * Schedule that fires once, at the date given by its inherited fire-at value.
 */
package com.miterel.gui.server.core.ifaces;

public interface ISDOneTime extends ISchedulingDataWithFire {

}
