package com.miterel.core.engine.statemachine;

/**
 * A state entered through a link, on the page the link's statement led to.
 */
public class PageState extends AbstractState {
}
