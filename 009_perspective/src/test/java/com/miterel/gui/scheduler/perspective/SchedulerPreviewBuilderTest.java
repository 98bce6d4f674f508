package com.miterel.gui.scheduler.perspective;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class SchedulerPreviewBuilderTest {

	@Test
	public void ordinalsTakeTheirEnglishSuffix() {
		assertEquals("Every <b>3rd</b> day", new SchedulerPreviewBuilder().appendDaily(3).toString());
		assertEquals("Every <b>21st</b> day", new SchedulerPreviewBuilder().appendDaily(21).toString());
		assertEquals("Every <b>12th</b> day", new SchedulerPreviewBuilder().appendDaily(12).toString());
		assertTrue(new SchedulerPreviewBuilder().appendWeekly(22, 2).toString().startsWith("Every <b>22nd</b> week on"));
	}
}
