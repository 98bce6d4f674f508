package com.miterel.core.engine;

/**
 * The statements of a state.
 */
public interface IScript {
}
