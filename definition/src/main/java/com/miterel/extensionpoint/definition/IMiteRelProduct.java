package com.miterel.extensionpoint.definition;

import java.util.Date;

/**
 * A MiteRel product (edition), contributed through the extension point
 * <code>com.miterel.extensionpoint.definition.miterelProduct</code> (element
 * <code>product</code>, attribute <code>class</code>).
 */
public interface IMiteRelProduct {

	/**
	 * @return the product id, e.g. <code>ws4pro</code>
	 */
	String getProductId();

	/**
	 * @return the edition name, e.g. "Enterprise"
	 */
	String getProductName();

	/**
	 * @return the title shown in window captions
	 */
	String getProductTitle();

	String getVersion();

	String getBuild();

	Date getBuildDate();
}
