package com.miterel.gui.forms.wizard;

import org.apache.commons.lang.ObjectUtils;

/**
 * A message shown in the wizard's hint area: type 1 is a hint, 2 a warning and 3 an error.
 */
public class WizardMessage {

	private final int type;
	private final String message;

	public WizardMessage(int type, String message) {
		this.type = type;
		this.message = message;
	}

	public int getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof WizardMessage)) {
			return false;
		}
		WizardMessage other = (WizardMessage) obj;
		return type == other.type && ObjectUtils.equals(message, other.message);
	}

	@Override
	public int hashCode() {
		return type * 31 + ObjectUtils.hashCode(message);
	}
}
