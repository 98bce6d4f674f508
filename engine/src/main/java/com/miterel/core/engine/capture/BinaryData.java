package com.miterel.core.engine.capture;

/**
 * A captured value that is not text, e.g. an image's bytes.
 */
public class BinaryData implements IData {

	private final ICaptureItem capture;
	private final byte[] data;
	private final String preview;

	public BinaryData(ICaptureItem capture, byte[] data, String preview) {
		this.capture = capture;
		this.data = data;
		this.preview = preview;
	}

	public ICaptureItem getCapture() {
		return capture;
	}

	public Object getData() {
		return data;
	}

	public String getDataPreview() {
		return preview;
	}
}
