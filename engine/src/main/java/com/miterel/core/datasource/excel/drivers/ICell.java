package com.miterel.core.datasource.excel.drivers;

public interface ICell {

	/**
	 * @return the value as the sheet shows it
	 */
	String getCellValue();
}
