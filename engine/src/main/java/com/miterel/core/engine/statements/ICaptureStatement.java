package com.miterel.core.engine.statements;

import com.miterel.core.engine.IStatement;
import com.miterel.core.engine.capture.ICaptureItem;

/**
 * A statement that captures a value into capture items.
 */
public interface ICaptureStatement extends IStatement {

	ICaptureItem[] getTo();

	DataProcessor getDataProcessor();

	void setDataProcessor(DataProcessor processor);
}
