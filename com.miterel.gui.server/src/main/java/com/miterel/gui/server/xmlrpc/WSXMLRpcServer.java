/*
 * Runs an Apache XML-RPC web server on a port and routes calls named under "WSRPC" to
 * MiteRelServerRPC's public methods. It also keeps an in-memory message queue that pushMessage
 * fills and pullMessages drains per client, with both synchronized on this instance. start must
 * run before stop, because stop shuts down the WebServer that start creates.
 */
package com.miterel.gui.server.xmlrpc;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.miterel.api.rpcimpl.XmlRpcTypeNil;
import com.miterel.commons.utils.ArrayHelper;
import com.miterel.gui.server.xmlrpc.messages.IRPCMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcServer;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.webserver.WebServer;

public class WSXMLRpcServer {

	private static Log log = LogFactory.getLog(WSXMLRpcServer.class);

	private int port;
	private WebServer webServer;
	private XmlRpcServer xmlRpcServer;
	private List<IRPCMessage> messages = new ArrayList<IRPCMessage>();

	public WSXMLRpcServer(int port) {
		this.port = port;
	}

	public void start() throws IOException, XmlRpcException {
		log.info("Starting MiteRel RPC Server at: " + port);
		webServer = new WebServer(port);

		xmlRpcServer = webServer.getXmlRpcServer();

		XmlRpcTypeNil typeFactory = new XmlRpcTypeNil(xmlRpcServer);
		xmlRpcServer.setTypeFactory(typeFactory);

		PropertyHandlerMapping phm = new PropertyHandlerMapping();
		// Methods are called as WSRPC.<method>, for example WSRPC.project_load.
		phm.addHandler("WSRPC", MiteRelServerRPC.class);
		xmlRpcServer.setHandlerMapping(phm);

		XmlRpcServerConfigImpl serverConfig = (XmlRpcServerConfigImpl) xmlRpcServer.getConfig();
		// Extensions let non-standard XML-RPC values such as nil pass between client and server.
		serverConfig.setEnabledForExtensions(true);
		// With this off, the server sends a Content-Length header with each response instead of
		// streaming without one.
		serverConfig.setContentLengthOptional(false);

		webServer.start();
	}

	public void stop() {
		log.info("Stop MiteRel RPC Server at");
		webServer.shutdown();
	}

	public synchronized void pushMessage(IRPCMessage msg) {
		this.messages.add(msg);
	}

	/**
	 * Matches clientId exactly with equals on each message's client id, which must not be null;
	 * returns an empty array when nothing matches.
	 */
	public synchronized IRPCMessage[] pullMessages(final String clientId) {
		IRPCMessage[] msgs = ArrayHelper.toArray(
				Collections2.filter(this.messages, new Predicate<IRPCMessage>() {
					@Override
					public boolean apply(IRPCMessage msg) {
						return msg.getClientId().equals(clientId);
					}
				}), IRPCMessage.class);
		// removeAll compares with equals, so any queued message equal to a pulled one is removed
		// as well.
		this.messages.removeAll(Arrays.asList(msgs));
		return msgs;
	}

}
