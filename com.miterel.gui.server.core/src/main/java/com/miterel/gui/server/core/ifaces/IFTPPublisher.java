/*
 * Publisher settings for FTP transfer: host, port, user name and password, separate remote paths
 * for data and for files, and a separate compression flag for each of the two. Every setter has a
 * matching getter, and all of them are remote calls. Publishing itself goes through the inherited
 * publish method.
 */
package com.miterel.gui.server.core.ifaces;

import java.rmi.RemoteException;

public interface IFTPPublisher extends IPublisher {
	void setCompressFiles(boolean compressFiles) throws RemoteException;

	boolean isCompressFiles() throws RemoteException;

	void setCompressData(boolean compressData) throws RemoteException;

	boolean isCompressData() throws RemoteException;

	void setFilesPath(String filesPath) throws RemoteException;

	String getFilesPath() throws RemoteException;

	void setDataPath(String dataPath) throws RemoteException;

	String getDataPath() throws RemoteException;

	void setPassword(String password) throws RemoteException;

	String getPassword() throws RemoteException;

	void setUserName(String userName) throws RemoteException;

	String getUserName() throws RemoteException;

	void setFTPPort(int port) throws RemoteException;

	int getFTPPort() throws RemoteException;

	void setHost(String host) throws RemoteException;

	String getHost() throws RemoteException;
}
