package com.miterel.core.db;

import com.miterel.commons.utils.INamedItem;

/**
 * A database (catalog) and its tables.
 */
public interface ISchema extends INamedItem {

	ITable[] getTables();
}
