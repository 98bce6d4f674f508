package com.miterel.core.engine.statements;

/**
 * Marks a statement whose page action may change the page by script instead of loading another.
 */
public interface IAjaxSupport {
}
