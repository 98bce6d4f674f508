package com.miterel.core.engine.statements;

/**
 * The statements of a loop.
 */
public class BlockStatement extends AbstractStatementContainer {
}
