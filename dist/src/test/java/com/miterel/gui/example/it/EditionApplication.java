package com.miterel.gui.example.it;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

import com.miterel.extensionpoint.definition.IMiteRelProduct;
import com.miterel.gui.shared.AbstractMiteRelDefinition;

/**
 * The test bundle's application over the example's plug-ins ({@link ExampleEditionIT}): prints the product that
 * the example titles its window with, one value a line after "product".
 */
public class EditionApplication implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		IMiteRelProduct product = AbstractMiteRelDefinition.getMiteRelProduct();
		System.out.println("product\n" + product.getProductId() + "\n" + product.getProductName() + "\n"
				+ product.getVersion() + "\n" + product.getBuild() + "\n" + product.getProductTitle());
		return EXIT_OK;
	}

	public void stop() {
	}
}
