package com.miterel.gui.server;

import java.io.File;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * A real FTP server on localhost for the tests, on the given port (the scheduler's FTP section connects to the FTP
 * port, 21): user ws4, password secret, who may write.
 */
public class TestFtpServer {

	/** Starts the server on the port with the user's home folder. */
	public static FtpServer start(File home, int port) throws FtpException {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("ws4");
		user.setPassword("secret");
		user.setHomeDirectory(home.getPath());
		user.setAuthorities(Arrays.<Authority> asList(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer ftp = factory.createServer();
		ftp.start();
		return ftp;
	}
}
