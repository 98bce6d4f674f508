package com.miterel.core.engine.patterns;

import com.miterel.core.engine.IProjectItem;

/**
 * Finds data on a page.
 */
public interface IDataPattern extends IPattern, IProjectItem {
}
