package com.miterel.core.db;

import com.miterel.commons.utils.INamedItem;

public interface ITable extends INamedItem {

	ISchema getSchema();

	IColumn[] getColums();
}
