package com.miterel.core.datasource.excel.poi;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

import com.miterel.core.datasource.excel.drivers.ICell;
import com.miterel.core.datasource.excel.drivers.IRow;
import com.miterel.core.datasource.excel.drivers.ISheet;

/**
 * An Excel (.xls) workbook read by Apache POI.
 */
public class POIWorkbook {

	private Workbook workbook;
	private final DataFormatter formatter = new DataFormatter();

	public void open(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			workbook = new HSSFWorkbook(in);
		} finally {
			in.close();
		}
	}

	/**
	 * @return the sheet of that name, null when there is none
	 */
	public ISheet getSheet(String name) {
		final Sheet sheet = workbook.getSheet(name);
		if (sheet == null) {
			return null;
		}
		return new ISheet() {
			public IRow getRow(int index) {
				final Row row = index > sheet.getLastRowNum() ? null : sheet.getRow(index);
				if (row == null) {
					return null;
				}
				return new IRow() {
					public ICell getCell(int index) {
						final Cell cell = row.getCell(index);
						if (cell == null) {
							return null;
						}
						return new ICell() {
							public String getCellValue() {
								return formatter.formatCellValue(cell);
							}
						};
					}
				};
			}
		};
	}
}
