/*
 * Bean-style contract for an FTP publisher's settings. It covers the host, port, user name and
 * password, the remote data and files paths, and the two compression flags, each with a getter and
 * a setter.
 */
package com.miterel.gui.server.core.impl;

public interface IFTPPublisher {

  public abstract String getHost();

  public abstract void setHost(String host);

  public abstract int getPort();

  public abstract void setPort(int port);

  public abstract String getUserName();

  public abstract void setUserName(String userName);

  public abstract String getPassword();

  public abstract void setPassword(String password);

  public abstract String getDataPath();

  public abstract void setDataPath(String dataPath);

  public abstract String getFilesPath();

  public abstract void setFilesPath(String filesPath);

  public abstract boolean isCompressData();

  public abstract void setCompressData(boolean compressData);

  public abstract boolean isCompressFiles();

  public abstract void setCompressFiles(boolean compressFiles);

}
