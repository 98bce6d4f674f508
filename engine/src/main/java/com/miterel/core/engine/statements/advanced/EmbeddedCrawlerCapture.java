package com.miterel.core.engine.statements.advanced;

import com.miterel.core.engine.statements.AbstractCaptureStatement;

/**
 * A capture of an embedded crawler's result; runs skip it with a warning.
 */
public class EmbeddedCrawlerCapture extends AbstractCaptureStatement {
}
