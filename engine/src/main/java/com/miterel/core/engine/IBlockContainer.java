package com.miterel.core.engine;

import com.miterel.core.engine.statements.BlockStatement;

/**
 * A statement whose statements sit in one block.
 */
public interface IBlockContainer extends IStatementContainer {

	BlockStatement getBlock();
}
