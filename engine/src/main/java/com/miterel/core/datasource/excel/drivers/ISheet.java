package com.miterel.core.datasource.excel.drivers;

public interface ISheet {

	/**
	 * @return the row (0 based), null past the last row
	 */
	IRow getRow(int index);
}
