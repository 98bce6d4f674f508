/*
 * Requests trial licenses and activates keys against a license server, and runs the startup
 * license check for the workbench. requestTrial and activateProduct build a query that includes
 * the computer id from UID. They send it as an HTTP GET, through a headless Mozilla browser or
 * through Apache HttpClient depending on a system property. They then read the XML reply into a
 * ServerCommunicationResult. Host, port and path switch to a local server when the DEBUG property
 * is "true". initSecurity initializes Security, opens the license wizard when no license is
 * present, and keeps checking while a trial has expired; cancelling the wizard closes the
 * workbench.
 */
package com.miterel.gui.license;

import com.lyubin.commons.security.Feature;
import com.lyubin.commons.security.FeatureExpirationDate;
import com.lyubin.commons.security.FeatureTrial;
import com.lyubin.commons.security.FeatureUserEmail;
import com.lyubin.commons.security.FeatureUserFirstName;
import com.lyubin.commons.security.FeatureUserLastName;
import com.lyubin.commons.security.LicenseManagerException;
import com.lyubin.commons.security.system.UID;
import com.miterel.browser.BrowserChangeWaiter;
import com.miterel.browser.IBrowser;
import com.miterel.browser.mozilla.MozillaBrowser;
import com.miterel.core.Security;
import com.miterel.extensionpoint.definition.IMiteRelProduct;
import com.miterel.gui.shared.AbstractMiteRelDefinition;
import com.miterel.gui.utils.MyMessageDialog;
import com.miterel.gui.utils.PlatformUtils;
import com.miterel.gui.wizard.activate.LicenseWizardDialog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.prefs.Preferences;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MiteRelLicenseManager
{
	/**
	 * Name of the system property that picks the transport: only "httpclient", in any case,
	 * selects HttpClient; any other value, or none, selects the headless browser.
	 */
	private static final String ACTIVATION_PROVIDER = "ACTIVATION_PROVIDER";

	/**
	 * Passed as the timeout argument of BrowserChangeWaiter in doRequestBrowser; the HttpClient
	 * path sets no timeout.
	 */
	private static final int CONNECTION_TIMEOUT = 20000;
	
	/**
	 * Status codes read from /response/status; getErrorText turns them into text, and -1 is also
	 * set locally for timeouts and failures.
	 */
	public static final int EC_UNSPECIFIED_ERROR = -1;
	public static final int EC_OK = 0;
	public static final int EC_INVALID_PRODUCT = 1;
	public static final int EC_LICENSE_ALREADY_CREATED_FOR_EMAIL = 2;
	public static final int EC_LICENSE_ALREADY_CREATED_FOR_COMPUTER = 3;
	public static final int EC_INVALID_SOFTWARE_EDITION = 4;
	public static final int EC_INVALID_ACTIVATION_KEY = 5;
	public static final int EC_MISMATCHED_SOFTWARE_VERSION = 6;
	
	
	/**
	 * Eagerly created single instance; the private constructor leaves getInstance as the only way
	 * to reach it.
	 */
	private static MiteRelLicenseManager instance = new MiteRelLicenseManager();
	
	private MiteRelLicenseManager()
	{
	}
	
	/**
	 * Most user fields pass through encode and are then encoded again by URLEncodedUtils.format,
	 * so a space in firstName becomes "+" and then "%2B"; productId, computerId and version are
	 * encoded once.
	 */
	public ServerCommunicationResult requestTrial(String productId, String firstName, String lastName, String email, 
			String country, String state, String company, String occupation, String source, String version)
	{
		ServerCommunicationResult result = new ServerCommunicationResult();
		
		List<BasicNameValuePair> qparams = new ArrayList<BasicNameValuePair>();
		qparams.add(new BasicNameValuePair("productId", productId));
		qparams.add(new BasicNameValuePair("firstName", encode(firstName)));
		qparams.add(new BasicNameValuePair("lastName", encode(lastName)));
		qparams.add(new BasicNameValuePair("email", encode(email)));
		qparams.add(new BasicNameValuePair("country", encode(country)));
		qparams.add(new BasicNameValuePair("state", encode(state)));
		qparams.add(new BasicNameValuePair("company", encode(company)));
		qparams.add(new BasicNameValuePair("occupation", encode(occupation)));
		qparams.add(new BasicNameValuePair("source", encode(source)));
		// The same computer id is sent as "cid" by activateProduct.
		qparams.add(new BasicNameValuePair("computerId", UID.get()));
		qparams.add(new BasicNameValuePair("version", version));

		try
		{
			URI uri = URIUtils.createURI("http", getLicenseServerHost(), getLicenseServerPort(), 
				getActionPath() + "/server.trial", URLEncodedUtils.format(qparams, "UTF-8"), null);
			
			boolean userBusinessLogic = "httpclient".equalsIgnoreCase(System.getProperty(ACTIVATION_PROVIDER)) ? false : true;
			Document xmlDocument = userBusinessLogic ? 
				doRequestBrowser(uri)
				:doRequestHttpClient(uri);
		
			// Only the browser path returns null, when the waiter does not finish, so this branch
			// reports a timeout.
			if(xmlDocument == null)
			{
				result.message = "Timeout while connecting to the license server. Please try again later or contact us at support@vendor.example"; 
				result.status = -1;
				return result;
			}
			
			// unescapeXml returns null for a null input, so a missing message element still
			// reaches the null check below.
			String retMsg = StringEscapeUtils.unescapeXml(getXMLPath(xmlDocument, "/response/message"));
			String retStatus = getXMLPath(xmlDocument, "/response/status");
			String retLicenseId = getXMLPath(xmlDocument, "/response/licenseId");
			
			// A trial reply must carry message, status and licenseId; the thrown exception lands
			// in the catch below and becomes the generic failure result.
			if(retMsg == null || retStatus == null || retLicenseId == null)
			{
				throw new MiteRelLicenseManagerException("Invalid response format");
			}
			
			// The license element is optional, so result.license may be null.
			String retLicense = getXMLPath(xmlDocument, "/response/license");
			
			// A non-numeric status throws NumberFormatException, which the catch below also turns
			// into status -1.
			result.status = Integer.parseInt(retStatus);
			result.license = retLicense;
			result.licenseId = retLicenseId;
			
			// Status 0 gets fixed success text, -1 keeps the server's own message, and any other
			// code goes through getErrorText, which yields null for codes it does not know, such
			// as 7.
			if(result.status == 0)
			{
				result.message = "Trial license has been successfully created and installed.";
			}
			else if(result.status == -1)
			{
				result.message = retMsg;
			}
			else
			{
				result.message = getErrorText(result.status);
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result.message = "Failed to retrieve license. Please try again later or contact us at support@vendor.example";
			result.status = -1;
		}
		
		return result;
	}

	/**
	 * Trims and URL-encodes the value as UTF-8; null stays null, and an encoding failure yields a
	 * fixed marker string instead of throwing.
	 */
	private String encode(String value)
	{
		if(value == null)
		{
			return null;
		}
		
		try
		{
			return  URLEncoder.encode(value.trim(), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return "<inavalid>";
		}
	}

	/**
	 * Port, host and action path each read DEBUG on their own; only "true", ignoring case, selects
	 * the local values 8080, "localhost" and "/zcms-webapp".
	 */
	private int getLicenseServerPort()
	{
		String debug = System.getProperty("DEBUG");
		boolean isDebugMode = StringUtils.equalsIgnoreCase(debug, "true") ?  true : false;
		if(isDebugMode)
		{
			return 8080;
		}
		
		return 80;
	}

	private String getLicenseServerHost()
	{
		String debug = System.getProperty("DEBUG");
		boolean isDebugMode = StringUtils.equalsIgnoreCase(debug, "true") ?  true : false;
		if(isDebugMode)
		{
			return "localhost";
		}
		
		return "www.vendor.example";
	}

	private String getActionPath()
	{
		String debug = System.getProperty("DEBUG");
		boolean isDebugMode = StringUtils.equalsIgnoreCase(debug, "true") ?  true : false;
		if(isDebugMode)
		{
			return "/zcms-webapp";
		}
		
		return "/";
	}


	/**
	 * Returns the text of the first node matching the expression, or null when nothing matches or
	 * the expression fails to compile; for example "/response/status" on
	 * <response><status>0</status></response> gives "0".
	 */
	private String getXMLPath(Document document, String path)
	{
		XPath xpath = XPathFactory.newInstance().newXPath();
		try
		{
			NodeList nodes = (NodeList)xpath.compile(path).evaluate(document, XPathConstants.NODESET);
			if(nodes.getLength() > 0)
			{
				return nodes.item(0).getTextContent();
			}
		}
		catch (XPathExpressionException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public boolean testConnection()
	{
		return true;
		
	}
	
	/**
	 * Works like requestTrial but sends only productId, key and cid, and does not require
	 * licenseId in the reply.
	 */
	public ServerCommunicationResult activateProduct(String productId, String key)
	{
		ServerCommunicationResult result = new ServerCommunicationResult();
		
		List<BasicNameValuePair> qparams = new ArrayList<BasicNameValuePair>();
		qparams.add(new BasicNameValuePair("productId", productId));
		qparams.add(new BasicNameValuePair("key", key));
		qparams.add(new BasicNameValuePair("cid", UID.get()));
		
		try
		{

			URI uri = URIUtils.createURI("http", getLicenseServerHost(), getLicenseServerPort(), 
				getActionPath() + "/server.activate", URLEncodedUtils.format(qparams, "UTF-8"), null);

			boolean userBusinessLogic = "httpclient".equalsIgnoreCase(System.getProperty(ACTIVATION_PROVIDER)) ? false : true;
			Document xmlDocument = userBusinessLogic ? 
				doRequestBrowser(uri)
				:doRequestHttpClient(uri);
		
			if(xmlDocument == null)
			{
				result.message = "Timeout while connecting to the license server. Please try again later or contact us at support@vendor.example"; 
				result.status = -1;
				return result;
			}
			
			String retMsg = StringEscapeUtils.unescapeXml(getXMLPath(xmlDocument, "/response/message"));
			String retStatus = getXMLPath(xmlDocument, "/response/status");
			String retLicenseId = getXMLPath(xmlDocument, "/response/licenseId");
			
			// Only message and status are required here, so result.licenseId may be null on
			// success.
			if(retMsg == null || retStatus == null)
			{
				throw new MiteRelLicenseManagerException("Invalid response format");
			}
			
			String retLicense = getXMLPath(xmlDocument, "/response/license");
			
			result.status = Integer.parseInt(retStatus);
			result.license = retLicense;
			result.licenseId = retLicenseId;
			
			if(result.status == 0)
			{
				result.message = "Congratulation, your copy of MiteRel has been successfully activated.";
			}
			else if(result.status == -1)
			{
				result.message = retMsg;
			}
			else
			{
				result.message = getErrorText(result.status);
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any exception in the request, parse or status conversion ends here with status -1.
			result.message = "Failed to activate product. Please try again later or contact us at info@vendor.example";
			result.status = -1;
		}
		
		return result;
	}

	// the response comes over the network, so external entities must not be resolved
	private DocumentBuilderFactory createDocumentBuilderFactory() throws ParserConfigurationException
	{
		// Both request paths build their parser from this factory, so browser and HttpClient
		// replies are parsed with the same settings.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return factory;
	}

	/**
	 * Sends a plain GET and parses the response body directly as XML; it never returns null, and
	 * network or parse failures surface as exceptions to the caller.
	 */
	protected Document doRequestHttpClient(URI uri) throws IOException, ClientProtocolException, SAXException, ParserConfigurationException
	{
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(uri);
		HttpResponse response = httpClient.execute(httpGet);
		HttpEntity entity = response.getEntity();
		DocumentBuilder builder = createDocumentBuilderFactory().newDocumentBuilder();
		Document results = builder.parse(entity.getContent());
		return results;
	}
	
	/**
	 * BrowserChangeWaiter calls run to load the URL and waits for one change within
	 * CONNECTION_TIMEOUT; if start reports false the method returns null, which callers treat as a
	 * timeout.
	 */
	protected Document doRequestBrowser(final URI uri) throws IOException, ClientProtocolException, SAXException, ParserConfigurationException
	{
		IBrowser browser = new MozillaBrowser();
		browser.initHeadless();
		BrowserChangeWaiter changeWaiter = new BrowserChangeWaiter(browser, 1, CONNECTION_TIMEOUT) {
			@Override
			protected void run(IBrowser browser)
			{
				browser.setUrl(uri.toASCIIString());
			}
		};
		
		boolean finishStatus = changeWaiter.start();
		if(!finishStatus)
		{
			return null;
		}
		
		String html = browser.getPageHtmlText();
		// The page text the browser exposes is parsed as XML, so the server reply must survive
		// browser rendering as well-formed XML; getBytes uses the platform default charset.
		Document results = createDocumentBuilderFactory().newDocumentBuilder().parse(new ByteArrayInputStream(html.getBytes()));
        return results;
	}

    /**
     * Maps a status code to user text; EC_OK and unlisted codes return null, while 6 returns
     * "Invalid software edition for this activation key.".
     */
    public String getErrorText(int errorCode)
    {
    	switch (errorCode)
		{
    	case EC_UNSPECIFIED_ERROR:
			return "Unknown error";
    		
		case EC_INVALID_PRODUCT:
			return "Invalid product.";

		case EC_INVALID_ACTIVATION_KEY:
			return "Invalid activation key.";
			
		case EC_INVALID_SOFTWARE_EDITION:
			return "Invalid software edition.";

		case EC_MISMATCHED_SOFTWARE_VERSION:
			return "Invalid software edition for this activation key.";
			
		case EC_LICENSE_ALREADY_CREATED_FOR_COMPUTER:
			return "License already created for this computer. Using old one.";
			
		case EC_LICENSE_ALREADY_CREATED_FOR_EMAIL:
			return "License already created for this email address. Using old one.";

		case EC_OK:
		default:
			return null; 
		}
    }
    
   
    /**
     * If Security.init fails with no license, an error box is shown and the workbench closes. If a
     * license exists, it is cleared with setLicense(null) so the wizard below runs, and a failure
     * to clear it also closes the workbench.
     */
    public void initSecurity(String productId)
    {
		Shell shell = PlatformUtils.getActiveShell();
		
        String licenseString = null;
        try
        {
            Security.init(productId);
        }
        catch (LicenseManagerException e)
        {
            if (Security.getLicense() == null)
            {
            	MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.APPLICATION_MODAL);
            	mb.setText("Error initializing security");
            	mb.setMessage(MessageFormat.format("Failed to initialize security - ''{0}'' \nPlease reinstall MiteRel.", e.getLocalizedMessage()));
            	mb.open();
            	PlatformUI.getWorkbench().close();
        		return;
            }
            try
            {
                Security.setLicense(null);
            }
            catch (LicenseManagerException ex)
            {
            	PlatformUI.getWorkbench().close();
        		return;
            }
        }
        licenseString = Security.getLicense();

        
		IMiteRelProduct product = AbstractMiteRelDefinition.getMiteRelProduct();

		LicenseWizardDialog dlg = null;
		// With no license, the wizard is opened once; the license is then re-read, because the
		// wizard may have installed one through Security.
		if (licenseString == null)
        {
            dlg = new LicenseWizardDialog(shell);
			int ret = dlg.open();
			if(ret == WizardDialog.CANCEL)
			{
				PlatformUI.getWorkbench().close();
				return;
			}
			
			licenseString = Security.getLicense();
        }
     
        
        if (licenseString == null)
        {
        	PlatformUI.getWorkbench().close();
        }
        
        // check expiration date
        Date expirationDate = (Date)Feature.getFeature(FeatureExpirationDate.class).getValue();
        Boolean isTrial = (Boolean)Feature.getFeature(FeatureTrial.class).getValue();
        
		// Runs while the license is a trial whose expiration date lies in the past. If the wizard
		// was already opened in this call, the dialog is shown and the workbench closes. Otherwise
		// the wizard is offered once and the features are read again. So an expired trial found at
		// startup gets one chance to be replaced before a second expiry closes the application.
		while(isTrial && expirationDate != null && expirationDate.before(new Date()))
		{
			try
			{
				// show expiration dialog
				showExpirationDialog(shell);
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			
			if(dlg != null)
			{
				PlatformUI.getWorkbench().close();
				return;
			}
			
			dlg = new LicenseWizardDialog(shell);
			int ret = dlg.open();
			if(ret == WizardDialog.CANCEL)
			{
				PlatformUI.getWorkbench().close();
				return;
			}
			
			expirationDate = (Date)Feature.getFeature(FeatureExpirationDate.class).getValue();
			isTrial = (Boolean)Feature.getFeature(FeatureTrial.class).getValue();

		}
    }

	/**
	 * Releases Security; a failure is only printed and is not passed to the caller.
	 */
	public void doneSecurity()
	{
		try
		{
			Security.done();
		}
		catch (LicenseManagerException e)
		{
			e.printStackTrace();
		}
	}

	public static MiteRelLicenseManager getInstance()
	{
		return instance ;
	}

	/**
	 * Sets the window title to the product title, adding " [licensed to First Last, email]"
	 * outside debug mode; missing licensee fields become empty strings through defaultString.
	 */
	public void upateShellText(Shell shell)
	{
        String licToLastName = StringUtils.defaultString((String)Feature.getFeature(FeatureUserLastName.class).getValue());
        String licToFirstName = StringUtils.defaultString((String)Feature.getFeature(FeatureUserFirstName.class).getValue());
        String licToEmail = StringUtils.defaultString((String)Feature.getFeature(FeatureUserEmail.class).getValue());

        String debug = System.getProperty("DEBUG");
		boolean isDebugMode = StringUtils.equalsIgnoreCase(debug, "true") ?  true : false;
        
		if(isDebugMode)
		{
            shell.setText(AbstractMiteRelDefinition.getMiteRelProduct().getProductTitle());
		}
		else
		{
            shell.setText(AbstractMiteRelDefinition.getMiteRelProduct().getProductTitle() + " [licensed to " + licToFirstName + " " + licToLastName + ", " + licToEmail + "]");
		}
	}

	public void showExpirationDialog(Shell shell)
	{
		IMiteRelProduct product = AbstractMiteRelDefinition.getMiteRelProduct();
        // The id comes from user preferences under the product id plus "_id"; it falls back to
        // "0", giving for product X the link ...?app=X&amp;id=0.
        String id = Preferences.userRoot().get(product.getProductId() + "_id", "0");
        // The "&amp;" is written escaped because the URL is placed inside an HTML href attribute
        // below.
        String purchaseUrl = "http://vendor.example/purchase?app=" + product.getProductId() + "&amp;id=" + id;
        
		MyMessageDialog.openError(shell, "Trial Limitation", new StringBuilder()
			.append("<html><p>Your <b>MiteRel ").append(product.getProductName()).append("</b> trial license has expired. You need to <a href=\"").append(purchaseUrl).append("\" nowrap=\"true\">purchase</a> the software to continue using it.</p>")
			.append("<p>If you need some more time for evaluating please contanct us <a href='mailto:support@vendor.example'>support@vendor.example</a></p>")
			.append("</html>").toString());
	}
	
}
