/*
 * Empty ILoggerListener: each callback does nothing, so a subclass can override only the log
 * events it needs.
 */
package com.miterel.gui.server.core.impl;

import com.miterel.gui.server.core.ifaces.ILoggerListener;
import com.miterel.gui.server.core.ifaces.ILoggerMessage;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;

public class LoggerListenerAdapter implements ILoggerListener {

  @Override
  public void onLogChanged(IMiteRelServer server, String serverId) {}

  @Override
  public void onAppendMessage(IMiteRelServer server, String serverId, ILoggerMessage message) {}

  @Override
  public void onRemoveMessage(IMiteRelServer server, String serverId, ILoggerMessage message) {}

  private static final long serialVersionUID = 5434766728694161109L;
}
