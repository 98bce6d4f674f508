package com.miterel.core.datasource.excel.drivers;

public interface IRow {

	/**
	 * @return the cell (0 based), null when it is missing
	 */
	ICell getCell(int index);
}
