package com.miterel.core.datasource;

import com.miterel.commons.utils.INamedItem;
import com.miterel.core.engine.capture.ICaptureItem;

/**
 * A named value of a data source's row, taken from a capture.
 */
public interface IDataSourceField extends INamedItem {

	ICaptureItem getCapture();
}
