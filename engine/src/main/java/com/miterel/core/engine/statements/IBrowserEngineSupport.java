package com.miterel.core.engine.statements;

/**
 * Marks a statement that may choose the browser engine it runs in.
 */
public interface IBrowserEngineSupport {
}
