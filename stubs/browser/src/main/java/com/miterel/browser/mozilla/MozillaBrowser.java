/*
 * Stand-in for the embedded Mozilla browser (com.miterel.browser.mozilla), which cannot be had: HtmlUnit loads,
 * parses and scripts the pages, without a window.
 */
package com.miterel.browser.mozilla;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.htmlunit.BrowserVersion;
import org.htmlunit.Page;
import org.htmlunit.SgmlPage;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.html.DomNode;
import org.htmlunit.html.HtmlCheckBoxInput;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlOption;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlRadioButtonInput;
import org.htmlunit.html.HtmlSelect;
import org.htmlunit.html.HtmlTextArea;
import org.w3c.dom.Node;

import com.miterel.browser.IBrowser;

public class MozillaBrowser implements IBrowser {

	private WebClient client;
	private volatile int loads;

	public MozillaBrowser() {
		client = new WebClient(BrowserVersion.BEST_SUPPORTED);
		client.getOptions().setCssEnabled(false);
		client.getOptions().setThrowExceptionOnScriptError(false);
		client.getOptions().setThrowExceptionOnFailingStatusCode(false);
		client.getOptions().setPrintContentOnFailingStatusCode(false);
		client.getOptions().setTimeout(30000);
	}

	public void initHeadless() {
	}

	public void setUrl(String url) {
		try {
			client.getPage(url);
			client.waitForBackgroundJavaScriptStartingBefore(200);
			loads++;
		} catch (IOException e) {
			throw new IllegalStateException("Cannot load " + url + ": " + e.getMessage(), e);
		}
	}

	private Page page() {
		return client.getCurrentWindow().getEnclosedPage();
	}

	public String getUrl() {
		Page page = page();
		return page == null ? null : page.getUrl().toString();
	}

	public String getPageHtmlText() {
		Page page = page();
		return page == null ? null : page.getWebResponse().getContentAsString();
	}

	public int getLoadCount() {
		return loads;
	}

	public List<Node> select(Node context, String xpath) {
		List<Node> result = new ArrayList<Node>();
		DomNode base = context != null ? (DomNode) context : page() instanceof SgmlPage ? (SgmlPage) page() : null;
		if (base != null) {
			for (Object o : base.getByXPath(xpath)) {
				if (o instanceof Node) {
					result.add((Node) o);
				}
			}
		}
		return result;
	}

	public String getText(Node node) {
		return node instanceof DomNode ? ((DomNode) node).asNormalizedText() : node.getTextContent();
	}

	public String resolveUrl(String href) {
		try {
			Page page = page();
			if (page instanceof HtmlPage) {
				return ((HtmlPage) page).getFullyQualifiedUrl(href).toString();
			}
			return page == null ? href : new URL(page.getUrl(), href).toString();
		} catch (IOException e) {
			return href;
		}
	}

	public boolean click(Node node) {
		Page before = page();
		try {
			((HtmlElement) node).click();
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		client.waitForBackgroundJavaScriptStartingBefore(200);
		if (page() != before) {
			loads++;
			return true;
		}
		return false;
	}

	public void setValue(Node input, String value) {
		if (input instanceof HtmlInput) {
			((HtmlInput) input).setValue(value);
		} else if (input instanceof HtmlTextArea) {
			((HtmlTextArea) input).setText(value);
		} else if (input instanceof HtmlElement) {
			((HtmlElement) input).setTextContent(value);
		}
	}

	public void setChecked(Node input, boolean checked) {
		if (input instanceof HtmlCheckBoxInput || input instanceof HtmlRadioButtonInput) {
			((HtmlInput) input).setChecked(checked);
		}
	}

	public void selectOption(Node select, String option) {
		HtmlSelect s = (HtmlSelect) select;
		for (HtmlOption o : s.getOptions()) {
			if (option.equals(o.getValueAttribute()) || option.equals(o.getText())) {
				s.setSelectedAttribute(o, true);
				return;
			}
		}
	}

	public byte[] download(String url) {
		try {
			InputStream in = client.loadWebResponse(new WebRequest(new URL(resolveUrl(url)))).getContentAsStream();
			try {
				return in.readAllBytes();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot load " + url + ": " + e.getMessage(), e);
		}
	}

	public void scroll() {
		if (page() instanceof HtmlPage) {
			((HtmlPage) page()).executeJavaScript("window.scrollTo(0, document.body ? document.body.scrollHeight : 0);");
		}
	}

	public Object getPage() {
		return page();
	}

	public void setPage(Object page) {
		if (page != null && page != page()) {
			client.getCurrentWindow().setEnclosedPage((Page) page);
		}
	}

	public void dispose() {
		client.close();
	}
}
