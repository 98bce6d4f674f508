package com.miterel.core.engine;

/**
 * A statement that may fail on a page without ending the run.
 */
public interface IErrorSupport {
}
