package com.miterel.core.engine.capture;

public class TextData implements IData {

	private final ICaptureItem capture;
	private final String text;

	public TextData(ICaptureItem capture, String text) {
		this.capture = capture;
		this.text = text;
	}

	public ICaptureItem getCapture() {
		return capture;
	}

	public String getText() {
		return text;
	}

	public String getDataPreview() {
		return text;
	}
}
