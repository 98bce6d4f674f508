package com.miterel.core.engine;

import java.util.Date;

/**
 * Receives the messages of a run.
 */
public interface ILogger {

	enum Level {
		Error, Warning, Info, Debug
	}

	void log(Level level, String message, Date date);
}
