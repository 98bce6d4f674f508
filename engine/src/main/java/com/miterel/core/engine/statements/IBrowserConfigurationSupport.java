package com.miterel.core.engine.statements;

/**
 * Marks a statement that may configure the browser it runs in.
 */
public interface IBrowserConfigurationSupport {
}
