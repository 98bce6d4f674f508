/*
 * Holds FTP connection and upload settings for commands that change a publisher of an agent task.
 * Setters gather host, port, credentials, target paths and compression flags, and populate writes
 * all of them onto a given publisher in one pass. The add and update subclasses call populate from
 * executeSafe.
 */
package com.miterel.gui.scheduler.perspective.commands;

import com.miterel.gui.server.core.ifaces.IAgentTask;
import com.miterel.gui.server.core.ifaces.IFTPPublisher;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;

import java.rmi.RemoteException;

public abstract class CmdFTPPublisherAbstract extends CmdAbstractUpdate{
	
	protected String host;
	protected int port;
	protected String userName;
	protected String password;
	protected String dataPath;
	protected String filesPath;
	protected boolean compressData;
	protected boolean compressFiles;
	
	protected CmdFTPPublisherAbstract(IMiteRelServer server, IAgentTask agentTask, String label) {
		super(server, agentTask, label);
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setDataPath(String dataPath) {
		this.dataPath = dataPath;
	}

	public void setFilesPath(String filesPath) {
		this.filesPath = filesPath;
	}

	public void setCompressData(boolean compressData) {
		this.compressData = compressData;
	}

	public void setCompressFiles(boolean compressFiles) {
		this.compressFiles = compressFiles;
	}
	
	/**
	 * Each setter is a separate remote call, and every field is written even if it was never set,
	 * so unset strings go as null, the port as 0 and the flags as false.
	 */
	protected void populate(IFTPPublisher publisher) throws RemoteException {
		publisher.setHost(host);
		publisher.setFTPPort(port);
		publisher.setUserName(userName);
		publisher.setPassword(password);
		publisher.setDataPath(dataPath);
		publisher.setFilesPath(filesPath);
		publisher.setCompressData(compressData);
		publisher.setCompressFiles(compressFiles);
	}	
}
