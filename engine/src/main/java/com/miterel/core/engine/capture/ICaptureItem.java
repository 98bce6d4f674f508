package com.miterel.core.engine.capture;

import com.miterel.commons.utils.INamedItem;

/**
 * A named item that a run captures.
 */
public interface ICaptureItem extends INamedItem {
}
