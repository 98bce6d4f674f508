/*
 * Statement edit part that gives typed access to its model as a CaptchaSolver.
 */
package com.miterel.gui.gef.part;

import com.miterel.core.engine.statements.advanced.CaptchaSolver;

public class CaptchaSolverEditPart extends StatementEditPart {
	public CaptchaSolver getCaptchaSolver() {
		return (CaptchaSolver) getModel();
	}
}
