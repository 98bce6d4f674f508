package com.miterel.core;

import com.lyubin.commons.security.LicenseManager;
import com.lyubin.commons.security.LicenseManagerException;

/**
 * The product's licence: read and checked by the licence library.
 */
public class Security {

	/**
	 * Reads the stored licence of the product edition; with none stored the product runs unlicensed.
	 */
	public static void init(String productId) throws LicenseManagerException {
		LicenseManager.init(productId);
	}

	/**
	 * @return the installed licence text, null when there is none
	 */
	public static String getLicense() {
		return LicenseManager.getLicense();
	}

	/**
	 * Installs a licence, null removes it; a licence that does not verify is refused.
	 */
	public static void setLicense(String license) throws LicenseManagerException {
		LicenseManager.setLicense(license);
	}

	public static void done() throws LicenseManagerException {
		LicenseManager.done();
	}
}
