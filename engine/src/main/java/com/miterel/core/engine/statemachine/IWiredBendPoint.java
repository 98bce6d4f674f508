package com.miterel.core.engine.statemachine;

/**
 * A bend point placed relative to the two ends of its link.
 */
public interface IWiredBendPoint extends IBendPoint {

	float getWeight();

	Point getP1();

	Point getP2();

	Object getData();
}
