/*
 * Stand-in for the embedded Mozilla browser (com.miterel.browser), which cannot be had: what the programs and the
 * engine ask of a browser. Nodes are the page's W3C DOM nodes.
 */
package com.miterel.browser;

import java.util.List;

import org.w3c.dom.Node;

public interface IBrowser {

	/** Prepares the browser to work without a window. */
	void initHeadless();

	/** Loads the page at <code>url</code>; returns when it is loaded. */
	void setUrl(String url);

	/** @return the address of the current page, null before any load */
	String getUrl();

	/** @return the text the server sent for the current page, as sent (not re-rendered) */
	String getPageHtmlText();

	/** @return how many pages this browser has loaded so far */
	int getLoadCount();

	/** @return the nodes that the XPath selects under <code>context</code> (the page when null) */
	List<Node> select(Node context, String xpath);

	/** @return the text of the node as the page shows it */
	String getText(Node node);

	/** @return <code>href</code> made absolute against the current page */
	String resolveUrl(String href);

	/** Clicks the node; @return true when that loaded another page */
	boolean click(Node node);

	/** Types the value into a text or password field. */
	void setValue(Node input, String value);

	void setChecked(Node input, boolean checked);

	/** Selects the option of a select element whose value or text is <code>option</code>. */
	void selectOption(Node select, String option);

	/** @return the bytes at <code>url</code> (made absolute against the current page), without leaving the page */
	byte[] download(String url);

	/** Scrolls the page to its end. */
	void scroll();

	/** @return the current page, to be restored by {@link #setPage(Object)} */
	Object getPage();

	void setPage(Object page);

	void dispose();
}
