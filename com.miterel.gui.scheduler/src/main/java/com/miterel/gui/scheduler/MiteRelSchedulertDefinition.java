/*
 * Names the product "Scheduler" and takes its id from the installed edition, falling back to
 * "ws4pro" when no edition is reported.
 */
package com.miterel.gui.scheduler;

import com.miterel.commons.utils.MiscUtils;
import com.miterel.extensionpoint.definition.IMiteRelProduct;
import com.miterel.gui.shared.AbstractMiteRelDefinition;

public class MiteRelSchedulertDefinition extends AbstractMiteRelDefinition implements IMiteRelProduct
{
	@Override
	public String getProductName() 
	{
		return "Scheduler";
	}

	@Override
	public String getProductId()
	{
		String id = MiscUtils.getMiteRelEdition();
		if(id == null)
		{
			id = "ws4pro";
		}
		return id;
	}
}
