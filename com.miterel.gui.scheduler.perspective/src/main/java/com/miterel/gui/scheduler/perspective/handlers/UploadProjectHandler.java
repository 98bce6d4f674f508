/*
 * Declares the upload-project command handler, whose execute returns null, together with a static
 * runUpload entry point that takes the files to upload and a progress monitor.
 */
package com.miterel.gui.scheduler.perspective.handlers;

import java.io.File;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.IProgressMonitor;

public class UploadProjectHandler extends AbstractHandler implements IHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		return null;
	}

	public static void runUpload(final File[] files, final IProgressMonitor monitor) {
	}
}
