/*
 * Bounded in-memory log kept by the server. Each message is appended to a list, and once the list
 * grows past the server's maximum log size the oldest message is dropped. The server is told about
 * both the removal and the addition. log and error wrap logMessage for the info and error levels,
 * printing any RemoteException instead of passing it on.
 */
package com.miterel.gui.server.core.impl;

import com.miterel.commons.utils.ArrayHelper;
import com.miterel.gui.server.core.ifaces.ILogger;
import com.miterel.gui.server.core.ifaces.ILoggerMessage;
import com.miterel.gui.server.core.utils.LoggerMessageImp;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.LinkedList;
import java.util.List;

public class LoggerImp implements ILogger {

  private static final long serialVersionUID = 3824689508880970132L;

  private MiteRelServerImpl server;

  private List<ILoggerMessage> messages = new LinkedList<ILoggerMessage>();

  public LoggerImp(MiteRelServerImpl webductorServerImpl) {
    this.server = webductorServerImpl;
  }

  public synchronized void logMessage(int type, String text) throws RemoteException {
    LoggerMessageImp loggerMessage = new LoggerMessageImp(type, text);
    messages.add(loggerMessage);
    // Example: with a maximum of 100, the 101st message removes the first, leaving 100. Only one
    // message is dropped per call.
    if (messages.size() > MiteRelServerImpl.getInstance().getMaxLogSize()) {
      ILoggerMessage logItem = messages.get(0);
      messages.remove(0);
      // The removal is fired before the addition of the new message.
      server.fireLoggerMessageRemoved(logItem);
    }
    server.fireLoggerMessageAdded(loggerMessage);
  }

  public synchronized ILoggerMessage[] getMessages() throws RemoteException {
    return ArrayHelper.toArray(messages, ILoggerMessage.class);
  }

  // a remote client gets a copy: the messages are written while no message is logged
  private synchronized void writeObject(ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();
  }

  public void log(String text) {
    try {
      logMessage(ILoggerMessage.INFO, text);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  public void error(String text) {
    try {
      logMessage(ILoggerMessage.ERROR, text);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

}
