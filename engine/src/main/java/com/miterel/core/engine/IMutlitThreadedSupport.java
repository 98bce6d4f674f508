package com.miterel.core.engine;

/**
 * A statement that may run its items on several threads.
 */
public interface IMutlitThreadedSupport {
}
