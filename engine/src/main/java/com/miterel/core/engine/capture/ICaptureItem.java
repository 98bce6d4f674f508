package com.miterel.core.engine.capture;

import com.miterel.commons.utils.INamedItem;
import com.miterel.core.engine.statements.ICaptureStatement;

/**
 * A named item that a run captures.
 */
public interface ICaptureItem extends INamedItem {

	ICaptureStatement getCaptureStatement();
}
