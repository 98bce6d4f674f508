/*
 * Supplies product version details read from a version.txt resource, and lazily finds one shared
 * product object among the extensions registered under WEBSUNDEWPRODUCT_ID, caching it in a static
 * field.
 */
package com.miterel.gui.shared;

import com.miterel.extensionpoint.definition.IMiteRelProduct;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Properties;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;

public abstract class AbstractMiteRelDefinition implements IMiteRelProduct {
	public static final String WEBSUNDEWPRODUCT_ID = "com.miterel.extensionpoint.definition.miterelProduct";

	protected static IMiteRelProduct miteRelProduct;

	private Date date;
	private String version;
	private String build;

	/**
	 * Loads version, build and date from version.txt in the concrete subclass's package, where the
	 * date property holds milliseconds since the epoch; on an IOException the fields remain null.
	 */
	public AbstractMiteRelDefinition() {
		super();
		Properties lProps = new Properties();
		try {
			lProps.load(getClass().getResourceAsStream("version.txt"));
			version = lProps.getProperty("version");
			build = lProps.getProperty("build");
			date = new Date(Long.parseLong(lProps.getProperty("date")));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getVersion() {
		return version;
	}

	public String getBuild() {
		return build;
	}

	public Date getBuildDate() {
		return date;
	}

	protected String getVersionTitle() {
		return getVersion() + " [" + getBuild() + "]";
	}

	/**
	 * Version is placed before the product name, so version "2.0", name "Editor" and build "15"
	 * give "MiteRel 2.0 Editor (build 15)".
	 */
	public String getProductTitle() {
		return MessageFormat.format("{0} {2} {1} (build {3})", new Object[] { "MiteRel", getProductName(),
				getVersion(), getBuild() });
	}

	/**
	 * Synchronized so concurrent first callers share a single registry lookup, and later calls
	 * return the cached object.
	 */
	public synchronized static IMiteRelProduct getMiteRelProduct() {

		if (miteRelProduct != null) {
			return miteRelProduct;
		}

		SafeRunner.run(new ISafeRunnable() {

			public void run() throws Exception {
				IConfigurationElement[] lConfigurationElements = Platform.getExtensionRegistry()
						.getConfigurationElementsFor(WEBSUNDEWPRODUCT_ID);
				// Each matching contribution overwrites the field, so the last one listed wins.
				for (IConfigurationElement productConfigurationElement : lConfigurationElements) {
					Object lProduct = productConfigurationElement.createExecutableExtension("class");
					if (lProduct instanceof IMiteRelProduct)
						miteRelProduct = (IMiteRelProduct) lProduct;
				}
			}

			public void handleException(Throwable pThrowable) {
			}
		});

		// Reached when no contribution produced an IMiteRelProduct.
		if (miteRelProduct == null) {
			throw new IllegalStateException("MiteRel product is not found");
		}
		return miteRelProduct;
	}
}
