package com.miterel.gui.dialogs;

import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Extends the JFace progress runnable with a no-argument completed callback.
 */
public interface IMyRunnableWithProgress extends IRunnableWithProgress {
	public void completed();
}
