/*
 * Checked exception carrying only a caller-supplied reason message.
 */
package com.miterel.gui.console;

public class TerminateException extends Exception {
    private static final long serialVersionUID = 2182670617394050718L;

    /**
     * The reason becomes the message that getMessage returns.
     */
    public TerminateException(String reason) {
        super(reason);
    }
}
