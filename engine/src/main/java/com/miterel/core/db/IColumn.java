package com.miterel.core.db;

import com.miterel.commons.utils.INamedItem;
import com.miterel.core.engine.capture.ICaptureItem;

/**
 * A table column and what a run writes into it: a capture's value (mapped), nothing (skipped), or the key of the row
 * just inserted into the table that its foreign key references.
 */
public interface IColumn extends INamedItem {

	int MODE_MAPPED = 0;
	int MODE_SKIPPED = 1;
	int MODE_FOREIGN_KEY = 3;

	ITable getTable();

	ICaptureItem getCapture();

	void setCapture(ICaptureItem capture);

	int getMode();

	void setMode(int mode);

	/**
	 * @return the column that this column's foreign key references, null when it has none
	 */
	IColumn getForeighKey();
}
