/*
 * Stand-in for the maker's licence server (the web application behind "/zcms-webapp" that
 * com.miterel.gui.license.MiteRelLicenseManager of com.miterel.gui asks, with -DDEBUG=true, at localhost:8080).
 * The real server cannot be had. This one answers every trial ("server.trial") and activation
 * ("server.activate") request -- and any other path -- with a refusal in the XML the licence manager
 * parses: /response/{status,message,licenseId}. It never issues a licence: no <license> element is sent.
 */
package com.miterel.stubs.licserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Usage: <code>java -jar com.miterel.stubs.licserver-4.0.0.jar [port]</code> (default port 8080, bound to the loopback address).
 */
public class LicenseServerStub implements HttpHandler
{
	public static final int DEFAULT_PORT = 8080;

	/** status -1 makes the licence manager show the message as it is */
	public static final int STATUS_REFUSED = -1;

	public static final String REFUSAL = "This is a licence server stand-in: no licence can be issued here.";

	private HttpServer server;

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		LicenseServerStub stub = new LicenseServerStub();
		stub.start(port);
		System.out.println("Licence server stand-in listening on http://localhost:" + stub.getPort() + "/ (refuses every request)");
	}

	public void start(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			log(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " -> refused");

			byte[] body = refusal(REFUSAL).getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.getResponseHeaders().set("Cache-Control", "no-cache");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		finally
		{
			exchange.close();
		}
	}

	/**
	 * @return the response document: a refusal (status -1), an empty licence id and no licence
	 */
	public static String refusal(String message)
	{
		return new StringBuilder()
			.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
			.append("<response>\n")
			.append("\t<status>").append(STATUS_REFUSED).append("</status>\n")
			.append("\t<message>").append(escape(message)).append("</message>\n")
			.append("\t<licenseId></licenseId>\n")
			.append("</response>\n")
			.toString();
	}

	private static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void log(String line)
	{
		System.out.println(new SimpleDateFormat("HH:mm:ss").format(new Date()) + " " + line);
	}
}
