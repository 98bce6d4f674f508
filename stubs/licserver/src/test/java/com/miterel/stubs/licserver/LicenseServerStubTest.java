package com.miterel.stubs.licserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The stand-in answers the licence manager's trial and activation requests (the paths and parameters that
 * MiteRelLicenseManager sends in DEBUG mode) with a refusal that the manager's XPaths read: status -1, a message,
 * a licence id element, and no licence.
 */
public class LicenseServerStubTest
{
	private LicenseServerStub stub;

	@BeforeEach
	public void start() throws Exception
	{
		stub = new LicenseServerStub();
		stub.start(0);
	}

	@AfterEach
	public void stop()
	{
		stub.stop();
	}

	@Test
	public void refusesTrial() throws Exception
	{
		Document doc = get("/zcms-webapp/server.trial?productId=ws4pro&firstName=A&lastName=B&email=a%40b.c&country=X"
			+ "&state=&company=&occupation=&source=&computerId=123&version=4.0.0");
		assertEquals("-1", xpath(doc, "/response/status"));
		assertEquals(LicenseServerStub.TRIAL_REFUSAL, xpath(doc, "/response/message"));
		assertNotNull(xpath(doc, "/response/licenseId"));
		assertNull(xpath(doc, "/response/license"));
	}

	@Test
	public void refusesActivation() throws Exception
	{
		Document doc = get("/zcms-webapp/server.activate?productId=ws4pro&key=ABCD-EFGH&cid=123");
		assertEquals("-1", xpath(doc, "/response/status"));
		assertEquals(LicenseServerStub.ACTIVATION_REFUSAL, xpath(doc, "/response/message"));
		assertNull(xpath(doc, "/response/license"));
	}

	@Test
	public void refusesAnythingElse() throws Exception
	{
		Document doc = get("/anything");
		assertEquals("-1", xpath(doc, "/response/status"));
		assertNull(xpath(doc, "/response/license"));
	}

	private Document get(String pathAndQuery) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + stub.getPort() + pathAndQuery).openConnection();
		assertEquals(200, connection.getResponseCode());
		InputStream in = connection.getInputStream();
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		finally
		{
			in.close();
		}
	}

	private String xpath(Document document, String path) throws Exception
	{
		NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().compile(path).evaluate(document, XPathConstants.NODESET);
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : null;
	}
}
