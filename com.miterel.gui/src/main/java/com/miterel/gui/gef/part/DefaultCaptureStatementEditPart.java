/*
 * Statement edit part that exposes its model as an AbstractCaptureStatement; subclasses narrow the
 * return type.
 */
package com.miterel.gui.gef.part;

import com.miterel.core.engine.statements.AbstractCaptureStatement;

public class DefaultCaptureStatementEditPart extends StatementEditPart {
	public AbstractCaptureStatement getCaptureStatement() { 
		return (AbstractCaptureStatement) getModel();
	}
}
