/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.miterel.gui.license;

public class DlgTrialHasExpired
{
}
