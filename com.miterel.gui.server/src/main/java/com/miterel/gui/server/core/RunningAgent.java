/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.miterel.gui.server.core;

public class RunningAgent {
}
