/*
 * Marker subtype of INotifier for email notification; it declares no methods of its own.
 */
package com.miterel.gui.server.core.ifaces;

public interface INotifyEmail extends INotifier {
}
