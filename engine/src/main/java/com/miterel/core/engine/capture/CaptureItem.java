package com.miterel.core.engine.capture;

import com.miterel.core.engine.statements.ICaptureStatement;

public class CaptureItem implements ICaptureItem {

	private String name;
	private String description;
	private ICaptureStatement captureStatement;

	public CaptureItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ICaptureStatement getCaptureStatement() {
		return captureStatement;
	}

	public void setCaptureStatement(ICaptureStatement captureStatement) {
		this.captureStatement = captureStatement;
	}

	@Override
	public String toString() {
		return name;
	}
}
