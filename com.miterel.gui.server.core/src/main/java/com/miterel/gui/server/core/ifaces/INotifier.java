/*
 * Marker type for the notifiers attached to agent tasks; it adds nothing beyond the inherited id.
 */
package com.miterel.gui.server.core.ifaces;

import java.rmi.Remote;

public interface INotifier extends Remote, ITrueObject {
}
