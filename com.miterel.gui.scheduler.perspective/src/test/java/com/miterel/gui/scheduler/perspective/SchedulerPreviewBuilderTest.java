package com.miterel.gui.scheduler.perspective;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class SchedulerPreviewBuilderTest {

	@Test
	public void ordinalsTakeTheirEnglishSuffix() {
		assertEquals("Every <b>22nd</b> day", new SchedulerPreviewBuilder().appendDaily(22).toString());
	}
}
