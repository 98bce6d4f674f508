/*
 * Mutable holder for one license server reply: status, message, license text and id.
 */
package com.miterel.gui.license;

public class ServerCommunicationResult
{
    public String message;
    public int status;
    public String license;
    public String licenseId;
}
