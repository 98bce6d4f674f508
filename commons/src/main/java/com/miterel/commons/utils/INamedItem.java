package com.miterel.commons.utils;

/**
 * An item that has a name and a description.
 */
public interface INamedItem {

	String getName();

	String getDescription();
}
