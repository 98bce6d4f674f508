package com.miterel.core.engine.patterns;

import com.miterel.commons.utils.INamedItem;

/**
 * Finds things on a page.
 */
public interface IPattern extends INamedItem {
}
