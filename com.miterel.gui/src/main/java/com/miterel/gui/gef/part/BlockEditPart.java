/*
 * Shows a BlockStatement as a BlockFigure. It creates one child edit part for each statement in
 * the block, in the order of the block's statement array.
 */
package com.miterel.gui.gef.part;

import com.miterel.core.engine.statements.BlockStatement;
import com.miterel.gui.gef.figures.BlockFigure;
import com.miterel.gui.gef.figures.IMyFigure;

import java.util.Arrays;
import java.util.List;

public class BlockEditPart extends MyAbstractStatementEditPart {

	@Override
	protected IMyFigure createFigure() {
		return new BlockFigure(this);
	}

	private BlockStatement getBlock() {
		return (BlockStatement) getModel();
	}

	@Override
	protected List<?> getModelChildren() {
		return Arrays.asList(getBlock().getStatements());
	}

}
