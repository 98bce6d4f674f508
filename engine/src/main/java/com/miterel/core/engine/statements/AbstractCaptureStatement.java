package com.miterel.core.engine.statements;

import com.miterel.core.engine.capture.BinaryData;
import com.miterel.core.engine.capture.ICaptureItem;
import com.miterel.core.engine.capture.TextData;
import com.miterel.core.engine.statemachine.StateContext;

public abstract class AbstractCaptureStatement extends AbstractStatement implements ICaptureStatement {

	private DataProcessor dataProcessor;

	public DataProcessor getDataProcessor() {
		return dataProcessor;
	}

	public void setDataProcessor(DataProcessor processor) {
		DataProcessor old = dataProcessor;
		dataProcessor = processor;
		if (processor != null) {
			processor.getTo().setCaptureStatement(this);
		}
		fireObjectChanged(this, "data_processor", old, processor);
	}

	public ICaptureItem[] getTo() {
		return dataProcessor == null ? new ICaptureItem[0] : new ICaptureItem[] { dataProcessor.getTo() };
	}

	/**
	 * Captures the value through the data processor (as the bytes it addresses when the processor is binary); a null
	 * value captures nothing.
	 */
	protected void capture(StateContext context, String value) {
		if (dataProcessor != null) {
			value = dataProcessor.process(value);
			if (value != null && dataProcessor.isBinary()) {
				byte[] data = context.getBrowser().download(value);
				context.getAgentContext().capture(dataProcessor.getTo(), new BinaryData(dataProcessor.getTo(), data, value));
			} else if (value != null) {
				context.getAgentContext().capture(dataProcessor.getTo(), new TextData(dataProcessor.getTo(), value));
			}
		}
	}
}
