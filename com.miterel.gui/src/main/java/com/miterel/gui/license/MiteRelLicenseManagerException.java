/*
 * Checked exception with a message, thrown when a license server reply lacks required elements.
 */
package com.miterel.gui.license;

public class MiteRelLicenseManagerException extends Exception
{
	private static final long serialVersionUID = 6016398466817954896L;

	public MiteRelLicenseManagerException(String message)
	{
		super(message);
	}
	
}
