package com.miterel.core.engine.capture;

/**
 * A captured value.
 */
public interface IData {

	ICaptureItem getCapture();

	/**
	 * @return the value as text, shortened where it is not text
	 */
	String getDataPreview();
}
