/*
 * Identifies the enterprise edition as a MiteRel product through two fixed strings: a display name
 * and an identifier.
 */
package com.miterel.gui.ent;

import com.miterel.extensionpoint.definition.IMiteRelProduct;
import com.miterel.gui.shared.AbstractMiteRelDefinition;

/**
 * MiteRel enterprise edition definition as MiteRel product.
 */
public class MiteRelEntDefinition extends AbstractMiteRelDefinition implements IMiteRelProduct
{
	@Override
	public String getProductName()
	{
		return "Enterprise";
	}

	@Override
	public String getProductId()
	{
		// The identifier is a separate constant from the display name returned above.
		return "ws4ent";
	}
}
