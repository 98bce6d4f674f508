package com.miterel.core.browser;

import com.miterel.browser.IBrowser;
import com.miterel.browser.mozilla.MozillaBrowser;

/**
 * Sets up the browser engine that runs use; both calls may be made more than once.
 */
public class BrowserEngineInitializer {

	private static boolean headless = true;

	public static synchronized void init(boolean headless) {
		BrowserEngineInitializer.headless = headless;
	}

	public static synchronized void done() {
	}

	/**
	 * @return a new browser for one run
	 */
	public static IBrowser createBrowser() {
		IBrowser browser = new MozillaBrowser();
		if (headless) {
			browser.initHeadless();
		}
		return browser;
	}
}
