/*
 * Statement edit part whose model also serves as IAjaxSupport; delete removes the statement from
 * its parent statement.
 */
package com.miterel.gui.gef.part;

import com.miterel.core.engine.statements.IAjaxSupport;

public class AjaxStatementEditPart extends StatementEditPart implements
		IAjaxSupportEditPart {

	@Override
	public IAjaxSupport getAjaxSupport() {
		return (IAjaxSupport) getStatement();
	}

	@Override
	public void performDelete() {
		getStatement().getParent().removeStatement(getStatement());
	}

}
