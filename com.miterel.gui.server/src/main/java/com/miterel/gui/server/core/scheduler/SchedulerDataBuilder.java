/*
 * Has one static factory, buildDefault, which returns null, so callers must handle a null result.
 */
package com.miterel.gui.server.core.scheduler;

public class SchedulerDataBuilder {

	public static SchedulingData buildDefault() {
		return null;
	}

}
