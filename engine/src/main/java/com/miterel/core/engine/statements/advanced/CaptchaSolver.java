package com.miterel.core.engine.statements.advanced;

import com.miterel.core.engine.statements.AbstractStatement;

/**
 * Solving a captcha; runs skip it with a warning.
 */
public class CaptchaSolver extends AbstractStatement {
}
