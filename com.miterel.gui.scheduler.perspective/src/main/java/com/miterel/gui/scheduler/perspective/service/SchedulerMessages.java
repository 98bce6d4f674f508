/*
 * Loads localized strings through Eclipse NLS, which fills each public static String field from
 * the bundle key of the same name when the class loads.
 */
package com.miterel.gui.scheduler.perspective.service;

import org.eclipse.osgi.util.NLS;

public class SchedulerMessages extends NLS {
	private static final String BUNDLE_NAME = "com.miterel.gui.scheduler.messages"; //$NON-NLS-1$
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, SchedulerMessages.class);
	}

	/**
	 * A field renamed without renaming its bundle key loses its text.
	 */
	public static String ProblemSavingWorkingSetState_title;
	public static String ProblemSavingWorkingSetState_message;
	public static String ProblemRestoringWorkingSetState_message;
	public static String ProblemRestoringWorkingSetState_title;

	
}
