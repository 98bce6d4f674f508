package com.miterel.core.engine.statements;

import com.miterel.core.engine.patterns.IDataPatternField;

/**
 * Makes the data processors of new capture statements.
 */
public class DomCaptureStatementBuilder {

	/**
	 * Captures the field's value as it is, into a capture item of that name.
	 */
	public static void setBestSuitedFieldType(IDataPatternField field, ICaptureStatement statement, String captureName) {
		statement.setDataProcessor(new DataProcessor(captureName));
	}

	/**
	 * @return a processor that captures the <code>index</code>-th match of <code>regexp</code> in the field's value
	 */
	public static DataProcessor buildRegExpType(IDataPatternField field, ICaptureStatement statement, String name,
			String regexp, int index) {
		return new DataProcessor(name, regexp, index);
	}

	/**
	 * @return the statement's processor, or a new one that captures into <code>varName</code>
	 */
	public static DataProcessor getDataCaptureOrCreateNew(ICaptureStatement statement, String varName) {
		DataProcessor processor = statement.getDataProcessor();
		return processor != null ? processor : new DataProcessor(varName);
	}
}
