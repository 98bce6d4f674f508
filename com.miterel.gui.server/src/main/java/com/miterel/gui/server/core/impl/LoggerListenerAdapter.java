package com.miterel.gui.server.core.impl;

import com.miterel.gui.server.core.ifaces.ILoggerListener;
import com.miterel.gui.server.core.ifaces.ILoggerMessage;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;

public class LoggerListenerAdapter implements ILoggerListener {

  @Override
  public void onLogChanged(IMiteRelServer server, String log) {}

  @Override
  public void onAppendMessage(IMiteRelServer server, String log, ILoggerMessage message) {}

  @Override
  public void onRemoveMessage(IMiteRelServer server, String log, ILoggerMessage message) {}

  private static final long serialVersionUID = 5434766728694161109L;
}
